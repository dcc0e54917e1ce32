/*
 * Drives the app's screens end to end under Robolectric, which stands in for the device. Each test
 * starts an activity, clicks its views, takes the intent that screen fired and starts the next
 * activity from it with start(). It then checks what landed in the "SETTINGS" preferences, the
 * database, the notification manager, toasts and files on external storage. The start() and idle()
 * helpers drain the main looper after each step, so posted and delayed work has run before
 * anything is asserted. Alarms are not waited for: their saved broadcast intents are handed
 * straight to AlarmReceiver.
 */
package de.alrarix.stimmungstagebuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

// The password lock, the settings, the backup and the about screen, each reached
// the way the program reaches it.
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The Robolectric application that every activity here is started in and every system service
     * is taken from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Preferences file "SETTINGS" opened in private mode (0). The tests write flags such as
     * firstLaunch and fastlogin into it and read back what the screens saved.
     */
    private final SharedPreferences settings = app.getSharedPreferences("SETTINGS", 0);

    // The tutorial sets up the password; the calendar then hands over to the login,
    // which lets the right password (or, with fastlogin, the typed text; or the security
    // answer) back to the calendar.
    @Test
    public void passwordLock() throws Exception {
        LifecycleHandler.activityresumed(); // a fresh process: nobody logged in
        // Only the tutorial's password dialog is used here, so the activity is reached directly
        // rather than through Main.
        Activity intro = start(new Intent(app, Introduction_FragmentActivity.class));
        ViewPager pager = intro.findViewById(R.id.pager);
        // Jumps to page index 9 without animation. pageTitled then finds the wanted page among the
        // pager's child views by its title text, not by its position.
        pager.setCurrentItem(9, false);
        idle();
        View page = pageTitled(pager, app.getString(R.string.tut8title));
        // The toggle opens the password setup dialog, which getLatestDialog returns.
        page.findViewById(R.id.activatereminderstoggle).performClick();
        Dialog setup = ShadowDialog.getLatestDialog();
        ((Spinner) setup.findViewById(R.id.spinner)).setSelection(1);
        // Lets the spinner's selection callback run before the fields are filled.
        idle();
        ((EditText) setup.findViewById(R.id.pw1)).setText("secret");
        ((EditText) setup.findViewById(R.id.pw2)).setText("secret");
        ((EditText) setup.findViewById(R.id.answer)).setText("Berlin");
        setup.findViewById(R.id.save).performClick();
        // Saving with two matching passwords must switch passwordprotection on.
        assertTrue(settings.getBoolean("passwordprotection", false));

        Activity calendar = start(new Intent(app, Calendar_AppCompatActivity.class));
        // The calendar does not stay open: it starts the login, tagged with resume "Calendar", and
        // finishes itself.
        Intent toLogin = shadowOf(calendar).getNextStartedActivity();
        assertEquals(Login_Activity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("Calendar", toLogin.getStringExtra("resume"));
        assertTrue(calendar.isFinishing());

        Activity login = start(toLogin);
        EditText password = login.findViewById(R.id.loginpassword);
        password.setText("wrong");
        // A wrong password must only set an error text on the field and start nothing.
        login.findViewById(R.id.loginbutton).performClick();
        assertEquals(app.getString(R.string.loginscreen_wrongpassword), String.valueOf(password.getError()));
        assertNull(shadowOf(login).getNextStartedActivity());
        password.setText("secret");
        login.findViewById(R.id.loginbutton).performClick();
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals(Calendar_AppCompatActivity.class.getName(), back.getComponent().getClassName());
        // Started again from the intent the login sent, the calendar now neither redirects nor
        // finishes.
        calendar = start(back);
        assertNull(shadowOf(calendar).getNextStartedActivity());
        assertFalse(calendar.isFinishing());

        // fastlogin: in as soon as the typed text is right, no button
        settings.edit().putBoolean("fastlogin", true).apply();
        // Reuses the calendar's first intent, with its resume extra.
        login = start(toLogin);
        ((EditText) login.findViewById(R.id.loginpassword)).setText("secret");
        // No click here: typing the right text alone must start the calendar.
        assertEquals(Calendar_AppCompatActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // forgotten password: the question and answer given at setup
        login = start(toLogin);
        // Shows the security question views, which need the looper to run.
        login.findViewById(R.id.forgotpassword).performClick();
        idle();
        ((Spinner) login.findViewById(R.id.securityspinner)).setSelection(1);
        idle();
        ((EditText) login.findViewById(R.id.securityanswer)).setText("Paris");
        // A wrong answer ("Paris") must start nothing.
        login.findViewById(R.id.securityok).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.securityanswer)).setText("Berlin");
        login.findViewById(R.id.securityok).performClick();
        // The answer given at setup lets the user through to the calendar.
        assertEquals(Calendar_AppCompatActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    // Vibration, sound and LED colour changed in the settings (opened from Main's menu)
    // are what the next reminder notification uses.
    @Test
    public void settingsReachTheReminder() {
        // fromMainMenu clears firstLaunch, starts Main as a launcher would, and opens the chosen
        // menu item.
        Activity s = fromMainMenu(R.id.action_settings);
        // One click must leave vibration off, which shows at the end as a null vibrate pattern.
        s.findViewById(R.id.vibrationtoggle).performClick();
        s.findViewById(R.id.soundrow).performClick();
        // The sound row asks for a result. receiveResult hands back a content URI under
        // RingtoneManager's picked-URI extra, as a ringtone picker would.
        Intent picker = shadowOf(s).getNextStartedActivityForResult().intent;
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(s).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        s.findViewById(R.id.ledcolorrow).performClick();
        AlertDialog colors = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fires the list's click listener for position 1 with id 1, as a tap on the second colour
        // would; no view is needed for that.
        colors.getListView().performItemClick(null, 1, 1); // red
        idle();

        // the morning reminder that Main scheduled (111) fires with no entry for today
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Only the PendingIntent with request code 111 is fired, by passing its saved intent
            // to AlarmReceiver directly.
            if (shadowOf(alarm.operation).getRequestCode() == 111) {
                new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
            }
        }
        // Notification id 1 is the one the reminder posts; its fields must carry all three changed
        // settings.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertNull(n.vibrate);
        assertEquals(sound, n.sound);
        assertEquals(Color.RED, n.ledARGB);
    }

    // A backup written by "backup now" and by the auto-backup alarm (500), opened with
    // Main as a file from another app and restored, gives back the same entries and settings.
    @Test
    public void backupAndRestore() throws Exception {
        // Granted up front so the backup can read and write external storage without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Settings of several kinds (names, flags, a time, colours, category order) so the restore
        // has to bring each kind back. commit writes synchronously, so they are stored before the
        // backup is taken.
        settings.edit().putBoolean("firstLaunch", false).putString("cat1", "Sleep").putString("cat2", "Mood")
                .putBoolean("cat1morning", true).putBoolean("cat2evening", true).putBoolean("mensevening", true)
                .putBoolean("cat2reverse", true).putBoolean("cat1dayaverage", false).putString("noondaytimes", "11:30")
                .putInt("ledcolor", Color.GREEN).putBoolean("remindervibration", false)
                .putString("catpos1", "cat2").putString("catpos2", "cat1").putInt("cat2color", Color.CYAN).commit();
        DatabaseHandler db = new DatabaseHandler(app);
        // The note holds a quote, a tab, a backslash and a newline, so the backup format must
        // carry them through unchanged.
        db.addEntry(new DBEntry("2024.02.29", 1, 4, 99, 99, 99, 99, 99, 99, 99, 99, 99, false, "said \"hi\"\tC:\\tmp\nnext line"));
        db.addEntry(new DBEntry("2024.03.01", 3, 99, 0, 99, 99, 99, 99, 99, 99, 99, 99, true, ""));
        // Text snapshot of the entries, compared with the database after the restore.
        String entries = entries(db);

        // The controller is kept so that Main can be paused and resumed later.
        ActivityController<Main_ActionBarActivity> main = Robolectric.buildActivity(Main_ActionBarActivity.class).setup();
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        ActivityController<Settings_FragmentActivity> settingsScreen = Robolectric.buildActivity(Settings_FragmentActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        Activity s = settingsScreen.get();
        s.findViewById(R.id.backupnow).performClick();
        // The toast's second line is taken as the path of the written file. Its parent is the
        // backup folder checked next.
        File byButton = new File(ShadowToast.getTextOfLatestToast().split("\n")[1]);
        File dir = byButton.getParentFile();
        assertEquals(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/backup"), dir);
        File kept = new File(dir.getParentFile(), "kept.csv");
        // Moves the button's file out of the backup folder, so that later the folder holds only
        // the alarm's file and listFiles()[0] is that one.
        assertTrue(byButton.renameTo(kept));
        // Turns auto-backup on. Leaving the settings screen lets Main schedule the alarm with
        // request code 500.
        s.findViewById(R.id.autobackuptoggle).performClick();
        s.onBackPressed();
        settingsScreen.pause();
        main.pause().resume(); // back in Main, which restarts and sets its alarms anew
        // Starts whatever Main fired on resuming. start() would throw on a null intent.
        start(shadowOf(main.get()).getNextStartedActivity());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == 500) {
                new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
            }
        }
        // The alarm's backup must match the button's backup exactly, compared as text.
        File byAlarm = dir.listFiles()[0];
        assertEquals(new String(Files.readAllBytes(kept.toPath())), new String(Files.readAllBytes(byAlarm.toPath())));
        // Copied into a HashMap now, so the values taken at backup time are what the restored
        // settings are compared with.
        Map<String, ?> before = new HashMap<>(settings.getAll());

        // everything changed before the restore
        for (DBEntry e : db.getAllEntrys()) {
            // Every entry is deleted and a stray one added. The equality check below fails unless
            // the restore replaces the whole table.
            db.deleteEntry(e);
        }
        db.addEntry(new DBEntry("2025.01.01", 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, false, "stray"));
        // Each kind of setting is changed, and cat2 is emptied, so that only the restore can bring
        // the old values back.
        settings.edit().putString("cat2", "").putBoolean("cat1morning", false).putBoolean("cat2reverse", false)
                .putBoolean("cat1dayaverage", true).putString("noondaytimes", "13:00").putInt("ledcolor", Color.BLUE)
                .putBoolean("remindervibration", true).putString("catpos1", "cat1").putInt("cat2color", 0).commit();

        // Makes AsyncTasks run at once on the calling thread, so any background work in the
        // restore finishes before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A view intent with a file URI, aimed explicitly at Main, as another app opening the
        // backup file would send it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(byAlarm)).setClass(app, Main_ActionBarActivity.class);
        Activity restoring = start(view);
        // The first dialog's OK starts the restore. The second dialog asks whether to overwrite
        // the data.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick(); // "overwrite data?" OK
        idle();
        assertEquals(app.getString(R.string.backuprestored), ShadowToast.getTextOfLatestToast());
        // Main closes itself once the restore is done.
        assertTrue(restoring.isFinishing());
        assertEquals(entries, entries(db));
        // Only keys present at backup time are checked. A key added after the backup would not
        // fail this loop.
        for (Map.Entry<String, ?> e : before.entrySet()) {
            if (!e.getKey().equals("autoBackupActive")) { // not part of the backup format
                assertEquals(e.getKey(), e.getValue(), settings.getAll().get(e.getKey()));
            }
        }
    }

    // About, opened from Main's menu, shows the version.
    @Test
    public void aboutShowsTheVersion() {
        Activity about = fromMainMenu(R.id.action_about);
        TextView version = about.findViewById(R.id.aboutversion);
        // The version string resource only has to appear somewhere in the text, not make up all of
        // it.
        assertTrue(version.getText().toString().contains(app.getString(R.string.app_version)));
    }

    /**
     * Opens Main as the launcher does, with firstLaunch off, and follows the activity that the
     * given menu item starts.
     */
    private Activity fromMainMenu(int item) {
        settings.edit().putBoolean("firstLaunch", false).apply();
        Activity main = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        main.onOptionsItemSelected(new RoboMenuItem(item));
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails clearly when the menu item started nothing.
        assertNotNull(next);
        return start(next);
    }

    /**
     * Builds the activity class named in the intent's component through setup (create, start,
     * resume, visible), then drains the looper. A class that cannot be loaded fails the test as an
     * AssertionError, so callers need no throws clause.
     */
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs every queued UI-thread task, including delayed ones, so work posted with a delay has
     * run before the next check.
     */
    private static void idle() {
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Searches only the pager's current child views for a title TextView with that text. It fails
     * with an AssertionError naming the title when none matches.
     */
    private static View pageTitled(ViewGroup pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView t = pager.getChildAt(i).findViewById(R.id.title);
            if (t != null && title.equals(t.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + title);
    }

    /**
     * One line per entry: date, time, categories 1 to 10, mens and the note, in the order
     * getAllEntrys returns them. Two snapshots are therefore equal only if the entries and their
     * order are the same.
     */
    private static String entries(DatabaseHandler db) {
        StringBuilder out = new StringBuilder();
        for (DBEntry e : db.getAllEntrys()) {
            out.append(e.getDate()).append(' ').append(e.getTime());
            for (int i = 1; i <= 10; i++) {
                out.append(' ').append(e.getCat(i));
            }
            out.append(' ').append(e.getMens()).append(' ').append(e.getNote()).append('\n');
        }
        return out.toString();
    }
}
