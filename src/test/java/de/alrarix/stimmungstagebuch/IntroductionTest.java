/*
 * Robolectric tests of the first-launch tutorial. setUp starts Main with the launcher intent on
 * empty settings, checks that the activity it starts carries firstLaunch=true, and builds the
 * tutorial from that intent, keeping its controller for a later pause and resume. The tests move
 * the ViewPager by Next or setCurrentItem and find pages by title with page(). They then check the
 * SETTINGS and LOGIN preferences and, through assertAlarm, the reminder alarms that Done or Skip
 * schedule.
 */
package de.alrarix.stimmungstagebuch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

// The tutorial (Introduction_FragmentActivity) as Main opens it on the first launch.
@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {

    /**
     * The eleven pages in pager order, each as a title and the text its main text starts with; 0
     * means that page's text is not checked. Index 6 is the categories page, 7 the day times, 8
     * the reminders and 9 password protection.
     */
    private static final int[][] PAGES = {{R.string.tut1title, R.string.tut1text}, {R.string.tut2title, R.string.tut2text},
            {R.string.tut3title, R.string.tut3text}, {R.string.tut4title, R.string.tut4text}, {R.string.tut5title, R.string.tut5text},
            {R.string.tut6title, R.string.tut6text}, {R.string.whatwouldyouliketotrack2, 0}, {R.string.daytimes, R.string.daytimesdialogtxt},
            {R.string.tut7title, R.string.tut7text}, {R.string.tut8title, R.string.tut8text}, {R.string.tut9title, R.string.tut9text}};

    private Context context;
    private SharedPreferences prefs;
    /**
     * Kept so passwordProtection can pause and resume the tutorial.
     */
    private ActivityController<Introduction_FragmentActivity> controller;
    private Introduction_FragmentActivity intro;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("SETTINGS", 0);
        // The launcher intent, as the home screen would send it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity main = Robolectric.buildActivity(Main_ActionBarActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("firstLaunch", false));
        controller = Robolectric.buildActivity(Introduction_FragmentActivity.class, intent).setup();
        intro = controller.get();
        // Idling lets the pager create its first pages before a test looks them up.
        ShadowLooper.idleMainLooper();
    }

    private ViewPager pager() {
        return (ViewPager) intro.findViewById(R.id.pager);
    }

    // The page (of those the pager holds) that shows that title.
    private View page(int title) {
        // Only pages the ViewPager holds as children are searched, which are those near the
        // current item, so a test must move the pager close to a page before asking for it;
        // otherwise the AssertionError names the missing title.
        for (int i = 0; i < pager().getChildCount(); i++) {
            View page = pager().getChildAt(i);
            if (((TextView) page.findViewById(R.id.title)).getText().toString().equals(context.getString(title))) {
                return page;
            }
        }
        throw new AssertionError(context.getString(title));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // The reminder alarm with that request code is set for the next hour:minute to come.
    private void assertAlarm(int requestCode, int alarmNumber, int hour, int minute) {
        long now = System.currentTimeMillis();
        // Alarms are told apart by their PendingIntent request code, and the one found must carry
        // the matching alarmNumber extra.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                assertEquals(alarmNumber, shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarmNumber", 0));
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.triggerAtTime);
                // Compared as minutes of the day, e.g. 9:05 gives 545, so the date of the trigger
                // does not matter here.
                assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
                // The trigger must lie within the next 24 hours (with a minute of slack back),
                // that is, the next time that hour:minute comes.
                assertTrue(alarm.triggerAtTime > now - 60000 && alarm.triggerAtTime <= now + 24 * 3600000L);
                return;
            }
        }
        fail("no alarm " + requestCode);
    }

    // The pages with their texts, walked by Next; the default categories; day times by the time
    // picker; reminders and dialog mode; Done ends the first launch and schedules the reminders.
    @Test
    public void pagesDefaultsTimesRemindersDone() {
        for (int i = 0; i < PAGES.length; i++) {
            // Each Next must advance exactly one page.
            assertEquals(i, pager().getCurrentItem());
            View page = page(PAGES[i][0]);
            // startsWith allows the page text to carry more after the resource string.
            assertTrue(PAGES[i][1] == 0 || text(page, R.id.maintext).startsWith(context.getString(PAGES[i][1])));
            if (i == 6) {
                // By page 6 the defaults exist: five named categories in cat1..cat5, empty
                // cat6..cat10, and catposN=catN for all ten.
                int[] names = {R.string.sleep, R.string.mood, R.string.anxiety, R.string.activity, R.string.nervousness};
                for (int c = 1; c <= 10; c++) {
                    assertEquals(c <= 5 ? context.getString(names[c - 1]) : "", prefs.getString("cat" + c, ""));
                    assertEquals("cat" + c, prefs.getString("catpos" + c, ""));
                }
                assertTrue(prefs.getBoolean("cat1morning", false) && prefs.getBoolean("cat3reverse", false));
                assertFalse(prefs.getBoolean("cat1noon", true) || prefs.getBoolean("cat2reverse", true));
                // Seven rows are the five categories plus the fixed menstruation and note rows.
                assertEquals(7, ((DragListView) page.findViewById(R.id.drag_list_view)).getAdapter().getItemCount());
            }
            if (i == 7) {
                // a tap opens the picker; its choice comes back through onTimeSet
                page.findViewById(R.id.noontimepicker).performClick();
                ShadowLooper.idleMainLooper();
                RadialTimePickerDialog picker = (RadialTimePickerDialog) intro.getSupportFragmentManager().findFragmentByTag("timePickerDialogFragment");
                // onTimeSet is called directly with the picker the tap opened; the button tapped
                // last decides which daytime it sets, so the same picker object serves the night
                // time too.
                intro.onTimeSet(picker, 9, 5);
                page.findViewById(R.id.nighttimepicker).performClick();
                intro.onTimeSet(picker, 23, 30);
                assertEquals("09:05", prefs.getString("noondaytimes", ""));
                assertEquals("23:30", prefs.getString("nightdaytimes", ""));
                assertEquals("09:05", text(page, R.id.noontimepicker));
                // Evening was not touched and shows its default, which also becomes the 222 alarm
                // at 18:00.
                assertEquals("18:00", text(page, R.id.eveningtimepicker));
            }
            if (i == 8) {
                View dialogMode = page.findViewById(R.id.activatereminderdialogtoggle);
                dialogMode.performClick();
                assertFalse(prefs.getBoolean("reminderdialog", true));
                page.findViewById(R.id.activatereminderstoggle).performClick();
                // Turning reminders off disables the dialog-mode toggle, and turning them on again
                // enables it.
                assertFalse(prefs.getBoolean("activatereminders", true) || dialogMode.isEnabled());
                page.findViewById(R.id.activatereminderstoggle).performClick();
                assertTrue(prefs.getBoolean("activatereminders", false) && dialogMode.isEnabled());
            }
            page.findViewById(R.id.next).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The Next on the last page acts as Done: the activity finishes, firstLaunch is false, and
        // alarms 111, 222 and 333 carry numbers 1, 2 and 3 at the noon, evening and night times
        // set above.
        assertTrue(intro.isFinishing());
        assertFalse(prefs.getBoolean("firstLaunch", true));
        assertAlarm(111, 1, 9, 5);
        assertAlarm(222, 2, 18, 0);
        assertAlarm(333, 3, 23, 30);
    }

    // The user's order on the categories page stays when the pager rebuilds that page (two pages
    // away and back) and when the tutorial is then skipped.
    @Test
    public void userCategoriesStay() {
        pager().setCurrentItem(6, false);
        ShadowLooper.idleMainLooper();
        DragListView list = (DragListView) page(R.string.whatwouldyouliketotrack2).findViewById(R.id.drag_list_view);
        // As DragListView does: the adapter moves the row and the listener hears the drop, putting
        // cat2 first.
        list.getAdapter().changeItemPosition(0, 1);
        ((DragListView.DragListListener) ReflectionHelpers.getField(list, "mDragListListener")).onItemDragEnded(0, 1);
        // Moving to page 9 and back makes the pager rebuild page 6; the rebuild must not write the
        // default order over catpos1.
        pager().setCurrentItem(9, false);
        ShadowLooper.idleMainLooper();
        pager().setCurrentItem(6, false);
        ShadowLooper.idleMainLooper();
        assertEquals("cat2", prefs.getString("catpos1", ""));
        // Menu item 0 is Skip, which writes the default categories; the user's order must still be
        // kept.
        intro.onOptionsItemSelected(new RoboMenuItem(0));
        assertEquals("cat2", prefs.getString("catpos1", ""));
    }

    // Password protection: a new password (typed twice alike) and a security answer are asked for and
    // stored ciphered in LOGIN; the lock then lets that password through.
    @Test
    public void passwordProtection() {
        pager().setCurrentItem(9, false);
        ShadowLooper.idleMainLooper();
        View page = page(R.string.tut8title);
        // The password page reuses the reminder layout's ids: the title view shows the password
        // text, and the dialog-mode toggle stays disabled until a password is saved.
        assertEquals(context.getString(R.string.passwordprotection), text(page, R.id.activatereminderstitle));
        assertFalse(page.findViewById(R.id.activatereminderdialogtoggle).isEnabled());
        page.findViewById(R.id.activatereminderstoggle).performClick();
        // The toggle opens the password dialog; its spinner is set to position 1 as the security
        // question.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        EditText pw2 = (EditText) dialog.findViewById(R.id.pw2);
        ((EditText) dialog.findViewById(R.id.pw1)).setText("secret");
        pw2.setText("secreT");
        ((EditText) dialog.findViewById(R.id.answer)).setText("Berlin");
        dialog.findViewById(R.id.save).performClick();
        // Passwords differing only in case count as different: pw2 gets the error and nothing is
        // stored in LOGIN.
        assertEquals(context.getString(R.string.passwordsdonotmatch), pw2.getError().toString());
        SharedPreferences login = context.getSharedPreferences("LOGIN", 0);
        assertEquals("", login.getString("encodedpassword", ""));

        pw2.setText("secret");
        dialog.findViewById(R.id.save).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("passwordprotection", false));
        assertTrue(page.findViewById(R.id.activatereminderdialogtoggle).isEnabled());
        for (String key : new String[]{"encodedpassword", "encodedquestion", "encodedanswer"}) {
            // Each of the three values is stored as uppercase hex of at least 32 characters, so
            // the typed text is not kept as is.
            assertTrue(login.getString(key, "").matches("[0-9A-F]{32,}"));
        }

        // back on the tutorial without a login: the lock opens, and the new password passes it
        LifecycleHandler.activityresumed();
        // After LifecycleHandler.activityresumed(), pausing and resuming the tutorial starts
        // Login_Activity with resume=Introduction.
        controller.pause().resume();
        Intent lock = shadowOf(intro).getNextStartedActivity();
        assertEquals("Introduction", lock.getStringExtra("resume"));
        Activity loginScreen = Robolectric.buildActivity(Login_Activity.class, lock).setup().get();
        ((EditText) loginScreen.findViewById(R.id.loginpassword)).setText("secret");
        loginScreen.findViewById(R.id.loginbutton).performClick();
        // The correct password leads back to the tutorial the lock was opened from.
        assertEquals(Introduction_FragmentActivity.class.getName(), shadowOf(loginScreen).getNextStartedActivity().getComponent().getClassName());
    }

    // Skip (the first launch's menu item 0) writes the default categories, ends the first launch and
    // schedules the reminders at the stored day times.
    @Test
    public void skip() {
        RoboMenu menu = new RoboMenu(context);
        intro.onCreateOptionsMenu(menu);
        // The options menu offers Skip as item 0.
        assertEquals(context.getString(R.string.skip), menu.findItem(0).getTitle().toString());
        // Noon and evening times are stored before Skip; night is left unset, and its alarm falls
        // at 22:00.
        prefs.edit().putString("noondaytimes", "07:40").putString("eveningdaytimes", "16:15").apply();
        intro.onOptionsItemSelected(new RoboMenuItem(0));
        assertTrue(intro.isFinishing());
        assertFalse(prefs.getBoolean("firstLaunch", true));
        assertEquals(context.getString(R.string.nervousness), prefs.getString("cat5", ""));
        assertTrue(prefs.getBoolean("cat5evening", false));
        // catpos10=cat10 shows that Skip wrote the whole default order, not only the names.
        assertEquals("cat10", prefs.getString("catpos10", ""));
        assertAlarm(111, 1, 7, 40);
        assertAlarm(222, 2, 16, 15);
        assertAlarm(333, 3, 22, 0);
    }
}
