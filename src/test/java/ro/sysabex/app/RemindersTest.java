/*
 * Robolectric tests for reminders, driven through the NotificationBridge of a freshly launched
 * MainActivity. Each reminder is checked in three places: the alarm in the shadow AlarmManager,
 * the JSON entry in SharedPreferences keyed by its id as a string, and the posted notification.
 * Firing an alarm and idling the main looper runs the delivery path; sending the boot broadcast
 * exercises BootReceiver's restore path.
 */
package ro.sysabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
  private final ShadowNotificationManager posted =
    shadowOf(app.getSystemService(NotificationManager.class));
  /**
   * Tests read the store the reminders are saved in; reminder 4 is found under the key "4".
   */
  private final SharedPreferences saved =
    app.getSharedPreferences("scheduled_plant_reminders", Context.MODE_PRIVATE);
  /**
   * This is fixed once per test instance, one minute ahead so the alarm lies in the future and its
   * trigger time can be compared exactly.
   */
  private final long inAMinute = System.currentTimeMillis() + 60_000L;
  private NotificationBridge bridge;

  @Before
  public void openThePage() {
    bridge = MainActivityTest.notificationBridge(MainActivityTest.launch());
  }

  /** Schedules through the bridge, then fires the alarm as AlarmManager does. */
  private void scheduleAndFire(int id) {
    bridge.schedule(id, "Udare", "Udă ficusul", inAMinute);
    // fireAlarm only sends the alarm's pending intent; idling the main looper is what lets the
    // receiver run and post or drop the reminder.
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void scheduleSetsOneAlarmAtTheGivenTimeAndSavesTheReminder() {
    bridge.schedule(4, "Udare", "Udă ficusul", inAMinute);
    assertEquals(1, alarms.getScheduledAlarms().size());
    assertEquals(inAMinute, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    assertTrue(saved.getString("4", "").contains("Udă ficusul"));
  }

  @Test
  public void aFiredAlarmPostsTheReminderThatOpensTheApp() {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    scheduleAndFire(4);
    final Notification notification = posted.getNotification(4);
    assertEquals(NotificationHelper.CHANNEL_ID, notification.getChannelId());
    assertEquals("Udare", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Udă ficusul", notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(R.drawable.ic_stat_leaf, notification.getSmallIcon().getResId());
    assertEquals(
      MainActivity.class.getName(),
      shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName()
    );
    // Once shown, a reminder is removed from the store, so a later boot does not schedule it
    // again.
    assertFalse(saved.contains("4"));
  }

  @Test
  public void withoutThePermissionNothingIsPostedAndTheEntryIsDropped() {
    // The permission is never granted here, so delivery posts nothing, yet the saved entry is
    // still removed.
    scheduleAndFire(4);
    assertTrue(posted.getAllNotifications().isEmpty());
    assertFalse(saved.contains("4"));
  }

  @Test
  public void cancelRemovesTheAlarmTheEntryAndAShownNotification() {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    scheduleAndFire(4);
    // After the first fire the notification is showing, and scheduling again restores the alarm
    // and the entry, so cancel must clear all three for the assertions to pass.
    bridge.schedule(4, "Udare", "Udă ficusul", inAMinute);
    bridge.cancel(4);
    assertTrue(alarms.getScheduledAlarms().isEmpty());
    assertFalse(saved.contains("4"));
    assertTrue(posted.getAllNotifications().isEmpty());
  }

  @Test
  public void scheduleIgnoresIdZeroAndAMissingTitle() {
    // Id 0 and a null title are each rejected before anything is scheduled or saved, so both the
    // alarm list and the store stay empty.
    bridge.schedule(0, "Udare", "Udă ficusul", inAMinute);
    bridge.schedule(4, null, "Udă ficusul", inAMinute);
    assertTrue(alarms.getScheduledAlarms().isEmpty());
    assertTrue(saved.getAll().isEmpty());
  }

  @Test
  public void bootSchedulesSavedRemindersAgainAndDropsBrokenEntries() {
    final long before = System.currentTimeMillis();
    // Entry 4 was due an hour before the test started, and entry 5 cannot be parsed as JSON.
    saved.edit()
      .putString("4", "{\"id\":4,\"title\":\"Udare\",\"body\":\"b\",\"triggerAt\":" + (before - 3_600_000L) + "}")
      .putString("5", "not json")
      .commit();
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, alarms.getScheduledAlarms().size());
    // For the check to pass, the restored alarm must fire 15 000 ms after a moment during the boot
    // handling, so a past-due reminder is pushed into the near future rather than dropped.
    final long at = alarms.peekNextScheduledAlarm().getTriggerAtMs() - 15_000L;
    assertTrue(before <= at && at <= System.currentTimeMillis());
    // A restored entry stays saved until it fires, while an unreadable entry is deleted during the
    // restore.
    assertTrue(saved.contains("4"));
    assertFalse(saved.contains("5"));
  }
}
