/*
 * Robolectric tests of the calendar screen, opened from the entry screen's calendar button. They
 * cover day colours, details on tap, the date picker, add, edit and delete by long press and by
 * the action bar, PNG export, and the mood index behind the colours. setUp seeds three categories
 * and runs colouring and export tasks inline. Each test stores rows with entry() before open().
 * The helpers then act on the Caldroid fragment directly: tap and longTap take the cell position
 * from its date list, and drawn() names the background drawable of a day. Dialogs are read through
 * ShadowDialog, and started intents through the activity shadow.
 */
package de.alrarix.stimmungstagebuch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// The calendar, opened from the entry screen's calendar button, and the mood index it rests on.
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * The form of stored dates, used both to write rows and to look them up.
     */
    private static final SimpleDateFormat DB = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    /**
     * The form of the title after a day is picked.
     */
    private static final SimpleDateFormat SHOWN = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SETTINGS", 0);
    private final DatabaseHandler db = new DatabaseHandler(app);
    /**
     * Kept so a test can pause and resume the same calendar while a dialog is open.
     */
    private ActivityController<Calendar_AppCompatActivity> controller;
    private Calendar_AppCompatActivity cal;
    private CaldroidFragment caldroid;

    @Before
    public void setUp() {
        // the colouring and export tasks run at once; their results arrive through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SharedPreferences.Editor e = prefs.edit().putBoolean("firstLaunch", false)
                .putString("cat1", "Sleep").putString("cat2", "Mood").putString("cat3", "Anxiety");
        // Same layout as in the analysis tests: positions 1 to 3 point at cat1 to cat3, and 4 to
        // 10 are empty.
        for (int i = 1; i <= 10; i++) {
            e.putString("catpos" + i, i <= 3 ? "cat" + i : "");
        }
        e.apply();
    }

    @Test
    public void daysColouredByIndexWithMensMarks_swipeLoadsEarlierMonths() {
        // Turns the mens mark on for the evening slot, which shows the mens legend.
        prefs.edit().putBoolean("mensevening", true).apply();
        Date good = day(0, 12), mensDay = day(0, 14);
        entry(good, 1, 10, 9, 99, false, "");
        // An evening row (time 3) with the mens flag. Its day gets an m drawable.
        entry(mensDay, 3, 8, 3, 99, true, "");
        // At least two months back, and a 31-day month, so the early day is outside the first
        // loaded range and day 15 always exists.
        int back = longMonthBack();
        Date early = day(-back, 15);
        entry(early, 2, 0, 0, 99, false, "");

        open();
        assertEquals(View.VISIBLE, visibility(R.id.legendmens));
        assertEquals("circle1", drawn(good));
        assertEquals("circlem5", drawn(mensDay));
        // That month is not loaded yet, so the day has no background.
        assertNull(drawn(early));

        for (int i = 0; i < back; i++) {
            // Each left-arrow click moves back one month and loads its colours before the next
            // click.
            caldroid.getLeftArrowButton().performClick();
            ShadowLooper.idleMainLooper();
        }
        // Date.getMonth counts from 0 while Caldroid counts from 1, hence the + 1.
        assertEquals(day(-back, 1).getMonth() + 1, caldroid.getMonth());
        // Sleep 0 and Mood 0 give the lowest colour once the month has loaded.
        assertEquals("circle11", drawn(early));
        assertFalse(cal.isFinishing());
    }

    @Test
    public void tapDayShowsDetails_emptyDayHints() {
        Date day = day(0, 12), empty = day(0, 20);
        // The morning row has the mens flag and a note. Mood 3 appears only in the morning.
        entry(day, 1, 8, 3, 99, true, "slept well");
        entry(day, 3, 6, 99, 99, false, "tired");
        open();

        tap(day);
        assertEquals(SHOWN.format(day), cal.getTitle().toString());
        assertEquals(View.VISIBLE, visibility(R.id.detaillayout));
        assertEquals("Sleep", text(R.id.cat1));
        assertEquals("8", text(R.id.cat1morning));
        // The evening value comes from the time 3 row.
        assertEquals("6", text(R.id.cat1evening));
        assertEquals("3", text(R.id.cat2morning));
        // Anxiety has no rating that day, so its row is hidden.
        assertEquals(View.GONE, visibility(R.id.cat3ly));
        // The mens flag of the morning row shows as "x".
        assertEquals("x", text(R.id.mensmorning));
        assertEquals("Morning:\nslept well\n\nEvening:\ntired", text(R.id.anmerkung));
        assertEquals("5.67", text(R.id.index)); // (8 + 3 + 6) / 3
        assertEquals("circlem5_selected", drawn(day));
        // Items 0 and 1 are the edit and delete actions, present only when the picked day has an
        // entry.
        assertTrue(menu().findItem(0) != null && menu().findItem(1) != null);

        // A day without rows clears the details and shows the no-entry text.
        tap(empty);
        assertEquals(SHOWN.format(empty), cal.getTitle().toString());
        assertEquals(View.INVISIBLE, visibility(R.id.detaillayout));
        assertEquals(app.getString(R.string.noentryfound), text(R.id.text));
        // The hint text changes on a timer: after two more seconds it asks for a long press, and
        // after three more it asks for a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.longtaptocreateentry), text(R.id.text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(app.getString(R.string.tapdatefordetails), text(R.id.text));
        assertEquals("circle_selected", drawn(empty));
        // The selected day loses its _selected suffix when another day is picked.
        assertEquals("circlem5", drawn(day));
        // For an empty day the menu holds items 2 and 3 (3 is export) and no edit item.
        assertTrue(menu().findItem(2) != null && menu().findItem(3) != null && menu().findItem(0) == null);

        // pane open, long press on the empty day, dialog closed, Back: the pane goes and the empty day is white
        tap(day);
        longTap(empty);
        // Cancelling the dialog adds nothing. Back then closes the pane first instead of leaving
        // the screen.
        ShadowDialog.getLatestDialog().cancel();
        cal.onBackPressed();
        assertEquals(View.INVISIBLE, visibility(R.id.detaillayout));
        assertEquals("white", drawn(empty));
        assertFalse(cal.isFinishing());
    }

    @Test
    public void monthTitleOpensDatePicker_jumpsToPickedDate() {
        int back = longMonthBack();
        Date target = day(-back, 15);
        entry(target, 2, 7, 99, 99, false, "picked");
        open();

        // Clicking the month title opens the date picker, found below by its tag.
        caldroid.getMonthTitleTextView().performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) cal.getSupportFragmentManager().findFragmentByTag("datepicker");
        Calendar c = Calendar.getInstance();
        c.setTime(target);
        // Calendar.MONTH is 0-based, as the picker expects.
        picker.onDayOfMonthSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 15);
        // Done passes the picked date on to the calendar.
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(c.get(Calendar.MONTH) + 1, caldroid.getMonth());
        assertEquals(c.get(Calendar.YEAR), caldroid.getYear());
        assertEquals(SHOWN.format(target), cal.getTitle().toString());
        // A time 2 row fills the noon field.
        assertEquals("7", text(R.id.cat1noon));
        assertTrue(text(R.id.anmerkung).endsWith("picked"));
    }

    @Test
    public void longPressAndActionBar_addEditDelete() {
        // notToday keeps all three days off today, because Add and Edit on today take another
        // path.
        Date empty = notToday(10), pressed = notToday(13), viaBar = notToday(16);
        entry(pressed, 1, 5, 5, 5, false, "");
        entry(viaBar, 1, 4, 99, 99, false, "");
        entry(viaBar, 2, 6, 99, 99, false, "");
        open();

        // A long press on an empty day offers only Add; the second item is hidden.
        longTap(empty);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Add", text(dialog, R.id.menu1));
        assertEquals(View.GONE, dialog.findViewById(R.id.menu2).getVisibility());
        controller.pause().resume(); // the month is coloured again while the dialog is open
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.menu1).performClick();
        // The edit screen must open on the pressed day, so its title is that date in dd.MM.yyyy
        // form.
        Main_ActionBarActivity edit = Robolectric.buildActivity(Main_ActionBarActivity.class, editIntent(empty)).setup().get();
        assertEquals(SHOWN.format(empty), edit.getTitle().toString());

        longTap(pressed);
        ShadowDialog.getLatestDialog().findViewById(R.id.menu1).performClick(); // Edit
        // Checks the started intent: edit mode for the pressed day.
        editIntent(pressed);
        longTap(pressed);
        dialog = ShadowDialog.getLatestDialog();
        // The second item asks for confirmation, and the save button of the confirmation deletes.
        dialog.findViewById(R.id.menu2).performClick(); // Delete, then confirm
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.deleteentry), text(confirm, R.id.title));
        confirm.findViewById(R.id.save).performClick();
        assertFalse(stored(pressed));
        // The long-press dialog closes together with the confirmation.
        assertFalse(dialog.isShowing());
        assertTrue(menu().findItem(3) != null && menu().findItem(1) == null); // nothing left to edit or delete

        // Selects the day before using the action bar, so items 0 and 1 act on it. Both rows of
        // that day go with one delete.
        tap(viaBar);
        cal.onOptionsItemSelected(new RoboMenuItem(0));
        editIntent(viaBar);
        cal.onOptionsItemSelected(new RoboMenuItem(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        assertFalse(stored(viaBar));
        // After the delete the title returns to the plain calendar name and the pane hides.
        assertEquals(app.getString(R.string.calendar), cal.getTitle().toString());
        assertEquals(View.INVISIBLE, visibility(R.id.detaillayout));
    }

    @Test
    public void exportMonthAsPng_thenShareOrOpen() {
        open();
        // Item 3 exports the shown month. Without the permission it first asks, with request code
        // 123.
        cal.onOptionsItemSelected(new RoboMenuItem(3));
        ShadowActivity.PermissionsRequest request = shadowOf(cal).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        // A denied answer shows a dialog that explains why storage access is needed.
        cal.onRequestPermissionsResult(123, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Without access to the storage the app cannot save the calendar as an image.",
                text(ShadowDialog.getLatestDialog(), R.id.text));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/export");
        // A single file at this point, since this is the first export that writes.
        File first = export(dir)[0];
        Calendar now = Calendar.getInstance(); // the month shown, numbered from 1
        // The month appears as a number counted from 1, followed by the year.
        assertEquals("MoodDiary_Calendar_" + (now.get(Calendar.MONTH) + 1) + "_" + now.get(Calendar.YEAR) + ".png", first.getName());
        assertTrue(first.length() > 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        Intent share = shadowOf(cal).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals(Uri.fromFile(first), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A second export of the same month adds a file instead of replacing the first.
        assertEquals(2, export(dir).length); // a second export of the month gets a name of its own
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        Intent view = shadowOf(cal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer opens the new file, not the first one.
        assertTrue(new File(view.getData().getPath()).length() > 0 && !view.getData().equals(Uri.fromFile(first)));
        assertEquals("image/*", view.getType());
    }

    @Test
    public void moodIndex_countedCategoriesReversedScaleDayAverage_band() {
        // Mood is left out of the index, and Anxiety counts as 10 minus its rating.
        prefs.edit().putBoolean("cat2dayaverage", false).putBoolean("cat3reverse", true).apply();
        Date mixed = day(0, 5), best = day(0, 6), worst = day(0, 7), low = day(0, 8), unrated = day(0, 9);
        entry(mixed, 1, 8, 0, 2, false, "");   // cat2 not counted, cat3 counts as 10 - 2
        entry(mixed, 3, 6, 99, 99, false, ""); // (8 + 8 + 6) / 3 = 7.33
        // A 10 alone gives the best colour, circle1.
        entry(best, 2, 10, 99, 99, false, "");
        // Sleep 0 and a reversed Anxiety of 10 (counted as 0) give the worst colour, circle11.
        entry(worst, 2, 0, 99, 10, false, "");
        entry(low, 2, 1, 99, 99, false, "");
        // Nothing is rated but mens is set, so the day still gets a mark, circlem0.
        entry(unrated, 2, 99, 99, 99, true, "note only");
        open();
        assertEquals("circle3", drawn(mixed));
        assertEquals("circle1", drawn(best));
        assertEquals("circle11", drawn(worst));
        assertEquals("circle10", drawn(low));
        assertEquals("circlem0", drawn(unrated));
        tap(mixed);
        assertEquals("7.33", text(R.id.index));
        tap(unrated);
        // A day with no counted rating shows no index.
        assertEquals(View.GONE, visibility(R.id.index));

        // colour-blind mode: the cb drawables; an unrated day without mens keeps circle0
        prefs.edit().putBoolean("colorBlind", true).apply();
        // An unrated day with only a note and no mens keeps circle0 even in colour-blind mode.
        entry(day(0, 10), 1, 99, 99, 99, false, "x");
        entry(day(0, 11), 1, 10, 99, 99, true, "");
        // Opens a new calendar so the colour-blind setting and the new rows are read.
        open();
        assertEquals("circle3cb", drawn(mixed));
        assertEquals("circle11cb", drawn(worst));
        assertEquals("circlem0cb", drawn(unrated));
        assertEquals("circle0", drawn(day(0, 10)));
        assertEquals("circlem1cb", drawn(day(0, 11)));
    }

    /** Starts the entry screen as the launcher does and opens the calendar with its button. */
    private void open() {
        // The launcher intent starts the entry screen, whose calendar button starts this screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Main_ActionBarActivity main = Robolectric.buildActivity(Main_ActionBarActivity.class, launch).setup().get();
        main.findViewById(R.id.calendarbtn).performClick();
        controller = Robolectric.buildActivity(Calendar_AppCompatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        cal = controller.get();
        // Delivers the colouring results before the tests read any backgrounds.
        ShadowLooper.idleMainLooper();
        caldroid = (CaldroidFragment) cal.getSupportFragmentManager().findFragmentById(R.id.calendar1);
    }

    /** Months back to the first 31-day month, at least two (outside the first load; no day overflows it). */
    private static int longMonthBack() {
        // Starts at two months so the target month is never one loaded on open.
        int back = 2;
        // In a short month, day 31 rolls into the next month and the months differ. For example,
        // February gives day 31 as March 3, or March 2 in a leap year, so back grows by one.
        while (day(-back, 1).getMonth() != day(-back, 31).getMonth()) {
            back++;
        }
        return back;
    }

    /** That day, at midnight, of the month monthOffset months from this one (day 31 of a shorter month rolls over). */
    private static Date day(int monthOffset, int day) {
        Calendar c = Calendar.getInstance();
        // Calendar is lenient by default, so a month below 0 moves into an earlier year. For
        // example, month -1 in January is December of the year before.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + monthOffset, day, 0, 0, 0);
        // Millis are zeroed as well, so the Date equals the one derived from a calendar cell.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** That day of this month, or the next one when it is today (Add and Edit on today only go back). */
    private static Date notToday(int day) {
        // For example, on the 10th, notToday(10) gives the 11th.
        return day(0, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == day ? day + 1 : day);
    }

    private void entry(Date date, int time, int cat1, int cat2, int cat3, boolean mens, String note) {
        // Categories 4 to 10 are stored as 99 (not rated).
        db.addEntry(new DBEntry(DB.format(date), time, cat1, cat2, cat3, 99, 99, 99, 99, 99, 99, 99, mens, note));
    }

    private boolean stored(Date date) {
        // True while any row still has that stored date.
        return db.getAllEntrys().stream().anyMatch(e -> e.getDate().equals(DB.format(date)));
    }

    private String drawn(Date date) {
        // The background map is keyed by Caldroid's DateTime. Days without a background give null.
        Drawable d = caldroid.getBackgroundForDateTimeMap().get(CalendarHelper.convertDateToDateTime(date));
        // The resource name of the drawable lets the tests compare colours by name, such as
        // circlem5.
        return d == null ? null : app.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
    }

    // Caldroid's own click and long click on that day's cell of the shown month
    private void tap(Date date) {
        // Calls Caldroid's listener with a null parent and view. Only the cell position is used.
        caldroid.getDateItemClickListener().onItemClick(null, null, cell(date), 0);
        ShadowLooper.idleMainLooper();
    }

    private void longTap(Date date) {
        caldroid.getDateItemLongClickListener().onItemLongClick(null, null, cell(date), 0);
        ShadowLooper.idleMainLooper();
    }

    private int cell(Date date) {
        // Reads Caldroid's private list of the cells in the shown grid. A date that is not on the
        // grid gives -1.
        List<?> cells = ReflectionHelpers.getField(caldroid, "dateInMonthsList");
        return cells.indexOf(CalendarHelper.convertDateToDateTime(date));
    }

    private int visibility(int id) {
        return cal.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) cal.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Menu menu() {
        // Runs only onCreateOptionsMenu, so each call reflects the items for the currently
        // selected day.
        RoboMenu menu = new RoboMenu(cal);
        cal.onCreateOptionsMenu(menu);
        return menu;
    }

    /** The calendar's last started intent: the entry screen in edit mode for that day. */
    private Intent editIntent(Date date) {
        // Takes the next started intent from the shadow's queue, so every call checks a new start.
        Intent intent = shadowOf(cal).getNextStartedActivity();
        assertEquals(Main_ActionBarActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("edit", false));
        assertEquals(DB.format(date), intent.getStringExtra("date"));
        return intent;
    }

    /** Exports through the menu; returns the files in the export folder. */
    private File[] export(File dir) {
        // Item 3 with the permission granted writes the file; the looper then shows the saved
        // dialog.
        cal.onOptionsItemSelected(new RoboMenuItem(3));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.calendarview_saved), text(ShadowDialog.getLatestDialog(), R.id.title));
        // Returns every file in the folder, earlier exports included.
        return dir.listFiles();
    }
}
