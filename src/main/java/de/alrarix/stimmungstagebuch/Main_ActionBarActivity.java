package de.alrarix.stimmungstagebuch;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.opencsv.CSVReader;

import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Main_ActionBarActivity extends AppCompatActivity implements ActionBar.TabListener {

	/**
	 * Static flag set to true when the activity is launched with a data URI, either on first
	 * launch in place of the tutorial or when a backup file is opened. Being static, it is shared
	 * by every instance of this activity.
	 */
	public static boolean notutorial = false;

	/**
	 * Selectors passed as the second argument of getDayTime: HOUR returns the part before the
	 * colon of a stored "HH:mm" time, MIN the part after it.
	 */
	private final static String MIN = "min";
	private final static String HOUR = "hour";

	/**
	 * Selectors for getDayTime's first argument, each naming one stored boundary time: NOON reads
	 * "noondaytimes", EVE reads "eveningdaytimes" and NIGHT reads "nightdaytimes".
	 */
	private final static String NOON = "noon";
	private final static String EVE = "evening";
	private final static String NIGHT = "night";

	/**
	 * Request code passed to requestPermissions in onCreate and matched again in
	 * onRequestPermissionsResult, so that a granted storage permission leads on to importData.
	 */
	private static final int PERMISSIONS_REQUEST_READ_WRITE_STORAGE_RESTORE_BACKUP = 555;

	/**
	 * Built in onCreate only after editmode has been set, because its constructor and getCount
	 * read editmode to decide which pages exist.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;


	/**
	 * The restore dialog opened by importData. It is kept as a field so that the confirm handlers
	 * in restoreBackup and restoreOldBackup, and the cancel handler of the warning in importData,
	 * can close it; those handlers therefore need importData to have run first.
	 */
	private Dialog restoredialog;
	/**
	 * True when the launch intent carries the boolean extra "edit"; the adapter then shows all
	 * three daytime pages whatever the deactivation settings say.
	 */
	private boolean editmode;
	/**
	 * The "SETTINGS" preferences, loaded at the start of onCreate before anything reads them.
	 * Every later step, including the pager adapter, the alarm setup and both restore tasks, reads
	 * or writes through this one object.
	 */
	private SharedPreferences settingsprefs;
	/**
	 * The URI the activity was launched with. It is kept so that onRequestPermissionsResult can
	 * still import it after the permission is granted, because the intent's own copy is cleared in
	 * onCreate.
	 */
	private Uri data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.main_pageflipper);
		// Load the settings
		settingsprefs = getSharedPreferences("SETTINGS", 0);

		// Captured once, so the title date and the clock-based page choice below both use the same
		// moment.
		Date now = Calendar.getInstance().getTime();
		DateFormat normaldate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		
		// Make a "now"-date variable to compare with the reminder times. Use the format "HHmm", so the evaluation is easier
		DateFormat toCompare = new SimpleDateFormat("HHmm", Locale.getDefault());

		mViewPager = (ViewPager) findViewById(R.id.pager);

		// Declare the ActionBar and the in the layout included buttons
		final ActionBar actionBar = getSupportActionBar();
			
		// Enable Tabs in the ActionBar
		if (actionBar != null) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		// Any of the three buttons may be missing from the layout, so each listener below is set
		// only when findViewById found its button.
		Button calendarbtn = (Button) findViewById(R.id.calendarbtn);
		Button analysebtn = (Button) findViewById(R.id.analysebtn);
		Button note_save = (Button) findViewById(R.id.note_save);

		// Declaration finished

		// Get the actual time to compare with the reminder-time
        int nowTime = Integer.parseInt(toCompare.format(now));
		// Stored boundaries are "HH:mm" strings. Removing the colon gives a number comparable with
		// nowTime: "12:00" becomes 1200, and a clock reading of 14:05 becomes 1405, which counts
		// as later than noon.
		int noonTime = Integer.valueOf(settingsprefs.getString("noondaytimes", "12:00").replace(":", ""));
		int eveningTime = Integer.valueOf(settingsprefs.getString("eveningdaytimes", "18:00").replace(":", ""));

		// Called before any page is built, so small and normal screens are locked to portrait from
		// the start.
		setOrientation();

		// If it's the first launch, start the tutorial
		if (settingsprefs.getBoolean("firstLaunch", true)) {
            // On first launch the tutorial opens only when the activity was not started with a
            // file. Opening a backup file on first launch skips the tutorial and goes on to the
            // import further down.
            if(getIntent().getData() == null){
                showIntroduction();
            }
            else{
                notutorial = true;
            }
		} else {
			// Turns the app version string into an integer code by dropping "beta", "alpha" and
			// the dots and then multiplying by ten; for example "1.2.3 beta" gives "123" and then
			// 1230. This code is compared with the one stored when the changelog was last handled.
			String actversionname = getString(R.string.app_version);
            actversionname = actversionname.replace("beta","");
			actversionname = actversionname.replace("alpha", "");
			actversionname = actversionname.replace(".","");
			actversionname = actversionname.trim();
			int actversioncode = Integer.parseInt(actversionname);
            actversioncode = actversioncode*10;
			int oldversioncode = settingsprefs.getInt("viewedchangelogversion", 0);

			// A stored code of 0 means none has been saved yet, so the current code is stored
			// without showing the changelog.
			if(oldversioncode == 0){
				settingsprefs.edit().putInt("viewedchangelogversion", actversioncode).apply();
			}
			else {
				// The new code is stored before the dialog opens, so the changelog shows once for
				// each newer code, even if the dialog is never closed by its button.
				if (actversioncode > oldversioncode) {

					settingsprefs.edit().putInt("viewedchangelogversion", actversioncode).apply();

					// Custom dialog
					final Dialog dialog = new Dialog(Main_ActionBarActivity.this);
					// The title feature has to be removed before setContentView, which is why this
					// call comes first here and in every other dialog of this class.
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.changelog_dialog);

					dialog.setCanceledOnTouchOutside(true);
					dialog.setCancelable(true);

					setDialogSize(dialog);

					TextView importantnotes = (TextView) dialog.findViewById(R.id.importantnotes);
					TextView changelog = (TextView) dialog.findViewById(R.id.changelog);
					TextView close = (TextView) dialog.findViewById(R.id.close);

					// Set the important notes text
					importantnotes.setText("Thank you for all the great suggestions. Just wanted to let you know that I'm trying to implement them all but don't have much time right now. Thanks for your patience. Your Feedback is highly appreciated.");

					// The changelog text is HTML; Html.fromHtml turns the bold heading and the
					// line breaks into styled text for the TextView.
					changelog.setText(Html
							.fromHtml("<b>0.2.9 beta</b><br>" +
									"- fixed reminder not working when entry partially already existed<br>" +
									"- fixed wrong entry data being displayed at some line graph selections<br>" +
									"- large font accessibility option now working<br>" +
									"- spanish translation added (big thanks to Jordan Miller)<br>" +
									"- italian translation added (big thanks to Casey Rivera)<br>" +
									"- bug fixes"));

					// The close text is the only button; tapping outside the dialog or pressing
					// back closes it as well, as set above.
					close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});

					dialog.show();
				}

				// Stored codes below 270 cause a one-time rebuild of the three reminder alarms.
				// Each PendingIntent here has the same request code and target as the one built in
				// setMorningReminder, setNoonReminder or setEveningReminder, and PendingIntent
				// matching ignores extras, so cancel removes the existing alarm before
				// startStopAlarms schedules it again. Once the stored code has been raised to 270
				// or more, later launches skip this.
				if(oldversioncode < 270){
					//delete and recreate reminder alarm
					int alarmID;
					Intent alarmintent;
					PendingIntent sender;
					PendingIntent sender2;
					PendingIntent sender3;
					AlarmManager am;

					// Morning
					// the request code is used to delete the alarm
					alarmID = 111;
					alarmintent = new Intent(Main_ActionBarActivity.this, AlarmReceiver.class);
					alarmintent.putExtra("title", getString(R.string.howwasyourmorning));
					alarmintent.putExtra("note", getString(R.string.app_name));
					alarmintent.putExtra("alarmNumber", 1);
					sender = PendingIntent.getBroadcast(Main_ActionBarActivity.this, alarmID, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);

					// Noon
					alarmID = 222;
					alarmintent = new Intent(Main_ActionBarActivity.this, AlarmReceiver.class);
					alarmintent.putExtra("title", getString(R.string.howwasyournoon));
					alarmintent.putExtra("note", getString(R.string.app_name));
					alarmintent.putExtra("alarmNumber", 2);
					sender2 = PendingIntent.getBroadcast(Main_ActionBarActivity.this, alarmID, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);

					// Evening
					alarmID = 333;
					alarmintent = new Intent(Main_ActionBarActivity.this, AlarmReceiver.class);
					alarmintent.putExtra("title", getString(R.string.howwasyourevening));
					alarmintent.putExtra("note", getString(R.string.app_name));
					alarmintent.putExtra("alarmNumber", 3);
					sender3 = PendingIntent.getBroadcast(Main_ActionBarActivity.this, alarmID, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);

					am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					am.cancel(sender);
					am.cancel(sender2);
					am.cancel(sender3);

					startStopAlarms();
				}

				// Fix empty category positions
				if(settingsprefs.getString("catpos1","").equals("") &&
						settingsprefs.getString("catpos2","").equals("") &&
						settingsprefs.getString("catpos3","").equals("") &&
						settingsprefs.getString("catpos4","").equals("") &&
						settingsprefs.getString("catpos5","").equals("") &&
						settingsprefs.getString("catpos6","").equals("") &&
						settingsprefs.getString("catpos7","").equals("") &&
						settingsprefs.getString("catpos8","").equals("") &&
						settingsprefs.getString("catpos9","").equals("") &&
						settingsprefs.getString("catpos10","").equals("")){

					// When every list position catpos1 to catpos10 is empty, the default order is
					// written, with position n holding the key "catn", the same defaults that
					// resetcategories writes. If any position is set, the order is left as it is.
					settingsprefs.edit().putString("catpos1","cat1").apply();
					settingsprefs.edit().putString("catpos2","cat2").apply();
					settingsprefs.edit().putString("catpos3","cat3").apply();
					settingsprefs.edit().putString("catpos4","cat4").apply();
					settingsprefs.edit().putString("catpos5","cat5").apply();
					settingsprefs.edit().putString("catpos6","cat6").apply();
					settingsprefs.edit().putString("catpos7","cat7").apply();
					settingsprefs.edit().putString("catpos8","cat8").apply();
					settingsprefs.edit().putString("catpos9","cat9").apply();
					settingsprefs.edit().putString("catpos10","cat10").apply();
				}
			}
		}

		// set title
		if (getIntent().getBooleanExtra("edit",false)) {
			// Edit mode takes its title from the "date" extra, which is in year.month.day form and
			// is turned into day.month.year by reverseDate; that is the same form the normal title
			// gets from normaldate.
			editmode = true;
			setTitle(reverseDate(getIntent().getStringExtra("date")));
		} else {
			editmode = false;
			String realdate = normaldate.format(now);
			setTitle(realdate);
		}
		// In edit mode the up arrow is shown, and supportInvalidateOptionsMenu has
		// onCreateOptionsMenu run again so that the main menu is replaced by the single done item.
		if(getIntent().getBooleanExtra("edit",false)){
			if (actionBar != null) {
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			supportInvalidateOptionsMenu();
		}

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		
		// With at most three pages, an offscreen limit of two keeps every page alive from any
		// current page. That way getRegisteredFragment finds each fragment when saveChanges saves
		// all of them.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// When swiping between pages, select the
		// corresponding tab.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When swiping between pages, select the
				// corresponding tab.
				if (actionBar != null) {
					actionBar.setSelectedNavigationItem(position);
				}
			}
		});

		// For each of the sections in the app, add a tab to the action bar.

		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title and set
			// the tab's tab listener to be this activity.
			if (actionBar != null) {
				// Each tab takes its text from getPageTitle and gets this activity as its
				// listener. The tabs therefore match the active pages, and there are none when all
				// daytimes are deactivated outside edit mode.
				actionBar.addTab(actionBar.newTab()
						.setText(mSectionsPagerAdapter.getPageTitle(i))
						.setTabListener(this));
			}
		}

		// If the application was opened by tapping on a notification, go directly to this page
		if (getIntent().getBooleanExtra("notificationOpen", false)) {

			// The notification carries its date in year.month.day form; reversing it makes it
			// comparable with the day.month.year title.
			String notificatonDate = reverseDate(getIntent().getStringExtra("notificationDateintent"));

			// If the notification belongs to another date, show that date
			if(!notificatonDate.equals(getTitle())){
				// When the notification belongs to another day, its raw date is stored under
				// "notificationDate" and the title switches to that day, with an up arrow as in
				// edit mode.
				settingsprefs.edit().putString("notificationDate", getIntent().getStringExtra("notificationDateintent")).apply();
				setTitle(reverseDate(getIntent().getStringExtra("notificationDateintent")));

				if (actionBar != null) {
					actionBar.setHomeButtonEnabled(true);
					actionBar.setDisplayShowHomeEnabled(true);
					actionBar.setDisplayHomeAsUpEnabled(true);
				}

				supportInvalidateOptionsMenu();
			}

			int alarmNumber;

			// If the activity is opened by a notification-click, show the needed daytime
			if (getIntent().getIntExtra("alarmNumber",0) != 0) {
				// A nonzero "alarmNumber" extra takes precedence; otherwise the number saved under
				// "notificationnumber" is used.
				alarmNumber = getIntent().getIntExtra("alarmNumber", 0);
			}

			// If the activity is opened by a dialog-click, show the needed daytime
			else{
				alarmNumber = settingsprefs.getInt("notificationnumber",0);
			}

			// alarmNumber 1–3 selects the morning, noon or evening page, and 0 or any other value
			// keeps the current page. The page is found by its title (pageOf), since with morning
			// deactivated page 0 holds noon.
			switch (alarmNumber){
                case 1:
                    // pageOf is needed because pages move up when a daytime is deactivated: with
                    // morning off, the noon page sits at position 0.
                    mViewPager.setCurrentItem(pageOf(R.string.morning, 0));
                    break;
                case 2:
                    mViewPager.setCurrentItem(pageOf(R.string.noon, 1));
                    break;
                case 3:
                    mViewPager.setCurrentItem(pageOf(R.string.evening, 2));
                    break;
                default:
                    break;
            }

			// Cleared after use, so a later launch through this path does not jump to the same
			// daytime again unless a new number is stored.
			settingsprefs.edit().putInt("notificationnumber",0).apply();

		} else {
			// Start the view so a user can insert a new entry with a single press
			if(nowTime > eveningTime){
				mViewPager.setCurrentItem(pageOf(R.string.evening, 2));
			}else if(nowTime > noonTime){
				mViewPager.setCurrentItem(pageOf(R.string.noon, 1));
			}else {
				mViewPager.setCurrentItem(pageOf(R.string.morning, 0));
			}
		}

		// If the user wants to edit an existing entry, hide the bottom layout
		if (getIntent().getBooleanExtra("edit",false)) {
            // In edit mode the bottom layout is hidden and page 0 is shown. All three pages exist
            // in edit mode, so page 0 is the morning page, whatever the clock choice above picked.
            FrameLayout bottomlayout = (FrameLayout) findViewById(R.id.bottomlayout);
            if (bottomlayout != null) {
				bottomlayout.setVisibility(View.GONE);
			}
			mViewPager.setCurrentItem(0);
		}

		// Set the listeners for all three buttons
		if (calendarbtn != null) {
			calendarbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Open the calendar when the button is pressed
					Intent intent = new Intent(Main_ActionBarActivity.this, Calendar_AppCompatActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.transition_up, R.anim.no_change);
					// LifecycleHandler.activitychange() follows each switch to another activity in
					// this class, here and in the other handlers.
					LifecycleHandler.activitychange();
				}
			});
		}
		if (analysebtn != null) {
			analysebtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Open the analysis when the button is pressed
					Intent intent = new Intent(Main_ActionBarActivity.this, Analyse_Activity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.transition_up, R.anim.no_change);
					LifecycleHandler.activitychange();
				}
			});
		}
		if (note_save != null) {
			note_save.setOnClickListener(new View.OnClickListener() {
				// Saves only the note of the page on screen. The current page's title decides
				// which fragment class the registered fragment is cast to, and saveComment is
				// called on it; if the page's fragment is not registered, getRegisteredFragment
				// gives null and nothing is saved.
				public void onClick(View v) {
					Morning_Fragment morning_fragment;
					Noon_Fragment noon_fragment;
					Evening_Fragment evening_fragment;
					
					morning_fragment = null;
					noon_fragment = null;
					evening_fragment = null;
					if(mSectionsPagerAdapter.getPageTitle(mViewPager.getCurrentItem()).toString().equals(getString(R.string.morning))){
						morning_fragment = (Morning_Fragment) mSectionsPagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
					}
					else if(mSectionsPagerAdapter.getPageTitle(mViewPager.getCurrentItem()).toString().equals(getString(R.string.noon))){
						noon_fragment = (Noon_Fragment) mSectionsPagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
					}
					else if(mSectionsPagerAdapter.getPageTitle(mViewPager.getCurrentItem()).toString().equals(getString(R.string.evening))){
						evening_fragment = (Evening_Fragment) mSectionsPagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
					}
					
					if(morning_fragment != null){
						// save
						morning_fragment.saveComment();
					}
					else if(noon_fragment != null){
						// save
						noon_fragment.saveComment();
					}
					else if(evening_fragment != null){
						// save
						evening_fragment.saveComment();
					}
				}
			});
		}

    data = getIntent().getData();

		//Open backup if you open the app with a backupfile
    if(data != null){
        notutorial = true;
        // From here on only the data field holds the URI.
        getIntent().setData(null);
            if(ContextCompat.checkSelfPermission(Main_ActionBarActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                LifecycleHandler.activitychange();
                ActivityCompat.requestPermissions(Main_ActionBarActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_WRITE_STORAGE_RESTORE_BACKUP);
            } else {
                try {
									// importData only builds and shows the restore dialog, and the
									// file is read later in its button handlers, so this catch
									// covers the dialog setup only; a failure there shows the
									// error toast and closes the activity.
									importData(data);
                } catch (Exception e) {
									Toast.makeText(Main_ActionBarActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
									finish();
                }
            }
    }

		// Start Alarms for Reminders + AutoBackup
		startStopAlarms();
	}


	/**
	 * Large and extra-large screens get a dialog 70% as wide as the shorter screen side, so it
	 * keeps the same width in portrait and landscape: a 1200 by 1920 portrait screen gives
	 * round(1200 × 0.7) = 840 pixels. Smaller screens get the full width, and in both cases the
	 * height wraps the content.
	 */
	private void setDialogSize(Dialog dialog){
		int layout = getResources().getConfiguration().screenLayout;
		int screenSize = layout & Configuration.SCREENLAYOUT_SIZE_MASK;

		if(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE){

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();

			// Calculate the size
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			int dialogwidth = 0;

			if(width > height){
				// landscape
				dialogwidth = (int) Math.round(height*0.7);
			}
			else{
				// portrait
				dialogwidth = (int) Math.round(width*0.7);
			}


			dialog.getWindow().setLayout(dialogwidth, ViewGroup.LayoutParams.WRAP_CONTENT);

		} else{

			// Set the layout to full width, and set the height to wrap content
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Opens the restore dialog for the file behind data. Its checkbox chooses between the old
	 * format (restoreOldBackup) and the current one (restoreBackup); the dialog can be cancelled
	 * with back but not by tapping outside it.
	 */
	private void importData(final Uri data){

			restoredialog = new Dialog(Main_ActionBarActivity.this);
			restoredialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			restoredialog.setContentView(R.layout.restore_dialog);

			restoredialog.setCanceledOnTouchOutside(false);
			restoredialog.setCancelable(true);

			TextView ok = (TextView) restoredialog.findViewById(R.id.ok);
			TextView cancel = (TextView) restoredialog.findViewById(R.id.cancel);
			// The checkbox is read only when OK is tapped, so the user can change it until then.
			final CheckBox oldbackup = (CheckBox) restoredialog.findViewById(R.id.checkBox);

			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The URI's path is handed to FileReader as a plain file path, so only URIs
					// whose path names a readable file can be restored.
					final String path = data.getPath();

			        CSVReader reader;
			        int count;
			        boolean validbackup = false;
					// Quick check before the real restore. The first line is skipped as the
					// header, reading stops at the first line whose first field contains "[", and
					// for every other line validbackup is set by whether its second field is 1, 2
					// or 3. The result therefore reflects the last such line, and a file without
					// one leaves it false; read errors are only logged.
					try {
						reader = new CSVReader(new FileReader(path), '\t');

						String[] nextLine;

				        count = 0;
				        while ((nextLine = reader.readNext()) != null) {
				        	if(count == 0){
				        		count++;
				        		continue;
				        	}
				        	if(nextLine[0].contains("[")){
				    			break;
				    		}
				        	if(nextLine[1] != null){
				        		if(nextLine[1].equals("1") || nextLine[1].equals("2") || nextLine[1].equals("3")){
				        			validbackup = true;
				        		} else {
				        			validbackup = false;
				        		}
				        	}
				        }
				        reader.close();
					} catch (IOException | RuntimeException e) {
						e.printStackTrace();
					}
			        // A path containing "export" or a failed check shows a warning with a
			        // continue-anyway button. Continuing takes the same route as a file that
			        // passes, while cancel closes both the warning and the restore dialog.
			        if(path.contains("export")||!validbackup){
			        	final Dialog dialog = new Dialog(Main_ActionBarActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.rename_dialog);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(true);

						TextView ok = (TextView) dialog.findViewById(R.id.save);
						TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
						TextView title = (TextView) dialog.findViewById(R.id.title);
						TextView text = (TextView) dialog.findViewById(R.id.text);
						EditText et = (EditText) dialog.findViewById(R.id.editText);

						// The rename layout is reused as a plain message dialog by hiding its text
						// field; backBehaiviour, restoreOldBackup, restoreBackup and
						// onRequestPermissionsResult do the same.
						et.setVisibility(View.GONE);

						ok.setText(getString(R.string.continueanyway));
						title.setText(getString(R.string.attention));
						text.setText(getString(R.string.wrongbackupfile));

						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								restoredialog.dismiss();
							}
						});

						ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								if(oldbackup.isChecked()){
				    				restoreOldBackup(path);
				        		} else{
				        			restoreBackup(path);
				        		}
							}
						});

						dialog.show();
			        } else{

		        		// A file that passes the check goes straight to the chosen restore's
		        		// confirmation without a warning.
		        		if(oldbackup.isChecked()){
		    				restoreOldBackup(path);
		        		} else{
		        			restoreBackup(path);
		        		}

			        }
				}
			});


			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					restoredialog.dismiss();
				}
			});

			restoredialog.show();

	}

  /**
   * Puts all category settings back to a blank state before a restore fills them: names cat1 to
   * cat10 empty, every per-daytime category flag off, the note flags on, the "mens" flags off, and
   * the list order catposN = "catN". The restore tasks call it after deleting the entries and then
   * turn flags back on as the file demands; each value is applied with its own editor.
   */
  private void resetcategories(){
  settingsprefs.edit().putString("cat1", "").apply();
		settingsprefs.edit().putString("cat2", "").apply();
		settingsprefs.edit().putString("cat3", "").apply();
		settingsprefs.edit().putString("cat4", "").apply();
		settingsprefs.edit().putString("cat5", "").apply();
		settingsprefs.edit().putString("cat6", "").apply();
		settingsprefs.edit().putString("cat7", "").apply();
		settingsprefs.edit().putString("cat8", "").apply();
		settingsprefs.edit().putString("cat9", "").apply();
		settingsprefs.edit().putString("cat10", "").apply();
		settingsprefs.edit().putBoolean("cat1morning", false).apply();
		settingsprefs.edit().putBoolean("cat1noon", false).apply();
		settingsprefs.edit().putBoolean("cat1evening", false).apply();
		settingsprefs.edit().putBoolean("cat2morning", false).apply();
		settingsprefs.edit().putBoolean("cat2noon", false).apply();
		settingsprefs.edit().putBoolean("cat2evening", false).apply();
		settingsprefs.edit().putBoolean("cat3morning", false).apply();
		settingsprefs.edit().putBoolean("cat3noon", false).apply();
		settingsprefs.edit().putBoolean("cat3evening", false).apply();
		settingsprefs.edit().putBoolean("cat4morning", false).apply();
		settingsprefs.edit().putBoolean("cat4noon", false).apply();
		settingsprefs.edit().putBoolean("cat4evening", false).apply();
		settingsprefs.edit().putBoolean("cat5morning", false).apply();
		settingsprefs.edit().putBoolean("cat5noon", false).apply();
		settingsprefs.edit().putBoolean("cat5evening", false).apply();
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
	 * Puts back the entries and settings that a failed restore had already replaced.
	 */
	private void undoRestore(DatabaseHandler db, List<DBEntry> entries, Map<String, ?> settings){
		// Empties the database and adds back the snapshot taken before the restore began, so the
		// entries end up as they were whatever the failed restore had written.
		for (DBEntry cn : db.getAllEntrys()) {
			db.deleteEntry(cn);
		}
		for (DBEntry cn : entries) {
			db.addEntry(cn);
		}
		// The preferences are cleared in the same editor that writes the snapshot back, so keys
		// added by the failed restore disappear. Each value is written with the putter that
		// matches its runtime type, and strings are the fallback.
		SharedPreferences.Editor editor = settingsprefs.edit().clear();
		for (Map.Entry<String, ?> setting : settings.entrySet()) {
			Object value = setting.getValue();
			if (value instanceof Boolean) {
				editor.putBoolean(setting.getKey(), (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt(setting.getKey(), (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(setting.getKey(), (Long) value);
			} else if (value instanceof Float) {
				editor.putFloat(setting.getKey(), (Float) value);
			} else {
				editor.putString(setting.getKey(), (String) value);
			}
		}
		editor.apply();
	}

	/**
	 * Maps the old 1–4 ratings onto the 0–10 scale: 1 → 0, 2 → 3, 3 → 7, 4 → 10. 0 and any
	 * other value become 99, which marks a missing rating; the restore code never enables a
	 * category for it.
	 */
	private int convertOldBackup(int cat){
		int catout = 99;
		if(cat == 0){
			catout = 99;
		} else if(cat == 1){
			catout = 0;
		} else if(cat == 2){
				catout = 3;
			} else if(cat == 3){
				catout = 7;
			} else if(cat == 4){
				catout = 10;
			}
		return catout;
	}

  /**
   * Asks for confirmation before an old-format restore, reusing the reset layout with its three
   * checkboxes hidden. Before that the whole file is scanned, and any line with more than nine
   * fields sets isolderbackup, which puts a warning (wrongbackupfile2) in front of the
   * confirmation. Confirming closes restoredialog, which importData must have opened, and runs
   * RestoreOldBackup on the path.
   */
  private void restoreOldBackup(final String path){
  // Custom dialog
		final Dialog dialog = new Dialog(Main_ActionBarActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.resetapp_dialog);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);

		// Get all the elements from the dialog
		TextView ok = (TextView) dialog.findViewById(R.id.save);
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		final CheckBox entries = (CheckBox) dialog.findViewById(R.id.entriescheck);
		final CheckBox backups = (CheckBox) dialog.findViewById(R.id.backupscheck);
		final CheckBox password = (CheckBox) dialog.findViewById(R.id.passwordcheck);
		
		entries.setVisibility(View.GONE);
		backups.setVisibility(View.GONE);
		password.setVisibility(View.GONE);
		
		ok.setText(getString(R.string.yes));
		title.setText(getString(R.string.overridedata));

        CSVReader reader;
        boolean isolderbackup = false;
			try {
				reader = new CSVReader(new FileReader(path), '\t');

				String[] nextLine;

        // Unlike the scan in restoreBackup, this one does not stop at a "[" line, so any settings
        // lines after the entries are counted too.
        while ((nextLine = reader.readNext()) != null) {
        	int sum = nextLine.length;
        	if(sum > 9){
        		isolderbackup = true;
        	}
        }
        reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The restore dialog is closed first, so only the progress dialog of the task
					// stays on screen.
					restoredialog.dismiss();
					
					RestoreOldBackup runner = new RestoreOldBackup();
					runner.execute(path);
					
					dialog.dismiss();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
        // ok, cancel and title now point at the warning's views, while the listeners set above
        // stay on the confirmation dialog's buttons. Continuing on the warning opens the
        // confirmation; cancelling closes both.
        if(isolderbackup){
        	final Dialog dialog2 = new Dialog(Main_ActionBarActivity.this);
			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog2.setContentView(R.layout.rename_dialog);
			dialog2.setCanceledOnTouchOutside(false);
			dialog2.setCancelable(true);

			ok = (TextView) dialog2.findViewById(R.id.save);
			cancel = (TextView) dialog2.findViewById(R.id.cancel);
			title = (TextView) dialog2.findViewById(R.id.title);
			TextView text = (TextView) dialog2.findViewById(R.id.text);
			EditText et = (EditText) dialog2.findViewById(R.id.editText);

			et.setVisibility(View.GONE);

			ok.setText(getString(R.string.continueanyway));
			title.setText(getString(R.string.attention));
			text.setText(getString(R.string.wrongbackupfile2));

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
					dialog.dismiss();
				}
			});

			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
					dialog.show();
				}
			});

			dialog2.show();
        } else{
        	dialog.show();
        }
  }

  /**
   * The same confirmation flow as restoreOldBackup, for the current format, with OK as the confirm
   * text. The scan reads lines up to the first one whose first field contains "[", where the
   * settings section begins, and any of those lines (the header included) with fewer than 14
   * fields raises the wrongbackupfile3 warning first.
   */
  private void restoreBackup(final String path){
	  final Dialog dialog = new Dialog(Main_ActionBarActivity.this);
	  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  dialog.setContentView(R.layout.resetapp_dialog);

	  dialog.setCanceledOnTouchOutside(false);
	  dialog.setCancelable(true);

	  // Get all the elements from the dialog
	  TextView ok = (TextView) dialog.findViewById(R.id.save);
	  TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
	  TextView title = (TextView) dialog.findViewById(R.id.title);
	  final CheckBox entries = (CheckBox) dialog.findViewById(R.id.entriescheck);
	  final CheckBox backups = (CheckBox) dialog.findViewById(R.id.backupscheck);
	  final CheckBox password = (CheckBox) dialog.findViewById(R.id.passwordcheck);

	  entries.setVisibility(View.GONE);
	  backups.setVisibility(View.GONE);
	  password.setVisibility(View.GONE);

	  ok.setText("OK");
	  title.setText(getString(R.string.overridedata));

	  CSVReader reader;
	  boolean isolderbackup = false;
	  try {
		  reader = new CSVReader(new FileReader(path), '\t');

		  String[] nextLine;

		  while ((nextLine = reader.readNext()) != null) {
			  if(nextLine[0].contains("[")){
				  break;
			  }
			  int sum = nextLine.length;
			  if (sum < 14) {
				  isolderbackup = true;
			  }
		  }
		  reader.close();
	  } catch (IOException e) {
		  e.printStackTrace();
	  }

	  // Confirming also closes restoredialog, so importData must have opened it, and then runs
	  // RestoreBackup in the background.
	  ok.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  restoredialog.dismiss();

			  RestoreBackup runner = new RestoreBackup();
			  runner.execute(path);

			  dialog.dismiss();
		  }
	  });

	  cancel.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  dialog.dismiss();
		  }
	  });
	  // As in restoreOldBackup, the reassigned ok and cancel belong to the warning; continuing
	  // shows the confirmation, cancelling closes both dialogs.
	  if(isolderbackup){
		  final Dialog dialog2 = new Dialog(Main_ActionBarActivity.this);
		  dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  dialog2.setContentView(R.layout.rename_dialog);
		  dialog2.setCanceledOnTouchOutside(false);
		  dialog2.setCancelable(true);

		  ok = (TextView) dialog2.findViewById(R.id.save);
		  cancel = (TextView) dialog2.findViewById(R.id.cancel);
		  title = (TextView) dialog2.findViewById(R.id.title);
		  TextView text = (TextView) dialog2.findViewById(R.id.text);
		  EditText et = (EditText) dialog2.findViewById(R.id.editText);

		  et.setVisibility(View.GONE);

		  ok.setText(getString(R.string.continueanyway));
		  title.setText(getString(R.string.attention));
		  text.setText(getString(R.string.wrongbackupfile3));

		  cancel.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  dialog2.dismiss();
				  dialog.dismiss();
			  }
		  });

		  ok.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  dialog2.dismiss();
				  dialog.show();
			  }
		  });

		  dialog2.show();
	  } else{
		  dialog.show();
	  }
  }

	/**
	 * Opens the tutorial with "firstLaunch" set in its intent. onCreate calls this only on a first
	 * launch without a file, while the menu's introduction item opens the same activity without
	 * that extra.
	 */
	private void showIntroduction(){
		//show tutorial
        Intent intent = new Intent(this, Introduction_FragmentActivity.class);
        intent.putExtra("firstLaunch", true);
        startActivity(intent);
        overridePendingTransition(R.anim.transition_up, R.anim.no_change);
        LifecycleHandler.activitychange();
	}
	
	/**
	 * Small and normal screen size classes are held in portrait; large and extra-large screens
	 * keep the system's default orientation.
	 */
	private void setOrientation(){
		int layout = getResources().getConfiguration().screenLayout;
	    
		int screenSize = layout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    
	    if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
	        //normal screen
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
		else if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			//small screen
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/* For changing the ViewPager page, when the tabs are selected
	 * and attaching tabs to the action bar.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Moves the pager to the tapped tab; together with the page-change listener in onCreate
		// this keeps tab and page in step both ways.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; add menu items to the ActionBar if present.
		if(!getIntent().getBooleanExtra("edit",false)){
			// Outside edit mode the main menu is shown. In edit mode only a done item with id 0 is
			// added, which onOptionsItemSelected treats as save.
			getMenuInflater().inflate(R.menu.main, menu);
		}
		else{
			MenuItem done = menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.done));
			done.setIcon(R.drawable.ic_menu_check).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// If the introduction gets selected, show it
		if (id == R.id.action_introduction) {
            Intent intent = new Intent(this, Introduction_FragmentActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.transition_up, R.anim.no_change);
            LifecycleHandler.activitychange();
            return true;
		}

		// If the rate button gets selected, open google play
		else if (id == R.id.action_rate) {
			// Tries the store app's market: URI first; when no activity can handle it, the same
			// package page opens in a browser instead.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try  {
				startActivity(goToMarket);
			}
			catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
			}
            overridePendingTransition(R.anim.transition_up, R.anim.no_change);
            LifecycleHandler.activitychange();
            return true;
		}

		// If the settings button gets selected, show it
		else if (id == R.id.action_settings) {
            // This branch has no return, so it falls through the checks below, none of which match
            // its id, to the superclass call.
            Intent intent = new Intent(this, Settings_FragmentActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.transition_up, R.anim.no_change);
            LifecycleHandler.activitychange();
		}

		//When the back arrow in the action bar ("=entry view") or save has been tapped
		if (id == android.R.id.home) {
			// The up arrow uses the same logic as the back key: a plain finish outside edit mode,
			// a discard prompt in edit mode.
			backBehaiviour();
		}
		// Id 0 is the done item added in edit mode. saveChanges calls saveAll on each page's
		// fragment before the activity finishes with the slide-down animation.
		if (id == 0) {
			//click on save
			saveChanges();
            finish();
            overridePendingTransition(R.anim.no_change, R.anim.transition_down);
            LifecycleHandler.activitychange();
        }
		if(id == R.id.action_about){
            Intent intent = new Intent(this, About_ActionBarActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.transition_up, R.anim.no_change);
            LifecycleHandler.activitychange();
        }

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Outside edit mode this just finishes. In edit mode it asks before discarding: yes closes the
	 * activity without saving, cancel keeps it open.
	 */
	private void backBehaiviour(){
		if(!getIntent().getBooleanExtra("edit",false)){
			finish();
		} else {
			// Custom dialog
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
			
			ok.setText(R.string.yes);
			cancel.setText(R.string.cancel);
			title.setText(R.string.discardChanges);
			text.setText(R.string.discardDescription);

			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Discard the changes and close the entry view
					finish();
					overridePendingTransition(R.anim.no_change, R.anim.transition_down);
					LifecycleHandler.activitychange();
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
	}
	
	/**
	 * The position of the page titled with the given daytime string, or position if no page has
	 * it (ViewPager clamps an index past the last page).
	 */
	private int pageOf(int daytime, int position){
		// With morning deactivated the pages are noon and evening, so pageOf(R.string.evening, 2)
		// returns 1; when the title is found nowhere, the fallback position is returned.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			if (mSectionsPagerAdapter.getPageTitle(i).toString().equals(getString(daytime))) {
				return i;
			}
		}
		return position;
	}

	/**
	 * Finds the fragment at each existing position by comparing its title with the daytime
	 * strings, then calls saveAll on each one found. Only registered fragments are reached, which
	 * the offscreen limit in onCreate ensures for all pages; the method runs only from the done
	 * item, in edit mode, where all three pages exist.
	 */
	private void saveChanges(){
		Morning_Fragment morning_fragment;
		Noon_Fragment noon_fragment;
		Evening_Fragment evening_fragment;

		morning_fragment = null;
		noon_fragment = null;
		evening_fragment = null;
		
		int pages = mSectionsPagerAdapter.getCount();
		if(pages > 0){
			if(mSectionsPagerAdapter.getPageTitle(0).toString().equals(getString(R.string.morning))){
				morning_fragment = (Morning_Fragment) mSectionsPagerAdapter.getRegisteredFragment(0);
			}
			else if(mSectionsPagerAdapter.getPageTitle(0).toString().equals(getString(R.string.noon))){
				noon_fragment = (Noon_Fragment) mSectionsPagerAdapter.getRegisteredFragment(0);
			}
			else if(mSectionsPagerAdapter.getPageTitle(0).toString().equals(getString(R.string.evening))){
				evening_fragment = (Evening_Fragment) mSectionsPagerAdapter.getRegisteredFragment(0);
			}
		}
		if(pages > 1){
			if(mSectionsPagerAdapter.getPageTitle(1).toString().equals(getString(R.string.morning))){
				morning_fragment = (Morning_Fragment) mSectionsPagerAdapter.getRegisteredFragment(1);
			}
			else if(mSectionsPagerAdapter.getPageTitle(1).toString().equals(getString(R.string.noon))){
				noon_fragment = (Noon_Fragment) mSectionsPagerAdapter.getRegisteredFragment(1);
			}
			else if(mSectionsPagerAdapter.getPageTitle(1).toString().equals(getString(R.string.evening))){
				evening_fragment = (Evening_Fragment) mSectionsPagerAdapter.getRegisteredFragment(1);
			}
		}
		if(pages > 2){
			if(mSectionsPagerAdapter.getPageTitle(2).toString().equals(getString(R.string.morning))){
				morning_fragment = (Morning_Fragment) mSectionsPagerAdapter.getRegisteredFragment(2);
			}
			else if(mSectionsPagerAdapter.getPageTitle(2).toString().equals(getString(R.string.noon))){
				noon_fragment = (Noon_Fragment) mSectionsPagerAdapter.getRegisteredFragment(2);
			}
			else if(mSectionsPagerAdapter.getPageTitle(2).toString().equals(getString(R.string.evening))){
				evening_fragment = (Evening_Fragment) mSectionsPagerAdapter.getRegisteredFragment(2);
			}
		}
		
		if(morning_fragment != null){
			morning_fragment.saveAll();
		}
		if(noon_fragment != null){
			noon_fragment.saveAll();
		}
		if(evening_fragment != null){
			evening_fragment.saveAll();
		}
	}

	/**
	 * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Fragments currently created by the pager, keyed by position. instantiateItem adds and
		 * destroyItem removes, so the activity can reach a live page to save it.
		 */
		SparseArray<Fragment> registeredFragments = new SparseArray<>();

		/**
		 * The fragment for each position, fixed in the constructor; null for positions beyond the
		 * active pages.
		 */
		Fragment first;
		Fragment second;
		Fragment third;

		/**
		 * Read once in the constructor, so a later change takes effect only when the activity is
		 * built again, for example by the restart handling in onResume.
		 */
		boolean morningdeactivated;
		boolean noondeactivated;
		boolean eveningdeactivated;

		/**
		 * Titles per position. onCreate, pageOf and saveChanges compare them with the daytime
		 * strings to learn which fragment class sits at a position, so they must equal getString
		 * of those resources.
		 */
		String firsttitle;
		String secondtitle;
		String thirdtitle;

		@SuppressWarnings("deprecation")
		public SectionsPagerAdapter(FragmentManager fm){
			super(fm);

			// Make vars for deactivated Pages
			morningdeactivated = settingsprefs.getBoolean("morningdeactivated", false);
			noondeactivated = settingsprefs.getBoolean("noondeactivated", false);
			eveningdeactivated = settingsprefs.getBoolean("eveningdeactivated", false);

			// Set the titles to this default value
			firsttitle = "";
			secondtitle = "";
			thirdtitle = "";

			final TextView nocatsdefined;

			nocatsdefined = (TextView) findViewById(R.id.nocatsdefined);

			if(nocatsdefined != null){
				// Hidden first, so it shows only in the all-deactivated case below.
				nocatsdefined.setVisibility(View.GONE);
			}


			if(morningdeactivated && noondeactivated && eveningdeactivated && !editmode){

				// Set the fragments to null, because all are deactivated
				first = null;
				second = null;
				third = null;

				// Set the titles to blank because no page is available
				firsttitle = "";
				secondtitle = "";
				thirdtitle = "";

				// Make the textview that tells the user that he has to define some categories visible
				if(nocatsdefined != null){
					nocatsdefined.setVisibility(View.VISIBLE);

					nocatsdefined.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Main_ActionBarActivity.this, Categories_FragmentActivity_Sortable.class);
							startActivity(intent);
							overridePendingTransition(R.anim.transition_up, R.anim.no_change);
							LifecycleHandler.activitychange();

						}
					});
				}

			} else {

				// && binds tighter than ||, so edit mode alone selects this branch. The branches
				// after it cover the remaining six combinations of flags, each placing the active
				// daytimes from position 0.
				if(!morningdeactivated && !noondeactivated && !eveningdeactivated || editmode){
					first = new Morning_Fragment();
					second = new Noon_Fragment();
					third = new Evening_Fragment();

					// Set the titles to the daytimes
					firsttitle = getString(R.string.morning);
					secondtitle = getString(R.string.noon);
					thirdtitle = getString(R.string.evening);

				} else if(!morningdeactivated && !noondeactivated){
					first = new Morning_Fragment();
					second = new Noon_Fragment();
					third = null;

					// Set the titles to the daytimes
					firsttitle = getString(R.string.morning);
					secondtitle = getString(R.string.noon);
					thirdtitle = "";

				} else if(!morningdeactivated && !eveningdeactivated){
					first = new Morning_Fragment();
					second = new Evening_Fragment();
					third = null;

					// Set the titles to the daytimes
					firsttitle = getString(R.string.morning);
					secondtitle = getString(R.string.evening);
					thirdtitle = "";

				} else if(morningdeactivated && !noondeactivated && !eveningdeactivated){
					first = new Noon_Fragment();
					second = new Evening_Fragment();
					third = null;

					// Set the titles to the daytimes
					firsttitle = getString(R.string.noon);
					secondtitle = getString(R.string.evening);
					thirdtitle = "";

				} else if(!morningdeactivated ){
					first = new Morning_Fragment();
					second = null;
					third = null;

					// Set the titles to the daytimes
					firsttitle = getString(R.string.morning);
					secondtitle = "";
					thirdtitle = "";

				} else if(!noondeactivated ){
					first = new Noon_Fragment();
					second = null;
					third = null;

					// Set the titles to the daytimes
					firsttitle = getString(R.string.noon);
					secondtitle = "";
					thirdtitle = "";

				} else if(!eveningdeactivated ){
					first = new Evening_Fragment();
					second = null;
					third = null;

					// Set the titles to the daytimes
					firsttitle = getString(R.string.evening);
					secondtitle = "";
					thirdtitle = "";
				}
			}
		}

		@Override
		public Fragment getItem(int position) {
			// Hands back the fragment prepared in the constructor, or null for a position past the
			// active pages.
			Fragment frag = null;

			switch(position){
				case 0:
					frag = first;
					break;
				case 1:
					frag = second;
					break;
				case 2:
					frag = third;
					break;
			}

			return frag;
		}

		@Override
		public int getCount() {

			// Count the activated pages
			int count = 0;

			// Counts in the same way the constructor assigns pages, so the count equals the number
			// of non-null fragments: morning off with the rest on gives 2, and edit mode gives 3.
			if(!morningdeactivated || editmode){
				count++;
			}
			if(!noondeactivated || editmode){
				count++;
			}
			if(!eveningdeactivated || editmode){
				count++;
			}

			return count;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions past the active pages give an empty title, and positions outside 0 to 2
			// give null.
			CharSequence title = null;

			switch(position){
				case 0:
					title = firsttitle;
					break;
				case 1:
					title = secondtitle;
					break;
				case 2:
					title = thirdtitle;
					break;
			}

			return title;
		}
		
		@Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        // The superclass returns either a new fragment or one the FragmentManager restored;
	        // whichever it is, that instance is recorded, so the activity reaches the fragment
	        // actually shown.
	        Fragment fragment = (Fragment) super.instantiateItem(container, position);
	        registeredFragments.put(position, fragment);
	        return fragment;
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        // Removed before the superclass tears the fragment down, so getRegisteredFragment
	        // returns null for pages that are no longer alive.
	        registeredFragments.remove(position);
	        super.destroyItem(container, position, object);
	    }

	    public Fragment getRegisteredFragment(int position) {
	        return registeredFragments.get(position);
	    }
	}
		
	@Override
	public void onBackPressed() {
		// In edit mode back goes through the discard prompt instead of closing at once.
		if(getIntent().getBooleanExtra("edit",false)){
			backBehaiviour();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onStop(){
		super.onStop();
		LifecycleHandler.activitystop();
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LifecycleHandler.activitychange();
    }

	// Check if the user needs to login via password
	@Override
	public void onResume(){
		super.onResume();

		SharedPreferences settingsprefs;
		settingsprefs = getSharedPreferences("SETTINGS", 0);

		// With password protection on, LifecycleHandler is asked first whether the user still
		// counts as logged in, and only then does the rest of onResume run.
		if (settingsprefs.getBoolean("passwordprotection",false)) {
			LifecycleHandler.activityresume();
			if (LifecycleHandler.isLoggedin()) {
				LifecycleHandler.activityresumed();
			}
			else {
				// Not logged in: hand over to Login_Activity with resume=Main, finish this
				// instance and do nothing more here.
				final Intent intent = new Intent(this, Login_Activity.class);

				intent.putExtra("resume", "Main");
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
				return;

			}
		}

		SharedPreferences calprefs;
		calprefs = getSharedPreferences("CAL", 0);

		// To restart, make the boolean in the calprefs true and resume the activity
		if (calprefs.getBoolean("restart",false)) {
			// The "restart" flag in the "CAL" preferences is cleared before relaunching, otherwise
			// the new instance would relaunch again in its own onResume. CLEAR_TOP together with
			// finish replaces this activity, so pages and alarms are rebuilt from the current
			// settings.
			calprefs.edit().putBoolean("restart",false).apply();
			Intent i = new Intent(getApplicationContext(), Main_ActionBarActivity.class);
			// Closes all the previous activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			LifecycleHandler.activitychange();
			overridePendingTransition(0, 0);
			finish();
		}
	}

	/**
	 * Turns a year.month.day date string into day.month.year, both with dots. When parsing fails
	 * the error is logged and the input comes back unchanged.
	 */
	private String reverseDate(String reversedate){

		DateFormat reverseDate = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
		DateFormat normalDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

		Date reverseddate;
		try {
			reverseddate = reverseDate.parse(reversedate);
			reversedate = normalDate.format(reverseddate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return reversedate;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
		switch (requestCode)
		{
		case PERMISSIONS_REQUEST_READ_WRITE_STORAGE_RESTORE_BACKUP:{
			// Granted: importData runs with the URI saved in onCreate. Denied, or an empty result
			// because the request was interrupted: a dialog with only an okay button explains that
			// the permission is needed to restore a backup file.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				try {
					importData(data);
				} catch (Exception e) {
					Toast.makeText(Main_ActionBarActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
					finish();
				}

			}
			else{
				final Dialog dialog = new Dialog(Main_ActionBarActivity.this);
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
				String textstring = getString(R.string.permission_hint) + getString(R.string.restore_backup_file);
				text.setText(textstring);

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
	 * Schedules or cancels the three reminders and the auto-backup alarm from the current prefs.
	 * Each call replaces the earlier reminder alarms that have the same request codes and keeps a
	 * backup alarm that is already set, so it can run any number of times.
	 */
	private void startStopAlarms(){

		// evaluate if alarms should be started or stopped

		setMorningReminder();
		setNoonReminder();
		setEveningReminder();

		// The backup alarm is set last; its time is derived from the same reminder switches and
		// boundary times that the three reminders use.
		setAutoBackupAlarm();
	}

	/**
	 * Places the next backup 30 minutes after the time the last enabled reminder fires, then one
	 * period later. With the evening reminder on and night at "22:00", the time becomes 22:30
	 * today, and with the default monthly period ("lastAutoBackupPeriod" 2) 22:30 one month from
	 * today. With reminders switched off the night boundary is used too; if reminders are on but
	 * all three are off, no branch sets the time, so the period is added to the current moment.
	 */
	private void setAutoBackupAlarm(){

		// Get the time from the alarm
		Calendar alarmTime = Calendar.getInstance();

		// Schedule the backup 30 minutes after the last active reminder
		if (settingsprefs.getBoolean("activatereminders",true)) {

			if (settingsprefs.getBoolean("reminderevening",true)) {
				// The evening reminder fires at the night boundary, the noon reminder at the
				// evening boundary and the morning reminder at the noon boundary, so each branch
				// takes the firing time of that reminder.
				alarmTime.set(Calendar.HOUR_OF_DAY, getDayTime(NIGHT, HOUR));
				alarmTime.set(Calendar.MINUTE, getDayTime(NIGHT, MIN));
				alarmTime.add(Calendar.MINUTE, 30);
				alarmTime.set(Calendar.SECOND,0);
			} else if (settingsprefs.getBoolean("remindernoon",true)) {
				alarmTime.set(Calendar.HOUR_OF_DAY, getDayTime(EVE, HOUR));
				alarmTime.set(Calendar.MINUTE, getDayTime(EVE, MIN));
				alarmTime.add(Calendar.MINUTE, 30);
				alarmTime.set(Calendar.SECOND,0);
			} else if (settingsprefs.getBoolean("remindermorning",true)) {
				alarmTime.set(Calendar.HOUR_OF_DAY, getDayTime(NOON, HOUR));
				alarmTime.set(Calendar.MINUTE, getDayTime(NOON, MIN));
				alarmTime.add(Calendar.MINUTE, 30);
				alarmTime.set(Calendar.SECOND, 0);
			}
		} else {
			alarmTime.set(Calendar.HOUR_OF_DAY, getDayTime(NIGHT, HOUR));
			alarmTime.set(Calendar.MINUTE, getDayTime(NIGHT, MIN));
			alarmTime.add(Calendar.MINUTE, 30);
			alarmTime.set(Calendar.SECOND,0);
		}

		// set the specific time when rebuilding the alarm
		switch(settingsprefs.getInt("lastAutoBackupPeriod", 2)){
			case 0:
				// daily
				alarmTime.add(Calendar.DAY_OF_MONTH, 1);
				break;
			case 1:
				// weekly
				alarmTime.add(Calendar.DAY_OF_MONTH, 7);
				break;
			case 2:
				// monthly
				alarmTime.add(Calendar.MONTH, 1);
				break;
		}

		int alarmID;
		Intent alarmintent;
		PendingIntent sender;
		AlarmManager am;

		// Auto Backup
		// the request code is used to delete the alarm
		alarmID = 500;
		// Extras take no part in PendingIntent matching, so request code 500 with this target
		// identifies the backup alarm both for the FLAG_NO_CREATE lookup and for cancel.
		alarmintent = new Intent(Main_ActionBarActivity.this, AlarmReceiver.class);
		alarmintent.putExtra("alarmNumber", 500);
		// A backup alarm that is already set stays, so that opening the app does not push it
		// ahead by a whole period each time
		if (settingsprefs.getBoolean("autoBackupActive", false) && PendingIntent.getBroadcast(Main_ActionBarActivity.this, alarmID, alarmintent, PendingIntent.FLAG_NO_CREATE) != null) {
			return;
		}
		sender = PendingIntent.getBroadcast(Main_ActionBarActivity.this, alarmID, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);

		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The pending alarm is cancelled first, so turning autoBackupActive off removes it, and
		// with it its PendingIntent, so that turning it on again sets a new one.
		am.cancel(sender);

		if (settingsprefs.getBoolean("autoBackupActive", false)) {

			// Only schedule next backup if backups are activated !

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// setExact is used from KitKat on, where plain set may be delayed and batched by
				// the system; older versions deliver set at the requested time.
				am.setExact(AlarmManager.RTC_WAKEUP,
						alarmTime.getTimeInMillis(), sender);
			} else {
				am.set(AlarmManager.RTC_WAKEUP,
						alarmTime.getTimeInMillis(), sender);
			}

			// Logged as a date only, in year.month.day form.
			DateFormat reverseDate = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

			Log.d("stb","scheduled next backup at " + reverseDate.format(alarmTime.getTime()));
		} else {
			sender.cancel();
		}
	}

	/**
	 * Returns the hour or the minute of one stored "HH:mm" boundary: the daytime selects the
	 * preference and the second argument selects the half of the split. With "18:30" stored for
	 * evening, (EVE, HOUR) gives 18 and (EVE, MIN) gives 30. The hour and min variables act as
	 * switches in which -1 means not selected, so exactly one parse step runs for HOUR or for MIN.
	 */
	private int getDayTime(String daytime, String hourormin){
		String combinedTime = "";
		int hour = -1;
		int min = -1;
		int out = 0;

		switch(daytime){
			case NOON:
				combinedTime = settingsprefs.getString("noondaytimes", "12:00");
				break;
			case EVE:
				combinedTime = settingsprefs.getString("eveningdaytimes", "18:00");
				break;
			case NIGHT:
				combinedTime = settingsprefs.getString("nightdaytimes", "22:00");
				break;
		}

		switch(hourormin){
			case HOUR:
				hour = 0;
				break;
			case MIN:
				min = 1;
				break;
		}

		switch (hour){
			case 0:
				out = Integer.parseInt(combinedTime.split(":")[0]);
				break;
		}
		switch (min){
			case 1:
				out = Integer.parseInt(combinedTime.split(":")[1]);
				break;
		}

		return out;
	}

	/**
	 * The morning reminder fires at the noon boundary, when morning ends, with request code 111
	 * and alarm number 1 in its intent. A time at or before now moves to tomorrow: at 13:00 with
	 * noon at 12:00 the alarm is set for 12:00 the next day. It is cancelled when reminders as a
	 * whole or the morning reminder are off, and since the same PendingIntent is built each time,
	 * a new schedule replaces the previous one.
	 */
	private void setMorningReminder(){
		// Get the actual date to compare to the alarm-daytime
		Calendar todaysDate = Calendar.getInstance();

		// Get the time from the alarm
		Calendar morningAlarmTime = Calendar.getInstance();
		morningAlarmTime.set(Calendar.HOUR_OF_DAY, getDayTime(NOON, HOUR) );
		morningAlarmTime.set(Calendar.MINUTE, getDayTime(NOON,MIN));
		morningAlarmTime.set(Calendar.SECOND,0);

		int alarmID;
		Intent alarmintent;
		PendingIntent sender;
		AlarmManager am;

		// Morning
		// the request code is used to delete the alarm
		alarmID = 111;
		alarmintent = new Intent(Main_ActionBarActivity.this, AlarmReceiver.class);
		alarmintent.putExtra("title", getString(R.string.howwasyourmorning));
		alarmintent.putExtra("note", getString(R.string.app_name));
		alarmintent.putExtra("alarmNumber", 1);
		// FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code and refreshes its
		// extras, so the title and note follow the strings of the current language.
		sender = PendingIntent.getBroadcast(Main_ActionBarActivity.this, alarmID, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);

		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		//If the reminders are activated, set the alarm. If not, cancel it
		if(settingsprefs.getBoolean("activatereminders", true)){
			//If the morning-reminder is activated, schedule the alarm.If not, cancel it
			if(!settingsprefs.getBoolean("remindermorning", true)){
				am.cancel(sender);
			}

			else {
				// If the date of the alarm is in the past, advance it by one day
				if (morningAlarmTime.getTimeInMillis() <= todaysDate.getTimeInMillis()) {
					morningAlarmTime.add(Calendar.DAY_OF_MONTH, 1);
				}
				// Schedule the alarm
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					am.setExact(AlarmManager.RTC_WAKEUP,
							morningAlarmTime.getTimeInMillis(), sender);
				} else {
					am.set(AlarmManager.RTC_WAKEUP,
							morningAlarmTime.getTimeInMillis(), sender);
				}
			}
		}

		// if the reminders are deactivated, cancel the alarm
		else{
			am.cancel(sender);
		}
	}

	/**
	 * Same scheme as the morning reminder, fired at the evening boundary with request code 222 and
	 * alarm number 2, and switched by "remindernoon".
	 */
	private void setNoonReminder(){
		// Get the actual date to compare to the alarm-daytime
		Calendar todaysDate = Calendar.getInstance();

		// Get the time from the alarm
		Calendar noonAlarmTime = Calendar.getInstance();
		noonAlarmTime.set(Calendar.HOUR_OF_DAY, getDayTime(EVE, HOUR));
		noonAlarmTime.set(Calendar.MINUTE, getDayTime(EVE,MIN));
		noonAlarmTime.set(Calendar.SECOND,0);

		int alarmID;
		Intent alarmintent;
		PendingIntent sender;
		AlarmManager am;

		// Noon
		// the request code is used to delete the alarm
		alarmID = 222;
		alarmintent = new Intent(Main_ActionBarActivity.this, AlarmReceiver.class);
		alarmintent.putExtra("title", getString(R.string.howwasyournoon));
		alarmintent.putExtra("note", getString(R.string.app_name));
		alarmintent.putExtra("alarmNumber", 2);
		sender = PendingIntent.getBroadcast(Main_ActionBarActivity.this, alarmID, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);


		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// If the reminders are activated, set the alarm
		if(settingsprefs.getBoolean("activatereminders", true)){
			//If the noon-reminder is activated, schedule the alarm.If not, cancel it
			if(!settingsprefs.getBoolean("remindernoon", true)){
				am.cancel(sender);
			}

			else {
				// If the date of the alarm is in the past, advance it by one day
				if (noonAlarmTime.getTimeInMillis() <= todaysDate.getTimeInMillis()) {
					noonAlarmTime.add(Calendar.DAY_OF_MONTH, 1);
				}
				// Schedule the alarm
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					am.setExact(AlarmManager.RTC_WAKEUP,
							noonAlarmTime.getTimeInMillis(), sender);
				} else {
					am.set(AlarmManager.RTC_WAKEUP,
							noonAlarmTime.getTimeInMillis(), sender);
				}
			}

		}

		// if the reminders are deactivated, cancel the alarm
		else{
			am.cancel(sender);
		}
	}

	/**
	 * Same scheme again, fired at the night boundary with request code 333 and alarm number 3, and
	 * switched by "reminderevening".
	 */
	private void setEveningReminder(){
		// Get the actual date to compare to the alarm-daytime
		Calendar todaysDate = Calendar.getInstance();

		// Get the time from the alarm
		Calendar eveningAlarmTime = Calendar.getInstance();
		eveningAlarmTime.set(Calendar.HOUR_OF_DAY, getDayTime(NIGHT,HOUR) );
		eveningAlarmTime.set(Calendar.MINUTE, getDayTime(NIGHT,MIN));
		eveningAlarmTime.set(Calendar.SECOND,0);

		int alarmID;
		Intent alarmintent;
		PendingIntent sender;
		AlarmManager am;

		// Evening
		// the request code is used to delete the alarm
		alarmID = 333;
		alarmintent = new Intent(Main_ActionBarActivity.this, AlarmReceiver.class);
		alarmintent.putExtra("title", getString(R.string.howwasyourevening));
		alarmintent.putExtra("note", getString(R.string.app_name));
		alarmintent.putExtra("alarmNumber", 3);
		sender = PendingIntent.getBroadcast(Main_ActionBarActivity.this, alarmID, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);

		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		if(settingsprefs.getBoolean("activatereminders", true)){

			//If the night-reminder is activated, schedule the alarm.If not, cancel it
			if(!settingsprefs.getBoolean("reminderevening", true)){
				am.cancel(sender);
			}

			else {
				// If the date of the alarm is in the past, advance it by one day
				if (eveningAlarmTime.getTimeInMillis() <= todaysDate.getTimeInMillis()) {
					eveningAlarmTime.add(Calendar.DAY_OF_MONTH, 1);
				}
				// Schedule the alarm
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					am.setExact(AlarmManager.RTC_WAKEUP,
							eveningAlarmTime.getTimeInMillis(), sender);
				} else {
					am.set(AlarmManager.RTC_WAKEUP,
							eveningAlarmTime.getTimeInMillis(), sender);
				}

			}

		}

		// if the reminders are deactivated, cancel the alarm
		else{
			am.cancel(sender);
		}
	}

	/**
	 * Restores the old tab-separated format in the background. doInBackground takes a snapshot of
	 * the entries and settings, deletes all entries, resets the category settings, then reads the
	 * header for category names and each further row as one entry, enabling the per-daytime
	 * category, "mens" and note flags for the values it finds. Any exception makes it put the
	 * snapshot back through undoRestore; onPreExecute shows a non-cancellable progress dialog that
	 * onPostExecute closes before reporting.
	 */
	private class RestoreOldBackup extends AsyncTask<String, String, Boolean> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread;
		 * doInBackground does not touch it.
		 */
		ProgressDialog ringProgressDialog;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = true;

			// The path handed to execute by restoreOldBackup's confirm handler.
			String path = params[0];

			// Restore a backup
	        CSVReader reader;
	        String[] nextLine;
	        String date, anmerkung;
	        int count,cat1, cat2, cat3, cat4, cat5, cat6, cat7, cat8, cat9, cat10, daytime;
	        boolean done, mens;


			// The entries and settings as they are, put back if the restore fails
			DatabaseHandler db = new DatabaseHandler(Main_ActionBarActivity.this);
			// Snapshot taken before anything changes; earlierEntries is also the list deleted
			// below.
			List<DBEntry> earlierEntries = db.getAllEntrys();
			Map<String, ?> earlierSettings = settingsprefs.getAll();
			try {
			try {
				// The reader is opened before any deletion, so a file that cannot be opened fails
				// before the database or the settings are touched.
				reader = new CSVReader(new FileReader(path), '\t');
			
				//At first, delete all existing entries
    			for (DBEntry cn : earlierEntries) {
    				db.deleteEntry(cn);
					}
				// Entries are deleted before the file is parsed; a failure partway puts the earlier
				// entries and settings back below.
				resetcategories();

		        count = 0;
		        while ((nextLine = reader.readNext()) != null) {
		        	int sum = nextLine.length;
		        	if(count == 0){
		        		// The first line is the header: fields 2 to length − 3 are the category
		        		// names, stored as cat1 onward, so a 14-field header fills cat1 to cat10.
		        		// Its last two fields are not used as names.
		        		int i = 2;
		                try {
                            // Read the category names from the header line
                            while(i <= sum-3){
                            	settingsprefs.edit().putString("cat"+String.valueOf(i-1), nextLine[i]).apply();
                            	i++;
                            }
                        }
                        catch (Exception e){
                            // Stop reading category names at the first failure
                        }
		        		count++;
		        		continue;
		        	}

		        	// Every rating starts at 99, the missing-rating marker, so categories absent
		        	// from a row are stored as missing.
		        	done = false;
		        	mens = false;
		        	anmerkung = "";
		        	date = "";
		        	daytime = 0;
		        	cat1 = 99;
		        	cat2 = 99;
		        	cat3 = 99;
		        	cat4 = 99;
		        	cat5 = 99;
		        	cat6 = 99;
		        	cat7 = 99;
		        	cat8 = 99;
		        	cat9 = 99;
		        	cat10 = 99;

		        	// Skip lines that are no entries
		        	if(nextLine[0].contains("[")){
		    			// Lines whose first field contains "[" are skipped instead of ending the
		    			// loop, so such lines anywhere in the file are ignored.
		    			continue;
		    		}
		        	if(nextLine[0] != null){
		        		date = nextLine[0];
		        	}
		        	if(nextLine[1] != null){
		        		// daytime 1, 2 and 3 select the morning, noon and evening flags below; any
		        		// other value enables no flag but is still stored with the entry.
		        		daytime = Integer.parseInt(nextLine[1]);
		        	}
		        	if(nextLine[2] != null){
		        		// Fields 2 to 6 always hold the first five ratings. Each is converted to
		        		// the 0–10 scale, and a present rating turns on that category's flag for
		        		// the row's daytime.
		        		cat1 = Integer.parseInt(nextLine[2]);
			        	cat1  = convertOldBackup(cat1);
		        		if(cat1 != 99){
		        			// Adjust the activation of the category
		        			if(daytime == 1){
		        				settingsprefs.edit().putBoolean("cat1morning", true).apply();
		        			}
		        			else if(daytime == 2){
		        				settingsprefs.edit().putBoolean("cat1noon", true).apply();
		        			}
		        			else if(daytime == 3){
		        				settingsprefs.edit().putBoolean("cat1evening", true).apply();
		        			}
		        		}
		        	}
		        	if(nextLine[3] != null){
		        		cat2 = Integer.parseInt(nextLine[3]);
			        	cat2  = convertOldBackup(cat2);
		        		if(cat2 != 99){
		        			// Adjust the activation of the category
		        			if(daytime == 1){
		        				settingsprefs.edit().putBoolean("cat2morning", true).apply();
		        			}
		        			else if(daytime == 2){
		        				settingsprefs.edit().putBoolean("cat2noon", true).apply();
		        			}
		        			else if(daytime == 3){
		        				settingsprefs.edit().putBoolean("cat2evening", true).apply();
		        			}
		        		}
		        	}
		        	if(nextLine[4] != null){
		        		cat3 = Integer.parseInt(nextLine[4]);
			        	cat3  = convertOldBackup(cat3);
		        		if(cat3 != 99){
		        			// Adjust the activation of the category
		        			if(daytime == 1){
		        				settingsprefs.edit().putBoolean("cat3morning", true).apply();
		        			}
		        			else if(daytime == 2){
		        				settingsprefs.edit().putBoolean("cat3noon", true).apply();
		        			}
		        			else if(daytime == 3){
		        				settingsprefs.edit().putBoolean("cat3evening", true).apply();
		        			}
		        		}
		        	}
		        	if(nextLine[5] != null){
		        		cat4 = Integer.parseInt(nextLine[5]);
			        	cat4  = convertOldBackup(cat4);
		        		if(cat4 != 99){
		        			// Adjust the activation of the category
		        			if(daytime == 1){
		        				settingsprefs.edit().putBoolean("cat4morning", true).apply();
		        			}
		        			else if(daytime == 2){
		        				settingsprefs.edit().putBoolean("cat4noon", true).apply();
		        			}
		        			else if(daytime == 3){
		        				settingsprefs.edit().putBoolean("cat4evening", true).apply();
		        			}
		        		}
		        	}
		        	if(nextLine[6] != null){
		        		cat5 = Integer.parseInt(nextLine[6]);
		        		cat5  = convertOldBackup(cat5);
		        		if(cat5 != 99){
		        			// Adjust the activation of the category
		        			if(daytime == 1){
		        				settingsprefs.edit().putBoolean("cat5morning", true).apply();
		        			}
		        			else if(daytime == 2){
		        				settingsprefs.edit().putBoolean("cat5noon", true).apply();
		        			}
		        			else if(daytime == 3){
		        				settingsprefs.edit().putBoolean("cat5evening", true).apply();
		        			}
		        		}
		        	}
		        	if(nextLine[7] != null){
		        		// From field 7 on, a row holds further ratings until a field that reads
		        		// exactly "true" or "false": that field is the mens value and the next one
		        		// is the note, and done skips the later checks. A row with five ratings
		        		// has mens in field 7 and its note in 8; a row with eight has them in 10
		        		// and 11.
		        		if(nextLine[7].equals("false")||nextLine[7].equals("true")){
		        			mens = Boolean.parseBoolean(nextLine[7]);
		        			if(mens){
		        				// Adjust the activation of the category
			        			if(daytime == 1){
			        				settingsprefs.edit().putBoolean("mensmorning", true).apply();
			        			}
			        			else if(daytime == 2){
			        				settingsprefs.edit().putBoolean("mensnoon", true).apply();
			        			}
			        			else if(daytime == 3){
			        				settingsprefs.edit().putBoolean("mensevening", true).apply();
			        			}
		        			}
		        			anmerkung = nextLine[8];
		        			if(!anmerkung.equals("")){
		        				// Adjust the activation of the category
			        			if(daytime == 1){
			        				settingsprefs.edit().putBoolean("notemorning", true).apply();
			        			}
			        			else if(daytime == 2){
			        				settingsprefs.edit().putBoolean("notenoon", true).apply();
			        			}
			        			else if(daytime == 3){
			        				settingsprefs.edit().putBoolean("noteevening", true).apply();
			        			}
		        			}
		        			done = true;
		        		}
		        		else{
		        			cat6 = Integer.parseInt(nextLine[7]);
				        	cat6  = convertOldBackup(cat6);
			        		if(cat6 != 99){
			        			// Adjust the activation of the category
			        			if(daytime == 1){
			        				settingsprefs.edit().putBoolean("cat6morning", true).apply();
			        			}
			        			else if(daytime == 2){
			        				settingsprefs.edit().putBoolean("cat6noon", true).apply();
			        			}
			        			else if(daytime == 3){
			        				settingsprefs.edit().putBoolean("cat6evening", true).apply();
			        			}
			        		}
		        		}
		        	}
		        	if(!done){
			        	if(nextLine[8] != null){
				        	if(nextLine[8].equals("false")||nextLine[8].equals("true")){
				        		mens = Boolean.parseBoolean(nextLine[8]);
				        		if(mens){
			        				// Adjust the activation of the category
				        			if(daytime == 1){
				        				settingsprefs.edit().putBoolean("mensmorning", true).apply();
				        			}
				        			else if(daytime == 2){
				        				settingsprefs.edit().putBoolean("mensnoon", true).apply();
				        			}
				        			else if(daytime == 3){
				        				settingsprefs.edit().putBoolean("mensevening", true).apply();
				        			}
			        			}
				        		anmerkung = nextLine[9];
			        			if(!anmerkung.equals("")){
			        				// Adjust the activation of the category
				        			if(daytime == 1){
				        				settingsprefs.edit().putBoolean("notemorning", true).apply();
				        			}
				        			else if(daytime == 2){
				        				settingsprefs.edit().putBoolean("notenoon", true).apply();
				        			}
				        			else if(daytime == 3){
				        				settingsprefs.edit().putBoolean("noteevening", true).apply();
				        			}
			        			}
			        			done = true;
				        	}	
				        	else{
				        		cat7 = Integer.parseInt(nextLine[8]);
			        			cat7  = convertOldBackup(cat7);
				        		if(cat7 != 99){
				        			// Adjust the activation of the category
				        			if(daytime == 1){
				        				settingsprefs.edit().putBoolean("cat7morning", true).apply();
				        			}
				        			else if(daytime == 2){
				        				settingsprefs.edit().putBoolean("cat7noon", true).apply();
				        			}
				        			else if(daytime == 3){
				        				settingsprefs.edit().putBoolean("cat7evening", true).apply();
				        			}
				        		}
				        	}
			        	}
		        	}
		        	if(!done){
			        	if(nextLine[9] != null){
				        	if(nextLine[9].equals("false")||nextLine[9].equals("true")){
				        		mens = Boolean.parseBoolean(nextLine[9]);
				        		if(mens){
			        				// Adjust the activation of the category
				        			if(daytime == 1){
				        				settingsprefs.edit().putBoolean("mensmorning", true).apply();
				        			}
				        			else if(daytime == 2){
				        				settingsprefs.edit().putBoolean("mensnoon", true).apply();
				        			}
				        			else if(daytime == 3){
				        				settingsprefs.edit().putBoolean("mensevening", true).apply();
				        			}
			        			}
				        		anmerkung = nextLine[10];
			        			if(!anmerkung.equals("")){
			        				// Adjust the activation of the category
				        			if(daytime == 1){
				        				settingsprefs.edit().putBoolean("notemorning", true).apply();
				        			}
				        			else if(daytime == 2){
				        				settingsprefs.edit().putBoolean("notenoon", true).apply();
				        			}
				        			else if(daytime == 3){
				        				settingsprefs.edit().putBoolean("noteevening", true).apply();
				        			}
			        			}
			        			done = true;
				        	}
				        	else{
				        		cat8 = Integer.parseInt(nextLine[9]);
			        			cat8  = convertOldBackup(cat8);
				        		if(cat8 != 99){
				        			// Adjust the activation of the category
				        			if(daytime == 1){
				        				settingsprefs.edit().putBoolean("cat8morning", true).apply();
				        			}
				        			else if(daytime == 2){
				        				settingsprefs.edit().putBoolean("cat8noon", true).apply();
				        			}
				        			else if(daytime == 3){
				        				settingsprefs.edit().putBoolean("cat8evening", true).apply();
				        			}
				        		}
				        	}
			        	}
		        	}
		        	if(!done){
			        	if(nextLine[10] != null){
				        	if(nextLine[10].equals("false")||nextLine[10].equals("true")){
				        		mens = Boolean.parseBoolean(nextLine[10]);
				        		if(mens){
			        				// Adjust the activation of the category
				        			if(daytime == 1){
				        				settingsprefs.edit().putBoolean("mensmorning", true).apply();
				        			}
				        			else if(daytime == 2){
				        				settingsprefs.edit().putBoolean("mensnoon", true).apply();
				        			}
				        			else if(daytime == 3){
				        				settingsprefs.edit().putBoolean("mensevening", true).apply();
				        			}
			        			}
				        		anmerkung = nextLine[11];
			        			if(!anmerkung.equals("")){
			        				// Adjust the activation of the category
				        			if(daytime == 1){
				        				settingsprefs.edit().putBoolean("notemorning", true).apply();
				        			}
				        			else if(daytime == 2){
				        				settingsprefs.edit().putBoolean("notenoon", true).apply();
				        			}
				        			else if(daytime == 3){
				        				settingsprefs.edit().putBoolean("noteevening", true).apply();
				        			}
			        			}
			        			done = true;
				        	}
				        	else{
				        		cat9 = Integer.parseInt(nextLine[10]);
			        			cat9  = convertOldBackup(cat9);
				        		if(cat9 != 99){
				        			// Adjust the activation of the category
				        			if(daytime == 1){
				        				settingsprefs.edit().putBoolean("cat9morning", true).apply();
				        			}
				        			else if(daytime == 2){
				        				settingsprefs.edit().putBoolean("cat9noon", true).apply();
				        			}
				        			else if(daytime == 3){
				        				settingsprefs.edit().putBoolean("cat9evening", true).apply();
				        			}
				        		}
				        	}
			        	}
		        	}
		        	if(!done){
			        	if(nextLine[11] != null){
				        	if(nextLine[11].equals("false")||nextLine[11].equals("true")){
				        		mens = Boolean.parseBoolean(nextLine[11]);
				        		if(mens){
			        				// Adjust the activation of the category
				        			if(daytime == 1){
				        				settingsprefs.edit().putBoolean("mensmorning", true).apply();
				        			}
				        			else if(daytime == 2){
				        				settingsprefs.edit().putBoolean("mensnoon", true).apply();
				        			}
				        			else if(daytime == 3){
				        				settingsprefs.edit().putBoolean("mensevening", true).apply();
				        			}
			        			}
				        		anmerkung = nextLine[12];
			        			if(!anmerkung.equals("")){
			        				// Adjust the activation of the category
				        			if(daytime == 1){
				        				settingsprefs.edit().putBoolean("notemorning", true).apply();
				        			}
				        			else if(daytime == 2){
				        				settingsprefs.edit().putBoolean("notenoon", true).apply();
				        			}
				        			else if(daytime == 3){
				        				settingsprefs.edit().putBoolean("noteevening", true).apply();
				        			}
			        			}
				        	}
				        	else{
				        		// Field 11 is the last place a rating can sit; after a tenth
				        		// rating the mens value and the note follow at the fixed fields 12
				        		// and 13 without a true/false check.
				        		cat10 = Integer.parseInt(nextLine[11]);
				        		cat10  = convertOldBackup(cat10);
				        		if(cat10 != 99){
				        			// Adjust the activation of the category
				        			if(daytime == 1){
				        				settingsprefs.edit().putBoolean("cat10morning", true).apply();
				        			}
				        			else if(daytime == 2){
				        				settingsprefs.edit().putBoolean("cat10noon", true).apply();
				        			}
				        			else if(daytime == 3){
				        				settingsprefs.edit().putBoolean("cat10evening", true).apply();
				        			}
				        		}
					        	mens = Boolean.parseBoolean(nextLine[12]);
				        		if(mens){
			        				// Adjust the activation of the category
				        			if(daytime == 1){
				        				settingsprefs.edit().putBoolean("mensmorning", true).apply();
				        			}
				        			else if(daytime == 2){
				        				settingsprefs.edit().putBoolean("mensnoon", true).apply();
				        			}
				        			else if(daytime == 3){
				        				settingsprefs.edit().putBoolean("mensevening", true).apply();
				        			}
			        			}
				        		anmerkung = nextLine[13];
			        			if(!anmerkung.equals("")){
			        				// Adjust the activation of the category
				        			if(daytime == 1){
				        				settingsprefs.edit().putBoolean("notemorning", true).apply();
				        			}
				        			else if(daytime == 2){
				        				settingsprefs.edit().putBoolean("notenoon", true).apply();
				        			}
				        			else if(daytime == 3){
				        				settingsprefs.edit().putBoolean("noteevening", true).apply();
				        			}
			        			}
				        	}
			        	}
		        	}
					// Add the entry
					db.addEntry(new DBEntry(date, daytime, cat1, cat2, cat3, cat4, cat5, cat6, cat7, cat8, cat9, cat10, mens, anmerkung));
				}
				// Closed only after the last row has been turned into an entry.
				reader.close();
			} catch (IOException e) {
				success = false;
				e.printStackTrace();
							}
			} catch (Exception e) {
				success = false;
				e.printStackTrace();
			}
			// On any failure, such as an unreadable number or a row shorter than the fields read
			// from it, the entries and settings are put back as they were before the restore
			// began.
			if (!success) {
				undoRestore(db, earlierEntries, earlierSettings);
			}
			
			return success;
		}
		
		@Override
	    protected void onPostExecute(Boolean success) {
			ringProgressDialog.dismiss();
			// On success firstLaunch is cleared, so onCreate does not start the tutorial, and the
			// activity is relaunched with CLEAR_TOP so its pages are rebuilt from the restored
			// settings. On failure the earlier entries and settings are back, and an error shows.
			if (success) {
				settingsprefs.edit().putBoolean("firstLaunch", false).apply();
				Toast.makeText(Main_ActionBarActivity.this, getString(R.string.backuprestored), Toast.LENGTH_LONG).show();
				Intent i = new Intent(Main_ActionBarActivity.this, Main_ActionBarActivity.class);
				// Closes all the previous activities
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				overridePendingTransition(0, 0);
				LifecycleHandler.activitychange();
			} else {
				Toast.makeText(Main_ActionBarActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
			}
		}

		@Override
	    protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; the dialog cannot be cancelled, so the
			// user waits for the whole restore.
			ringProgressDialog = ProgressDialog.show(Main_ActionBarActivity.this, Main_ActionBarActivity.this.getResources().getString(R.string.pleasewait),
					Main_ActionBarActivity.this.getResources().getString(R.string.restoringbackup), true);
			ringProgressDialog.setCancelable(false);
		}
	}

	/**
	 * Restores the current format in the background, in two passes over the file. The first pass
	 * reads the settings section: the bracketed version line and keyword lines for reverse,
	 * day-average, per-daytime activation, times of day, reminders, category colours and order.
	 * The second pass reads the header for category names and each row up to the first "[" line as
	 * an entry. Failures put the snapshot back through undoRestore, and the progress dialog works
	 * as in RestoreOldBackup.
	 */
	private class RestoreBackup extends AsyncTask<String, String, Boolean> {

		ProgressDialog ringProgressDialog;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = true;

			String path = params[0];

			// Restore a backup
			CSVReader reader;
			String[] nextLine;
			String date, anmerkung;
			int count,cat1, cat2, cat3, cat4, cat5, cat6, cat7, cat8, cat9, cat10, daytime, sum, i;
			boolean done, mens;


			// The entries and settings as they are, put back if the restore fails
			DatabaseHandler db = new DatabaseHandler(Main_ActionBarActivity.this);
			// Snapshot taken before anything changes; earlierEntries is also the list deleted
			// below.
			List<DBEntry> earlierEntries = db.getAllEntrys();
			Map<String, ?> earlierSettings = settingsprefs.getAll();
			// This outer catch turns any runtime failure, such as a bad number or a short row,
			// into success = false, and the earlier entries and settings are put back.
			try {
			try {
				// Opened before any deletion, so a file that cannot be opened fails before the
				// database or the settings are touched.
				reader = new CSVReader(new FileReader(path), '\t');

				//At first, delete all existing entries
				for (DBEntry cn : earlierEntries) {
					db.deleteEntry(cn);
				}
				resetcategories();
				// backupversion stays empty and backupversionint stays 0 when the file has no
				// bracketed version line; such a file then counts as old both for the rating shift
				// and for the 0.24 checks below.
				String backupversion = "";
				float backupversionint = 0;

				while ((nextLine = reader.readNext()) != null) {
					sum = nextLine.length;

					if(nextLine[0] != null){

						// compare backup files by backup version
						if(nextLine[0].contains("[")){
							//if [ is in nextLine[0] this is the backup version
							backupversion = nextLine[0];
							// The version text loses its brackets, "beta", "alpha" and dots, and a
							// decimal point is placed after the first digit: "[1.2.3 beta]"
							// becomes "123", then "1.23", then 1.23f.
							String concbackupversion = backupversion.replace("[","");
							concbackupversion = concbackupversion.replace("]","");
							concbackupversion = concbackupversion.replace("beta","");
							concbackupversion = concbackupversion.replace("alpha", "");
							concbackupversion = concbackupversion.replace(".","");
							concbackupversion = concbackupversion.trim();
							backupversionint = Float.parseFloat(
									concbackupversion.substring(0, 1) + "." + concbackupversion.substring(1, concbackupversion.length()));

						}

						// Each settings line is recognised by a keyword in its first field;
						// per-category values start at field 2, with field i going to category i −
						// 1.
						if(nextLine[0].contains("reverse")){
							i = 2;
							// For reverse, day-average and daytime lines the last two fields stay
							// out of the loop, so a 14-field line sets categories 1 to 10 from
							// fields 2 to 11.
							while(i <= sum-3){
								settingsprefs.edit().putBoolean("cat"+String.valueOf(i-1)+"reverse", Boolean.parseBoolean(nextLine[i])).apply();
								i++;
							}
						}
						if(nextLine[0].contains("dayaverage")){
							i = 2;
							while(i <= sum-3){
								settingsprefs.edit().putBoolean("cat"+String.valueOf(i-1)+"dayaverage", Boolean.parseBoolean(nextLine[i])).apply();
								i++;
							}
						}
						if(nextLine[0].contains("morning")){
							i = 2;
							while(i <= sum-3){
								settingsprefs.edit().putBoolean("cat"+String.valueOf(i-1)+"morning", Boolean.parseBoolean(nextLine[i])).apply();
								i++;
							}
							// Fields 12 and 13 of a daytime line hold that daytime's mens and note
							// switches.
							settingsprefs.edit().putBoolean("mensmorning", Boolean.parseBoolean(nextLine[12])).apply();
							settingsprefs.edit().putBoolean("notemorning", Boolean.parseBoolean(nextLine[13])).apply();
						}
						if(nextLine[0].contains("noon")){
							i = 2;
							while(i <= sum-3){
								settingsprefs.edit().putBoolean("cat"+String.valueOf(i-1)+"noon", Boolean.parseBoolean(nextLine[i])).apply();
								i++;
							}
							settingsprefs.edit().putBoolean("mensnoon", Boolean.parseBoolean(nextLine[12])).apply();
							settingsprefs.edit().putBoolean("notenoon", Boolean.parseBoolean(nextLine[13])).apply();
						}
						if(nextLine[0].contains("evening")){
							i = 2;
							while(i <= sum-3){
								settingsprefs.edit().putBoolean("cat"+String.valueOf(i-1)+"evening", Boolean.parseBoolean(nextLine[i])).apply();
								i++;
							}
							settingsprefs.edit().putBoolean("mensevening", Boolean.parseBoolean(nextLine[12])).apply();
							settingsprefs.edit().putBoolean("noteevening", Boolean.parseBoolean(nextLine[13])).apply();
						}
						if(nextLine[0].contains("timesofday")){

							// Fields 1 to 3 are the three boundary times, stored as written in the
							// "HH:mm" form that getDayTime and onCreate parse.
							settingsprefs.edit().putString("noondaytimes", nextLine[1]).apply();
							settingsprefs.edit().putString("eveningdaytimes", nextLine[2]).apply();
							settingsprefs.edit().putString("nightdaytimes", nextLine[3]).apply();

						}
						if (nextLine[0].contains("reminders")){

							// The reminders line holds, from field 1 on: the master switch, the
							// morning, noon and evening switches, the sound URI, the sound name,
							// vibration, the LED switch, the LED colour and the reminder-dialog
							// switch.
							settingsprefs.edit().putBoolean("activatereminders", Boolean.parseBoolean(nextLine[1])).apply();
							settingsprefs.edit().putBoolean("remindermorning", Boolean.parseBoolean(nextLine[2])).apply();
							settingsprefs.edit().putBoolean("remindernoon", Boolean.parseBoolean(nextLine[3])).apply();
							settingsprefs.edit().putBoolean("reminderevening", Boolean.parseBoolean(nextLine[4])).apply();
							settingsprefs.edit().putString("reminderSound", nextLine[5]).apply();
							settingsprefs.edit().putString("reminderSoundName", nextLine[6]).apply();
							// If the stored sound name is the localized "none" string,
							// reminderSound becomes that string. Otherwise a URI that
							// RingtoneManager cannot open falls back to the URI of the default
							// notification sound.
							if(nextLine[6].equals(getString(R.string.none))){
								settingsprefs.edit().putString("reminderSound", getString(R.string.none)).apply();
							}else if(RingtoneManager.getRingtone(Main_ActionBarActivity.this, Uri.parse(nextLine[5]))==null){
								settingsprefs.edit().putString("reminderSound", Settings.System.DEFAULT_NOTIFICATION_URI.toString()).apply();
							}
							settingsprefs.edit().putBoolean("remindervibration", Boolean.parseBoolean(nextLine[7])).apply();
							settingsprefs.edit().putBoolean("notificationled", Boolean.parseBoolean(nextLine[8])).apply();
							// A colour that is not a number throws here, and the outer catch turns
							// that into a rollback of the whole restore.
							settingsprefs.edit().putInt("ledcolor", Integer.parseInt(nextLine[9])).apply();
							settingsprefs.edit().putBoolean("reminderdialog", Boolean.parseBoolean(nextLine[10])).apply();

						}
						if (nextLine[0].contains("categorycolors")){
							i = 2;
							// Colours and order use every field from 2 to the end of the line,
							// with field i going to category or position i − 1.
							while(i <= sum-1){
								settingsprefs.edit().putInt("cat"+String.valueOf(i-1)+"color", Integer.parseInt(nextLine[i])).apply();
								i++;
							}

						}
						if (nextLine[0].contains("categoryorder")) {
							// Positions catpos0 to catpos10 are all blanked first, so positions
							// the line does not mention stay empty.
							for(i = 0; i <= 10; i++){
								// reset all current list positions
								settingsprefs.edit().putString("catpos"+i, "").apply();
							}
							i = 2;
							while (i <= sum-1) {
								settingsprefs.edit().putString("catpos" + String.valueOf(i-1), nextLine[i]).apply();
								i++;
							}
						}

					}
				}
				reader.close();
				// Files without a version line, or with a version of at most 0.24, get every
				// reverse flag switched off, and in the second pass their category, mens and note
				// activation comes from the entries. "[0.2.4]" gives 0.24f, which as a float lies
				// just below the double 0.24, so it counts as old.
				if(backupversionint <= 0.24){
					settingsprefs.edit().putBoolean("cat1reverse", false).apply();
					settingsprefs.edit().putBoolean("cat2reverse", false).apply();
					settingsprefs.edit().putBoolean("cat3reverse", false).apply();
					settingsprefs.edit().putBoolean("cat4reverse", false).apply();
					settingsprefs.edit().putBoolean("cat5reverse", false).apply();
					settingsprefs.edit().putBoolean("cat6reverse", false).apply();
					settingsprefs.edit().putBoolean("cat7reverse", false).apply();
					settingsprefs.edit().putBoolean("cat8reverse", false).apply();
					settingsprefs.edit().putBoolean("cat9reverse", false).apply();
					settingsprefs.edit().putBoolean("cat10reverse", false).apply();
				}
				// The second pass reopens the file from the start; now only the header and the
				// entry rows are used.
				reader = new CSVReader(new FileReader(path), '\t');
				count = 0;
				while ((nextLine = reader.readNext()) != null) {
					sum = nextLine.length;
					if(count == 0){
						// The header is handled as in RestoreOldBackup: fields 2 to length − 3
						// become the names cat1 onward.
						i = 2;
						try {
							// Read the category names from the header line
							while(i <= sum-3){
								settingsprefs.edit().putString("cat"+String.valueOf(i-1), nextLine[i]).apply();
								i++;
							}
						}
						catch (Exception e){
							// Stop reading category names at the first failure
						}
						count++;
						continue;
					}

					// Every rating starts at 99, the missing-rating marker, so categories absent
					// from a row are stored as missing.
					done = false;
					mens = false;
					anmerkung = "";
					date = "";
					daytime = 0;
					cat1 = 99;
					cat2 = 99;
					cat3 = 99;
					cat4 = 99;
					cat5 = 99;
					cat6 = 99;
					cat7 = 99;
					cat8 = 99;
					cat9 = 99;
					cat10 = 99;

					// The bracketed version line starts the settings section, so the entry rows
					// end there.
					if(nextLine[0].contains("[")){
						break;
					}

					if(nextLine[0] != null){
						date = nextLine[0];
					}
					if(nextLine[1] != null){
						// daytime 1, 2 and 3 select the morning, noon and evening flags below; any
						// other value enables no flag.
						daytime = Integer.parseInt(nextLine[1]);
					}
					if(nextLine[2] != null){
						// Without a version line each present rating is shifted up by five, so −3
						// becomes 2, while 99 stays the missing marker; with a version line the
						// ratings are taken as written.
						if(!backupversion.equals("")){
							cat1 = Integer.parseInt(nextLine[2]);
						}else {
							cat1 = Integer.parseInt(nextLine[2]);
							// convert given value
							if(cat1 != 99){
								cat1 = cat1 + 5;
							}
						}
						// Only files judged old by the version check enable categories from the
						// entries; newer files have already set the flags from their daytime lines
						// in the first pass.
						if(backupversionint <= 0.24){
							if(cat1 != 99){
								// Adjust the activation of the category
								if(daytime == 1){
									settingsprefs.edit().putBoolean("cat1morning", true).apply();
								}
								else if(daytime == 2){
									settingsprefs.edit().putBoolean("cat1noon", true).apply();
								}
								else if(daytime == 3){
									settingsprefs.edit().putBoolean("cat1evening", true).apply();
								}
							}
						}
					}
					if(nextLine[3] != null){
						if(!backupversion.equals("")){
							cat2 = Integer.parseInt(nextLine[3]);
						}else {
							cat2 = Integer.parseInt(nextLine[3]);
							// convert given value
							if(cat2 != 99){
								cat2 = cat2 + 5;
							}
						}
						if(backupversionint <= 0.24){
							if(cat2 != 99){
								// Adjust the activation of the category
								if(daytime == 1){
									settingsprefs.edit().putBoolean("cat2morning", true).apply();
								}
								else if(daytime == 2){
									settingsprefs.edit().putBoolean("cat2noon", true).apply();
								}
								else if(daytime == 3){
									settingsprefs.edit().putBoolean("cat2evening", true).apply();
								}
							}
						}
					}
					if(nextLine[4] != null){
						if(!backupversion.equals("")){
							cat3 = Integer.parseInt(nextLine[4]);
						}else {
							cat3 = Integer.parseInt(nextLine[4]);
							// convert given value
							if(cat3 != 99){
								cat3 = cat3 + 5;
							}
						}
						if(backupversionint <= 0.24){
							if(cat3 != 99){
								// Adjust the activation of the category
								if(daytime == 1){
									settingsprefs.edit().putBoolean("cat3morning", true).apply();
								}
								else if(daytime == 2){
									settingsprefs.edit().putBoolean("cat3noon", true).apply();
								}
								else if(daytime == 3){
									settingsprefs.edit().putBoolean("cat3evening", true).apply();
								}
							}
						}
					}
					if(nextLine[5] != null){
						if(!backupversion.equals("")){
							cat4 = Integer.parseInt(nextLine[5]);
						}else {
							cat4 = Integer.parseInt(nextLine[5]);
							// convert given value
							if(cat4 != 99){
								cat4 = cat4 + 5;
							}
						}
						if(backupversionint <= 0.24){
							if(cat4 != 99){
								// Adjust the activation of the category
								if(daytime == 1){
									settingsprefs.edit().putBoolean("cat4morning", true).apply();
								}
								else if(daytime == 2){
									settingsprefs.edit().putBoolean("cat4noon", true).apply();
								}
								else if(daytime == 3){
									settingsprefs.edit().putBoolean("cat4evening", true).apply();
								}
							}
						}
					}
					if(nextLine[6] != null){
						if(!backupversion.equals("")){
							cat5 = Integer.parseInt(nextLine[6]);
						}else {
							cat5 = Integer.parseInt(nextLine[6]);
							// convert given value
							if(cat5 != 99){
								cat5 = cat5 + 5;
							}
						}
						if(backupversionint <= 0.24){
							if(cat5 != 99){
								// Adjust the activation of the category
								if(daytime == 1){
									settingsprefs.edit().putBoolean("cat5morning", true).apply();
								}
								else if(daytime == 2){
									settingsprefs.edit().putBoolean("cat5noon", true).apply();
								}
								else if(daytime == 3){
									settingsprefs.edit().putBoolean("cat5evening", true).apply();
								}
							}
						}
					}
					if(nextLine[7] != null){
						// The same field layout as the old format: from field 7 on, a "true" or
						// "false" field marks mens, and the note follows it.
						if(nextLine[7].equals("false")||nextLine[7].equals("true")){
							mens = Boolean.parseBoolean(nextLine[7]);
							if(backupversionint <= 0.24){
								if(mens){
									// Adjust the activation of the category
									if(daytime == 1){
										settingsprefs.edit().putBoolean("mensmorning", true).apply();
									}
									else if(daytime == 2){
										settingsprefs.edit().putBoolean("mensnoon", true).apply();
									}
									else if(daytime == 3){
										settingsprefs.edit().putBoolean("mensevening", true).apply();
									}
								}
							}
							anmerkung = nextLine[8];
							if(backupversionint <= 0.24){
								if(!anmerkung.equals("")){
									// Adjust the activation of the category
									if(daytime == 1){
										settingsprefs.edit().putBoolean("notemorning", true).apply();
									}
									else if(daytime == 2){
										settingsprefs.edit().putBoolean("notenoon", true).apply();
									}
									else if(daytime == 3){
										settingsprefs.edit().putBoolean("noteevening", true).apply();
									}
								}
							}
							done = true;
						}
						else{
							if(!backupversion.equals("")) {
								cat6 = Integer.parseInt(nextLine[7]);
							} else {
								cat6 = Integer.parseInt(nextLine[7]);
								// convert given value
								if(cat6 != 99){
									cat6 = cat6 + 5;
								}
							}

							if(backupversionint <= 0.24){
								if(cat6 != 99){
									// Adjust the activation of the category
									if(daytime == 1){
										settingsprefs.edit().putBoolean("cat6morning", true).apply();
									}
									else if(daytime == 2){
										settingsprefs.edit().putBoolean("cat6noon", true).apply();
									}
									else if(daytime == 3){
										settingsprefs.edit().putBoolean("cat6evening", true).apply();
									}
								}
							}
						}
					}
					if(!done){
						if(nextLine[8] != null){
							if(nextLine[8].equals("false")||nextLine[8].equals("true")){
								mens = Boolean.parseBoolean(nextLine[8]);
								if(backupversionint <= 0.24){
									if(mens){
										// Adjust the activation of the category
										if(daytime == 1){
											settingsprefs.edit().putBoolean("mensmorning", true).apply();
										}
										else if(daytime == 2){
											settingsprefs.edit().putBoolean("mensnoon", true).apply();
										}
										else if(daytime == 3){
											settingsprefs.edit().putBoolean("mensevening", true).apply();
										}
									}
								}
								anmerkung = nextLine[9];
								if(backupversionint <= 0.24){
									if(!anmerkung.equals("")){
										// Adjust the activation of the category
										if(daytime == 1){
											settingsprefs.edit().putBoolean("notemorning", true).apply();
										}
										else if(daytime == 2){
											settingsprefs.edit().putBoolean("notenoon", true).apply();
										}
										else if(daytime == 3){
											settingsprefs.edit().putBoolean("noteevening", true).apply();
										}
									}
								}
								done = true;
							}
							else{
								if(!backupversion.equals("")) {
									cat7 = Integer.parseInt(nextLine[8]);
								}
								else{
									cat7 = Integer.parseInt(nextLine[8]);
									// convert given value
									if(cat7 != 99){
										cat7 = cat7 + 5;
									}
								}
								if(backupversionint <= 0.24){
									if(cat7 != 99){
										// Adjust the activation of the category
										if(daytime == 1){
											settingsprefs.edit().putBoolean("cat7morning", true).apply();
										}
										else if(daytime == 2){
											settingsprefs.edit().putBoolean("cat7noon", true).apply();
										}
										else if(daytime == 3){
											settingsprefs.edit().putBoolean("cat7evening", true).apply();
										}
									}
								}
							}
						}
					}
					if(!done){
						if(nextLine[9] != null){
							if(nextLine[9].equals("false")||nextLine[9].equals("true")){
								mens = Boolean.parseBoolean(nextLine[9]);
								if(backupversionint <= 0.24){
									if(mens){
										// Adjust the activation of the category
										if(daytime == 1){
											settingsprefs.edit().putBoolean("mensmorning", true).apply();
										}
										else if(daytime == 2){
											settingsprefs.edit().putBoolean("mensnoon", true).apply();
										}
										else if(daytime == 3){
											settingsprefs.edit().putBoolean("mensevening", true).apply();
										}
									}
								}
								anmerkung = nextLine[10];
								if(backupversionint <= 0.24){
									if(!anmerkung.equals("")){
										// Adjust the activation of the category
										if(daytime == 1){
											settingsprefs.edit().putBoolean("notemorning", true).apply();
										}
										else if(daytime == 2){
											settingsprefs.edit().putBoolean("notenoon", true).apply();
										}
										else if(daytime == 3){
											settingsprefs.edit().putBoolean("noteevening", true).apply();
										}
									}
								}
								done = true;
							}
							else{
								if(!backupversion.equals("")) {
									cat8 = Integer.parseInt(nextLine[9]);
								}
								else{
									cat8 = Integer.parseInt(nextLine[9]);
									// convert given value
									if(cat8 != 99){
										cat8 = cat8 + 5;
									}
								}
								if(backupversionint <= 0.24){
									if(cat8 != 99){
										// Adjust the activation of the category
										if(daytime == 1){
											settingsprefs.edit().putBoolean("cat8morning", true).apply();
										}
										else if(daytime == 2){
											settingsprefs.edit().putBoolean("cat8noon", true).apply();
										}
										else if(daytime == 3){
											settingsprefs.edit().putBoolean("cat8evening", true).apply();
										}
									}
								}
							}
						}
					}
					if(!done){
						if(nextLine[10] != null){
							if(nextLine[10].equals("false")||nextLine[10].equals("true")){
								mens = Boolean.parseBoolean(nextLine[10]);
								if(backupversionint <= 0.24){
									if(mens){
										// Adjust the activation of the category
										if(daytime == 1){
											settingsprefs.edit().putBoolean("mensmorning", true).apply();
										}
										else if(daytime == 2){
											settingsprefs.edit().putBoolean("mensnoon", true).apply();
										}
										else if(daytime == 3){
											settingsprefs.edit().putBoolean("mensevening", true).apply();
										}
									}
								}
								anmerkung = nextLine[11];
								if(backupversionint <= 0.24){
									if(!anmerkung.equals("")){
										// Adjust the activation of the category
										if(daytime == 1){
											settingsprefs.edit().putBoolean("notemorning", true).apply();
										}
										else if(daytime == 2){
											settingsprefs.edit().putBoolean("notenoon", true).apply();
										}
										else if(daytime == 3){
											settingsprefs.edit().putBoolean("noteevening", true).apply();
										}
									}
								}
								done = true;
							}
							else{
								if(!backupversion.equals("")) {
									cat9 = Integer.parseInt(nextLine[10]);
								}
								else{
									cat9 = Integer.parseInt(nextLine[10]);
									// convert given value
									if(cat9 != 99){
										cat9 = cat9 + 5;
									}
								}
								if(backupversionint <= 0.24){
									if(cat9 != 99){
										// Adjust the activation of the category
										if(daytime == 1){
											settingsprefs.edit().putBoolean("cat9morning", true).apply();
										}
										else if(daytime == 2){
											settingsprefs.edit().putBoolean("cat9noon", true).apply();
										}
										else if(daytime == 3){
											settingsprefs.edit().putBoolean("cat9evening", true).apply();
										}
									}
								}
							}
						}
					}
					if(!done){
						if(nextLine[11] != null){
							if(nextLine[11].equals("false")||nextLine[11].equals("true")){
								mens = Boolean.parseBoolean(nextLine[11]);
								if(backupversionint <= 0.24){
									if(mens){
										// Adjust the activation of the category
										if(daytime == 1){
											settingsprefs.edit().putBoolean("mensmorning", true).apply();
										}
										else if(daytime == 2){
											settingsprefs.edit().putBoolean("mensnoon", true).apply();
										}
										else if(daytime == 3){
											settingsprefs.edit().putBoolean("mensevening", true).apply();
										}
									}
								}
								anmerkung = nextLine[12];
								if(backupversionint <= 0.24){
									if(!anmerkung.equals("")){
										// Adjust the activation of the category
										if(daytime == 1){
											settingsprefs.edit().putBoolean("notemorning", true).apply();
										}
										else if(daytime == 2){
											settingsprefs.edit().putBoolean("notenoon", true).apply();
										}
										else if(daytime == 3){
											settingsprefs.edit().putBoolean("noteevening", true).apply();
										}
									}
								}
							}
							else{
								if(!backupversion.equals("")) {
									cat10 = Integer.parseInt(nextLine[11]);
								}
								else{
									cat10 = Integer.parseInt(nextLine[11]);
									// convert given value
									if(cat10 != 99){
										cat10 = cat10 + 5;
									}
								}
								if(backupversionint <= 0.24){
									if(cat10 != 99){
										// Adjust the activation of the category
										if(daytime == 1){
											settingsprefs.edit().putBoolean("cat10morning", true).apply();
										}
										else if(daytime == 2){
											settingsprefs.edit().putBoolean("cat10noon", true).apply();
										}
										else if(daytime == 3){
											settingsprefs.edit().putBoolean("cat10evening", true).apply();
										}
									}
								}
								// After a tenth rating the mens value and the note are read from
								// fields 12 and 13 without a check.
								mens = Boolean.parseBoolean(nextLine[12]);
								if(backupversionint <= 0.24){
									if(mens){
										// Adjust the activation of the category
										if(daytime == 1){
											settingsprefs.edit().putBoolean("mensmorning", true).apply();
										}
										else if(daytime == 2){
											settingsprefs.edit().putBoolean("mensnoon", true).apply();
										}
										else if(daytime == 3){
											settingsprefs.edit().putBoolean("mensevening", true).apply();
										}
									}
								}
								anmerkung = nextLine[13];
								if(backupversionint <= 0.24){
									if(!anmerkung.equals("")){
										// Adjust the activation of the category
										if(daytime == 1){
											settingsprefs.edit().putBoolean("notemorning", true).apply();
										}
										else if(daytime == 2){
											settingsprefs.edit().putBoolean("notenoon", true).apply();
										}
										else if(daytime == 3){
											settingsprefs.edit().putBoolean("noteevening", true).apply();
										}
									}
								}
							}
						}
					}
					// A category that has no name after the header was read gets no rating, so
					// values under an unnamed column are stored as missing.
					if(settingsprefs.getString("cat1", "").equals("")){
						cat1 = 99;
					}
					if(settingsprefs.getString("cat2", "").equals("")){
						cat2 = 99;
					}
					if(settingsprefs.getString("cat3", "").equals("")){
						cat3 = 99;
					}
					if(settingsprefs.getString("cat4", "").equals("")){
						cat4 = 99;
					}
					if(settingsprefs.getString("cat5", "").equals("")){
						cat5 = 99;
					}
					if(settingsprefs.getString("cat6", "").equals("")){
						cat6 = 99;
					}
					if(settingsprefs.getString("cat7", "").equals("")){
						cat7 = 99;
					}
					if(settingsprefs.getString("cat8", "").equals("")){
						cat8 = 99;
					}
					if(settingsprefs.getString("cat9", "").equals("")){
						cat9 = 99;
					}
					if(settingsprefs.getString("cat10", "").equals("")){
						cat10 = 99;
					}
					// Add the entry
					db.addEntry(new DBEntry(date, daytime, cat1, cat2, cat3, cat4, cat5, cat6, cat7, cat8, cat9, cat10, mens, anmerkung));
				}
				// Closed only after the last entry row; a failure before this point leaves the
				// rollback below to restore the earlier state.
				reader.close();
			} catch (IOException e) {
				success = false;
				e.printStackTrace();
			}
			} catch (Exception e) {
				success = false;
				e.printStackTrace();
			}
			// On any failure the entries and settings are put back as they were before the restore
			// began.
			if (!success) {
				undoRestore(db, earlierEntries, earlierSettings);
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			ringProgressDialog.dismiss();
			// As in RestoreOldBackup, success clears firstLaunch, shows a toast and relaunches
			// with CLEAR_TOP so the pages are rebuilt from the restored settings; failure only
			// shows the error toast, because the snapshot is already back.
			if (success) {
				settingsprefs.edit().putBoolean( "firstLaunch", false).apply();
				Toast.makeText(Main_ActionBarActivity.this, getString(R.string.backuprestored), Toast.LENGTH_LONG).show();
				Intent i = new Intent(Main_ActionBarActivity.this, Main_ActionBarActivity.class);
				// Closes all the previous activities
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				overridePendingTransition(0, 0);
				LifecycleHandler.activitychange();
			} else {
				Toast.makeText(Main_ActionBarActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// A non-cancellable progress dialog shown on the UI thread before the background work
			// starts.
			ringProgressDialog = ProgressDialog.show(Main_ActionBarActivity.this, Main_ActionBarActivity.this.getResources().getString(R.string.pleasewait),
					Main_ActionBarActivity.this.getString(R.string.restoringbackup), true);
			ringProgressDialog.setCancelable(false);
		}
	}
}
