/*
 * Exposes one JavaScript-callable method that opens a link in another app, accepting only https
 * URLs with a host.
 */
package ro.sysabex.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

public final class AppBridge {
  private final MainActivity activity;

  AppBridge(MainActivity activity) {
    this.activity = activity;
  }

  @JavascriptInterface
  public void openExternal(String value) {
    if (value == null) return;
    final Uri uri = Uri.parse(value);
    // A schemeless or relative string has a null scheme, which fails this test, so it is dropped.
    if (!"https".equalsIgnoreCase(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) return;
    activity.runOnUiThread(() -> {
      try {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
      } catch (ActivityNotFoundException ignored) {
        // No app can handle the link; it is silently ignored.
      }
    });
  }
}
