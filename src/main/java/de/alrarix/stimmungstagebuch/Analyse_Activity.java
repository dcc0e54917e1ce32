/*
 * Shows one month of diary entries as charts. In the default mode it draws one combined line chart
 * of the checked categories plus a band for mens days; with the showoverview preference it draws a
 * stack of single-category charts instead. Changes to the month or year spinners, the category
 * checkboxes or some menu toggles go through resetstuff() and then drawGraph(), which starts
 * AsyncTaskRunner or AsyncTaskRunnerOverview. Both tasks turn each day into a point by calling
 * getValuesOfDay() and then calculateDayAverage(). These two share the per-category sum and count
 * fields, so they must run in that order for one category at a time. Tapping a point fills an info
 * panel or a value row from that day's entries, and the save item writes the main chart to a PNG
 * file.
 */
package de.alrarix.stimmungstagebuch;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.LimitLine;
import com.github.mikephil.charting.utils.XLabels;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Receives the combined chart's gesture and value-selection callbacks itself. Each overview chart
 * gets its own anonymous value listener in setupChart().
 */
public class Analyse_Activity extends AppCompatActivity implements OnChartGestureListener, OnChartValueSelectedListener {

	/**
	 * Every lookup in this class calls db.getAllEntrys() again and filters the result in memory.
	 * No entry list is cached between calls.
	 */
	private DatabaseHandler db;
	/**
	 * push_down_out and down_out are both loaded from R.anim.push_down_out. The info panel uses
	 * down_out when resetstuff() hides it and push_down_out when the user closes it.
	 */
	private Animation fade_in, fade_out, push_up_in, push_down_out, down_out;
	private Typeface mTf;
	private CheckBox cat1check, cat2check, cat3check, cat4check, cat5check, cat6check, cat7check, cat8check, cat9check, cat10check, menscheck;
	private Spinner month_picker, year_picker;
	private ArrayAdapter<CharSequence> monthAdapter;
	private ArrayAdapter<String> yearAdapter;
	/**
	 * Index n - 1 holds the color of category catn. AsyncTaskRunnerOverview looks it up by the
	 * number parsed from a catpos preference.
	 */
	private int[] mColors;
	/**
	 * A new list is created by AsyncTaskRunner for each run. set() and setMens() also add extra
	 * mens segments to it while that run is building its sets.
	 */
	private ArrayList<LineDataSet> dataSets;
	private SharedPreferences settingsprefs;
	/**
	 * selectedMonth is 0-based, as in Calendar and the month spinner positions. daysInMonth always
	 * belongs to the selectedYear/selectedMonth pair and sets how many days every builder loops
	 * over.
	 */
	private int selectedYear, selectedMonth, daysInMonth;
	LineChart chart;
	/**
	 * One LineData per overview display slot. dataK feeds mCharts[K] and is filled only when slot
	 * K + 1 has a named category.
	 */
	private LineData data0, data1, data2, data3, data4, data5, data6, data7, data8, data9;
	/**
	 * orientationchange makes the spinner listeners from initialize() skip redraws. loading is
	 * true while a task builds data, and onValueSelected() ignores taps during that time.
	 * mensvalue is the mens flag of the last day read by getValuesOfDay().
	 */
	private boolean orientationchange, loading, tablet, cat1bol, cat2bol, cat3bol, cat4bol, cat5bol, cat6bol, cat7bol, cat8bol, cat9bol, cat10bol, mensbol, mensvalue;
	private RelativeLayout chart0l, chart1l, chart2l, chart3l, chart4l, chart5l, chart6l, chart7l, chart8l, chart9l, date, checkboxlayout;
	/**
	 * Element K is the overview chart for display slot K + 1. Its enclosing layout is chartKl.
	 */
	private LineChart[] mCharts = new LineChart[10];
	private ProgressBar progressBar;
	/**
	 * These hold the last started loading tasks, so resetstuff() can cancel them before a new
	 * draw.
	 */
	private AsyncTaskRunner runner;
	private AsyncTaskRunnerOverview runner2;
	private TextView info_date, info_cat, info_morning, info_noon, info_evening, datetv, note;
	private ScrollView overview;
	private LinearLayout info_panel;
	/**
	 * Per-day sum (catNint) and count (catNnr) for each category. resetValues() clears them,
	 * getValuesOfDay() fills them, and calculateDayAverage() reads them.
	 */
	private double cat1int, cat2int, cat3int, cat4int, cat5int, cat6int, cat7int, cat8int, cat9int, cat10int;
	private int cat1nr, cat2nr, cat3nr, cat4nr, cat5nr, cat6nr, cat7nr, cat8nr, cat9nr, cat10nr;
	/**
	 * Sorted year strings that back yearAdapter. It is rebuilt by getYearsWithEntries() on each
	 * setup().
	 */
	private ArrayList<String> years;

	/**
	 * Only inflates the layout. View lookup, listeners and the first draw all happen in setup(),
	 * which onResume() calls after this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.linegraph_layout);
	}

	/**
	 * Runs from onResume(), so it repeats every time the activity returns to the foreground. It
	 * looks up the views and rebuilds both spinner adapters from the database and preferences. It
	 * then tags and restores the checkboxes, attaches the listeners and draws the stored month
	 * through initialize().
	 */
	@SuppressWarnings("deprecation")
	private void setup() {

		// Mode 0 is Context.MODE_PRIVATE. All settings and checkbox states used on this screen are
		// read from and written to this SETTINGS file.
		settingsprefs = getSharedPreferences("SETTINGS", 0);
		ActionBar actionBar = getSupportActionBar();
		db = new DatabaseHandler(this);
		mTf = Typeface.createFromAsset(getAssets(), "OpenSans-Bold.ttf");

		month_picker = (Spinner) findViewById(R.id.month_picker);
		year_picker = (Spinner) findViewById(R.id.year_picker);
		checkboxlayout = (RelativeLayout) findViewById(R.id.checkboxlayout);
		down_out = AnimationUtils.loadAnimation(this, R.anim.push_down_out);

		cat1check = (CheckBox) findViewById(R.id.cat1check);
		cat2check = (CheckBox) findViewById(R.id.cat2check);
		cat3check = (CheckBox) findViewById(R.id.cat3check);
		cat4check = (CheckBox) findViewById(R.id.cat4check);
		cat5check = (CheckBox) findViewById(R.id.cat5check);
		cat6check = (CheckBox) findViewById(R.id.cat6check);
		cat7check = (CheckBox) findViewById(R.id.cat7check);
		cat8check = (CheckBox) findViewById(R.id.cat8check);
		cat9check = (CheckBox) findViewById(R.id.cat9check);
		cat10check = (CheckBox) findViewById(R.id.cat10check);
		menscheck = (CheckBox) findViewById(R.id.cat11check);

		ImageButton prevMonth = (ImageButton) findViewById(R.id.prevMonth);
		ImageButton nextMonth = (ImageButton) findViewById(R.id.nextMonth);
		ImageButton prevYear = (ImageButton) findViewById(R.id.prevYear);
		ImageButton nextYear = (ImageButton) findViewById(R.id.nextYear);
		info_panel = (LinearLayout) findViewById(R.id.info_panel);
		info_date = (TextView) findViewById(R.id.info_date);
		info_cat = (TextView) findViewById(R.id.info_cat);
		info_morning = (TextView) findViewById(R.id.info_morning);
		info_noon = (TextView) findViewById(R.id.info_noon);
		info_evening = (TextView) findViewById(R.id.info_evening);
		final ImageButton down_arrow = (ImageButton) findViewById(R.id.down_arrow);
		final RelativeLayout down_arrow_ly = (RelativeLayout) findViewById(R.id.down_arrow_ly);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		overview = (ScrollView) findViewById(R.id.overview);
		date = (RelativeLayout) findViewById(R.id.date);
		note = (TextView) findViewById(R.id.note);
		datetv = (TextView) findViewById(R.id.datetv);

		// The ten overview charts in display-slot order, matching the data0..data9 fields filled
		// by AsyncTaskRunnerOverview.
		mCharts[0] = (LineChart) findViewById(R.id.chart1);
		mCharts[1] = (LineChart) findViewById(R.id.chart2);
		mCharts[2] = (LineChart) findViewById(R.id.chart3);
		mCharts[3] = (LineChart) findViewById(R.id.chart4);
		mCharts[4] = (LineChart) findViewById(R.id.chart5);
		mCharts[5] = (LineChart) findViewById(R.id.chart6);
		mCharts[6] = (LineChart) findViewById(R.id.chart7);
		mCharts[7] = (LineChart) findViewById(R.id.chart8);
		mCharts[8] = (LineChart) findViewById(R.id.chart9);
		mCharts[9] = (LineChart) findViewById(R.id.chart10);
		chart0l = (RelativeLayout) findViewById(R.id.chart1l);
		chart1l = (RelativeLayout) findViewById(R.id.chart2l);
		chart2l = (RelativeLayout) findViewById(R.id.chart3l);
		chart3l = (RelativeLayout) findViewById(R.id.chart4l);
		chart4l = (RelativeLayout) findViewById(R.id.chart5l);
		chart5l = (RelativeLayout) findViewById(R.id.chart6l);
		chart6l = (RelativeLayout) findViewById(R.id.chart7l);
		chart7l = (RelativeLayout) findViewById(R.id.chart8l);
		chart8l = (RelativeLayout) findViewById(R.id.chart9l);
		chart9l = (RelativeLayout) findViewById(R.id.chart10l);

		// Each color is the user's stored catNcolor, or the lineN resource color when none is
		// stored. The array is built once per setup(), so a color changed while this screen is
		// open only applies after the next resume.
		mColors = new int[]{settingsprefs.getInt("cat1color", ContextCompat.getColor(this, R.color.line1)), settingsprefs.getInt("cat2color", ContextCompat.getColor(this, R.color.line2)), settingsprefs.getInt("cat3color", ContextCompat.getColor(this, R.color.line3)), settingsprefs.getInt("cat4color", ContextCompat.getColor(this, R.color.line4)), settingsprefs.getInt("cat5color", ContextCompat.getColor(this, R.color.line5)), settingsprefs.getInt("cat6color", ContextCompat.getColor(this, R.color.line6)), settingsprefs.getInt("cat7color", ContextCompat.getColor(this, R.color.line7)), settingsprefs.getInt("cat8color", ContextCompat.getColor(this, R.color.line8)), settingsprefs.getInt("cat9color", ContextCompat.getColor(this, R.color.line9)), settingsprefs.getInt("cat10color", ContextCompat.getColor(this, R.color.line10))};

		// Adapter positions 0 to 11 are used directly as Calendar month numbers. selectedMonth is
		// passed both to GregorianCalendar and to setSelection without any conversion.
		monthAdapter = ArrayAdapter.createFromResource(this, R.array.month_array, R.layout.spinner_item_custom);
		monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		month_picker.setAdapter(monthAdapter);

		//get years with entries
		getYearsWithEntries();

		// The years list must be filled first, because this adapter shows that list and
		// yearAdapter.getPosition() later looks years up in it.
		yearAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_custom, years);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		year_picker.setAdapter(yearAdapter);

