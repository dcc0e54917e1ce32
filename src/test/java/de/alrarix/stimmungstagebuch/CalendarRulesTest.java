/*
 * Robolectric tests of two calendar rules, built on the shared diary helpers. The first feeds a
 * date into the date picker callback in February, a 28-day month, and checks that the title shows
 * that day. The second deletes an entry, first through the long-press dialog and then through the
 * action bar. After each delete it moves the month with nextMonth and checks that the activity is
 * not finishing.
 */
package de.alrarix.stimmungstagebuch;

import static de.alrarix.stimmungstagebuch.DiaryFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;

// Rules of the calendar: the month switch and the selection after a delete.
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

    // A date picked in February (28 days) shows its entry, whatever today's day of month.
    @Test
    public void pickedDateInAShortMonthShowsItsEntry() {
        categories(1);
        entry("2023.02.10", 1, false, 5);
        Calendar_AppCompatActivity calendar = start(Calendar_AppCompatActivity.class, intent(Calendar_AppCompatActivity.class));
        // The view argument is null. Calendar.FEBRUARY is 0-based, and the title then shows the
        // day in dd.MM.yyyy form.
        calendar.onDateSet(null, 2023, Calendar.FEBRUARY, 10);
        ShadowLooper.idleMainLooper();
        assertEquals("10.02.2023", calendar.getTitle().toString());
    }

    // After a delete, by long press and by the action bar, the next month swipe keeps the calendar open.
    @Test
    public void monthSwipeAfterDeleteKeepsTheCalendar() {
        categories(1);
        // Day 10 of the current month with every smaller field zeroed, so the Date is the start of
        // that day and matches the calendar's cell for it.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 10);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date date = c.getTime();
        entry(day(date), 1, false, 5);
        Calendar_AppCompatActivity calendar = start(Calendar_AppCompatActivity.class, intent(Calendar_AppCompatActivity.class));
        CaldroidFragment caldroid = (CaldroidFragment) calendar.getSupportFragmentManager().findFragmentById(R.id.calendar1);
        CaldroidListener listener = caldroid.getCaldroidListener();

        // A long press on the entry's day. Then the second dialog item and the confirm button
        // delete it.
        listener.onLongClickDate(date, null);
        clickInDialog(R.id.menu2);
        clickInDialog(R.id.save);
        swipe(caldroid);
        assertFalse("long press", calendar.isFinishing());

        // Steps back one month so that swipe() returns to the month of the deleted entry. The
        // entry is stored again because the first delete removed it.
        caldroid.prevMonth();
        entry(day(date), 1, false, 5);
        // Selects the day and then picks action bar item 1, the delete path. The confirm button
        // finishes it.
        listener.onSelectDate(date, null);
        calendar.onOptionsItemSelected(new RoboMenuItem(1));
        clickInDialog(R.id.save);
        swipe(caldroid);
        assertFalse("action bar", calendar.isFinishing());
    }

    /**
     * A swipe here is nextMonth followed by draining the main looper, so the month reload has run
     * before the check.
     */
    private static void swipe(CaldroidFragment caldroid) {
        caldroid.nextMonth();
        ShadowLooper.idleMainLooper();
    }
}
