/*
 * Shows and edits one day's diary entry with time code 3, made of up to ten category sliders, a
 * checkbox flag and a free-text note, all stored through DatabaseHandler. setup() picks the date
 * from the launching intent and loads the matching row into the intcat fields, where 99 means no
 * value. It then lays out the visible categories in the order the preferences give, restores the
 * sliders and wires every listener, and it runs again after each configuration change on a freshly
 * inflated layout. Each slider's tag ("scatNe" or "scatNf") names the category it shows and
 * whether it holds a value, and savevalue() reads that tag before savetodb() adds, updates or
 * deletes the row. Outside edit mode every change is written at once; with the edit extra, nothing
 * is written until saveAll() runs.
 */
package de.alrarix.stimmungstagebuch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * State lives in the fields below and outlives a single setup() call, because setup() runs again
 * on every configuration change without resetting them.
 */
public class Evening_Fragment extends Fragment {

    /**
     * Sliders by screen slot, not by category: slot N shows whichever category the ordering loop
     * in setup() placed there, and the slider's tag says which one.
     */
    private SeekBar s1, s2, s3, s4, s5, s6, s7, s8, s9, s10;
    /**
     * Labels for the same slots. After setup(), each label's tag is the category key, such as
     * "cat4", which the slot's listeners use to look up its display name and reverse flag.
     */
    private TextView cat1, cat2, cat3, cat4, cat5, cat6, cat7, cat8, cat9, cat10;
    private CheckBox mens;
    private EditText anmerkung;
    /**
     * Note text loaded from the row, or "" when there is none; savetodb() reads the live EditText
     * instead of this field.
     */
    private String stringanmerkung;
    /**
     * Date string of the row being edited, in the yyyy.MM.dd form setup() builds; savetodb()
     * matches rows against it.
     */
    private String today = "";
    /**
     * True once a row for today with time code 3 is known to be stored; savetodb() uses it to
     * choose between update or delete and add.
     */
    private Boolean entryexists = false;
    private Boolean menstruation = false;
    /**
     * Category values for the row. 99 marks a category with no value, and savetodb() treats all
     * ten at 99, with the flag off and an empty note, as an empty entry. entryid is the row id
     * found by the last lookup.
     */
    private int entryid, intcat1, intcat2, intcat3, intcat4, intcat5, intcat6, intcat7, intcat8, intcat9, intcat10;
    private SharedPreferences settingsprefs;
    private DatabaseHandler db;
    /**
     * Per-slot flag, true while slot 1 shows the empty thumb and holds no value. onProgressChanged
     * clears it, a double tap sets it again, and the single-tap handler uses it to tell an unset
     * slider resting at 5 from a set one. The flags for slots 2 to 10 work the same way.
     */
    private boolean s1empty = true;
    private boolean s2empty = true;
    private boolean s3empty = true;
    private boolean s4empty = true;
    private boolean s5empty = true;
    private boolean s6empty = true;
    private boolean s7empty = true;
    private boolean s8empty = true;
    private boolean s9empty = true;
    private boolean s10empty = true;
    /**
     * Set by saveAll() and never reset; until then savetodb() writes nothing when the activity was
     * opened with the edit extra.
     */
    private boolean allowSave = false;
    /**
     * Becomes true once the second tutorial has been shown in this fragment instance, so
     * tutoverlay() shows it at most once per instance.
     */
    private boolean showcase2;
    /**
     * Root of the inflated layout. It is replaced on each rebuild, and every view lookup in
     * setup() and saveAll() goes through it.
     */
    private View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager attaches the returned view. v
        // must be set before setup(), which finds all its views through it.
        v = inflater.inflate(R.layout.main_layout, container, false);
        setup();
        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fragment's existing root is reused, so the layout is rebuilt inside it without
        // recreating the fragment.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup viewGroup = (ViewGroup) getView();
        populateViewForOrientation(inflater, viewGroup);
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // The old children must go first, or the new layout would be added next to them and
        // lookups could land on the old views.
        viewGroup.removeAllViewsInLayout();
        // With a root given, inflate attaches the layout to viewGroup and returns viewGroup
        // itself, so v becomes the fragment's root view.
        v = inflater.inflate(R.layout.main_layout, viewGroup);
        // Rebinds every field to the new views and reloads the row for the chosen date from the
        // database.
        setup();
    }

    /**
     * Writes the intcat fields, the flag and the note to the row for today with time code 3. It
     * updates that row, deletes it when everything is empty, or adds one when none exists and
     * something is set. It is called after slider releases, taps, checkbox changes, and from
     * saveAll() and saveComment().
     */
    private void savetodb() {
        // In edit mode (intent extra "edit" true), this guard holds all writes until saveAll()
        // sets allowSave; otherwise each change is stored immediately.
        if (!getActivity().getIntent().getBooleanExtra("edit", false) || allowSave) {
            if (entryexists) {
                DBEntry e = null;
                // The id is looked up again on every save because the add branch below sets
                // entryexists without learning the new row's id. The first row with today's date
                // and time code 3 wins.
                List<DBEntry> entry = db.getAllEntrys();
                for (DBEntry cn : entry) {
                    if (cn.getDate().equals(today)) {
                        if (cn.getTime() == 3) {
                            entryid = cn.getId();
                            e = cn;
                            break;
                        }
                    }
                }
                // Empty means all ten categories at 99, the flag unchecked and the note field
                // blank; an emptied entry is removed rather than kept as a row of 99s.
                if (intcat1 == 99 && intcat2 == 99 && intcat3 == 99 && intcat4 == 99 && intcat5 == 99 && intcat6 == 99 && intcat7 == 99 && intcat8 == 99 && intcat9 == 99 && intcat10 == 99 && menstruation == false && anmerkung.getText().toString().equals("")) {
                    db.deleteEntry(e);
                    entryexists = false;
                } else {
                    // The row keeps the id found above and the date in today; 3 is the time code
                    // this fragment both reads and writes.
                    db.updateEntry(new DBEntry(entryid, today, 3, intcat1, intcat2, intcat3, intcat4, intcat5, intcat6, intcat7, intcat8, intcat9, intcat10, menstruation, anmerkung.getText().toString()));
                }
            } else {
                // The same emptiness test, negated: a row is created only once at least one
                // category value, the flag or some note text is present.
                if (!(intcat1 == 99 && intcat2 == 99 && intcat3 == 99 && intcat4 == 99 && intcat5 == 99 && intcat6 == 99 && intcat7 == 99 && intcat8 == 99 && intcat9 == 99 && intcat10 == 99 && menstruation == false && anmerkung.getText().toString().equals(""))) {
                    db.addEntry(new DBEntry(today, 3, intcat1, intcat2, intcat3, intcat4, intcat5, intcat6, intcat7, intcat8, intcat9, intcat10, menstruation, anmerkung.getText().toString()));
                    // Marks the row as existing so the next call updates it; that call's scan
                    // above supplies the id.
                    entryexists = true;
                } else
                    entryexists = false;

            }
        }
    }

    /**
     * Binds all views, loads the row for the chosen date, arranges and fills the sliders, and
     * attaches every listener. It is called from onCreateView() and again after each configuration
     * change, always after v has been set.
     */
    private void setup() {
        // Mode 0 is Context.MODE_PRIVATE. Category order, names, per-page switches, reverse and
        // color-blind flags, and tutorial flags all come from this one file.
        settingsprefs = getActivity().getSharedPreferences("SETTINGS", 0);
        CardView menslayout = v.findViewById(R.id.menslayout);
        CardView notelayout = v.findViewById(R.id.notelayout);
        // These are slot views; which category each slot shows is decided further down.
        s1 = v.findViewById(R.id.s1);
        s2 = v.findViewById(R.id.s2);
        s3 = v.findViewById(R.id.s3);
        s4 = v.findViewById(R.id.s4);
        s5 = v.findViewById(R.id.s5);
        s6 = v.findViewById(R.id.s6);
        s7 = v.findViewById(R.id.s7);
        s8 = v.findViewById(R.id.s8);
        s9 = v.findViewById(R.id.s9);
        s10 = v.findViewById(R.id.s10);
        cat1 = v.findViewById(R.id.cat1);
        cat2 = v.findViewById(R.id.cat2);
        cat3 = v.findViewById(R.id.cat3);
        cat4 = v.findViewById(R.id.cat4);
        cat5 = v.findViewById(R.id.cat5);
        cat6 = v.findViewById(R.id.cat6);
        cat7 = v.findViewById(R.id.cat7);
        cat8 = v.findViewById(R.id.cat8);
        cat9 = v.findViewById(R.id.cat9);
        cat10 = v.findViewById(R.id.cat10);
        mens = v.findViewById(R.id.menstoggle);
        anmerkung = v.findViewById(R.id.anmerkung);

        String realdate = "";

        // Rows are matched by comparing date strings, so this pattern has to match how dates are
        // written to rows: four-digit year, month and day joined by dots.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        // The first tutorial is offered only after the first launch, while its own flag is still
        // set and the activity's notutorial switch is off.
        if (!settingsprefs.getBoolean("firstLaunch", true)) {
            if (settingsprefs.getBoolean("firstLaunchshowcase1", true) && !Main_ActionBarActivity.notutorial) {
                SimpleDateFormat hourmin = new SimpleDateFormat("HHmm", Locale.getDefault());
                Date date = Calendar.getInstance().getTime();
                // HHmm turns the clock into a number that orders like the time of day: 19:30 gives
                // 1930.
                int now = Integer.parseInt(hourmin.format(date));
                // The stored HH:mm setting loses its colon the same way, so the default "18:00"
                // becomes 1800. At 19:30 the test 1930 > 1800 shows the overlay; at exactly 18:00
                // it does not.
                int evening = Integer.valueOf(settingsprefs.getString("eveningdaytimes", "18:00").replace(":", ""));
                if (now > evening) {
                    // Points at slot 1's slider. The usage id is built from the current time, so
                    // it differs on each call, and the firstLaunchshowcase1 flag decides whether
                    // the overlay is offered again.
                    new MaterialIntroView.Builder(getActivity())
                            .enableDotAnimation(false)
                            .enableIcon(false)
                            .setFocusGravity(FocusGravity.CENTER)
                            .setFocusType(Focus.MINIMUM)
                            .setDelayMillis(250)
                            .enableFadeAnimation(true)
                            .performClick(false)
                            .setInfoText(getActivity().getString(R.string.setvaluetext))
                            .setTarget(s1)
                            .setTargetPadding(30)
                            .dismissOnTouch(true)
                            .setUsageId(String.valueOf(System.currentTimeMillis()))
                            .setListener(new MaterialIntroListener() {
                                @Override
                                public void onUserClicked(String materialIntroViewId) {
                                    // The flag is cleared only from this callback, so the hint
                                    // keeps being offered on later setup() calls until it runs.
                                    settingsprefs.edit().putBoolean("firstLaunchshowcase1", false).apply();
                                }
                            })
                            .show();
                }
            }
        }

        // The "date" extra is used only together with edit=true; without edit the page shows
        // today. A notification launch uses its own date extra, and any other launch shows today.
        if (getActivity().getIntent().getStringExtra("date") != null) {
            if (getActivity().getIntent().getBooleanExtra("edit", false)) {
                realdate = getActivity().getIntent().getStringExtra("date");
            } else {
                Date date = Calendar.getInstance().getTime();
                realdate = formatter.format(date);
            }
        } else if (getActivity().getIntent().getBooleanExtra("notificationOpen", false)) {
            // Taken as given from the notification's extra, which is expected in the same date
            // form.
            realdate = getActivity().getIntent().getStringExtra("notificationDateintent");
        } else {
            Date date = Calendar.getInstance().getTime();
            realdate = formatter.format(date);
        }


        // Indexes 0 to 9 mirror the ten category values. Index 10 is 1 when the flag was set and
        // index 11 is 1 when a note exists, otherwise both are 99. A stored value forces its card
        // visible even when that item is switched off for this page.
        int[] entries = new int[12];

        // A new handler is created on every setup() call, so after a rebuild this field refers to
        // a fresh instance.
        db = new DatabaseHandler(getActivity());

        // READ ALL

        List<DBEntry> entry = db.getAllEntrys();
        // Takes the first row with this date and time code 3 and stops. If none is found,
        // entryexists keeps its earlier value, and the block below fills in defaults when that
        // value is false.
        for (DBEntry cn : entry) {
            if (cn.getDate().equals(realdate))
                if (cn.getTime() == 3) {
                    entryexists = true;
                    entryid = cn.getId();
                    // Taken from the row, which matched realdate exactly, so today ends up equal
                    // to realdate.
                    today = cn.getDate();
                    intcat1 = cn.getCat1();
                    intcat2 = cn.getCat2();
                    intcat3 = cn.getCat3();
                    intcat4 = cn.getCat4();
                    intcat5 = cn.getCat5();
                    intcat6 = cn.getCat6();
                    intcat7 = cn.getCat7();
                    intcat8 = cn.getCat8();
                    intcat9 = cn.getCat9();
                    intcat10 = cn.getCat10();
                    menstruation = cn.getMens();
                    stringanmerkung = cn.getNote();
                    entries[0] = intcat1;
                    entries[1] = intcat2;
                    entries[2] = intcat3;
                    entries[3] = intcat4;
                    entries[4] = intcat5;
                    entries[5] = intcat6;
                    entries[6] = intcat7;
                    entries[7] = intcat8;
                    entries[8] = intcat9;
                    entries[9] = intcat10;
                    if (menstruation)
                        entries[10] = 1;
                    else
                        entries[10] = 99;
                    // An empty string counts as no note, so only real text forces the note card
                    // visible.
                    if (!stringanmerkung.equals(""))
                        entries[11] = 1;
                    else
                        entries[11] = 99;
                    break;
                }
        }

        // Defaults for a day with no row: every category at 99 and no note. entries[10] and
        // entries[11] stay at 0, which is not 1, so the flag and note cards then depend only on
        // their preferences.
        if (!entryexists) {
            intcat1 = 99;
            intcat2 = 99;
            intcat3 = 99;
            intcat4 = 99;
            intcat5 = 99;
            intcat6 = 99;
            intcat7 = 99;
            intcat8 = 99;
            intcat9 = 99;
            intcat10 = 99;
            stringanmerkung = "";
            // A later add creates the row under the chosen date, which for an edit or notification
            // launch need not be the current calendar date.
            today = realdate;
            for (int i = 0; i < 10; i++) {
                entries[i] = 99;
            }
        }

        // Keys von den Categories lesen und für richtige Reihenfolge sorgen

        int layout = 1;
        // Walks the ten order positions, and each shown category takes the next free slot.
        // Example: with catpos1="cat4", catpos2="" and catpos3="cat2", both switched on, cat4
        // fills slot 1 and cat2 fills slot 2, while the empty position uses no slot.
        for (int i = 1; i <= 10; i++) {
            // A position key that is not stored falls back to "cat1"; an empty string marks an
            // unused position.
            String cat = settingsprefs.getString("catpos" + i, "cat1");
            if (!cat.equals("")) {
                // The number after "cat" indexes entries: "cat10" gives 10, which reads
                // entries[9].
                int catnr = Integer.parseInt(cat.replace("cat", ""));
                // Shown if the category is switched on for this page (key such as "cat4evening",
                // on by default) or the loaded row holds a value for it.
                if (settingsprefs.getBoolean(cat + "evening", true) || entries[catnr - 1] != 99) {
                    // Slot views are found by composed resource names: slot 2 uses the ids cat2ly,
                    // cat2 and s2.
                    CardView ll = v.findViewById(getResources().getIdentifier("cat" + String.valueOf(layout) + "ly", "id", getActivity().getPackageName()));
                    ll.setVisibility(View.VISIBLE);
                    TextView tv = v.findViewById(getResources().getIdentifier("cat" + String.valueOf(layout), "id", getActivity().getPackageName()));
                    tv.setText(settingsprefs.getString(cat, ""));
                    // The label's tag carries the category key. The slider listeners read it back
                    // for the name and reverse flag, and the restore blocks below find labels by
                    // it.
                    tv.setTag(cat);
                    SeekBar sb = v.findViewById(getResources().getIdentifier("s" + String.valueOf(layout), "id", getActivity().getPackageName()));
                    // The e suffix marks the slider empty, and it becomes f once it holds a value;
                    // savevalue() reads this tag to know which field to update.
                    sb.setTag("s" + cat + "e");
                    layout++;
                }
            }
        }

        // The flag card is hidden by default and the note card below is shown by default; either
        // is forced visible when the loaded row has data for it.
        if (settingsprefs.getBoolean("mensevening", false) || entries[10] == 1)
            menslayout.setVisibility(View.VISIBLE);
        else
            menslayout.setVisibility(View.GONE);

        if (settingsprefs.getBoolean("noteevening", true) || entries[11] == 1)
            notelayout.setVisibility(View.VISIBLE);
        else
            notelayout.setVisibility(View.GONE);


        // Setze Checkedchanger, Fill with data

        resetAllViews();

        // The slider is found by its category tag rather than the field s1, because reordering may
        // have put cat1 in any slot. Listeners are attached only later, so setProgress fires no
        // callback here, and the tag, empty flag, label and thumb are set by hand.
        if (intcat1 != 99) {
            SeekBar s1 = v.findViewWithTag("scat1e");
            s1.setProgress(intcat1);
            // Switching the tag to f makes savevalue() store this slider's progress instead of 99.
            s1.setTag("scat1f");
            // Clears the empty flag of whichever slot field this slider is, so a double tap there
            // can clear the value again.
            setFilled(s1);
            TextView cat1 = v.findViewWithTag("cat1");
            String text = settingsprefs.getString("cat1", "") + ": " + intcat1;
            cat1.setText(text);
            // Colors the thumb for the restored value; with cat1reverse set, the color scale runs
            // the other way.
            setThumbColor(s1, intcat1, settingsprefs.getBoolean("cat1reverse", false));
        }
        // Same restore for category 2; the blocks for categories 3 to 10 below repeat these steps
        // with their own keys.
        if (intcat2 != 99) {
            SeekBar s2 = v.findViewWithTag("scat2e");
            s2.setProgress(intcat2);
            s2.setTag("scat2f");
            setFilled(s2);
            TextView cat2 = v.findViewWithTag("cat2");
            String text = settingsprefs.getString("cat2", "") + ": " + intcat2;
            cat2.setText(text);
            setThumbColor(s2, intcat2, settingsprefs.getBoolean("cat2reverse", false));
        }
        if (intcat3 != 99) {
            SeekBar s3 = v.findViewWithTag("scat3e");
            s3.setProgress(intcat3);
            s3.setTag("scat3f");
            setFilled(s3);
            TextView cat3 = v.findViewWithTag("cat3");
            String text = settingsprefs.getString("cat3", "") + ": " + intcat3;
            cat3.setText(text);
            setThumbColor(s3, intcat3, settingsprefs.getBoolean("cat3reverse", false));
        }
        if (intcat4 != 99) {
            SeekBar s4 = v.findViewWithTag("scat4e");
            s4.setProgress(intcat4);
            s4.setTag("scat4f");
            setFilled(s4);
            TextView cat4 = v.findViewWithTag("cat4");
            String text = settingsprefs.getString("cat4", "") + ": " + intcat4;
            cat4.setText(text);
            setThumbColor(s4, intcat4, settingsprefs.getBoolean("cat4reverse", false));
        }
        if (intcat5 != 99) {
            SeekBar s5 = v.findViewWithTag("scat5e");
            s5.setProgress(intcat5);
            s5.setTag("scat5f");
            setFilled(s5);
            TextView cat5 = v.findViewWithTag("cat5");
            String text = settingsprefs.getString("cat5", "") + ": " + intcat5;
            cat5.setText(text);
            setThumbColor(s5, intcat5, settingsprefs.getBoolean("cat5reverse", false));
        }
        if (intcat6 != 99) {
            SeekBar s6 = v.findViewWithTag("scat6e");
            s6.setProgress(intcat6);
            s6.setTag("scat6f");
            setFilled(s6);
            TextView cat6 = v.findViewWithTag("cat6");
            String text = settingsprefs.getString("cat6", "") + ": " + intcat6;
            cat6.setText(text);
            setThumbColor(s6, intcat6, settingsprefs.getBoolean("cat6reverse", false));
        }
        if (intcat7 != 99) {
            SeekBar s7 = v.findViewWithTag("scat7e");
            s7.setProgress(intcat7);
            s7.setTag("scat7f");
            setFilled(s7);
            TextView cat7 = v.findViewWithTag("cat7");
            String text = settingsprefs.getString("cat7", "") + ": " + intcat7;
            cat7.setText(text);
            setThumbColor(s7, intcat7, settingsprefs.getBoolean("cat7reverse", false));
        }
        if (intcat8 != 99) {
            SeekBar s8 = v.findViewWithTag("scat8e");
            s8.setProgress(intcat8);
            s8.setTag("scat8f");
            setFilled(s8);
            TextView cat8 = v.findViewWithTag("cat8");
            String text = settingsprefs.getString("cat8", "") + ": " + intcat8;
            cat8.setText(text);
            setThumbColor(s8, intcat8, settingsprefs.getBoolean("cat8reverse", false));
        }
        if (intcat9 != 99) {
            SeekBar s9 = v.findViewWithTag("scat9e");
            s9.setProgress(intcat9);
            s9.setTag("scat9f");
            setFilled(s9);
            TextView cat9 = v.findViewWithTag("cat9");
            String text = settingsprefs.getString("cat9", "") + ": " + intcat9;
            cat9.setText(text);
            setThumbColor(s9, intcat9, settingsprefs.getBoolean("cat9reverse", false));
        }
        if (intcat10 != 99) {
            SeekBar s10 = v.findViewWithTag("scat10e");
            s10.setProgress(intcat10);
            s10.setTag("scat10f");
            setFilled(s10);
            TextView cat10 = v.findViewWithTag("cat10");
            String text = settingsprefs.getString("cat10", "") + ": " + intcat10;
            cat10.setText(text);
            setThumbColor(s10, intcat10, settingsprefs.getBoolean("cat10reverse", false));
        }

        // Boolean field, so the check avoids unboxing a null. The checkbox listener is attached
        // below, so restoring the state here does not trigger a save.
        if (menstruation != null)
            mens.setChecked(menstruation);

        // Restores the note after resetAllViews() blanked it.
        if (stringanmerkung != null)
            anmerkung.setText(stringanmerkung);


        // While the note has focus, the bar with id calanalayout slides out and savenotelayout
        // slides in; when focus leaves, the swap is reversed.
        anmerkung.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The handler uses the current thread's looper, which is the UI thread in this
                // callback, so the delayed runnables may touch views.
                final Handler handler = new Handler();

                // Both bars are looked up in the activity's layout, not in this fragment's view.
                final LinearLayout calanalayout = getActivity().findViewById(R.id.calanalayout);
                final RelativeLayout savenotelayout = getActivity().findViewById(R.id.savenotelayout);
                final Animation down_out = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out_fast);
                final Animation up_in = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in_fast);

                if (hasFocus) {
                    // When the bar is already hidden, focus gain changes nothing.
                    if (calanalayout.isShown()) {
                        // Staggered delays: the bar starts leaving at 300 ms and the save bar
                        // appears at 500 ms, 200 ms later.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                calanalayout.startAnimation(down_out);
                                calanalayout.setVisibility(View.INVISIBLE);
                            }
                        }, 300);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                savenotelayout.setVisibility(View.VISIBLE);
                                savenotelayout.startAnimation(up_in);
                            }
                        }, 500);
                    }
                } else {
                    // Reverse order on focus loss: the save bar goes at once and the other bar
                    // returns 200 ms later.
                    if (savenotelayout.isShown()) {
                        savenotelayout.startAnimation(down_out);
                        savenotelayout.setVisibility(View.GONE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                calanalayout.setVisibility(View.VISIBLE);
                                calanalayout.startAnimation(up_in);
                            }
                        }, 200);
                    }
                }
            }
        });

        // Every toggle, whether by the box itself or by the card click below, updates the field
        // and saves.
        mens.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                menstruation = isChecked;
                savetodb();
            }
        });


        menslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click anywhere on the card toggles the checkbox, which runs the listener
                // above.
                mens.performClick();
            }
        });

        //---------------------------------- DEKLARATION ALLER SEEKBARS

        s1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Slot 1 value handling. This also fires for setProgress() calls made after
            // attachment, such as the double-tap reset, so any progress change marks the slot
            // filled.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The reverse flag is read per call from the label's category tag, for example
                // "cat4reverse" when slot 1 shows cat4.
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(cat1.getTag() + "reverse", false));
                String text = settingsprefs.getString(cat1.getTag().toString(), "") + ": " + String.valueOf(progress);
                cat1.setText(text);
                // Marks the slider filled under the category it currently shows, so the next
                // savevalue() stores its progress.
                s1.setTag("s" + cat1.getTag().toString() + "f");
                s1empty = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Saving happens on release, not while dragging. A release on an untouched empty
            // slider keeps its e tag, so 99 is stored for it.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                savevalue(seekBar);
                // After the save, the first release may start the tutorial about clearing a value,
                // pointed at this slider.
                tutoverlay(seekBar);
            }
        });

        // The gesture detector sees each touch before the SeekBar does. Because onTouch returns
        // false, the SeekBar still handles the same events normally.
        s1.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // A double tap clears only a slider that holds a value; on an empty one it
                    // does nothing.
                    if (!s1empty) {
                        Handler handler = new Handler();
                        // Delayed 200 ms so it runs after the SeekBar has handled the rest of the
                        // same tap, which could otherwise move progress and re-mark the slider
                        // filled.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // setProgress comes first: if the value was not 5, it fires
                                // onProgressChanged, which sets the f tag, clears s1empty and
                                // paints a value thumb. The lines after it undo all three.
                                s1.setProgress(5);
                                s1.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s1empty = true;
                                s1.setTag("s" + cat1.getTag().toString() + "e");
                                // With the e tag in place, this stores 99 for the category shown
                                // in slot 1.
                                savevalue(s1);
                                // The label goes back to the bare category name with no ": value"
                                // suffix.
                                cat1.setText(settingsprefs.getString(cat1.getTag().toString(), ""));
                            }
                        }, 200);
                    }
                    // This result is not used, since onTouch discards what the detector returns.
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Commits 5 from a confirmed single tap on an empty slider resting at 5. A
                    // touch without dragging changes no progress, so onProgressChanged never fires
                    // to mark the value set.
                    if (s1empty && s1.getProgress() == 5) {
                        s1.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        // Progress is already 5, so this fires no change callback; the tag, flag,
                        // save and label are set by hand below.
                        s1.setProgress(5);
                        s1.setTag("s" + cat1.getTag().toString() + "f");
                        s1empty = false;
                        savevalue(s1);
                        String text = settingsprefs.getString(cat1.getTag().toString(), "") + ": 5";
                        cat1.setText(text);
                    }
                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Slot 2: the same value handling as slot 1, bound to s2, cat2 and s2empty.
        s2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(cat2.getTag() + "reverse", false));
                String text = settingsprefs.getString(cat2.getTag().toString(), "") + ": " + String.valueOf(progress);
                cat2.setText(text);
                s2.setTag("s" + cat2.getTag().toString() + "f");
                s2empty = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                savevalue(seekBar);
                tutoverlay(seekBar);
            }
        });

        // Slot 2 tap handling, the same as slot 1: a delayed double-tap reset to empty, and a
        // single tap that commits 5.
        s2.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!s2empty) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                s2.setProgress(5);
                                s2.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                // Here the tag is reset before the flag, unlike slot 1; the order
                                // between these two lines does not matter, only that both follow
                                // setProgress.
                                s2.setTag("s" + cat2.getTag().toString() + "e");
                                s2empty = true;
                                savevalue(s2);
                                cat2.setText(settingsprefs.getString(cat2.getTag().toString(), ""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (s2empty && s2.getProgress() == 5) {
                        s2.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s2.setProgress(5);
                        s2.setTag("s" + cat2.getTag().toString() + "f");
                        s2empty = false;
                        savevalue(s2);
                        String text = settingsprefs.getString(cat2.getTag().toString(), "") + ": 5";
                        cat2.setText(text);
                    }
                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Slot 3: the same value handling, bound to s3, cat3 and s3empty.
        s3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(cat3.getTag() + "reverse", false));
                String text = settingsprefs.getString(cat3.getTag().toString(), "") + ": " + String.valueOf(progress);
                cat3.setText(text);
                s3.setTag("s" + cat3.getTag().toString() + "f");
                s3empty = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                savevalue(seekBar);
                tutoverlay(seekBar);
            }
        });

        // Slot 3 tap handling, the same double-tap reset and single-tap commit as slot 1.
        s3.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!s3empty) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                s3.setProgress(5);
                                s3.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s3.setTag("s" + cat3.getTag().toString() + "e");
                                s3empty = true;
                                savevalue(s3);
                                cat3.setText(settingsprefs.getString(cat3.getTag().toString(), ""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (s3empty && s3.getProgress() == 5) {
                        s3.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s3.setProgress(5);
                        s3.setTag("s" + cat3.getTag().toString() + "f");
                        s3empty = false;
                        savevalue(s3);
                        String text = settingsprefs.getString(cat3.getTag().toString(), "") + ": 5";
                        cat3.setText(text);
                    }
                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Slot 4: the same value handling, bound to s4, cat4 and s4empty.
        s4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(cat4.getTag() + "reverse", false));
                String text = settingsprefs.getString(cat4.getTag().toString(), "") + ": " + String.valueOf(progress);
                cat4.setText(text);
                s4.setTag("s" + cat4.getTag().toString() + "f");
                s4empty = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                savevalue(seekBar);
                tutoverlay(seekBar);

            }
        });

        // Slot 4 tap handling, the same pattern as slot 1.
        s4.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!s4empty) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                s4.setProgress(5);
                                s4.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s4.setTag("s" + cat4.getTag().toString() + "e");
                                s4empty = true;
                                savevalue(s4);
                                cat4.setText(settingsprefs.getString(cat4.getTag().toString(), ""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (s4empty && s4.getProgress() == 5) {
                        s4.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s4.setProgress(5);
                        s4.setTag("s" + cat4.getTag().toString() + "f");
                        s4empty = false;
                        savevalue(s4);
                        String text = settingsprefs.getString(cat4.getTag().toString(), "") + ": 5";
                        cat4.setText(text);
                    }
                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Slot 5: the same value handling, bound to s5, cat5 and s5empty.
        s5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(cat5.getTag() + "reverse", false));
                String text = settingsprefs.getString(cat5.getTag().toString(), "") + ": " + String.valueOf(progress);
                cat5.setText(text);
                s5.setTag("s" + cat5.getTag().toString() + "f");
                s5empty = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                savevalue(seekBar);
                tutoverlay(seekBar);
            }
        });

        // Slot 5 tap handling, the same pattern as slot 1.
        s5.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!s5empty) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                s5.setProgress(5);
                                s5.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s5.setTag("s" + cat5.getTag().toString() + "e");
                                s5empty = true;
                                savevalue(s5);
                                cat5.setText(settingsprefs.getString(cat5.getTag().toString(), ""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (s5empty && s5.getProgress() == 5) {
                        s5.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s5.setProgress(5);
                        s5.setTag("s" + cat5.getTag().toString() + "f");
                        s5empty = false;
                        savevalue(s5);
                        String text = settingsprefs.getString(cat5.getTag().toString(), "") + ": 5";
                        cat5.setText(text);
                    }
                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Slot 6: the same value handling, bound to s6, cat6 and s6empty.
        s6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(cat6.getTag() + "reverse", false));
                String text = settingsprefs.getString(cat6.getTag().toString(), "") + ": " + String.valueOf(progress);
                cat6.setText(text);
                s6.setTag("s" + cat6.getTag().toString() + "f");
                s6empty = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                savevalue(seekBar);
                tutoverlay(seekBar);

            }
        });

        // Slot 6 tap handling, the same pattern as slot 1.
        s6.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!s6empty) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                s6.setProgress(5);
                                s6.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s6.setTag("s" + cat6.getTag().toString() + "e");
                                s6empty = true;
                                savevalue(s6);
                                cat6.setText(settingsprefs.getString(cat6.getTag().toString(), ""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (s6empty && s6.getProgress() == 5) {
                        s6.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s6.setProgress(5);
                        s6.setTag("s" + cat6.getTag().toString() + "f");
                        s6empty = false;
                        savevalue(s6);
                        String text = settingsprefs.getString(cat6.getTag().toString(), "") + ": 5";
                        cat6.setText(text);
                    }
                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Slot 7: the same value handling, bound to s7, cat7 and s7empty.
        s7.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(cat7.getTag() + "reverse", false));
                String text = settingsprefs.getString(cat7.getTag().toString(), "") + ": " + String.valueOf(progress);
                cat7.setText(text);
                s7.setTag("s" + cat7.getTag().toString() + "f");
                s7empty = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                savevalue(seekBar);
                tutoverlay(seekBar);
            }
        });

        // Slot 7 tap handling, the same pattern as slot 1.
        s7.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!s7empty) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                s7.setProgress(5);
                                s7.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s7.setTag("s" + cat7.getTag().toString() + "e");
                                s7empty = true;
                                savevalue(s7);
                                cat7.setText(settingsprefs.getString(cat7.getTag().toString(), ""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (s7empty && s7.getProgress() == 5) {
                        s7.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s7.setProgress(5);
                        s7.setTag("s" + cat7.getTag().toString() + "f");
                        s7empty = false;
                        savevalue(s7);
                        String text = settingsprefs.getString(cat7.getTag().toString(), "") + ": 5";
                        cat7.setText(text);
                    }
                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Slot 8: the same value handling, bound to s8, cat8 and s8empty.
        s8.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(cat8.getTag() + "reverse", false));
                String text = settingsprefs.getString(cat8.getTag().toString(), "") + ": " + String.valueOf(progress);
                cat8.setText(text);
                s8.setTag("s" + cat8.getTag().toString() + "f");
                s8empty = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                savevalue(seekBar);
                tutoverlay(seekBar);

            }
        });

        // Slot 8 tap handling, the same pattern as slot 1.
        s8.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!s8empty) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                s8.setProgress(5);
                                s8.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s8.setTag("s" + cat8.getTag().toString() + "e");
                                s8empty = true;
                                savevalue(s8);
                                cat8.setText(settingsprefs.getString(cat8.getTag().toString(), ""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (s8empty && s8.getProgress() == 5) {
                        s8.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s8.setProgress(5);
                        s8.setTag("s" + cat8.getTag().toString() + "f");
                        s8empty = false;
                        savevalue(s8);
                        String text = settingsprefs.getString(cat8.getTag().toString(), "") + ": 5";
                        cat8.setText(text);
                    }
                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Slot 9: the same value handling, bound to s9, cat9 and s9empty.
        s9.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(cat9.getTag() + "reverse", false));
                String text = settingsprefs.getString(cat9.getTag().toString(), "") + ": " + String.valueOf(progress);
                cat9.setText(text);
                s9.setTag("s" + cat9.getTag().toString() + "f");
                s9empty = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                savevalue(seekBar);
                tutoverlay(seekBar);
            }
        });

        // Slot 9 tap handling, the same pattern as slot 1.
        s9.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!s9empty) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                s9.setProgress(5);
                                s9.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s9.setTag("s" + cat9.getTag().toString() + "e");
                                s9empty = true;
                                savevalue(s9);
                                cat9.setText(settingsprefs.getString(cat9.getTag().toString(), ""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (s9empty && s9.getProgress() == 5) {
                        s9.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s9.setProgress(5);
                        s9.setTag("s" + cat9.getTag().toString() + "f");
                        s9empty = false;
                        savevalue(s9);
                        String text = settingsprefs.getString(cat9.getTag().toString(), "") + ": 5";
                        cat9.setText(text);
                    }
                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Slot 10: the same value handling, bound to s10, cat10 and s10empty.
        s10.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(cat10.getTag() + "reverse", false));
                String text = settingsprefs.getString(cat10.getTag().toString(), "") + ": " + String.valueOf(progress);
                cat10.setText(text);
                s10.setTag("s" + cat10.getTag().toString() + "f");
                s10empty = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                savevalue(seekBar);
                tutoverlay(seekBar);
            }
        });

        // Slot 10 tap handling, the same pattern as slot 1.
        s10.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!s10empty) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                s10.setProgress(5);
                                s10.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s10.setTag("s" + cat10.getTag().toString() + "e");
                                s10empty = true;
                                savevalue(s10);
                                cat10.setText(settingsprefs.getString(cat10.getTag().toString(), ""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (s10empty && s10.getProgress() == 5) {
                        s10.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        // The tag is set before setProgress here; since progress is already 5,
                        // setProgress fires no callback and the order has no effect.
                        s10.setTag("s" + cat10.getTag().toString() + "f");
                        s10.setProgress(5);
                        s10empty = false;
                        savevalue(s10);
                        String text = settingsprefs.getString(cat10.getTag().toString(), "") + ": 5";
                        cat10.setText(text);
                    }
                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    /**
     * Shows the hint about clearing a value, aimed at the slider just released. The first call in
     * this instance shows it; a later call while the preference is still set clears that
     * preference, so the hint is not offered on later launches even if the overlay was never
     * clicked.
     */
    private void tutoverlay(SeekBar seekBar) {
        if (settingsprefs.getBoolean("firstLaunchshowcase2", true)) {
            if (!showcase2) {
                // Set before showing, so the next release in this instance takes the else branch.
                showcase2 = true;
                new MaterialIntroView.Builder(getActivity())
                        .enableDotAnimation(true)
                        .enableIcon(false)
                        .setFocusGravity(FocusGravity.CENTER)
                        .setFocusType(Focus.MINIMUM)
                        .setDelayMillis(100)
                        .enableFadeAnimation(true)
                        .performClick(false)
                        .setInfoText(getActivity().getString(R.string.deletevaluetext))
                        .setTarget(seekBar)
                        .setTargetPadding(30)
                        .dismissOnTouch(true)
                        .setUsageId(String.valueOf(System.currentTimeMillis()))
                        .setListener(new MaterialIntroListener() {
                            @Override
                            public void onUserClicked(String materialIntroViewId) {
                                // Tapping the overlay clears the flag at once, so later releases
                                // skip this method's work entirely.
                                settingsprefs.edit().putBoolean("firstLaunchshowcase2", false).apply();
                            }
                        })
                        .show();
            } else {
                settingsprefs.edit().putBoolean("firstLaunchshowcase2", false).apply();
            }
        }

    }

    /**
     * Picks the thumb drawable from the progress: index equals progress, or 10 minus progress when
     * reversed, taken from the cb set when the colorBlind setting is on. Example: reversed
     * progress 2 uses thumb8. Values outside 0 to 10 leave the current thumb in place.
     */
    private void setThumbColor(SeekBar seekBar, int progress, boolean reversed) {
        if (settingsprefs.getBoolean("colorBlind", false)) {
            if (reversed) {
                // Reversed scale, color-blind set: progress 0 shows thumb10cb and progress 10
                // shows thumb0cb.
                if (progress == 0)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb10cb_selector));
                else if (progress == 1)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb9cb_selector));
                else if (progress == 2)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb8cb_selector));
                else if (progress == 3)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb7cb_selector));
                else if (progress == 4)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb6cb_selector));
                else if (progress == 5)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5cb_selector));
                else if (progress == 6)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb4cb_selector));
                else if (progress == 7)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb3cb_selector));
                else if (progress == 8)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb2cb_selector));
                else if (progress == 9)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb1cb_selector));
                else if (progress == 10)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb0cb_selector));
            } else {
                // Normal direction, color-blind set: progress N shows thumbNcb.
                if (progress == 0)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb0cb_selector));
                else if (progress == 1)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb1cb_selector));
                else if (progress == 2)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb2cb_selector));
                else if (progress == 3)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb3cb_selector));
                else if (progress == 4)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb4cb_selector));
                else if (progress == 5)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5cb_selector));
                else if (progress == 6)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb6cb_selector));
                else if (progress == 7)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb7cb_selector));
                else if (progress == 8)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb8cb_selector));
                else if (progress == 9)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb9cb_selector));
                else if (progress == 10)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb10cb_selector));
            }
        } else {
            // Reversed scale, default set: progress 0 shows thumb10 and progress 10 shows thumb0.
            if (reversed) {
                if (progress == 0)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb10_selector));
                else if (progress == 1)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb9_selector));
                else if (progress == 2)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb8_selector));
                else if (progress == 3)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb7_selector));
                else if (progress == 4)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb6_selector));
                else if (progress == 5)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                else if (progress == 6)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb4_selector));
                else if (progress == 7)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb3_selector));
                else if (progress == 8)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb2_selector));
                else if (progress == 9)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb1_selector));
                else if (progress == 10)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb0_selector));
            } else {
                // Normal direction, default set: progress N shows thumbN.
                if (progress == 0)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb0_selector));
                else if (progress == 1)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb1_selector));
                else if (progress == 2)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb2_selector));
                else if (progress == 3)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb3_selector));
                else if (progress == 4)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb4_selector));
                else if (progress == 5)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                else if (progress == 6)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb6_selector));
                else if (progress == 7)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb7_selector));
                else if (progress == 8)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb8_selector));
                else if (progress == 9)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb9_selector));
                else if (progress == 10)
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb10_selector));
            }
        }
    }

    /**
     * Hides the keyboard, lifts the edit-mode guard, then stores the slider of every category
     * switched on for this page, slot by slot.
     */
    public void saveAll() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(anmerkung.getWindowToken(), 0);
        // Set before any save below, so savetodb() writes even when the page was opened for
        // editing; it stays set afterwards.
        allowSave = true;
        int layout = 1;
        // Walks positions in the same order as setup(), but counts a slot only for categories
        // switched on for this page; a stored value alone does not count here.
        for (int i = 1; i <= 10; i++) {
            String cat = settingsprefs.getString("catpos" + i, "cat1");
            if (!cat.equals("")) {
                if ((settingsprefs.getBoolean(cat + "evening", true))) {
                    SeekBar sb = v.findViewById(getResources().getIdentifier("s" + String.valueOf(layout), "id", getActivity().getPackageName()));
                    // Each call updates one field from the slider's tag and saves the row again.
                    savevalue(sb);
                    layout++;
                }
            }
        }
        // Written once more for a page with no category on for this slot, where the loop saves
        // nothing, so its menstruation flag and note are kept too.
        savetodb();
    }

    /**
     * Turns a slider's tag into a field update, then saves. Example: slot 1 showing cat4, released
     * at 7, carries "scat4f", so intcat4 becomes 7; with "scat4e", intcat4 becomes 99.
     */
    private void savevalue(SeekBar sb) {

        // String.valueOf on a null tag yields "null", which matches no branch below, so only the
        // save runs.
        String tag = String.valueOf(sb.getTag());
        if (tag.equals("scat1e")) intcat1 = 99;
        else if (tag.equals("scat1f")) intcat1 = sb.getProgress();

        if (tag.equals("scat2e")) intcat2 = 99;
        else if (tag.equals("scat2f")) intcat2 = sb.getProgress();

        if (tag.equals("scat3e")) intcat3 = 99;
        else if (tag.equals("scat3f")) intcat3 = sb.getProgress();

        if (tag.equals("scat4e")) intcat4 = 99;
        else if (tag.equals("scat4f")) intcat4 = sb.getProgress();

        if (tag.equals("scat5e")) intcat5 = 99;
        else if (tag.equals("scat5f")) intcat5 = sb.getProgress();

        if (tag.equals("scat6e")) intcat6 = 99;
        else if (tag.equals("scat6f")) intcat6 = sb.getProgress();

        if (tag.equals("scat7e")) intcat7 = 99;
        else if (tag.equals("scat7f")) intcat7 = sb.getProgress();

        if (tag.equals("scat8e")) intcat8 = 99;
        else if (tag.equals("scat8f")) intcat8 = sb.getProgress();

        if (tag.equals("scat9e")) intcat9 = 99;
        else if (tag.equals("scat9f")) intcat9 = sb.getProgress();

        if (tag.equals("scat10e")) intcat10 = 99;
        else if (tag.equals("scat10f")) intcat10 = sb.getProgress();

        savetodb();
    }

    /**
     * Marks the slot of a slider that holds a restored value as filled. The slider is found by
     * its category's tag, so after a reorder its slot differs from the category number.
     */
    private void setFilled(SeekBar sb) {
        // Only the flag whose field is the same view as sb is cleared; the && keeps a flag that is
        // already false at false.
        s1empty = s1empty && sb != s1;
        s2empty = s2empty && sb != s2;
        s3empty = s3empty && sb != s3;
        s4empty = s4empty && sb != s4;
        s5empty = s5empty && sb != s5;
        s6empty = s6empty && sb != s6;
        s7empty = s7empty && sb != s7;
        s8empty = s8empty && sb != s8;
        s9empty = s9empty && sb != s9;
        s10empty = s10empty && sb != s10;
    }

    /**
     * Puts every slot at 5, the resting position of an empty slider, which the single-tap test
     * relies on, and blanks the note before setup() restores it.
     */
    private void resetAllViews() {
        s1.setProgress(5);
        s2.setProgress(5);
        s3.setProgress(5);
        s4.setProgress(5);
        s5.setProgress(5);
        s6.setProgress(5);
        s7.setProgress(5);
        s8.setProgress(5);
        s9.setProgress(5);
        s10.setProgress(5);
        anmerkung.setText("");
    }

    /**
     * Saves the note, then drops focus, which runs the note's focus listener to swap the bars
     * back, and hides the keyboard.
     */
    public void saveComment() {
        savetodb();
        // Clearing focus is what triggers the focus-loss branch, so the save bar hides and the
        // other bar returns after 200 ms.
        anmerkung.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(anmerkung.getWindowToken(), 0);
    }
}
