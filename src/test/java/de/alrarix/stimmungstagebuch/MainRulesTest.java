package de.alrarix.stimmungstagebuch;

import static de.alrarix.stimmungstagebuch.DiaryFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Date;

// Rules of the main screen: its pages, the start page and the backup restore.
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {

    // With cat2 shown above cat1, the slider holding a stored value is cleared by a double tap,
    // and the empty one above it takes 5 on a single tap, on all three pages.
    @Test
    public void restoredValueFlagsFollowTheSlider() {
        categories(2, 1);
        String today = day(new Date());
        for (int time = 1; time <= 3; time++) {
            entry(today, time, false, 7);
        }
        Main_ActionBarActivity main = start(Main_ActionBarActivity.class, intent(Main_ActionBarActivity.class));
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            tap(page.getView().findViewById(R.id.s1), 0);
            tap(page.getView().findViewById(R.id.s2), 0, 150);
        }
        for (int time = 1; time <= 3; time++) {
            DBEntry e = find(today, time);
            assertEquals("cat1 cleared, time " + time, 99, e.getCat1());
            assertEquals("cat2 set to 5, time " + time, 5, e.getCat2());
        }
    }

    // With morning off, both the start by the clock (set so that it is noon all day) and a noon
    // reminder open the noon page.
    @Test
    public void startPageIsFoundByDaytime() {
        categories(1);
        settings().edit().putBoolean("morningdeactivated", true).putString("noondaytimes", "00:00")
                .putString("eveningdaytimes", "23:59").commit();
        String noon = app().getString(R.string.noon);
        assertEquals(noon, currentPage(start(Main_ActionBarActivity.class, intent(Main_ActionBarActivity.class))));
        Intent reminder = intent(Main_ActionBarActivity.class).putExtra("notificationOpen", true)
                .putExtra("notificationDateintent", day(new Date())).putExtra("alarmNumber", 2);
        assertEquals(noon, currentPage(start(Main_ActionBarActivity.class, reminder)));
    }

    // Old ratings 1..4 are restored on the 0..10 scale as 0, 3, 7, 10 (0 stays empty).
    @Test
    public void oldBackupRestoresOnTheTenPointScale() throws Exception {
        categories(1);
        File file = backupFile("old.csv", "Date\tTime\tA\tB\tC\tD\tE\tMens\tNote\r\n2016.05.01\t1\t1\t2\t3\t4\t0\tfalse\tx\r\n");
        startRestore(file, true);
        clickInDialog(R.id.save);
        DBEntry e = find("2016.05.01", 1);
        assertEquals("0 3 7 10 99", e.getCat1() + " " + e.getCat2() + " " + e.getCat3() + " " + e.getCat4() + " " + e.getCat5());
    }

    // A backup whose reminder sound cannot be played restores the default notification sound
    // as a URI that AlarmReceiver can play.
    @Test
    public void unplayableSoundFallsBackToTheDefaultUri() {
        categories(1);
        entry("2024.01.10", 1, false, 5);
        settings().edit().putString("reminderSound", "content://media/internal/audio/media/987654").putString("reminderSoundName", "Gone").commit();
        File file = Backup_Writer.write(app());
        startRestore(file, false);
        clickInDialog(R.id.save);
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI.toString(), settings().getString("reminderSound", ""));
    }

    // A denied storage permission explains itself in words.
    @Test
    public void deniedPermissionShowsTheHint() throws Exception {
        categories(1);
        Main_ActionBarActivity main = start(Main_ActionBarActivity.class, viewIntent(backupFile("b.csv", "x\r\n")));
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app().getString(R.string.permission_hint) + app().getString(R.string.restore_backup_file), dialogText(R.id.text).toString());
    }

    private static void startRestore(File file, boolean old) {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(Main_ActionBarActivity.class, viewIntent(file));
        ((CheckBox) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.checkBox)).setChecked(old);
        clickInDialog(R.id.ok);
    }

    private static Intent viewIntent(File file) {
        return intent(Main_ActionBarActivity.class).setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(file));
    }

    private static File backupFile(String name, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
        return file;
    }

    private static CharSequence currentPage(Main_ActionBarActivity main) {
        ViewPager pager = main.findViewById(R.id.pager);
        return pager.getAdapter().getPageTitle(pager.getCurrentItem());
    }

    /** Touch downs at the given offsets (ms); each is followed by its up 50 ms later. */
    private static void tap(View view, long... downs) {
        long t = SystemClock.uptimeMillis();
        for (long d : downs) {
            shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(t + d, t + d, MotionEvent.ACTION_DOWN, 5, 5, 0));
            shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(t + d, t + d + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
