/*
 * Shows and edits the diary entry stored with time value 2 for one date: up to ten rating sliders,
 * a checkbox and a free-text note, all kept through DatabaseHandler. setup picks the date from the
 * launching intent, loads the first matching row, lays the sliders out in the category order held
 * in the SETTINGS preferences, restores stored values and wires every listener. The intcat fields
 * hold each category's value, with 99 for none. The slider tags say which category a slot shows
 * and whether it is filled, and the sN-empty flags track each slot's state. Every change runs
 * through savevalue or savetodb, which add, update or delete the row.
 */
package de.alrarix.stimmungstagebuch;

import android.content.Context;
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
 * Keeps per-entry state in fields shared by setup, the anonymous listeners and the save methods.
 * setup must run after the view is inflated, because every lookup goes through v and every
 * listener reads these fields.
 */
public class Noon_Fragment extends Fragment {

    /**
     * Created anew on each setup call; savetodb and the listeners depend on setup having run first
     * so that it is set.
     */
    private DatabaseHandler db;

    /**
     * Root that every findViewById and findViewWithTag call searches. After a configuration change
     * it is the fragment's own root group, because inflate with a root attaches the layout into
     * that root and returns the root.
     */
    private View v;
    /**
     * Checkbox whose state mirrors the menstruation field; its change listener saves at once.
     */
    private CheckBox mens;
    /**
     * Note field. savetodb reads its text directly rather than stringanmerkung, so typed text is
     * stored by the next save of any kind, including a slider release.
     */
    private EditText anmerkung;

    /**
     * Labels of slots 1 to 10 in screen order. setup stores in each tag the category key the slot
     * shows, such as cat3, and the listeners read that tag to find the category's display name and
     * its reverse flag.
     */
    private TextView cat1, cat2, cat3, cat4, cat5, cat6, cat7, cat8, cat9, cat10;
    /**
     * Values indexed by category number, not by slot: 0 to 10 from a slider, or 99 when the
     * category has no value. savetodb writes them in this order.
     */
    private int intcat1, intcat2, intcat3, intcat4, intcat5, intcat6, intcat7, intcat8, intcat9, intcat10;

    /**
     * Sliders of slots 1 to 10. Each tag is s, then the category key, then e for empty or f for
     * filled, for example scat3f. savevalue decodes this tag to pick which intcat field to set.
     */
    private SeekBar s1, s2, s3, s4, s5, s6, s7, s8, s9, s10;

    /**
     * Row id of the stored entry. Set by setup's scan and set again by savetodb's scan before each
     * update or delete.
     */
    private int entryid;
    /**
     * Date string of the entry being edited, taken from the loaded row or from the resolved date.
     * savetodb uses it both to find the existing row and to write a new one.
     */
    private String today = "";
    /**
     * True while a row for this date and time value 2 is believed to exist; it decides between
     * update-or-delete and add in savetodb.
     */
    private Boolean entryexists = false;
    /**
     * Boxed Boolean, so setup null-checks it before passing it to the checkbox.
     */
    private Boolean menstruation = false;
    /**
     * True while slot 1's slider shows no value. Each of the ten flags turns false when its slider
     * moves, after a confirming single tap, or through setFilled, and turns back to true after a
     * double tap. The gesture handlers test these flags.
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
     * Set by the first tutoverlay call in this fragment instance. Any later call then clears the
     * stored tutorial flag without showing the overlay again.
     */
    private boolean showcase2;
    /**
     * Note loaded from the stored row, or an empty string when no row exists; it is only used to
     * fill the note field in setup.
     */
    private String stringanmerkung;

    /**
     * While the activity was opened with the edit extra, savetodb writes nothing until saveAll
     * sets this. Nothing sets it back to false.
     */
    private boolean allowSave = false;
    /**
     * SETTINGS preferences: category names and order, per-category visibility and reverse flags,
     * colour-blind mode, day times and tutorial flags.
     */
    private SharedPreferences settingsprefs;

