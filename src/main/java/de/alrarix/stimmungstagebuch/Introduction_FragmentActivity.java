/*
 * Runs an eleven-page swipeable introduction that doubles as first-run setup, writing each choice
 * straight into the SETTINGS and LOGIN preference files. The pager adapter inflates one shared
 * layout per page and hands four of the pages to page5 through page8, which wire the category
 * list, daytime pickers, reminder switches and password protection. Leaving through the last page
 * or the skip item turns off the firstLaunch preference and sets up to three daily alarms, timed
 * from the chosen daytimes. The firstLaunch intent extra gates the skip item, the up arrow, the
 * back key and the writing of default categories.
 */
package de.alrarix.stimmungstagebuch;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registers itself as the radial time picker's listener, so every picked time arrives in
 * onTimeSet, which routes it by whichTimePicker.
 */
public class Introduction_FragmentActivity extends AppCompatActivity implements RadialTimePickerDialog.OnTimeSetListener {

    /**
     * Pager holding the eleven introduction pages; the next and back buttons on each page move it
     * by one position.
     */
    JazzyViewPager mPager;
    /**
     * Dot indicator bound to mPager in onCreate; it shows which of the eleven pages is current.
     */
    PageIndicator mIndicator;
    MyPageAdapter pagerAdapter;

    /**
     * Reorderable category list on the categories page. It is looked up again and given a new
     * adapter each time initializeCats runs, so it always refers to the latest inflated copy of
     * that page.
     */
    private DragListView mDragListView;
    /**
     * Category order as shown in the list. Each pair holds a row id and the category number as
     * text ("3" for cat3), followed by two trailing entries with the texts "111" and "222". Code
     * that writes the catpos keys skips the last two entries, and the drag handler keeps real
     * categories in front of them.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    /**
     * Slot chosen by the add-category dialog, stored as "cat" + number + "ly"; the two trailing
     * letters are cut off before it is used as a preference key prefix.
     */
    private String selected;
    /**
     * Handle to the SETTINGS preference file; page setup, the time pickers and the reminder
     * scheduling all read and write through it.
     */
    private SharedPreferences settingsprefs;

    /**
     * Labels of the three daytime pickers, assigned in page6 and updated by onTimeSet; they stay
     * null until the daytimes page has been built.
     */
    private TextView noontimepicker;
    private TextView eveningtimepicker;
    private TextView nighttimepicker;

    /**
     * Tag under which the time picker dialog is added to the fragment manager.
     */
    private static final String FRAG_TAG_TIME_PICKER = "timePickerDialogFragment";
    /**
     * NOON, EVE and NIGHT name the three daytimes: they are the values whichTimePicker takes and
     * the first argument getDayTime accepts. HOUR and MIN choose which half of a stored "HH:MM"
     * string getDayTime returns.
     */
    private static final String NOON = "noon";
    private static final String EVE = "evening";
    private static final String NIGHT = "night";
    private static final String MIN = "min";
    private static final String HOUR = "hour";
    /**
     * Which daytime label the open time picker edits; each picker's click handler sets it before
     * showing the dialog, and onTimeSet compares it with NOON, EVE and NIGHT.
     */
    private String whichTimePicker;

    /**
     * Digit table used by toHex; index n holds the uppercase hex digit for the value n, 0 to 15.
     */
    private static final String HEX = "0123456789ABCDEF";
    /**
     * Transformation name passed to SecretKeySpec and Cipher.getInstance in cipher; as no mode or
     * padding is given, the provider's default for AES applies.
     */
    private static final String ALGORITHM = "AES";

