/*
 * Runs the backup restore the way another app would start it. Each test writes tab-separated text
 * to a file under "Mood Diary" on external storage. It then opens that file in
 * Main_ActionBarActivity with a VIEW intent, clicks through the dialogs in the order they appear,
 * and reads the database and the "SETTINGS" preferences. The @Before step seeds one entry and a
 * few settings, and a failed or cancelled restore shows up as these staying unchanged. click and
 * text always act on the dialog shown last, so each click picks whichever dialog is on top at that
 * moment.
 */
package de.alrarix.stimmungstagebuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.List;

// A backup file opened from another app (VIEW intent, file URI) replaces all entries and
// settings, in the current and the old format; the checks warn about wrong files and formats.
@RunWith(RobolectricTestRunner.class)
public class MainRestoreTest {

    // Current format: header, 14-column entry rows, the version row, then the settings rows
    private static final String NEW = lines(
            row("Date", "Daytime", "Mood", "Sleep", n(8, ""), "Mens", "Note"),
            row("2021.03.04", "1", "7", n(9, "99"), "true", "fine"),
            row("2021.03.04", "3", "2", "4", n(8, "99"), "false", "tired"),
            "[0.2.9 beta]",
            row("reverse", "", "false", "true", n(8, "false"), "", ""),
            row("morning", "", "true", "false", n(8, "false"), "true", "false"),
            row("timesofday", "9:00", "15:00", "21:00"),
            row("reminders", "true", "false", "true", "true", "", "None", "false", "true", "-16776961", "false"),
            row("categoryorder", "", "cat2", "cat1", n(8, "")));

    // Old format: five categories rated 1 to 4 (0 = none), mens, note; 9 columns
    private static final String OLD = lines(
            row("Datum", "Zeit", "Calm", "Energy", "Focus", "Pain", "Sleep", "Mens", "Note"),
            row("2015.02.01", "1", "3", "0", "0", "0", "0", "false", "early"),
            row("2015.02.01", "2", "4", "1", "0", "0", "0", "true", ""));

    /**
     * JUnit makes a new instance for each test, so these three are built again for each test
     * against Robolectric's fresh application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    private final DatabaseHandler db = new DatabaseHandler(app);

    /**
     * Runs before each test and sets up the diary state that a restore either replaces or must
     * leave alone.
     */
    @Before
    public void diaryBeforeTheRestore() {
        // The restore reads a file on external storage, so the permission is granted before any
        // activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the restore's AsyncTask runs its background part at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // firstLaunch is false so the start does not open the tutorial. "Before" and "12:00" are
        // markers that the backup overwrites with "Mood" and "9:00".
        prefs.edit().putBoolean("firstLaunch", false).putString("cat1", "Before").putString("noondaytimes", "12:00").commit();
        // The seeded entry is a noon entry with cat1 5 and note "before". After a successful
        // restore only the backup's two rows remain, so this row must be gone.
        db.addEntry(new DBEntry("2019.05.05", 2, 5, 99, 99, 99, 99, 99, 99, 99, 99, 99, false, "before"));
    }

    /**
     * The failing restore and the good restore run in one test, so the good restore starts from
     * the diary the failed one left behind.
     */
    @Test
    public void restoresABackupOpenedFromAnotherApp() throws Exception {
        // a restore that fails partway, at a rating that is no number, leaves the diary as it was
        Main_ActionBarActivity broken = open(file("backup/broken.csv", NEW.replace("\t4\t", "\tfour\t")));
        // The old-format checkbox stays unchecked, which fits the 14-column file. The next click
        // confirms the overwrite.
        click(R.id.ok);
        click(R.id.save);
        // Lets the main thread finish the restore task's results, including the toast.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getAllEntrys().size());
        assertEquals("before", db.getAllEntrys().get(0).getNote());
        assertEquals("Before", prefs.getString("cat1", ""));
        // On failure the activity stays open; the success case below ends with it finishing.
        assertFalse(broken.isFinishing());

        // Opens the same backup text without the replacement, so every rating parses.
        Main_ActionBarActivity main = open(file("backup/backup.csv", NEW));
        click(R.id.ok);
        assertEquals(app.getString(R.string.overridedata), text(R.id.title));
        click(R.id.save);
        ShadowLooper.idleMainLooper();

        // Rows keep the file's order. In the first row, column 2 is cat1 = 7, nine 99s fill
        // cat2..cat10, then mens true and note "fine": 14 columns in total.
        List<DBEntry> entries = db.getAllEntrys();
        assertEquals(2, entries.size());
        assertEquals("2021.03.04", entries.get(0).getDate());
        assertEquals(1, entries.get(0).getTime());
        assertEquals(7, entries.get(0).getCat1());
        assertTrue(entries.get(0).getMens());
        assertEquals("fine", entries.get(0).getNote());
        assertEquals(3, entries.get(1).getTime());
        assertEquals(4, entries.get(1).getCat2());
        assertEquals("tired", entries.get(1).getNote());

        // Category names come from the header row. "Mood" is in column 2 and "Sleep" in column 3,
        // so they become cat1 and cat2.
        assertEquals("Mood", prefs.getString("cat1", ""));
        assertEquals("Sleep", prefs.getString("cat2", ""));
        // Settings rows use the same column positions as entries. In the reverse row, column 3
        // holds "true" for cat2, so cat2reverse is true.
        assertTrue(prefs.getBoolean("cat2reverse", false));
        assertTrue(prefs.getBoolean("cat1morning", false));
        assertFalse(prefs.getBoolean("cat2morning", true));
        assertTrue(prefs.getBoolean("mensmorning", false));
        // The first time in the timesofday row, 9:00, is stored in noondaytimes.
        assertEquals("9:00", prefs.getString("noondaytimes", ""));
        assertFalse(prefs.getBoolean("remindermorning", true));
        // The ninth value after the reminders label is stored as an int, not a string.
        assertEquals(-16776961, prefs.getInt("ledcolor", 0));
        // In the categoryorder row, column 2 holds "cat2", so catpos1 becomes "cat2".
        assertEquals("cat2", prefs.getString("catpos1", ""));

        assertEquals(app.getString(R.string.backuprestored), ShadowToast.getTextOfLatestToast());
        // After success the main activity is started again with CLEAR_TOP, so it reloads with the
        // restored settings.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(Main_ActionBarActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.isFinishing());
    }

