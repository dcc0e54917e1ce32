/*
 * Feeds a drag-and-drop list of diary categories, where each item is a Pair of a stable id and a
 * numeric category code stored as text. Binding reads the SharedPreferences file "SETTINGS" to
 * draw each row. Codes 111 and 222 become fixed rows with their own icons and preference keys, and
 * every other code becomes a user category with a name, a tinted colour dot and a visible drag
 * handle. Each row's menu opens edit and delete dialogs that write back to those preferences;
 * deletion and scale reversal then run as AsyncTasks that rewrite every DatabaseHandler entry and,
 * for deletion, rebuild the saved "catposN" order. mContext and settingsprefs are set only in
 * onCreateViewHolder, so every other method relies on a holder having been created first.
 */
package de.alrarix.stimmungstagebuch;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.slider.LightnessSlider;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

/**
 * getUniqueItemId returns the Pair's first value and onBindViewHolder runs Integer.parseInt on its
 * second, so a non-numeric second value throws NumberFormatException during binding.
 */
public class Item_Adapter
        extends DragItemAdapter<Pair<Long, String>, Item_Adapter.ViewHolder> {

    /**
     * Layout inflated for every row; it must contain the ids ViewHolder looks up, and cat_type may
     * be absent because binding checks for a null mCatTypeText.
     */
    private int mLayoutId;
    /**
     * Passed to the library ViewHolder together with mDragOnLongPress, which decides how a drag
     * starts on a row.
     */
    private int mGrabHandleId;
    private final boolean mDragOnLongPress;
    /**
     * Activity the tutorial views attach to; dialogs, popups and resource lookups use mContext
     * instead.
     */
    private final Activity activityContext;
    /**
     * Assigned in onCreateViewHolder, not in the constructor; it holds category names, colours,
     * time-of-day flags, reverse and dayaverage flags, the catpos order keys and the tutorial
     * flag.
     */
    private SharedPreferences settingsprefs;
    /**
     * Context of the RecyclerView parent, captured again on each onCreateViewHolder; dialogs,
     * popups, colour lookups and both async tasks read it.
     */
    private Context mContext;
    /**
     * Counts tutorial starts by this adapter instance; it never exceeds 1, so rebinding rows or
     * scrolling does not start the tour again.
     */
    private int count = 0;
    /**
     * setHasStableIds(true) depends on getUniqueItemId returning the Pair's first value, so the
     * first values in the list must be distinct. The item list set here is later shortened by
     * AsyncTaskRunnerDelete.
     */
    public Item_Adapter(Activity activity, ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        super();
        activityContext = activity;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Overwrites the shared mContext and settingsprefs on every call; binding reads both, so
        // no row can bind before the first holder exists.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        settingsprefs = mContext.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        return new ViewHolder(view);
    }

    /**
     * Turns the category code in the item's second value into a row: it picks the label, icon,
     * drag-handle state and text colour. It then stores three tags that the click handlers read
     * back later instead of relying on captured values.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final String text;
        final int cat;
        // 111 and 222 select the two fixed rows; any other number N is treated as a user category
        // with keys such as "catN", "catNcolor" and "catNmorning".
        cat = Integer.parseInt(mItemList.get(position).second);
        Log.d("stb", "generating cat: " + cat + " position: " + position);
        // A reused holder may still carry the colour tag of the category it showed before.
        holder.mImageButton.setTag(null);
        // Fixed row backed by the "mens" preference keys: the icon follows the colorBlind flag,
        // and the drag handle is hidden and disabled so this row cannot be grabbed.
        if (cat == 111) {
            text = mContext.getString(R.string.logmens);
            Drawable myIcon;
            if (settingsprefs.getBoolean("colorBlind", false)) {
                myIcon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.menscolorindicatorcb, null);
            } else {
                myIcon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.menscolorindicator, null);
            }
            holder.mImageButton.setImageDrawable(myIcon);
            holder.mGrabView.setVisibility(View.INVISIBLE);
            holder.mGrabView.setEnabled(false);
            if (holder.mCatTypeText != null) {
                holder.mCatTypeText.setText(mContext.getString(R.string.mens));
            } else {
                holder.mText.setText(mContext.getString(R.string.mens));
            }
            // The row turns grey only when all three time-of-day flags are false. Each flag
            // defaults to false here, so before any of them is saved this row shows grey.
            if (!settingsprefs.getBoolean("mensmorning",false) && !settingsprefs.getBoolean("mensnoon",false) && !settingsprefs.getBoolean("mensevening",false)) {
                holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                if (holder.mCatTypeText != null) {
                    holder.mCatTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                }
            } else {
                holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                if (holder.mCatTypeText != null) {
                    holder.mCatTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                }
            }
        } else if (cat == 222) {
            text = mContext.getString(R.string.addnotetoentry);
            Drawable myIcon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.comment, null);
            holder.mImageButton.setImageDrawable(myIcon);
            holder.mGrabView.setVisibility(View.INVISIBLE);
            holder.mGrabView.setEnabled(false);
            if (holder.mCatTypeText != null) {
                holder.mCatTypeText.setText(mContext.getString(R.string.comment));
            } else {
                holder.mText.setText(mContext.getString(R.string.comment));
            }
            // Same grey rule, but these flags default to true, so the note row stays black unless
            // all three were saved as false.
            if (!settingsprefs.getBoolean("notemorning",true) && !settingsprefs.getBoolean("notenoon",true) && !settingsprefs.getBoolean("noteevening",true)) {
                holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                if (holder.mCatTypeText != null) {
                    holder.mCatTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                }
            } else {
                holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                if (holder.mCatTypeText != null) {
                    holder.mCatTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                }
            }
        } else {
            // User category: the name comes from "catN" (empty if never saved) and the colour from
            // "catNcolor", falling back to line1 for every N. SRC_ATOP tints only the circle's own
            // pixels.
            text = settingsprefs.getString("cat" + cat, "");
            int color = settingsprefs.getInt("cat" + cat + "color",ContextCompat.getColor(mContext, R.color.line1));
            Drawable myIcon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.colorindicatorcircle, null);
            PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
            if (myIcon != null) {
                myIcon.setColorFilter(color, mMode);
            }
            holder.mImageButton.setImageDrawable(myIcon);
            // The tag is the preference key the colour picker reads and writes, for example
            // "cat4color"; a non-null tag is what lets the click listener open the picker.
            holder.mImageButton.setTag("cat" + cat + "color");
            holder.mGrabView.setVisibility(View.VISIBLE);
            holder.mGrabView.setEnabled(true);
            if (holder.mCatTypeText != null) {
                holder.mCatTypeText.setText(mContext.getString(R.string.usercat));
            }
            // Example: with cat3morning, cat3noon and cat3evening all saved as false, the label
            // turns grey; a key that was never saved counts as true and keeps it black.
            if (!settingsprefs.getBoolean("cat" + cat + "morning", true) && !settingsprefs.getBoolean("cat" + cat + "noon", true) && !settingsprefs.getBoolean("cat" + cat + "evening", true)) {
                holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                if (holder.mCatTypeText != null) {
                    holder.mCatTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                }
            } else {
                holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                if (holder.mCatTypeText != null) {
                    holder.mCatTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                }
            }
        }
        // Runs after every branch, so the main label always ends up as text. itemView keeps the
        // code for the menu handler, and mCatLayout keeps the bind position for deletion.
        holder.mText.setText(text);
        holder.itemView.setTag(cat);
        holder.mCatLayout.setTag(position);
        Log.d("stb", "add cat " + cat + " at pos " + position);

        // Tints the menu icon black with MULTIPLY, and the drag icon too when the layout has no
        // cat_type view.
        holder.mMenu.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        if (holder.mCatTypeText == null) {
            holder.mDragItem.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        }

        // The tag is null for both fixed rows because it is cleared at the start of every bind, so
        // only user categories open the colour picker.
        holder.mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    colorPickerDialog(holder.mImageButton);
                }
            }
        });

        final ImageButton menu = holder.mMenu;
        holder.mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mContext, menu);
                // Reads the code back from itemView's tag, so the popup follows whatever category
                // the holder was last bound to.
                int cat = Integer.parseInt(holder.itemView.getTag().toString());

                // Only user categories get the menu that offers delete; the fixed rows get the
                // variant without it.
                if (cat != 111 && cat != 222) {
                    popup.getMenuInflater().inflate(R.menu.cat_menu, popup.getMenu());
                } else {
                    popup.getMenuInflater().inflate(R.menu.cat_menu_no_delete, popup.getMenu());
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        String edit = mContext.getResources().getString(R.string.edit);
                        String delete = mContext.getResources().getString(R.string.delete);
                        // Menu items are told apart by comparing their titles with the localized
                        // edit and delete strings, so the menu resources must show exactly those
                        // texts.
                        if (item.getTitle().toString().equals(edit)) {
                            final Dialog dialog = new Dialog(mContext);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.category_dialog);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setCancelable(true);

                            setDialogSize(dialog);

                            final TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
                            final TextView save = (TextView) dialog.findViewById(R.id.save);
                            final EditText editText = (EditText) dialog.findViewById(R.id.editText);
                            // Pre-fills the name from the row's current label and places the
                            // cursor at its end.
                            editText.setText(holder.mText.getText());
                            editText.setSelection(editText.getText().length());
                            final CheckBox morning = (CheckBox) dialog.findViewById(R.id.morning);
                            final CheckBox noon = (CheckBox) dialog.findViewById(R.id.noon);
                            final CheckBox evening = (CheckBox) dialog.findViewById(R.id.evening);
                            final CheckBox dayaverage = (CheckBox) dialog.findViewById(R.id.dayaverage);
                            final CheckBox reversescale = (CheckBox) dialog.findViewById(R.id.reversescale);

                            // Loads the checkboxes with the same defaults the binding uses: false
                            // for the mens row, true for the note row and for user categories.
                            if (cat == 111) {
                                morning.setChecked(settingsprefs.getBoolean("mensmorning", false));
                                noon.setChecked(settingsprefs.getBoolean("mensnoon", false));
                                evening.setChecked(settingsprefs.getBoolean("mensevening", false));
                            } else if (cat == 222) {
                                morning.setChecked(settingsprefs.getBoolean("notemorning", true));
                                noon.setChecked(settingsprefs.getBoolean("notenoon", true));
                                evening.setChecked(settingsprefs.getBoolean("noteevening", true));
                            } else {
                                morning.setChecked(settingsprefs.getBoolean("cat" + cat + "morning", true));
                                noon.setChecked(settingsprefs.getBoolean("cat" + cat + "noon", true));
                                evening.setChecked(settingsprefs.getBoolean("cat" + cat + "evening", true));
                            }

                            // The dayaverage and reverse options apply only to user categories;
                            // for the fixed rows the section is hidden and the name field is
                            // locked.
                            if (cat != 111 && cat != 222) {
                                dayaverage.setChecked(settingsprefs.getBoolean("cat" + cat + "dayaverage", true));
                                reversescale.setChecked(settingsprefs.getBoolean("cat" + cat + "reverse", false));
                            } else {
                                LinearLayout othersection = (LinearLayout) dialog.findViewById(R.id.othersection);
                                othersection.setVisibility(View.GONE);
                                editText.setEnabled(false);
                            }
                            // A one-element array lets the nested dialog listeners set a flag that
                            // the save handler reads later. It starts false, so the database is
                            // rewritten only after the user confirms in the nested dialog.
                            final boolean convertscale[] = {false};
                            // Fires on every change in either direction. The question is asked
                            // only when "catN" holds a non-empty saved name; for an unnamed
                            // category convertscale stays false.
                            reversescale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (!settingsprefs.getString("cat" + cat, "").equals("")) {
                                        final Dialog dialog = new Dialog(mContext);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.rename_dialog);
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.setCancelable(true);

                                        final TextView ok = (TextView) dialog.findViewById(R.id.save);
                                        final TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
                                        final TextView title = (TextView) dialog.findViewById(R.id.title);
                                        final TextView text = (TextView) dialog.findViewById(R.id.text);
                                        final EditText editText = (EditText) dialog.findViewById(R.id.editText);
                                        editText.setVisibility(View.GONE);
                                        cancel.setText(R.string.no);
                                        ok.setText(mContext.getString(R.string.yes));
                                        title.setText(R.string.reverse_cat_scale);
                                        text.setText(R.string.reverse_cat_scale_text);

                                        // Yes only sets the flag; nothing is converted until the
                                        // edit dialog's save button is pressed.
                                        ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                convertscale[0] = true;
                                                dialog.dismiss();
                                            }
                                        });

                                        cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                convertscale[0] = false;
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    }
                                }
                            });

                            save.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each key is written with its own apply. For user categories
                                    // the name comes from the text field, so an empty field saves
                                    // an empty name.
                                    if (cat == 111) {
                                        settingsprefs.edit().putBoolean("mensmorning", morning.isChecked()).apply();
                                        settingsprefs.edit().putBoolean("mensnoon", noon.isChecked()).apply();
                                        settingsprefs.edit().putBoolean("mensevening", evening.isChecked()).apply();
                                    } else if (cat == 222) {
                                        settingsprefs.edit().putBoolean("notemorning", morning.isChecked()).apply();
                                        settingsprefs.edit().putBoolean("notenoon", noon.isChecked()).apply();
                                        settingsprefs.edit().putBoolean("noteevening", evening.isChecked()).apply();
                                    } else {
                                        settingsprefs.edit().putString("cat" + cat, editText.getText().toString()).apply();
                                        settingsprefs.edit().putBoolean("cat" + cat + "reverse", reversescale.isChecked()).apply();
                                        settingsprefs.edit().putBoolean("cat" + cat + "dayaverage", dayaverage.isChecked()).apply();
                                        settingsprefs.edit().putBoolean("cat" + cat + "morning", morning.isChecked()).apply();
                                        settingsprefs.edit().putBoolean("cat" + cat + "noon", noon.isChecked()).apply();
                                        settingsprefs.edit().putBoolean("cat" + cat + "evening", evening.isChecked()).apply();
                                    }
                                    // Conversion starts only after the reverse flag is stored. It
                                    // runs in the background and mirrors every stored value of
                                    // this category.
                                    if (convertscale[0]) {
                                        Item_Adapter.AsyncTaskRunnerConvertReversedScale runner = new Item_Adapter.AsyncTaskRunnerConvertReversedScale();
                                        runner.execute("cat" + cat);
                                    }
                                    // Updates the visible row in place instead of rebinding, and
                                    // repeats the grey rule using the flags just saved.
                                    holder.mText.setText(editText.getText().toString());
                                    if (cat == 111) {
                                        if (!settingsprefs.getBoolean("mensmorning",false) && !settingsprefs.getBoolean("mensnoon",false) && !settingsprefs.getBoolean("mensevening",false)) {
                                            holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                                            if (holder.mCatTypeText != null) {
                                                holder.mCatTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                                            }
                                        } else {
                                            holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                                            if (holder.mCatTypeText != null) {
                                                holder.mCatTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                                            }
                                        }
                                    } else if (cat == 222) {
                                        if (!settingsprefs.getBoolean("notemorning",true) && !settingsprefs.getBoolean("notenoon",true) && !settingsprefs.getBoolean("noteevening",true)) {
                                            holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                                            if (holder.mCatTypeText != null) {
                                                holder.mCatTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                                            }
                                        } else {
                                            holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                                            if (holder.mCatTypeText != null) {
                                                holder.mCatTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                                            }
                                        }
                                    } else {
                                        if (!settingsprefs.getBoolean("cat" + cat + "morning", true) && !settingsprefs.getBoolean("cat" + cat + "noon", true) && !settingsprefs.getBoolean("cat" + cat + "evening", true)) {
                                            holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                                            if (holder.mCatTypeText != null) {
                                                holder.mCatTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                                            }
                                        } else {
                                            holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                                            if (holder.mCatTypeText != null) {
                                                holder.mCatTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                                            }
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            });

                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else if (item.getTitle().toString().equals(delete)) {
                            final Dialog dialog = new Dialog(mContext);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.rename_dialog);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setCancelable(true);
                            setDialogSize(dialog);

                            final TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
                            final TextView save = (TextView) dialog.findViewById(R.id.save);
                            save.setText(mContext.getString(R.string.delete));
                            final EditText editText = (EditText) dialog.findViewById(R.id.editText);
                            editText.setVisibility(View.GONE);

                            TextView text = (TextView) dialog.findViewById(R.id.text);
                            text.setText(mContext.getString(R.string.deletedata));
                            TextView title = (TextView) dialog.findViewById(R.id.title);
                            title.setText(mContext.getString(R.string.deletecat));

                            // Captures the bind position now; AsyncTaskRunnerDelete removes that
                            // index from the list when it finishes.
                            final String itempos = String.valueOf(holder.mCatLayout.getTag());
                            Log.d("stb", "delete itempos: " + itempos);

                            save.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Parameters are the key prefix, for example "cat5", and the
                                    // position as a string. A new task is created per click
                                    // because an AsyncTask instance executes only once.
                                    Item_Adapter.AsyncTaskRunnerDelete runner = new Item_Adapter.AsyncTaskRunnerDelete();
                                    runner.execute("cat" + cat, itempos);
                                    dialog.dismiss();
                                }
                            });

                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        // The tour runs only for layouts with a cat_type view, only while catsettingsShowcase is
        // true, and at most once per adapter through count. It targets the first such row that
        // gets bound.
        if (holder.mCatTypeText != null) {
            if (settingsprefs.getBoolean("catsettingsShowcase", true) && count == 0) {
                count++;
                // Each step is built and shown from the previous step's onUserClicked, so the
                // steps appear strictly in this order: menu, colour dot, grab handle, then menu
                // again.
                new MaterialIntroView.Builder(activityContext)
                        .enableDotAnimation(false)
                        .enableIcon(false)
                        .setFocusGravity(FocusGravity.CENTER)
                        .setFocusType(Focus.MINIMUM)
                        .setDelayMillis(250)
                        .enableFadeAnimation(true)
                        .performClick(false)
                        .setInfoText(mContext.getString(R.string.cat_settings_tut1))
                        .setTarget(holder.mMenu)
                        .setTargetPadding(-100)
                        .dismissOnTouch(true)
                        .setUsageId(String.valueOf(System.currentTimeMillis())) //THIS SHOULD BE UNIQUE ID
                        .setListener(new MaterialIntroListener() {
                            @Override
                            public void onUserClicked(String materialIntroViewId) {
                                new MaterialIntroView.Builder(activityContext)
                                        .enableDotAnimation(false)
                                        .enableIcon(false)
                                        .setFocusGravity(FocusGravity.CENTER)
                                        .setFocusType(Focus.MINIMUM)
                                        .setDelayMillis(100)
                                        .enableFadeAnimation(true)
                                        .performClick(false)
                                        .setInfoText(mContext.getString(R.string.cat_settings_tut2))
                                        .setTarget(holder.mImageButton)
                                        .setTargetPadding(10)
                                        .dismissOnTouch(true)
                                        .setUsageId(String.valueOf(System.currentTimeMillis())) //THIS SHOULD BE UNIQUE ID
                                        .setListener(new MaterialIntroListener() {
                                            @Override
                                            public void onUserClicked(String materialIntroViewId) {
                                                new MaterialIntroView.Builder(activityContext)
                                                        .enableDotAnimation(false)
                                                        .enableIcon(false)
                                                        .setFocusGravity(FocusGravity.CENTER)
                                                        .setFocusType(Focus.MINIMUM)
                                                        .setDelayMillis(100)
                                                        .enableFadeAnimation(true)
                                                        .performClick(false)
                                                        .setInfoText(mContext.getString(R.string.cat_settings_tut3))
                                                        .setTarget(holder.mGrabView)
                                                        .setTargetPadding(10)
                                                        .dismissOnTouch(true)
                                                        .setUsageId(String.valueOf(System.currentTimeMillis())) //THIS SHOULD BE UNIQUE ID
                                                        .setListener(new MaterialIntroListener() {
                                                            @Override
                                                            public void onUserClicked(String materialIntroViewId) {
                                                                new MaterialIntroView.Builder(activityContext)
                                                                        .enableDotAnimation(false)
                                                                        .enableIcon(false)
                                                                        .setFocusGravity(FocusGravity.CENTER)
                                                                        .setFocusType(Focus.MINIMUM)
                                                                        .setDelayMillis(100)
                                                                        .enableFadeAnimation(true)
                                                                        .performClick(false)
                                                                        .setInfoText(mContext.getString(R.string.cat_settings_tut4))
                                                                        .setTarget(holder.mMenu)
                                                                        .setTargetPadding(10)
                                                                        .dismissOnTouch(true)
                                                                        .setUsageId(String.valueOf(System.currentTimeMillis())) //THIS SHOULD BE UNIQUE ID
                                                                        .setListener(new MaterialIntroListener() {
                                                                            @Override
                                                                            public void onUserClicked(String materialIntroViewId) {
                                                                                // The flag is cleared only here, after the fourth
                                                                                // step. A tour that never reaches this listener is
                                                                                // offered again by the next adapter instance.
                                                                                settingsprefs.edit().putBoolean("catsettingsShowcase", false).apply();
                                                                            }
                                                                        })
                                                                        .show();
                                                            }
                                                        })
                                                        .show();
                                            }
                                        })
                                        .show();
                            }
                        })
                        .show();

            }

        }
    }

    /**
     * Opens a picker for the preference key held in the view's tag. It starts from the saved
     * colour or, if none is saved, the matching lineN default. OK stores the picked int and
     * re-tints a fresh circle drawable on the same view.
     */
    private void colorPickerDialog(final ImageView v) {
        final String selected = String.valueOf(v.getTag());
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.colorpicker_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        setDialogSize(dialog);

        final ColorPickerView picker = (ColorPickerView) dialog.findViewById(R.id.color_picker_view);
        final LightnessSlider slider = (LightnessSlider) dialog.findViewById(R.id.v_lightness_slider);
        final TextView ok = (TextView) dialog.findViewById(R.id.ok);
        final TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        final ImageView imageButton = v;
        TextView textView = (TextView) dialog.findViewById(R.id.textView);
        textView.setText(R.string.choose_cat_color);

        // A tag outside cat1color to cat10color keeps the line1 default.
        int defaultcolor = ContextCompat.getColor(mContext, R.color.line1);
        switch (selected) {
            case "cat1color":
                defaultcolor = ContextCompat.getColor(mContext, R.color.line1);
                break;
            case "cat2color":
                defaultcolor = ContextCompat.getColor(mContext, R.color.line2);
                break;
            case "cat3color":
                defaultcolor = ContextCompat.getColor(mContext, R.color.line3);
                break;
            case "cat4color":
                defaultcolor = ContextCompat.getColor(mContext, R.color.line4);
                break;
            case "cat5color":
                defaultcolor = ContextCompat.getColor(mContext, R.color.line5);
                break;
            case "cat6color":
                defaultcolor = ContextCompat.getColor(mContext, R.color.line6);
                break;
            case "cat7color":
                defaultcolor = ContextCompat.getColor(mContext, R.color.line7);
                break;
            case "cat8color":
                defaultcolor = ContextCompat.getColor(mContext, R.color.line8);
                break;
            case "cat9color":
                defaultcolor = ContextCompat.getColor(mContext, R.color.line9);
                break;
            case "cat10color":
                defaultcolor = ContextCompat.getColor(mContext, R.color.line10);
                break;
        }

        // Picker and slider both start from the stored colour; for example, an unsaved cat2color
        // starts both at line2.
        picker.setLightnessSlider(slider);
        picker.setInitialColor(settingsprefs.getInt(selected, defaultcolor), true);
        slider.setColor(settingsprefs.getInt(selected, defaultcolor));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int color = picker.getSelectedColor();
                settingsprefs.edit().putInt(selected, color).apply();
                // A fresh drawable is fetched and tinted so the row shows the new colour at once
                // without a rebind.
                Drawable myIcon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.colorindicatorcircle, null);
                PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
                if (myIcon != null) {
                    myIcon.setColorFilter(color, mMode);
                }
                imageButton.setImageDrawable(myIcon);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Looks up all row views once. mCatTypeText and mDragItem are null when the layout lacks them,
     * and binding switches between its two label styles on whether mCatTypeText is null.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public TextView mCatTypeText;
        public ImageView mImageButton;
        public RelativeLayout mCatLayout;
        public ImageButton mMenu;
        public ImageView mDragItem;

        public ViewHolder(final View itemView) {
            // Hands the grab handle id and the long-press flag to the library holder, which uses
            // them to start drags.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.cat_title);
            mCatTypeText = (TextView) itemView.findViewById(R.id.cat_type);
            mImageButton = (ImageView) itemView.findViewById(R.id.cat_color);
            mCatLayout = (RelativeLayout) itemView.findViewById(R.id.cat_layout);
            mMenu = (ImageButton) itemView.findViewById(R.id.menu);
            mDragItem = (ImageView) itemView.findViewById(R.id.drag_item);
        }

        /**
         * Taps on the row itself do nothing; the menu button and the colour dot have their own
         * listeners.
         */
        @Override
        public void onItemClicked(View view) {
        }

        /**
         * Returns true, which reports the long click as handled.
         */
        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }
    }


    /**
     * Mirrors one category's stored values across all diary entries after its reverse option
     * changed; params[0] is the key prefix, such as "cat3".
     */
    private class AsyncTaskRunnerConvertReversedScale extends AsyncTask<String, Boolean, Boolean> {
        ProgressDialog ringProgressDialog;

        /**
         * Reads every entry and rewrites only the named column as 10 minus its value, keeping 99
         * as it is. Every entry is written back with all other fields copied, even when nothing
         * changed. Example: 2 becomes 8, 10 becomes 0. Any exception stops the loop and returns
         * false, and entries already written stay converted.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean success;
            String cat = params[0];
            try {
                DatabaseHandler db = new DatabaseHandler(mContext);
                for (DBEntry cn : db.getAllEntrys()) {
                    int intcat1 = cn.getCat1();
                    int intcat2 = cn.getCat2();
                    int intcat3 = cn.getCat3();
                    int intcat4 = cn.getCat4();
                    int intcat5 = cn.getCat5();
                    int intcat6 = cn.getCat6();
                    int intcat7 = cn.getCat7();
                    int intcat8 = cn.getCat8();
                    int intcat9 = cn.getCat9();
                    int intcat10 = cn.getCat10();
                    switch (cat) {
                        case "cat1":
                            if (intcat1 != 99) {
                                intcat1 = 10 - intcat1;
                            }
                            break;
                        case "cat2":
                            if (intcat2 != 99) {
                                intcat2 = 10 - intcat2;
                            }
                            break;
                        case "cat3":
                            if (intcat3 != 99) {
                                intcat3 = 10 - intcat3;
                            }
                            break;
                        case "cat4":
                            if (intcat4 != 99) {
                                intcat4 = 10 - intcat4;
                            }
                            break;
                        case "cat5":
                            if (intcat5 != 99) {
                                intcat5 = 10 - intcat5;
                            }
                            break;
                        case "cat6":
                            if (intcat6 != 99) {
                                intcat6 = 10 - intcat6;
                            }
                            break;
                        case "cat7":
                            if (intcat7 != 99) {
                                intcat7 = 10 - intcat7;
                            }
                            break;
                        case "cat8":
                            if (intcat8 != 99) {
                                intcat8 = 10 - intcat8;
                            }
                            break;
                        case "cat9":
                            if (intcat9 != 99) {
                                intcat9 = 10 - intcat9;
                            }
                            break;
                        case "cat10":
                            if (intcat10 != 99) {
                                intcat10 = 10 - intcat10;
                            }
                            break;
                    }
                    db.updateEntry(new DBEntry(cn.getId(), cn.getDate(), cn.getTime(), intcat1, intcat2, intcat3, intcat4, intcat5, intcat6, intcat7, intcat8, intcat9, intcat10, cn.getMens(), cn.getNote()));
                }
                success = true;

            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
            return success;
        }

        /**
         * Runs on the UI thread and only closes the progress dialog; it ignores the result and
         * leaves the bound rows unchanged.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            ringProgressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            ringProgressDialog = ProgressDialog.show(mContext, mContext.getString(R.string.pleasewait), mContext.getString(R.string.reversingscale), true);
            ringProgressDialog.setCancelable(false);
        }
    }

    /**
     * Deletes one user category: params[0] is its key prefix and params[1] its list position as
     * text, which is kept in itemPos for onPostExecute.
     */
    private class AsyncTaskRunnerDelete extends AsyncTask<String, Boolean, Boolean> {
        ProgressDialog ringProgressDialog;
        String itemPos;

        @Override
        protected Boolean doInBackground(String... params) {
            boolean success;
            String cat = params[0];
            itemPos = params[1];
            try {
                settingsprefs.edit().putString(cat, "").apply();
                settingsprefs.edit().putBoolean(cat + "morning", false).apply();
                settingsprefs.edit().putBoolean(cat + "noon", false).apply();
                settingsprefs.edit().putBoolean(cat + "evening", false).apply();
                settingsprefs.edit().putBoolean(cat + "reverse", false).apply();
                settingsprefs.edit().putBoolean(cat + "dayaverage", true).apply();
                DatabaseHandler db = new DatabaseHandler(mContext);
                for (DBEntry cn : db.getAllEntrys()) {
                    int intcat1 = cn.getCat1();
                    int intcat2 = cn.getCat2();
                    int intcat3 = cn.getCat3();
                    int intcat4 = cn.getCat4();
                    int intcat5 = cn.getCat5();
                    int intcat6 = cn.getCat6();
                    int intcat7 = cn.getCat7();
                    int intcat8 = cn.getCat8();
                    int intcat9 = cn.getCat9();
                    int intcat10 = cn.getCat10();
                    switch (cat) {
                        case "cat1":
                            intcat1 = 99;
                            break;
                        case "cat2":
                            intcat2 = 99;
                            break;
                        case "cat3":
                            intcat3 = 99;
                            break;
                        case "cat4":
                            intcat4 = 99;
                            break;
                        case "cat5":
                            intcat5 = 99;
                            break;
                        case "cat6":
                            intcat6 = 99;
                            break;
                        case "cat7":
                            intcat7 = 99;
                            break;
                        case "cat8":
                            intcat8 = 99;
                            break;
                        case "cat9":
                            intcat9 = 99;
                            break;
                        case "cat10":
                            intcat10 = 99;
                            break;
                    }
                    db.updateEntry(new DBEntry(cn.getId(), cn.getDate(), cn.getTime(), intcat1, intcat2, intcat3, intcat4, intcat5, intcat6, intcat7, intcat8, intcat9, intcat10, cn.getMens(), cn.getNote()));
                }
                success = true;

            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
            return success;
        }

        /**
         * Runs on the UI thread after the database pass, whatever the result: it drops the row,
         * rebuilds the order keys and refreshes the list.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            // itemPos is the bind-time position stored on mCatLayout, parsed back to an int index.
            // It must still point at the deleted category when this runs, or a different row is
            // removed.
            mItemList.remove(Integer.parseInt(itemPos));
            // Blanks every old order key first, so no position beyond the shortened list keeps a
            // stale value.
            clearCatOrder();
            // Rebuilds the order from list positions, skipping the last two entries. Example: with
            // five items left after removal, catpos1 to catpos3 get items 0 to 2, each stored as
            // "cat" plus its code.
            for (int i = 0; i < mItemList.size() - 2; i++) {
                String cat = mItemList.get(i).second;
                settingsprefs.edit().putString("catpos" + (i+1), "cat" + cat).apply();
                Log.d("stb", "save catpos" + (i+1) + " cat" + cat);
            }
            notifyDataSetChanged();
            ringProgressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            ringProgressDialog = ProgressDialog.show(mContext, mContext.getString(R.string.pleasewait), mContext.getString(R.string.deletingdata), true);
            ringProgressDialog.setCancelable(false);
        }
    }

    /**
     * Blanks the eleven keys catpos0 through catpos10 by setting them to empty strings rather than
     * removing them.
     */
    private void clearCatOrder() {
        for (int i = 0; i <= 10; i++) {
            settingsprefs.edit().putString("catpos" + i, "").apply();
        }
    }

    /**
     * Stable id used because the constructor calls setHasStableIds(true): the Pair's first value
     * at that position.
     */
    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    /**
     * Small and normal screens get a full-width dialog; large and xlarge screens get a width of
     * 70% of the shorter display side. The height always wraps the content.
     */
    private void setDialogSize(final Dialog dialog) {
        if (((mContext.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE) && ((mContext.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            int dialogwidth;
            // Example: a 1920 by 1200 display gives round(1200 × 0.7) = 840 pixels. Using the
            // shorter side keeps the same width in portrait and landscape.
            if (width > height) {
                dialogwidth = (int) Math.round(height * 0.7);
            } else {
                dialogwidth = (int) Math.round(width * 0.7);
            }
            dialog.getWindow().setLayout(dialogwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

}
