/*
 * Starts Main_ActionBarActivity under Robolectric from launcher, edit, reminder and notification
 * intents. It then checks the screen, the rows in DatabaseHandler, the "SETTINGS" preferences and
 * the AlarmManager. Most tests call setUpDiary first, which seeds two categories in swapped order
 * and pushes noon and evening to 23:59, so the morning page comes first. start builds the activity
 * and drains the main looper, so dialogs and alarms posted during start exist before the checks.
 * Sliders are driven through the page's own listeners: drag uses the SeekBar change listener, and
 * tap sends MotionEvents to the touch listener.
 */
package de.alrarix.stimmungstagebuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

// The main screen, its entry pages, menu, alarms and password hand-over.
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * JUnit makes a new instance for each test, so the preferences and database handle are fetched
     * again for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    private final DatabaseHandler db = new DatabaseHandler(app);

    // Title = today, a tab per daytime, today's categories in their order
    @Test
    public void startShowsTodaysEntryScreen() {
        // With noon and evening at 23:59, the morning page is expected at any hour before 23:59.
        setUpDiary();
        Main_ActionBarActivity main = start(launcher());
        assertEquals(now("dd.MM.yyyy"), main.getTitle().toString());
        ActionBar bar = main.getSupportActionBar();
        // One tab per daytime: morning, noon, evening.
        assertEquals(3, bar.getTabCount());
        int[] daytimes = {R.string.morning, R.string.noon, R.string.evening};
        for (int i = 0; i < 3; i++) {
            assertEquals(app.getString(daytimes[i]), bar.getTabAt(i).getText());
        }
        assertEquals(0, main.mViewPager.getCurrentItem());
        View morning = page(main, 0);
        // The slot ids are positions, not categories. catpos1 is "cat2", so the first slot shows
        // Sleep and the second shows Mood.
        assertEquals("Sleep", label(morning, R.id.cat1));
        assertEquals("Mood", label(morning, R.id.cat2));
        // catpos3 is empty, so the third slot is hidden.
        assertEquals(View.GONE, morning.findViewById(R.id.cat3ly).getVisibility());
        // firstLaunch is false, so nothing else is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void firstLaunchOpensTheTutorial() {
        // setUpDiary is not called, so firstLaunch is unset and the tutorial opens.
        Main_ActionBarActivity main = start(launcher());
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertStarted(Introduction_FragmentActivity.class, tutorial);
        assertTrue(tutorial.getBooleanExtra("firstLaunch", false));
    }

    // Drag, single tap on an empty slider, double tap, menstruation, note with its save button
    @Test
    public void recordAnEntry() {
        setUpDiary();
        Main_ActionBarActivity main = start(launcher());
        View morning = page(main, 0);
        SeekBar sleep = morning.findViewById(R.id.s1);
        SeekBar mood = morning.findViewById(R.id.s2);
        // Slot s1 holds Sleep, which is cat2, so this drag is stored as cat2 = 7.
        drag(sleep, 7);
        // One tap on an empty slider sets it to 5, so Mood (cat1) becomes 5.
        tap(mood, 1);
        ((CheckBox) morning.findViewById(R.id.menstoggle)).performClick();
        ((EditText) morning.findViewById(R.id.anmerkung)).setText("slept well");
        main.findViewById(R.id.note_save).performClick();
        // All changes to one date and daytime go into one row, so exactly one row exists.
        DBEntry entry = onlyEntry();
        assertEquals(now("yyyy.MM.dd"), entry.getDate());
        assertEquals(1, entry.getTime());
        assertEquals(7, entry.getCat2());
        assertEquals(5, entry.getCat1());
        assertTrue(entry.getMens());
        assertEquals("slept well", entry.getNote());

        // A double tap clears the slider. 99 marks an empty rating, and the other rating stays.
        tap(sleep, 2);
        entry = onlyEntry();
        assertEquals(99, entry.getCat2());
        assertEquals(5, entry.getCat1());
        // After clearing, the label shows only the name.
        assertEquals("Sleep", label(morning, R.id.cat1));
    }

    // The noon and evening pages differ from the morning page only in their daytime
    @Test
    public void noonAndEveningPagesKeepTheirDaytime() {
        setUpDiary();
        prefs.edit().putBoolean("cat2noon", false).commit(); // Sleep off at noon: Mood moves up
        Main_ActionBarActivity main = start(launcher());
        // Sleep is off at noon, so Mood fills slot 1 and slot 2 is hidden. The evening page still
        // shows both.
        assertEquals(View.GONE, page(main, 1).findViewById(R.id.cat2ly).getVisibility());
        assertEquals(View.VISIBLE, page(main, 2).findViewById(R.id.cat2ly).getVisibility());
        // On the noon page s1 is Mood, so the row gets time 2 and cat1 = 4. On the evening page s1
        // is still Sleep, so that row gets time 3 and cat2 = 9.
        drag(page(main, 1).findViewById(R.id.s1), 4);
        drag(page(main, 2).findViewById(R.id.s1), 9);
        // One row per daytime, listed in daytime order.
        List<DBEntry> entries = db.getAllEntrys();
        assertEquals(2, entries.size());
        assertEquals(2, entries.get(0).getTime());
        assertEquals(4, entries.get(0).getCat1());
        assertEquals(3, entries.get(1).getTime());
        assertEquals(9, entries.get(1).getCat2());
    }

    // An entry with nothing in it is never stored, and one emptied again is deleted
    @Test
    public void emptyEntryIsNotKept() {
        setUpDiary();
        Main_ActionBarActivity main = start(launcher());
        View morning = page(main, 0);
        CheckBox mens = morning.findViewById(R.id.menstoggle);
        EditText note = morning.findViewById(R.id.anmerkung);
        // Saving with no rating, no mens and no note stores nothing.
        main.findViewById(R.id.note_save).performClick();
        assertTrue(db.getAllEntrys().isEmpty());
        mens.performClick();
        note.setText("x");
        main.findViewById(R.id.note_save).performClick();
        assertEquals("x", onlyEntry().getNote());
        // With the note emptied, the row stays because mens is still on.
        note.setText("");
        main.findViewById(R.id.note_save).performClick();
        assertTrue(onlyEntry().getMens());
        // Turning mens off leaves nothing in the row, so the row is deleted.
        mens.performClick();
        assertTrue(db.getAllEntrys().isEmpty());
    }

    // The calendar's edit intent; done saves every page, back asks before discarding
    @Test
    public void editAPastEntry() {
        setUpDiary();
        // by the clock the evening page would come first; edit mode starts on the morning page
        prefs.edit().putString("noondaytimes", "0:00").putString("eveningdaytimes", "0:00").commit();
        // An existing morning row with cat1 3 and note "old" for the edited day.
        db.addEntry(new DBEntry("2020.01.15", 1, 3, 99, 99, 99, 99, 99, 99, 99, 99, 99, false, "old"));
        // no category is on in the evening: that page's note is saved all the same
        prefs.edit().putBoolean("cat1evening", false).putBoolean("cat2evening", false).commit();
        // The date extra uses yyyy.MM.dd; the title below shows it as dd.MM.yyyy.
        Intent edit = new Intent(app, Main_ActionBarActivity.class).putExtra("edit", true).putExtra("date", "2020.01.15");
        Main_ActionBarActivity main = start(edit);
        assertEquals("15.01.2020", main.getTitle().toString());
        assertEquals(0, main.mViewPager.getCurrentItem());
        // In edit mode the bottom bar with the note save button is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.bottomlayout).getVisibility());
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // The edit menu has only the done item, with id 0.
        assertEquals(1, menu.size());
        assertEquals(app.getString(R.string.done), menu.findItem(0).getTitle().toString());
        // In edit mode a label shows its stored value as "Name: value".
        assertEquals("Mood: 3", label(page(main, 0), R.id.cat2));

        drag(page(main, 0).findViewById(R.id.s2), 8);
        ((EditText) page(main, 2).findViewById(R.id.anmerkung)).setText("late");
        // Edits wait until done: the drag to 8 has not reached the database yet.
        assertEquals(3, onlyEntry().getCat1());
        // Done saves every page. The morning row gets cat1 8, and the evening page creates a
        // time-3 row with the note "late".
        main.onOptionsItemSelected(new RoboMenuItem(0));
        assertTrue(main.isFinishing());
        List<DBEntry> entries = db.getAllEntrys();
        assertEquals(2, entries.size());
        assertEquals(8, entries.get(0).getCat1());
        assertEquals("2020.01.15", entries.get(1).getDate());
        assertEquals(3, entries.get(1).getTime());
        assertEquals("late", entries.get(1).getNote());

        // A second edit of the same day, this time left with back after a change.
        main = start(edit);
        drag(page(main, 0).findViewById(R.id.s2), 1);
        main.onBackPressed();
        Dialog discard = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.discardChanges), label(discard.getWindow().getDecorView(), R.id.title));
        // The save button of the discard dialog confirms the discard, so cat1 stays at the 8 saved
        // before.
        discard.findViewById(R.id.save).performClick();
        assertTrue(main.isFinishing());
        assertEquals(8, db.getAllEntrys().get(0).getCat1());
    }

    // Changelog once per version, reminders made again, an empty category order repaired
    @Test
    public void afterAnUpdate() {
        setUpDiary();
        // A stored changelog version of 260 is below the 290 written afterwards, so the start
        // counts as an update.
        SharedPreferences.Editor older = prefs.edit().putInt("viewedchangelogversion", 260);
        // Every catpos is emptied; the start refills them in order as cat1..cat10.
        for (int i = 1; i <= 10; i++) {
            older.putString("catpos" + i, "");
        }
        older.commit();
        start(launcher());
        Dialog changelog = ShadowDialog.getLatestDialog();
        assertTrue(changelog.isShowing());
        assertTrue(label(changelog.getWindow().getDecorView(), R.id.changelog).startsWith("0.2.9 beta"));
        assertEquals(290, prefs.getInt("viewedchangelogversion", 0));
        assertEquals("cat1", prefs.getString("catpos1", ""));
        assertEquals("cat10", prefs.getString("catpos10", ""));
        // The three reminders only; no backup alarm, since autoBackupActive is not set.
        assertEquals(3, alarms().getScheduledAlarms().size());
        changelog.findViewById(R.id.close).performClick();
        assertFalse(changelog.isShowing());

        // A second start at the same version shows no further dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        start(launcher());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    // The noon reminder's notification opens the noon page
    @Test
    public void reminderNotificationOpensItsPage() {
        setUpDiary();
        // With reminderdialog off, the receiver is expected to post the reminder as notification
        // 2, which is checked below.
        prefs.edit().putBoolean("reminderdialog", false).commit();
        start(launcher());
        // Request code 222 is the noon reminder (alarm number 2). Its broadcast is delivered by
        // hand.
        new AlarmReceiver().onReceive(app, shadowOf(alarm(222).operation).getSavedIntent());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        // Opening the notification's content intent starts Main as a tap on it would.
        Main_ActionBarActivity main = start(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(1, main.mViewPager.getCurrentItem());
        assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
        // Opening from the notification resets the stored notification count to 0.
        assertEquals(0, prefs.getInt("notificationnumber", -1));
    }

    // A reminder of an earlier day, tapped after midnight: the entry made there is that day's
    @Test
    public void reminderOfAnEarlierDayEditsThatDay() {
        setUpDiary();
        // The reminder carries its own date, so the screen edits that day instead of today.
        Main_ActionBarActivity main = start(new Intent(app, Main_ActionBarActivity.class).putExtra("notificationOpen", true)
                .putExtra("notificationDateintent", "2020.03.01").putExtra("alarmNumber", 1));
        assertEquals("01.03.2020", main.getTitle().toString());
        drag(page(main, 0).findViewById(R.id.s1), 7);
        assertEquals("2020.03.01", onlyEntry().getDate());
    }

    // Menu items; with every daytime off, the link to the categories
    @Test
    public void menuAndNoCategoriesLink() {
        setUpDiary();
        Main_ActionBarActivity main = start(launcher());
        // Opened from the menu, the tutorial gets no firstLaunch extra.
        Intent intro = menu(main, R.id.action_introduction);
        assertStarted(Introduction_FragmentActivity.class, intro);
        assertFalse(intro.hasExtra("firstLaunch"));
        assertStarted(Settings_FragmentActivity.class, menu(main, R.id.action_settings));
        assertStarted(About_ActionBarActivity.class, menu(main, R.id.action_about));

        // rate: the web page while no app handles market:, the store once one does
        shadowOf(app).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName());
        Uri market = Uri.parse("market://details?id=" + app.getPackageName());
        // Only the web URI is handled, so rate opens the web page.
        handle(web);
        assertEquals(web, menu(main, R.id.action_rate).getData());
        // Once market: is also handled, rate prefers the store URI.
        handle(market);
        assertEquals(market, menu(main, R.id.action_rate).getData());

        // All three daytimes off leave no tabs, and only the link to the categories is shown.
        prefs.edit().putBoolean("morningdeactivated", true).putBoolean("noondeactivated", true)
                .putBoolean("eveningdeactivated", true).commit();
        main = start(launcher());
        assertEquals(0, main.getSupportActionBar().getTabCount());
        View link = main.findViewById(R.id.nocatsdefined);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        assertStarted(Categories_FragmentActivity_Sortable.class, shadowOf(main).getNextStartedActivity());
    }

    // The three reminders at the ends of their daytimes, the daily backup 30 min after the night start
    @Test
    public void startSchedulesRemindersAndBackup() {
        setUpDiary();
        // lastAutoBackupPeriod 0 is the daily period.
        prefs.edit().putString("noondaytimes", "11:30").putString("eveningdaytimes", "17:45").putString("nightdaytimes", "21:15")
                .putBoolean("autoBackupActive", true).putInt("lastAutoBackupPeriod", 0).commit();
        long before = System.currentTimeMillis();
        start(launcher());
        // Three reminders plus one backup alarm.
        assertEquals(4, alarms().getScheduledAlarms().size());
        // Each reminder fires at the start of the next daytime: morning at noondaytimes 11:30,
        // noon at eveningdaytimes 17:45, evening at nightdaytimes 21:15.
        assertReminder(111, 1, 11, 30, before);
        assertReminder(222, 2, 17, 45, before);
        assertReminder(333, 3, 21, 15, before);
        ScheduledAlarm backup = alarm(500);
        assertEquals(500, shadowOf(backup.operation).getSavedIntent().getIntExtra("alarmNumber", 0));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 21);
        tomorrow.set(Calendar.MINUTE, 45);
        // 21:15 plus 30 minutes is 21:45 tomorrow. Both sides are cut to whole minutes, since
        // seconds and milliseconds differ.
        assertEquals(tomorrow.getTimeInMillis() / 60000, backup.triggerAtTime / 60000);

        // opened again, the app leaves a backup alarm that is set where it is; a new period in the
        // settings has it set anew
        long soon = before + TimeUnit.HOURS.toMillis(1);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).setExact(AlarmManager.RTC_WAKEUP, soon, backup.operation);
        // The alarm moved an hour ahead must stay where it is after a new start.
        start(launcher());
        assertEquals(soon, alarm(500).triggerAtTime);
        Settings_FragmentActivity settings = Robolectric.buildActivity(Settings_FragmentActivity.class).setup().get();
        ((Spinner) settings.findViewById(R.id.backupperiodspinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        start(launcher());
        // With the weekly period, the backup falls seven days from today, at 21:45.
        tomorrow.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals(tomorrow.getTimeInMillis() / 60000, alarm(500).triggerAtTime / 60000);
    }

    // With password protection on, Main hands over to the login
    @Test
    public void passwordProtectionHandsOverToLogin() throws Exception {
        setUpDiary();
        // Turns on password protection.
        prefs.edit().putBoolean("passwordprotection", true).commit();
        // a restart asked for by the settings before the process ended is left for after the login
        app.getSharedPreferences("CAL", 0).edit().putBoolean("restart", true).commit();
        // a fresh process: no pass and no recent stop of Main left by an earlier test
        LifecycleHandler.activityresumed();
        // The static field is set to 0 through reflection; setLong takes null because the field is
        // static.
        Field stopped = LifecycleHandler.class.getDeclaredField("loggouttime");
        stopped.setAccessible(true);
        stopped.setLong(null, 0);
        Main_ActionBarActivity main = start(launcher());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertStarted(Login_Activity.class, login);
        // The login is told to return to Main afterwards.
        assertEquals("Main", login.getStringExtra("resume"));
        assertTrue(main.isFinishing());
        // Nothing else is started, so the CAL restart flag is not acted on before the login.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // The start page by the clock: after eveningdaytimes the evening, after noondaytimes the noon, else the morning
    @Test
    public void startPageFollowsTheTimeOfDay() {
        setUpDiary();
        // every time but 00:00 is later than 0:00, none later than 23:59
        assertEquals(Integer.parseInt(now("HHmm")) > 0 ? 1 : 0, startPage("0:00", "23:59"));
        // With noon and evening both at 0:00, evening wins, so page 2, except at exactly 00:00.
        assertEquals(Integer.parseInt(now("HHmm")) > 0 ? 2 : 0, startPage("0:00", "0:00"));
    }

    // Two categories, Mood and Sleep, shown in the order Sleep, Mood; the morning page first at any hour
    private void setUpDiary() {
        // The showcase flags are off, so no hint overlays sit above the pages.
        SharedPreferences.Editor edit = prefs.edit().putBoolean("firstLaunch", false)
                .putBoolean("firstLaunchshowcase1", false).putBoolean("firstLaunchshowcase2", false)
                .putString("cat1", "Mood").putString("cat2", "Sleep").putString("catpos1", "cat2").putString("catpos2", "cat1")
                .putBoolean("mensmorning", true).putString("noondaytimes", "23:59").putString("eveningdaytimes", "23:59");
        // Empty positions 3 to 10 leave only the two seeded categories on screen.
        for (int i = 3; i <= 10; i++) {
            edit.putString("catpos" + i, "");
        }
        edit.commit();
    }

    /**
     * The intent for the manifest's launcher activity, as the home screen starts it.
     */
    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static Main_ActionBarActivity start(Intent intent) {
        // Idling after setup runs the work that the start posted, so dialogs and alarms exist
        // before the checks.
        Main_ActionBarActivity main = Robolectric.buildActivity(Main_ActionBarActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static String label(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void assertStarted(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    /**
     * Positions 0, 1 and 2 are the morning, noon and evening pages.
     */
    private static View page(Main_ActionBarActivity main, int position) {
        return main.mSectionsPagerAdapter.getRegisteredFragment(position).getView();
    }

    /**
     * Sets both daytime limits, starts Main and returns the index of the page it opened on.
     */
    private int startPage(String noon, String evening) {
        prefs.edit().putString("noondaytimes", noon).putString("eveningdaytimes", evening).commit();
        return start(launcher()).mViewPager.getCurrentItem();
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Fails unless the database holds exactly one row, and returns that row.
     */
    private DBEntry onlyEntry() {
        List<DBEntry> entries = db.getAllEntrys();
        assertEquals(1, entries.size());
        return entries.get(0);
    }

    // A drag: the page's own SeekBar listener sees the touch start, the progress and the release
    private static void drag(SeekBar slider, int value) {
        // The start and stop calls surround setProgress as a real drag would. The page's saving is
        // driven by these listener calls.
        shadowOf(slider).getOnSeekBarChangeListener().onStartTrackingTouch(slider);
        slider.setProgress(value);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
    }

    // Taps on the thumb go to the page's own touch listener (its gesture detector)
    private static void tap(SeekBar slider, int times) {
        long t = SystemClock.uptimeMillis();
        // Taps are 150 ms apart and each is held 50 ms. Two taps fall within GestureDetector's
        // double-tap timeout, and one tap alone becomes a single tap.
        for (int i = 0; i < times; i++, t += 150) {
            touch(slider, t, t, MotionEvent.ACTION_DOWN);
            touch(slider, t, t + 50, MotionEvent.ACTION_UP);
        }
        // 400 ms lets the double-tap timeout pass, so a lone tap's single-tap confirmation fires
        // before the caller checks the result.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private static void touch(View view, long down, long at, int action) {
        // Touches land at (10, 10) in the view.
        shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(down, at, action, 10, 10, 0));
    }

    /**
     * Sends the menu item to the activity and returns what it started, or null if it started
     * nothing.
     */
    private static Intent menu(Main_ActionBarActivity main, int id) {
        main.onOptionsItemSelected(new RoboMenuItem(id));
        return shadowOf(main).getNextStartedActivity();
    }

    private void handle(Uri uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // The URI's scheme is used as the package name, which makes the fake viewer for web and
        // market differ.
        info.activityInfo.packageName = uri.getScheme();
        info.activityInfo.name = "Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), info);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Finds an alarm by the request code of its PendingIntent, and fails the test if none is
     * scheduled.
     */
    private ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm " + requestCode);
    }

    /**
     * Checks that the alarm goes to AlarmReceiver with the given alarm number, at the given local
     * hour and minute.
     */
    private void assertReminder(int requestCode, int alarmNumber, int hour, int minute, long before) {
        ScheduledAlarm alarm = alarm(requestCode);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertStarted(AlarmReceiver.class, intent);
        assertEquals(alarmNumber, intent.getIntExtra("alarmNumber", 0));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // the next such time: at most a day (25 h across a clock change) away
        assertTrue(alarm.triggerAtTime > before && alarm.triggerAtTime - before <= TimeUnit.HOURS.toMillis(25));
    }
}
