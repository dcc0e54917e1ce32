/*
 * Robolectric tests that check two category rules by driving real screens through the
 * DiaryFixtures helpers, each of which idles the main looper so posted work has run before the
 * asserts. One walks the first-launch tutorial to its categories page and reads the stored
 * defaults. The other seeds ten categories, scrolls the sortable list so rows get recycled, and
 * taps the colour dot of the two fixed rows.
 */
package de.alrarix.stimmungstagebuch;

import static de.alrarix.stimmungstagebuch.DiaryFixtures.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// Rules of the category setup: the tutorial's default categories and the category list's fixed
// rows.
@RunWith(RobolectricTestRunner.class)
public class CategoriesRulesTest {

    // The first launch's default categories track nervousness in the evening too.
    @Test
    public void firstLaunchDefaultsIncludeEveningNervousness() {
        Main_ActionBarActivity main = start(Main_ActionBarActivity.class, intent(Main_ActionBarActivity.class));
        Introduction_FragmentActivity intro = start(Introduction_FragmentActivity.class, shadowOf(main).getNextStartedActivity());
        ViewPager pager = intro.findViewById(R.id.pager);
        // Item 6 is the categories page, where the defaults are already stored; idling after each
        // Next lets the page change finish before getCurrentItem is read again.
        while (pager.getCurrentItem() < 6) {
            pager.getChildAt(0).findViewById(R.id.next).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(settings().getBoolean("cat5evening", false));
    }

    // Scrolled down so that rows are reused, the mens and note rows' icons open no colour picker.
    @Test
    public void fixedRowsOpenNoColourPicker() {
        // Ten categories plus the two fixed rows make twelve rows, and scrolling 30 times by 30 px
        // (900 px in all) makes the list reuse row views for other items.
        categories(1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        Categories_FragmentActivity_Sortable categories = start(Categories_FragmentActivity_Sortable.class, intent(Categories_FragmentActivity_Sortable.class));
        RecyclerView list = ((DragListView) categories.findViewById(R.id.drag_list_view)).getRecyclerView();
        for (int i = 0; i < 30; i++) {
            list.scrollBy(0, 30);
            ShadowLooper.idleMainLooper();
        }
        int fixed = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String title = ((TextView) row.findViewById(R.id.cat_title)).getText().toString();
            if (title.equals(app().getString(R.string.logmens)) || title.equals(app().getString(R.string.addnotetoentry))) {
                row.findViewById(R.id.cat_color).performClick();
                fixed++;
            }
        }
        // Requiring both fixed rows to have been found and clicked keeps the null-dialog check
        // below from passing with nothing tapped.
        assertTrue(fixed == 2);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
