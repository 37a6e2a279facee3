/*
 * Lets page JavaScript request notification permission and schedule or cancel reminders, passing
 * checked arguments to NotificationHelper with saving enabled.
 */
package ro.sysabex.app;

import android.webkit.JavascriptInterface;

public final class NotificationBridge {
  private final MainActivity activity;

  NotificationBridge(MainActivity activity) {
    this.activity = activity;
  }

  @JavascriptInterface
  public void requestPermission() {
    activity.runOnUiThread(activity::requestNotificationPermission);
  }

  @JavascriptInterface
  public void schedule(int id, String title, String body, long triggerAt) {
    // Non-positive ids are rejected because the receiver treats id 0 as a missing reminder.
    if (id <= 0 || title == null || body == null || triggerAt <= 0) return;
    NotificationHelper.schedule(activity, id, title, body, triggerAt, true);
  }

  @JavascriptInterface
  public void cancel(int id) {
    if (id > 0) NotificationHelper.cancel(activity, id);
  }
}
