package de.alrarix.stimmungstagebuch;

import static de.alrarix.stimmungstagebuch.DiaryFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

// Rules of the analysis: the mens box state, month lengths, the tapped line's category, the points
// toggle and the permission hint.
@RunWith(RobolectricTestRunner.class)
public class AnalyseRulesTest {

    // While mens is not tracked its box is unchecked, so it does not come back checked.
    @Test
    public void untrackedMensBoxComesBackUnchecked() {
        categories(1, 2);
        settings().edit().putBoolean("mens11check", true).commit();
        open();
        settings().edit().putBoolean("mensmorning", true).commit();
        Analyse_Activity analyse = open();
        assertFalse(((CheckBox) analyse.findViewById(android.R.id.content).findViewWithTag("mens11")).isChecked());
    }

    // February gets the days of the selected year, from the layout spinner (portrait) and
    // from the action bar spinner (landscape). The year is picked so that it differs from this year
    // in being a leap year.
    @Test
    public void monthLengthComesFromTheSelectedYear() {
        categories(1, 2);
        int year = new GregorianCalendar().isLeapYear(Calendar.getInstance().get(Calendar.YEAR)) ? 2023 : 2024;
        entry(year + ".02.10", 1, false, 5, 5);
        entry(year + ".03.05", 1, false, 5, 5);
        for (String orientation : new String[]{"port", "land"}) {
            RuntimeEnvironment.setQualifiers("+" + orientation);
            Analyse_Activity analyse = open();
            // Overview on and off: the menu is built again, with the action bar spinners' own listeners.
            RoboMenuItem overview = new RoboMenuItem(R.id.action_overview);
            analyse.onOptionsItemSelected(overview);
            analyse.onOptionsItemSelected(overview);
            idle();
            analyse.onOptionsItemSelected(new RoboMenuItem(R.id.action_month_prev));
            idle();
            assertEquals(orientation, year == 2024 ? 29 : 28, chart(analyse).getData().getXVals().size());
        }
    }

    // A tap on the only line drawn (box 2, checked by default) names box 2's category.
    @Test
    public void tappedLineNamesItsCategory() {
        categories(1, 2);
        for (int d = 10; d <= 31; d++) {
            entry("2024.01." + d, 1, false, 2, 8);
        }
        Analyse_Activity analyse = open();
        LineChart chart = chart(analyse);
        long t = SystemClock.uptimeMillis();
        float x = chart.getWidth() / 2f, y = chart.getHeight() / 2f;
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals("Cat2", ((TextView) analyse.findViewById(R.id.info_cat)).getText().toString());
    }

    // Switching points off takes the circles off every line, the mens row included.
    @Test
    public void pointsOffLeavesNoCircles() {
        categories(1, 2);
        settings().edit().putBoolean("mensmorning", true).putBoolean("mens11check", true).commit();
        entry("2024.01.10", 1, true, 5, 5);
        entry("2024.01.11", 1, true, 6, 6);
        Analyse_Activity analyse = open();
        RoboMenuItem points = new RoboMenuItem(R.id.action_points);
        points.setChecked(true);
        analyse.onOptionsItemSelected(points);
        assertTrue(chart(analyse).getData().getDataSets().size() > 1);
        for (LineDataSet set : chart(analyse).getData().getDataSets()) {
            assertFalse("circles on " + set.getLabel(), set.isDrawCirclesEnabled());
        }
    }

    // A denied storage permission explains itself in words.
    @Test
    public void deniedPermissionShowsTheHint() {
        categories(1, 2);
        Analyse_Activity analyse = open();
        analyse.onOptionsItemSelected(new RoboMenuItem(R.id.action_savegraph));
        analyse.onRequestPermissionsResult(shadowOf(analyse).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app().getString(R.string.permission_hint) + app().getString(R.string.save_graph_file), dialogText(R.id.text).toString());
    }

    private static Analyse_Activity open() {
        Analyse_Activity analyse = start(Analyse_Activity.class, intent(Analyse_Activity.class));
        idle();
        return analyse;
    }

    private static LineChart chart(Analyse_Activity analyse) {
        return analyse.findViewById(R.id.chart);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
