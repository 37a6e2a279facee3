/*
 * Shows the web app in a WebView that fills the activity, with JavaScript and DOM storage turned
 * on. Pages reach native code through two objects, AppBridge and NotificationBridge, each built
 * with this activity. requestNotificationPermission is package-visible; the tests reach it through
 * NotificationBridge.requestPermission.
 */
package ro.sysabex.app;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class MainActivity extends Activity {
  /** The web app's address. It is served elsewhere; here it points at this machine. */
  static final String APP_URL = "https://localhost/";
  private static final int NOTIFICATION_PERMISSION_REQUEST = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final WebView webView = new WebView(this);
    final WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    // Pages stay in the app; AppBridge.openExternal is how a page leaves it.
    webView.setWebViewClient(new WebViewClient());
    // These strings are the global object names pages call, and the tests fetch the bridges by the
    // same strings.
    webView.addJavascriptInterface(new AppBridge(this), "AppBridge");
    webView.addJavascriptInterface(new NotificationBridge(this), "NotificationBridge");
    setContentView(webView);
    // The URL is loaded last so the settings and both interfaces are in place for the first page,
    // since WebView exposes an added interface only from the next page load.
    webView.loadUrl(APP_URL);
  }

  /** From Android 13 the permission is asked for at run time; before that it is granted. */
  void requestNotificationPermission() {
    // Both checks must pass: below Android 13 nothing is requested, and nothing is requested when
    // the permission is already granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
      && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
        != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(
        new String[] {Manifest.permission.POST_NOTIFICATIONS},
        NOTIFICATION_PERMISSION_REQUEST
      );
    }
  }
}