		// Stepping back from position 0 wraps to position 11 of the previous list year, but only
		// when one exists; on the first year the click changes nothing. The new selections fire
		// the spinner listeners, which redraw. Only the date text row is updated here.
		if (prevMonth != null) {
			prevMonth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (month_picker.getSelectedItemPosition() == 0) {
						if (year_picker.getSelectedItemPosition() > 0) {
							month_picker.setSelection(11);
							year_picker.setSelection(year_picker.getSelectedItemPosition() - 1);
						}
					} else {
						month_picker.setSelection(month_picker.getSelectedItemPosition() - 1);
					}

					// The label shows the selected month name and year. It is used in the date row
					// that is only visible on phones in portrait.
					String text = month_picker.getSelectedItem().toString() + " " + year_picker.getSelectedItem().toString();
					datetv.setText(text);
				}
			});
		}

		// From position 11 this moves to position 0 of the next item in the years list. That can
		// skip calendar years without entries, and on the last list year nothing changes.
		if (nextMonth != null) {
			nextMonth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (month_picker.getSelectedItemPosition() == 11) {
						if (year_picker.getSelectedItemPosition() < year_picker.getAdapter().getCount() - 1) {
							month_picker.setSelection(0);
							year_picker.setSelection(year_picker.getSelectedItemPosition() + 1);
						}
					} else {
						month_picker.setSelection(month_picker.getSelectedItemPosition() + 1);
					}

					String text = month_picker.getSelectedItem().toString() + " " + year_picker.getSelectedItem().toString();
					datetv.setText(text);
				}
			});
		}

		//Year-Buttons
		if (prevYear != null) {
			prevYear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // Position 0 is the earliest year, because getYearsWithEntries() sorts the
                    // list.
                    if (year_picker.getSelectedItemPosition() != 0) {
                        year_picker.setSelection(year_picker.getSelectedItemPosition() - 1);
                    }

					String text = month_picker.getSelectedItem().toString() + " " + year_picker.getSelectedItem().toString();
					datetv.setText(text);
				}
			});
		}

		if (nextYear != null) {
			nextYear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops at the last year in the list. The month stays the same, and the year
					// listener recomputes daysInMonth for it.
					if (year_picker.getSelectedItemPosition() < year_picker.getAdapter().getCount() - 1) {
						year_picker.setSelection(year_picker.getSelectedItemPosition() + 1);
					}

					String text = month_picker.getSelectedItem().toString() + " " + year_picker.getSelectedItem().toString();
					datetv.setText(text);
				}
			});
		}


		// The combined chart. Y values and the legend are off here; the legend is switched on only
		// while saving and switched off again in AsyncTaskRunnerSave.onPostExecute().
		chart = (LineChart) findViewById(R.id.chart);

		if (chart != null) {
			chart.setOnChartGestureListener(this);
			chart.setOnChartValueSelectedListener(this);

			chart.setDrawBorder(false);
			chart.setDescription("");

			chart.setDrawVerticalGrid(false);
			chart.setDrawHorizontalGrid(false);

			chart.setDrawGridBackground(false);

			chart.setDrawYValues(false);

			chart.setDrawYLabels(true);

			chart.setDrawLegend(false);

			// enable value highlighting
			chart.setHighlightEnabled(true);

			// enable touch gestures
			chart.setTouchEnabled(true);

			// enable scaling and dragging
			chart.setDragEnabled(true);
			chart.setScaleEnabled(true);
			chart.setPinchZoom(false);

			chart.setNoDataText("");
		}

		fade_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		fade_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		push_up_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
		push_down_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);

		// Must come after the adapters and the date views are set up, because setOrientation()
		// calls yearAdapter.getPosition(), setSelection() and datetv.setText().
		setOrientation();
		setTitle(getString(R.string.analysis));
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Makes onCreateOptionsMenu() run again, so the action-bar spinners are bound to the
		// adapters rebuilt above.
		ActivityCompat.invalidateOptionsMenu(this);

		//tag the checkboxes with their categories in display order
		int layout = 1;
		// Slot i's category is read from catposi, with "cat1" as the default. Each non-empty value
		// tags the next free box, so tagged boxes stay contiguous. With all ten slots filled, box
		// k gets catposk's value and layout ends at 11.
		for (int i = 1; i <= 10; i++) {
			String cat = settingsprefs.getString("catpos" + i, "cat1");

			if (!cat.equals("")) {
				// Builds the resource name catNcheck from the running box number and resolves it
				// at run time.
				CheckBox cb = (CheckBox) findViewById(getResources().getIdentifier("cat" + String.valueOf(layout) + "check", "id", getPackageName()));
				if (cb != null) {
					cb.setTag(cat);
				}
				layout++;
			}
		}

		//Mens
		if (settingsprefs.getBoolean("mensmorning", false) || settingsprefs.getBoolean("mensnoon", false) || settingsprefs.getBoolean("mensevening", false)) {
			// When any mens time-of-day option is on, the box after the last tagged category box
			// gets the tag mens11. With all ten slots filled that box is cat11check, which is also
			// the menscheck field.
			CheckBox cb = (CheckBox) findViewById(getResources().getIdentifier("cat" + layout + "check", "id", getPackageName()));
			if (cb != null) {
				cb.setTag("mens11");
			}
		}

		//category checkbox
		if (!settingsprefs.getString("cat1", "").equals("")) {
			// A category with a non-empty name is found through its tag, then labeled, colored and
			// made visible. A category without a name has its stored checked state set to false.
			// The same pattern repeats for cat2 to cat10.
			CheckBox c1 = (CheckBox) findViewById(android.R.id.content).findViewWithTag("cat1");
			c1.setText(settingsprefs.getString("cat1", ""));
			c1.setTextColor(settingsprefs.getInt("cat1color", ContextCompat.getColor(this, R.color.line1)));
			c1.setVisibility(View.VISIBLE);
		} else {
			settingsprefs.edit().putBoolean("cat1check", false).apply();
		}

		if (!settingsprefs.getString("cat2", "").equals("")) {
			CheckBox c2 = (CheckBox) findViewById(android.R.id.content).findViewWithTag("cat2");
			c2.setText(settingsprefs.getString("cat2", ""));
			c2.setTextColor(settingsprefs.getInt("cat2color", ContextCompat.getColor(this, R.color.line2)));
			c2.setVisibility(View.VISIBLE);
		} else {
			settingsprefs.edit().putBoolean("cat2check", false).apply();
		}

		if (!settingsprefs.getString("cat3", "").equals("")) {
			CheckBox c3 = (CheckBox) findViewById(android.R.id.content).findViewWithTag("cat3");
			c3.setText(settingsprefs.getString("cat3", ""));
			c3.setTextColor(settingsprefs.getInt("cat3color", ContextCompat.getColor(this, R.color.line3)));
			c3.setVisibility(View.VISIBLE);
		} else {
			settingsprefs.edit().putBoolean("cat3check", false).apply();
		}

		if (!settingsprefs.getString("cat4", "").equals("")) {
			CheckBox c4 = (CheckBox) findViewById(android.R.id.content).findViewWithTag("cat4");
			c4.setText(settingsprefs.getString("cat4", ""));
			c4.setTextColor(settingsprefs.getInt("cat4color", ContextCompat.getColor(this, R.color.line4)));
			c4.setVisibility(View.VISIBLE);
		} else {
			settingsprefs.edit().putBoolean("cat4check", false).apply();
		}

		if (!settingsprefs.getString("cat5", "").equals("")) {
			CheckBox c5 = (CheckBox) findViewById(android.R.id.content).findViewWithTag("cat5");
			c5.setText(settingsprefs.getString("cat5", ""));
			c5.setTextColor(settingsprefs.getInt("cat5color", ContextCompat.getColor(this, R.color.line5)));
			c5.setVisibility(View.VISIBLE);
		} else {
			settingsprefs.edit().putBoolean("cat5check", false).apply();
		}

		if (!settingsprefs.getString("cat6", "").equals("")) {
			CheckBox c6 = (CheckBox) findViewById(android.R.id.content).findViewWithTag("cat6");
			c6.setText(settingsprefs.getString("cat6", ""));
			c6.setTextColor(settingsprefs.getInt("cat6color", ContextCompat.getColor(this, R.color.line6)));
			c6.setVisibility(View.VISIBLE);
		} else {
			settingsprefs.edit().putBoolean("cat6check", false).apply();
		}

		if (!settingsprefs.getString("cat7", "").equals("")) {
			CheckBox c7 = (CheckBox) findViewById(android.R.id.content).findViewWithTag("cat7");
			c7.setText(settingsprefs.getString("cat7", ""));
			c7.setTextColor(settingsprefs.getInt("cat7color", ContextCompat.getColor(this, R.color.line7)));
			c7.setVisibility(View.VISIBLE);
		} else {
			settingsprefs.edit().putBoolean("cat7check", false).apply();
		}

		if (!settingsprefs.getString("cat8", "").equals("")) {
			CheckBox c8 = (CheckBox) findViewById(android.R.id.content).findViewWithTag("cat8");
			c8.setText(settingsprefs.getString("cat8", ""));
			c8.setTextColor(settingsprefs.getInt("cat8color", ContextCompat.getColor(this, R.color.line8)));
			c8.setVisibility(View.VISIBLE);
		} else {
			settingsprefs.edit().putBoolean("cat8check", false).apply();
		}

		if (!settingsprefs.getString("cat9", "").equals("")) {
			CheckBox c9 = (CheckBox) findViewById(android.R.id.content).findViewWithTag("cat9");
			c9.setText(settingsprefs.getString("cat9", ""));
			c9.setTextColor(settingsprefs.getInt("cat9color", ContextCompat.getColor(this, R.color.line9)));
			c9.setVisibility(View.VISIBLE);
		} else {
			settingsprefs.edit().putBoolean("cat9check", false).apply();
		}

		if (!settingsprefs.getString("cat10", "").equals("")) {
			CheckBox c10 = (CheckBox) findViewById(android.R.id.content).findViewWithTag("cat10");
			c10.setText(settingsprefs.getString("cat10", ""));
			c10.setTextColor(settingsprefs.getInt("cat10color", ContextCompat.getColor(this, R.color.line10)));
			c10.setVisibility(View.VISIBLE);
		} else {
			settingsprefs.edit().putBoolean("cat10check", false).apply();
		}

		// The mens box label comes from a string resource, and its color depends on the colorBlind
		// preference. With all three mens options off, the stored mens11check state is set to
		// false.
		if (settingsprefs.getBoolean("mensmorning", false) || settingsprefs.getBoolean("mensnoon", false) || settingsprefs.getBoolean("mensevening", false)) {
			CheckBox mens = (CheckBox) findViewById(android.R.id.content).findViewWithTag("mens11");
			mens.setText(getString(R.string.mens));
			if (settingsprefs.getBoolean("colorBlind", false)) {
				mens.setTextColor(ContextCompat.getColor(this, R.color.menscb));
			} else {
				mens.setTextColor(ContextCompat.getColor(this, R.color.mens));
			}
			mens.setVisibility(View.VISIBLE);
		} else {
			settingsprefs.edit().putBoolean("mens11check", false).apply();
		}


		// Each tagged box restores its checked state from the preference named tag + "check", such
		// as cat3check or mens11check. The state therefore follows the category rather than the
		// box position. When nothing is stored, only box 2 defaults to checked. These states are
		// set before this call attaches its change listeners below.
		if (cat1check.getTag() != null) {
			cat1check.setChecked(settingsprefs.getBoolean(cat1check.getTag().toString() + "check", false));
		}
		if (cat2check.getTag() != null) {
			cat2check.setChecked(settingsprefs.getBoolean(cat2check.getTag().toString() + "check", true));
		}
		if (cat3check.getTag() != null) {
			cat3check.setChecked(settingsprefs.getBoolean(cat3check.getTag().toString() + "check", false));
		}
		if (cat4check.getTag() != null) {
			cat4check.setChecked(settingsprefs.getBoolean(cat4check.getTag().toString() + "check", false));
		}
		if (cat5check.getTag() != null) {
			cat5check.setChecked(settingsprefs.getBoolean(cat5check.getTag().toString() + "check", false));
		}
		if (cat6check.getTag() != null) {
			cat6check.setChecked(settingsprefs.getBoolean(cat6check.getTag().toString() + "check", false));
		}
		if (cat7check.getTag() != null) {
			cat7check.setChecked(settingsprefs.getBoolean(cat7check.getTag().toString() + "check", false));
		}
		if (cat8check.getTag() != null) {
			cat8check.setChecked(settingsprefs.getBoolean(cat8check.getTag().toString() + "check", false));
		}
		if (cat9check.getTag() != null) {
			cat9check.setChecked(settingsprefs.getBoolean(cat9check.getTag().toString() + "check", false));
		}
		if (cat10check.getTag() != null) {
			cat10check.setChecked(settingsprefs.getBoolean(cat10check.getTag().toString() + "check", false));
		}
		if (menscheck.getTag() != null) {
			menscheck.setChecked(settingsprefs.getBoolean(menscheck.getTag().toString() + "check", false));
		}

		// The catNbol fields mirror the boxes after the restore above. Each change listener below
		// keeps its own field in step.
		cat1bol = cat1check.isChecked();
		cat2bol = cat2check.isChecked();
		cat3bol = cat3check.isChecked();
		cat4bol = cat4check.isChecked();
		cat5bol = cat5check.isChecked();
		cat6bol = cat6check.isChecked();
		cat7bol = cat7check.isChecked();
		cat8bol = cat8check.isChecked();
		cat9bol = cat9check.isChecked();
		cat10bol = cat10check.isChecked();
		mensbol = menscheck.isChecked();

		// Selects the month to show and starts the first draw. The spinners, adapters and checkbox
		// states above must all be ready before this call.
		initialize();

		// Hides the info panel and shows the checkbox row again. highlightValue(-1, 0) clears the
		// chart's highlighted point.
		if (down_arrow != null) {
			down_arrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					info_panel.startAnimation(push_down_out);
					info_panel.setVisibility(View.GONE);
					checkboxlayout.startAnimation(push_up_in);
					checkboxlayout.setVisibility(View.VISIBLE);
					chart.highlightValue(-1, 0);
				}
			});
		}

		// A tap anywhere on this layout acts like a tap on the arrow button.
		if (down_arrow_ly != null) {
			down_arrow_ly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (down_arrow != null) {
						down_arrow.performClick();
					}
				}
			});
		}

		// Each box listener stores the new state under the box's tag + "check", then cancels any
		// running task and redraws the whole month. The tag names the preference, so a box has to
		// be tagged before it can be toggled.
		cat1check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cat1bol = isChecked;
				settingsprefs.edit().putBoolean(cat1check.getTag().toString() + "check", cat1bol).apply();
				resetstuff();
				drawGraph();
			}
		});

		cat2check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cat2bol = isChecked;
				settingsprefs.edit().putBoolean(cat2check.getTag().toString() + "check", cat2bol).apply();
				resetstuff();
				drawGraph();
			}
		});

		cat3check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cat3bol = isChecked;
				settingsprefs.edit().putBoolean(cat3check.getTag().toString() + "check", cat3bol).apply();
				resetstuff();
				drawGraph();
			}
		});

		cat4check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cat4bol = isChecked;
				settingsprefs.edit().putBoolean(cat4check.getTag().toString() + "check", cat4bol).apply();
				resetstuff();
				drawGraph();
			}
		});

		cat5check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cat5bol = isChecked;
				settingsprefs.edit().putBoolean(cat5check.getTag().toString() + "check", cat5bol).apply();
				resetstuff();
				drawGraph();
			}
		});

		cat6check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cat6bol = isChecked;
				settingsprefs.edit().putBoolean(cat6check.getTag().toString() + "check", cat6bol).apply();
				resetstuff();
				drawGraph();
			}
		});

		cat7check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cat7bol = isChecked;
				settingsprefs.edit().putBoolean(cat7check.getTag().toString() + "check", cat7bol).apply();
				resetstuff();
				drawGraph();
			}
		});

		cat8check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cat8bol = isChecked;
				settingsprefs.edit().putBoolean(cat8check.getTag().toString() + "check", cat8bol).apply();
				resetstuff();
				drawGraph();
			}
		});

		cat9check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cat9bol = isChecked;
				settingsprefs.edit().putBoolean(cat9check.getTag().toString() + "check", cat9bol).apply();
				resetstuff();
				drawGraph();
			}
		});

		cat10check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cat10bol = isChecked;
				settingsprefs.edit().putBoolean(cat10check.getTag().toString() + "check", cat10bol).apply();
				resetstuff();
				drawGraph();
			}
		});

		menscheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mensbol = isChecked;
				settingsprefs.edit().putBoolean(menscheck.getTag().toString() + "check", mensbol).apply();
				resetstuff();
				drawGraph();
			}
		});

		// The overview mode does not use the category boxes, so their row starts hidden.
		if (settingsprefs.getBoolean("showoverview", false)) {
			checkboxlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Collects the distinct first four characters of every entry date and sorts them as strings.
	 * For four-digit years that sort matches numeric order. Entries from two separate years give
	 * two items, with none for a year in between. With no entries at all the list holds only the
	 * current year, so the year spinner is never empty.
	 */
	private void getYearsWithEntries() {
		years = new ArrayList<>();

		List<DBEntry> entry2 = db.getAllEntrys();

		for (DBEntry cn : entry2) {
			if (!years.contains(cn.getDate().substring(0, 4))) {
				years.add(cn.getDate().substring(0, 4));
			}
		}

		Collections.sort(years);

		if (years.size() < 1) {
			int thisYear = Calendar.getInstance().get(Calendar.YEAR);
			years.add(String.valueOf(thisYear));
		}
	}

	/**
	 * Prepares the screen for a redraw, which drawGraph() starts right after. Once a previous task
	 * is cancelled, AsyncTask calls onCancelled instead of its onPostExecute, so an older month's
	 * result is never installed over the new one.
	 */
	private void resetstuff() {
		if (runner != null) {
			runner.cancel(true);
		}
		if (runner2 != null) {
			runner2.cancel(true);
		}

		// Combined-chart mode: a visible overview fades out, and the checkbox row slides in 500 ms
		// later. The chart is dimmed to half opacity until AsyncTaskRunner.onPostExecute() sets it
		// back to 1.
		if (!settingsprefs.getBoolean("showoverview", false)) {
			if (overview.isShown()) {
				overview.startAnimation(fade_out);
				overview.setVisibility(View.GONE);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						checkboxlayout.startAnimation(push_up_in);
						checkboxlayout.setVisibility(View.VISIBLE);
					}
				}, 500);
			}


			chart.setAlpha(0.5f);
			if (info_panel.isShown()) {
				info_panel.startAnimation(down_out);
				info_panel.setVisibility(View.GONE);
			}
		} else {
			// Overview mode: empties every value row val1 to val10 and clears every overview
			// highlight, so no stale day stays on screen. It also hides the combined chart and its
			// checkbox row.
			TextView val1 = (TextView) findViewById(R.id.val1);
			TextView val2 = (TextView) findViewById(R.id.val2);
			TextView val3 = (TextView) findViewById(R.id.val3);
			TextView val4 = (TextView) findViewById(R.id.val4);
			TextView val5 = (TextView) findViewById(R.id.val5);
			TextView val6 = (TextView) findViewById(R.id.val6);
			TextView val7 = (TextView) findViewById(R.id.val7);
			TextView val8 = (TextView) findViewById(R.id.val8);
			TextView val9 = (TextView) findViewById(R.id.val9);
			TextView val10 = (TextView) findViewById(R.id.val10);

			if (val1 != null) {
				val1.setText("");
			}
			if (val2 != null) {
				val2.setText("");
			}
			if (val3 != null) {
				val3.setText("");
			}
			if (val4 != null) {
				val4.setText("");
			}
			if (val5 != null) {
				val5.setText("");
			}
			if (val6 != null) {
				val6.setText("");
			}
			if (val7 != null) {
				val7.setText("");
			}
			if (val8 != null) {
				val8.setText("");
			}
			if (val9 != null) {
				val9.setText("");
			}
			if (val10 != null) {
				val10.setText("");
			}

			for (int i = 0; i < 10; i++) {
				if (mCharts[i] != null) {
					mCharts[i].highlightValue(-1, 0);
				}
			}

			if (chart.isShown()) {
				chart.startAnimation(fade_out);
				chart.setVisibility(View.GONE);
				checkboxlayout.startAnimation(push_down_out);
				checkboxlayout.setVisibility(View.GONE);
			}
			if (info_panel.isShown()) {
				info_panel.startAnimation(down_out);
				info_panel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Picks the month to open on: the month and year of the last entry returned by getAllEntrys(),
	 * or the current month when there are no entries. Dates are read as four year characters
	 * followed by a two-digit month at characters 5 and 6.
	 */
	private void initialize() {
		List<DBEntry> entry = db.getAllEntrys();
		// Calendar.MONTH is 0-based, so 1 is added here to match the 1-based month parsed from the
		// entry dates.
		int lastmonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int lastyear = Calendar.getInstance().get(Calendar.YEAR);
		for (DBEntry cn : entry) {
			lastmonth = Integer.valueOf(cn.getDate().substring(5, 7));
			lastyear = Integer.valueOf(cn.getDate().substring(0, 4));
		}
		selectedYear = lastyear;
		// Converts back to a 0-based index: an entry month of 03 gives selectedMonth 2, the
		// position of the third month name.
		selectedMonth = lastmonth - 1;

		// The false argument selects the position without the selection animation.
		month_picker.setSelection(selectedMonth, false);
		int spinnerPostion = yearAdapter.getPosition(String.valueOf(selectedYear));
		year_picker.setSelection(spinnerPostion, false);

		String text = month_picker.getSelectedItem().toString() + " " + year_picker.getSelectedItem().toString();
		datetv.setText(text);


		// Turns the shown item's text near-white. Before the spinner has been laid out it has no
		// child view, and the recoloring is skipped.
		if (month_picker.getChildAt(month_picker.getSelectedItemPosition()) != null) {
			((TextView) month_picker.getChildAt(month_picker.getSelectedItemPosition())).setTextColor(Color.rgb(249, 249, 249));
		}

		if (year_picker.getChildAt(0) != null) {
			((TextView) year_picker.getChildAt(0)).setTextColor(Color.rgb(249, 249, 249));
		}

		// The listeners are added in runnables posted to each spinner's queue, so they only take
		// effect after initialize() returns. Choosing a month recomputes daysInMonth for the
		// selected year and redraws, unless setOrientation() has set orientationchange.
		month_picker.post(new Runnable() {
			@Override
			public void run() {
				month_picker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
						((TextView) arg0.getChildAt(0)).setTextColor(Color.rgb(249, 249, 249));

						// Example: position 1 (the second month) gives daysInMonth 29 in a leap
						// year and 28 in other years.
						Calendar mycal = new GregorianCalendar(selectedYear, position, 1);

						daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
						selectedMonth = position;
						if (!orientationchange) {
							resetstuff();
							drawGraph();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}
		});

		year_picker.post(new Runnable() {
			@Override
			public void run() {
				year_picker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						((TextView) arg0.getChildAt(0)).setTextColor(Color.rgb(249, 249, 249));

						// The year is parsed from the item text, because the adapter holds year
						// strings.
						selectedYear = Integer.valueOf(year_picker.getSelectedItem().toString());
						Calendar mycal = new GregorianCalendar(selectedYear, selectedMonth, 1);

						daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
						if (!orientationchange) {
							resetstuff();
							drawGraph();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}
		});

		// The listeners are not attached yet, so daysInMonth for the first draw is computed here.
		Calendar mycal = new GregorianCalendar(selectedYear, selectedMonth, 1);
		daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);

		resetstuff();
		drawGraph();
	}

	/**
	 * Starts one of the two loading tasks. An AsyncTask can be executed only once, so each call
	 * creates a new one. It is kept in a field so resetstuff() can cancel it.
	 */
	private void drawGraph() {
		if (!settingsprefs.getBoolean("showoverview", false)) {
			runner = new AsyncTaskRunner();
			runner.execute();
		} else {
			runner2 = new AsyncTaskRunnerOverview();
			runner2.execute();
		}
	}

	/**
	 * Builds one line of the combined chart. For a category it reads every day of the selected
	 * month and adds the day's average at x = day - 1. Days without values are left out, so the
	 * line joins the neighbouring points. For mens11 it keeps only the first run of consecutive
	 * mens days, at y 10.5. At the first gap it passes the rest of the month to setMens(), which
	 * adds its own set to dataSets before this set is returned.
	 */
	private LineDataSet set(String cat, int color) {
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
		// The last day added to the mens run; 0 means no day has been added yet.
		int lastmens = 0;

		for (int i = 1; i <= daysInMonth; i++) {
			Calendar mycal = new GregorianCalendar(selectedYear, selectedMonth, i);

			if (cat.equals("mens11")) {
				getValuesOfDay(format.format(mycal.getTimeInMillis()), cat);
				if (mensvalue) {
					if (lastmens != 0) {
						// Example: with mens on days 3, 4, 5, 9 and 10, this set gets x 2, 3 and
						// 4. At day 9 the gap is 9 - 5 = 4, so setMens() starts a second set from
						// day 9 and the loop stops.
						if (i - lastmens <= 1) {
							yVals.add(new Entry(10.5f, i - 1));
							lastmens = i;
						} else {
							if (settingsprefs.getBoolean("colorBlind", false)) {
								dataSets.add(setMens("mens", ContextCompat.getColor(this, R.color.menscb), i));
							} else {
								dataSets.add(setMens("mens", ContextCompat.getColor(this, R.color.mens), i));
							}
							break;
						}
					} else {
						yVals.add(new Entry(10.5f, i - 1));
						lastmens = i;
					}
				}
			} else {
				getValuesOfDay(format.format(mycal.getTimeInMillis()), cat);
				float val = (float) calculateDayAverage(cat);
				// calculateDayAverage() returns 99 when the day has no value, so that day gets no
				// point.
				if (val != 99) {
					yVals.add(new Entry(val, i - 1));
				}
			}
		}


		LineDataSet set1;
		// The set label is the category's name preference, which is what the saved image's legend
		// shows. Mens sets get an empty label.
		if (cat.equals("neutral")) {
			// create a dataset and give it a type
			set1 = new LineDataSet(yVals, "neutral");
		} else if (!cat.contains("mens")) {
			// create a dataset and give it a type
			set1 = new LineDataSet(yVals, settingsprefs.getString(cat, ""));
		} else {
			// create a dataset and give it a type
			set1 = new LineDataSet(yVals, "");
		}
		set1.setColor(color);
		set1.setCircleColor(color);

		// Mens sets get no circles, no fill and a transparent highlight. onValueSelected() and the
		// points toggle use that transparent highlight to recognize them.
		if (cat.equals("mens11")) {
			set1.setLineWidth(getResources().getInteger(R.integer.mens_line_width));
			set1.setHighLightColor(ContextCompat.getColor(this, R.color.transparent));
			set1.setDrawCircles(false);
			set1.setDrawFilled(false);
			set1.setFillAlpha(0);
		} else {
			set1.setLineWidth(getResources().getInteger(R.integer.line_width));
			set1.setCircleSize(getResources().getInteger(R.integer.circle_size));
			set1.setFillAlpha(40);
			set1.setFillColor(Color.BLACK);
			set1.setHighLightColor(ContextCompat.getColor(this, R.color.dark_gray));
			// showpoints defaults to true and filllines to false, matching the defaults
			// onPrepareOptionsMenu() uses for the menu checkmarks.
			if (settingsprefs.getBoolean("showpoints", true)) {
				set1.setDrawCircles(true);
			} else {
				set1.setDrawCircles(false);
			}


			if (settingsprefs.getBoolean("filllines", false)) {
				set1.setDrawFilled(true);
			} else {
				set1.setDrawFilled(false);
			}
		}

		return set1;
	}

	/**
	 * Uses the same run-collecting loop as the mens branch of set(), starting at lastDay. It calls
	 * itself for each further run, so every run of consecutive mens days becomes its own set in
	 * dataSets. The cat argument only reaches getValuesOfDay(), where no category case matches and
	 * only the mens flag is read.
	 */
	private LineDataSet setMens(String cat, int color, int lastDay) {
		ArrayList<Entry> yVals = new ArrayList<>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
		int lastmens = 0;

		// A run ends at the first mens day more than one day after the previous one. Example: from
		// day 9 with mens days 9, 10 and 20, this set covers x 8 and 9, and day 20 starts a new
		// call.
		for (int i = lastDay; i <= daysInMonth; i++) {
			Calendar mycal = new GregorianCalendar(selectedYear, selectedMonth, i);

			getValuesOfDay(format.format(mycal.getTimeInMillis()), cat);
			if (mensvalue) {
				if (lastmens != 0) {
					if (i - lastmens <= 1) {
						// Runs built here sit at 10.5, like the first run from set.
						yVals.add(new Entry(10.5f, i - 1));
						lastmens = i;
					} else {
						if (settingsprefs.getBoolean("colorBlind", false)) {
							dataSets.add(setMens("mens11", ContextCompat.getColor(this, R.color.menscb), i));
						} else {
							dataSets.add(setMens("mens11", ContextCompat.getColor(this, R.color.mens), i));
						}
						break;
					}
				} else {
					yVals.add(new Entry(10.5f, i - 1));
					lastmens = i;
				}
			}
		}


		LineDataSet set1;
		// create a dataset and give it a type
		set1 = new LineDataSet(yVals, "");

		set1.setColor(color);
		set1.setCircleColor(color);

		set1.setLineWidth(5f);
		set1.setDrawCircles(false);

		set1.setDrawFilled(false);
		set1.setFillAlpha(0);
		set1.setHighLightColor(ContextCompat.getColor(this, R.color.transparent));

		return set1;
	}

	/**
	 * Builds the single white line for one overview chart. catnr is 0-based, so catnr 2 reads
	 * category cat3 and labels the set with cat3's name. The x labels run from 1 to daysInMonth at
	 * indices 0 to daysInMonth - 1, and days without a value are left out, as in set().
	 */
	public LineData getData(int catnr) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
		String cat = "cat" + (catnr + 1);
		// x-vals
		ArrayList<String> xVals = new ArrayList<>();
		for (int i = 1; i <= daysInMonth; i++) {
			xVals.add("" + i);
		}

		// y-vals
		ArrayList<Entry> yVals = new ArrayList<>();
		for (int i = 1; i <= daysInMonth; i++) {
			Calendar mycal = new GregorianCalendar(selectedYear, selectedMonth, i);

			getValuesOfDay(format.format(mycal.getTimeInMillis()), cat);
			float val = (float) calculateDayAverage(cat);
			if (val != 99) {
				yVals.add(new Entry(val, i - 1));
			}
		}


		// create a dataset and give it a type
		LineDataSet set1 = new LineDataSet(yVals, settingsprefs.getString("cat" + String.valueOf(catnr + 1), ""));
		set1.setLineWidth(1.75f);
		set1.setCircleSize(3f);
		set1.setColor(Color.WHITE);
		set1.setCircleColor(Color.WHITE);
		// The highlight color is white at alpha 112 of 255, so a tapped point shows as a faint bar
		// over the colored background.
		set1.setHighLightColor(Color.argb(112, 255, 255, 255));

		ArrayList<LineDataSet> dataSets = new ArrayList<>();
		dataSets.add(set1); // add the datasets

		// create a data object with the datasets
		return new LineData(xVals, dataSets);
	}

	/**
	 * Configures one overview chart with its data, using the category color as the background. The
	 * color passed in is also how the listeners below work out which category the chart shows.
	 */
	private void setupChart(final LineChart chart, LineData data, final int color) {

		// show the selected day's values of this category in its value line
		chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			// Compares color with cat1color to cat10color in that order, and the first equal one
			// sets catint. The same N selects the catposN preference, whose number after "cat"
			// becomes pos and picks the value row valpos. If no color matches, catint and pos stay
			// 0.
			@Override
			public void onValueSelected(Entry e, int dataSetIndex) {
				int catint = 0;
				int pos = 0;
				String morning = "", noon = "", evening = "";

				if (color == settingsprefs.getInt("cat1color", ContextCompat.getColor(Analyse_Activity.this, R.color.line1))) {
					pos = Integer.parseInt(settingsprefs.getString("catpos1","").replace("cat",""));
					catint = 1;
				} else if (color == settingsprefs.getInt("cat2color", ContextCompat.getColor(Analyse_Activity.this, R.color.line2))) {
					pos = Integer.parseInt(settingsprefs.getString("catpos2","").replace("cat",""));
					catint = 2;
				} else if (color == settingsprefs.getInt("cat3color", ContextCompat.getColor(Analyse_Activity.this, R.color.line3))) {
					pos = Integer.parseInt(settingsprefs.getString("catpos3","").replace("cat",""));
					catint = 3;
				} else if (color == settingsprefs.getInt("cat4color", ContextCompat.getColor(Analyse_Activity.this, R.color.line4))) {
					pos = Integer.parseInt(settingsprefs.getString("catpos4","").replace("cat",""));
					catint = 4;
				} else if (color == settingsprefs.getInt("cat5color", ContextCompat.getColor(Analyse_Activity.this, R.color.line5))) {
					pos = Integer.parseInt(settingsprefs.getString("catpos5","").replace("cat",""));
					catint = 5;
				} else if (color == settingsprefs.getInt("cat6color", ContextCompat.getColor(Analyse_Activity.this, R.color.line6))) {
					pos = Integer.parseInt(settingsprefs.getString("catpos6","").replace("cat",""));
					catint = 6;
				} else if (color == settingsprefs.getInt("cat7color", ContextCompat.getColor(Analyse_Activity.this, R.color.line7))) {
					pos = Integer.parseInt(settingsprefs.getString("catpos7","").replace("cat",""));
					catint = 7;
				} else if (color == settingsprefs.getInt("cat8color", ContextCompat.getColor(Analyse_Activity.this, R.color.line8))) {
					pos = Integer.parseInt(settingsprefs.getString("catpos8","").replace("cat",""));
					catint = 8;
				} else if (color == settingsprefs.getInt("cat9color", ContextCompat.getColor(Analyse_Activity.this, R.color.line9))) {
					pos = Integer.parseInt(settingsprefs.getString("catpos9","").replace("cat",""));
					catint = 9;
				} else if (color == settingsprefs.getInt("cat10color", ContextCompat.getColor(Analyse_Activity.this, R.color.line10))) {
					pos = Integer.parseInt(settingsprefs.getString("catpos10","").replace("cat",""));
					catint = 10;
				}
				// Pads month and day to two digits. Month index 2 becomes "03" and x index 6
				// becomes day "07", so the built string matches the stored year.month.day dates
				// exactly.
				String selectedmonthstr = String.valueOf(selectedMonth + 1);
				if (selectedMonth + 1 < 10) {
					selectedmonthstr = "0" + selectedmonthstr;
				}
				String selecteddaystr = String.valueOf(e.getXIndex() + 1);
				if (e.getXIndex() + 1 < 10) {
					selecteddaystr = "0" + selecteddaystr;
				}

				// For each entry on that day, time 1, 2 or 3 fills morning, noon or evening with
				// the category value. The 99 marker is removed, so a missing value shows as blank.
				List<DBEntry> entry = db.getAllEntrys();
				for (DBEntry cn : entry) {
					if (cn.getDate().equals(selectedYear + "." + selectedmonthstr + "." + selecteddaystr)) {
						if (cn.getTime() == 1) {
							morning = String.valueOf(cn.getCat(catint)).replace("99", "");
						}
						if (cn.getTime() == 2) {
							noon = String.valueOf(cn.getCat(catint)).replace("99", "");
						}
						if (cn.getTime() == 3) {
							evening = String.valueOf(cn.getCat(catint)).replace("99", "");
						}
					}
				}

				// The row shows the morning, noon and evening values separated by double spaces,
				// then a bar and the day in day.month.year order.
				TextView val = (TextView) findViewById(getResources().getIdentifier("val" + pos, "id", getPackageName()));
				if (val != null) {
					String text = morning + "  " + noon + "  " + evening + "  |  " + selecteddaystr + "." + selectedmonthstr + "." + selectedYear;
					val.setText(text);
				}
			}

			// Clears the row valN of the first category whose color matches. When no color matches
			// it clears val1.
			@Override
			public void onNothingSelected() {
				TextView val = (TextView) findViewById(R.id.val1);

				if (color == settingsprefs.getInt("cat1color", ContextCompat.getColor(Analyse_Activity.this, R.color.line1))) {
					val = (TextView) findViewById(R.id.val1);
				} else if (color == settingsprefs.getInt("cat2color", ContextCompat.getColor(Analyse_Activity.this, R.color.line2))) {
					val = (TextView) findViewById(R.id.val2);
				} else if (color == settingsprefs.getInt("cat3color", ContextCompat.getColor(Analyse_Activity.this, R.color.line3))) {
					val = (TextView) findViewById(R.id.val3);
				} else if (color == settingsprefs.getInt("cat4color", ContextCompat.getColor(Analyse_Activity.this, R.color.line4))) {
					val = (TextView) findViewById(R.id.val4);
				} else if (color == settingsprefs.getInt("cat5color", ContextCompat.getColor(Analyse_Activity.this, R.color.line5))) {
					val = (TextView) findViewById(R.id.val5);
				} else if (color == settingsprefs.getInt("cat6color", ContextCompat.getColor(Analyse_Activity.this, R.color.line6))) {
					val = (TextView) findViewById(R.id.val6);
				} else if (color == settingsprefs.getInt("cat7color", ContextCompat.getColor(Analyse_Activity.this, R.color.line7))) {
					val = (TextView) findViewById(R.id.val7);
				} else if (color == settingsprefs.getInt("cat8color", ContextCompat.getColor(Analyse_Activity.this, R.color.line8))) {
					val = (TextView) findViewById(R.id.val8);
				} else if (color == settingsprefs.getInt("cat9color", ContextCompat.getColor(Analyse_Activity.this, R.color.line9))) {
					val = (TextView) findViewById(R.id.val9);
				} else if (color == settingsprefs.getInt("cat10color", ContextCompat.getColor(Analyse_Activity.this, R.color.line10))) {
					val = (TextView) findViewById(R.id.val10);
				}

				if (val != null) {
					val.setText("");
				}
			}
		});

		// if enabled, the chart will always start at zero on the y-axis
		chart.setStartAtZero(true);
		chart.setDrawYValues(false);
		chart.setDrawBorder(false);
		chart.setDescription("");
		chart.setNoDataTextDescription("");

		chart.setDrawVerticalGrid(false);
		chart.setDrawHorizontalGrid(false);

		chart.setDrawGridBackground(false);

		chart.setTouchEnabled(true);
		chart.setDragEnabled(true);
		chart.setScaleEnabled(true);
		chart.setPinchZoom(false);

		// The background carries the category color, while getData() draws the line in white.
		chart.setBackgroundColor(color);
		chart.setValueTypeface(mTf);

		// The fixed range -1 to 11 is slightly wider than the -0.5 to 10.5 of the combined chart.
		chart.setYRange(-1f, 11f, true);
		// center line at the neutral value
		LimitLine neutral = new LimitLine(5f);
		neutral.setLineWidth(1f);
		neutral.setLineColor(Color.argb(204, 255, 255, 255));
		neutral.setDrawValue(false);
		// The limit line is added to the data before setData(), so it is drawn with this month's
		// values.
		data.addLimitLine(neutral);

		// set data
		chart.setData(data);

		// get the legend (only possible after setting data)
		Legend l = chart.getLegend();
		// A zero form size leaves only the legend text, which is the category name taken from the
		// set label built in getData().
		l.setForm(Legend.LegendForm.CIRCLE);
		l.setFormSize(0f);
		l.setTextSize(12f);
		l.setTextColor(Color.WHITE);
		l.setTypeface(mTf);

		chart.setDrawYLabels(false);

		XLabels x = chart.getXLabels();
		x.setTextColor(Color.WHITE);

		// Animates the drawing of the line along the x axis over 1500 ms.
		chart.animateX(1500);
	}

	/**
	 * Clears every sum and count and the mens flag. getValuesOfDay() calls it first, so each call
	 * describes one day only.
	 */
	private void resetValues() {
		cat1int = 0.0;
		cat2int = 0.0;
		cat3int = 0.0;
		cat4int = 0.0;
		cat5int = 0.0;
		cat6int = 0.0;
		cat7int = 0.0;
		cat8int = 0.0;
		cat9int = 0.0;
		cat10int = 0.0;
		mensvalue = false;
		cat1nr = 0;
		cat2nr = 0;
		cat3nr = 0;
		cat4nr = 0;
		cat5nr = 0;
		cat6nr = 0;
		cat7nr = 0;
		cat8nr = 0;
		cat9nr = 0;
		cat10nr = 0;
	}

	/**
	 * Divides the day's sum by its number of values for the named category. It returns 99 when
	 * that category had no value that day, or when cat is not one of cat1 to cat10, as with the
	 * mens tags. Example: morning 6, noon 99, evening 8 gives a sum of 14 over 2 values, so 7.0.
	 */
	private double calculateDayAverage(String cat) {
		switch (cat) {
			case "cat1":
				return cat1nr != 0 ? cat1int / cat1nr : 99;
			case "cat2":
				return cat2nr != 0 ? cat2int / cat2nr : 99;
			case "cat3":
				return cat3nr != 0 ? cat3int / cat3nr : 99;
			case "cat4":
				return cat4nr != 0 ? cat4int / cat4nr : 99;
			case "cat5":
				return cat5nr != 0 ? cat5int / cat5nr : 99;
			case "cat6":
				return cat6nr != 0 ? cat6int / cat6nr : 99;
			case "cat7":
				return cat7nr != 0 ? cat7int / cat7nr : 99;
			case "cat8":
				return cat8nr != 0 ? cat8int / cat8nr : 99;
			case "cat9":
				return cat9nr != 0 ? cat9int / cat9nr : 99;
			case "cat10":
				return cat10nr != 0 ? cat10int / cat10nr : 99;
		}
		return 99;
	}

	/**
	 * Reloads every entry and keeps those whose date string equals date exactly, so date must use
	 * the stored year.month.day form with a two-digit month and day. Only the named category's sum
	 * and count grow, and values of 99 are skipped. This runs once per day of the month, and each
	 * run reads all entries.
	 */
	private void getValuesOfDay(String date, String cat) {
		resetValues();
		List<DBEntry> entry2 = db.getAllEntrys();

		for (DBEntry cn2 : entry2) {
			if (cn2.getDate().equals(date)) {
				switch (cat) {
					case "cat1":
						if (cn2.getCat1() != 99) {
							cat1nr++;
							cat1int += cn2.getCat1();
						}
						break;
					case "cat2":
						if (cn2.getCat2() != 99) {
							cat2nr++;
							cat2int += cn2.getCat2();
						}
						break;
					case "cat3":
						if (cn2.getCat3() != 99) {
							cat3nr++;
							cat3int += cn2.getCat3();
						}
						break;
					case "cat4":
						if (cn2.getCat4() != 99) {
							cat4nr++;
							cat4int += cn2.getCat4();
						}
						break;
					case "cat5":
						if (cn2.getCat5() != 99) {
							cat5nr++;
							cat5int += cn2.getCat5();
						}
						break;
					case "cat6":
						if (cn2.getCat6() != 99) {
							cat6nr++;
							cat6int += cn2.getCat6();
						}
						break;
					case "cat7":
						if (cn2.getCat7() != 99) {
							cat7nr++;
							cat7int += cn2.getCat7();
						}
						break;
					case "cat8":
						if (cn2.getCat8() != 99) {
							cat8nr++;
							cat8int += cn2.getCat8();
						}
						break;
					case "cat9":
						if (cn2.getCat9() != 99) {
							cat9nr++;
							cat9int += cn2.getCat9();
						}
						break;
					case "cat10":
						if (cn2.getCat10() != 99) {
							cat10nr++;
							cat10int += cn2.getCat10();
						}
						break;
				}

				// The mens flag turns true if any entry of the day has it, whatever cat is, and it
				// stays true for the rest of the loop.
				if (!mensvalue) {
					mensvalue = cn2.getMens();
				}
			}
		}
	}

	/**
	 * Large and xlarge screens count as tablets; tablet is only ever set to true here. Phones in
	 * portrait use the spinners in the layout with the date row visible. In every other case the
	 * row is hidden, and onCreateOptionsMenu() moves the pickers into the action bar.
	 */
	private void setOrientation() {
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			tablet = true;
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			tablet = true;
		}

		if (!tablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			month_picker = (Spinner) findViewById(R.id.month_picker);
			year_picker = (Spinner) findViewById(R.id.year_picker);

			// The setSelection calls below can fire the spinner listeners. While this flag is true
			// the listeners from initialize() skip the redraw, and the handler clears it after 200
			// ms.
			orientationchange = true;
			month_picker.setSelection(selectedMonth, false);
			int spinnerPostion = yearAdapter.getPosition(String.valueOf(selectedYear));
			year_picker.setSelection(spinnerPostion, false);

			String text = month_picker.getSelectedItem().toString() + " " + year_picker.getSelectedItem().toString();
			datetv.setText(text);
			date.setVisibility(View.VISIBLE);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					orientationchange = false;
				}
			}, 200);


		} else {
			date.setVisibility(View.GONE);
		}
	}

	/**
	 * On large screens the dialog is 70 percent of the shorter screen side wide. For example, a
	 * 1200 by 1920 display gives 840. Other screens get full width.
	 */
	private void setDialogSize(Dialog dialog) {
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			int dialogwidth;

			if (width > height) {
				dialogwidth = (int) Math.round(height * 0.7);
			} else {
				dialogwidth = (int) Math.round(width * 0.7);
			}
			dialog.getWindow().setLayout(dialogwidth, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * These gesture callbacks are required by OnChartGestureListener and do nothing here.
	 */
	@Override
	public void onChartLongPressed(MotionEvent me) {

	}

	@Override
	public void onChartDoubleTapped(MotionEvent me) {

	}

	@Override
	public void onChartSingleTapped(MotionEvent me) {

	}

	@Override
	public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

	}

	/**
	 * Fills the info panel for the tapped day of the combined chart and shows it in place of the
	 * checkbox row. The panel stays visible when another point is tapped.
	 */
	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {
		// Taps are ignored while a load task runs, and on the mens runs, whose highlight is
		// transparent.
		if (!loading && chart.getData().getDataSets().get(dataSetIndex).getHighLightColor() != ContextCompat.getColor(this, R.color.transparent)) {
			Animation push_up_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);

			if (!info_panel.isShown()) {
				checkboxlayout.startAnimation(push_down_out);
				info_panel.startAnimation(push_up_in);
				info_panel.setVisibility(View.VISIBLE);
				checkboxlayout.setVisibility(View.INVISIBLE);
			}

			String selectedmonthstr = String.valueOf(selectedMonth + 1);
			if (selectedMonth + 1 < 10) {
				selectedmonthstr = "0" + selectedmonthstr;
			}
			String selecteddaystr = String.valueOf(e.getXIndex() + 1);
			if (e.getXIndex() + 1 < 10) {
				selecteddaystr = "0" + selecteddaystr;
			}
			String text = selecteddaystr + "." + selectedmonthstr + "." + selectedYear;
			info_date.setText(text);


			// The data sets follow the checked boxes in display order, so the set at dataSetIndex
			// belongs to the (dataSetIndex + 1)th checked box. The category number is read from
			// that checkbox's tag.
			CheckBox cb2 = null;
			// Example: with boxes 1 and 3 checked and dataSetIndex 1, box 1 raises checked to 0,
			// box 2 is skipped, and box 3 raises it to 1, so the loop stops with cb2 at box 3.
			for (int i = 1, checked = -1; checked < dataSetIndex; i++) {
				cb2 = (CheckBox) findViewById(getResources().getIdentifier("cat" + i + "check", "id", getPackageName()));
				if (cb2.isChecked()) {
					checked++;
				}
			}
			String cat = cb2.getText().toString();
			// The tag cat7 gives catint 7. Mens sets never reach this point, because their
			// transparent highlight is filtered out above.
			int catint = Integer.parseInt(cb2.getTag().toString().replace("cat", ""));
			info_cat.setText(cat);
			// The panel background uses the same stored color or resource default as that
			// category's line.
			if (catint == 1) {
				info_panel.setBackgroundColor(settingsprefs.getInt("cat1color", ContextCompat.getColor(this, R.color.line1)));
			} else if (catint == 2) {
				info_panel.setBackgroundColor(settingsprefs.getInt("cat2color", ContextCompat.getColor(this, R.color.line2)));
			} else if (catint == 3) {
				info_panel.setBackgroundColor(settingsprefs.getInt("cat3color", ContextCompat.getColor(this, R.color.line3)));
			} else if (catint == 4) {
				info_panel.setBackgroundColor(settingsprefs.getInt("cat4color", ContextCompat.getColor(this, R.color.line4)));
			} else if (catint == 5) {
				info_panel.setBackgroundColor(settingsprefs.getInt("cat5color", ContextCompat.getColor(this, R.color.line5)));
			} else if (catint == 6) {
				info_panel.setBackgroundColor(settingsprefs.getInt("cat6color", ContextCompat.getColor(this, R.color.line6)));
			} else if (catint == 7) {
				info_panel.setBackgroundColor(settingsprefs.getInt("cat7color", ContextCompat.getColor(this, R.color.line7)));
			} else if (catint == 8) {
				info_panel.setBackgroundColor(settingsprefs.getInt("cat8color", ContextCompat.getColor(this, R.color.line8)));
			} else if (catint == 9) {
				info_panel.setBackgroundColor(settingsprefs.getInt("cat9color", ContextCompat.getColor(this, R.color.line9)));
			} else if (catint == 10) {
				info_panel.setBackgroundColor(settingsprefs.getInt("cat10color", ContextCompat.getColor(this, R.color.line10)));
			}

			// Everything is cleared first, so a day without entries, or without a note, shows
			// blank.
			info_morning.setText("");
			info_noon.setText("");
			info_evening.setText("");
			note.setText("");
			note.setVisibility(View.GONE);

			// Values are filled by time of day, 1 to 3. A morning note replaces the note text,
			// while noon and evening notes are added after a blank line when text is already
			// present.
			List<DBEntry> entry = db.getAllEntrys();
			for (DBEntry cn : entry) {
				if (cn.getDate().equals(selectedYear + "." + selectedmonthstr + "." + selecteddaystr)) {
					if (cn.getTime() == 1) {
						info_morning.setText(String.valueOf(cn.getCat(catint)).replace("99", ""));
						if (!cn.getNote().equals("")) {
							note.setVisibility(View.VISIBLE);
							String morningnote = getString(R.string.morning) + ": " + cn.getNote();
							note.setText(morningnote);
						}
					}
					if (cn.getTime() == 2) {
						info_noon.setText(String.valueOf(cn.getCat(catint)).replace("99", ""));
						if (!cn.getNote().equals("")) {
							note.setVisibility(View.VISIBLE);
							if (note.getText().toString().equals("")) {
								String noonnote = getString(R.string.noon) + ": " + cn.getNote();
								note.setText(noonnote);
							} else {
								String noonnote = note.getText() + "\n\n" + getString(R.string.noon) + ": " + cn.getNote();
								note.setText(noonnote);
							}
						}
					}
					if (cn.getTime() == 3) {
						info_evening.setText(String.valueOf(cn.getCat(catint)).replace("99", ""));
						if (!cn.getNote().equals("")) {
							note.setVisibility(View.VISIBLE);
							if (note.getText().toString().equals("")) {
								String evenote = getString(R.string.evening) + ": " + cn.getNote();
								note.setText(evenote);
							} else {
								String evenote = note.getText() + "\n\n" + getString(R.string.evening) + ": " + cn.getNote();
								note.setText(evenote);

							}
						}
					}
				}
			}
		}
	}

	/**
	 * Called when a tap on the combined chart selects no point. It does the same as the down
	 * arrow, apart from clearing the highlight.
	 */
	@Override
	public void onNothingSelected() {
		if (info_panel.isShown()) {
			info_panel.startAnimation(push_down_out);
			info_panel.setVisibility(View.GONE);
			checkboxlayout.startAnimation(push_up_in);
			checkboxlayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs again after every invalidateOptionsMenu(). On tablets and in landscape the month and
	 * year spinners are menu action views. The picker fields are pointed at them and given the
	 * shared adapters and the current selection, so the arrows and menu actions below work on
	 * whichever pair is visible. These listeners redraw without checking orientationchange.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (settingsprefs.getBoolean("showoverview", false)) {
			getMenuInflater().inflate(R.menu.analyse_menu_colored, menu);
		} else {
			getMenuInflater().inflate(R.menu.analyse_menu, menu);
		}

		if (tablet || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			MenuItem monthspinneritem = menu.findItem(R.id.menu_month_picker);
			View view1 = monthspinneritem.getActionView();
			if (view1 instanceof Spinner) {
				month_picker = (Spinner) view1;
				month_picker.setAdapter(monthAdapter);
				month_picker.setSelection(selectedMonth, false);

				month_picker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
						((TextView) arg0.getChildAt(0)).setTextColor(Color.rgb(249, 249, 249));

						Calendar mycal = new GregorianCalendar(selectedYear, position, 1);

						daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
						selectedMonth = position;
						resetstuff();
						drawGraph();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});


				MenuItem yearspinneritem = menu.findItem(R.id.menu_year_picker);
				View view2 = yearspinneritem.getActionView();
				if (view2 instanceof Spinner) {
					year_picker = (Spinner) view2;
					year_picker.setAdapter(yearAdapter);
					int spinnerPostion = yearAdapter.getPosition(String.valueOf(selectedYear));
					year_picker.setSelection(spinnerPostion, false);

					year_picker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							((TextView) arg0.getChildAt(0)).setTextColor(Color.rgb(249, 249, 249));

							selectedYear = Integer.valueOf(year_picker.getSelectedItem().toString());
							Calendar mycal = new GregorianCalendar(selectedYear, selectedMonth, 1);

							daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
							resetstuff();
							drawGraph();
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				}
			}
		}

		return true;
	}

	/**
	 * Re-reads the preferences and sets each checkmark from them. In overview mode only the
	 * overview item is looked up.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		settingsprefs = getSharedPreferences("SETTINGS", 0);

		if (settingsprefs.getBoolean("showoverview", false)) {
			menu.findItem(R.id.action_overview).setChecked(settingsprefs.getBoolean("showoverview", false));
		} else {
			menu.findItem(R.id.action_points).setChecked(settingsprefs.getBoolean("showpoints", true));
			menu.findItem(R.id.action_filllines).setChecked(settingsprefs.getBoolean("filllines", false));
			menu.findItem(R.id.action_showgrid).setChecked(settingsprefs.getBoolean("showgrid", false));
			menu.findItem(R.id.action_showcenterline).setChecked(settingsprefs.getBoolean("showcenterline", false));
			menu.findItem(R.id.action_overview).setChecked(settingsprefs.getBoolean("showoverview", false));
		}

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Leaves the screen with the same transition and LifecycleHandler call as
			// onBackPressed().
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.transition_down);
				LifecycleHandler.activitychange();
				return true;
			case R.id.action_catcolors:
				Intent intent = new Intent(this, Categories_FragmentActivity_Sortable.class);
				startActivity(intent);
				return true;

			// Changes only the fill flag on the sets already drawn, in the combined chart or in
			// every overview chart, without reloading data. Only the combined chart is invalidated
			// afterwards.
			case R.id.action_filllines:
				if (item.isChecked()) {
					settingsprefs.edit().putBoolean("filllines", false).apply();
					item.setChecked(false);
				} else {
					settingsprefs.edit().putBoolean("filllines", true).apply();
					item.setChecked(true);
				}
				if (!settingsprefs.getBoolean("showoverview", false)) {
					ArrayList<LineDataSet> sets = (ArrayList<LineDataSet>) ((LineData) chart.getData()).getDataSets();

					for (LineDataSet set : sets) {
						if (settingsprefs.getBoolean("filllines", false)) {
							set.setDrawFilled(true);
						} else {
							set.setDrawFilled(false);
						}
					}
				} else {
					for (int i = 0; i < 10; i++) {
						if (mCharts[i] != null) {
							if (mCharts[i].getData() != null) {
								ArrayList<LineDataSet> sets = (ArrayList<LineDataSet>) ((LineData) mCharts[i].getData()).getDataSets();
								for (LineDataSet set : sets) {
									if (settingsprefs.getBoolean("filllines", false)) {
										set.setDrawFilled(true);
									} else {
										set.setDrawFilled(false);
									}
								}
							}
						}
					}
				}
				chart.invalidate();
				return true;

			// Follows the same wrap rule as the arrow buttons in setup(). The redraw comes from
			// the spinner listeners fired by setSelection.
			case R.id.action_month_next:
				if (month_picker.getSelectedItemPosition() == 11) {
					if (year_picker.getSelectedItemPosition() < year_picker.getAdapter().getCount() - 1) {
						month_picker.setSelection(0);
						year_picker.setSelection(year_picker.getSelectedItemPosition() + 1);
					}
				} else {
					month_picker.setSelection(month_picker.getSelectedItemPosition() + 1);
				}
				return true;
			case R.id.action_month_prev:
				if (month_picker.getSelectedItemPosition() == 0) {
					if (year_picker.getSelectedItemPosition() > 0) {
						month_picker.setSelection(11);
						year_picker.setSelection(year_picker.getSelectedItemPosition() - 1);
					}
				} else {
					month_picker.setSelection(month_picker.getSelectedItemPosition() - 1);
				}
				return true;

			// The menu resource depends on this preference, so the menu is rebuilt before the
			// other loading task redraws the month.
			case R.id.action_overview:
				if (item.isChecked()) {
					settingsprefs.edit().putBoolean("showoverview", false).apply();
					item.setChecked(false);
				} else {
					settingsprefs.edit().putBoolean("showoverview", true).apply();
					item.setChecked(true);
				}
				invalidateOptionsMenu();
				resetstuff();
				drawGraph();
				return true;
			// Saves the new showpoints value. The sets on the combined chart are updated in place
			// below rather than rebuilt.
			case R.id.action_points:
				if (item.isChecked()) {
					settingsprefs.edit().putBoolean("showpoints", false).apply();
					item.setChecked(false);
				} else {
					settingsprefs.edit().putBoolean("showpoints", true).apply();
					item.setChecked(true);
				}

				ArrayList<LineDataSet> sets1 = (ArrayList<LineDataSet>) ((LineData) chart.getData()).getDataSets();

				// Each set's circle drawing follows the new state, as set() applies it: the mens
				// row, whose sets have a transparent highlight, never gets circles.
				for (LineDataSet set : sets1) {
					set.setDrawCircles(item.isChecked() && set.getHighLightColor() != ContextCompat.getColor(this, R.color.transparent));
				}
				chart.invalidate();
				return true;
			// A month and year description and a line legend are added only for the saved image;
			// AsyncTaskRunnerSave.onPostExecute() removes them. Without the storage permission the
			// save starts from onRequestPermissionsResult() once the permission is granted.
			case R.id.action_savegraph:
				chart.setDescription(month_picker.getSelectedItem() + " " + year_picker.getSelectedItem());
				chart.getLegend().setForm(Legend.LegendForm.LINE);
				chart.getLegend().setFormToTextSpace(1f);
				chart.getLegend().setXEntrySpace(15f);
				chart.getLegend().setOffsetLeft(40f);
				chart.setDrawLegend(true);
				chart.calculateLegendOffsets();

				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_WRITE_STORAGE);
				} else {
					AsyncTaskRunnerSave runner3 = new AsyncTaskRunnerSave();
					runner3.execute();
				}
				return true;
			// The center line is added to the data inside AsyncTaskRunner, so toggling it needs a
			// full reload.
			case R.id.action_showcenterline:
				if (item.isChecked()) {
					settingsprefs.edit().putBoolean("showcenterline", false).apply();
					item.setChecked(false);
				} else {
					settingsprefs.edit().putBoolean("showcenterline", true).apply();
					item.setChecked(true);
				}
				resetstuff();
				drawGraph();
				return true;
			// The grid flags are read in AsyncTaskRunner.onPostExecute(), so this toggle reloads
			// the month to apply them.
			case R.id.action_showgrid:
				if (item.isChecked()) {
					settingsprefs.edit().putBoolean("showgrid", false).apply();
					item.setChecked(false);
				} else {
					settingsprefs.edit().putBoolean("showgrid", true).apply();
					item.setChecked(true);
				}

				resetstuff();
				drawGraph();
				return true;
			case R.id.action_year_next:
				if (year_picker.getSelectedItemPosition() < year_picker.getAdapter().getCount() - 1) {
					year_picker.setSelection(year_picker.getSelectedItemPosition() + 1);
				}
				return true;
			case R.id.action_year_prev:
				if (year_picker.getSelectedItemPosition() != 0) {
					year_picker.setSelection(year_picker.getSelectedItemPosition() - 1);
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * Finishes with the downward transition and tells LifecycleHandler about the activity change.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.no_change, R.anim.transition_down);
		LifecycleHandler.activitychange();
	}

	/**
	 * Because the activity handles this change itself, it is not recreated. It works out again
	 * which pickers are in use and rebuilds the menu, so onCreateOptionsMenu() binds or drops the
	 * action-bar spinners.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LifecycleHandler.activitychange();
		setOrientation();

		invalidateOptionsMenu();
	}

	/**
	 * With password protection on and no login recorded by LifecycleHandler, it opens
	 * Login_Activity with resume set to Analysis and finishes. setup() still runs after that
	 * branch, as it does on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences settingsprefs = getSharedPreferences("SETTINGS", 0);

		if (settingsprefs.getBoolean("passwordprotection", false)) {
			if (LifecycleHandler.isLoggedin()) {
				LifecycleHandler.activityresumed();
			} else {
				Intent intent2 = new Intent(this, Login_Activity.class);
				intent2.putExtra("resume", "Analysis");
				startActivity(intent2);
				overridePendingTransition(0, 0);
				finish();
			}
		}
		setup();
	}

	//Permission Request
	private static final int PERMISSIONS_REQUEST_READ_WRITE_STORAGE = 123;

	/**
	 * A granted permission starts the save. Otherwise a message dialog, built from the rename
	 * layout with its text field and cancel button hidden, shows the permission hint.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST_READ_WRITE_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					AsyncTaskRunnerSave runner3 = new AsyncTaskRunnerSave();
					runner3.execute();
				} else {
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
					String permissionhint = getString(R.string.permission_hint) + getString(R.string.save_graph_file);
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
	 * Saves the combined chart as an image. onPreExecute shows a progress dialog that cannot be
	 * dismissed and reads the month and year names on the UI thread. doInBackground only picks a
	 * free file name, and onPostExecute writes the chart and offers share and open actions.
	 */
	private class AsyncTaskRunnerSave extends AsyncTask<LineData, LineData, File> {
		ProgressDialog ringProgressDialog;
		private String month, year;
		private String filename = "";

		@Override
		protected File doInBackground(LineData... params) {

			int i;
			File sdCard, dir, file = null;

			try {
				sdCard = Environment.getExternalStorageDirectory();
				// Creates the export folder under the external storage directory, named after the
				// app, if it does not exist yet.
				dir = new File(sdCard.getAbsolutePath() + "/" + getString(R.string.app_name) + "/export");
				dir.mkdirs();

				file = new File(sdCard.getAbsolutePath() + "/" + getString(R.string.app_name) + "/export/MoodDiary_Graph_" + month + "_" + year + ".png");
				// Counts up until a name is free. If the plain name and the (1) name both exist, i
				// ends at 2 and the file gets the suffix (2).
				i = 0;
				while (file.exists()) {
					i++;
					file = new File(sdCard.getAbsolutePath() + "/" + getString(R.string.app_name) + "/export/MoodDiary_Graph_" + month + "_" + year + "(" + i + ").png");
				}
				// filename has no folder and no extension. It must match the name chosen for file,
				// because the share and open intents below use file.
				if (i != 0) {
					filename = "MoodDiary_Graph_" + month + "_" + year + "(" + i + ")";
				} else {
					filename = "MoodDiary_Graph_" + month + "_" + year;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return file;
		}

		@Override
		protected void onPostExecute(final File file) {
			// The progress dialog is dismissed first, then the chart is written on the UI thread
			// through saveToPath().
			ringProgressDialog.dismiss();

			String path = "/" + getString(R.string.app_name) + "/export";

			// The path is the export folder relative to the storage root, the same folder used to
			// build file. saved is false when writing fails, and a toast is shown instead of the
			// dialog.
			boolean saved = chart.saveToPath(filename, path);
			if (saved) {
				final Dialog dialog = new Dialog(Analyse_Activity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.export_dialog);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setCancelable(true);
				setDialogSize(dialog);

				LinearLayout datepickertvs = (LinearLayout) dialog.findViewById(R.id.datepickertvs);
				TextView title = (TextView) dialog.findViewById(R.id.title);
				TextView text = (TextView) dialog.findViewById(R.id.timerange);
				TextView send = (TextView) dialog.findViewById(R.id.send);
				TextView open = (TextView) dialog.findViewById(R.id.save);

				title.setText(R.string.graph_saved);
				String textstr = getString(R.string.graphsavedto) + "\n\n" + getString(R.string.send_view_file);
				text.setText(textstr);
				open.setText(getString(R.string.open));
				datepickertvs.setVisibility(View.GONE);

				send.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Shares the written PNG through a chooser, with the file's Uri as the
						// stream extra.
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

			// Removes the description and legend that action_savegraph added for the image,
			// whether or not the save succeeded.
			chart.setDescription("");
			chart.setDrawLegend(false);
			chart.invalidate();
		}

		@Override
		protected void onPreExecute() {
			ringProgressDialog = ProgressDialog.show(Analyse_Activity.this, getString(R.string.pleasewait), getString(R.string.savinggraph), true);
			ringProgressDialog.setCancelable(false);

			month = month_picker.getSelectedItem().toString();
			year = year_picker.getSelectedItem().toString();
		}
	}

	/**
	 * Builds one data object per display slot. Slot k reads the category key stored in catposk,
	 * and when that category has a non-empty name it stores getData(number - 1) in data(k - 1).
	 * Example: catpos2 holding cat5 with a name gives data1 = getData(4), drawn in overview slot
	 * 2.
	 */
	private class AsyncTaskRunnerOverview extends AsyncTask<LineData, LineData, String> {
		private String ready = "ready";

		@Override
		protected String doInBackground(LineData... params) {
			try {
				loading = true;
				// The inner lookup returns a key such as cat5, and the outer lookup reads that
				// category's name. An empty name leaves the slot's data field as it was.
				if (!settingsprefs.getString(settingsprefs.getString("catpos1", ""), "").equals("")) {
					data0 = getData(Integer.parseInt(settingsprefs.getString("catpos1","").replace("cat",""))-1);
				}
				if (!settingsprefs.getString(settingsprefs.getString("catpos2", ""), "").equals("")) {
					data1 = getData(Integer.parseInt(settingsprefs.getString("catpos2","").replace("cat",""))-1);
				}
				if (!settingsprefs.getString(settingsprefs.getString("catpos3", ""), "").equals("")) {
					data2 = getData(Integer.parseInt(settingsprefs.getString("catpos3","").replace("cat",""))-1);
				}
				if (!settingsprefs.getString(settingsprefs.getString("catpos4", ""), "").equals("")) {
					data3 = getData(Integer.parseInt(settingsprefs.getString("catpos4","").replace("cat",""))-1);
				}
				if (!settingsprefs.getString(settingsprefs.getString("catpos5", ""), "").equals("")) {
					data4 = getData(Integer.parseInt(settingsprefs.getString("catpos5","").replace("cat",""))-1);
				}
				if (!settingsprefs.getString(settingsprefs.getString("catpos6", ""), "").equals("")) {
					data5 = getData(Integer.parseInt(settingsprefs.getString("catpos6","").replace("cat",""))-1);
				}
				if (!settingsprefs.getString(settingsprefs.getString("catpos7", ""), "").equals("")) {
					data6 = getData(Integer.parseInt(settingsprefs.getString("catpos7","").replace("cat",""))-1);
				}
				if (!settingsprefs.getString(settingsprefs.getString("catpos8", ""), "").equals("")) {
					data7 = getData(Integer.parseInt(settingsprefs.getString("catpos8","").replace("cat",""))-1);
				}
				if (!settingsprefs.getString(settingsprefs.getString("catpos9", ""), "").equals("")) {
					data8 = getData(Integer.parseInt(settingsprefs.getString("catpos9","").replace("cat",""))-1);
				}
				if (!settingsprefs.getString(settingsprefs.getString("catpos10", ""), "").equals("")) {
					data9 = getData(Integer.parseInt(settingsprefs.getString("catpos10","").replace("cat",""))-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return ready;
		}

		@Override
		protected void onPostExecute(String ready) {
			// Clearing loading lets onValueSelected() accept taps again on the UI thread.
			loading = false;
			progressBar.setVisibility(View.GONE);

			//setup charts
			if (data0 != null) {
				if (!chart0l.isShown()) {
					chart0l.setVisibility(View.VISIBLE);
				}
				// The color is mColors at the category number minus one: catpos1 holding cat5
				// gives mColors[4], the cat5 color. setupChart's listeners identify the category
				// by this color.
				setupChart(mCharts[0], data0, mColors[Integer.parseInt(settingsprefs.getString("catpos1", "").replace("cat","")) - 1 % mColors.length]);
			}
			if (data1 != null) {
				if (!chart1l.isShown()) {
					chart1l.setVisibility(View.VISIBLE);
				}
				setupChart(mCharts[1], data1, mColors[Integer.parseInt(settingsprefs.getString("catpos2", "").replace("cat","")) - 1 % mColors.length]);
			}
			if (data2 != null) {
				if (!chart2l.isShown()) {
					chart2l.setVisibility(View.VISIBLE);
				}
				setupChart(mCharts[2], data2, mColors[Integer.parseInt(settingsprefs.getString("catpos3", "").replace("cat","")) - 1 % mColors.length]);
			}
			if (data3 != null) {
				if (!chart3l.isShown()) {
					chart3l.setVisibility(View.VISIBLE);
				}
				setupChart(mCharts[3], data3, mColors[Integer.parseInt(settingsprefs.getString("catpos4", "").replace("cat","")) - 1 % mColors.length]);
			}
			if (data4 != null) {
				if (!chart4l.isShown()) {
					chart4l.setVisibility(View.VISIBLE);
				}
				setupChart(mCharts[4], data4, mColors[Integer.parseInt(settingsprefs.getString("catpos5", "").replace("cat","")) - 1 % mColors.length]);
			}
			if (data5 != null) {
				if (!chart5l.isShown()) {
					chart5l.setVisibility(View.VISIBLE);
				}
				setupChart(mCharts[5], data5, mColors[Integer.parseInt(settingsprefs.getString("catpos6", "").replace("cat","")) - 1 % mColors.length]);
			}
			if (data6 != null) {
				if (!chart6l.isShown()) {
					chart6l.setVisibility(View.VISIBLE);
				}
				setupChart(mCharts[6], data6, mColors[Integer.parseInt(settingsprefs.getString("catpos7", "").replace("cat","")) - 1 % mColors.length]);
			}
			if (data7 != null) {
				if (!chart7l.isShown()) {
					chart7l.setVisibility(View.VISIBLE);
				}
				setupChart(mCharts[7], data7, mColors[Integer.parseInt(settingsprefs.getString("catpos8", "").replace("cat","")) - 1 % mColors.length]);
			}
			if (data8 != null) {
				if (!chart8l.isShown()) {
					chart8l.setVisibility(View.VISIBLE);
				}
				setupChart(mCharts[8], data8, mColors[Integer.parseInt(settingsprefs.getString("catpos9", "").replace("cat","")) - 1 % mColors.length]);
			}
			if (data9 != null) {
				if (!chart9l.isShown()) {
					chart9l.setVisibility(View.VISIBLE);
				}
				setupChart(mCharts[9], data9, mColors[Integer.parseInt(settingsprefs.getString("catpos10", "").replace("cat","")) - 1 % mColors.length]);
			}

			// The overview fades in only if it was hidden, such as after resetstuff() in combined
			// mode.
			if (!overview.isShown()) {
				overview.startAnimation(fade_in);
				overview.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the combined chart's data. onPreExecute copies each box's checked state and tag on
	 * the UI thread, doInBackground turns each checked box into a set in box order, and
	 * onPostExecute installs the data.
	 */
	private class AsyncTaskRunner extends AsyncTask<LineData, LineData, LineData> {

		private String c1T, c2T, c3T, c4T, c5T, c6T, c7T, c8T, c9T, c10T, mensT;
		private boolean c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, mens;
		private LineData data;

		@Override
		protected LineData doInBackground(LineData... params) {
			try {
				loading = true;
				ArrayList<String> xVals = new ArrayList<>();

				for (int i = 1; i <= daysInMonth; i++) {
					xVals.add("" + i);
				}

				// A new list is made for each run. set() may add extra mens segment sets to this
				// field while the boxes below are processed.
				dataSets = new ArrayList<>();

				// Box order decides set order, which onValueSelected() relies on. The color key is
				// the tag plus "color", and the fallback resource is lineN, where N follows "cat"
				// in the tag. For example, tag cat7 reads cat7color and falls back to line7.
				if (c1) {
					int catcolor;
					// When no category slot is empty, the mens tag falls on box 11. If slots are
					// empty it can land on a numbered box, and then it gets the mens color, chosen
					// by colorBlind.
					if (c1T.contains("mens")) {
						if (settingsprefs.getBoolean("colorBlind", false)) {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.menscb);
						} else {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.mens);
						}
					} else {
						String catcolorkey = c1T + "color";
						int defaultcatcolor = ContextCompat.getColor(Analyse_Activity.this, getResources().getIdentifier("line" + c1T.substring(3), "color", getPackageName()));
						catcolor = settingsprefs.getInt(catcolorkey, defaultcatcolor);
					}
					dataSets.add(set(c1T, catcolor));
				}

				if (c2) {
					int catcolor;
					if (c2T.contains("mens")) {
						if (settingsprefs.getBoolean("colorBlind", false)) {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.menscb);
						} else {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.mens);
						}
					} else {
						String catcolorkey = c2T + "color";
						int defaultcatcolor = ContextCompat.getColor(Analyse_Activity.this, getResources().getIdentifier("line" + c2T.substring(3), "color", getPackageName()));
						catcolor = settingsprefs.getInt(catcolorkey, defaultcatcolor);
					}
					dataSets.add(set(c2T, catcolor));
				}

				if (c3) {
					int catcolor;
					if (c3T.contains("mens")) {
						if (settingsprefs.getBoolean("colorBlind", false)) {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.menscb);
						} else {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.mens);
						}
					} else {
						String catcolorkey = c3T + "color";
						int defaultcatcolor = ContextCompat.getColor(Analyse_Activity.this, getResources().getIdentifier("line" + c3T.substring(3), "color", getPackageName()));
						catcolor = settingsprefs.getInt(catcolorkey, defaultcatcolor);
					}
					dataSets.add(set(c3T, catcolor));
				}

				if (c4) {
					int catcolor;
					if (c4T.contains("mens")) {
						if (settingsprefs.getBoolean("colorBlind", false)) {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.menscb);
						} else {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.mens);
						}
					} else {
						String catcolorkey = c4T + "color";
						int defaultcatcolor = ContextCompat.getColor(Analyse_Activity.this, getResources().getIdentifier("line" + c4T.substring(3), "color", getPackageName()));
						catcolor = settingsprefs.getInt(catcolorkey, defaultcatcolor);
					}
					dataSets.add(set(c4T, catcolor));
				}

				if (c5) {
					int catcolor;
					if (c5T.contains("mens")) {
						if (settingsprefs.getBoolean("colorBlind", false)) {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.menscb);
						} else {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.mens);
						}
					} else {
						String catcolorkey = c5T + "color";
						int defaultcatcolor = ContextCompat.getColor(Analyse_Activity.this, getResources().getIdentifier("line" + c5T.substring(3), "color", getPackageName()));
						catcolor = settingsprefs.getInt(catcolorkey, defaultcatcolor);
					}
					dataSets.add(set(c5T, catcolor));
				}

				if (c6) {
					int catcolor;
					if (c6T.contains("mens")) {
						if (settingsprefs.getBoolean("colorBlind", false)) {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.menscb);
						} else {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.mens);
						}
					} else {
						String catcolorkey = c6T + "color";
						int defaultcatcolor = ContextCompat.getColor(Analyse_Activity.this, getResources().getIdentifier("line" + c6T.substring(3), "color", getPackageName()));
						catcolor = settingsprefs.getInt(catcolorkey, defaultcatcolor);
					}
					dataSets.add(set(c6T, catcolor));
				}

				if (c7) {
					int catcolor;
					if (c7T.contains("mens")) {
						if (settingsprefs.getBoolean("colorBlind", false)) {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.menscb);
						} else {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.mens);
						}
					} else {
						String catcolorkey = c7T + "color";
						int defaultcatcolor = ContextCompat.getColor(Analyse_Activity.this, getResources().getIdentifier("line" + c7T.substring(3), "color", getPackageName()));
						catcolor = settingsprefs.getInt(catcolorkey, defaultcatcolor);
					}
					dataSets.add(set(c7T, catcolor));
				}

				if (c8) {
					int catcolor;
					if (c8T.contains("mens")) {
						if (settingsprefs.getBoolean("colorBlind", false)) {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.menscb);
						} else {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.mens);
						}
					} else {
						String catcolorkey = c8T + "color";
						int defaultcatcolor = ContextCompat.getColor(Analyse_Activity.this, getResources().getIdentifier("line" + c8T.substring(3), "color", getPackageName()));
						catcolor = settingsprefs.getInt(catcolorkey, defaultcatcolor);
					}
					dataSets.add(set(c8T, catcolor));
				}

				if (c9) {
					int catcolor;
					if (c9T.contains("mens")) {
						if (settingsprefs.getBoolean("colorBlind", false)) {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.menscb);
						} else {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.mens);
						}
					} else {
						String catcolorkey = c9T + "color";
						int defaultcatcolor = ContextCompat.getColor(Analyse_Activity.this, getResources().getIdentifier("line" + c9T.substring(3), "color", getPackageName()));
						catcolor = settingsprefs.getInt(catcolorkey, defaultcatcolor);
					}
					dataSets.add(set(c9T, catcolor));
				}

				if (c10) {
					int catcolor;
					if (c10T.contains("mens")) {
						if (settingsprefs.getBoolean("colorBlind", false)) {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.menscb);
						} else {
							catcolor = ContextCompat.getColor(Analyse_Activity.this, R.color.mens);
						}
					} else {
						String catcolorkey = c10T + "color";
						int defaultcatcolor = ContextCompat.getColor(Analyse_Activity.this, getResources().getIdentifier("line" + c10T.substring(3), "color", getPackageName()));
						catcolor = settingsprefs.getInt(catcolorkey, defaultcatcolor);
					}
					dataSets.add(set(c10T, catcolor));
				}

				// The mens box's color is resolved by resource name, mens or menscb, depending on
				// the colorBlind preference.
				if (mens) {
					if (settingsprefs.getBoolean("colorBlind", false)) {
						dataSets.add(set(mensT, ContextCompat.getColor(Analyse_Activity.this, getResources().getIdentifier("menscb", "color", getPackageName()))));
					} else {
						dataSets.add(set(mensT, ContextCompat.getColor(Analyse_Activity.this, getResources().getIdentifier("mens", "color", getPackageName()))));
					}
				}

				// create a data object with the datasets
				data = new LineData(xVals, dataSets);

				// The dashed center line is added to the data, so it only appears after a full
				// reload. The showcenterline toggle triggers that reload.
				if (settingsprefs.getBoolean("showcenterline", false)) {
					// dashed center line at the neutral value
					LimitLine neutral = new LimitLine(5f);
					neutral.setLineWidth(1f);
					neutral.enableDashedLine(15, 10, 0);
					neutral.setLineColor(ContextCompat.getColor(Analyse_Activity.this, R.color.dark_gray));
					neutral.setDrawValue(false);
					data.addLimitLine(neutral);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return data;
		}

		@Override
		protected void onPostExecute(LineData data) {
			// setData replaces the previous month, and the sets' order stays as built, in checkbox
			// order.
			loading = false;
			progressBar.setVisibility(View.GONE);

			// set data
			chart.setData(data);
			// Leaves a gap of two label widths between x-axis labels, so the day numbers from 1 to
			// daysInMonth do not overlap.
			chart.getXLabels().setSpaceBetweenLabels(2);
			chart.invalidate();

			// The fixed range -0.5 to 10.5 puts the mens runs, drawn at 10.5, on the top edge of
			// the chart.
			chart.setYRange(-0.5f, 10.5f, true);
			// Undoes the half opacity set by resetstuff() before the reload.
			chart.setAlpha(1f);
			chart.setDrawHorizontalGrid(settingsprefs.getBoolean("showgrid", false));
			chart.setDrawVerticalGrid(settingsprefs.getBoolean("showgrid", false));

			if (!chart.isShown()) {
				chart.startAnimation(fade_in);
				chart.setVisibility(View.VISIBLE);
			}
			// The checkbox row returns here in case resetstuff() or the info panel had hidden it.
			if (!checkboxlayout.isShown()) {
				checkboxlayout.startAnimation(push_up_in);
				checkboxlayout.setVisibility(View.VISIBLE);
			}

			chart.animateX(1500);
		}

		@Override
		protected void onPreExecute() {
			// The checked states and tags are copied here on the UI thread, so doInBackground
			// reads only these fields. A box without a tag leaves its tag field null, and an
			// unchecked box's tag is never read.
			progressBar.setVisibility(View.VISIBLE);
			c1 = cat1check.isChecked();
			c2 = cat2check.isChecked();
			c3 = cat3check.isChecked();
			c4 = cat4check.isChecked();
			c5 = cat5check.isChecked();
			c6 = cat6check.isChecked();
			c7 = cat7check.isChecked();
			c8 = cat8check.isChecked();
			c9 = cat9check.isChecked();
			c10 = cat10check.isChecked();
			mens = menscheck.isChecked();

			if (cat1check.getTag() != null) {
				c1T = cat1check.getTag().toString();
			}
			if (cat2check.getTag() != null) {
				c2T = cat2check.getTag().toString();
			}
			if (cat3check.getTag() != null) {
				c3T = cat3check.getTag().toString();
			}
			if (cat4check.getTag() != null) {
				c4T = cat4check.getTag().toString();
			}
			if (cat5check.getTag() != null) {
				c5T = cat5check.getTag().toString();
			}
			if (cat6check.getTag() != null) {
				c6T = cat6check.getTag().toString();
			}
			if (cat7check.getTag() != null) {
				c7T = cat7check.getTag().toString();
			}
			if (cat8check.getTag() != null) {
				c8T = cat8check.getTag().toString();
			}
			if (cat9check.getTag() != null) {
				c9T = cat9check.getTag().toString();
			}
			if (cat10check.getTag() != null) {
				c10T = cat10check.getTag().toString();
			}
			if (menscheck.getTag() != null) {
				mensT = menscheck.getTag().toString();
			}
		}
	}
}
