/*
 * Static helpers for the rules tests, all working on the app's SETTINGS preferences and on a
 * DatabaseHandler for the app context. categories() seeds settings before a screen is started,
 * entry() and find() seed and look up diary rows, start() launches an activity and idles the main
 * looper, and the dialog helpers act on whichever dialog Robolectric recorded last.
 */
package de.alrarix.stimmungstagebuch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Shared setup of the *RulesTest classes.
final class DiaryFixtures {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences settings() {
        return app().getSharedPreferences("SETTINGS", 0);
    }

    static String day(Date date) {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(date);
    }

    /** Named categories in the given order (catposN), every daytime on, no first launch, no intro overlays; AsyncTasks run at once. */
    static void categories(int... order) {
        // The first-launch and showcase flags are cleared so screens start without the tutorial or
        // overlays; e.g. categories(3, 1) stores catpos1=cat3, catpos2=cat1 and empty
        // catpos3..catpos10, and names Cat3 and Cat1.
        SharedPreferences.Editor e = settings().edit().putBoolean("firstLaunch", false)
                .putBoolean("firstLaunchshowcase1", false).putBoolean("firstLaunchshowcase2", false)
                .putBoolean("catsettingsShowcase", false);
        for (int i = 1; i <= 10; i++) {
            e.putString("catpos" + i, i <= order.length ? "cat" + order[i - 1] : "");
        }
        for (int c : order) {
            e.putString("cat" + c, "Cat" + c).putBoolean("cat" + c + "morning", true)
                    .putBoolean("cat" + c + "noon", true).putBoolean("cat" + c + "evening", true);
        }
        e.commit();
        // AsyncTasks then run on the calling thread, so their effects are in place by the time the
        // call that started them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** An entry with cat1.. as given, the rest 99. */
    static void entry(String date, int time, boolean mens, int... cats) {
        // Missing values are padded with 99; values past the tenth are ignored.
        int[] c = new int[10];
        for (int i = 0; i < 10; i++) {
            c[i] = i < cats.length ? cats[i] : 99;
        }
        new DatabaseHandler(app()).addEntry(new DBEntry(date, time, c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], mens, ""));
    }

    static DBEntry find(String date, int time) {
        for (DBEntry e : new DatabaseHandler(app()).getAllEntrys()) {
            if (e.getDate().equals(date) && e.getTime() == time) {
                return e;
            }
        }
        return null;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; idling then runs whatever those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Intent intent(Class<?> type) {
        return new Intent(app(), type);
    }

    /** Clicks the view with this id in the dialog shown last. */
    static void clickInDialog(int id) {
        // A dialog must have been shown, or getLatestDialog gives null and this throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.findViewById(id);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static CharSequence dialogText(int id) {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText();
    }
}
