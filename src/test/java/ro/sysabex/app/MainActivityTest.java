/*
 * Robolectric tests that start MainActivity from its launcher intent and inspect its WebView
 * through shadows. They check the loaded URL and both registered bridges, which links
 * AppBridge.openExternal hands to another activity, and when asking for the notification
 * permission records a request. The static helpers launch, webView and notificationBridge are
 * shared with RemindersTest, which uses them to get a live bridge.
 */
package ro.sysabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /** Starts MainActivity the way the launcher does. */
  static MainActivity launch() {
    final Application app = RuntimeEnvironment.getApplication();
    final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // This fails early if the manifest's launcher entry is not MainActivity, so every test starts
    // the app the way a user does; setup() then runs the create, start and resume steps.
    assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  static ShadowWebView webView(MainActivity activity) {
    final ViewGroup content = activity.findViewById(android.R.id.content);
    // setContentView made the WebView the only child of the content frame, so index 0 is always
    // that WebView.
    return shadowOf((WebView) content.getChildAt(0));
  }

  /** The NotificationBridge that MainActivity registered, as the page reaches it. */
  static NotificationBridge notificationBridge(MainActivity activity) {
    return (NotificationBridge) webView(activity).getJavascriptInterface("NotificationBridge");
  }

  @Test
  public void startsFromTheLauncherWithTheWebAppAndBothBridges() {
    final ShadowWebView webView = webView(launch());
    assertEquals(MainActivity.APP_URL, webView.getLastLoadedUrl());
    assertTrue(webView.getJavascriptInterface("AppBridge") instanceof AppBridge);
    assertTrue(webView.getJavascriptInterface("NotificationBridge") instanceof NotificationBridge);
  }

  @Test
  public void opensOnlyHttpsLinksWithAHostOutsideTheApp() {
    final MainActivity activity = launch();
    final AppBridge bridge = (AppBridge) webView(activity).getJavascriptInterface("AppBridge");
    final ShadowActivity shadow = shadowOf(activity);
    for (String link : new String[] {"http://example.org/", "https:///path", null}) {
      bridge.openExternal(link);
      assertNull(link, shadow.getNextStartedActivity());
    }
    // An accepted link must start an ACTION_VIEW intent whose data is the same URI, query
    // included.
    bridge.openExternal("https://example.org/plant?id=1");
    final Intent started = shadow.getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals(Uri.parse("https://example.org/plant?id=1"), started.getData());
  }

  @Test
  public void asksForNotificationPermissionOnlyWhenNotGranted() {
    final MainActivity activity = launch();
    // A fresh launch has the permission not granted, so a request is recorded. This holds only on
    // Android 13 or later, because below that version no request is made.
    notificationBridge(activity).requestPermission();
    assertEquals(
      Manifest.permission.POST_NOTIFICATIONS,
      shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]
    );

    final MainActivity granted = launch();
    // The grant is made on the application before the bridge call, so the granted branch skips the
    // request and nothing is recorded.
    shadowOf(granted.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    notificationBridge(granted).requestPermission();
    assertNull(shadowOf(granted).getLastRequestedPermission());
  }
}
