package de.alrarix.stimmungstagebuch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

// A reminder fires (AlarmReceiver), the quick-entry dialog (Reminder_Dialog), and the
// reboot (ShutdownReceiver, BootReceiver).
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final TimeZone zone = TimeZone.getDefault();
    private Context context;
    private SharedPreferences prefs;
    private AlarmManager alarms;
    private NotificationManager notifications;
    private String today;

    @Before
    public void setUp() {
        // A zone where it is about 12:00 now, so that reminder times an hour or two before or after
        // now fall on today, whatever the hour of the run.
        int offset = (int) ((720 - System.currentTimeMillis() / 60000 % 1440 + 1440) % 1440);
        offset = offset > 720 ? offset - 1440 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        today = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Calendar.getInstance().getTime());

        context = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        prefs = context.getSharedPreferences("SETTINGS", 0);
        prefs.edit().putString("cat1", "Sleep").putString("cat2", "Mood")
                .putString("catpos1", "cat1").putString("catpos2", "cat2")
                .putBoolean("mensmorning", true).putBoolean("notemorning", true).apply();
        for (String daytime : new String[]{"morning", "noon", "evening"}) {
            prefs.edit().putBoolean("cat1" + daytime, true).putBoolean("cat2" + daytime, true).apply();
        }
        for (int i = 3; i <= 10; i++) {
            prefs.edit().putString("catpos" + i, "").apply();
        }
        // the morning reminder (at the noon time) has passed today, the other two are to come
        times(-60, 60, 120);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    // "HH:mm" that many minutes from now, for the three reminder times.
    private void times(int... minutes) {
        String[] keys = {"noondaytimes", "eveningdaytimes", "nightdaytimes"};
        for (int i = 0; i < 3; i++) {
            Calendar at = Calendar.getInstance();
            at.add(Calendar.MINUTE, minutes[i]);
            prefs.edit().putString(keys[i], String.format(Locale.ROOT, "%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))).apply();
        }
    }

    private void boot(long offFor) {
        prefs.edit().putLong("shutdownTime", System.currentTimeMillis() - offFor).apply();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
    }

    // A system broadcast, delivered as the system does to the receivers that the manifest names for it.
    private void broadcast(String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        try {
            ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(context, intent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    // The alarm is set for the stored time, today if it is still to come, else tomorrow.
    private void assertAlarm(int requestCode, String key, boolean tomorrow) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm(requestCode).triggerAtTime);
        assertEquals(prefs.getString(key, ""), String.format(Locale.ROOT, "%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, tomorrow ? 1 : 0);
        assertEquals(day.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
    }

    // The reminder alarm goes off: it is taken from the alarm manager and its intent delivered.
    private void fire(int requestCode) {
        ScheduledAlarm alarm = alarm(requestCode);
        alarms.cancel(alarm.operation);
        new AlarmReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
    }

    private void entry(int time, int cat1, int cat2) {
        new DatabaseHandler(context).addEntry(new DBEntry(today, time, cat1, cat2, 99, 99, 99, 99, 99, 99, 99, 99, false, ""));
    }

    // An incomplete entry gets a notification (LED, vibration, sound per prefs) and, in dialog
    // mode, the quick-entry dialog; a complete one gets neither; each time the next reminder is set.
    @Test
    public void reminderFires() {
        prefs.edit().putInt("ledcolor", 0xff00ff00).putString("reminderSound", "content://media/internal/audio/media/7").apply();
        entry(1, 5, 99);
        entry(2, 5, 6);
        boot(0);

        fire(222);
        assertNull(shadowOf(notifications).getNotification(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertAlarm(222, "eveningdaytimes", false);

        fire(111);
        Notification notice = shadowOf(notifications).getNotification(1);
        assertEquals(context.getString(R.string.howwasyourmorning), shadowOf(notice).getContentText());
        assertEquals(0xff00ff00, notice.ledARGB);
        assertArrayEquals(new long[]{100, 200, 100, 500}, notice.vibrate);
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), notice.sound);
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Reminder_Dialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals(1, dialog.getIntExtra("alarmNumber", 0));
        assertEquals(today, dialog.getStringExtra("notificationDateintent"));
        assertAlarm(111, "noondaytimes", true);

        // without dialog mode and with vibration and LED off: the notice alone, which opens Main
        prefs.edit().putBoolean("reminderdialog", false).putBoolean("remindervibration", false).putBoolean("notificationled", false).apply();
        fire(333);
        notice = shadowOf(notifications).getNotification(3);
        assertNull(notice.vibrate);
        assertEquals(0, notice.ledARGB);
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(Main_ActionBarActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("notificationOpen", false));
        assertEquals(3, open.getIntExtra("alarmNumber", 0));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertAlarm(333, "nightdaytimes", false);
    }

    // The quick-entry dialog, with Mood shown above Sleep and Sleep rated 7: a double tap clears Sleep's slider and a
    // single tap gives Mood's 5.
    @Test
    public void quickEntryDialogTapsActOnTheirSlider() {
        prefs.edit().putString("catpos1", "cat2").putString("catpos2", "cat1").apply();
        entry(1, 7, 99);
        View root = dialog(new Intent(context, Reminder_Dialog.class).putExtra("alarmNumber", 1));
        tap(root.findViewById(R.id.s2), 0, 150);
        tap(root.findViewById(R.id.s1), 0);
        root.findViewById(R.id.save).performClick();
        DBEntry e = new DatabaseHandler(context).getAllEntrys().get(0);
        assertEquals("99 5", e.getCat1() + " " + e.getCat2());
    }

    // The quick-entry dialog on a first run: the dialog's default categories come in their order (at noon Mood
    // first); opened without a reminder number, it shows no category and does not fail.
    @Test
    public void quickEntryDialogOnAFirstRun() {
        prefs.edit().clear().apply();
        View root = dialog(new Intent(context, Reminder_Dialog.class).putExtra("alarmNumber", 2));
        assertEquals(context.getString(R.string.mood), ((TextView) root.findViewById(R.id.cat1)).getText().toString());
        root = dialog(new Intent(context, Reminder_Dialog.class));
        assertEquals(View.GONE, root.findViewById(R.id.cat1ly).getVisibility());
    }

    private static View dialog(Intent intent) {
        View root = Robolectric.buildActivity(Reminder_Dialog.class, intent).setup().get().getWindow().getDecorView();
        ShadowLooper.idleMainLooper();
        return root;
    }

    /** Touch downs at the given offsets (ms) on the slider's gesture listener, each up 50 ms later. */
    private static void tap(View view, long... downs) {
        long t = SystemClock.uptimeMillis();
        for (long d : downs) {
            shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(t + d, t + d, MotionEvent.ACTION_DOWN, 5, 5, 0));
            shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(t + d, t + d + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    // The quick-entry dialog that the reminder opens: rate, menstruation, note; Save writes
    // the entry and clears the notification.
    @Test
    public void quickEntryDialog() {
        boot(0);
        fire(111);
        Activity dialog = Robolectric.buildActivity(Reminder_Dialog.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        View root = dialog.getWindow().getDecorView();
        assertEquals(context.getString(R.string.howwasyourmorning), ((TextView) root.findViewById(R.id.title)).getText().toString());

        // drag the Mood slider to its right end
        SeekBar mood = (SeekBar) root.findViewWithTag("scat2e");
        long t = SystemClock.uptimeMillis();
        float y = mood.getHeight() / 2f;
        mood.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, mood.getWidth() / 2f, y, 0));
        mood.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, mood.getWidth() - 1, y, 0));
        mood.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, mood.getWidth() - 1, y, 0));
        root.findViewById(R.id.menslayout).performClick();
        assertTrue(((CheckBox) root.findViewById(R.id.menstoggle)).isChecked());
        ((EditText) root.findViewById(R.id.anmerkung)).setText("tired");
        root.findViewById(R.id.save).performClick();

        List<DBEntry> entries = new DatabaseHandler(context).getAllEntrys();
        assertEquals(1, entries.size());
        DBEntry e = entries.get(0);
        assertEquals(today + " 1 99 10 true tired", e.getDate() + " " + e.getTime() + " " + e.getCat1() + " " + e.getCat2() + " " + e.getMens() + " " + e.getNote());
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(0, prefs.getInt("notificationnumber", -1));
        assertTrue(dialog.isFinishing());
    }

    // After a reboot the reminders are set again, and a reminder time that passed while the
    // device was off gets a "missed reminder" notice unless its entry is complete; a backup missed
    // while off is made at once.
    @Test
    public void afterReboot() {
        broadcast("android.intent.action.ACTION_SHUTDOWN");
        assertTrue(Math.abs(System.currentTimeMillis() - prefs.getLong("shutdownTime", 0)) < 60000);

        // morning and noon reminders passed an hour and half an hour ago; noon's entry is complete
        times(-60, -30, 60);
        entry(2, 5, 6);
        // off for 20 minutes only: both passed before the shutdown, so nothing was missed
        boot(20 * 60000);
        assertEquals(0, shadowOf(notifications).size());

        // off for two hours: the morning reminder was missed (no entry at all), and so was the backup
        // due half an hour after it
        prefs.edit().putBoolean("autoBackupActive", true).apply();
        boot(2 * 3600000);
        Notification missed = shadowOf(notifications).getNotification(1);
        assertEquals(context.getString(R.string.missedreminder) + ": " + context.getString(R.string.howwasyourmorning),
                shadowOf(missed).getContentText());
        Intent open = shadowOf(missed.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("notificationOpen", false));
        assertEquals(today, open.getStringExtra("notificationDateintent"));
        assertEquals(1, shadowOf(notifications).size());
        assertAlarm(111, "noondaytimes", true);
        assertAlarm(222, "eveningdaytimes", true);
        assertAlarm(333, "nightdaytimes", false);
        assertEquals(3, shadowOf(alarm(333).operation).getSavedIntent().getIntExtra("alarmNumber", 0));
        // the missed backup at once, and the next regular one still set
        long now = System.currentTimeMillis();
        int catchUp = 0;
        int next = 0;
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarmNumber", 0) == 500) {
                catchUp += alarm.triggerAtTime <= now ? 1 : 0;
                next += alarm.triggerAtTime > now ? 1 : 0;
            }
        }
        assertEquals(1, catchUp);
        assertEquals(1, next);
    }
}
