/*
 * Shows a month calendar in which each day with entries is coloured by the average of its category
 * scores, and lists a tapped day's values in a detail panel. AsyncTaskRunner reads every DBEntry
 * off the main thread and averages the days in a window around the shown month. Back on the UI
 * thread, setDate colours those days and fills the selectDay/deselectDay drawable maps. Taps go
 * through getEntry, which fills the panel via setValues and writeHappinessIndex; long presses open
 * optionsMenu to add, edit or delete. The fields datestr, selectedDate, selectedDateType,
 * editdelete and emptyselected carry the selection between these paths and onCreateOptionsMenu.
 */
package de.alrarix.stimmungstagebuch;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.github.mikephil.charting.data.LineData;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Besides the Caldroid callbacks, it receives the DatePickerDialog result in onDateSet. The picker
 * is opened from the month title click that AsyncTaskRunner.onPostExecute installs.
 */
public class Calendar_AppCompatActivity extends AppCompatActivity implements
		DatePickerDialog.OnDateSetListener {
	// for permissions
	private static final int PERMISSIONS_REQUEST_READ_WRITE_STORAGE = 123;

	/**
	 * Tag under which the date picker fragment is shown, and by which setup finds a picker the
	 * fragment manager restored, so that its listener can be reattached.
	 */
	public static final String DATEPICKER_TAG = "datepicker";

	/**
	 * datestr is the date being shown or acted on, in yyyy.MM.dd, the form DBEntry.getDate returns
	 * and every lookup compares against. startdatestr and enddatestr remember the last window the
	 * runner loaded. realdate is today in the same form; edit and add on today close this screen
	 * instead of starting the editor.
	 */
	private String datestr, enddatestr, startdatestr, realdate;
	/**
	 * showdetails makes getEntry show the panel without the slide animation. orientationchange
	 * lets the one onChangeMonth that follows a configuration change keep the selection.
	 * emptyselected and editdelete mark a selected date without or with an entry and choose the
	 * action bar items.
	 */
	private boolean showdetails, mens, landscape, orientationchange,
			emptyselected, editdelete;
	/**
	 * Written by AsyncTaskRunner on its background thread for each date in turn; only its last
	 * value is returned from doInBackground.
	 */
	private double happinessindex;

	// for caldroid calendar
	private Caldroid_Fragment caldroidFragment;
	/**
	 * newDate is the last date tapped, long pressed or picked. currentDate lies in the month shown
	 * and fixes the runner's window. selectedDate is the date currently highlighted, or null.
	 */
	private Date newDate, currentDate, selectedDate;
	/**
	 * Pattern yyyy.MM.dd, used both to turn calendar dates into the strings stored with entries
	 * and to parse those strings back into Date keys.
	 */
	private SimpleDateFormat formatter;
	/**
	 * How selectedDate is marked. 1 means an entry colour, restored from deselectDay. 0 means the
	 * circle_selected background of an empty date, restored to white. 5 means no selection, the
	 * state after a delete.
	 */
	private int selectedDateType = 5;
	/**
	 * Per-date drawables filled by setDate: the highlighted and the plain variant of the colour a
	 * day got. Keys are dates parsed from entry strings, so only days the runner coloured are
	 * present, and get returns null for any other date.
	 */
	private HashMap<Date, Integer> selectDay = new HashMap<>(), deselectDay = new HashMap<>();

	/**
	 * Static, so they outlive this instance. entryexists is reset by resetDetailViews and
	 * optionsMenu; detailview tracks whether the detail panel is meant to be shown.
	 */
	public static boolean entryexists, detailview;
	private SharedPreferences settingsprefs;
	/**
	 * The running colour load; setEntries and onChangeMonth cancel it before starting a new one.
	 */
	private AsyncTaskRunner runner;

	/**
	 * Cards of the detail panel. getEntry hides each category card whose three time cells are
	 * empty, does the same for the mens card, and hides the note card when there is no note text.
	 */
	private CardView notelayout, menslayout, cat1ly, cat2ly, cat3ly, cat4ly, cat5ly, cat6ly, cat7ly, cat8ly, cat9ly, cat10ly;
	private RelativeLayout detaillayout;
	/**
	 * Detail cells: row N is the Nth configured category, with one cell per time of day. getEntry
	 * stores the category key, such as cat3, in each cell's tag, and setValues reads the value
	 * through that tag.
	 */
	private TextView cat1morning, cat2morning, cat3morning, cat4morning, cat5morning, cat6morning, cat7morning, cat8morning, cat9morning, cat10morning,
							cat1noon, cat2noon, cat3noon, cat4noon, cat5noon, cat6noon, cat7noon, cat8noon, cat9noon, cat10noon,
							cat1evening, cat2evening, cat3evening, cat4evening, cat5evening, cat6evening, cat7evening, cat8evening, cat9evening, cat10evening,
							mensmorning, mensnoon, mensevening, anmerkung;

	/**
	 * Recreated by most methods before use. calulateHappinessIndex uses whatever instance is
	 * stored here, so it must run after a method that set it.
	 */
	private DatabaseHandler db;
	/**
	 * Title text in dd.MM.yyyy, saved by onConfigurationChanged before setup resets the title;
	 * setup turns it back into datestr and reloads the panel.
	 */
	private String dateselected = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_layout);
		// setup looks up views in calendar_layout, so it has to follow setContentView.
		setup();
	}

	/**
	 * Binds views, applies the colour-blind and mens legend settings, and builds a fresh Caldroid
	 * fragment for currentDate's month with its listener. It runs from onCreate and again from
	 * onConfigurationChanged after the layout is re-inflated.
	 */
	private void setup() {
		ActionBar actionBar = getSupportActionBar();
		
		// Mode 0 is MODE_PRIVATE. This SETTINGS file also holds the category order (catposN), the
		// category names and the reverse and dayaverage scoring flags read below.
		settingsprefs = getSharedPreferences("SETTINGS", 0);

		detaillayout = (RelativeLayout) findViewById(R.id.detaillayout);
		menslayout = (CardView) findViewById(R.id.menslayout);
		notelayout = (CardView) findViewById(R.id.notelayout);

		cat1ly = (CardView) findViewById(R.id.cat1ly);
		cat2ly = (CardView) findViewById(R.id.cat2ly);
		cat3ly = (CardView) findViewById(R.id.cat3ly);
		cat4ly = (CardView) findViewById(R.id.cat4ly);
		cat5ly = (CardView) findViewById(R.id.cat5ly);
		cat6ly = (CardView) findViewById(R.id.cat6ly);
		cat7ly = (CardView) findViewById(R.id.cat7ly);
		cat8ly = (CardView) findViewById(R.id.cat8ly);
		cat9ly = (CardView) findViewById(R.id.cat9ly);
		cat10ly = (CardView) findViewById(R.id.cat10ly);

		cat1morning = (TextView) findViewById(R.id.cat1morning);
		cat1noon = (TextView) findViewById(R.id.cat1noon);
		cat1evening = (TextView) findViewById(R.id.cat1evening);
		cat2morning = (TextView) findViewById(R.id.cat2morning);
		cat2noon = (TextView) findViewById(R.id.cat2noon);
		cat2evening = (TextView) findViewById(R.id.cat2evening);
		cat3morning = (TextView) findViewById(R.id.cat3morning);
		cat3noon = (TextView) findViewById(R.id.cat3noon);
		cat3evening = (TextView) findViewById(R.id.cat3evening);
		cat4morning = (TextView) findViewById(R.id.cat4morning);
		cat4noon = (TextView) findViewById(R.id.cat4noon);
		cat4evening = (TextView) findViewById(R.id.cat4evening);
		cat5morning = (TextView) findViewById(R.id.cat5morning);
		cat5noon = (TextView) findViewById(R.id.cat5noon);
		cat5evening = (TextView) findViewById(R.id.cat5evening);
		cat6morning = (TextView) findViewById(R.id.cat6morning);
		cat6noon = (TextView) findViewById(R.id.cat6noon);
		cat6evening = (TextView) findViewById(R.id.cat6evening);
		cat7morning = (TextView) findViewById(R.id.cat7morning);
		cat7noon = (TextView) findViewById(R.id.cat7noon);
		cat7evening = (TextView) findViewById(R.id.cat7evening);
		cat8morning = (TextView) findViewById(R.id.cat8morning);
		cat8noon = (TextView) findViewById(R.id.cat8noon);
		cat8evening = (TextView) findViewById(R.id.cat8evening);
		cat9morning = (TextView) findViewById(R.id.cat9morning);
		cat9noon = (TextView) findViewById(R.id.cat9noon);
		cat9evening = (TextView) findViewById(R.id.cat9evening);
		cat10morning = (TextView) findViewById(R.id.cat10morning);
		cat10noon = (TextView) findViewById(R.id.cat10noon);
		cat10evening = (TextView) findViewById(R.id.cat10evening);
		mensmorning = (TextView) findViewById(R.id.mensmorning);
		mensnoon = (TextView) findViewById(R.id.mensnoon);
		mensevening = (TextView) findViewById(R.id.mensevening);
		anmerkung = (TextView) findViewById(R.id.anmerkung);

		// init CalendarFragment
		caldroidFragment = new Caldroid_Fragment();

		Calendar cal = Calendar.getInstance();
		// realdate is today in yyyy.MM.dd; it is compared with datestr and with the title to
		// detect today.
		Date date = Calendar.getInstance().getTime();
		formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
		realdate = formatter.format(date);
		RelativeLayout legendmens = (RelativeLayout) findViewById(R.id.legendmens);
		// Colour-blind mode swaps the three legend circles for their cb drawables. Each view is
		// null-checked because findViewById returns null when the layout lacks it.
		if (settingsprefs.getBoolean("colorBlind", false)) {
			FrameLayout fragood = (FrameLayout) findViewById(R.id.frameLayout);
			FrameLayout frabad = (FrameLayout) findViewById(R.id.fra);
			FrameLayout framens = (FrameLayout) findViewById(R.id.frameLayout22);
			if (fragood != null) {
				fragood.setBackgroundResource(R.drawable.circlegoodcb);
			}
			if (frabad != null) {
				frabad.setBackgroundResource(R.drawable.circlebadcb);
			}
			if (framens != null) {
				framens.setBackgroundResource(R.drawable.circlemenscb);
			}
		}

		// After recreation the fragment manager can restore a picker that was showing. Unless this
		// activity is set again as its listener, the picked date would not reach onDateSet.
		DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager()
				.findFragmentByTag(DATEPICKER_TAG);
		if (dpd != null) {
			dpd.setOnDateSetListener(this);
		}

		// Setup action bar
		setTitle(getString(R.string.calendar));
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// Rebuild the action bar menu so onCreateOptionsMenu sees the current editdelete and
		// emptyselected flags.
		this.supportInvalidateOptionsMenu();

		// Locks small and normal screens to portrait and sets landscape. That flag later chooses
		// the large-screen detail behaviour and turns off the sixth calendar week.
		setOrientation();

		// Set mens Legend visible if mens values should be tracked
		if ((settingsprefs.getBoolean("mensmorning", false) || settingsprefs.getBoolean("mensnoon", false) || settingsprefs.getBoolean("mensevening", false))) {
			// Shown only when at least one of the three mens settings is on.
			if (legendmens != null) {
				legendmens.setVisibility(View.VISIBLE);
			}
		}

		Bundle args = new Bundle();
		// Weeks start on Monday.
		args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);

		// currentDate is null only on the first setup. onConfigurationChanged keeps the same
		// instance, so a rebuilt calendar reopens on the month that was shown. Caldroid's month is
		// 1-based while Calendar.MONTH is 0-based, hence the +1: March is 2 here and 3 in the
		// argument.
		if (currentDate == null) {
			args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
			args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));

			// returns current date of based on parameters
			currentDate = cal.getTime();
		} else {
			Calendar c = Calendar.getInstance();
			c.setTime(currentDate);
			args.putInt(CaldroidFragment.MONTH, c.get(Calendar.MONTH) + 1);
			args.putInt(CaldroidFragment.YEAR, c.get(Calendar.YEAR));
		}

		caldroidFragment.setArguments(args);

		// Replacing drops the fragment of an earlier setup. commitAllowingStateLoss commits even
		// if the activity state was already saved, accepting that the change may not be restored.
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commitAllowingStateLoss();

		// get selected/long clicked dates
		final CaldroidListener listener = new CaldroidListener() {

			// Plain tap shows that day's details. showdetails false together with detailview true
			// make getEntry slide the panel in when an entry exists.
			@Override
			// select, click on date
			public void onSelectDate(Date date, View view) {
				datestr = formatter.format(date);
				newDate = date;
				showdetails = false;
				detailview = true;
				getEntry();
			}

			// First puts the old highlight back to its plain drawable or to white. The selection
			// is then dropped, with goBack closing the panel, unless this call follows a
			// configuration change; that case consumes the flag once.
			@Override
			public void onChangeMonth(int month, int year) {
				if (selectedDate != null) {
					if (selectedDateType == 1) {
						caldroidFragment.setBackgroundResourceForDate(deselectDay.get(selectedDate), selectedDate);
					} else {
						caldroidFragment.setBackgroundResourceForDate(R.color.white, selectedDate);
					}
				}
				if (!orientationchange) {
					if (selectedDate != null) {
						goBack();
					}
					selectedDate = null;
				} else {
					orientationchange = false;
				}
				// Reload only when the month really differs from currentDate, so a repeated
				// callback for the same month does not restart the runner.
				Calendar cc = Calendar.getInstance();
				cc.setTime(currentDate);
				if (cc.get(Calendar.MONTH) + 1 != month
						|| cc.get(Calendar.YEAR) != year) {
					// currentDate moves to day 1 of the new month. Caldroid's month is 1-based, so
					// month 2 becomes Calendar.MONTH 1.
					Calendar c = Calendar.getInstance();
					// Day 1 first, so that on the 29th to 31st a shorter month does not overflow.
					c.set(Calendar.DAY_OF_MONTH, 1);
					c.set(Calendar.MONTH, month - 1);
					c.set(Calendar.YEAR, year);
					currentDate = c.getTime();
					
					// A cancelled AsyncTask does not reach onPostExecute, so only the newest load
					// colours the calendar.
					if(runner != null){
						runner.cancel(true);
					}
					runner = new AsyncTaskRunner();
					runner.execute();
				}
			}

			// Long press first clears the previous marker: white text for an entry date, a white
			// background for an empty one. It then makes this the current date, puts it in the
			// title and opens the add/edit/delete dialog.
			@Override
			// long click, create entry
			public void onLongClickDate(Date date, View view) {
				// remove previous selection
				if (selectedDate != null) {
					if (selectedDateType == 1) {
						caldroidFragment.setTextColorForDate(R.color.white, selectedDate);
					} else {
						caldroidFragment.setBackgroundResourceForDate(R.color.white, selectedDate);
					}
					caldroidFragment.refreshView();
				}
				
				datestr = formatter.format(date);
				newDate = date;
				DateFormat formatterr = new SimpleDateFormat(
						"dd.MM.yyyy", Locale.getDefault());
				// The title holds the date in dd.MM.yyyy. The action bar edit and add items read
				// it back through normalDate, so it must stay in this form while a date is
				// selected.
				setTitle(formatterr.format(date));
				optionsMenu();
			}

			// Long presses on the month title are turned off; a plain click on it opens the date
			// picker, which is set up in AsyncTaskRunner.onPostExecute.
			@Override
			public void onCaldroidViewCreated() {
				caldroidFragment.getMonthTitleTextView().setLongClickable(false);
			}

		};
		// Setup Listener
		caldroidFragment.setCaldroidListener(listener);

		// Restore the selected date after a configuration change
		if (!dateselected.equals("")) {
			// Converts the saved dd.MM.yyyy title back to yyyy.MM.dd and clears it, so a later
			// setup does not repeat the restore.
			datestr = normalDate(dateselected);
			dateselected = "";
			getEntry();
		}

	}

	/**
	 * Picker result. The month is 0-based, as it was passed from Calendar.MONTH. Time fields are
	 * zeroed so the Date is midnight, like the keys in selectDay. The calendar moves to the date;
	 * details load here only when its month field matches currentDate's month, and the year is not
	 * compared.
	 */
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		Date setDate = c.getTime();
		caldroidFragment.moveToDate(setDate);
		caldroidFragment.setSelectedDates(setDate, setDate);

		datestr = formatter.format(setDate);
		newDate = setDate;
		showdetails = false;
		detailview = true;
		
		Calendar cc = Calendar.getInstance();
		cc.setTime(currentDate);
		if (cc.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
			getEntry();
		}
	}

	// lockScreen Orientation
	private void setOrientation(){
		// Normal and small screens are locked to portrait; large ones may rotate.
		if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// landscape is true when the display is wider than it is tall.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		
		landscape = width > height;
	}

	/**
	 * Long-press dialog. It scans all entries for datestr. If any match, the two items read Edit
	 * and Delete and the date gets black text as its marker (type 1). Otherwise only Add shows and
	 * the date gets circle_selected (type 0). In both cases the action bar is rebuilt for the new
	 * flags.
	 */
	private void optionsMenu() {
		entryexists = false;

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.contextmenu_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		// manually resize dialog on tablets
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			// Large screens get a width of 70% of the shorter screen side: 1280×800 gives
			// Math.round(800 × 0.7) = 560.
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			int dialogwidth;
			if (width > height) {
				dialogwidth = ((int) Math.round(height * 0.7));
			} else {
				dialogwidth = ((int) Math.round(width * 0.7));
			}
			dialog.getWindow().setLayout(dialogwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		final TextView menu1 = (TextView) dialog.findViewById(R.id.menu1);
		final TextView menu2 = (TextView) dialog.findViewById(R.id.menu2);

		// Every entry is read and compared, because entries are matched by their date string.
		db = new DatabaseHandler(this);
		List<DBEntry> entry = db.getAllEntrys();

		for (DBEntry cn : entry) {
			if (cn.getDate().equals(datestr)) {

				// Entry exists, Edit, Delete
				entryexists = true;

			}
		}

		if (entryexists) {
			// Entry exists, Edit, Delete
			menu1.setText(getString(R.string.edit));
			menu2.setText(getString(R.string.delete));
			emptyselected = false;
			selectedDateType = 1;
			selectedDate = newDate;
			caldroidFragment.setTextColorForDate(R.color.black, newDate);
			caldroidFragment.refreshView();
			editdelete = true;
			supportInvalidateOptionsMenu();

		} else {
			// Entry not exists, Add
			entryexists = false;
			menu1.setText(getString(R.string.add));
			menu2.setVisibility(View.GONE);
			emptyselected = true;
			selectedDateType = 0;
			selectedDate = newDate;
			caldroidFragment.setBackgroundResourceForDate(R.drawable.circle_selected, newDate);
			caldroidFragment.refreshView();
			editdelete = false;
			supportInvalidateOptionsMenu();
		}

		// Edit leaves the panel as it is; Add shows details afterwards only on large screens in
		// landscape. For today this activity finishes; for other dates it opens
		// Main_ActionBarActivity with edit=true and the yyyy.MM.dd date.
		menu1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menu1.getText().toString().equals(getString(R.string.edit))) {
					showdetails = detaillayout.isShown();
				} else {
					if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
							|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
						if (landscape) {
							showdetails = true;
							detailview = true;
						} else {
							showdetails = false;
							detailview = false;
						}
					} else {
						showdetails = false;
						detailview = false;
					}
				}

				if (datestr.equals(realdate)) {
					dialog.dismiss();
					finish();
					overridePendingTransition(R.anim.no_change, R.anim.transition_down);
					LifecycleHandler.activitychange();
				} else {
					// Type 1 makes the runner started by onResume treat the selected date as an
					// entry date and reload its details on return.
					selectedDateType = 1;
					Intent intent = new Intent(Calendar_AppCompatActivity.this, Main_ActionBarActivity.class);
					intent.putExtra("edit", true);
					intent.putExtra("date", datestr);
					startActivity(intent);
					overridePendingTransition(R.anim.transition_up, R.anim.no_change);
					LifecycleHandler.activitychange();
					dialog.dismiss();
				}

			}
		});

		// Delete asks first. It reuses resetapp_dialog with its three checkboxes hidden and its
		// save button acting as Delete.
		menu2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final Dialog dialog2 = new Dialog(Calendar_AppCompatActivity.this);
				dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog2.setContentView(R.layout.resetapp_dialog);
				dialog2.setCanceledOnTouchOutside(true);
				dialog2.setCancelable(true);

				// manually resize dialog on tablets
				if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
						|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					Display display = getWindowManager().getDefaultDisplay();

					Point size = new Point();
					display.getSize(size);

					int width = size.x;
					int height = size.y;
					int dialogwidth;
					if (width > height) {
						dialogwidth = ((int) Math.round(height * 0.7));
					} else {
						dialogwidth = ((int) Math.round(width * 0.7));
					}
					dialog2.getWindow().setLayout(dialogwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				} else {
					dialog2.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				}

				CheckBox c1 = (CheckBox) dialog2.findViewById(R.id.entriescheck);
				CheckBox c2 = (CheckBox) dialog2.findViewById(R.id.backupscheck);
				CheckBox c3 = (CheckBox) dialog2.findViewById(R.id.passwordcheck);
				c1.setVisibility(View.GONE);
				c2.setVisibility(View.GONE);
				c3.setVisibility(View.GONE);
				TextView title = (TextView) dialog2.findViewById(R.id.title);
				title.setText(getString(R.string.deleteentry));

				TextView cancel = (TextView) dialog2.findViewById(R.id.cancel);
				TextView delete = (TextView) dialog2.findViewById(R.id.save);

				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The selection is cleared up front; type 5 means nothing is marked.
						selectedDateType = 5;
						selectedDate = null;
						showdetails = false;

						db = new DatabaseHandler(Calendar_AppCompatActivity.this);
						List<DBEntry> entry = db.getAllEntrys();

						// Every entry stored under that date string is deleted.
						for (DBEntry cn : entry) {
							if (cn.getDate().equals(datestr)) {
								db.deleteEntry(cn);
							}
						}

						// Deleting today's entries also sets restart in the CAL preferences.
						if (datestr.equals(realdate)) {
							SharedPreferences calprefs = getSharedPreferences("CAL", 0);
							calprefs.edit().putBoolean("restart", true).apply();
						}

						// If datestr does not parse, date stays null and is passed on as null.
						Date date = null;
						try {
							date = formatter.parse(datestr);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Resets the day to a white background and black text, removing both its
						// colour and any selection marker.
						caldroidFragment.setBackgroundResourceForDate(R.color.white, date);
						caldroidFragment.setTextColorForDate(R.color.black, date);
						caldroidFragment.refreshView();
						setTitle(getString(R.string.calendar));

						// The panel is looked up again here and slides out if it is visible.
						RelativeLayout detaillayout = (RelativeLayout) findViewById(R.id.detaillayout);
						if (detaillayout != null) {
							if (detaillayout.isShown()) {
								Animation up_out = AnimationUtils.loadAnimation(Calendar_AppCompatActivity.this, R.anim.push_down_out);
								detaillayout.startAnimation(up_out);
								detaillayout.setVisibility(View.INVISIBLE);
							}
						}

						supportInvalidateOptionsMenu();
						detailview = false;
						editdelete = false;

						dialog2.dismiss();
						dialog.dismiss();
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog2.dismiss();
					}
				});

				dialog2.show();
			}
		});

		dialog.show();
	}

	/**
	 * Fills the detail panel for datestr, which callers set beforehand. It clears every cell and
	 * assigns the configured categories to display slots. setValues then fills one time-of-day
	 * column per matching entry. Finally it hides empty cards, shows or hides the panel and moves
	 * the highlight.
	 */
	private void getEntry() {
		db = new DatabaseHandler(this);
		List<DBEntry> entry = db.getAllEntrys();
		resetDetailViews();
		int layout = 1;
		for (int i = 1; i <= 10; i++) {
			// catposN holds the category key at position N, with cat1 as the default. Empty keys
			// are skipped and layout advances only for used ones, so the slots stay contiguous:
			// catpos1 cat3, catpos2 empty and catpos3 cat1 put cat3 in slot 1 and cat1 in slot 2.
			String cat = settingsprefs.getString("catpos" + String.valueOf(i), "cat" + String.valueOf(1));
			if(!cat.equals("")){
				TextView tv,morning,noon,evening;
				// Views are found by building the id name at run time, such as cat2 or
				// cat2morning, and each lookup is null-checked before use.
				tv  = (TextView) findViewById(getResources().getIdentifier("cat" + String.valueOf(layout), "id", getPackageName()));
				morning  = (TextView) findViewById(getResources().getIdentifier("cat" + String.valueOf(layout) + "morning", "id", getPackageName()));
				noon	 = (TextView) findViewById(getResources().getIdentifier("cat" + String.valueOf(layout) + "noon", "id", getPackageName()));
				evening  = (TextView) findViewById(getResources().getIdentifier("cat" + String.valueOf(layout) + "evening", "id", getPackageName()));
				
				if(tv != null){
					// The slot's label shows the name stored in SETTINGS under the category key.
					tv.setText(settingsprefs.getString(cat, ""));
				}
				
				if(morning != null){
					morning.setTag(cat);
				}
				
				if(noon != null){
					noon.setTag(cat);
				}
				
				if(evening != null){
					evening.setTag(cat);
				}
				layout++;
			}
		}

		// Each matching entry fills one time-of-day column; entryexists becomes true on the first
		// match.
		for (DBEntry cn : entry) {
			if (cn.getDate().equals(datestr)) {

				entryexists = true;
				setValues(cn);
			}
		}

		if (entryexists) {
			emptyselected = false;
			editdelete = true;
			setTitle(reverseDate(datestr));

			// A category card is hidden when its three cells are all empty, which includes values
			// of 99, because setValues blanks them.
			if ((cat1morning.getText().toString().equals("")) && (cat1noon.getText().toString().equals("")) && (cat1evening.getText().toString().equals(""))) {
				cat1ly.setVisibility(View.GONE);
			} else {
				cat1ly.setVisibility(View.VISIBLE);
			}

			if ((cat2morning.getText().toString().equals("")) && (cat2noon.getText().toString().equals("")) && (cat2evening.getText().toString().equals(""))) {
				cat2ly.setVisibility(View.GONE);
			} else {
				cat2ly.setVisibility(View.VISIBLE);
			}

			if ((cat3morning.getText().toString().equals("")) && (cat3noon.getText().toString().equals("")) && (cat3evening.getText().toString().equals(""))) {
				cat3ly.setVisibility(View.GONE);
			} else {
				cat3ly.setVisibility(View.VISIBLE);
			}

			if ((cat4morning.getText().toString().equals("")) && (cat4noon.getText().toString().equals("")) && (cat4evening.getText().toString().equals(""))) {
				cat4ly.setVisibility(View.GONE);
			} else {
				cat4ly.setVisibility(View.VISIBLE);
			}

			if ((cat5morning.getText().toString().equals("")) && (cat5noon.getText().toString().equals("")) && (cat5evening.getText().toString().equals(""))) {
				cat5ly.setVisibility(View.GONE);
			} else {
				cat5ly.setVisibility(View.VISIBLE);
			}

			if ((cat6morning.getText().toString().equals("")) && (cat6noon.getText().toString().equals("")) && (cat6evening.getText().toString().equals(""))) {
				cat6ly.setVisibility(View.GONE);
			} else {
				cat6ly.setVisibility(View.VISIBLE);
			}

			if ((cat7morning.getText().toString().equals("")) && (cat7noon.getText().toString().equals("")) && (cat7evening.getText().toString().equals(""))) {
				cat7ly.setVisibility(View.GONE);
			} else {
				cat7ly.setVisibility(View.VISIBLE);
			}

			if ((cat8morning.getText().toString().equals("")) && (cat8noon.getText().toString().equals("")) && (cat8evening.getText().toString().equals(""))) {
				cat8ly.setVisibility(View.GONE);
			} else {
				cat8ly.setVisibility(View.VISIBLE);
			}

			if ((cat9morning.getText().toString().equals("")) && (cat9noon.getText().toString().equals("")) && (cat9evening.getText().toString().equals(""))) {
				cat9ly.setVisibility(View.GONE);
			} else {
				cat9ly.setVisibility(View.VISIBLE);
			}

			if ((cat10morning.getText().toString().equals("")) && (cat10noon.getText().toString().equals("")) && (cat10evening.getText().toString().equals(""))) {
				cat10ly.setVisibility(View.GONE);
			} else {
				cat10ly.setVisibility(View.VISIBLE);
			}

			if ((mensmorning.getText().toString().equals("")) && (mensnoon.getText().toString().equals("")) && (mensevening.getText().toString().equals(""))) {
				menslayout.setVisibility(View.GONE);
			} else {
				menslayout.setVisibility(View.VISIBLE);
			}

			if (anmerkung.getText().toString().equals("")) {
				notelayout.setVisibility(View.GONE);
			} else {
				notelayout.setVisibility(View.VISIBLE);
			}

			// Shows the day's average in the index view, or hides the view when there is none.
			writeHappinessIndex();

			// Large and other screens run identical steps. With showdetails the panel appears at
			// once; otherwise, with detailview, it slides in. The panel is touched only when it is
			// not already shown.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
					|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				if (showdetails) {
					// default values
					if (!(detaillayout.isShown())) {
						detaillayout.setVisibility(View.VISIBLE);
						detailview = true;
					}

				} else if (detailview) {
					if (!(detaillayout.isShown())) {
						Animation down_in = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
						detaillayout.startAnimation(down_in);
						detaillayout.setVisibility(View.VISIBLE);
						detailview = true;
					}
				}
			} else {
				if (showdetails) {
					// default values
					if (!(detaillayout.isShown())) {
						detaillayout.setVisibility(View.VISIBLE);
						detailview = true;
					}

				} else if (detailview) {
					if (!(detaillayout.isShown())) {
						Animation down_in = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
						detaillayout.startAnimation(down_in);
						detaillayout.setVisibility(View.VISIBLE);
						detailview = true;
					}
				}
			}
			supportInvalidateOptionsMenu();
			
			// The old highlight goes back to its plain colour (entry date) or white (empty date).
			// newDate then gets its highlighted variant from selectDay, which has a value only if
			// the runner already coloured that date.
			if (selectedDate != null) {
				if (selectedDateType == 1) {
					caldroidFragment.setBackgroundResourceForDate(deselectDay.get(selectedDate), selectedDate);	
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.color.white, selectedDate);
				}
			}
			selectedDateType = 1;
			selectedDate = newDate;
			caldroidFragment.setBackgroundResourceForDate(selectDay.get(selectedDate), selectedDate);
			caldroidFragment.refreshView();

		} else {
			// No entry for this date. The hint line shows noentryfound now, longtaptocreateentry
			// after 2 s and tapdatefordetails after 5 s. Posts from earlier taps are not removed,
			// so they still run.
			emptyselected = true;
			editdelete = false;
			setTitle(reverseDate(datestr));
			final TextView text = (TextView) findViewById(R.id.text);
			if (text != null) {
				text.setText(getString(R.string.noentryfound));
			}

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (text != null) {
						text.setText(getString(R.string.longtaptocreateentry));
					}
				}
			}, 2000);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Actions to do after 5 seconds
					if (text != null) {
						text.setText(getString(R.string.tapdatefordetails));
					}
				}
			}, 5000);

			// Hide detaillayout on default or when empty date is selected
			if (detaillayout.isShown()) {
				// An open panel slides out because there is nothing to show.
				Animation up_out = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
				detaillayout.startAnimation(up_out);
				detaillayout.setVisibility(View.INVISIBLE);
				supportInvalidateOptionsMenu();
				detailview = false;
			}
			supportInvalidateOptionsMenu();
			// Restore the previous highlight; both entryexists branches use the plain drawable
			// from deselectDay.
			if (selectedDate != null) {
				if (selectedDateType == 1) {
					if (entryexists) {
						caldroidFragment.setBackgroundResourceForDate(deselectDay.get(selectedDate), selectedDate);
					} else {
						caldroidFragment.setBackgroundResourceForDate(deselectDay.get(selectedDate), selectedDate);
					}
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.color.white, selectedDate);
				}
			}
			// The empty date is marked with circle_selected as type 0.
			selectedDateType = 0;
			selectedDate = newDate;
			caldroidFragment.setBackgroundResourceForDate(R.drawable.circle_selected, selectedDate);
			caldroidFragment.refreshView();
		}

	}

	/**
	 * Average of the day's scores over all its entries. Each category value other than 99 counts
	 * once per entry; reversed categories count as 10 minus the value, and categories with
	 * dayaverage off are left out. Example: cat1 of 8 in the morning and 6 in the evening plus a
	 * reversed cat2 of 3 give (8+6+7)/3 = 7.0. Returns 99 when nothing counted.
	 */
	private double calulateHappinessIndex(String date) {
		boolean cat1reverse = settingsprefs.getBoolean("cat1reverse", false);
		boolean cat2reverse = settingsprefs.getBoolean("cat2reverse", false);
		boolean cat3reverse = settingsprefs.getBoolean("cat3reverse", false);
		boolean cat4reverse = settingsprefs.getBoolean("cat4reverse", false);
		boolean cat5reverse = settingsprefs.getBoolean("cat5reverse", false);
		boolean cat6reverse = settingsprefs.getBoolean("cat6reverse", false);
		boolean cat7reverse = settingsprefs.getBoolean("cat7reverse", false);
		boolean cat8reverse = settingsprefs.getBoolean("cat8reverse", false);
		boolean cat9reverse = settingsprefs.getBoolean("cat9reverse", false);
		boolean cat10reverse = settingsprefs.getBoolean("cat10reverse", false);
		
		boolean cat1dayaverage	= settingsprefs.getBoolean("cat1dayaverage", true);
		boolean cat2dayaverage	= settingsprefs.getBoolean("cat2dayaverage", true);
		boolean cat3dayaverage	= settingsprefs.getBoolean("cat3dayaverage", true);
		boolean cat4dayaverage	= settingsprefs.getBoolean("cat4dayaverage", true);
		boolean cat5dayaverage	= settingsprefs.getBoolean("cat5dayaverage", true);
		boolean cat6dayaverage	= settingsprefs.getBoolean("cat6dayaverage", true);
		boolean cat7dayaverage	= settingsprefs.getBoolean("cat7dayaverage", true);
		boolean cat8dayaverage	= settingsprefs.getBoolean("cat8dayaverage", true);
		boolean cat9dayaverage	= settingsprefs.getBoolean("cat9dayaverage", true);
		boolean cat10dayaverage = settingsprefs.getBoolean("cat10dayaverage", true);
		

		double sum = 0, entries = 0;

		List<DBEntry> entry = db.getAllEntrys();

		for (DBEntry cn : entry) {
			if (cn.getDate().equals(date)) {

				// This writes datestr; called with datestr, as writeHappinessIndex does, it leaves
				// the value unchanged.
				datestr = cn.getDate();
				int cat1 = cn.getCat1();
				int cat2 = cn.getCat2();
				int cat3 = cn.getCat3();
				int cat4 = cn.getCat4();
				int cat5 = cn.getCat5();
				int cat6 = cn.getCat6();
				int cat7 = cn.getCat7();
				int cat8 = cn.getCat8();
				int cat9 = cn.getCat9();
				int cat10 = cn.getCat10();


				if (cat1 != 99 && cat1dayaverage) {
					if (cat1reverse) {
						sum += 10 - cat1;
					} else {
						sum += cat1;
					}
					entries++;
				}

				if (cat2 != 99 && cat2dayaverage) {
					if (cat2reverse) {
						sum += 10 - cat2;
					} else {
						sum += cat2;
					}
					entries++;
				}

				if (cat3 != 99 && cat3dayaverage) {
					if (cat3reverse) {
						sum += 10 - cat3;
					} else {
						sum += cat3;
					}
					entries++;
				}

				if (cat4 != 99 && cat4dayaverage) {
					if (cat4reverse) {
						sum += 10 - cat4;
					} else {
						sum += cat4;
					}
					entries++;
				}

				if (cat5 != 99 && cat5dayaverage) {
					if (cat5reverse) {
						sum += 10 - cat5;
					} else {
						sum += cat5;
					}
					entries++;
				}

				if (cat6 != 99 && cat6dayaverage) {
					if (cat6reverse) {
						sum += 10 - cat6;
					} else {
						sum += cat6;
					}
					entries++;
				}

				if (cat7 != 99 && cat7dayaverage) {
					if (cat7reverse) {
						sum += 10 - cat7;
					} else {
						sum += cat7;
					}
					entries++;
				}

				if (cat8 != 99 && cat8dayaverage) {
					if (cat8reverse) {
						sum += 10 - cat8;
					} else {
						sum += cat8;
					}
					entries++;
				}

				if (cat9 != 99 && cat9dayaverage) {
					if (cat9reverse) {
						sum += 10 - cat9;
					} else {
						sum += cat9;
					}
					entries++;
				}

				if (cat10 != 99 && cat10dayaverage) {
					if (cat10reverse) {
						sum += 10 - cat10;
					} else {
						sum += cat10;
					}
					entries++;
				}

			}
		}

		double happinessindex;
		// 99 is the no-value result that writeHappinessIndex and setDate test for.
		if (entries != 0) {
			happinessindex = sum / entries;
		} else {
			happinessindex = 99;
		}
		return happinessindex;
	}

	/**
	 * Writes one entry into the panel. getTime 1, 2 and 3 pick the morning, noon and evening
	 * column; any other value writes nothing but the index refresh.
	 */
	private void setValues(DBEntry cn) {
		int time = cn.getTime();
		String mens;

		// The mens cell shows x when the entry has the flag set.
		if (cn.getMens()) {
			mens = "x";
		} else {
			mens = "";
		}

		String note = cn.getNote();
		if (note.equals("")) {
			note = "";
		}
		if (time == 1) {
			if (cat1morning.getTag() != null) {
				// The cell's tag names the category: tag cat7 gives 7, and getCat(7) is shown. An
				// unrecorded 99 becomes an empty string through replace, so it shows as blank.
				cat1morning.setText(String.valueOf(cn.getCat(Integer.parseInt(cat1morning.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat2morning.getTag() != null) {
				cat2morning.setText(String.valueOf(cn.getCat(Integer.parseInt(cat2morning.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat3morning.getTag() != null) {
				cat3morning.setText(String.valueOf(cn.getCat(Integer.parseInt(cat3morning.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat4morning.getTag() != null) {
				cat4morning.setText(String.valueOf(cn.getCat(Integer.parseInt(cat4morning.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat5morning.getTag() != null) {
				cat5morning.setText(String.valueOf(cn.getCat(Integer.parseInt(cat5morning.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat6morning.getTag() != null) {
				cat6morning.setText(String.valueOf(cn.getCat(Integer.parseInt(cat6morning.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat7morning.getTag() != null) {
				cat7morning.setText(String.valueOf(cn.getCat(Integer.parseInt(cat7morning.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat8morning.getTag() != null) {
				cat8morning.setText(String.valueOf(cn.getCat(Integer.parseInt(cat8morning.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat9morning.getTag() != null) {
				cat9morning.setText(String.valueOf(cn.getCat(Integer.parseInt(cat9morning.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat10morning.getTag() != null) {
				cat10morning.setText(String.valueOf(cn.getCat(Integer.parseInt(cat10morning.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			mensmorning.setText(mens);

			// Notes are appended under a bold time label. The noon and evening branches add a
			// blank line first when the text already contains an earlier label string.
			if (!note.equals("")) {
				SpannableStringBuilder str = new SpannableStringBuilder(
						getString(R.string.morning) + ":");
				// The bold span covers only the label and its colon, not the note.
				str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				anmerkung.append(str);
				anmerkung.append("\n" + note);
			}

		} else if (time == 2) {
			if (cat1noon.getTag() != null) {
				cat1noon.setText(String.valueOf(cn.getCat(Integer.parseInt(cat1noon.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat2noon.getTag() != null) {
				cat2noon.setText(String.valueOf(cn.getCat(Integer.parseInt(cat2noon.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat3noon.getTag() != null) {
				cat3noon.setText(String.valueOf(cn.getCat(Integer.parseInt(cat3noon.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat4noon.getTag() != null) {
				cat4noon.setText(String.valueOf(cn.getCat(Integer.parseInt(cat4noon.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat5noon.getTag() != null) {
				cat5noon.setText(String.valueOf(cn.getCat(Integer.parseInt(cat5noon.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat6noon.getTag() != null) {
				cat6noon.setText(String.valueOf(cn.getCat(Integer.parseInt(cat6noon.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat7noon.getTag() != null) {
				cat7noon.setText(String.valueOf(cn.getCat(Integer.parseInt(cat7noon.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat8noon.getTag() != null) {
				cat8noon.setText(String.valueOf(cn.getCat(Integer.parseInt(cat8noon.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat9noon.getTag() != null) {
				cat9noon.setText(String.valueOf(cn.getCat(Integer.parseInt(cat9noon.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat10noon.getTag() != null) {
				cat10noon.setText(String.valueOf(cn.getCat(Integer.parseInt(cat10noon.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			mensnoon.setText(mens);
			if (!note.equals("")) {
				SpannableStringBuilder str = new SpannableStringBuilder(
						getString(R.string.noon) + ":");
				str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (anmerkung.getText().toString().contains(getString(R.string.morning))) {
					anmerkung.append("\n\n");
				}
				anmerkung.append(str);
				anmerkung.append("\n" + note);
			}

		} else if (time == 3) {
			if (cat1evening.getTag() != null) {
				cat1evening.setText(String.valueOf(cn.getCat(Integer.parseInt(cat1evening.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat2evening.getTag() != null) {
				cat2evening.setText(String.valueOf(cn.getCat(Integer.parseInt(cat2evening.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat3evening.getTag() != null) {
				cat3evening.setText(String.valueOf(cn.getCat(Integer.parseInt(cat3evening.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat4evening.getTag() != null) {
				cat4evening.setText(String.valueOf(cn.getCat(Integer.parseInt(cat4evening.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat5evening.getTag() != null) {
				cat5evening.setText(String.valueOf(cn.getCat(Integer.parseInt(cat5evening.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat6evening.getTag() != null) {
				cat6evening.setText(String.valueOf(cn.getCat(Integer.parseInt(cat6evening.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat7evening.getTag() != null) {
				cat7evening.setText(String.valueOf(cn.getCat(Integer.parseInt(cat7evening.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat8evening.getTag() != null) {
				cat8evening.setText(String.valueOf(cn.getCat(Integer.parseInt(cat8evening.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat9evening.getTag() != null) {
				cat9evening.setText(String.valueOf(cn.getCat(Integer.parseInt(cat9evening.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			if (cat10evening.getTag() != null) {
				cat10evening.setText(String.valueOf(cn.getCat(Integer.parseInt(cat10evening.getTag().toString().replace("cat", ""))))
						.replace("99", ""));
			}
			
			mensevening.setText(mens);
			if (!note.equals("")) {
				SpannableStringBuilder str = new SpannableStringBuilder(
						getString(R.string.evening) + ":");
				str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (anmerkung.getText().toString().contains(getString(R.string.morning)) || anmerkung.getText().toString().contains(getString(R.string.noon))) {
					anmerkung.append("\n\n");
				}
				anmerkung.append(str);
				anmerkung.append("\n" + note);
			}

		}
		// Refreshed after every entry; getEntry calls it once more after all entries.
		writeHappinessIndex();
	}

	/**
	 * Shows calulateHappinessIndex(datestr), computing it a second time when formatting is needed.
	 * Texts longer than three characters are cut to two decimals, with Locale.CANADA giving a dot
	 * separator: 7.0 stays 7.0 and 6.666… becomes 6.67. The no-value 99 becomes 99.00, and any
	 * text containing 99 hides the view.
	 */
	private void writeHappinessIndex() {

		// writing averageHappinessindex
		TextView index = (TextView) findViewById(R.id.index);

		if (index != null) {
			String indexstr = String.valueOf(calulateHappinessIndex(datestr));
			if (indexstr.length() > 3) {
				indexstr = String.format(Locale.CANADA, "%.2f", calulateHappinessIndex(datestr));
			}
			if (indexstr.contains("99")) {
				index.setText("");
				index.setVisibility(View.GONE);
			} else {
				index.setText(indexstr);
				index.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Blanks every cell and the note. It also clears entryexists, which getEntry relies on before
	 * it searches again.
	 */
	private void resetDetailViews() {
		entryexists = false;
		cat1morning.setText("");
		cat1noon.setText("");
		cat1evening.setText("");
		cat2morning.setText("");
		cat2noon.setText("");
		cat2evening.setText("");
		cat3morning.setText("");
		cat3noon.setText("");
		cat3evening.setText("");
		cat4morning.setText("");
		cat4noon.setText("");
		cat4evening.setText("");
		cat5morning.setText("");
		cat5noon.setText("");
		cat5evening.setText("");
		cat6morning.setText("");
		cat6noon.setText("");
		cat6evening.setText("");
		cat7morning.setText("");
		cat7noon.setText("");
		cat7evening.setText("");
		cat8morning.setText("");
		cat8noon.setText("");
		cat8evening.setText("");
		cat9morning.setText("");
		cat9noon.setText("");
		cat9evening.setText("");
		cat10morning.setText("");
		cat10noon.setText("");
		cat10evening.setText("");
		mensmorning.setText("");
		mensnoon.setText("");
		mensevening.setText("");
		anmerkung.setText("");
	}

	/**
	 * Colours one day from the runner's results; index is String.valueOf of a double. 99 picks the
	 * circle0 family; other values fall in 11 bands that step down by 10/11 from 100/11. For
	 * example 9.5 gives circle1, 7.0 gives circle4 and 0.5 gives circle11. The mens flag picks
	 * circlem drawables and colour-blind mode the cb ones. Each branch also stores its highlighted
	 * and plain variants in selectDay and deselectDay.
	 */
	private void setDate(Date date, String index, String mensstr) {
		double happinessindex = Double.parseDouble(index);
		// This writes the activity's mens field, which the runner also uses.
		mens = mensstr.equals("true");

		if (settingsprefs.getBoolean("colorBlind", false)) {
			// In colour-blind mode the no-value case without mens uses circle0, the same drawable
			// as without colour-blind mode.
			if (happinessindex == 99) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem0cb, date);
					 selectDay.put(date, R.drawable.circlem0cb_selected);
					 deselectDay.put(date, R.drawable.circlem0cb);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle0, date);
					 selectDay.put(date, R.drawable.circle0_selected);
					 deselectDay.put(date, R.drawable.circle0);
				}
			} else if (happinessindex >= 9.090909) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem1cb, date);
					 selectDay.put(date, R.drawable.circlem1cb_selected);
					 deselectDay.put(date, R.drawable.circlem1cb);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle1cb, date);
					 selectDay.put(date, R.drawable.circle1cb_selected);
					 deselectDay.put(date, R.drawable.circle1cb);
				}
			} else if (happinessindex >= 8.181818) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem2cb, date);
					 selectDay.put(date, R.drawable.circlem2cb_selected);
					 deselectDay.put(date, R.drawable.circlem2cb);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle2cb, date);
					 selectDay.put(date, R.drawable.circle2cb_selected);
					 deselectDay.put(date, R.drawable.circle2cb);
				}

			} else if (happinessindex >= 7.272727) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem3cb, date);
					 selectDay.put(date, R.drawable.circlem3cb_selected);
					 deselectDay.put(date, R.drawable.circlem3cb);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle3cb, date);
					 selectDay.put(date, R.drawable.circle3cb_selected);
					 deselectDay.put(date, R.drawable.circle3cb);
				}
			} else if (happinessindex >= 6.363636) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem4cb, date);
					 selectDay.put(date, R.drawable.circlem4cb_selected);
					 deselectDay.put(date, R.drawable.circlem4cb);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle4cb, date);
					 selectDay.put(date, R.drawable.circle4cb_selected);
					 deselectDay.put(date, R.drawable.circle4cb);
				}
			} else if (happinessindex >= 5.454545) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem5cb, date);
					 selectDay.put(date, R.drawable.circlem5cb_selected);
					 deselectDay.put(date, R.drawable.circlem5cb);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle5cb, date);
					 selectDay.put(date, R.drawable.circle5cb_selected);
					 deselectDay.put(date, R.drawable.circle5cb);
				}
			} else if (happinessindex >= 4.545454) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem6cb, date);
					 selectDay.put(date, R.drawable.circlem6cb_selected);
					 deselectDay.put(date, R.drawable.circlem6cb);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle6cb, date);
					 selectDay.put(date, R.drawable.circle6cb_selected);
					 deselectDay.put(date, R.drawable.circle6cb);
				}
			} else if (happinessindex >= 3.636363) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem7cb, date);
					 selectDay.put(date, R.drawable.circlem7cb_selected);
					 deselectDay.put(date, R.drawable.circlem7cb);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle7cb, date);
					 selectDay.put(date, R.drawable.circle7cb_selected);
					 deselectDay.put(date, R.drawable.circle7cb);
				}

			} else if (happinessindex >= 2.727272) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem8cb, date);
					 selectDay.put(date, R.drawable.circlem8cb_selected);
					 deselectDay.put(date, R.drawable.circlem8cb);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle8cb, date);
					 selectDay.put(date, R.drawable.circle8cb_selected);
					 deselectDay.put(date, R.drawable.circle8cb);
				}
			} else if (happinessindex >= 1.818181) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem9cb, date);
					 selectDay.put(date, R.drawable.circlem9cb_selected);
					 deselectDay.put(date, R.drawable.circlem9cb);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle9cb, date);
					 selectDay.put(date, R.drawable.circle9cb_selected);
					 deselectDay.put(date, R.drawable.circle9cb);
				}
			} else if (happinessindex >= 0.90909) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem10cb, date);
					 selectDay.put(date, R.drawable.circlem10cb_selected);
					 deselectDay.put(date, R.drawable.circlem10cb);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle10cb, date);
					 selectDay.put(date, R.drawable.circle10cb_selected);
					 deselectDay.put(date, R.drawable.circle10cb);
				}
			} else if (happinessindex < 0.90909) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem11cb, date);
					 selectDay.put(date, R.drawable.circlem11cb_selected);
					 deselectDay.put(date, R.drawable.circlem11cb);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle11cb, date);
					 selectDay.put(date, R.drawable.circle11cb_selected);
					 deselectDay.put(date, R.drawable.circle11cb);

				}
			}
		} else {
			if (happinessindex == 99) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem0, date);
					 selectDay.put(date, R.drawable.circlem0_selected);
					 deselectDay.put(date, R.drawable.circlem0);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle0, date);
					 selectDay.put(date, R.drawable.circle0_selected);
					 deselectDay.put(date, R.drawable.circle0);
				}
			} else if (happinessindex >= 9.090909) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem1, date);
					 selectDay.put(date, R.drawable.circlem1_selected);
					 deselectDay.put(date, R.drawable.circlem1);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle1, date);
					 selectDay.put(date, R.drawable.circle1_selected);
					 deselectDay.put(date, R.drawable.circle1);
				}
			} else if (happinessindex >= 8.181818) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem2, date);
					 selectDay.put(date, R.drawable.circlem2_selected);
					 deselectDay.put(date, R.drawable.circlem2);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle2, date);
					 selectDay.put(date, R.drawable.circle2_selected);
					 deselectDay.put(date, R.drawable.circle2);
				}
			} else if (happinessindex >= 7.272727) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem3, date);
					 selectDay.put(date, R.drawable.circlem3_selected);
					 deselectDay.put(date, R.drawable.circlem3);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle3, date);
					 selectDay.put(date, R.drawable.circle3_selected);
					 deselectDay.put(date, R.drawable.circle3);
				}
			} else if (happinessindex >= 6.363636) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem4, date);
					 selectDay.put(date, R.drawable.circlem4_selected);
					 deselectDay.put(date, R.drawable.circlem4);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle4, date);
					 selectDay.put(date, R.drawable.circle4_selected);
					 deselectDay.put(date, R.drawable.circle4);
				}
			} else if (happinessindex >= 5.454545) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem5, date);
					 selectDay.put(date, R.drawable.circlem5_selected);
					 deselectDay.put(date, R.drawable.circlem5);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle5, date);
					 selectDay.put(date, R.drawable.circle5_selected);
					 deselectDay.put(date, R.drawable.circle5);
				}
			} else if (happinessindex >= 4.545454) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem6, date);
					 selectDay.put(date, R.drawable.circlem6_selected);
					 deselectDay.put(date, R.drawable.circlem6);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle6, date);
					 selectDay.put(date, R.drawable.circle6_selected);
					 deselectDay.put(date, R.drawable.circle6);
				}
			} else if (happinessindex >= 3.636363) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem7, date);
					 selectDay.put(date, R.drawable.circlem7_selected);
					 deselectDay.put(date, R.drawable.circlem7);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle7, date);
					 selectDay.put(date, R.drawable.circle7_selected);
					 deselectDay.put(date, R.drawable.circle7);
				}
			} else if (happinessindex >= 2.727272) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem8, date);
					 selectDay.put(date, R.drawable.circlem8_selected);
					 deselectDay.put(date, R.drawable.circlem8);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle8, date);
					 selectDay.put(date, R.drawable.circle8_selected);
					 deselectDay.put(date, R.drawable.circle8);
				}

			} else if (happinessindex >= 1.818181) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem9, date);
					 selectDay.put(date, R.drawable.circlem9_selected);
					 deselectDay.put(date, R.drawable.circlem9);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle9, date);
					 selectDay.put(date, R.drawable.circle9_selected);
					 deselectDay.put(date, R.drawable.circle9);
				}
			} else if (happinessindex >= 0.90909) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem10, date);
					 selectDay.put(date, R.drawable.circlem10_selected);
					 deselectDay.put(date, R.drawable.circlem10);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle10, date);
					 selectDay.put(date, R.drawable.circle10_selected);
					 deselectDay.put(date, R.drawable.circle10);
				}
			} else if (happinessindex < 0.90909) {
				if (mens) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circlem11, date);
					 selectDay.put(date, R.drawable.circlem11_selected);
					 deselectDay.put(date, R.drawable.circlem11);
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle11, date);
					 selectDay.put(date, R.drawable.circle11_selected);
					 deselectDay.put(date, R.drawable.circle11);

				}
			}
		}
	}

	/**
	 * Background colour load. doInBackground picks a date window around currentDate and collects
	 * each distinct entry date inside it. For each date it computes the average and mens flag into
	 * three parallel lists, which onPostExecute applies through setDate on the UI thread before
	 * restoring the selection. It reads and writes the activity fields db, startdatestr,
	 * enddatestr, happinessindex and mens from the background thread.
	 */
	private class AsyncTaskRunner extends AsyncTask<String, String, Double> {
		/**
		 * Parallel lists: element i of each describes the same date.
		 */
		private ArrayList<Date> datesArray = new ArrayList<Date>();
		private ArrayList<String> indexArray = new ArrayList<String>();
		private ArrayList<String> mensArray = new ArrayList<String>();

		@Override
		protected Double doInBackground(String... param) {
			try {
				ArrayList<String> dates = new ArrayList<String>();

				db = new DatabaseHandler(Calendar_AppCompatActivity.this);
				List<DBEntry> entry = db.getAllEntrys();

				dates.clear();

				Calendar cal = Calendar.getInstance();
				cal.setTime(currentDate);
				// Month is made 1-based to build yyyy.MM.dd strings.
				int currentmonth = cal.get(Calendar.MONTH) + 1;
				int currentyear = cal.get(Calendar.YEAR);

				int startmonth = currentmonth;
				int endmonth = currentmonth;

				int startyear = currentyear;
				int endyear = currentyear;

				// The window runs from the first of the previous month to the first of the month
				// two ahead: month 5 gives 04.01 to 07.01. January gives December of last year to
				// 03.01, and December gives 11.01 to 02.01 of next year; that branch tests
				// startmonth, which still equals currentmonth. November yields end month 13; as
				// the integer bound yyyy1301 it still lies above every December day.
				if (currentmonth == 1) {
					startmonth = 12;
					endmonth = 3;

					startyear = currentyear - 1;
					endyear = currentyear;

				} else if (startmonth == 12) {
					startmonth = 11;
					endmonth = 2;

					startyear = currentyear;
					endyear = currentyear + 1;

				} else {
					startmonth = currentmonth - 1;
					endmonth = currentmonth + 2;

					startyear = currentyear;
					endyear = currentyear;

				}

				String startmonthstr;
				String endmonthstr;

				// Zero padding keeps the strings in yyyy.MM.dd, so the dot-free integers compare
				// like dates.
				if (startmonth < 10) {
					startmonthstr = "0" + startmonth;
				} else {
					startmonthstr = String.valueOf(startmonth);
				}

				if (endmonth < 10) {
					endmonthstr = "0" + endmonth;
				} else {
					endmonthstr = String.valueOf(endmonth);
				}

				// After a move, only the part of the new window not covered by the last one is
				// loaded, since days already coloured keep their drawables. Example: the last
				// window was 04.01 to 07.01 and month 6 gives 05.01 to 08.01. The start is later,
				// so it becomes the last end, 07.01, and only 07.01 to 08.01 is scanned. An equal
				// start, as on resume, reloads the whole window.
				String laststartdatestr = "";
				String lastenddatestr = "";

				if (startdatestr != null) {
					laststartdatestr = startdatestr;
				}

				if (enddatestr != null) {
					lastenddatestr = enddatestr;
				}
				startdatestr = String.valueOf(startyear) + "." + startmonthstr
						+ ".01";
				enddatestr = String.valueOf(endyear) + "." + endmonthstr
						+ ".01";

				if(!(laststartdatestr.equals("")) && !(lastenddatestr.equals(""))){
					// Removing the dots turns yyyy.MM.dd into a yyyyMMdd integer whose order
					// matches the order of the dates.
					if (Integer.valueOf(startdatestr.replace(".", ""))< Integer.valueOf(laststartdatestr.replace(".", ""))) {
						enddatestr = laststartdatestr;
					} else if (Integer.valueOf(startdatestr.replace(".", ""))> Integer.valueOf(laststartdatestr.replace(".", ""))) {
						startdatestr = lastenddatestr;
					} 
				}

				// Both bounds are inclusive; a date is added once even if several entries share
				// it.
				for (DBEntry cn : entry) {
					String datestr2 = cn.getDate();

					if (Integer.valueOf(datestr2.replace(".", "")) >= Integer
							.valueOf(startdatestr.replace(".", ""))
							&& Integer.valueOf(datestr2.replace(".", "")) <= Integer
									.valueOf(enddatestr.replace(".", ""))) {
						if (!dates.contains(datestr2)) {
							dates.add(datestr2);
						}

					}
				}

				boolean cat1reverse = settingsprefs.getBoolean("cat1reverse", false);
				boolean cat2reverse = settingsprefs.getBoolean("cat2reverse", false);
				boolean cat3reverse = settingsprefs.getBoolean("cat3reverse", false);
				boolean cat4reverse = settingsprefs.getBoolean("cat4reverse", false);
				boolean cat5reverse = settingsprefs.getBoolean("cat5reverse", false);
				boolean cat6reverse = settingsprefs.getBoolean("cat6reverse", false);
				boolean cat7reverse = settingsprefs.getBoolean("cat7reverse", false);
				boolean cat8reverse = settingsprefs.getBoolean("cat8reverse", false);
				boolean cat9reverse = settingsprefs.getBoolean("cat9reverse", false);
				boolean cat10reverse = settingsprefs.getBoolean("cat10reverse", false);
				
				boolean cat1dayaverage	= settingsprefs.getBoolean("cat1dayaverage", true);
				boolean cat2dayaverage	= settingsprefs.getBoolean("cat2dayaverage", true);
				boolean cat3dayaverage	= settingsprefs.getBoolean("cat3dayaverage", true);
				boolean cat4dayaverage	= settingsprefs.getBoolean("cat4dayaverage", true);
				boolean cat5dayaverage	= settingsprefs.getBoolean("cat5dayaverage", true);
				boolean cat6dayaverage	= settingsprefs.getBoolean("cat6dayaverage", true);
				boolean cat7dayaverage	= settingsprefs.getBoolean("cat7dayaverage", true);
				boolean cat8dayaverage	= settingsprefs.getBoolean("cat8dayaverage", true);
				boolean cat9dayaverage	= settingsprefs.getBoolean("cat9dayaverage", true);
				boolean cat10dayaverage = settingsprefs.getBoolean("cat10dayaverage", true);

				// Same averaging as calulateHappinessIndex, but over the entry list read above.
				for (String date : dates) {

					double sum = 0, entries = 0;
					// mens is reset for each date and becomes true if any of that day's entries
					// has the flag.
					mens = false;
					for (DBEntry cn : entry) {
						if (cn.getDate().equals(date)) {
							int cat1 = cn.getCat1();
							int cat2 = cn.getCat2();
							int cat3 = cn.getCat3();
							int cat4 = cn.getCat4();
							int cat5 = cn.getCat5();
							int cat6 = cn.getCat6();
							int cat7 = cn.getCat7();
							int cat8 = cn.getCat8();
							int cat9 = cn.getCat9();
							int cat10 = cn.getCat10();
							
							if (!mens) {
								mens = cn.getMens();
							}

							if (cat1 != 99 && cat1dayaverage) {
								if (cat1reverse) {
									sum += 10 - cat1;
								} else {
									sum += cat1;
								}
								entries++;
							}

							if (cat2 != 99 && cat2dayaverage) {
								if (cat2reverse) {
									sum += 10 - cat2;
								} else {
									sum += cat2;
								}
								entries++;
							}

							if (cat3 != 99 && cat3dayaverage) {
								if (cat3reverse) {
									sum += 10 - cat3;
								} else {
									sum += cat3;
								}
								entries++;
							}

							if (cat4 != 99 && cat4dayaverage) {
								if (cat4reverse) {
									sum += 10 - cat4;
								} else {
									sum += cat4;
								}
								entries++;
							}

							if (cat5 != 99 && cat5dayaverage) {
								if (cat5reverse) {
									sum += 10 - cat5;
								} else {
									sum += cat5;
								}
								entries++;
							}

							if (cat6 != 99 && cat6dayaverage) {
								if (cat6reverse) {
									sum += 10 - cat6;
								} else {
									sum += cat6;
								}
								entries++;
							}

							if (cat7 != 99 && cat7dayaverage) {
								if (cat7reverse) {
									sum += 10 - cat7;
								} else {
									sum += cat7;
								}
								entries++;
							}

							if (cat8 != 99 && cat8dayaverage) {
								if (cat8reverse) {
									sum += 10 - cat8;
								} else {
									sum += cat8;
								}
								entries++;
							}
							
							if (cat9 != 99 && cat9dayaverage) {
								if (cat9reverse) {
									sum += 10 - cat9;
								} else {
									sum += cat9;
								}
								entries++;
							}
							
							if (cat10 != 99 && cat10dayaverage) {
								if (cat10reverse) {
									sum += 10 - cat10;
								} else {
									sum += cat10;
								}
								entries++;
							}

						}
					}

					// Same 99 no-value result as calulateHappinessIndex when nothing counted.
					happinessindex = 99;
					if (entries != 0) {
						happinessindex = sum / entries;
					} else {
						happinessindex = 99;
					}
					// A date string that fails to parse is still added, as a null Date.
					Date date2 = null;
					try {
						date2 = formatter.parse(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Index and mens are stored as strings; setDate parses them back.
					datesArray.add(date2);
					indexArray.add(String.valueOf(happinessindex));
					mensArray.add(String.valueOf(mens));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns only the last date's index; onPostExecute colours from the lists and does
			// not use this value.
			return happinessindex;
		}

		/**
		 * Runs on the UI thread. It colours all loaded dates, then re-checks the selection. If the
		 * selected date now has an entry, or was left as type 1 by the edit flow, its details
		 * reload via getEntry; otherwise it gets circle_selected again.
		 */
		@Override
		protected void onPostExecute(Double happinessindex) {
			for (int i = 0; i < datesArray.size(); i++) {
				setDate(datesArray.get(i), indexArray.get(i), mensArray.get(i));
			}
			if (selectedDate != null) {
				db = new DatabaseHandler(Calendar_AppCompatActivity.this);
				List<DBEntry> entry = db.getAllEntrys();

				for (DBEntry cn : entry) {
					// When no entry matches, entryexists keeps whatever value the last getEntry or
					// optionsMenu left.
					if (cn.getDate().equals(formatter.format(selectedDate))) {
						selectedDateType = 1;
						entryexists = true;
						break;
					}
				}
				if (selectedDateType == 1) {
					if (!entryexists) {
						caldroidFragment.setTextColorForDate(R.color.black, selectedDate);
					}
					datestr = formatter.format(selectedDate);
					getEntry();
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.circle_selected, selectedDate);
				}
			}
			// Each run installs the month title click again. The picker opens at currentDate's
			// month, on newDate's day of month if a date was chosen, else on day 1.
			caldroidFragment.getMonthTitleTextView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Calendar c = Calendar.getInstance();
							c.setTime(currentDate);
							int mYear = c.get(Calendar.YEAR);
							int mMonth = c.get(Calendar.MONTH);
							int mDay = 1;
							if (newDate != null) {
								c.setTime(newDate);
								mDay = c.get(Calendar.DAY_OF_MONTH);
							}

							DatePickerDialog datePickerDialog = DatePickerDialog
									.newInstance(
											Calendar_AppCompatActivity.this,
											mYear, mMonth, mDay, false);

							datePickerDialog.setVibrate(false);
							datePickerDialog
									.show(getSupportFragmentManager(),
													DATEPICKER_TAG);
						}
					});
			// In landscape the calendar leaves out the sixth week row.
			if (landscape) {
				caldroidFragment.setSixWeeksInCalendar(false);
			}
			caldroidFragment.refreshView();

		}
	}
	
	/**
	 * Back and home handling, in three cases. A visible panel slides out and the selected date
	 * returns to its plain colour (entry) or white (empty). A selected empty date without a panel
	 * is cleared to white. With neither, the activity closes with the down transition. Nothing
	 * happens if the panel view is missing.
	 */
	private void goBack(){
		RelativeLayout detaillayout = (RelativeLayout) findViewById(R.id.detaillayout);
		if (detaillayout != null) {
			if (detaillayout.isShown()) {
				Animation up_out = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
				detaillayout.startAnimation(up_out);
				detaillayout.setVisibility(View.INVISIBLE);
				detailview = false;
				editdelete = false;
				setTitle(getString(R.string.calendar));
				if (deselectDay != null) {
					if (selectedDate != null) {
						// A date without an entry, selected by a long press, has no deselectDay key.
						if (selectedDateType == 1) {
							caldroidFragment.setBackgroundResourceForDate(deselectDay.get(selectedDate), selectedDate);
						} else {
							caldroidFragment.setBackgroundResourceForDate(R.color.white, selectedDate);
						}
						caldroidFragment.refreshView();
					}
				}
				selectedDate = null;
				invalidateOptionsMenu();
			} else if (emptyselected) {
				editdelete = false;
				setTitle(getString(R.string.calendar));
				if (deselectDay != null) {
					if (selectedDate != null) {
						caldroidFragment.setBackgroundResourceForDate(R.color.white, selectedDate);
						caldroidFragment.refreshView();
					}
				}
				emptyselected = false;
				selectedDate = null;
				invalidateOptionsMenu();
			} else {
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.transition_down);
				LifecycleHandler.activitychange();
			}
		}
	}
	
	/**
	 * Large screens get 70% of the shorter screen side as width; other screens get full width.
	 * Only the export result dialog calls this; the other dialogs repeat the same sizing inline.
	 */
	private void setDialogSize(Dialog dialog) {
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			int dialogwidth;
			if (width > height) {
				dialogwidth = ((int) Math.round(height * 0.7));
			} else {
				dialogwidth = ((int) Math.round(width * 0.7));
			}
			dialog.getWindow().setLayout(dialogwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}

	// Set options depending on whether an entry is selected
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 edit, 1 delete, 2 add and 3 export are what onOptionsItemSelected switches
		// on. An entry date shows edit and delete; otherwise export appears in the overflow. Add
		// appears when an empty date is selected.
		if(editdelete){
			MenuItem edit = menu.add(0, 0, 0, getString(R.string.edit));
			edit.setIcon(R.drawable.ic_menu_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			MenuItem delete = menu.add(0, 1, 0, getString(R.string.delete));
			delete.setIcon(R.drawable.ic_menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		} else {
			MenuItem savecalendar = menu.add(0, 3, 0, R.string.export_calendar_view);
			savecalendar.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		
		if(emptyselected){
			MenuItem add = menu.add(0, 2, 0, getString(R.string.add));
			add.setIcon(R.drawable.ic_menu_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return super.onCreateOptionsMenu(menu);

	}

	// handle clicks on options in action bar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True is returned for every item handled here; other ids go to the superclass.
		boolean backpressed = true;
		switch (item.getItemId()) {
		// Edit takes the date from the title (dd.MM.yyyy) and converts it back with normalDate;
		// for today the activity closes instead.
		case 0:
			// Options Menu -> Edit Entry
			detaillayout = (RelativeLayout) findViewById(R.id.detaillayout);
			if (detaillayout != null) {
				showdetails = detaillayout.isShown();
			}
			if (getTitle().equals(reverseDate(realdate))) {
				finish();
				overridePendingTransition(R.anim.no_change,
						R.anim.transition_down);
				LifecycleHandler.activitychange();
			} else {
				Intent intent = new Intent(this, Main_ActionBarActivity.class);
				intent.putExtra("edit", true);
				intent.putExtra("date", normalDate(String.valueOf(getTitle())));
				startActivity(intent);
				overridePendingTransition(R.anim.transition_up, R.anim.no_change);
				LifecycleHandler.activitychange();
			}
			break;
		// Delete runs the same confirmation and steps as the long-press dialog, using datestr for
		// the date.
		case 1:
			// Options Menu -> Delete Entry
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.resetapp_dialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);

			// manually resize dialog on tablets
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
					|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Display display = getWindowManager().getDefaultDisplay();

				Point size = new Point();
				display.getSize(size);

				int width = size.x;
				int height = size.y;
				int dialogwidth;
				if (width > height) {
					dialogwidth = ((int) Math.round(height * 0.7));
				} else {
					dialogwidth = ((int) Math.round(width * 0.7));
				}
				dialog.getWindow().setLayout(dialogwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}

			CheckBox c1 = (CheckBox) dialog.findViewById(R.id.entriescheck);
			CheckBox c2 = (CheckBox) dialog.findViewById(R.id.backupscheck);
			CheckBox c3 = (CheckBox) dialog.findViewById(R.id.passwordcheck);
			c1.setVisibility(View.GONE);
			c2.setVisibility(View.GONE);
			c3.setVisibility(View.GONE);
			TextView title = (TextView) dialog.findViewById(R.id.title);
			title.setText(getString(R.string.deleteentry));

			TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
			TextView delete = (TextView) dialog.findViewById(R.id.save);

			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedDateType = 5;
					selectedDate = null;

					db = new DatabaseHandler(Calendar_AppCompatActivity.this);
					List<DBEntry> entry = db.getAllEntrys();

					for (DBEntry cn : entry) {
						if (cn.getDate().equals(datestr)) {
							db.deleteEntry(cn);
						}
					}

					if (datestr.equals(realdate)) {
						SharedPreferences calprefs = getSharedPreferences(
								"CAL", 0);
						calprefs.edit().putBoolean("restart", true).apply();
					}

					Date date = null;
					try {
						date = formatter.parse(datestr);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					caldroidFragment.setBackgroundResourceForDate(R.color.white, date);
					caldroidFragment.setTextColorForDate(R.color.black, date);
					caldroidFragment.refreshView();
					setTitle(getString(R.string.calendar));

					RelativeLayout detaillayout = (RelativeLayout) findViewById(R.id.detaillayout);
					if (detaillayout != null) {
						if (detaillayout.isShown()) {
							Animation up_out = AnimationUtils.loadAnimation(Calendar_AppCompatActivity.this, R.anim.push_down_out);
							detaillayout.startAnimation(up_out);
							detaillayout.setVisibility(View.INVISIBLE);
						}
					}

					supportInvalidateOptionsMenu();
					detailview = false;
					editdelete = false;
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
			break;
		// Add works like Edit, but details show afterwards only on large screens in landscape.
		case 2:
			// Options Menu -> Add Entry
			if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
					|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				if (landscape) {
					showdetails = true;
					detailview = true;
				} else {
					showdetails = false;
					detailview = false;
				}
			} else {
				showdetails = false;
				detailview = false;
			}

			if (getTitle().equals(reverseDate(realdate))) {
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.transition_down);
				LifecycleHandler.activitychange();
			} else {
				Intent intent = new Intent(this, Main_ActionBarActivity.class);
				intent.putExtra("edit", true);
				intent.putExtra("date",	normalDate(String.valueOf(getTitle())));
				startActivity(intent);
				overridePendingTransition(R.anim.transition_up, R.anim.no_change);
				LifecycleHandler.activitychange();
			}
			break;
		// Exports the visible calendar as a PNG. Without storage permission it asks first, and
		// onRequestPermissionsResult starts the save when permission is granted.
		case 3:
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSIONS_REQUEST_READ_WRITE_STORAGE);
			} else {
				AsyncTaskRunnerSave runner3 = new AsyncTaskRunnerSave();
				runner3.execute();
			}
			break;
		case android.R.id.home:
			goBack();
			break;
		default:
			backpressed = super.onOptionsItemSelected(item);
			break;
		}
		return backpressed;
	}
	
	/**
	 * Notifies LifecycleHandler, as the other screen changes in this activity do.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LifecycleHandler.activitychange();
	}

	// if orientation change
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This activity is not recreated on configuration changes, so fields survive while the
		// layout is re-inflated. The title is captured before setup resets it to the calendar
		// name, and orientationchange lets the next onChangeMonth keep the selection. setEntries
		// then colours the new fragment; with an unchanged window start, the whole window is
		// reloaded.
		super.onConfigurationChanged(newConfig);
		LifecycleHandler.activitychange();
		setContentView(R.layout.calendar_layout);

		if (!getTitle().equals(getString(R.string.calendar))) {
			dateselected = getTitle().toString();
		}

		setup();

		orientationchange = true;
		setEntries();
	}

	/**
	 * Exports the calendar grid to a PNG. onPreExecute shows a blocking progress dialog and
	 * doInBackground only picks a free file name. onPostExecute, on the UI thread, draws the view
	 * to a bitmap, writes it, and offers to send or open the file.
	 */
	private class AsyncTaskRunnerSave extends AsyncTask<LineData, LineData, File> {
		ProgressDialog ringProgressDialog;
		@Override
		protected File doInBackground(LineData... params) {
			File file = null;
			int month;
			int year;

			Calendar cal = Calendar.getInstance();
			cal.setTime(currentDate);
			month = cal.get(Calendar.MONTH) + 1;
			year = cal.get(Calendar.YEAR);

			try {
				// Files go to external storage, in an export subfolder of a folder named after the
				// app, created if needed.
				File sdCard = Environment.getExternalStorageDirectory();
				File dir = new File(sdCard.getAbsolutePath() + "/" + getString(R.string.app_name) + "/export");
				dir.mkdirs();

				// The file name carries currentDate's month and year, such as
				// MoodDiary_Calendar_3_<year>.png. If that name is taken, (1), (2) and so on are
				// appended until a free name is found.
				file = new File(sdCard.getAbsolutePath() + "/" + getString(R.string.app_name) + "/export/MoodDiary_Calendar_" + month + "_" + year + ".png");

				int i = 0;
				while (file.exists()) {
					i++;
					file = new File(sdCard.getAbsolutePath() + "/" + getString(R.string.app_name) + "/export/MoodDiary_Calendar_" + month + "_" + year + "(" + i + ").png");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return file;
		}

		@Override
		protected void onPostExecute(final File file) {
			// The progress dialog from onPreExecute is closed first.
			ringProgressDialog.dismiss();
			boolean savesuccess = true;
			
			Bitmap bitmap = null;
			
			LinearLayout calendar1 = (LinearLayout) findViewById(R.id.calendar1);
			if (calendar1 != null) {
				// The drawing cache is copied with createBitmap, so the bitmap stays valid after
				// the cache is turned off.
				calendar1.setDrawingCacheEnabled(true);
				bitmap = Bitmap.createBitmap(calendar1.getDrawingCache());
				calendar1.setDrawingCacheEnabled(false);
			}

			if (bitmap != null) {
				FileOutputStream fos;
				try {
					// PNG is lossless, so the quality value of 100 has no effect.
					fos = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					savesuccess = false;
					Log.e("stb", e.getMessage(), e);
				}
			}
			// On success a dialog offers to share the file (ACTION_SEND, image/png) or open it
			// (ACTION_VIEW), both through file URIs.
			if (savesuccess) {
				final Dialog dialog = new Dialog(Calendar_AppCompatActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.backup_dialog);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setCancelable(true);

				// manually resize dialog on tablets
				setDialogSize(dialog);

				LinearLayout datepickertvs = (LinearLayout) dialog.findViewById(R.id.datepickertvs);
				TextView title = (TextView) dialog.findViewById(R.id.title);
				TextView text = (TextView) dialog.findViewById(R.id.timerange);
				TextView send = (TextView) dialog.findViewById(R.id.send);
				TextView open = (TextView) dialog.findViewById(R.id.save);

				title.setText(R.string.calendarview_saved);
				String textstr = getString(R.string.graphsavedto) + "\n\n" + getString(R.string.send_view_file);
				text.setText(textstr);
				open.setText(getString(R.string.open));
				datepickertvs.setVisibility(View.GONE);

				send.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("image/png");
						share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						startActivity(Intent.createChooser(share, "Send/Share Graph"));
						dialog.dismiss();
					}
				});

				open.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "image/*");
						startActivity(intent);
						dialog.dismiss();
					}
				});
				dialog.show();

			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.saveingfailed), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user waits for the save to finish.
			ringProgressDialog = ProgressDialog.show(Calendar_AppCompatActivity.this, getString(R.string.pleasewait), getString(R.string.savinggraph), true);
			ringProgressDialog.setCancelable(false);
		}
	}

	/**
	 * Back closes the panel or clears the selection before leaving, through goBack.
	 */
	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * With password protection on, a logged-in session is reported to LifecycleHandler; otherwise
	 * Login_Activity opens with resume=Calendar and this activity finishes. setEntries then
	 * colours the calendar in every case, which also reloads the details of a date left selected
	 * as type 1.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// lock "app" when password protection is active
		SharedPreferences prefs = getSharedPreferences("SETTINGS", 0);
		if (prefs.getBoolean("passwordprotection", false)) {
			if (LifecycleHandler.isLoggedin()) {
				LifecycleHandler.activityresumed();
			} else {
				Intent intent = new Intent(this, Login_Activity.class);
				intent.putExtra("resume", "Calendar");
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		}
		setEntries();
	}
	
	/**
	 * Cancels any running load so its results are not applied, then starts a new one.
	 */
	private void setEntries(){
		if(runner != null){
			runner.cancel(true);
		}
		runner = new AsyncTaskRunner();
		runner.execute();
	}

	/**
	 * Only the export request code is handled. If permission is granted the save runs. Otherwise
	 * rename_dialog, with its text field and cancel button hidden, explains why storage access is
	 * needed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST_READ_WRITE_STORAGE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// save file
					AsyncTaskRunnerSave runner3 = new AsyncTaskRunnerSave();
					runner3.execute();

				} else {
					// inform user why we need access
					final Dialog dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.rename_dialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(true);

					TextView ok = (TextView) dialog.findViewById(R.id.save);
					TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
					TextView title = (TextView) dialog.findViewById(R.id.title);
					TextView text = (TextView) dialog.findViewById(R.id.text);
					EditText et = (EditText) dialog.findViewById(R.id.editText);

					et.setVisibility(View.GONE);
					cancel.setVisibility(View.GONE);
					ok.setText(getString(R.string.okay));

					title.setText(R.string.permission_denied);
					String permissionhint = getString(R.string.permission_hint) + getString(R.string.export_calendar_file);
					text.setText(permissionhint);

					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});

					dialog.show();

				}
			}
		}
	}

	/**
	 * Converts yyyy.MM.dd to dd.MM.yyyy, the form used in the title. On a parse failure the input
	 * is returned unchanged.
	 */
	private String reverseDate(String datereversestr){
		DateFormat formatter2 = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
		DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		Date datereverse = null;
		try {
			datereverse = formatter2.parse(datereversestr);
			datereversestr = formatter.format(datereverse);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return datereversestr;
	}
	
	/**
	 * Inverse of reverseDate: converts dd.MM.yyyy back to the stored yyyy.MM.dd, and returns the
	 * input unchanged if it does not parse.
	 */
	private String normalDate(String datenormalstr){
		DateFormat formatter2 = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
		DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		Date datereverse = null;
		try {
			datereverse = formatter.parse(datenormalstr);
			datenormalstr = formatter2.format(datereverse);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return datenormalstr;
	}
}
