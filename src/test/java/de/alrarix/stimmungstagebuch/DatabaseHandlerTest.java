/*
 * Round-trips entries through DatabaseHandler on Robolectric's fresh database: two entries for one
 * date are added evening-first, read back sorted, one is changed with updateEntry and re-read, and
 * the other is deleted.
 */
package de.alrarix.stimmungstagebuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

// The entry table is created, and entries are added, read, updated and deleted.
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Test
    public void addReadUpdateDelete() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHandler db = new DatabaseHandler(context);
        assertTrue(db.getAllEntrys().isEmpty());

        // The time-3 entry goes in first, so finding it second shows that getAllEntrys sorts
        // rather than keeping insertion order.
        db.addEntry(new DBEntry("2026.12.17", 3, 7, 99, 99, 99, 99, 99, 99, 99, 99, 2, true, "late"));
        db.addEntry(new DBEntry("2026.12.17", 1, 4, 5, 99, 99, 99, 99, 99, 99, 99, 99, false, ""));

        List<DBEntry> entries = db.getAllEntrys();
        assertEquals(2, entries.size());
        DBEntry morning = entries.get(0); // ordered by date, then daytime
        assertEquals(1, morning.getTime());
        // getCat is 1-based: index 2 reads the second category value, 5 here.
        assertEquals(5, morning.getCat(2));
        DBEntry evening = entries.get(1);
        assertEquals("2026.12.17", evening.getDate());
        assertEquals(7, evening.getCat1());
        assertEquals(2, evening.getCat10());
        assertTrue(evening.getMens());
        assertEquals("late", evening.getNote());

        evening.setCat1(0);
        evening.setMens(false);
        // updateEntry reports one changed row; only the fresh read after it shows the values were
        // stored.
        assertEquals(1, db.updateEntry(evening));
        evening = db.getAllEntrys().get(1);
        assertEquals(0, evening.getCat1());
        assertFalse(evening.getMens());

        db.deleteEntry(morning);
        entries = db.getAllEntrys();
        assertEquals(1, entries.size());
        assertEquals(3, entries.get(0).getTime());
    }
}
