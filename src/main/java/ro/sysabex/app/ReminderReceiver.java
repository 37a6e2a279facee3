/*
 * Receives reminder alarm broadcasts and posts the notification only when the intent carries a
 * positive id, a title and a body; other broadcasts are ignored.
 */
package ro.sysabex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ReminderReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    final int id = NotificationHelper.getId(intent);
    final String title = NotificationHelper.getTitle(intent);
    final String body = NotificationHelper.getBody(intent);
    if (id > 0 && title != null && body != null) {
      NotificationHelper.show(context, id, title, body);
    }
  }
}
