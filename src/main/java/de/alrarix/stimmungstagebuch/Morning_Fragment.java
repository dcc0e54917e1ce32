/*
 * Shows one diary page for a single date: up to ten rated categories, a menstruation checkbox and
 * a note. It keeps the database entry with time value 1 for that date in step with what the user
 * sets. setup binds the views, picks the date from the launching intent, loads any stored entry,
 * places the enabled categories into slots in their configured order and attaches listeners; it
 * runs again on every configuration change. Slider, checkbox and note changes pass through
 * savevalue into the intcat fields and then savetodb, which adds, updates or deletes the row. The
 * value 99 marks a category without a value, and slider tags ending in "e" or "f" record whether a
 * slot is empty or filled.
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

public class Morning_Fragment extends Fragment  {

    /**
     * Root of the inflated layout. Every lookup in setup, saveAll and the restore code goes
     * through it, so it must be replaced whenever the layout is rebuilt.
     */
    private View v;
    /**
     * Created anew by each setup call. savetodb and savevalue use it, so neither may run before
     * setup has run once.
     */
    private DatabaseHandler db;
    /**
     * The note field. Its text is read afresh at every save rather than copied into a field, so
     * any save also stores the note as currently typed.
     */
    private EditText anmerkung;
    /**
     * Note text of the stored entry, or "" when there is none. It is used only to fill the note
     * field at the end of setup.
     */
    private String stringanmerkung;
    /**
     * Private store "SETTINGS". It holds category labels under "catN", their order under
     * "catposN", per-page visibility flags ending in "morning", reversal flags ending in
     * "reverse", tutorial flags and the "colorBlind" switch.
     */
    private SharedPreferences settingsprefs;
    private CheckBox mens;
    /**
     * Becomes true once this fragment instance has shown the delete-value tutorial. tutoverlay
     * then turns the tutorial off for good on the next slider release.
     */
    private boolean showcase2;
    /**
     * Slot labels. Slot N shows whichever category the ordering placed there, and each label
     * carries that category's key such as "cat4" as its tag, which the listeners read.
     */
    private TextView cat1,cat2,cat3,cat4,cat5,cat6,cat7,cat8,cat9,cat10;
    /**
     * Slot sliders, paired by number with cat1..cat10. Each is tagged "s" + category key + "e"
     * while empty or + "f" once it holds a value.
     */
    private SeekBar s1,s2,s3,s4,s5,s6,s7,s8,s9,s10;
    /**
     * One value per category, not per slot: 0 to 10 from a slider, or 99 for no value. savetodb
     * writes these ten numbers as they stand.
     */
    private int intcat1,intcat2,intcat3,intcat4,intcat5,intcat6,intcat7,intcat8,intcat9,intcat10;
    /**
     * Date key of the entry being edited. It has the dotted year.month.day form made by setup's
     * formatter, or the string taken from the intent, and is compared by plain string equality.
     */
    private String today = "";
    /**
     * entryexists says whether savetodb should look up and update or delete a row rather than add
     * one. menstruation mirrors the checkbox and is restored from the stored row.
     */
    private Boolean entryexists = false, menstruation = false;
    /**
     * Id of the stored row. savetodb fills it from a fresh lookup before each update.
     */
    private int entryid;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager attaches the returned view. setup
        // must follow this line because all of its lookups go through v.
        v = inflater.inflate(R.layout.main_layout, container, false);
        setup();
        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The content is rebuilt in place for the new configuration rather than relying on the
        // fragment being recreated, so the layout resource matching the new orientation is
        // inflated.
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // getView() returns the root view created by onCreateView, which is reused here as the
        // container for the new content.
        populateViewForOrientation(inflater, (ViewGroup) getView());

    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // Removes the old children first so the fresh inflation does not stack on top of them.
        viewGroup.removeAllViewsInLayout();
        // Because a root is passed, inflate attaches the new layout into viewGroup and returns
        // viewGroup itself. v therefore stays the fragment's root and its lookups find the new
        // children.
        v = inflater.inflate(R.layout.main_layout, viewGroup);

        // setup reloads the stored entry and the settings, binds the fresh views and attaches new
        // listeners. The sNempty flags, allowSave, showcase2 and entryexists keep the values they
        // had before the rebuild.
        setup();
    }

    /**
     * Per-slot flags that are true while that slot's slider holds no value. onProgressChanged and
     * setFilled set them false, and a double tap sets them true. Double tap only acts on a filled
     * slot, and single tap only acts on an empty slot resting at 5.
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
     * Set by saveAll. Until then savetodb writes nothing if the activity was started with the
     * "edit" extra set, so edits to an existing day are held in the fields until saveAll runs.
     */
    private boolean allowSave = false;

    /**
     * Writes the current fields to the database. The page counts as empty when all ten values are
     * 99, the checkbox is off and the note is blank. An empty page deletes an existing row or adds
     * none; otherwise the row is updated or a new one is added. Every slider release, tap action,
     * checkbox change, saveAll and saveComment ends here.
     */
    private void savetodb() {
        // Outside edit mode each change is stored at once. In edit mode nothing is stored until
        // allowSave is true.
        if(!(getActivity().getIntent().getBooleanExtra("edit",false)) || allowSave) {
            if (entryexists) {
                // Überprüfen, ob alle Einträge insgesamt leer sind
                DBEntry e = null;
                // The row is looked up again on each call because addEntry below never stores the
                // id the database assigns. This lookup supplies entryid for the update and the row
                // object for the delete.
                List<DBEntry> entry = db.getAllEntrys();
                for (DBEntry cn : entry) {
                    if (cn.getDate().equals(today)) {
                        // Only a row with time value 1 belongs to this page. Other rows for the
                        // same date are neither read nor changed.
                        if (cn.getTime() == 1) {
                            entryid = cn.getId();
                            e = cn;
                            break;
                        }
                    }
                }
                // Example: on a page whose only value was one slider, double tapping that slider
                // sets its category back to 99. With the checkbox off and the note blank, every
                // condition holds, so the row is deleted instead of being kept with all fields
                // empty.
                if (intcat1 == 99 && intcat2 == 99 && intcat3 == 99 && intcat4 == 99 && intcat5 == 99 &&
                        intcat6 == 99 && intcat7 == 99 && intcat8 == 99 && intcat9 == 99 && intcat10 == 99 &&
                        !(menstruation) && anmerkung.getText().toString().equals("")) {
                    // e is the row found by the loop above; its id is the one the database
                    // currently holds for this date and time.
                    db.deleteEntry(e);
                    // After deletion the next non-empty save goes down the add branch and creates
                    // a fresh row.
                    entryexists = false;
                } else {
                    // The row keeps its id, and all ten values, the flag and the note are written
                    // together, so the row always matches the page as a whole.
                    db.updateEntry(new DBEntry(entryid, today, 1, intcat1, intcat2, intcat3, intcat4, intcat5,
                            intcat6, intcat7, intcat8, intcat9, intcat10, menstruation, anmerkung.getText().toString()));
                }
            } else {
                // Überprüfen, ob alle Einträge leer sind
                if (intcat1 == 99 && intcat2 == 99 && intcat3 == 99 && intcat4 == 99 && intcat5 == 99 &&
                        intcat6 == 99 && intcat7 == 99 && intcat8 == 99 && intcat9 == 99 && intcat10 == 99 &&
                        !(menstruation) && anmerkung.getText().toString().equals("")) {
                    // An empty page with no stored row needs no write, so no blank row is ever
                    // created.
                    entryexists = false;
                } else {
                    // This constructor takes no id, so the database assigns one; the next call
                    // finds it through the lookup above.
                    db.addEntry(new DBEntry(today, 1, intcat1, intcat2, intcat3, intcat4, intcat5, intcat6, intcat7,
                            intcat8, intcat9, intcat10, menstruation, anmerkung.getText().toString()));
                    // Marks the row as present so later changes update it instead of adding a
                    // second row for the same date and time.
                    entryexists = true;
                }
            }
        }
    }

    /**
     * Rebuilds the page for the current v in five stages: bind the views, choose the date, load
     * the stored row into the fields, place categories into slots, and restore stored values onto
     * the sliders. Listeners are attached last, so restoring values fires no listener, causes no
     * save and shows no tutorial. For that reason the restore code sets tags, labels and thumbs by
     * hand.
     */
    private void setup() {
        // Read on every setup call, so a settings change made elsewhere shows up after the next
        // rebuild.
        settingsprefs = getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        // The menstruation and note cards. They are shown or hidden after the stored row is read,
        // so a stored flag or note stays visible even if its card is switched off in the settings.
        CardView menslayout = (CardView) v.findViewById(R.id.menslayout);
        CardView notelayout = (CardView) v.findViewById(R.id.notelayout);


        // Sliders are bound by fixed slot ids. Which category each one represents is decided later
        // by the ordering loop through tags.
        s1 = (SeekBar) v.findViewById(R.id.s1);
        s2 = (SeekBar) v.findViewById(R.id.s2);
        s3 = (SeekBar) v.findViewById(R.id.s3);
        s4 = (SeekBar) v.findViewById(R.id.s4);
        s5 = (SeekBar) v.findViewById(R.id.s5);
        s6 = (SeekBar) v.findViewById(R.id.s6);
        s7 = (SeekBar) v.findViewById(R.id.s7);
        s8 = (SeekBar) v.findViewById(R.id.s8);
        s9 = (SeekBar) v.findViewById(R.id.s9);
        s10 = (SeekBar) v.findViewById(R.id.s10);

        // Label views by fixed slot id. They receive their text and category tag in the ordering
        // loop.
        cat1 = (TextView) v.findViewById(R.id.cat1);
        cat2 = (TextView) v.findViewById(R.id.cat2);
        cat3 = (TextView) v.findViewById(R.id.cat3);
        cat4 = (TextView) v.findViewById(R.id.cat4);
        cat5 = (TextView) v.findViewById(R.id.cat5);
        cat6 = (TextView) v.findViewById(R.id.cat6);
        cat7 = (TextView) v.findViewById(R.id.cat7);
        cat8 = (TextView) v.findViewById(R.id.cat8);
        cat9 = (TextView) v.findViewById(R.id.cat9);
        cat10 = (TextView) v.findViewById(R.id.cat10);

        // menstoggle drives the menstruation field through its listener, and the card around it
        // forwards clicks to it.
        mens = (CheckBox) v.findViewById(R.id.menstoggle);
        anmerkung = (EditText) v.findViewById(R.id.anmerkung);

        // Get Date
        final DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        // Date key of the page; stored rows are matched against it by string equality.
        String realdate = "";
        // The value tutorial needs four things: the first launch has been completed, its own flag
        // is still set, Main_ActionBarActivity.notutorial is off, and the current time is before
        // the configured noon time.
        if(!(settingsprefs.getBoolean("firstLaunch", true))) {
            if(settingsprefs.getBoolean("firstLaunchshowcase1",true)) {
                if(!Main_ActionBarActivity.notutorial) {
                    final DateFormat hourmin = new SimpleDateFormat("HHmm", Locale.getDefault());
                    final Date date2 = Calendar.getInstance().getTime();
                    // Parsing the "HHmm" text as an int turns, for example, 09:30 into 930.
                    int now = Integer.parseInt(hourmin.format(date2));
                    // The stored "HH:mm" time loses its colon: "12:00" becomes 1200. At 930 the
                    // test 930 < 1200 holds and the tutorial shows; at 1415 it does not.
                    int noon = Integer.valueOf(settingsprefs.getString("noondaytimes", "12:00").replace(":", ""));
                    if (now < noon) {
                        // Points at the first slider. A new usage id from the clock means the
                        // library's own once-only record never matches, so the preference flag
                        // alone decides whether the tutorial appears.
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
                                        // The flag is cleared only when the user taps the intro.
                                        // Until then the tutorial can appear on every setup run
                                        // before noon.
                                        settingsprefs.edit().putBoolean("firstLaunchshowcase1", false).apply();
                                    }
                                })
                                .show();
                    }
                }
            }
        }
        // Order of date sources: a "date" extra together with the "edit" flag uses that date, and
        // a "date" extra without "edit" uses today. Without a "date" extra, a notification launch
        // uses "notificationDateintent", and every other launch uses today.
        if(getActivity().getIntent().getStringExtra("date") != null) {
            if(getActivity().getIntent().getBooleanExtra("edit",false)) {
                realdate = (getActivity().getIntent().getStringExtra("date"));
            } else {
                Date date2 = Calendar.getInstance().getTime();
                realdate = formatter.format(date2);
            }
        } else if (getActivity().getIntent().getBooleanExtra("notificationOpen", false)) {
            realdate = getActivity().getIntent().getStringExtra("notificationDateintent");
        } else {
            Date date2 = Calendar.getInstance().getTime();
            realdate = formatter.format(date2);
        }

        // Check if entry for today exists + load values
        final int [] entries = new int[12];
        // A new handler for every setup run; the listeners created below capture this field
        // through the fragment.
        db = new DatabaseHandler(getActivity());
        // The whole table is scanned. The first row whose date and time value 1 match ends the
        // search through the break, so any later duplicate is ignored.
        List<DBEntry> entry = db.getAllEntrys();
        for (DBEntry cn : entry) {
            if (cn.getDate().equals(realdate)) {
                if (cn.getTime() == 1) {
                    entryexists = true;
                    entryid = cn.getId();
                    // Taken from the row, which equals realdate because of the match above.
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
                    // entries mirrors what the stored row holds. Indexes 0 to 9 hold the category
                    // values, where 99 means none; index 10 is 1 when the flag is set and 99
                    // otherwise; index 11 is 1 when the note is non-empty and 99 otherwise. The
                    // array is only used to decide visibility below.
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
                    if (menstruation) {
                        entries[10] = 1;
                    } else {
                        entries[10] = 99;
                    }
                    // A blank note counts as absent, so the note card then depends on the setting
                    // alone.
                    if (!(stringanmerkung.equals(""))) {
                        entries[11] = 1;
                    } else {
                        entries[11] = 99;
                    }
                    break;
                }
            }
        }
        // Without a stored row, every category starts at 99 and the note is blank. entries[10] and
        // entries[11] stay at their initial 0, which is not 1, so the settings alone decide the
        // two cards.
        if(!entryexists) { // Entry for today does not exist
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
            today = realdate;
            for(int i=0; i<10; i++) {
                entries[i] = 99;
            }
        }


        // Slot counter. Shown categories fill slots 1, 2, 3 and so on in catpos order, so slot
        // numbers and category numbers differ once the order is changed. Example: catpos1 "cat4"
        // and catpos2 "cat2", both shown, put cat4 into slot 1 (slider s1 tagged "scat4e") and
        // cat2 into slot 2.
        int layout = 1;
        for(int i=1; i<=10; i++) {
            // Missing position keys read as "cat1". An empty string marks an unused position and
            // is skipped without taking a slot.
            String cat = settingsprefs.getString("catpos" + i, "cat1");
            if(!cat.equals("")) {
                // Category number from its key: "cat7" gives 7, which indexes entries[6].
                int catnr = Integer.parseInt(cat.replace("cat", ""));
                // A category gets a slot when it is enabled for this page (the default) or when
                // the stored row holds a value for it, so stored values are never hidden by a
                // settings change.
                if (settingsprefs.getBoolean(cat + "morning", true) || (entries[catnr-1] != 99)) {
                    // Slot views are found by ids built from the slot number: "catNly" for the
                    // card, "catN" for the label and "sN" for the slider.
                    CardView ll = (CardView) v.findViewById(getResources().getIdentifier("cat" + String.valueOf(layout) + "ly", "id", getActivity().getPackageName()));
                    ll.setVisibility(View.VISIBLE);
                    TextView tv = (TextView) v.findViewById(getResources().getIdentifier("cat" + String.valueOf(layout), "id", getActivity().getPackageName()));
                    // The label shows the category's configured name; the restore code below adds
                    // ": value" when one is stored.
                    tv.setText(settingsprefs.getString(cat, ""));
                    // This tag is what every listener reads to find the category behind the slot,
                    // including its label and its "reverse" flag.
                    tv.setTag(cat);
                    SeekBar sb = (SeekBar) v.findViewById(getResources().getIdentifier("s" + String.valueOf(layout), "id", getActivity().getPackageName()));
                    // Every placed slider starts tagged as empty; the restore code below switches
                    // it to "f" when a value exists.
                    sb.setTag("s" + cat + "e");
                    layout++;
                }
            }
        }
        // The menstruation card is off by default and appears when the setting is on or the stored
        // row has the flag set.
        if(settingsprefs.getBoolean("mensmorning", false) || (entries[10] == 1)) {
            menslayout.setVisibility(View.VISIBLE);
        } else {
            menslayout.setVisibility(View.GONE);
        }
        // The note card is on by default; a stored note forces it on.
        if(settingsprefs.getBoolean("notemorning", true) || (entries[11] == 1)) {
            notelayout.setVisibility(View.VISIBLE);
        } else {
            notelayout.setVisibility(View.GONE);
        }

        // Sets every slider to 5, the same resting position a double tap returns a cleared slider
        // to, and blanks the note before the stored values are applied.
        resetAllViews();

        // The slider is found by its category tag, not its slot, and the local variable hides the
        // field. The tag switches to "f" so savevalue reads its progress later, setFilled marks
        // the right slot, and the label and thumb show the value because no listener is attached
        // yet.
        if(intcat1 != 99) {
            SeekBar s1 = (SeekBar) v.findViewWithTag("scat1e");
            s1.setProgress(intcat1);
            s1.setTag("scat1f");
            setFilled(s1);
            TextView cat1 = (TextView) v.findViewWithTag("cat1");
            String text = (settingsprefs.getString("cat1","")) + ": " + intcat1;
            cat1.setText(text);
            setThumbColor(s1, intcat1, settingsprefs.getBoolean("cat1reverse",false));
        }
        // Same restore for cat2. For example, a stored 3 placed in slot 1 sets s1 to 3, tags it
        // "scat2f" and marks s1empty false.
        if(intcat2 != 99) {
            SeekBar s2 = (SeekBar) v.findViewWithTag("scat2e");
            s2.setProgress(intcat2);
            s2.setTag("scat2f");
            setFilled(s2);
            TextView cat2 = (TextView) v.findViewWithTag("cat2");
            String text = (settingsprefs.getString("cat2","")) + ": " + intcat2;
            cat2.setText(text);
            setThumbColor(s2, intcat2, settingsprefs.getBoolean("cat2reverse",false));
        }
        // intcat3 differs from 99 only when the stored row holds a value, and then the ordering
        // loop gave cat3 a slot because entries[2] is not 99, provided cat3 is among the catpos
        // keys.
        if(intcat3 != 99) {
            SeekBar s3 = (SeekBar) v.findViewWithTag("scat3e");
            s3.setProgress(intcat3);
            s3.setTag("scat3f");
            setFilled(s3);
            TextView cat3 = (TextView) v.findViewWithTag("cat3");
            String text = (settingsprefs.getString("cat3","")) + ": " + intcat3;
            cat3.setText(text);
            setThumbColor(s3, intcat3, settingsprefs.getBoolean("cat3reverse",false));
        }
        // Restore for cat4. The thumb color reads the "cat4reverse" flag, so a reversed category
        // shows the mirrored color for the same number.
        if(intcat4 != 99) {
            SeekBar s4 = (SeekBar) v.findViewWithTag("scat4e");
            s4.setProgress(intcat4);
            s4.setTag("scat4f");
            setFilled(s4);
            TextView cat4 = (TextView) v.findViewWithTag("cat4");
            String text = (settingsprefs.getString("cat4","")) + ": " + intcat4;
            cat4.setText(text);
            setThumbColor(s4, intcat4, settingsprefs.getBoolean("cat4reverse",false));
        }
        // Restore for cat5; the label text is the configured name followed by ": " and the stored
        // number.
        if(intcat5 != 99) {
            SeekBar s5 = (SeekBar) v.findViewWithTag("scat5e");
            s5.setProgress(intcat5);
            s5.setTag("scat5f");
            setFilled(s5);
            TextView cat5 = (TextView) v.findViewWithTag("cat5");
            String text = (settingsprefs.getString("cat5","")) + ": " + intcat5;
            cat5.setText(text);
            setThumbColor(s5, intcat5, settingsprefs.getBoolean("cat5reverse",false));
        }
        // Restore for cat6; setFilled compares against the ten slot fields to find which slot flag
        // to clear.
        if(intcat6 != 99) {
            SeekBar s6 = (SeekBar) v.findViewWithTag("scat6e");
            s6.setProgress(intcat6);
            s6.setTag("scat6f");
            setFilled(s6);
            TextView cat6 = (TextView) v.findViewWithTag("cat6");
            String text = (settingsprefs.getString("cat6","")) + ": " + intcat6;
            cat6.setText(text);
            setThumbColor(s6, intcat6, settingsprefs.getBoolean("cat6reverse",false));
        }
        // Restore for cat7, following the same steps as the blocks above.
        if(intcat7 != 99) {
            SeekBar s7 = (SeekBar) v.findViewWithTag("scat7e");
            s7.setProgress(intcat7);
            s7.setTag("scat7f");
            setFilled(s7);
            TextView cat7 = (TextView) v.findViewWithTag("cat7");
            String text = (settingsprefs.getString("cat7","")) + ": " + intcat7;
            cat7.setText(text);
            setThumbColor(s7, intcat7, settingsprefs.getBoolean("cat7reverse",false));
        }
        // Restore for cat8, following the same steps as the blocks above.
        if(intcat8 != 99) {
            SeekBar s8 = (SeekBar) v.findViewWithTag("scat8e");
            s8.setProgress(intcat8);
            s8.setTag("scat8f");
            setFilled(s8);
            TextView cat8 = (TextView) v.findViewWithTag("cat8");
            String text = (settingsprefs.getString("cat8","")) + ": " + intcat8;
            cat8.setText(text);
            setThumbColor(s8, intcat8, settingsprefs.getBoolean("cat8reverse",false));
        }
        // Restore for cat9, following the same steps as the blocks above.
        if(intcat9 != 99) {
            SeekBar s9 = (SeekBar) v.findViewWithTag("scat9e");
            s9.setProgress(intcat9);
            s9.setTag("scat9f");
            setFilled(s9);
            TextView cat9 = (TextView) v.findViewWithTag("cat9");
            String text = (settingsprefs.getString("cat9","")) + ": " + intcat9;
            cat9.setText(text);
            setThumbColor(s9, intcat9, settingsprefs.getBoolean("cat9reverse",false));
        }
        // Restore for cat10; its tags "scat10e" and "scat10f" are distinct from cat1's, so
        // findViewWithTag cannot confuse the two.
        if(intcat10 != 99) {
            SeekBar s10 = (SeekBar) v.findViewWithTag("scat10e");
            s10.setProgress(intcat10);
            s10.setTag("scat10f");
            setFilled(s10);
            TextView cat10 = (TextView) v.findViewWithTag("cat10");
            String text = (settingsprefs.getString("cat10","")) + ": " + intcat10;
            cat10.setText(text);
            setThumbColor(s10, intcat10, settingsprefs.getBoolean("cat10reverse",false));
        }
        // The checkbox is restored before its listener exists, so setting it here triggers no
        // save.
        if(menstruation != null){
            mens.setChecked(menstruation);
        }
        if(stringanmerkung != null) {
            // Fills the note field blanked by resetAllViews with the stored note, or leaves it
            // blank.
            anmerkung.setText(stringanmerkung);
        }

        // Note Listener
        anmerkung.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Focus on the note swaps the activity's calanalayout bar for the savenotelayout bar,
            // and losing focus swaps them back. Both views belong to the activity and are looked
            // up on each focus change.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Handler on the main thread, used to stagger the steps of the swap.
                final Handler handler = new Handler();
                LinearLayout calanalayout = (LinearLayout) getActivity().findViewById(R.id.calanalayout);
                RelativeLayout savenotelayout = (RelativeLayout) getActivity().findViewById(R.id.savenotelayout);
                final Animation down_out = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out_fast);
                final Animation up_in = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in_fast);
                if (hasFocus) {
                    // Acts only while the bar is on screen, so a repeated focus gain starts no
                    // second animation.
                    if (calanalayout.isShown()) {
                        // The bar slides out at 300 ms and the save bar slides in at 500 ms, so
                        // the two never animate at the same time.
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
                    // Runs only if the save bar is showing. It hides at once, and the other bar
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

        // Menstruation Listener
        mens.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field must be updated before saving because savetodb reads it, not the
                // checkbox.
                menstruation = isChecked;
                savetodb();
            }
        });

        menslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the card toggles the checkbox, whose listener stores the
                // change.
                mens.performClick();

            }
        });

        // Slot 1 finds its category through the label tag, so the same code works whichever
        // category the ordering put into this slot.
        s1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs on every progress change, including setProgress calls made later in
                // code, so any change marks the slot filled and retags it. The double-tap reset
                // depends on overriding this afterwards.
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(String.valueOf(cat1.getTag()) + "reverse",false));
                String text = (settingsprefs.getString(cat1.getTag().toString(),"")) + ": " + String.valueOf(progress);
                cat1.setText(text);
                // Example: slot 1 holding cat4, dragged to 7, gets the tag "scat4f" and the label
                // "name: 7"; savevalue later sets intcat4 to 7.
                s1.setTag("s" + cat1.getTag().toString() + "f");
                s1empty = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is stored once on release, not at every step of a drag; then the
                // delete tutorial may be offered.
                savevalue(seekBar);
                tutoverlay(seekBar);
            }
        });
        // Returning false from onTouch leaves the SeekBar's own touch handling in place, so
        // dragging works while the detector also watches for taps.
        s1.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // if not already empty, clear the value
                    if(!(s1empty)) {
                        // The reset runs 200 ms later. The SeekBar also handles the taps and may
                        // move the thumb, which marks the slot filled, so the delayed reset is the
                        // last change made.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Progress is set first because a change from another value fires
                                // onProgressChanged, which marks the slot filled. The lines after
                                // it then mark it empty again, so this order must stay.
                                s1.setProgress(5);
                                // The empty thumb replaces the colored one that onProgressChanged
                                // may just have set.
                                s1.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s1empty = true;
                                s1.setTag("s" + cat1.getTag().toString() + "e");
                                // With the tag ending in "e", savevalue sets the category to 99,
                                // and the page may become empty and be deleted.
                                savevalue(s1);
                                cat1.setText(settingsprefs.getString(cat1.getTag().toString(),""));
                            }
                        }, 200);
                    }
                    // Returning false leaves the gesture unconsumed, matching onTouch, which
                    // ignores the result anyway.
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // if empty and at 5, set the value 5
                    if(s1empty && s1.getProgress() == 5) {
                        // Dragging from 5 to 5 fires no progress change, so a tap on an empty
                        // slider resting at 5 is how the value 5 gets recorded. The thumb is set
                        // by hand because setProgress(5) at 5 calls no listener.
                        s1.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s1.setProgress(5);
                        s1.setTag("s" + cat1.getTag().toString() + "f");
                        s1empty = false;
                        // Stores 5 for the category in this slot, adding a row if the page was
                        // empty.
                        savevalue(s1);
                        String text = (settingsprefs.getString(cat1.getTag().toString(),"")) + ": 5";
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

        // Slot 2 works like slot 1. Example: slot 2 holding cat2 released at 3 is tagged "scat2f",
        // and savevalue sets intcat2 to 3.
        s2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(String.valueOf(cat2.getTag()) + "reverse",false));
                String text = (settingsprefs.getString(cat2.getTag().toString(),"")) + ": " + String.valueOf(progress);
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
                    // if not already empty, clear the value
                    if (!(s2empty)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Progress first, then the empty thumb, tag and flag, so a change
                                // fired by setProgress cannot leave slot 2 marked filled.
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
                    // if empty and at 5, set the value 5
                    if (s2empty && s2.getProgress() == 5) {
                        // Records the value 5 for an empty slot 2 resting at 5, which no drag can
                        // do.
                        s2.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s2.setProgress(5);
                        s2.setTag("s" + cat2.getTag().toString() + "f");
                        s2empty = false;
                        savevalue(s2);
                        String text = (settingsprefs.getString(cat2.getTag().toString(),"")) + ": 5";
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
        // Slot 3 listener. Example: if slot 3 holds cat9 and is moved to 10, the label reads
        // "name: 10" and the tag becomes "scat9f".
        s3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(String.valueOf(cat3.getTag()) + "reverse",false));
                String text = (settingsprefs.getString(cat3.getTag().toString(),"")) + ": " + String.valueOf(progress);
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
                    // if not already empty, clear the value
                    if(!(s3empty)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Same reset order as slot 1: setProgress may fire
                                // onProgressChanged, and the following lines undo its filled mark.
                                s3.setProgress(5);
                                s3.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s3.setTag("s" + cat3.getTag().toString() + "e");
                                s3empty = true;
                                savevalue(s3);
                                cat3.setText(settingsprefs.getString(cat3.getTag().toString(),""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // if empty and at 5, set the value 5
                    if(s3empty && s3.getProgress() == 5) {
                        // A single tap on an empty slot 3 at 5 stores 5; on a filled slot or any
                        // other position it does nothing.
                        s3.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s3.setProgress(5);
                        s3.setTag("s" + cat3.getTag().toString() + "f");
                        s3empty = false;
                        savevalue(s3);
                        String text = (settingsprefs.getString(cat3.getTag().toString(),"")) + ": 5";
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
        // Slot 4 listener; the reverse flag is looked up by the category key held in cat4's tag,
        // not by the slot number.
        s4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(String.valueOf(cat4.getTag()) + "reverse",false));
                String text = (settingsprefs.getString(cat4.getTag().toString(),"")) + ": " + String.valueOf(progress);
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
        s4.setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // if not already empty, clear the value
                    if(!(s4empty)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clears slot 4's category to 99 after the delay; a slot that is
                                // already empty is ignored by the check above.
                                s4.setProgress(5);
                                s4.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s4.setTag("s" + cat4.getTag().toString() + "e");
                                s4empty = true;
                                savevalue(s4);
                                cat4.setText(settingsprefs.getString(cat4.getTag().toString(),""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // if empty and at 5, set the value 5
                    if(s4empty && s4.getProgress() == 5) {
                        // Records the value 5 for an empty slot 4 resting at 5.
                        s4.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s4.setProgress(5);
                        s4.setTag("s" + cat4.getTag().toString() + "f");
                        s4empty = false;
                        savevalue(s4);
                        String text = (settingsprefs.getString(cat4.getTag().toString(),"")) + ": 5";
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
        // Slot 5 listener. The sliders all start at 5, so touching slot 5 without moving it leaves
        // the slot empty until a single tap.
        s5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(String.valueOf(cat5.getTag()) + "reverse",false));
                String text = (settingsprefs.getString(cat5.getTag().toString(),"")) + ": " + String.valueOf(progress);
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
        s5.setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // if not already empty, clear the value
                    if(!(s5empty)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Progress first, then the empty marks, so slot 5 ends up empty
                                // even if the double tap had moved the thumb.
                                s5.setProgress(5);
                                s5.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s5.setTag("s" + cat5.getTag().toString() + "e");
                                s5empty = true;
                                savevalue(s5);
                                cat5.setText(settingsprefs.getString(cat5.getTag().toString(),""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // if empty and at 5, set the value 5
                    if(s5empty && s5.getProgress() == 5) {
                        // Records the value 5 for an empty slot 5 resting at 5.
                        s5.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s5.setProgress(5);
                        s5.setTag("s" + cat5.getTag().toString() + "f");
                        s5empty = false;
                        savevalue(s5);
                        String text = (settingsprefs.getString(cat5.getTag().toString(),"")) + ": 5";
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
        // Slot 6 listener; any change marks s6empty false, which enables the double-tap clear.
        s6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(String.valueOf(cat6.getTag()) + "reverse",false));
                String text = (settingsprefs.getString(cat6.getTag().toString(),"")) + ": " + String.valueOf(progress);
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
        s6.setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // if not already empty, clear the value
                    if(!(s6empty)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Returns slot 6 to the resting position 5 with the empty thumb
                                // and stores 99 for its category.
                                s6.setProgress(5);
                                s6.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s6.setTag("s" + cat6.getTag().toString() + "e");
                                s6empty = true;
                                savevalue(s6);
                                cat6.setText(settingsprefs.getString(cat6.getTag().toString(),""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // if empty and at 5, set the value 5
                    if(s6empty && s6.getProgress() == 5) {
                        // Records the value 5 for an empty slot 6 resting at 5.
                        s6.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s6.setProgress(5);
                        s6.setTag("s" + cat6.getTag().toString() + "f");
                        s6empty = false;
                        savevalue(s6);
                        String text = (settingsprefs.getString(cat6.getTag().toString(),"")) + ": 5";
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
        // Slot 7 listener. Example: with cat1 in slot 7 and a "cat1reverse" flag set, moving to 2
        // shows the thumb drawn for 8.
        s7.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(String.valueOf(cat7.getTag()) + "reverse",false));
                String text = (settingsprefs.getString(cat7.getTag().toString(),"")) + ": " + String.valueOf(progress);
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
        s7.setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // if not already empty, clear the value
                    if(!(s7empty)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Same clear sequence as the other slots; savevalue reads the "e"
                                // tag set just before it.
                                s7.setProgress(5);
                                s7.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s7.setTag("s" + cat7.getTag().toString() + "e");
                                s7empty = true;
                                savevalue(s7);
                                cat7.setText(settingsprefs.getString(cat7.getTag().toString(),""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // if empty and at 5, set the value 5
                    if(s7empty && s7.getProgress() == 5) {
                        // Records the value 5 for an empty slot 7 resting at 5.
                        s7.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s7.setProgress(5);
                        s7.setTag("s" + cat7.getTag().toString() + "f");
                        s7empty = false;
                        savevalue(s7);
                        String text = (settingsprefs.getString(cat7.getTag().toString(),"")) + ": 5";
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
        // Slot 8 listener, following the same pattern as the other slots.
        s8.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(String.valueOf(cat8.getTag()) + "reverse",false));
                String text = (settingsprefs.getString(cat8.getTag().toString(),"")) + ": " + String.valueOf(progress);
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
        s8.setOnTouchListener(new View.OnTouchListener() {


            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // if not already empty, clear the value
                    if(!(s8empty)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clears slot 8 after the delay, with the same order of steps as
                                // slot 1.
                                s8.setProgress(5);
                                s8.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s8.setTag("s" + cat8.getTag().toString() + "e");
                                s8empty = true;
                                savevalue(s8);
                                cat8.setText(settingsprefs.getString(cat8.getTag().toString(),""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // if empty and at 5, set the value 5
                    if(s8empty && s8.getProgress() == 5) {
                        // Records the value 5 for an empty slot 8 resting at 5.
                        s8.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s8.setProgress(5);
                        s8.setTag("s" + cat8.getTag().toString() + "f");
                        s8empty = false;
                        savevalue(s8);
                        String text = (settingsprefs.getString(cat8.getTag().toString(),"")) + ": 5";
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
        // Slot 9 listener, following the same pattern as the other slots.
        s9.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(String.valueOf(cat9.getTag()) + "reverse",false));
                String text = (settingsprefs.getString(cat9.getTag().toString(),"")) + ": " + String.valueOf(progress);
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
        s9.setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // if not already empty, clear the value
                    if(!(s9empty)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clears slot 9 after the delay, with the same order of steps as
                                // slot 1.
                                s9.setProgress(5);
                                s9.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s9.setTag("s" + cat9.getTag().toString() + "e");
                                s9empty = true;
                                savevalue(s9);
                                cat9.setText(settingsprefs.getString(cat9.getTag().toString(),""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // if empty and at 5, set the value 5
                    if(s9empty && s9.getProgress() == 5) {
                        // Records the value 5 for an empty slot 9 resting at 5.
                        s9.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s9.setProgress(5);
                        s9.setTag("s" + cat9.getTag().toString() + "f");
                        s9empty = false;
                        savevalue(s9);
                        String text = (settingsprefs.getString(cat9.getTag().toString(),"")) + ": 5";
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
        // Slot 10 listener, following the same pattern as the other slots.
        s10.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbColor(seekBar, progress, settingsprefs.getBoolean(String.valueOf(cat10.getTag()) + "reverse",false));
                String text = (settingsprefs.getString(cat10.getTag().toString(),"")) + ": " + String.valueOf(progress);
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
        s10.setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // if not already empty, clear the value
                    if(!(s10empty)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clears slot 10 after the delay, with the same order of steps as
                                // slot 1.
                                s10.setProgress(5);
                                s10.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
                                s10.setTag("s" + cat10.getTag().toString() + "e");
                                s10empty = true;
                                savevalue(s10);
                                cat10.setText(settingsprefs.getString(cat10.getTag().toString(),""));
                            }
                        }, 200);
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // if empty and at 5, set the value 5
                    if(s10empty && s10.getProgress() == 5) {
                        // Here the tag is set before setProgress. At 5, setProgress fires no
                        // listener, so the order makes no difference in this case.
                        s10.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                        s10.setTag("s" + cat10.getTag().toString() + "f");
                        s10.setProgress(5);
                        s10empty = false;
                        savevalue(s10);
                        String text = (settingsprefs.getString(cat10.getTag().toString(),"")) + ": 5";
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
     * On the first slider release while the "firstLaunchshowcase2" flag is set, shows a tip on
     * that slider about deleting values. The next release in the same fragment instance clears the
     * flag even if the tip was never tapped, so the tip appears at most once per instance.
     */
    private void tutoverlay(final SeekBar seek) {
        if(settingsprefs.getBoolean("firstLaunchshowcase2", true)) {
            if(!(showcase2)) {
                showcase2 = true;
                // A new usage id from the clock keeps the library's once-only record from
                // blocking; showcase2 and the preference decide instead.
                new MaterialIntroView.Builder(getActivity())
                        .enableDotAnimation(true)
                        .enableIcon(false)
                        .setFocusGravity(FocusGravity.CENTER)
                        .setFocusType(Focus.MINIMUM)
                        .setDelayMillis(100)
                        .enableFadeAnimation(true)
                        .performClick(false)
                        .setInfoText(getActivity().getString(R.string.deletevaluetext))
                        .setTarget(seek)
                        .setTargetPadding(30)
                        .dismissOnTouch(true)
                        .setUsageId(String.valueOf(System.currentTimeMillis()))
                        .setListener(new MaterialIntroListener() {
                            @Override
                            public void onUserClicked(String materialIntroViewId) {
                                // Tapping the tip turns it off for every later page.
                                settingsprefs.edit().putBoolean("firstLaunchshowcase2", false).apply();
                            }
                        })
                        .show();
            } else {
                // Second release after the tip was shown: the tutorial is turned off without
                // waiting for a tap.
                settingsprefs.edit().putBoolean("firstLaunchshowcase2", false).apply();
            }
        }
    }

    /**
     * Chooses the thumb drawable for a progress of 0 to 10. reverse mirrors the scale, so progress
     * p uses the drawable for 10 − p; for example, reversed 3 uses thumb7. "colorBlind" switches
     * to the "cb" set. A progress outside 0 to 10 leaves the thumb unchanged.
     */
    private void setThumbColor(SeekBar sb, int progress, boolean reverse) {
        if(settingsprefs.getBoolean("colorBlind",false)) {
            // Color-blind set, mirrored: 0 gets thumb10cb and 10 gets thumb0cb.
            if (reverse) {
                if (progress == 0) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb10cb_selector));
                } else if (progress == 1) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb9cb_selector));
                } else if (progress == 2) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb8cb_selector));
                } else if (progress == 3) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb7cb_selector));
                } else if (progress == 4) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb6cb_selector));
                } else if (progress == 5) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5cb_selector));
                } else if (progress == 6) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb4cb_selector));
                } else if (progress == 7) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb3cb_selector));
                } else if (progress == 8) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb2cb_selector));
                } else if (progress == 9) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb1cb_selector));
                } else if (progress == 10) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb0cb_selector));
                }
            } else {
                // Color-blind set in plain order: progress p gets thumbpcb.
                if (progress == 0) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb0cb_selector));
                } else if (progress == 1) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb1cb_selector));
                } else if (progress == 2) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb2cb_selector));
                } else if (progress == 3) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb3cb_selector));
                } else if (progress == 4) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb4cb_selector));
                } else if (progress == 5) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5cb_selector));
                } else if (progress == 6) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb6cb_selector));
                } else if (progress == 7) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb7cb_selector));
                } else if (progress == 8) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb8cb_selector));
                } else if (progress == 9) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb9cb_selector));
                } else if (progress == 10) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb10cb_selector));
                }
            }
        } else {
            // Normal set, mirrored, so a reversed category shows the color of 10 − p.
            if (reverse) {
                if (progress == 0) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb10_selector));
                } else if (progress == 1) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb9_selector));
                } else if (progress == 2) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb8_selector));
                } else if (progress == 3) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb7_selector));
                } else if (progress == 4) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb6_selector));
                } else if (progress == 5) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                } else if (progress == 6) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb4_selector));
                } else if (progress == 7) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb3_selector));
                } else if (progress == 8) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb2_selector));
                } else if (progress == 9) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb1_selector));
                } else if (progress == 10) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb0_selector));
                }
            } else {
                // Normal set in plain order, the default for categories without a reverse flag.
                if (progress == 0) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb0_selector));
                } else if (progress == 1) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb1_selector));
                } else if (progress == 2) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb2_selector));
                } else if (progress == 3) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb3_selector));
                } else if (progress == 4) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb4_selector));
                } else if (progress == 5) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
                } else if (progress == 6) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb6_selector));
                } else if (progress == 7) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb7_selector));
                } else if (progress == 8) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb8_selector));
                } else if (progress == 9) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb9_selector));
                } else if (progress == 10) {
                    sb.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb10_selector));
                }
            }
        }
    }

    /**
     * Saves the whole page on request. It hides the keyboard, opens saving for edit mode, then
     * walks the category order and stores each enabled slot's slider. This loop checks only the
     * "morning" setting, not stored values, when counting slots.
     */
    public void saveAll() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard opened for the note field, using that field's window.
        imm.hideSoftInputFromWindow(anmerkung.getWindowToken(), 0);
        // Must be set before the savevalue calls below, or in edit mode they would write nothing.
        allowSave = true;
        int layout = 1;
        for(int i=1; i<=10; i++) {
            // Same key and default as setup's ordering loop, so enabled categories map to the same
            // slot numbers there and here.
            String cat = settingsprefs.getString("catpos" + i, "cat1");
            if(!cat.equals("")) {
                if (settingsprefs.getBoolean(cat + "morning", true)) {
                    SeekBar sb = (SeekBar) v.findViewById(getResources().getIdentifier("s" + String.valueOf(layout), "id", getActivity().getPackageName()));
                    // Each call updates one category field and runs savetodb, so the row is
                    // written once per enabled slot.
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
     * Maps a slider's tag to its category. A tag ending in "e" sets that category to 99, and one
     * ending in "f" copies the current progress. Example: "scat6f" at progress 8 sets intcat6 to
     * 8. The ten tags are distinct, so at most one branch matches; an unknown tag changes nothing
     * but still reaches savetodb.
     */
    private void savevalue(SeekBar sb) {
        // String.valueOf turns a missing tag into "null", which matches no branch.
        String tag = String.valueOf(sb.getTag());
        if(tag.equals("scat1e")) {
            intcat1 = 99;
        } else if(tag.equals("scat1f")){
            intcat1 = sb.getProgress();
        }
        if(tag.equals("scat2e")) {
            intcat2 = 99;
        } else if(tag.equals("scat2f")){
            intcat2 = sb.getProgress();
        }
        if(tag.equals("scat3e")) {
            intcat3 = 99;
        } else if(tag.equals("scat3f")){
            intcat3 = sb.getProgress();
        }
        if(tag.equals("scat4e")) {
            intcat4 = 99;
        } else if(tag.equals("scat4f")){
            intcat4 = sb.getProgress();
        }
        if(tag.equals("scat5e")) {
            intcat5 = 99;
        } else if(tag.equals("scat5f")){
            intcat5 = sb.getProgress();
        }
        if(tag.equals("scat6e")) {
            intcat6 = 99;
        } else if(tag.equals("scat6f")){
            intcat6 = sb.getProgress();
        }
        if(tag.equals("scat7e")) {
            intcat7 = 99;
        } else if(tag.equals("scat7f")){
            intcat7 = sb.getProgress();
        }
        if(tag.equals("scat8e")) {
            intcat8 = 99;
        } else if(tag.equals("scat8f")){
            intcat8 = sb.getProgress();
        }
        if(tag.equals("scat9e")) {
            intcat9 = 99;
        } else if(tag.equals("scat9f")){
            intcat9 = sb.getProgress();
        }
        if(tag.equals("scat10e")) {
            intcat10 = 99;
        } else if(tag.equals("scat10f")){
            intcat10 = sb.getProgress();
        }
        savetodb();
    }

    /**
     * Marks the slot of a slider that holds a restored value as filled. The slider is found by
     * its category's tag, so after a reorder its slot differs from the category number.
     */
    private void setFilled(SeekBar sb) {
        // Flags only move from true to false here, so earlier marks survive. Example: sb is the
        // field s3, so only s3empty becomes false and the other nine keep their values.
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
     * Puts every slider at 5, the resting position for empty slots, and blanks the note. setup
     * calls it before restoring values and before listeners exist, so it stores nothing.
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
     * Stores the page, including the note as typed, then leaves the note field. In edit mode
     * before saveAll, savetodb writes nothing.
     */
    public void saveComment() {
        savetodb();
        // Clearing focus fires the note's focus listener with hasFocus false, which hides the save
        // bar and brings calanalayout back.
        anmerkung.clearFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard, using the window of the note field that just lost focus.
        imm.hideSoftInputFromWindow(anmerkung.getWindowToken(), 0);
    }

}
