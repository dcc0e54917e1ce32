package de.alrarix.stimmungstagebuch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

// The categories screen (Categories_FragmentActivity_Sortable, Item_Adapter rows).
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    private Context context;
    private SharedPreferences prefs;
    private Activity activity;
    private DatabaseHandler db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new DatabaseHandler(context);
        prefs = context.getSharedPreferences("SETTINGS", 0);
        // three categories stored in the order cat3, cat1, cat2; the walkthrough already seen
        prefs.edit().putString("cat1", "Sleep").putString("cat2", "Mood").putString("cat3", "Anxiety")
                .putString("catpos1", "cat3").putString("catpos2", "cat1").putString("catpos3", "cat2")
                .putBoolean("catsettingsShowcase", false).apply();
        for (int i = 4; i <= 10; i++) {
            prefs.edit().putString("catpos" + i, "").apply();
        }
        // the background tasks (reverse scale, delete) run on the test thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // The screen as the analysis opens it (its categories menu item).
    private void open() {
        Activity analyse = Robolectric.buildActivity(Analyse_Activity.class).setup().get();
        analyse.onOptionsItemSelected(new RoboMenuItem(R.id.action_catcolors));
        activity = Robolectric.buildActivity(Categories_FragmentActivity_Sortable.class,
                shadowOf(analyse).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private DragListView list() {
        return (DragListView) activity.findViewById(R.id.drag_list_view);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        RecyclerView rv = list().getRecyclerView();
        for (int i = 0; i < rv.getChildCount(); i++) {
            titles.add(((TextView) rv.getChildAt(i).findViewById(R.id.cat_title)).getText().toString());
        }
        return titles;
    }

    private View row(String title) {
        return list().getRecyclerView().getChildAt(titles().indexOf(title));
    }

    // Opens the row's menu and taps the item with that title in the popup's list.
    private void rowMenu(String title, int item) {
        row(title).findViewById(R.id.menu).performClick();
        ShadowLooper.idleMainLooper();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).toString().equals(context.getString(item))) {
                menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
            }
        }
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void entry(int time, int cat1, int cat2, int cat3) {
        db.addEntry(new DBEntry("2026.03.0" + time, time, cat1, cat2, cat3, 99, 99, 99, 99, 99, 99, 99, false, ""));
    }

    private int[] values(int i) {
        DBEntry e = db.getAllEntrys().get(i);
        return new int[]{e.getCat1(), e.getCat2(), e.getCat3()};
    }

    private void assertOrder(String... cats) {
        for (int i = 0; i < cats.length; i++) {
            assertEquals(cats[i], prefs.getString("catpos" + (i + 1), "x"));
        }
    }

    // The categories in stored order, then the fixed menstruation and note rows; a drag
    // reorders them, and a drop onto the fixed rows puts the category back just above them.
    @Test
    public void listInStoredOrderAndDragReorders() {
        open();
        assertEquals(List.of("Anxiety", "Sleep", "Mood", context.getString(R.string.logmens),
                context.getString(R.string.addnotetoentry)), titles());
        // as DragListView does: the adapter moves the row while dragging, the listener hears the drop
        DragListView.DragListListener listener = ReflectionHelpers.getField(list(), "mDragListListener");
        list().getAdapter().changeItemPosition(0, 2);
        listener.onItemDragEnded(0, 2);
        assertOrder("cat1", "cat2", "cat3");
        list().getAdapter().changeItemPosition(0, 4);
        listener.onItemDragEnded(0, 4);
        assertOrder("cat2", "cat3", "cat1", "");
    }

    // Save stays disabled for a blank name; the new category takes the lowest free slot, its
    // settings and the next position.
    @Test
    public void addCategory() {
        open();
        activity.onOptionsItemSelected(new RoboMenuItem(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View save = dialog.findViewById(R.id.save);
        EditText name = (EditText) dialog.findViewById(R.id.editText);
        assertFalse(save.isEnabled());
        name.setText("   ");
        assertFalse(save.isEnabled());
        name.setText("Weight");
        assertTrue(save.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.noon)).setChecked(false);
        click(dialog, R.id.save);

        assertEquals("Weight", prefs.getString("cat4", ""));
        assertTrue(prefs.getBoolean("cat4morning", false) && prefs.getBoolean("cat4evening", false));
        assertFalse(prefs.getBoolean("cat4noon", true));
        assertTrue(prefs.getBoolean("cat4dayaverage", false));
        assertOrder("cat3", "cat1", "cat2", "cat4");
        assertEquals("Weight", titles().get(3));
    }

    // The limit: a free slot between named ones is taken first; with all ten named, Add only says so.
    @Test
    public void tenCategoriesAtMost() {
        for (int i = 4; i <= 10; i++) {
            prefs.edit().putString("cat" + i, i == 7 ? "" : "C" + i).putString("catpos" + i, i == 7 ? "" : "cat" + i).apply();
        }
        open();
        activity.onOptionsItemSelected(new RoboMenuItem(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Pain");
        click(dialog, R.id.save);
        assertEquals("Pain", prefs.getString("cat7", ""));
        assertEquals("cat7", prefs.getString("catpos10", ""));

        activity.onOptionsItemSelected(new RoboMenuItem(2));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.unable_to_add_cat), text(dialog, R.id.title));
        click(dialog, R.id.save);
        assertFalse(dialog.isShowing());
        assertEquals(12, list().getAdapter().getItemCount());
    }

    // Editing a category and the reverse-scale rule: edit name, daytimes, day average and reverse scale; after
    // "yes" the stored values of that category alone are mirrored (v -> 10 - v), 99 stays 99.
    // Anxiety (cat3) is the first row: the edit acts on its category, not on its list position.
    @Test
    public void editCategoryAndReverseScale() {
        entry(1, 4, 4, 3);
        entry(2, 4, 4, 99);
        entry(3, 4, 4, 10);
        open();
        // "no" in the confirmation: Mood's stored values stay as they are
        rowMenu("Mood", R.string.edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.reversescale)).setChecked(true);
        click(ShadowDialog.getLatestDialog(), R.id.cancel);
        click(dialog, R.id.save);

        rowMenu("Anxiety", R.string.edit);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Anxiety level");
        ((CheckBox) dialog.findViewById(R.id.evening)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.dayaverage)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.reversescale)).setChecked(true);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.reverse_cat_scale), text(confirm, R.id.title));
        click(confirm, R.id.save);
        click(dialog, R.id.save);

        assertEquals("Anxiety level", prefs.getString("cat3", ""));
        assertTrue(prefs.getBoolean("cat3noon", false) && prefs.getBoolean("cat3reverse", false));
        assertFalse(prefs.getBoolean("cat3evening", true) || prefs.getBoolean("cat3dayaverage", true));
        assertEquals("Anxiety level", titles().get(0));
        assertArrayEquals(new int[]{4, 4, 7}, values(0));
        assertArrayEquals(new int[]{4, 4, 99}, values(1));
        assertArrayEquals(new int[]{4, 4, 0}, values(2));
    }

    // Deleting a category and the delete rule: after the confirmation the category is gone from the list and the
    // order, its name and daytimes are cleared, and its values in every entry become 99. Anxiety
    // (cat3) is the first row: the delete acts on its category, not on its list position.
    @Test
    public void deleteCategory() {
        entry(1, 3, 4, 0);
        entry(2, 6, 8, 1);
        open();
        rowMenu("Anxiety", R.string.delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.deletecat), text(dialog, R.id.title));
        click(dialog, R.id.cancel);
        assertEquals("Anxiety", prefs.getString("cat3", ""));

        rowMenu("Anxiety", R.string.delete);
        click(ShadowDialog.getLatestDialog(), R.id.save);
        assertEquals("", prefs.getString("cat3", "x"));
        assertFalse(prefs.getBoolean("cat3morning", true));
        assertEquals("Sleep", prefs.getString("cat1", ""));
        assertOrder("cat1", "cat2", "");
        assertEquals(List.of("Sleep", "Mood"), titles().subList(0, 2));
        assertArrayEquals(new int[]{3, 4, 99}, values(0));
        assertArrayEquals(new int[]{6, 8, 99}, values(1));
    }

    // A tap on a category's colour dot opens the picker; OK stores the colour chosen there.
    // The fixed rows have no colour to pick.
    @Test
    public void pickColour() {
        open();
        row(context.getString(R.string.logmens)).findViewById(R.id.cat_color).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        row("Mood").findViewById(R.id.cat_color).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ColorPickerView picker = (ColorPickerView) dialog.findViewById(R.id.color_picker_view);
        int before = picker.getSelectedColor();
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, picker.getHeight() / 2f, 0));
        int chosen = picker.getSelectedColor();
        assertNotEquals(before, chosen);
        click(dialog, R.id.ok);
        assertEquals(chosen, prefs.getInt("cat2color", 0));
    }
}