    /**
     * Inflates without attaching, as a fragment must, and runs setup before returning, so all
     * fields and listeners exist before the view is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        v = inflater.inflate(R.layout.main_layout, container, false);
        setup();

        return v;
    }

    /**
     * Rebuilds the layout in place while the fragment stays alive, so layout resources are
     * resolved again for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        // getView returns the root from onCreateView, which is reused as the parent of the new
        // layout.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    /**
     * Clears the old children, inflates main_layout into the same parent and reruns setup. setup
     * then reopens the database, reloads the entry from storage and attaches fresh listeners to
     * the new views.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // Without removing the old children, both layouts would sit in the parent, and lookups
        // through v could find the old views first.
        viewGroup.removeAllViewsInLayout();

        // With a root and no attach flag, inflate attaches the layout to viewGroup and returns
        // viewGroup itself, so v becomes the parent.
        v = inflater.inflate(R.layout.main_layout, viewGroup);
        setup();
    }

    /**
     * Stores the current intcat fields, the menstruation flag and the note text for today and time
     * value 2. An existing row is updated, or deleted if everything is now empty. Otherwise a row
     * is added, unless everything is empty. Example: setting one slider to 7 with everything else
     * empty adds a row, and double-tapping that slider back to 99 then deletes it.
     */
    private void savetodb(){
        // In edit mode (edit extra true) nothing is written until allowSave is set, so touching
        // controls on an opened entry changes nothing stored before saveAll.
        if(!getActivity().getIntent().getBooleanExtra("edit", false) || allowSave) {
            if (entryexists) {
                DBEntry e = null;
                // Rescans all rows on every save because the add branch does not record the new
                // row's id. The first row with this date and time value 2 supplies entryid and the
                // object to delete.
                List<DBEntry> entry = db.getAllEntrys();
                for (DBEntry cn : entry) {
                    if (cn.getDate().equals(today) && cn.getTime() == 2) {
                        entryid = cn.getId();
                        e = cn;
                        break;
                    }
                }
                // Everything counts as empty when all categories are 99, the checkbox is off and
                // the note text is exactly empty. A note made only of spaces still counts as
                // content.
                if (intcat1 == 99 && intcat2 == 99 && intcat3 == 99 && intcat4 == 99 && intcat5 == 99 &&
                        intcat6 == 99 && intcat7 == 99 && intcat8 == 99 && intcat9 == 99 && intcat10 == 99 &&
                        !menstruation && anmerkung.getText().toString().equals("")) {
                    // Removes the row rather than keeping an all-empty one, and clears entryexists
                    // so that the next change adds a fresh row.
                    db.deleteEntry(e);
                    entryexists = false;
                    return;
                }
                // Writes every field, so the row reflects the full current state, not only the
                // control that changed.
                db.updateEntry(new DBEntry(entryid, today, 2, intcat1, intcat2, intcat3, intcat4, intcat5,
                        intcat6, intcat7, intcat8, intcat9, intcat10, menstruation, anmerkung.getText().toString()));
            } else {
                // Nothing to store and no row to remove, so only the flag is reset.
                if (intcat1 == 99 && intcat2 == 99 && intcat3 == 99 && intcat4 == 99 && intcat5 == 99 &&
                        intcat6 == 99 && intcat7 == 99 && intcat8 == 99 && intcat9 == 99 && intcat10 == 99 &&
                        !menstruation && anmerkung.getText().toString().equals("")) {
                    entryexists = false;
                    return;
                } else {
                    // This constructor takes no id; the next update finds the row's id through the
                    // rescan above.
                    db.addEntry(new DBEntry(today, 2, intcat1, intcat2, intcat3, intcat4, intcat5,
                            intcat6, intcat7, intcat8, intcat9, intcat10, menstruation, anmerkung.getText().toString()));
                    // From now on, changes update this row instead of adding another.
                    entryexists = true;
                }
            }
        }
    }

