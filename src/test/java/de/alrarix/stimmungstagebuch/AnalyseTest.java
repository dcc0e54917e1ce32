/*
 * Robolectric tests of the analysis screen, reached as a user would: launch the entry screen, then
 * press its analysis button. setUp seeds three named categories into the SETTINGS preferences and
 * makes background chart loads run inline. Each test writes diary rows through DatabaseHandler
 * before open(). It then reads the main chart's LineData through data(), set() and points(), and
 * reads check marks through item(), which builds a fresh menu on every call. After each action
 * that posts work to the main looper, idle() must run before the chart or the text views show the
 * result.
 */
package de.alrarix.stimmungstagebuch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// The analysis, opened from the entry screen's analysis button.
@RunWith(RobolectricTestRunner.class)
public class AnalyseTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The tests write category names, box positions and display flags here before open(), so the
     * screen starts from this state.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("SETTINGS", 0);
    private final DatabaseHandler db = new DatabaseHandler(app);
    /**
     * Replaced by every open(), so the helpers always read the most recently opened analysis.
     */
    private Analyse_Activity analyse;

    @Before
    public void setUp() {
        // the chart loads run at once; their results arrive through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // firstLaunch is set to false here, next to the category names.
        SharedPreferences.Editor e = prefs.edit().putBoolean("firstLaunch", false)
                .putString("cat1", "Sleep").putString("cat2", "Mood").putString("cat3", "Anxiety");
        // Positions 1 to 3 point at cat1 to cat3 and positions 4 to 10 get "". For example, i = 4
        // stores catpos4 = "", so exactly three categories are laid out.
        for (int i = 1; i <= 10; i++) {
            e.putString("catpos" + i, i <= 3 ? "cat" + i : "");
        }
        // apply() updates the in-memory preferences at once, so the screens opened later in the
        // test already see these values.
        e.apply();
    }

    /**
     * A rating of 99 stands for not rated, and rows with 99 are left out of the averages. July 10
     * has a morning row (time 1) and an evening row (time 3). Sleep averages to (4 + 7) / 2 = 5.5
     * and Mood to 6, because the evening Mood is 99.
     */
    private void diary() {
        // Used only after prevYear, which moves from June 2025 to June 2024. X index 19 is June
        // 20.
        entry("2024.06.20", 2, 3, 3, "");
        entry("2025.06.05", 2, 9, 1, "");
        entry("2025.07.10", 1, 4, 6, "calm");
        entry("2025.07.10", 3, 7, 99, "late");
        entry("2025.07.12", 2, 2, 8, ""); // the latest entry: the analysis opens on July 2025
    }

    @Test
    public void lineGraphOfCheckedCategories_monthAndYearNavigation() {
        diary();
        open();
        assertEquals("July 2025", text(R.id.datetv));
        // only the second box is checked at first: Mood, day averages, unrated days left out
        assertEquals(31, data().getXVals().size());
        assertEquals(1, data().getDataSets().size());
        assertEquals("Mood", set(0).getLabel());
        assertEquals("9=6.0 11=8.0", points(set(0)));

        // Checking box 1 adds Sleep. The new line comes before Mood as set(0), so the set order
        // follows the boxes, not the order of clicks.
        analyse.findViewById(R.id.cat1check).performClick();
        idle();
        assertEquals("Sleep", set(0).getLabel());
        assertEquals("9=5.5 11=2.0", points(set(0)));
        assertEquals(2, data().getDataSets().size());

        analyse.findViewById(R.id.prevMonth).performClick();
        idle();
        assertEquals("June 2025", text(R.id.datetv));
        // June has 30 days. June 5 sits at index 4, with Sleep 9 and Mood 1.
        assertEquals(30, data().getXVals().size());
        assertEquals("4=9.0", points(set(0)));
        assertEquals("4=1.0", points(set(1)));

        analyse.findViewById(R.id.prevYear).performClick();
        idle();
        assertEquals("June 2024", text(R.id.datetv));
        // prevYear keeps the month and changes only the year. Sleep for June 20, 2024 is 3.
        assertEquals("19=3.0", points(set(0)));
    }

    @Test
    public void tapPointShowsInfoPanel() {
        diary();
        // Sleep alone is drawn, so its line is the first data set and the first box
        prefs.edit().putBoolean("cat1check", true).putBoolean("cat2check", false).apply();
        open();
        // Index 9 is July 10, where Sleep averages 5.5 from the 4 and 7 rows.
        Entry point = set(0).getEntryForXIndex(9);
        // The second argument is the data set index, 0 here, because Sleep is the only line drawn.
        // The test calls the listener directly instead of sending a touch.
        analyse.onValueSelected(point, 0); // as the chart reports a tap on that point

        assertEquals(View.VISIBLE, visibility(R.id.info_panel));
        assertEquals(View.INVISIBLE, visibility(R.id.checkboxlayout));
        assertEquals("10.07.2025", text(R.id.info_date));
        assertEquals("Sleep", text(R.id.info_cat));
        // The panel takes the colour of the first line, since the tapped line is the first box.
        assertEquals(ContextCompat.getColor(app, R.color.line1),
                ((ColorDrawable) analyse.findViewById(R.id.info_panel).getBackground()).getColor());
        assertEquals("4", text(R.id.info_morning));
        // No noon row (time 2) exists for July 10, so the noon field stays empty.
        assertEquals("", text(R.id.info_noon));
        assertEquals("7", text(R.id.info_evening));
        // Notes from the morning and evening rows are joined with a blank line between them.
        assertEquals("Morning: calm\n\nEvening: late", text(R.id.note));

        analyse.findViewById(R.id.down_arrow).performClick();
        assertEquals(View.GONE, visibility(R.id.info_panel));
        assertEquals(View.VISIBLE, visibility(R.id.checkboxlayout));
    }

    // The menstruation row: every run is a flat segment at the top (10.5) with no legend label, each
    // flagged day in one run; a tap on one of its marks opens no panel.
    @Test
    public void mensRunsSitAtTheTopAndTakeNoTaps() {
        diary();
        // Turns the menstruation row on for the morning and checks its box.
        prefs.edit().putBoolean("mensmorning", true).putBoolean("mens11check", true).apply();
        for (String day : new String[]{"10", "17", "24"}) {
            // Rows with only the mens flag and every rating at 99 do not change the Mood line.
            // Days 10, 17 and 24 are a week apart, so each one ends up in a run of its own.
            db.addEntry(new DBEntry("2025.07." + day, 2, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, true, ""));
        }
        open();
        List<String> days = new ArrayList<>();
        for (int i = 0; i < data().getDataSets().size(); i++) {
            // Every set other than Mood must be a mens run: no label, and every point at 10.5.
            if (!set(i).getLabel().equals("Mood")) {
                assertEquals("", set(i).getLabel());
                for (Entry e : set(i).getYVals()) {
                    assertEquals(10.5f, e.getVal(), 0f);
                    days.add(e.getXIndex() + "");
                }
                // Selecting the first mark of each run must leave the info panel hidden.
                analyse.onValueSelected(set(i).getYVals().get(0), i);
                assertEquals(View.GONE, visibility(R.id.info_panel));
            }
        }
        // Natural order on strings is lexicographic, so "9" sorts after "16" and "23". The indexes
        // 9, 16 and 23 are July 10, 17 and 24.
        days.sort(null);
        assertEquals(List.of("16", "23", "9"), days);
    }

    @Test
    public void overviewMode_oneSmallChartPerCategory() {
        diary();
        // A colour stored for category 2 becomes the background of the second small chart, as
        // checked below.
        prefs.edit().putInt("cat2color", 0xff336699).apply();
        open();
        analyse.onOptionsItemSelected(item(R.id.action_overview));
        idle();
        assertTrue(prefs.getBoolean("showoverview", false));
        assertEquals(View.VISIBLE, visibility(R.id.overview));
        assertEquals(View.GONE, visibility(R.id.chart));
        int[] charts = {R.id.chart1, R.id.chart2, R.id.chart3};
        // The small charts follow Sleep, Mood and Anxiety. Anxiety has no ratings in the diary, so
        // its chart has no points.
        String[] expected = {"9=5.5 11=2.0", "9=6.0 11=8.0", ""};
        for (int i = 0; i < 3; i++) {
            LineChart small = analyse.findViewById(charts[i]);
            assertTrue(small.isShown());
            assertEquals(expected[i], points(small.getData().getDataSets().get(0)));
        }
        assertEquals(0xff336699, ((ColorDrawable) analyse.findViewById(R.id.chart2).getBackground()).getColor());
        // With only three category positions set, the fourth small chart's container stays hidden.
        assertEquals(View.GONE, visibility(R.id.chart4l));

        // Selecting overview a second time switches it off and brings the single chart back.
        analyse.onOptionsItemSelected(item(R.id.action_overview)); // back to the line graph
        idle();
        assertTrue(analyse.findViewById(R.id.chart).isShown());
    }

    @Test
    public void displayOptionsKeptInPrefs_linkToCategories() {
        diary();
        open();
        // item() rebuilds the menu each time, so each toggle sees the check state the screen
        // currently holds.
        analyse.onOptionsItemSelected(item(R.id.action_filllines));
        assertTrue(set(0).isDrawFilledEnabled());
        analyse.onOptionsItemSelected(item(R.id.action_points));
        assertFalse(set(0).isDrawCirclesEnabled());
        analyse.onOptionsItemSelected(item(R.id.action_showcenterline));
        idle();
        assertEquals(1, data().getLimitLines().size());
        // The centre line is a single limit line at 5.
        assertEquals(5f, data().getLimitLines().get(0).getLimit(), 0);
        analyse.onOptionsItemSelected(item(R.id.action_showgrid));
        idle();

        // A new pair of activities starts. Every option asserted below comes back from the stored
        // settings, not from the earlier instance.
        open();
        assertTrue(item(R.id.action_filllines).isChecked());
        assertFalse(item(R.id.action_points).isChecked());
        assertTrue(item(R.id.action_showcenterline).isChecked());
        assertTrue(item(R.id.action_showgrid).isChecked());
        assertTrue(set(0).isDrawFilledEnabled());
        assertFalse(set(0).isDrawCirclesEnabled());
        assertEquals(1, data().getLimitLines().size());

        analyse.onOptionsItemSelected(item(R.id.action_catcolors));
        assertEquals(Categories_FragmentActivity_Sortable.class.getName(),
                shadowOf(analyse).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveGraphAsPng_thenShareOrOpen() {
        diary();
        // With the permission granted beforehand, saving goes straight to writing the file instead
        // of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        File dir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/export");
        analyse.onOptionsItemSelected(item(R.id.action_savegraph));
        idle();
        // The name is built from the shown month's name and year, July 2025 here.
        File png = new File(dir, "MoodDiary_Graph_July_2025.png");
        assertTrue(png.length() > 0);
        // Send opens a chooser, and the share intent is carried inside it as EXTRA_INTENT.
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        Intent share = shadowOf(analyse).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals(Uri.fromFile(png), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A second save of the same month must not overwrite the first file; it gets the suffix
        // (1).
        analyse.onOptionsItemSelected(item(R.id.action_savegraph));
        idle();
        File second = new File(dir, "MoodDiary_Graph_July_2025(1).png");
        assertTrue(second.length() > 0);
        // The save button of the dialog opens the written image in a viewer.
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        Intent view = shadowOf(analyse).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(second), view.getData());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void emptyDiary_opensOnTheCurrentMonth() {
        open();
        Calendar now = Calendar.getInstance();
        // With no rows at all, the screen opens on today's month. Calendar.MONTH counts from 0,
        // which matches the index into month_array.
        assertEquals(app.getResources().getStringArray(R.array.month_array)[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR),
                text(R.id.datetv));
    }

    /** Starts the entry screen as the launcher does and opens the analysis with its button. */
    private void open() {
        // The launcher intent starts the entry screen, whose button then starts the analysis.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Main_ActionBarActivity main = Robolectric.buildActivity(Main_ActionBarActivity.class, launch).setup().get();
        main.findViewById(R.id.analysebtn).performClick();
        // Builds the analysis from the intent the entry screen started, so any extras it carries
        // are used.
        analyse = Robolectric.buildActivity(Analyse_Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets the chart load and the spinner listeners finish before the test reads anything.
        idle();
    }

    /** Runs what is due on the main looper, the spinner listeners and the 200 ms guard included. */
    private static void idle() {
        // One second is well past the 200 ms guard, so every delayed post has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void entry(String date, int time, int cat1, int cat2, String note) {
        // Fills categories 3 to 10 with 99 (not rated), with no mens flag.
        db.addEntry(new DBEntry(date, time, cat1, cat2, 99, 99, 99, 99, 99, 99, 99, 99, false, note));
    }

    /** That menu item as the action bar offers it: the screen's menu, with its check marks set. */
    private MenuItem item(int id) {
        // A fresh menu each call. onPrepareOptionsMenu sets the check marks from the screen's
        // current state, so the returned item reflects that moment and no other.
        RoboMenu menu = new RoboMenu(analyse);
        analyse.onCreateOptionsMenu(menu);
        analyse.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }

    private LineData data() {
        return ((LineChart) analyse.findViewById(R.id.chart)).getData();
    }

    private LineDataSet set(int i) {
        return data().getDataSets().get(i);
    }

    /** "xIndex=value" of each point, in order. */
    private static String points(LineDataSet set) {
        List<String> out = new ArrayList<>();
        for (Entry e : set.getYVals()) {
            // For example, Sleep on July 10 reads "9=5.5".
            out.add(e.getXIndex() + "=" + e.getVal());
        }
        return String.join(" ", out);
    }

    private int visibility(int id) {
        return analyse.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) analyse.findViewById(id)).getText().toString();
    }
}
