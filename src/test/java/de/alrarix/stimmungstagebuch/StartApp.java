/*
 * Starts the app twice from its launcher intent to record what a user would see. After each start,
 * show() prints the activity's title, any action bar tabs and every visible text, and renders its
 * window into a PNG. Between the two starts, if the first start opened another activity (the
 * tutorial), that activity is shown and ended with its Skip item, so the second start runs as a
 * later launch.
 */
package de.alrarix.stimmungstagebuch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

// The program's start: Robolectric is the device. The launcher activity that the manifest names is
// started as a launcher would start it; what the screen shows is printed and saved as a PNG under
// target/. The first launch shows the tutorial over the entry screen; the second start, today's entry.
// Run it with: mvn -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The same launcher intent is used for both starts.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        Activity main = startActivity(launch);
        show("first launch", main, "target/start-1-main.png");
        // What Main started on first launch. If it is null, the tutorial step is skipped and Main
        // is simply started again.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        if (next != null) {
            Activity tutorial = startActivity(next);
            show("first launch, opened over it", tutorial, "target/start-2-tutorial.png");
            // Skip (the tutorial's menu item 0) ends the first launch
            tutorial.onOptionsItemSelected(new RoboMenuItem(0));
            // Runs what Skip posted before Main is started a second time.
            ShadowLooper.idleMainLooper();
        }

        show("second start", startActivity(launch), "target/start-3-main.png");
    }

    private static Activity startActivity(Intent intent) throws Exception {
        // The activity class is loaded from the component the intent names. An intent without a
        // component would throw here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void show(String when, Activity activity, String png) throws Exception {
        System.out.println("== " + when + ": " + activity.getClass().getSimpleName());
        System.out.println("title: " + activity.getTitle());
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            // Tabs are printed only when an action bar exists and is in tab navigation mode; the
            // bar is null-checked before it is used.
            for (int i = 0; bar != null && bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS && i < bar.getTabCount(); i++) {
                System.out.println("tab: " + bar.getTabAt(i).getText() + (bar.getSelectedNavigationIndex() == i ? " (selected)" : ""));
            }
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Bitmap.createBitmap throws for a zero width or height, so a view that has not been laid
        // out still gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, so target/ must exist there. The stream
        // is closed even when compress fails.
        try (FileOutputStream out = new FileOutputStream(new File(png))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    private static void printTexts(View view) {
        // Invisible or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with non-empty text are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