    /**
     * Builds the pager and its indicator. When the activity was not started as the first launch,
     * it also shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduction_viewpager);

        // Mode 0 is Context.MODE_PRIVATE. The field is set before the adapter is attached, because
        // every page the adapter builds reads it.
        settingsprefs = getSharedPreferences("SETTINGS",0);

        pagerAdapter = new MyPageAdapter();
        mPager = (JazzyViewPager) findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);

        setTitle(getString(R.string.introduction));

        // A missing firstLaunch extra counts as false, so opening the introduction from elsewhere
        // gets the up arrow and, through onCreateOptionsMenu, no skip item.
        if(!getIntent().getBooleanExtra("firstLaunch", false)) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // Rebuilds the options menu so onCreateOptionsMenu runs again against the current
            // intent.
            supportInvalidateOptionsMenu();
        }

        // Orientation is requested before the pager is set up, so small and normal screens open
        // straight in portrait.
        setOrientation();

        // Zoom-in transition with fading between pages; the pager finds each page's view through
        // the setObjectForPosition call in instantiateItem.
        mPager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
        mPager.setFadeEnabled(true);
        mPager.setAdapter(pagerAdapter);
        // The indicator reads the pager's adapter, so it is bound only after setAdapter.
        mIndicator.setViewPager(mPager);
    }

    /**
     * Locks small and normal screens to portrait by masking the size bits out of screenLayout;
     * large and extra-large screens keep whatever orientation the system picks.
     */
    private void setOrientation() {
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Takes the time from the radial picker, formats it as a zero-padded 24-hour "HH:MM" string,
     * shows it on the matching label and stores it under noondaytimes, eveningdaytimes or
     * nightdaytimes, the keys getDayTime parses later.
     */
    @Override
    public void onTimeSet(RadialTimePickerDialog radialPickerLayout, int hourOfDay, int minute) {
        String hourstring = String.valueOf(hourOfDay);
        String minutestring = String.valueOf(minute);

        // Padding keeps both halves two digits wide, which the pickers' substring parsing relies
        // on: hour 7 and minute 5 become "07:05", not "7:5".
        if (hourOfDay<10) hourstring = "0"+hourstring;
        if (minute<10) minutestring = "0"+minutestring;

        // Exactly one branch matches, since whichTimePicker holds the constant set by the label
        // that opened the dialog.
        if (whichTimePicker.equals(NOON)) {
            noontimepicker.setText(hourstring + ":" + minutestring);
            settingsprefs.edit().putString("noondaytimes", hourstring + ":" + minutestring).apply();
        }
        if (whichTimePicker.equals(EVE)) {
            eveningtimepicker.setText(hourstring + ":" + minutestring);
            settingsprefs.edit().putString("eveningdaytimes", hourstring + ":" + minutestring).apply();
        }
        if (whichTimePicker.equals(NIGHT)) {
            nighttimepicker.setText(hourstring + ":" + minutestring);
            settingsprefs.edit().putString("nightdaytimes", hourstring + ":" + minutestring).apply();
        }
    }

    /**
     * Builds the categories page at pager position 6: writes default categories when needed, wires
     * the add button and fills the draggable list.
     */
    private void page5(final View page) {
        final LinearLayout categorieslayout = (LinearLayout) page.findViewById(R.id.categorieslayout);
        categorieslayout.setVisibility(View.VISIBLE);

        // The pager rebuilds this page when the user comes back to it, so the defaults are written
        // only until they are stored (on a first launch only they set the category colours), and
        // the user's changes here are kept.
        if (getIntent().getBooleanExtra("firstLaunch", false) && !settingsprefs.contains("cat1color")) {
            settingsprefs.edit().putString("cat1", getString(R.string.sleep)).apply();
            settingsprefs.edit().putString("cat2", getString(R.string.mood)).apply();
            settingsprefs.edit().putString("cat3", getString(R.string.anxiety)).apply();
            settingsprefs.edit().putString("cat4", getString(R.string.activity)).apply();
            settingsprefs.edit().putString("cat5", getString(R.string.nervousness)).apply();
            settingsprefs.edit().putBoolean("cat1morning", true).apply();
            settingsprefs.edit().putBoolean("cat1noon", false).apply();
            settingsprefs.edit().putBoolean("cat1evening", false).apply();
            settingsprefs.edit().putBoolean("cat2morning", true).apply();
            settingsprefs.edit().putBoolean("cat2noon", true).apply();
            settingsprefs.edit().putBoolean("cat2evening", true).apply();
            settingsprefs.edit().putBoolean("cat3morning", true).apply();
            settingsprefs.edit().putBoolean("cat3noon", true).apply();
            settingsprefs.edit().putBoolean("cat3evening", true).apply();
            settingsprefs.edit().putBoolean("cat4morning", true).apply();
            settingsprefs.edit().putBoolean("cat4noon", true).apply();
            settingsprefs.edit().putBoolean("cat4evening", true).apply();
            settingsprefs.edit().putBoolean("cat5morning", true).apply();
            settingsprefs.edit().putBoolean("cat5noon", true).apply();
            settingsprefs.edit().putBoolean("cat5evening", true).apply();
            settingsprefs.edit().putBoolean("cat6morning", false).apply();
            settingsprefs.edit().putBoolean("cat6noon", false).apply();
            settingsprefs.edit().putBoolean("cat6evening", false).apply();
            settingsprefs.edit().putBoolean("cat7morning", false).apply();
            settingsprefs.edit().putBoolean("cat7noon", false).apply();
            settingsprefs.edit().putBoolean("cat7evening", false).apply();
            settingsprefs.edit().putBoolean("cat8morning", false).apply();
            settingsprefs.edit().putBoolean("cat8noon", false).apply();
            settingsprefs.edit().putBoolean("cat8evening", false).apply();
            settingsprefs.edit().putBoolean("cat9morning", false).apply();
            settingsprefs.edit().putBoolean("cat9noon", false).apply();
            settingsprefs.edit().putBoolean("cat9evening", false).apply();
            settingsprefs.edit().putBoolean("cat10morning", false).apply();
            settingsprefs.edit().putBoolean("cat10noon", false).apply();
            settingsprefs.edit().putBoolean("cat10evening", false).apply();
            settingsprefs.edit().putBoolean("notemorning", true).apply();
            settingsprefs.edit().putBoolean("notenoon", true).apply();
            settingsprefs.edit().putBoolean("noteevening", true).apply();
            settingsprefs.edit().putBoolean("mensmorning", false).apply();
            settingsprefs.edit().putBoolean("mensnoon", false).apply();
            settingsprefs.edit().putBoolean("mensevening", false).apply();
            settingsprefs.edit().putBoolean("cat1reverse", false).apply();
            settingsprefs.edit().putBoolean("cat2reverse", false).apply();
            settingsprefs.edit().putBoolean("cat3reverse", true).apply();
            settingsprefs.edit().putBoolean("cat4reverse", false).apply();
            settingsprefs.edit().putBoolean("cat5reverse", true).apply();
            settingsprefs.edit().putBoolean("cat1dayaverage", true).apply();
            settingsprefs.edit().putBoolean("cat2dayaverage", true).apply();
            settingsprefs.edit().putBoolean("cat3dayaverage", true).apply();
            settingsprefs.edit().putBoolean("cat4dayaverage", true).apply();
            settingsprefs.edit().putBoolean("cat5dayaverage", true).apply();
            settingsprefs.edit().putInt("cat1color", ContextCompat.getColor(this, R.color.line1)).apply();
            settingsprefs.edit().putInt("cat2color", ContextCompat.getColor(this, R.color.line2)).apply();
            settingsprefs.edit().putInt("cat3color", ContextCompat.getColor(this, R.color.line3)).apply();
            settingsprefs.edit().putInt("cat4color", ContextCompat.getColor(this, R.color.line4)).apply();
            settingsprefs.edit().putInt("cat5color", ContextCompat.getColor(this, R.color.line5)).apply();
            settingsprefs.edit().putInt("cat6color", ContextCompat.getColor(this, R.color.line6)).apply();
            settingsprefs.edit().putInt("cat7color", ContextCompat.getColor(this, R.color.line7)).apply();
            settingsprefs.edit().putInt("cat8color", ContextCompat.getColor(this, R.color.line8)).apply();
            settingsprefs.edit().putInt("cat9color", ContextCompat.getColor(this, R.color.line9)).apply();
            settingsprefs.edit().putInt("cat10color", ContextCompat.getColor(this, R.color.line10)).apply();
            settingsprefs.edit().putString("catpos1", "cat1").apply();
            settingsprefs.edit().putString("catpos2", "cat2").apply();
            settingsprefs.edit().putString("catpos3", "cat3").apply();
            settingsprefs.edit().putString("catpos4", "cat4").apply();
            settingsprefs.edit().putString("catpos5", "cat5").apply();
            settingsprefs.edit().putString("catpos6", "cat6").apply();
            settingsprefs.edit().putString("catpos7", "cat7").apply();
            settingsprefs.edit().putString("catpos8", "cat8").apply();
            settingsprefs.edit().putString("catpos9", "cat9").apply();
            settingsprefs.edit().putString("catpos10", "cat10").apply();
        }

        // The number of categories is capped at ten, because their names live in the fixed keys
        // cat1 to cat10.
        TextView addcat = (TextView)page.findViewById(R.id.addcat);
        addcat.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty or missing name marks a free slot; only when all ten names are
                        // set does the limit dialog appear instead of addCat.
                        if (!settingsprefs.getString("cat1", "").equals("")
                                && !settingsprefs.getString("cat2", "").equals("")
                                && !settingsprefs.getString("cat3", "").equals("")
                                && !settingsprefs.getString("cat4", "").equals("")
                                && !settingsprefs.getString("cat5", "").equals("")
                                && !settingsprefs.getString("cat6", "").equals("")
                                && !settingsprefs.getString("cat7", "").equals("")
                                && !settingsprefs.getString("cat8", "").equals("")
                                && !settingsprefs.getString("cat9", "").equals("")
                                && !settingsprefs.getString("cat10", "").equals("")) {
                            // Reuses the rename dialog layout as a plain message box: the text
                            // field and cancel button are hidden and the save button, relabelled
                            // OK, only dismisses.
                            final Dialog dialog3 = new Dialog(Introduction_FragmentActivity.this);
                            dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog3.setContentView(R.layout.rename_dialog);
                            dialog3.setCanceledOnTouchOutside(true);
                            dialog3.setCancelable(true);
                            setDialogSize(dialog3);

                            EditText editText = (EditText) dialog3.findViewById(R.id.editText);
                            TextView cancel = (TextView) dialog3.findViewById(R.id.cancel);
                            TextView save = (TextView) dialog3.findViewById(R.id.save);
                            TextView title = (TextView) dialog3.findViewById(R.id.title);
                            TextView text = (TextView) dialog3.findViewById(R.id.text);

                            title.setText(getString(R.string.unable_to_add_cat));
                            text.setText(getString(R.string.category_limit_message));
                            save.setText("OK");

                            editText.setVisibility(View.GONE);
                            cancel.setVisibility(View.GONE);

                            save.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog3.dismiss();
                                        }
                                    }
                            );

