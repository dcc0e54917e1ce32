/*
 * Builds the app's entryManager database by hand with an older schema and version number, then
 * opens it through DatabaseHandler so the upgrade runs, and compares each upgraded entry as
 * flattened by row(). The stages for versions 1, 3 and 4 run in one test, each deleting the
 * database first. They share the SETTINGS preferences: the names the version-1 upgrade writes
 * decide which values the version-3 stage keeps.
 */
package de.alrarix.stimmungstagebuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

// A database left by an older version is upgraded when DatabaseHandler opens it.
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void upgradesFromVersions1And3And4() throws Exception {
        SharedPreferences settings = app.getSharedPreferences("SETTINGS", 0);

        // 1: five named columns on the 1-4 scale (0 = none) become cat1..cat5 on 0..10, names set,
        // the note (through the upgrade's CSV file) kept as it was
        SQLiteDatabase old = oldDatabase(1, "schlaf INTEGER, stimmung INTEGER, angst INTEGER, aktiv INTEGER, nerv INTEGER");
        // Old ratings 1, 2, 3, 4 and 0 are expected back as 0, 3, 7, 10 and 99, and the quotes and
        // backslash in the note must survive the CSV round trip.
        old.execSQL("INSERT INTO entry (date, time, schlaf, stimmung, angst, aktiv, nerv, mens, note) VALUES (?, 2, 1, 2, 3, 4, 0, 1, ?)",
                new Object[]{"2014.05.01", "said \"hi\" C:\\tmp"});
        old.close();
        // with no room for the upgrade's CSV file the old table stays, and the upgrade runs again
        File blocked = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/backup");
        // A plain file named backup sits where the CSV file is to go, so opening must fail with
        // SQLiteException; fail() catches an upgrade that went through anyway.
        assertTrue(blocked.getParentFile().mkdirs() && blocked.createNewFile());
        try {
            new DatabaseHandler(app).getAllEntrys();
            fail();
        } catch (SQLiteException expected) {
        }
        assertTrue(blocked.delete());
        // With the file removed, a new handler finds the old table still there and runs the whole
        // upgrade again.
        DBEntry e = new DatabaseHandler(app).getAllEntrys().get(0);
        assertEquals("2014.05.01 2 0 3 7 10 99 99 99 99 99 99 true said \"hi\" C:\\tmp", row(e));
        assertEquals(app.getString(R.string.sleep), settings.getString("cat1", ""));
        assertEquals(app.getString(R.string.nervousness), settings.getString("cat5", ""));
        assertEquals("", settings.getString("cat6", ""));

        // 3: ratings on -5..5 move to 0..10, 99 stays; then, as from 4, unnamed categories get 99
        app.deleteDatabase("entryManager");
        old = oldDatabase(3, cats());
        // cat1..cat3 move from -5, 0, 5 to 0, 5, 10; cat10's 2 would become 7, but only cat1..cat5
        // were named in stage 1, so the step from 4 sets it to 99.
        old.execSQL("INSERT INTO entry VALUES (1, '2015.06.02', 1, -5, 0, 5, 99, 99, 99, 99, 99, 99, 2, 0, '')");
        old.close();
        assertEquals("2015.06.02 1 0 5 10 99 99 99 99 99 99 99 false ", row(new DatabaseHandler(app).getAllEntrys().get(0)));

        // 4: values of categories without a name become 99
        app.deleteDatabase("entryManager");
        // Only cat1 and cat3 are named; commit writes synchronously, so the handler sees these
        // names when it opens the database.
        settings.edit().clear().putString("cat1", "Sleep").putString("cat3", "Anxiety").commit();
        old = oldDatabase(4, cats());
        old.execSQL("INSERT INTO entry VALUES (1, '2016.07.03', 3, 4, 6, 8, 1, 1, 1, 1, 1, 1, 1, 0, 'x')");
        old.close();
        assertEquals("2016.07.03 3 4 99 8 99 99 99 99 99 99 99 false x", row(new DatabaseHandler(app).getAllEntrys().get(0)));
    }

    private SQLiteDatabase oldDatabase(int version, String columns) {
        File file = app.getDatabasePath("entryManager");
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // setVersion stores the old schema number, which is what sends DatabaseHandler down the
        // upgrade path on open.
        db.execSQL("CREATE TABLE entry (id INTEGER PRIMARY KEY, date TEXT, time INTEGER, " + columns + ", mens BOOLEAN, note TEXT)");
        db.setVersion(version);
        return db;
    }

    private static String cats() {
        StringBuilder s = new StringBuilder("cat1 INTEGER");
        for (int i = 2; i <= 10; i++) {
            s.append(", cat").append(i).append(" INTEGER");
        }
        return s.toString();
    }

    private static String row(DBEntry e) {
        StringBuilder s = new StringBuilder(e.getDate() + " " + e.getTime());
        for (int i = 1; i <= 10; i++) {
            s.append(' ').append(e.getCat(i));
        }
        // An empty note leaves a trailing space, as in the version-3 expectation.
        return s.append(' ').append(e.getMens()).append(' ').append(e.getNote()).toString();
    }
}
