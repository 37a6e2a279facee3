/*
 * Schedules, shows, cancels and restores reminder notifications, each keyed by a positive int id.
 * schedule builds a broadcast PendingIntent for ReminderReceiver, sets an inexact wake-up alarm
 * and, when asked, saves the reminder as JSON in shared preferences under the id's decimal string.
 * When the alarm fires, the receiver calls show, which posts the notification and drops the saved
 * entry. restore reschedules every saved entry, and cancel removes the alarm, the entry and any
 * visible notification. The channel is created inside schedule and show, so callers need no setup
 * step first.
 */
package ro.sysabex.app;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class NotificationHelper {
  static final String CHANNEL_ID = "plant_care_reminders";
  private static final String PREFS = "scheduled_plant_reminders";
  private static final String EXTRA_ID = "reminder_id";
  private static final String EXTRA_TITLE = "reminder_title";
  private static final String EXTRA_BODY = "reminder_body";

  private NotificationHelper() {}

  static void createChannel(Context context) {
    // Channels exist only from Android O; creating one again with the same id only updates its
    // name and description, so repeated calls are harmless.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
    final NotificationChannel channel = new NotificationChannel(
      CHANNEL_ID,
      "Îngrijirea plantelor",
      NotificationManager.IMPORTANCE_HIGH
    );
    channel.setDescription("Alerte pentru udare, tratamente și alte lucrări");
    channel.enableVibration(true);
    final NotificationManager manager = context.getSystemService(NotificationManager.class);
    if (manager != null) manager.createNotificationChannel(channel);
  }

  static void schedule(Context context, int id, String title, String body, long triggerAt, boolean save) {
    createChannel(context);
    final Intent intent = reminderIntent(context, id, title, body);
    // The id serves as the request code and is also part of the action, so each reminder gets its
    // own PendingIntent; FLAG_UPDATE_CURRENT replaces the extras when the same id is scheduled
    // again.
    final PendingIntent pendingIntent = PendingIntent.getBroadcast(
      context,
      id,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
    );

    final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // The trigger is raised to at least one second from now, so a time already past, such as
    // triggerAt 5000, fires about a second later.
    if (alarmManager != null) {
      // setAndAllowWhileIdle is inexact, but it does not require special exact-alarm permission.
      alarmManager.setAndAllowWhileIdle(
        AlarmManager.RTC_WAKEUP,
        Math.max(triggerAt, System.currentTimeMillis() + 1000L),
        pendingIntent
      );
    }

    // The unclamped triggerAt is stored; restore applies its own clamp later.
    if (save) {
      try {
        final JSONObject reminder = new JSONObject()
          .put("id", id)
          .put("title", title)
          .put("body", body)
          .put("triggerAt", triggerAt);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
          .edit()
          .putString(String.valueOf(id), reminder.toString())
          .apply();
      } catch (JSONException ignored) {
        // The alarm is still scheduled for this running app session.
      }
    }
  }

  static void cancel(Context context, int id) {
    // Empty title and body are enough because PendingIntent matching ignores extras, and
    // FLAG_NO_CREATE yields null when no matching alarm exists.
    final Intent intent = reminderIntent(context, id, "", "");
    final PendingIntent pendingIntent = PendingIntent.getBroadcast(
      context,
      id,
      intent,
      PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE
    );
    final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (pendingIntent != null && alarmManager != null) {
      alarmManager.cancel(pendingIntent);
      pendingIntent.cancel();
    }
    // The saved entry and any shown notification are removed even when no alarm was pending.
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      .edit()
      .remove(String.valueOf(id))
      .apply();
    NotificationManagerCompat.from(context).cancel(id);
  }

  static void show(Context context, int id, String title, String body) {
    createChannel(context);
    final Intent launchIntent = context.getPackageManager()
      .getLaunchIntentForPackage(context.getPackageName());
    // Tapping opens the app's launch activity; without a launch intent the notification has no tap
    // action.
    final PendingIntent contentIntent = launchIntent == null
      ? null
      : PendingIntent.getActivity(
        context,
        id,
        launchIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
      );

    final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
      .setSmallIcon(R.drawable.ic_stat_leaf)
      .setContentTitle(title)
      .setContentText(body)
      .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
      .setPriority(NotificationCompat.PRIORITY_HIGH)
      .setAutoCancel(true)
      .setContentIntent(contentIntent);

    // From Android 13, posting needs POST_NOTIFICATIONS; if it is denied, nothing is shown, yet
    // the entry is still removed below, so the reminder is not restored later.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
      || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
        == PackageManager.PERMISSION_GRANTED) {
      NotificationManagerCompat.from(context).notify(id, builder.build());
    }
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(String.valueOf(id)).apply();
  }

  static void restore(Context context) {
    final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    for (Map.Entry<String, ?> item : prefs.getAll().entrySet()) {
      try {
        final JSONObject reminder = new JSONObject(String.valueOf(item.getValue()));
        final long triggerAt = reminder.getLong("triggerAt");
        // Overdue reminders are moved to 15 seconds from now; one saved for an hour ago fires
        // about 15 s after restore. save is false because the entry is already stored.
        schedule(
          context,
          reminder.getInt("id"),
          reminder.getString("title"),
          reminder.getString("body"),
          Math.max(triggerAt, System.currentTimeMillis() + 15_000L),
          false
        );
      } catch (JSONException ignored) {
        // Entries that fail to parse or lack a field are deleted, so they are not retried on the
        // next restore.
        prefs.edit().remove(item.getKey()).apply();
      }
    }
  }

  /**
   * Returns 0 when the extra is missing, which the receiver rejects.
   */
  static int getId(Intent intent) { return intent.getIntExtra(EXTRA_ID, 0); }
  static String getTitle(Intent intent) { return intent.getStringExtra(EXTRA_TITLE); }
  static String getBody(Intent intent) { return intent.getStringExtra(EXTRA_BODY); }

  /**
   * Embedding the id in the action keeps intents for different ids distinct, since intent matching
   * ignores extras.
   */
  private static Intent reminderIntent(Context context, int id, String title, String body) {
    return new Intent(context, ReminderReceiver.class)
      .setAction(context.getPackageName() + ".REMINDER." + id)
      .putExtra(EXTRA_ID, id)
      .putExtra(EXTRA_TITLE, title)
      .putExtra(EXTRA_BODY, body);
  }
}