                            dialog3.show();
                        } else {
                            // At least one of cat1 to cat10 is empty here, which addCat's save
                            // handler relies on to pick a slot.
                            addCat(page);
                        }
                    }
                }
        );

        // Runs on every build of this page, so the list reflects the stored order and any defaults
        // just written.
        initializeCats(page);
    }

    /**
     * Rebuilds mItemArray from the stored catpos order, attaches a new adapter, and installs the
     * drag listener that writes the new order back after each drag.
     */
    private void initializeCats(final View page) {
        mDragListView = (DragListView)page.findViewById(R.id.drag_list_view);
        if (mDragListView != null) {
            mDragListView.getRecyclerView().setVerticalScrollBarEnabled(false);
        }

        // The order is written only when a drag ends at a different position; a drop in place
        // changes nothing.
        mDragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                if (fromPosition != toPosition) {
                    // Keeps real categories in front of the two trailing entries. With five
                    // categories the list holds seven entries and size minus 3 is 4; a drop at
                    // index 5 or 6 removes the item, leaving six entries, and reinserts it at
                    // index 4, the last real position.
                    if (toPosition > mItemArray.size() - 3) {
                        Pair<Long, String> draggedItem = mItemArray.get(toPosition);
                        mItemArray.remove(toPosition);
                        mItemArray.add(mItemArray.size() - 2, draggedItem);
                    }
                    // Rewrites catpos1 onward from the list, skipping the two trailing entries; an
                    // entry with text "3" at index 0 stores "cat3" under catpos1. Keys past the
                    // number of listed categories keep their old values.
                    for (int i = 0; i<mItemArray.size()-2; i++) {
                        String cat = mItemArray.get(i).second;
                        settingsprefs.edit().putString("catpos"+(i+1), "cat"+cat).apply();
                    }
                }
            }
        });

        int i = 1;
        mItemArray = new ArrayList<>();
        // Walks the ten order slots; after the loop i is 11, which the trailing entries below
        // build their ids from.
        for (i = 1; i <= 10; i++) {
            // A missing catpos key reads as "cat1", and stripping "cat" leaves the number. A slot
            // cleared to "" by clearCatOrder gives an empty string and is skipped. Any other
            // stored text must be a number once "cat" is removed, or parseInt throws.
            String catnumber = settingsprefs.getString("catpos" + i, "cat1").replace("cat", "");
            if (!catnumber.equals("")) {
                int cat_number = Integer.parseInt(catnumber);
                // A slot pointing at a category without a name is left out, so the list shows only
                // named categories; the row id is the slot number i.
                if (!settingsprefs.getString("cat" + cat_number, "").equals("")) {
                    mItemArray.add(new Pair<>((long) i, String.valueOf(cat_number)));
                }
            }
        }

        // The two trailing entries get ids 12 and 13 (i is 11 here), beyond the slot ids 1 to 10,
        // so all ids stay distinct.
        mItemArray.add(new Pair<>((long) i + 1, "111"));
        mItemArray.add(new Pair<>((long) i + 2, "222"));

        // A new adapter is built over the freshly created list on every call.
        setupListRecyclerView();
    }

    /**
     * Shows the add-category dialog: the user types a name and picks its daytimes and scale
     * options. Save stores them in the first free slot, appends that slot to the order and
     * rebuilds the list through initializeCats.
     */
    private void addCat(final View page) {
        final Dialog dialog = new Dialog(Introduction_FragmentActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.category_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        setDialogSize(dialog);

        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        final TextView save = (TextView) dialog.findViewById(R.id.save);
        final EditText editText = (EditText) dialog.findViewById(R.id.editText);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(getString(R.string.addcat));
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(getString(R.string.whatwouldyouliketotrack));
        final CheckBox morning = (CheckBox) dialog.findViewById(R.id.morning);
        final CheckBox noon = (CheckBox) dialog.findViewById(R.id.noon);
        final CheckBox evening = (CheckBox) dialog.findViewById(R.id.evening);
        final CheckBox dayaverage = (CheckBox) dialog.findViewById(R.id.dayaverage);
        final CheckBox reversescale = (CheckBox) dialog.findViewById(R.id.reversescale);

        // A new category starts out asked at all three daytimes, counted in the day average and on
        // the normal scale direction.
        morning.setChecked(true);
        noon.setChecked(true);
        evening.setChecked(true);
        dayaverage.setChecked(true);
        reversescale.setChecked(false);
        // Save stays disabled and grey until the name holds a non-blank character; the watcher
        // below switches it on each edit.
        save.setEnabled(false);
        save.setTextColor(ContextCompat.getColor(Introduction_FragmentActivity.this, R.color.grey));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means a name made only of spaces counts as empty and keeps save
                // disabled.
                if (!s.toString().trim().equals("")) {
                    save.setEnabled(true);
                    save.setTextColor(ContextCompat.getColor(Introduction_FragmentActivity.this, R.color.appthemecolor));
                } else {
                    save.setEnabled(false);
                    save.setTextColor(ContextCompat.getColor(Introduction_FragmentActivity.this, R.color.grey));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        save.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picks the lowest-numbered free slot: with cat1 to cat6 named, cat7 is
                        // chosen and selected becomes "cat7ly". The page's add button opens this
                        // dialog only while a slot is free.
                        if (settingsprefs.getString("cat1", "").equals("")) {
                            selected = "cat1ly";
                        } else if (settingsprefs.getString("cat2", "").equals("")) {
                            selected = "cat2ly";
                        } else if (settingsprefs.getString("cat3", "").equals("")) {
                            selected = "cat3ly";
                        } else if (settingsprefs.getString("cat4", "").equals("")) {
                            selected = "cat4ly";
                        } else if (settingsprefs.getString("cat5", "").equals("")) {
                            selected = "cat5ly";
                        } else if (settingsprefs.getString("cat6", "").equals("")) {
                            selected = "cat6ly";
                        } else if (settingsprefs.getString("cat7", "").equals("")) {
                            selected = "cat7ly";
                        } else if (settingsprefs.getString("cat8", "").equals("")) {
                            selected = "cat8ly";
                        } else if (settingsprefs.getString("cat9", "").equals("")) {
                            selected = "cat9ly";
                        } else if (settingsprefs.getString("cat10", "").equals("")) {
                            selected = "cat10ly";
                        }

                        // Dropping the last two characters turns "cat7ly" into "cat7", the prefix
                        // for the name and its morning, noon, evening, reverse and dayaverage
                        // flags. The name itself is stored untrimmed.
                        settingsprefs.edit().putString(selected.substring(0, selected.length() - 2), editText.getText().toString()).apply();
                        settingsprefs.edit().putBoolean(selected.substring(0, selected.length() - 2) + "morning", morning.isChecked()).apply();
                        settingsprefs.edit().putBoolean(selected.substring(0, selected.length() - 2) + "noon", noon.isChecked()).apply();
                        settingsprefs.edit().putBoolean(selected.substring(0, selected.length() - 2) + "evening", evening.isChecked()).apply();
                        settingsprefs.edit().putBoolean(selected.substring(0, selected.length()-2) + "reverse", reversescale.isChecked()).apply();
                        settingsprefs.edit().putBoolean(selected.substring(0, selected.length()-2) + "dayaverage", dayaverage.isChecked()).apply();

                        // Blanks every catpos key before the order is rewritten, so slots past the
                        // new end hold "" and initializeCats skips them.
                        clearCatOrder();

                        int i = 0;
                        // Writes the current list order to catpos1 onward, skipping the two
                        // trailing entries; i lives outside the loop so its final value, the
                        // number of listed categories, is used below.
                        for (i = 0; i<mItemArray.size()-2; i++) {
                            String cat = mItemArray.get(i).second;
                            settingsprefs.edit().putString("catpos"+(i+1), "cat"+cat).apply();
                        }
                        // Appends the new category right after the existing ones: with five
                        // listed, i ends at 5 and catpos6 receives the chosen slot, such as
                        // "cat6".
                        settingsprefs.edit().putString("catpos"+(i+1), selected.substring(0, selected.length()-2)).apply();

                        // Rebuilds the list from the rewritten keys so the new category appears at
                        // once.
                        initializeCats(page);

                        dialog.dismiss();
                    }
                }
        );

        cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );

        dialog.show();
    }

    /**
     * Builds the daytimes page at pager position 7: shows the stored noon, evening and night times
     * and lets each label open the radial picker preset to its current value.
     */
    private void page6(final View page) {
        LinearLayout daytimeslayout = (LinearLayout) page.findViewById(R.id.daytimeslayout);
        daytimeslayout.setVisibility(View.VISIBLE);

        noontimepicker = (TextView) page.findViewById(R.id.noontimepicker);
        eveningtimepicker = (TextView) page.findViewById(R.id.eveningtimepicker);
        nighttimepicker = (TextView) page.findViewById(R.id.nighttimepicker);
        // The defaults 12:00, 18:00 and 22:00 match those in getDayTime, so the labels show the
        // times the reminders would use.
        noontimepicker.setText(settingsprefs.getString("noondaytimes", "12:00"));
        eveningtimepicker.setText(settingsprefs.getString("eveningdaytimes", "18:00"));
        nighttimepicker.setText(settingsprefs.getString("nightdaytimes", "22:00"));

        noontimepicker.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Set first, so onTimeSet knows which label and key the picked time
                        // belongs to.
                        whichTimePicker = NOON;

                        int hourint = 0;
                        int minint = 0;

                        // Reads the label back: the first two characters are the hour and the last
                        // two the minute, so "12:00" gives 12 and 0. This relies on the
                        // zero-padded "HH:MM" format written by onTimeSet and used by the
                        // defaults.
                        String hourString = noontimepicker.getText().toString().substring(0, Math.min(noontimepicker.getText().toString().length(), 2));
                        String minString = noontimepicker.getText().toString().substring(Math.max(noontimepicker.getText().toString().length() - 2, 0));

                        hourint = Integer.valueOf(hourString);
                        minint = Integer.valueOf(minString);

                        // The last argument makes the picker follow the device's 12- or 24-hour
                        // setting for its display.
                        RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog
                                .newInstance(Introduction_FragmentActivity.this, hourint, minint,
                                        DateFormat.is24HourFormat(Introduction_FragmentActivity.this));
                        timePickerDialog.show(getSupportFragmentManager(), FRAG_TAG_TIME_PICKER);
                    }
                }
        );

        eveningtimepicker.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same steps as the noon label, targeting the evening label and
                        // eveningdaytimes.
                        whichTimePicker = EVE;

                        int hourint = 0;
                        int minint = 0;

                        String hourString = eveningtimepicker.getText().toString().substring(0, Math.min(eveningtimepicker.getText().toString().length(), 2));
                        String minString = eveningtimepicker.getText().toString().substring(Math.max(eveningtimepicker.getText().toString().length() - 2, 0));

                        hourint = Integer.valueOf(hourString);
                        minint = Integer.valueOf(minString);

                        RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog
                                .newInstance(Introduction_FragmentActivity.this, hourint, minint,
                                        DateFormat.is24HourFormat(Introduction_FragmentActivity.this));
                        timePickerDialog.show(getSupportFragmentManager(), FRAG_TAG_TIME_PICKER);
                    }
                }
        );

        nighttimepicker.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same steps again for the night label and nightdaytimes.
                        whichTimePicker = NIGHT;

                        int hourint = 0;
                        int minint = 0;

                        String hourString = nighttimepicker.getText().toString().substring(0, Math.min(nighttimepicker.getText().toString().length(), 2));
                        String minString = nighttimepicker.getText().toString().substring(Math.max(nighttimepicker.getText().toString().length() - 2, 0));

                        hourint = Integer.valueOf(hourString);
                        minint = Integer.valueOf(minString);

                        RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog
                                .newInstance(Introduction_FragmentActivity.this, hourint, minint,
                                        DateFormat.is24HourFormat(Introduction_FragmentActivity.this));
                        timePickerDialog.show(getSupportFragmentManager(), FRAG_TAG_TIME_PICKER);
                    }
                }
        );
    }

    /**
     * Builds the reminders page at pager position 8: the main switch stores activatereminders and
     * the second stores reminderdialog, which can only be changed while reminders are on.
     */
    private void page7(View page) {
        LinearLayout reminderlayout = (LinearLayout) page.findViewById(R.id.reminderlayout);
        reminderlayout.setVisibility(View.VISIBLE);

        final TextView activatereminders = (TextView) page.findViewById(R.id.dialogtitle);
        final SwitchCompat activatereminderstoggle = (SwitchCompat) page.findViewById(R.id.activatereminderstoggle);
        final SwitchCompat reminderdialogtoggle = (SwitchCompat) page.findViewById(R.id.activatereminderdialogtoggle);
        // Both switches read as on when nothing is stored, the same default setDefaultReminders
        // and the last page use for activatereminders.
        activatereminderstoggle.setChecked(settingsprefs.getBoolean("activatereminders", true));
        reminderdialogtoggle.setChecked(settingsprefs.getBoolean("reminderdialog", true));

        // The stored state is applied before the listeners are attached, so restoring it writes
        // nothing back.
        if (!activatereminderstoggle.isChecked()) {
            activatereminders.setEnabled(false);
            reminderdialogtoggle.setEnabled(false);
            // Alpha 100 greys the label out; turning reminders on restores it with alpha 225.
            activatereminders.setTextColor(Color.argb(100, 0, 0, 0));
        }

        reminderdialogtoggle.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) settingsprefs.edit().putBoolean("reminderdialog", true).apply();
                        else settingsprefs.edit().putBoolean("reminderdialog", false).apply();
                    }
                }
        );

        // This switch only stores the flag; alarms are set or cancelled solely by
        // setDefaultReminders, which reads it.
        activatereminderstoggle.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            settingsprefs.edit().putBoolean("activatereminders", true).apply();
                            activatereminders.setEnabled(true);
                            activatereminders.setTextColor(Color.argb(225, 0, 0, 0));
                            reminderdialogtoggle.setEnabled(true);
                        } else {
                            settingsprefs.edit().putBoolean("activatereminders", false).apply();
                            activatereminders.setEnabled(false);
                            reminderdialogtoggle.setEnabled(false);
                            activatereminders.setTextColor(Color.argb(100, 0, 0, 0));
                        }
                    }
                }
        );
    }

    /**
     * Builds the password page at pager position 9 by reusing the reminders layout with new
     * labels: the first switch controls passwordprotection and the second fastlogin, which is
     * enabled only while protection is on.
     */
    private void page8(View page) {
        LinearLayout reminderlayout = (LinearLayout) page.findViewById(R.id.reminderlayout);
        reminderlayout.setVisibility(View.VISIBLE);

        TextView label = (TextView) page.findViewById(R.id.activatereminderstitle);
        final TextView label2 = (TextView) page.findViewById(R.id.dialogtitle);
        label.setText(getString(R.string.passwordprotection));
        label2.setText(getString(R.string.fastlogin));
        // The view ids keep their reminder names; on this page they are the protection and fast
        // login switches.
        final SwitchCompat passwordprotectiontoggle = (SwitchCompat) page.findViewById(R.id.activatereminderstoggle);
        final SwitchCompat fastlogintoggle = (SwitchCompat) page.findViewById(R.id.activatereminderdialogtoggle);
        passwordprotectiontoggle.setChecked(settingsprefs.getBoolean("passwordprotection", false));
        fastlogintoggle.setChecked(settingsprefs.getBoolean("fastlogin", false));

        // Applied before the listeners are attached, so restoring the stored states opens no
        // dialog.
        if (!passwordprotectiontoggle.isChecked()) {
            label2.setEnabled(false);
            fastlogintoggle.setEnabled(false);
            label2.setTextColor(Color.argb(100, 0, 0, 0));
        }

        fastlogintoggle.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) settingsprefs.edit().putBoolean("fastlogin", true).apply();
                        else settingsprefs.edit().putBoolean("fastlogin", false).apply();
                    }
                }
        );

        // While LOGIN holds no encodedpassword, turning protection on opens the create-password
        // dialog instead of just storing the flag. Once a password exists, the switch only stores
        // passwordprotection and enables or greys out fast login.
        passwordprotectiontoggle.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    // Set by the dialog's cancel button just before it turns the switch back off;
                    // the callback that follows sees it, clears it and does nothing else, so
                    // cancelling does not reopen the dialog.
                    public boolean dontreact;
                    // Text of the security question last reported by the spinner; it is enciphered
                    // alongside the answer on save.
                    public String selectedquestion;
                    // LOGIN preference file holding the enciphered password, question and answer;
                    // opened once when this listener is created.
                    SharedPreferences loginprefs = getSharedPreferences("LOGIN", 0);

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // An empty or missing encodedpassword means no password has been created
                        // yet.
                        if (loginprefs.getString("encodedpassword", "").equals("")) {
                            if (!dontreact) {
                                // The dialog opens only while the stored flag is off; with the
                                // flag on but no password stored, the switch change just stores
                                // the flag as off.
                                if (!settingsprefs.getBoolean("passwordprotection", false)) {
                                    final Dialog dialog = new Dialog(Introduction_FragmentActivity.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.passwordmanager_dialog);
                                    // Back and outside touches cannot close the dialog, so it ends
                                    // only through save or cancel.
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);

                                    // Same sizing as setDialogSize: on large and extra-large
                                    // screens the width is 70% of the shorter display side,
                                    // elsewhere full width.
                                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
                                            || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                                        Display display = getWindowManager().getDefaultDisplay();
                                        Point size = new Point();
                                        display.getSize(size);
                                        int width = size.x;
                                        int height = size.y;

                                        int dialogwidth = 0;

                                        if (width > height) {
                                            dialogwidth = (int) Math.round(height * 0.7);
                                        } else {
                                            dialogwidth = (int) Math.round(width * 0.7);
                                        }
                                        dialog.getWindow().setLayout(dialogwidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    } else {
                                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    }

                                    TextView title = (TextView) dialog.findViewById(R.id.title);
                                    final TextView save = (TextView) dialog.findViewById(R.id.save);
                                    TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

                                    final EditText pw1 = (EditText) dialog.findViewById(R.id.pw1);
                                    final EditText pw2 = (EditText) dialog.findViewById(R.id.pw2);
                                    CheckBox showpassword = (CheckBox) dialog.findViewById(R.id.showpassword);

                                    Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
                                    final EditText answer = (EditText) dialog.findViewById(R.id.answer);

                                    title.setText(getString(R.string.createpassword));

                                    // Questions come from the security_questions array resource;
                                    // choosing one clears any answer typed for the previous
                                    // question.
                                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(Introduction_FragmentActivity.this, R.array.security_questions, R.layout.spinner_list_item);
                                    spinner.setAdapter(adapter);
                                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                            String text = parent.getItemAtPosition(pos).toString();
                                            selectedquestion = text;
                                            answer.setText("");
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });

                                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    // Focus and the soft keyboard are requested 100 ms later,
                                    // posted so they run after the dialog has been shown.
                                    pw1.postDelayed(new Runnable() {
                                        public void run() {
                                            pw1.requestFocus();
                                            imm.showSoftInput(pw1, 0);
                                        }
                                    }, 100);

                                    showpassword.setOnCheckedChangeListener(
                                            new CompoundButton.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                    if (isChecked) {
                                                        pw1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                                        pw2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                                    } else {
                                                        pw1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                                        pw2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                                    }
                                                    // Changing the input type can move the cursor, so
                                                    // the focused field puts it back at the end of its
                                                    // text.
                                                    if (pw1.hasFocus()) pw1.setSelection(pw1.getText().length());
                                                    if (pw2.hasFocus()) pw2.setSelection(pw2.getText().length());
                                                }
                                            }
                                    );

                                    pw2.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            // Marks the confirmation field on each edit while it
                                            // differs from the first field.
                                            if (!pw2.getText().toString().equals(pw1.getText().toString())) {
                                                pw2.setError(getString(R.string.passwordsdonotmatch));
                                            }
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {

                                        }
                                    });

                                    // Enter pressed in the answer field acts like save; returning
                                    // true consumes the key event so nothing else handles it.
                                    answer.setOnKeyListener(
                                            new View.OnKeyListener() {
                                                @Override
                                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                                        save.performClick();
                                                        return true;
                                                    }
                                                    return false;
                                                }
                                            }
                                    );

                                    save.setOnClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // All checks run independently, so every faulty
                                                    // field is marked in one pass; an empty first
                                                    // password skips the mismatch check, since its own
                                                    // empty-field error already shows.
                                                    if (pw1.getText().toString().equals(""))
                                                        pw1.setError(getString(R.string.emptyfielderror));
                                                    if (pw2.getText().toString().equals(""))
                                                        pw2.setError(getString(R.string.emptyfielderror));

                                                    if (!pw1.getText().toString().equals("") && !pw1.getText().toString().equals(pw2.getText().toString()))
                                                        pw2.setError(getString(R.string.passwordsdonotmatch));

                                                    if (answer.getText().toString().equals(""))
                                                        answer.setError(getString(R.string.pleaseanswerasecurityquestion));

                                                    // Only when both passwords are filled and equal and
                                                    // an answer is given is anything stored.
                                                    if (!pw1.getText().toString().equals("") && !pw2.getText().toString().equals("") && pw1.getText().toString().equals(pw2.getText().toString()) && !answer.getText().toString().equals("")) {
                                                        String keypin = "KEYPIN_PLACEHOLDER";
                                                        String keypin2 = "KEYPIN2_PLACEHOLDER";
                                                        String keypin3 = "KEYPIN3_PLACEHOLDER";

                                                        try {
                                                            // Password, question and answer are each enciphered
                                                            // by cipher under a different key string. All three
                                                            // calls come before any write, so a failure here
                                                            // stores nothing. The confirmation field's text is
                                                            // used, which equals pw1 at this point.
                                                            String encodedPass = cipher(keypin, pw2.getText().toString());
                                                            String encodedSecurityQuestion = cipher(keypin2, selectedquestion);
                                                            String encodedSecurityAnswer = cipher(keypin3, answer.getText().toString());
                                                            loginprefs.edit().putString("encodedpassword", encodedPass).apply();
                                                            loginprefs.edit().putString("encodedquestion", encodedSecurityQuestion).apply();
                                                            loginprefs.edit().putString("encodedanswer", encodedSecurityAnswer).apply();
                                                            // The flag is stored only after all three values are
                                                            // written, and fast login then becomes available.
                                                            settingsprefs.edit().putBoolean("passwordprotection", true).apply();
                                                            label2.setEnabled(true);
                                                            fastlogintoggle.setEnabled(true);
                                                            label2.setTextColor(Color.argb(225, 0, 0, 0));
                                                            dialog.dismiss();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            Toast.makeText(Introduction_FragmentActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                }
                                            }
                                    );

                                    cancel.setOnClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Set before setChecked, which fires this same
                                                    // listener again; that callback takes the dontreact
                                                    // branch instead of reopening the dialog.
                                                    dontreact = true;
                                                    passwordprotectiontoggle.setChecked(false);
                                                    settingsprefs.edit().putBoolean("passwordprotection", false).apply();
                                                    dialog.dismiss();
                                                }
                                            }
                                    );

                                    dialog.show();
                                } else {
                                    // Reached when the flag is on but no password is stored; the
                                    // flag is cleared whichever way the switch moved.
                                    settingsprefs.edit().putBoolean("passwordprotection", false).apply();
                                }
                            } else {
                                // Consumes the single callback caused by cancel.
                                dontreact = false;
                            }
                        } else {
                            // With a password already stored, the switch toggles protection
                            // without asking for it again.
                            if (isChecked) {
                                settingsprefs.edit().putBoolean("passwordprotection", true).apply();
                                label2.setEnabled(true);
                                fastlogintoggle.setEnabled(true);
                                label2.setTextColor(Color.argb(225, 0, 0, 0));
                            } else {
                                settingsprefs.edit().putBoolean("passwordprotection", false).apply();
                                label2.setEnabled(false);
                                fastlogintoggle.setEnabled(false);
                                label2.setTextColor(Color.argb(100, 0, 0, 0));
                            }
                        }
                    }
                }
        );
    }

    /**
     * Attaches a vertical linear layout, a new Item_Adapter over mItemArray and the custom drag
     * view; the same row layout, list_item_simple, is used for the rows and the floating drag
     * view.
     */
    private void setupListRecyclerView() {
        mDragListView.setLayoutManager(new LinearLayoutManager(this));
        Item_Adapter listAdapter = new Item_Adapter(this, mItemArray, R.layout.list_item_simple, R.id.drag_item, false);
        mDragListView.setAdapter(listAdapter, true);
        // Rows move only up and down.
        mDragListView.setCanDragHorizontally(false);

        mDragListView.setCustomDragItem(new MyDragItem(this, R.layout.list_item_simple));
    }

    /**
     * Floating view shown while a row is dragged: it copies the pressed row's title and colour
     * icon and uses the selected-row background.
     */
    private static class MyDragItem extends DragItem {

        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.cat_title)).getText();
            ((TextView) dragView.findViewById(R.id.cat_title)).setText(text);
            Drawable myIcon = ((ImageView) clickedView.findViewById(R.id.cat_color)).getDrawable();
            ((ImageView) dragView.findViewById(R.id.cat_color)).setImageDrawable(myIcon);
            dragView.findViewById(R.id.cat_layout).setBackgroundResource(R.drawable.list_item_selected_bg);
        }
    }

    /**
     * Writes "" to catpos0 through catpos10, eleven keys. initializeCats reads catpos1 to catpos10
     * and skips empty values, so a cleared slot counts as unused rather than falling back to the
     * "cat1" default of a missing key.
     */
    private void clearCatOrder() {
        for (int i = 0; i<=10; i++) {
            settingsprefs.edit().putString("catpos"+i, "").apply();
        }
    }

    /**
     * Serves the eleven pages from one layout: each position sets its own title and text,
     * positions 6 to 9 add their settings section through page5 to page8, and the next button on
     * position 10 finishes the introduction.
     */
    private class MyPageAdapter extends PagerAdapter
    {
        /**
         * Inflates a fresh page on every call; the pager calls this again for a page that
         * destroyItem removed once it left the offscreen range, so the page setup methods run more
         * than once.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent; the view is added to the container by hand below.
            final View page = LayoutInflater.from(Introduction_FragmentActivity.this).inflate(R.layout.introduction_layout,null);
            ScrollView scroll = (ScrollView)page.findViewById(R.id.scrollView);
            TextView title = (TextView) page.findViewById(R.id.title);
            TextView maintext = (TextView) page.findViewById(R.id.maintext);
            final TextView next = (TextView) page.findViewById(R.id.next);
            TextView back = (TextView) page.findViewById(R.id.back);

            // Fading edge length of 150 pixels at the top and bottom of the scrolling text.
            scroll.setFadingEdgeLength(150);

            if (position == 0) {
                title.setText(getString(R.string.tut1title));

                // First-launch users get the skip hint appended to the welcome text, since only
                // then does the skip item exist.
                if (getIntent().getBooleanExtra("firstLaunch", false)) {
                    String text = getString(R.string.tut1text);
                    text = text + getString(R.string.skiptext);
                    maintext.setText(text);
                } else {
                    maintext.setText(getString(R.string.tut1text));
                }

                // No back button on the first page, which has nothing before it.
                back.setVisibility(View.GONE);
            }
            if (position == 1) {
                title.setText(getString(R.string.tut2title));
                maintext.setText(getString(R.string.tut2text));
            }
            if (position == 2) {
                title.setText(getString(R.string.tut3title));
                maintext.setText(getString(R.string.tut3text));
            }
            if (position == 3) {
                title.setText(getString(R.string.tut4title));
                maintext.setText(getString(R.string.tut4text));
            }
            if (position == 4) {
                title.setText(getString(R.string.tut5title));
                maintext.setText(getString(R.string.tut5text));
            }
            if (position == 5) {
                title.setText(getString(R.string.tut6title));
                maintext.setText(getString(R.string.tut6text));
            }
            if (position == 6) {
                title.setText(getString(R.string.whatwouldyouliketotrack2));
                // The categories page has no body text, so the text view is hidden to leave room
                // for the list.
                maintext.setText("");
                maintext.setVisibility(View.GONE);
                page5(page);
            }
            if (position == 7) {
                title.setText(getString(R.string.daytimes));
                maintext.setText(getString(R.string.daytimesdialogtxt));
                page6(page);
            }
            if (position == 8) {
                title.setText(getString(R.string.tut7title));
                maintext.setText(getString(R.string.tut7text));
                page7(page);
            }
            if (position == 9) {
                title.setText(getString(R.string.tut8title));
                maintext.setText(getString(R.string.tut8text));
                page8(page);
            }
            if (position == 10) {
                title.setText(getString(R.string.tut9title));
                maintext.setText(getString(R.string.tut9text));
                // The uppercase done label marks the last page; the shared click handler below
                // tells finishing from advancing by comparing this text.
                next.setText(getString(R.string.done).toUpperCase());
            }

            next.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Compares the button's current text, so only position 10, whose label
                            // was changed above, finishes the activity; every other page advances
                            // by one.
                            if (next.getText().equals(getString(R.string.done).toUpperCase())) {
                                finish();
                                overridePendingTransition(R.anim.no_change, R.anim.transition_down);
                                LifecycleHandler.activitychange();

                                // Alarms are set only with reminders on, which is the default when
                                // nothing is stored.
                                if (settingsprefs.getBoolean("activatereminders", true)) {
                                    setDefaultReminders();
                                }
                                // The firstLaunch preference is turned off on leaving, whether or
                                // not this run was started as a first launch.
                                settingsprefs.edit().putBoolean("firstLaunch", false).apply();
                            } else {
                                // Smooth scroll to the next page.
                                mPager.setCurrentItem(mPager.getCurrentItem()+1, true);
                            }
                        }
                    }
            );

            back.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Moves one page left; position 0 hides this button, so the index
                            // never drops below zero.
                            mPager.setCurrentItem(mPager.getCurrentItem()-1, true);
                        }
                    }
            );


            // The page joins the container so the pager can lay it out, and the same view is
            // returned as the key that isViewFromObject checks.
            container.addView(page);
            // Registers the view for this position so JazzyViewPager can animate it during page
            // transitions.
            mPager.setObjectForPosition(page, position);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Removes the page's view; a later visit inflates it anew in instantiateItem.
            container.removeView((View)obj);
        }

        @Override
        public int getCount() {
            // Fixed at eleven: positions 0 to 10 match the branches in instantiateItem.
            return 11;
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page view itself serves as the key object.
            return arg0 == arg1;
        }

    }

    /**
     * Adds the skip item, with id 0, only during the first launch; onOptionsItemSelected handles
     * id 0 as skip.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(getIntent().getBooleanExtra("firstLaunch", false)) {
            menu.add(0, 0, 0, getString(R.string.skip)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    /**
     * Handles skip (id 0) and the up arrow; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // Runs before default categories are written yet gives the same result, because
                // the defaults setDefaultReminders reads for missing daytime flags equal the
                // values setDefaultCategories stores, such as cat1noon false and cat2noon true.
                // Unlike the last page, skip calls it without checking activatereminders; the
                // method checks the flag per alarm and cancels when it is off.
                setDefaultReminders();
                // Categories the user has set up on the categories page stay as they are.
                if (!settingsprefs.contains("cat1color")) {
                    setDefaultCategories();
                }

                settingsprefs.edit().putBoolean("firstLaunch", false).apply();

                finish();
                overridePendingTransition(R.anim.no_change, R.anim.transition_down);
                LifecycleHandler.activitychange();
                break;
            // The up arrow leaves without touching reminders or the firstLaunch preference.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.transition_down);
                LifecycleHandler.activitychange();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Writes the five starting categories with their names, daytime, scale direction and
     * day-average flags, the note and mens daytime flags, colours for all ten slots and the
     * identity order catpos1 = cat1 to catpos10 = cat10. page5 writes the same values on a first
     * launch.
     */
    private void setDefaultCategories() {
        settingsprefs.edit().putString("cat1", getString(R.string.sleep)).apply();
        settingsprefs.edit().putString("cat2", getString(R.string.mood)).apply();
        settingsprefs.edit().putString("cat3", getString(R.string.anxiety)).apply();
        settingsprefs.edit().putString("cat4", getString(R.string.activity)).apply();
        settingsprefs.edit().putString("cat5", getString(R.string.nervousness)).apply();
        settingsprefs.edit().putBoolean("cat1morning", true).apply();
        settingsprefs.edit().putBoolean("cat1noon", false).apply();
        settingsprefs.edit().putBoolean("cat1evening", false).apply();
        settingsprefs.edit().putBoolean("cat2morning", true).apply();
        settingsprefs.edit().putBoolean("cat2noon", true).apply();
        settingsprefs.edit().putBoolean("cat2evening", true).apply();
        settingsprefs.edit().putBoolean("cat3morning", true).apply();
        settingsprefs.edit().putBoolean("cat3noon", true).apply();
        settingsprefs.edit().putBoolean("cat3evening", true).apply();
        settingsprefs.edit().putBoolean("cat4morning", true).apply();
        settingsprefs.edit().putBoolean("cat4noon", true).apply();
        settingsprefs.edit().putBoolean("cat4evening", true).apply();
        settingsprefs.edit().putBoolean("cat5morning", true).apply();
        settingsprefs.edit().putBoolean("cat5noon", true).apply();
        settingsprefs.edit().putBoolean("cat5evening", true).apply();
        settingsprefs.edit().putBoolean("cat6morning", false).apply();
        settingsprefs.edit().putBoolean("cat6noon", false).apply();
        settingsprefs.edit().putBoolean("cat6evening", false).apply();
        settingsprefs.edit().putBoolean("cat7morning", false).apply();
        settingsprefs.edit().putBoolean("cat7noon", false).apply();
        settingsprefs.edit().putBoolean("cat7evening", false).apply();
        settingsprefs.edit().putBoolean("cat8morning", false).apply();
        settingsprefs.edit().putBoolean("cat8noon", false).apply();
        settingsprefs.edit().putBoolean("cat8evening", false).apply();
        settingsprefs.edit().putBoolean("cat9morning", false).apply();
        settingsprefs.edit().putBoolean("cat9noon", false).apply();
        settingsprefs.edit().putBoolean("cat9evening", false).apply();
        settingsprefs.edit().putBoolean("cat10morning", false).apply();
        settingsprefs.edit().putBoolean("cat10noon", false).apply();
        settingsprefs.edit().putBoolean("cat10evening", false).apply();
        settingsprefs.edit().putBoolean("notemorning", true).apply();
        settingsprefs.edit().putBoolean("notenoon", true).apply();
        settingsprefs.edit().putBoolean("noteevening", true).apply();
        settingsprefs.edit().putBoolean("mensmorning", false).apply();
        settingsprefs.edit().putBoolean("mensnoon", false).apply();
        settingsprefs.edit().putBoolean("mensevening", false).apply();
        settingsprefs.edit().putBoolean("cat1reverse", false).apply();
        settingsprefs.edit().putBoolean("cat2reverse", false).apply();
        settingsprefs.edit().putBoolean("cat3reverse", true).apply();
        settingsprefs.edit().putBoolean("cat4reverse", false).apply();
        settingsprefs.edit().putBoolean("cat5reverse", true).apply();
        settingsprefs.edit().putBoolean("cat1dayaverage", true).apply();
        settingsprefs.edit().putBoolean("cat2dayaverage", true).apply();
        settingsprefs.edit().putBoolean("cat3dayaverage", true).apply();
        settingsprefs.edit().putBoolean("cat4dayaverage", true).apply();
        settingsprefs.edit().putBoolean("cat5dayaverage", true).apply();
        settingsprefs.edit().putInt("cat1color", ContextCompat.getColor(this, R.color.line1)).apply();
        settingsprefs.edit().putInt("cat2color", ContextCompat.getColor(this, R.color.line2)).apply();
        settingsprefs.edit().putInt("cat3color", ContextCompat.getColor(this, R.color.line3)).apply();
        settingsprefs.edit().putInt("cat4color", ContextCompat.getColor(this, R.color.line4)).apply();
        settingsprefs.edit().putInt("cat5color", ContextCompat.getColor(this, R.color.line5)).apply();
        settingsprefs.edit().putInt("cat6color", ContextCompat.getColor(this, R.color.line6)).apply();
        settingsprefs.edit().putInt("cat7color", ContextCompat.getColor(this, R.color.line7)).apply();
        settingsprefs.edit().putInt("cat8color", ContextCompat.getColor(this, R.color.line8)).apply();
        settingsprefs.edit().putInt("cat9color", ContextCompat.getColor(this, R.color.line9)).apply();
        settingsprefs.edit().putInt("cat10color", ContextCompat.getColor(this, R.color.line10)).apply();
        settingsprefs.edit().putString("catpos1", "cat1").apply();
        settingsprefs.edit().putString("catpos2", "cat2").apply();
        settingsprefs.edit().putString("catpos3", "cat3").apply();
        settingsprefs.edit().putString("catpos4", "cat4").apply();
        settingsprefs.edit().putString("catpos5", "cat5").apply();
        settingsprefs.edit().putString("catpos6", "cat6").apply();
        settingsprefs.edit().putString("catpos7", "cat7").apply();
        settingsprefs.edit().putString("catpos8", "cat8").apply();
        settingsprefs.edit().putString("catpos9", "cat9").apply();
        settingsprefs.edit().putString("catpos10", "cat10").apply();
    }

    /**
     * Sets up the three daily alarms. A daytime with nothing to ask, with no category, note or
     * mens flag on, is marked deactivated and its alarm cancelled; when all three are, reminders
     * are switched off entirely. Each remaining reminder gets an alarm at its next occurrence, or
     * is cancelled when activatereminders is off.
     */
    private void setDefaultReminders() {
        // Reminder flags read as on when not stored; the checks below can turn each off.
        boolean remindermorning = settingsprefs.getBoolean("remindermorning", true);
        boolean remindernoon = settingsprefs.getBoolean("remindernoon", true);
        boolean reminderevening = settingsprefs.getBoolean("reminderevening", true);

        // Stores the reminder sound choice as the text "1".
        settingsprefs.edit().putString("reminderSound", String.valueOf(1)).apply();

        // Current time, taken once as the reference for deciding whether each alarm time has
        // already passed today.
        Calendar cal0 = Calendar.getInstance();

        // A daytime counts as empty only when every flag is off. The getBoolean defaults mirror
        // setDefaultCategories, so cat1 to cat5 and the note count as asked in the morning even
        // before any values are stored.
        if (!settingsprefs.getBoolean("cat1morning", true) && !settingsprefs.getBoolean("cat2morning", true) && !settingsprefs.getBoolean("cat3morning", true) && !settingsprefs.getBoolean("cat4morning", true) && !settingsprefs.getBoolean("cat5morning", true) && !settingsprefs.getBoolean("cat6morning", false) && !settingsprefs.getBoolean("cat7morning", false) && !settingsprefs.getBoolean("cat8morning", false) && !settingsprefs.getBoolean("cat9morning", false) && !settingsprefs.getBoolean("cat10morning", false) && !settingsprefs.getBoolean("mensmorning", false) && !settingsprefs.getBoolean("notemorning", true)) {
            settingsprefs.edit().putBoolean("morningdeactivated", true).apply();
            settingsprefs.edit().putBoolean("remindermorning", false).apply();
            remindermorning = false;
            cancelMorningReminder();
        } else {
            settingsprefs.edit().putBoolean("morningdeactivated", false).apply();
        }

        if (!settingsprefs.getBoolean("cat1noon", false) && !settingsprefs.getBoolean("cat2noon", true) && !settingsprefs.getBoolean("cat3noon", true) && !settingsprefs.getBoolean("cat4noon", true) && !settingsprefs.getBoolean("cat5noon", true) && !settingsprefs.getBoolean("cat6noon", false) && !settingsprefs.getBoolean("cat7noon", false) && !settingsprefs.getBoolean("cat8noon", false) && !settingsprefs.getBoolean("cat9noon", false) && !settingsprefs.getBoolean("cat10noon", false) && !settingsprefs.getBoolean("mensnoon", false) && !settingsprefs.getBoolean("notenoon", true)) {
            settingsprefs.edit().putBoolean("noondeactivated", true).apply();
            settingsprefs.edit().putBoolean("remindernoon", false).apply();
            remindernoon = false;
            cancelNoonReminder();
        } else {
            settingsprefs.edit().putBoolean("noondeactivated", false).apply();
        }

        if (!settingsprefs.getBoolean("cat1evening", false) && !settingsprefs.getBoolean("cat2evening", true) && !settingsprefs.getBoolean("cat3evening", true) && !settingsprefs.getBoolean("cat4evening", true) && !settingsprefs.getBoolean("cat5evening", true) && !settingsprefs.getBoolean("cat6evening", false) && !settingsprefs.getBoolean("cat7evening", false) && !settingsprefs.getBoolean("cat8evening", false) && !settingsprefs.getBoolean("cat9evening", false) && !settingsprefs.getBoolean("cat10evening", false) && !settingsprefs.getBoolean("mensevening", false) && !settingsprefs.getBoolean("noteevening", true)) {
            settingsprefs.edit().putBoolean("eveningdeactivated", true).apply();
            settingsprefs.edit().putBoolean("reminderevening", false).apply();
            reminderevening = false;
            cancelEveningReminder();
        } else {
            settingsprefs.edit().putBoolean("eveningdeactivated", false).apply();
        }

        // All three daytimes empty: reminders are switched off as a whole and every alarm
        // cancelled; otherwise remindersdeactivated is cleared.
        if (settingsprefs.getBoolean("morningdeactivated", false) && settingsprefs.getBoolean("noondeactivated", false) && settingsprefs.getBoolean("eveningdeactivated", false)) {
            settingsprefs.edit().putBoolean("activatereminders", false).apply();
            settingsprefs.edit().putBoolean("remindersdeactivated", true).apply();
            cancelMorningReminder();
            cancelNoonReminder();
            cancelEveningReminder();
        } else {
            settingsprefs.edit().putBoolean("remindersdeactivated", false).apply();
        }

        // The morning reminder fires at the stored noon daytime (12:00 by default), the noon
        // reminder at the evening daytime and the evening reminder at the night daytime.
        if (remindermorning) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, getDayTime("noon", HOUR));
            cal.set(Calendar.MINUTE, getDayTime("noon", MIN));
            cal.set(Calendar.SECOND, 0);

            // Request codes 111, 222 and 333 keep the three alarms apart; the cancel methods
            // rebuild a PendingIntent with the same code and target to remove them.
            int id = 111;
            Intent alarmintent = new Intent(Introduction_FragmentActivity.this, AlarmReceiver.class);
            alarmintent.putExtra("title", getString(R.string.howwasyourmorning));
            alarmintent.putExtra("note", getString(R.string.app_name));
            alarmintent.putExtra("alarmNumber", 1);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with
            // these.
            PendingIntent sender = PendingIntent.getBroadcast(Introduction_FragmentActivity.this, id, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
            AlarmManager am = (AlarmManager) getSystemService(Service.ALARM_SERVICE);

            if (settingsprefs.getBoolean("activatereminders", true)) {
                // A time not later than now moves to tomorrow: at 13:00 with a 12:00 noon daytime
                // the alarm is set for 12:00 the next day; at 11:00 it stays today.
                if (cal.getTimeInMillis() <= cal0.getTimeInMillis()) {
                    cal.add(Calendar.DATE, 1);
                }

                // From KitKat on, set may be delivered late, so setExact is used there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
                }
            } else {
                // With reminders off the matching alarm is cancelled instead.
                am.cancel(sender);
            }
        }

        // Same steps as the morning alarm with code 222 and alarm number 2, timed at the evening
        // daytime (18:00 by default).
        if (remindernoon) {
            Calendar cal2 = Calendar.getInstance();
            cal2.set(Calendar.HOUR_OF_DAY, getDayTime("evening", HOUR));
            cal2.set(Calendar.MINUTE, getDayTime("evening", MIN));
            cal2.set(Calendar.SECOND, 0);

            int id2 = 222;
            Intent alarmintent2 = new Intent(Introduction_FragmentActivity.this, AlarmReceiver.class);
            alarmintent2.putExtra("title", getString(R.string.howwasyournoon));
            alarmintent2.putExtra("note", getString(R.string.app_name));
            alarmintent2.putExtra("alarmNumber", 2);
            PendingIntent sender2 = PendingIntent.getBroadcast(Introduction_FragmentActivity.this, id2, alarmintent2, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
            AlarmManager am2 = (AlarmManager) getSystemService(Service.ALARM_SERVICE);

            if (settingsprefs.getBoolean("activatereminders", true)) {
                if (cal2.getTimeInMillis() <= cal0.getTimeInMillis()) {
                    cal2.add(Calendar.DATE, 1);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am2.setExact(AlarmManager.RTC_WAKEUP, cal2.getTimeInMillis(), sender2);
                } else {
                    am2.set(AlarmManager.RTC_WAKEUP, cal2.getTimeInMillis(), sender2);
                }
            } else {
                am2.cancel(sender2);
            }
        }

        // Code 333 and alarm number 3, timed at the night daytime (22:00 by default).
        if (reminderevening) {
            Calendar cal3 = Calendar.getInstance();
            cal3.set(Calendar.HOUR_OF_DAY, getDayTime("night", HOUR));
            cal3.set(Calendar.MINUTE, getDayTime("night", MIN));
            cal3.set(Calendar.SECOND, 0);

            // The hour and minute of this alarm are also stored as eveninghour and eveningminute.
            settingsprefs.edit().putInt("eveninghour", cal3.get(Calendar.HOUR_OF_DAY)).apply();
            settingsprefs.edit().putInt("eveningminute", cal3.get(Calendar.MINUTE)).apply();

            int id3 = 333;
            Intent alarmintent3 = new Intent(Introduction_FragmentActivity.this, AlarmReceiver.class);
            alarmintent3.putExtra("title", getString(R.string.howwasyourevening));
            alarmintent3.putExtra("note", getString(R.string.app_name));
            alarmintent3.putExtra("alarmNumber", 3);
            PendingIntent sender3 = PendingIntent.getBroadcast(Introduction_FragmentActivity.this, id3, alarmintent3, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
            AlarmManager am3 = (AlarmManager) getSystemService(Service.ALARM_SERVICE);

            if (settingsprefs.getBoolean("activatereminders", true)) {
                if (cal3.getTimeInMillis() <= cal0.getTimeInMillis()) {
                    cal3.add(Calendar.DATE, 1);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am3.setExact(AlarmManager.RTC_WAKEUP, cal3.getTimeInMillis(), sender3);
                } else {
                    am3.set(AlarmManager.RTC_WAKEUP, cal3.getTimeInMillis(), sender3);
                }
            } else {
                am3.cancel(sender3);
            }
        }
    }

    /**
     * Cancels alarm 111 by building a PendingIntent equal to the one setDefaultReminders
     * registered; AlarmManager matches on request code and intent target, not on extras.
     */
    private void cancelMorningReminder() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, getDayTime("noon", HOUR));
        cal.set(Calendar.MINUTE, getDayTime("noon", MIN));
        cal.set(Calendar.SECOND, 0);

        int id = 111;
        Intent alarmintent = new Intent(getApplicationContext(), AlarmReceiver.class);
        alarmintent.putExtra("title", getString(R.string.howwasyourmorning));
        alarmintent.putExtra("note", getString(R.string.app_name));
        alarmintent.putExtra("alarmNumber", 1);
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), id, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
        AlarmManager am = (AlarmManager)getSystemService(Service.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Cancels alarm 222 the same way.
     */
    private void cancelNoonReminder() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, getDayTime("evening", HOUR));
        cal.set(Calendar.MINUTE, getDayTime("evening", MIN));
        cal.set(Calendar.SECOND, 0);

        int id = 222;
        Intent alarmintent = new Intent(getApplicationContext(), AlarmReceiver.class);
        alarmintent.putExtra("title", getString(R.string.howwasyournoon));
        alarmintent.putExtra("note", getString(R.string.app_name));
        alarmintent.putExtra("alarmNumber", 2);
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), id, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
        AlarmManager am = (AlarmManager)getSystemService(Service.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Cancels alarm 333 the same way.
     */
    private void cancelEveningReminder() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, getDayTime("night", HOUR));
        cal.set(Calendar.MINUTE, getDayTime("night", MIN));
        cal.set(Calendar.SECOND, 0);

        int id = 333;
        Intent alarmintent = new Intent(getApplicationContext(), AlarmReceiver.class);
        alarmintent.putExtra("title", getString(R.string.howwasyourevening));
        alarmintent.putExtra("note", getString(R.string.app_name));
        alarmintent.putExtra("alarmNumber", 3);
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), id, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
        AlarmManager am = (AlarmManager)getSystemService(Service.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Returns the hour or minute of a stored daytime: with "18:30" stored, getDayTime("evening",
     * MIN) splits on the colon and returns 30. daytime must be NOON, EVE or NIGHT, otherwise the
     * string stays empty and parsing fails with an exception; an hourmin other than HOUR or MIN
     * returns 0.
     */
    private int getDayTime(String daytime, String hourmin) {
        int time = 0;
        String combined = "";
        switch (daytime) {
            case NOON: combined = settingsprefs.getString("noondaytimes", "12:00"); break;
            case EVE: combined = settingsprefs.getString("eveningdaytimes", "18:00"); break;
            case NIGHT: combined = settingsprefs.getString("nightdaytimes", "22:00"); break;
        }
        switch (hourmin) {
            case HOUR:
                time = Integer.parseInt(combined.split(":")[0]);
                break;
            case MIN:
                time = Integer.parseInt(combined.split(":")[1]);
                break;
        }
        return time;
    }

    /**
     * Sizes a dialog to the screen: large and extra-large screens get a width of 70% of the
     * shorter display side, other screens full width; the height always wraps the content.
     */
    private void setDialogSize(Dialog dialog) {
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            int dialogwidth = 0;

            // Using the shorter side gives the same width in both orientations: a 1200 by 1920
            // display gives round(1200 × 0.7) = 840 pixels.
            if (width > height) {
                dialogwidth = (int)Math.round(height*0.7);
            } else {
                dialogwidth = (int)Math.round(width*0.7);
            }
            dialog.getWindow().setLayout(dialogwidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Enciphers data and returns it as uppercase hex: a 256-bit key is derived from secretKey with
     * PBKDF2WithHmacSHA1, then AES is applied to the data's bytes. Failures from the crypto
     * classes are thrown to the caller.
     */
    public static String cipher(String secretKey, String data) throws Exception
    {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // The key string serves both as the password characters and, through its bytes, as the
        // salt; 128 is the iteration count and 256 the key length in bits.
        KeySpec spec = new PBEKeySpec(secretKey.toCharArray(), secretKey.getBytes(), 128, 256);
        SecretKey key = factory.generateSecret(spec);

        // Rewraps the derived bytes as an AES key so the cipher accepts them under the AES
        // algorithm name.
        SecretKey sc = new SecretKeySpec(key.getEncoded(), ALGORITHM);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, sc);

        // getBytes uses the platform default charset; the hex form lets the result be stored as a
        // preference string.
        return toHex(cipher.doFinal(data.getBytes()));
    }

    /**
     * Turns bytes into uppercase hex, two digits per byte, high nibble first; an empty array gives
     * an empty string.
     */
    public static String toHex(byte[] stringBytes) {
        StringBuilder result = new StringBuilder(2*stringBytes.length);

        for (byte b : stringBytes) {
            // Masking with 0x0f after the shift handles negative bytes: for 0xA7 (-89), b >> 4 is
            // -6 and -6 & 0x0f is 10, giving "A", then the low nibble 7 gives "7".
            result.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
        }

        return result.toString();
    }

    /**
     * Back does nothing during a first launch, so setup ends only through the last page or skip;
     * otherwise it leaves like the up arrow.
     */
    @Override
    public void onBackPressed() {
        if(!getIntent().getBooleanExtra("firstLaunch", false)) {
            finish();
            overridePendingTransition(R.anim.no_change, R.anim.transition_down);
            LifecycleHandler.activitychange();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets restart to true in the CAL preference file on every pause.
        SharedPreferences calprefs = getSharedPreferences("CAL", 0);
        calprefs.edit().putBoolean("restart", true).apply();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the SETTINGS file again through a local that shadows the field.
        SharedPreferences settingsprefs = getSharedPreferences("SETTINGS", 0);
        // With protection on and no login reported by LifecycleHandler, Login_Activity is opened
        // with resume set to "Introduction" and this activity finishes;
        // overridePendingTransition(0, 0) drops the animation.
        if (settingsprefs.getBoolean("passwordprotection", false)) {
            if (LifecycleHandler.isLoggedin()) {
                LifecycleHandler.activityresumed();
            } else {
                Intent intent = new Intent(this, Login_Activity.class);
                intent.putExtra("resume", "Introduction");
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LifecycleHandler.activitychange();
    }
}
