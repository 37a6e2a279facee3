/*
 * Reacts only to the boot-completed broadcast by handing the context to
 * NotificationHelper.restore; broadcasts with any other action are ignored.
 */
package ro.sysabex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // Alarms do not survive a restart; the saved reminders are scheduled again.
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
      NotificationHelper.restore(context);
    }
  }
}