    // The ratings' mapping from the old scale is left out here (MainRulesTest covers it)
    @Test
    public void restoresAnOldFormatBackup() throws Exception {
        // The old layout has 9 columns and no version or settings rows.
        Main_ActionBarActivity main = open(file("backup/old.csv", OLD));
        // Checking the box marks the file as old format. Without it the checks warn instead (see
        // the last test).
        ShadowDialog.getLatestDialog().findViewById(R.id.checkBox).performClick();
        click(R.id.ok);
        click(R.id.save);
        ShadowLooper.idleMainLooper();

        List<DBEntry> entries = db.getAllEntrys();
        assertEquals(2, entries.size());
        assertEquals("2015.02.01", entries.get(0).getDate());
        assertEquals(1, entries.get(0).getTime());
        assertEquals("early", entries.get(0).getNote());
        assertEquals(2, entries.get(1).getTime());
        assertTrue(entries.get(1).getMens());
        // The header's third column, "Calm", becomes the name of cat1.
        assertEquals("Calm", prefs.getString("cat1", ""));
        // The old file has no settings rows, yet the restore turns mensnoon on.
        assertTrue(prefs.getBoolean("mensnoon", false));
        assertTrue(main.isFinishing());
    }

    // The checks before the overwrite: no backup at all, a new backup taken as old, an old one as new
    @Test
    public void warnsAboutWrongFilesAndFormats() throws Exception {
        // The file holds no backup text, so the first check already fails.
        open(file("export/month.png", "PNG image\nIHDR pixels\n"));
        click(R.id.ok);
        assertEquals(app.getString(R.string.wrongbackupfile), text(R.id.text));
        // The warning is kept so that it can still be checked after cancel, when it is no longer
        // the dialog of interest.
        Dialog warning = ShadowDialog.getLatestDialog();
        click(R.id.cancel);
        assertFalse(warning.isShowing());

        // A current-format file with the old-format box checked.
        open(file("backup/backup.csv", NEW));
        ShadowDialog.getLatestDialog().findViewById(R.id.checkBox).performClick();
        click(R.id.ok);
        assertEquals(app.getString(R.string.wrongbackupfile2), text(R.id.text));
        // Save on this warning goes on to the overwrite confirmation rather than stopping.
        click(R.id.save);
        assertEquals(app.getString(R.string.overridedata), text(R.id.title));

        // An old-format file with the box unchecked.
        open(file("backup/old.csv", OLD));
        click(R.id.ok);
        assertEquals(app.getString(R.string.wrongbackupfile3), text(R.id.text));

        // Nothing was confirmed in this test, so the seeded entry and name are still there.
        assertEquals("before", db.getAllEntrys().get(0).getNote());
        assertEquals("Before", prefs.getString("cat1", ""));
    }

    // The file as another app hands it over: a VIEW intent with its file URI, resolved to the app
    private Main_ActionBarActivity open(File file) {
        // The file URI and a text/plain type are what another app passes when it opens the file.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        // Resolving goes through the manifest's intent filters, so the test fails if the activity
        // stops accepting such a VIEW.
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        // setup() runs create, start and resume. The idle afterwards lets the first restore dialog
        // appear.
        Main_ActionBarActivity main = Robolectric.buildActivity(Main_ActionBarActivity.class, view).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static File file(String name, String content) throws Exception {
        // The name may include a subfolder such as backup/ or export/, and mkdirs creates it.
        File file = new File(Environment.getExternalStorageDirectory(), "Mood Diary/" + name);
        file.getParentFile().mkdirs();
        // FileWriter replaces any earlier content, so a file written twice under one name holds
        // only the last text.
        try (FileWriter out = new FileWriter(file)) {
            out.write(content);
        }
        return file;
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Joins count copies with tabs. For example, n(3, "99") is "99\t99\t99", and passed to row it
     * becomes three columns. n(0, x) gives "", which row would still count as one empty column.
     */
    private static String n(int count, String value) {
        return String.join("\t", Collections.nCopies(count, value));
    }

    private static String row(String... columns) {
        return String.join("\t", columns);
    }

    /**
     * Every row, the last one included, ends with "\n".
     */
    private static String lines(String... rows) {
        return String.join("\n", rows) + "\n";
    }
}
