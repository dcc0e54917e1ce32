package de.alrarix.stimmungstagebuch;

import static de.alrarix.stimmungstagebuch.DiaryFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Date;

// Rules of the reminders: the backup alarm, the missed-reminder notice after a boot and the
// quick-entry dialog's rotation.
@RunWith(RobolectricTestRunner.class)
public class RemindersRulesTest {

    // The backup alarm (500) and an alarm without a number open no dialog and post nothing.
    @Test
    public void onlyRemindersRemind() {
        categories(1);
        new AlarmReceiver().onReceive(app(), new Intent(app(), AlarmReceiver.class).putExtra("alarmNumber", 500));
        new AlarmReceiver().onReceive(app(), new Intent(app(), AlarmReceiver.class));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    // After a boot, a morning entry with an empty category (99) is missed, one with a 0 is not.
    @Test
    public void missedReminderCountsOnlyEmptyValues() {
        categories(1, 2);
        String today = day(new Date());
        entry(today, 1, false, 5);
        boot();
        assertTrue(notifications().getNotification(1) != null);
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        new DatabaseHandler(app()).deleteEntry(find(today, 1));
        entry(today, 1, false, 0, 3);
        boot();
        assertNull(notifications().getNotification(1));
    }

    // The missed-reminder notice takes the reminder settings' vibration and sound.
    @Test
    public void missedReminderUsesTheReminderSettings() {
        categories(1);
        settings().edit().putBoolean("remindervibration", false).putString("reminderSound", "content://media/internal/audio/media/7").commit();
        boot();
        Notification notice = notifications().getNotification(1);
        assertNull(notice.vibrate);
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), notice.sound);
    }

    // Turning the device with a category rated 0 keeps the dialog and its value.
    @Test
    public void rotationKeepsAZeroRating() {
        categories(1, 2);
        String today = day(new Date());
        entry(today, 1, false, 0);
        ActivityController<Reminder_Dialog> dialog = Robolectric.buildActivity(Reminder_Dialog.class,
                new Intent(app(), Reminder_Dialog.class).putExtra("alarmNumber", 1).putExtra("notificationDateintent", today)).setup();
        Configuration turned = new Configuration(Resources.getSystem().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        dialog.configurationChange(turned);
        assertEquals(0, ((SeekBar) dialog.get().getWindow().getDecorView().findViewWithTag("scat1f")).getProgress());
    }

    /** Boots with the morning reminder at 00:00 (so it has always passed) and the others off. */
    private static void boot() {
        settings().edit().putString("noondaytimes", "00:00").putBoolean("remindernoon", false)
                .putBoolean("reminderevening", false).commit();
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