    /**
     * Binds every view, may show the first tutorial, resolves the date, loads the entry, lays out
     * the categories, restores stored values and then attaches listeners. Listeners come last, so
     * the setProgress and setChecked calls made while restoring fire no listener and trigger no
     * save.
     */
    private void setup(){
        settingsprefs = getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        CardView menslayout = (CardView)v.findViewById(R.id.menslayout);
        CardView notelayout = (CardView)v.findViewById(R.id.notelayout);

        s1 = (SeekBar)v.findViewById(R.id.s1);
        s2 = (SeekBar)v.findViewById(R.id.s2);
        s3 = (SeekBar)v.findViewById(R.id.s3);
        s4 = (SeekBar)v.findViewById(R.id.s4);
        s5 = (SeekBar)v.findViewById(R.id.s5);
        s6 = (SeekBar)v.findViewById(R.id.s6);
        s7 = (SeekBar)v.findViewById(R.id.s7);
        s8 = (SeekBar)v.findViewById(R.id.s8);
        s9 = (SeekBar)v.findViewById(R.id.s9);
        s10 = (SeekBar)v.findViewById(R.id.s10);
        cat1 = (TextView)v.findViewById(R.id.cat1);
        cat2 = (TextView)v.findViewById(R.id.cat2);
        cat3 = (TextView)v.findViewById(R.id.cat3);
        cat4 = (TextView)v.findViewById(R.id.cat4);
        cat5 = (TextView)v.findViewById(R.id.cat5);
        cat6 = (TextView)v.findViewById(R.id.cat6);
        cat7 = (TextView)v.findViewById(R.id.cat7);
        cat8 = (TextView)v.findViewById(R.id.cat8);
        cat9 = (TextView)v.findViewById(R.id.cat9);
        cat10 = (TextView)v.findViewById(R.id.cat10);
        mens = (CheckBox)v.findViewById(R.id.menstoggle);
        anmerkung = (EditText)v.findViewById(R.id.anmerkung);
        // Four-digit year, month and day joined by dots. Rows written from this date are matched
        // by this exact string, so changing the pattern stops those rows matching today's date.
        DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

        // The first slider tutorial runs only after the first launch is complete, while its own
        // flag is still set and the activity's static notutorial switch is off.
        if(!settingsprefs.getBoolean("firstLaunch", true) && settingsprefs.getBoolean("firstLaunchshowcase1", true) && !Main_ActionBarActivity.notutorial) {
            DateFormat hourmin = new SimpleDateFormat("HHmm", Locale.getDefault());
            Date date2 = Calendar.getInstance().getTime();
            // HHmm read as an integer gives a comparable clock time: 14:35 becomes 1435.
            int now = Integer.parseInt(hourmin.format(date2));
            // Stored times lose their colon, so the default 12:00 becomes 1200 and 18:00 becomes
            // 1800.
            int noon = Integer.valueOf(settingsprefs.getString("noondaytimes", "12:00").replace(":", ""));
            int evening = Integer.valueOf(settingsprefs.getString("eveningdaytimes", "18:00").replace(":", ""));
            // Both comparisons are strict: with the defaults the tutorial shows from 12:01 (1201)
            // to 17:59 (1759), but not at exactly 12:00 or 18:00.
            if(now > noon && now < evening) {
                // The usage id differs on each build, so the firstLaunchshowcase1 flag decides
                // whether the overlay comes back on later setups.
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
                                // Clearing the flag here stops the overlay from being built again
                                // on later setups or after a configuration change.
                                settingsprefs.edit().putBoolean("firstLaunchshowcase1", false).apply();
                            }
                        })
                        .show();
            }
        }

        String realdate;

        // The date extra is used only together with edit; without edit the page opens on today
        // even when a date was passed. A notification may supply its own date; otherwise today is
        // used.
        if(getActivity().getIntent().getStringExtra("date") != null){
            if(getActivity().getIntent().getBooleanExtra("edit", false)){
                realdate = getActivity().getIntent().getStringExtra("date");
            }else{
                Date date = Calendar.getInstance().getTime();
                realdate = formatter.format(date);
            }
        }else if(getActivity().getIntent().getBooleanExtra("notificationOpen", false)){
            realdate = getActivity().getIntent().getStringExtra("notificationDateintent");
        }else{
            Date date = Calendar.getInstance().getTime();
            realdate = formatter.format(date);
        }

        // Twelve presence markers that only decide what to show. Indexes 0 to 9 hold the category
        // values; 10 and 11 hold 1 when the flag or the note is set and 99 otherwise. For a date
        // with no row, 10 and 11 stay 0, which also counts as not set.
        int[] entries = new int[12];

        db = new DatabaseHandler(getActivity());

        // Loads every row and keeps the first one with this date and time value 2; any later
        // duplicates are ignored.
        List<DBEntry> entry = db.getAllEntrys();
        for (DBEntry cn : entry) {
            if (cn.getDate().equals(realdate)) {
                if (cn.getTime() == 2) {
                    entryexists = true;
                    entryid = cn.getId();
                    // The stored date string, which equals realdate here.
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

                    // A stored flag keeps the checkbox card visible even when that card is
                    // switched off for this page.
                    if(menstruation) {
                        entries[10] = 1;
                    }else{
                        entries[10] = 99;
                    }

                    // Any non-empty stored note marks index 11, which keeps the note card visible
                    // even when notes are switched off for this page.
                    if(!stringanmerkung.equals("")){
                        entries[11] = 1;
                    }else{
                        entries[11] = 99;
                    }
                    break;
                }
            }
        }

        // 99 marks a category without a value
        if(!entryexists){
            // With no row, every category starts empty. menstruation keeps its current field
            // value.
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
            // today is set only here or from a loaded row, so saves go to the date shown.
            today = realdate;
            for(int i = 0; i < 10; i++){
                entries[i] = 99;
            }
        }

        // Slot counter: categories that are laid out fill slots 1, 2, 3 in the order of their
        // catpos positions, without gaps. Example: catpos1=cat3, catpos2 empty and catpos3=cat1
        // put cat3 in slot 1 and cat1 in slot 2.
        int layout = 1;
        for(int i = 1; i <= 10; i++){
            // The default cat1 applies to a position that was never configured.
            String cat = settingsprefs.getString("catpos" + i, "cat1");
            if(cat.equals("")){
                continue;
            }

            // Strips the prefix to get the category number: cat10 gives 10, which indexes entries
            // at 9.
            int catnr = Integer.parseInt(cat.replace("cat", ""));
            // A category switched off for this page is still shown when this date already has a
            // value for it, so stored data stays visible.
            if(!settingsprefs.getBoolean(cat + "noon", true) && entries[catnr-1] == 99){
                continue;
            }

            // Slot views are looked up by built names such as cat2ly, cat2 and s2, so the layout
            // must define these ids for every slot that can be filled.
            CardView ll = (CardView)v.findViewById(getResources().getIdentifier("cat" + String.valueOf(layout) + "ly", "id", getActivity().getPackageName()));
            ll.setVisibility(View.VISIBLE);

            TextView tv = (TextView)v.findViewById(getResources().getIdentifier("cat" + String.valueOf(layout), "id", getActivity().getPackageName()));
            // The label shows the user's name for the category, which is stored in preferences
            // under the category key.
            tv.setText(settingsprefs.getString(cat, ""));
            // This tag links the slot's label to its category; the listeners read it to build
            // label text and to look up the reverse flag.
            tv.setTag(cat);

            SeekBar sb = (SeekBar)v.findViewById(getResources().getIdentifier("s" + String.valueOf(layout), "id", getActivity().getPackageName()));
            // Every laid-out slider starts empty, for example scat3e; stored values switch it to f
            // below.
            sb.setTag("s" + cat + "e");

            layout++;
        }

        // Shown when enabled for this page or when the stored entry has the flag set; this setting
        // defaults to off.
        if(!settingsprefs.getBoolean("mensnoon", false) && entries[10] != 1){
            menslayout.setVisibility(View.GONE);
        }else{
            menslayout.setVisibility(View.VISIBLE);
        }

        // Same rule for the note card, except that its setting defaults to on.
        if(!settingsprefs.getBoolean("notenoon", true) && entries[11] != 1){
            notelayout.setVisibility(View.GONE);
        }else{
            notelayout.setVisibility(View.VISIBLE);
        }

        // Every slider starts at 5, the position an empty slider sits at, and the gesture handlers
        // rely on an empty slider reading 5. The note is cleared before the stored text is put
        // back.
        resetAllViews();

        // Restores category 1 into whichever slot shows it, found through the empty tag set by the
        // layout loop. That slot's index can differ from 1.
        if(intcat1 != 99) {
            SeekBar s1 = (SeekBar)v.findViewWithTag("scat1e");
            s1.setProgress(intcat1);
            // With the tag switched to f, savevalue stores the progress rather than 99.
            s1.setTag("scat1f");
            // Needed because no listener is attached yet, so setProgress did not clear the slot's
            // empty flag.
            setFilled(s1);
            TextView cat1 = (TextView)v.findViewWithTag("cat1");
            String text = settingsprefs.getString("cat1", "") + ": " + intcat1;
            cat1.setText(text);
            // The thumb colour follows the value, mirrored when the category's reverse setting is
            // on.
            setThumbColor(s1, intcat1, settingsprefs.getBoolean("cat1reverse", false));
        }
        // Category 2 follows the same steps, in whatever slot the layout loop gave it.
        if(intcat2 != 99) {
            SeekBar s2 = (SeekBar)v.findViewWithTag("scat2e");
            s2.setProgress(intcat2);
            s2.setTag("scat2f");
            setFilled(s2);
            TextView cat2 = (TextView)v.findViewWithTag("cat2");
            String text = settingsprefs.getString("cat2", "") + ": " + intcat2;
            cat2.setText(text);
            setThumbColor(s2, intcat2, settingsprefs.getBoolean("cat2reverse", false));
        }

        // Example: category 3 stored as 8 in slot 1 gives tag scat3f, the label "name: 8" and the
        // thumb for 8, or the thumb for 2 when reversed.
        if(intcat3 != 99) {
            SeekBar s3 = (SeekBar)v.findViewWithTag("scat3e");
            s3.setProgress(intcat3);
            s3.setTag("scat3f");
            setFilled(s3);
            TextView cat3 = (TextView)v.findViewWithTag("cat3");
            String text = settingsprefs.getString("cat3", "") + ": " + intcat3;
            cat3.setText(text);
            setThumbColor(s3, intcat3, settingsprefs.getBoolean("cat3reverse", false));
        }
        // A category whose value is 99 skips its block, so its slider stays at 5 with tag scat4e
        // and its label shows only the name.
        if(intcat4 != 99) {
            SeekBar s4 = (SeekBar)v.findViewWithTag("scat4e");
            s4.setProgress(intcat4);
            s4.setTag("scat4f");
            setFilled(s4);
            TextView cat4 = (TextView)v.findViewWithTag("cat4");
            String text = settingsprefs.getString("cat4", "") + ": " + intcat4;
            cat4.setText(text);
            setThumbColor(s4, intcat4, settingsprefs.getBoolean("cat4reverse", false));
        }
        // For a stored 5 the thumb is the 5 drawable either way, because mirroring maps 5 to 5.
        if(intcat5 != 99) {
            SeekBar s5 = (SeekBar)v.findViewWithTag("scat5e");
            s5.setProgress(intcat5);
            s5.setTag("scat5f");
            setFilled(s5);
            TextView cat5 = (TextView)v.findViewWithTag("cat5");
            String text = settingsprefs.getString("cat5", "") + ": " + intcat5;
            cat5.setText(text);
            setThumbColor(s5, intcat5, settingsprefs.getBoolean("cat5reverse", false));
        }
        // setFilled marks the slot holding this slider, whatever its index, so the double tap on
        // that slot can clear the restored value.
        if(intcat6 != 99) {
            SeekBar s6 = (SeekBar)v.findViewWithTag("scat6e");
            s6.setProgress(intcat6);
            s6.setTag("scat6f");
            setFilled(s6);
            TextView cat6 = (TextView)v.findViewWithTag("cat6");
            String text = settingsprefs.getString("cat6", "") + ": " + intcat6;
            cat6.setText(text);
            setThumbColor(s6, intcat6, settingsprefs.getBoolean("cat6reverse", false));
        }
        // The label text is rebuilt from the stored display name and the value, replacing the
        // plain name set by the layout loop.
        if(intcat7 != 99) {
            SeekBar s7 = (SeekBar)v.findViewWithTag("scat7e");
            s7.setProgress(intcat7);
            s7.setTag("scat7f");
            setFilled(s7);
            TextView cat7 = (TextView)v.findViewWithTag("cat7");
            String text = settingsprefs.getString("cat7", "") + ": " + intcat7;
            cat7.setText(text);
            setThumbColor(s7, intcat7, settingsprefs.getBoolean("cat7reverse", false));
        }
        // The slider's progress is set before its tag and flag; with no listener attached yet, the
        // order has no side effects.
        if(intcat8 != 99) {
            SeekBar s8 = (SeekBar)v.findViewWithTag("scat8e");
            s8.setProgress(intcat8);
            s8.setTag("scat8f");
            setFilled(s8);
            TextView cat8 = (TextView)v.findViewWithTag("cat8");
            String text = settingsprefs.getString("cat8", "") + ": " + intcat8;
            cat8.setText(text);
            setThumbColor(s8, intcat8, settingsprefs.getBoolean("cat8reverse", false));
        }
        // Each block looks up its own slider and label by tag, so restoring one category never
        // touches another category's slot.
        if(intcat9 != 99) {
            SeekBar s9 = (SeekBar)v.findViewWithTag("scat9e");
            s9.setProgress(intcat9);
            s9.setTag("scat9f");
            setFilled(s9);
            TextView cat9 = (TextView)v.findViewWithTag("cat9");
            String text = settingsprefs.getString("cat9", "") + ": " + intcat9;
            cat9.setText(text);
            setThumbColor(s9, intcat9, settingsprefs.getBoolean("cat9reverse", false));
        }
        // Category 10 uses the tags scat10e and scat10f. savevalue compares whole strings, so
        // these never match scat1e or scat1f.
        if(intcat10 != 99) {
            SeekBar s10 = (SeekBar)v.findViewWithTag("scat10e");
            s10.setProgress(intcat10);
            s10.setTag("scat10f");
            setFilled(s10);
            TextView cat10 = (TextView)v.findViewWithTag("cat10");
            String text = settingsprefs.getString("cat10", "") + ": " + intcat10;
            cat10.setText(text);
            setThumbColor(s10, intcat10, settingsprefs.getBoolean("cat10reverse", false));
        }
        // menstruation is a Boolean object, so it is checked for null before unboxing. The
        // checkbox listener is not attached yet, so this triggers no save.
        if(menstruation != null) {
            mens.setChecked(menstruation);
        }
        if(stringanmerkung != null) {
            anmerkung.setText(stringanmerkung);
        }
        // While the note has focus, the activity's calanalayout bar is swapped for savenotelayout,
        // and swapped back when focus leaves. Both are looked up in the activity, not in v.
        anmerkung.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A Handler made here posts to the main thread's looper, since focus callbacks run
                // there.
                Handler handler = new Handler();
                final LinearLayout calanalayout = (LinearLayout)getActivity().findViewById(R.id.calanalayout);
                final RelativeLayout savenotelayout = (RelativeLayout)getActivity().findViewById(R.id.savenotelayout);
                final Animation down_out = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out_fast);
                final Animation up_in = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in_fast);

                if(hasFocus){
                    if(calanalayout.isShown()){
                        // Out at 300 ms and in at 500 ms, so the save bar appears only after the
                        // other bar has left.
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
                }else{
                    // Swaps back only while the save bar is showing, so a repeated focus loss does
                    // nothing extra.
                    if(savenotelayout.isShown()){
                        savenotelayout.startAnimation(down_out);
                        savenotelayout.setVisibility(View.GONE);
                        // The 200 ms delay lets the save bar's exit animation start before the
                        // other bar returns.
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
        // Each toggle saves at once; outside edit mode no further step is needed.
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
                // performClick toggles the checkbox, which fires the listener above and saves, so
                // the whole card acts as the checkbox.
                mens.performClick();
            }
        });
        // Fires for drags and for programmatic setProgress alike, so any change of progress marks
        // slot 1 filled.
        s1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // cat1's tag is the category key, so the reverse flag belongs to the category, not
                // to the slot.
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(cat1.getTag() + "reverse", false));
                String text = settingsprefs.getString(cat1.getTag().toString(), "") + ": " + String.valueOf(progress);
                cat1.setText(text);
                // The f tag makes the next savevalue store this progress for the category shown in
                // slot 1.
                s1.setTag("s" + cat1.getTag().toString() + "f");
                s1empty = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves once per finished drag rather than on every step of progress.
                savevalue(seekBar);
                // After a value has been set, the delete-value tutorial may be shown for this
                // slider.
                tutoverlay(seekBar);
            }
        });
        // Every touch goes to a gesture detector, but false is returned so the slider still
        // handles the drag itself.
        s1.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // A double tap clears a filled slot: progress back to 5, empty thumb, e tag,
                    // then a save that stores 99 for the category.
                    if(!s1empty) {
                        Handler handler = new Handler();
                        // Posted 200 ms later so the slider has finished with the taps' own touch
                        // events before the reset; otherwise that handling could move the thumb
                        // and fill the slot again afterwards.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // setProgress runs first because it may fire onProgressChanged,
                                // which marks the slot filled; the steps after it set the slot
                                // back to empty.
                                s1.setProgress(5);
                                s1.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s1empty = true;
                                s1.setTag("s" + cat1.getTag().toString() + "e");
                                // With the tag now ending in e, savevalue writes 99 for this
                                // slot's category.
                                savevalue(s1);
                                cat1.setText(settingsprefs.getString(cat1.getTag().toString(), ""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // A tap on an empty slider's middle leaves progress at 5, so onProgressChanged
                    // never fires, and this branch fills the slot with 5 itself. A tap elsewhere
                    // changes progress, and the progress listener handles it.
                    if(s1empty && s1.getProgress() == 5) {
                        s1.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        // Progress is already 5 here, so this call changes nothing and fires no
                        // listener.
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
        // Slots 2 to 10 repeat slot 1's two listeners, each with its own label, slider and empty
        // flag.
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
        s2.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Only a filled slot is cleared; a double tap on an empty slot does nothing.
                    if(!s2empty) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                s2.setProgress(5);
                                s2.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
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
                    // Works for whichever category slot 2 shows, because the tag is built from
                    // cat2's tag when the tap happens.
                    if(s2empty && s2.getProgress() == 5){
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
        s3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: cat7 shown in slot 3 with reverse on and progress 3 gives the thumb for
                // 7 and the label "name: 3".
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
        s3.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if(!s3empty) {
                        Handler handler = new Handler();
                        // Each double tap posts its own reset; a second double tap within 200 ms,
                        // while the flag is still false, posts a second one.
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
                    if(s3empty && s3.getProgress() == 5){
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
        s4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(cat4.getTag() + "reverse", false));
                String text = settingsprefs.getString(cat4.getTag().toString(), "") + ": " + String.valueOf(progress);
                cat4.setText(text);
                s4.setTag("s" + cat4.getTag().toString() + "f");
                // Once false, this flag goes back to true only through the double-tap reset.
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
        s4.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if(!s4empty) {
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
                    // The confirmed single tap fires only after the double-tap window has passed,
                    // so a double tap never also fills the slot with 5.
                    if(s4empty && s4.getProgress() == 5){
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
                // The save runs before the tutorial, so the value is stored whether or not the
                // overlay appears.
                savevalue(seekBar);
                tutoverlay(seekBar);
            }
        });
        s5.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if(!s5empty) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                s5.setProgress(5);
                                s5.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s5.setTag("s" + cat5.getTag().toString() + "e");
                                s5empty = true;
                                // Saving after the tag switch stores 99 even when progress was
                                // already 5 and no change callback fired.
                                savevalue(s5);
                                cat5.setText(settingsprefs.getString(cat5.getTag().toString(), ""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if(s5empty && s5.getProgress() == 5){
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
        s6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(cat6.getTag() + "reverse", false));
                String text = settingsprefs.getString(cat6.getTag().toString(), "") + ": " + String.valueOf(progress);
                cat6.setText(text);
                s6.setTag("s" + cat6.getTag().toString() + "f");
                // Setting this flag false is what lets a later double tap clear slot 6.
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
        s6.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if(!s6empty) {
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
                    // Both tests are needed: an empty slider moved off 5 has already been filled
                    // by the progress listener and is skipped here.
                    if(s6empty && s6.getProgress() == 5){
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
        s7.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(cat7.getTag() + "reverse", false));
                String text = settingsprefs.getString(cat7.getTag().toString(), "") + ": " + String.valueOf(progress);
                cat7.setText(text);
                s7.setTag("s" + cat7.getTag().toString() + "f");
                // The tag is rebuilt on each change, so it stays correct even if this slot's label
                // tag was changed by a new setup.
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
        s7.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if(!s7empty) {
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
                    if(s7empty && s7.getProgress() == 5){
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
        s8.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(cat8.getTag() + "reverse", false));
                String text = settingsprefs.getString(cat8.getTag().toString(), "") + ": " + String.valueOf(progress);
                cat8.setText(text);
                s8.setTag("s" + cat8.getTag().toString() + "f");
                // Marks slot 8 filled on any change, including the reset to 5 inside its own
                // double-tap runnable.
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
        s8.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if(!s8empty) {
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
                    if(s8empty && s8.getProgress() == 5){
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
        s9.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(cat9.getTag() + "reverse", false));
                String text = settingsprefs.getString(cat9.getTag().toString(), "") + ": " + String.valueOf(progress);
                cat9.setText(text);
                // Updates label, tag and flag together, so savevalue and the gesture handlers see
                // the same state.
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
        s9.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if(!s9empty) {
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
                    if(s9empty && s9.getProgress() == 5){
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
        s10.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(cat10.getTag() + "reverse", false));
                String text = settingsprefs.getString(cat10.getTag().toString(), "") + ": " + String.valueOf(progress);
                cat10.setText(text);
                s10.setTag("s" + cat10.getTag().toString() + "f");
                // Slot 10's flag; setFilled also clears it when a restored category lands in this
                // slot.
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
        s10.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if(!s10empty) {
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
                    // Here the tag is set before setProgress; progress is already 5, so neither
                    // order fires onProgressChanged.
                    if(s10empty && s10.getProgress() == 5){
                        s10.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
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
     * Shows the delete-value tutorial at most once per fragment instance while
     * firstLaunchshowcase2 is set. The first call shows it on the given slider, and a click clears
     * the flag. Any later slider release in the same instance also clears the flag, so later
     * fragment instances skip it.
     */
    private void tutoverlay(SeekBar seekBar){
        // The stored flag is read on every call; once cleared, the method does nothing.
        if(settingsprefs.getBoolean("firstLaunchshowcase2", true)) {
            if(!showcase2){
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
                                settingsprefs.edit().putBoolean("firstLaunchshowcase2", false).apply();
                            }
                        })
                        .show();
            }else{
                // Reached on the second release in this instance; clearing here means the overlay
                // is never shown more than once.
                settingsprefs.edit().putBoolean("firstLaunchshowcase2", false).apply();
            }
        }
    }

    /**
     * Picks one of eleven thumb drawables for progress 0 to 10, taken from the colour-blind set
     * when that setting is on. Reversed mirrors the scale to 10 minus progress, so reversed
     * progress 2 gets thumb8. Any other progress leaves the thumb unchanged.
     */
    private void setThumbColor(SeekBar seekBar, int progress, boolean reversed){
        // The colour-blind setting is read on each call, so a change applies at the next progress
        // update.
        if(settingsprefs.getBoolean("colorBlind", false)){
            if(reversed){
                if(progress == 0){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb10cb_selector));
                }else if(progress == 1){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb9cb_selector));
                }else if(progress == 2){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb8cb_selector));
                }else if(progress == 3){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb7cb_selector));
                }else if(progress == 4){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb6cb_selector));
                }else if(progress == 5){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5cb_selector));
                }else if(progress == 6){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb4cb_selector));
                }else if(progress == 7){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb3cb_selector));
                }else if(progress == 8){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb2cb_selector));
                }else if(progress == 9){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb1cb_selector));
                }else if(progress == 10){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb0cb_selector));
                }
            }else{
                if(progress == 0){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb0cb_selector));
                }else if(progress == 1){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb1cb_selector));
                }else if(progress == 2){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb2cb_selector));
                }else if(progress == 3){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb3cb_selector));
                }else if(progress == 4){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb4cb_selector));
                }else if(progress == 5){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5cb_selector));
                }else if(progress == 6){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb6cb_selector));
                }else if(progress == 7){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb7cb_selector));
                }else if(progress == 8){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb8cb_selector));
                }else if(progress == 9){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb9cb_selector));
                }else if(progress == 10){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb10cb_selector));
                }
            }
        }else{
            // Standard drawable set, with the same mirroring when reversed.
            if(reversed){
                if(progress == 0){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb10_selector));
                }else if(progress == 1){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb9_selector));
                }else if(progress == 2){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb8_selector));
                }else if(progress == 3){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb7_selector));
                }else if(progress == 4){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb6_selector));
                }else if(progress == 5){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                }else if(progress == 6){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb4_selector));
                }else if(progress == 7){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb3_selector));
                }else if(progress == 8){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb2_selector));
                }else if(progress == 9){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb1_selector));
                }else if(progress == 10){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb0_selector));
                }
            }else{
                // Unreversed, the drawable number equals the progress.
                if(progress == 0){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb0_selector));
                }else if(progress == 1){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb1_selector));
                }else if(progress == 2){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb2_selector));
                }else if(progress == 3){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb3_selector));
                }else if(progress == 4){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb4_selector));
                }else if(progress == 5){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                }else if(progress == 6){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb6_selector));
                }else if(progress == 7){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb7_selector));
                }else if(progress == 8){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb8_selector));
                }else if(progress == 9){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb9_selector));
                }else if(progress == 10){
                    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb10_selector));
                }
            }
        }
    }

    /**
     * Hides the keyboard, enables saving in edit mode, then saves the slider in every slot. Each
     * savevalue call runs savetodb, and one more runs at the end, so this can make up to eleven
     * database writes.
     */
    public void saveAll(){
        // Hides the keyboard using the note field's window token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(anmerkung.getWindowToken(), 0);
        // Turns on saving in edit mode from here on; the savevalue calls below are the first
        // writes allowed.
        allowSave = true;

        // Walks the positions like setup, but counts only categories enabled for this page, giving
        // each the next slot in turn.
        int layout = 1;
        for(int i = 1; i <= 10; i++){
            // Same default as in setup, so an unset position reads as cat1.
            String cat = settingsprefs.getString("catpos" + i, "cat1");
            if(cat.equals("")){
                continue;
            }

            if(!settingsprefs.getBoolean(cat + "noon", true)){
                continue;
            }

            // The slider's tag, not its slot number, decides which category savevalue updates.
            SeekBar sb = (SeekBar)v.findViewById(getResources().getIdentifier("s" + String.valueOf(layout), "id", getActivity().getPackageName()));
            savevalue(sb);
            layout++;
        }
        // Written once more for a page with no category on for this slot, where the loop saves
        // nothing, so its menstruation flag and note are kept too.
        savetodb();
    }
    /**
     * Copies one slider's state into the intcat field named by its tag: an e tag stores 99, an f
     * tag stores the progress, and any other tag changes nothing. It then saves the whole entry.
     * Example: a slider tagged scat3f at 6 sets intcat3 to 6.
     */
    private void savevalue(SeekBar sb){
        // String.valueOf turns a missing tag into the text "null", which matches no branch.
        String tag = String.valueOf(sb.getTag());

        if(tag.equals("scat1e")){
            intcat1 = 99;
        }else if(tag.equals("scat1f")){
            intcat1 = sb.getProgress();
        }
        if(tag.equals("scat2e")){
            intcat2 = 99;
        }else if(tag.equals("scat2f")){
            intcat2 = sb.getProgress();
        }
        if(tag.equals("scat3e")){
            intcat3 = 99;
        }else if(tag.equals("scat3f")){
            intcat3 = sb.getProgress();
        }
        if(tag.equals("scat4e")){
            intcat4 = 99;
        }else if(tag.equals("scat4f")){
            intcat4 = sb.getProgress();
        }
        if(tag.equals("scat5e")){
            intcat5 = 99;
        }else if(tag.equals("scat5f")){
            intcat5 = sb.getProgress();
        }
        if(tag.equals("scat6e")){
            intcat6 = 99;
        }else if(tag.equals("scat6f")){
            intcat6 = sb.getProgress();
        }
        if(tag.equals("scat7e")){
            intcat7 = 99;
        }else if(tag.equals("scat7f")){
            intcat7 = sb.getProgress();
        }
        if(tag.equals("scat8e")){
            intcat8 = 99;
        }else if(tag.equals("scat8f")){
            intcat8 = sb.getProgress();
        }
        if(tag.equals("scat9e")){
            intcat9 = 99;
        }else if(tag.equals("scat9f")){
            intcat9 = sb.getProgress();
        }
        if(tag.equals("scat10e")){
            intcat10 = 99;
        }else if(tag.equals("scat10f")){
            intcat10 = sb.getProgress();
        }

        // Saves after every single slider, so each call is a full write of all fields.
        savetodb();
    }

    /**
     * Marks the slot of a slider that holds a restored value as filled. The slider is found by
     * its category's tag, so after a reorder its slot differs from the category number.
     */
    private void setFilled(SeekBar sb) {
        // A flag that is already false stays false; only the flag of the slot whose slider is sb
        // changes, compared by reference.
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
     * Moves all ten sliders to 5 and clears the note, leaving tags, thumbs and flags as they are.
     */
    private void resetAllViews(){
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
     * Stores the note, then drops focus, which fires the focus listener that swaps the save bar
     * back, then hides the keyboard. Saving first stores the text as typed, even in edit mode once
     * saveAll has run.
     */
    public void saveComment(){
        savetodb();
        anmerkung.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(anmerkung.getWindowToken(), 0);
    }
}
