package de.alrarix.stimmungstagebuch;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Expects its host activity's window to be the dialog: it resizes getActivity().getWindow(), reads
 * the activity's intent, and finishes the activity from both buttons.
 */
public class Reminder_Dialog_Fragment extends Fragment {
	
	/**
	 * Opened in setup() and reused by savetodb(), which scans the rows again before it writes.
	 */
	private DatabaseHandler db;
	

	/**
	 * Root of the inflated layout that every findViewById and findViewWithTag searches; replaced
	 * when populateViewForOrientation rebuilds the views.
	 */
	private View v;
	
	/**
	 * Part of day: 1, 2 or 3 pick the title, the visibility-key suffix, the time column of the row
	 * and the notification id cancelled on Save. Any other value shows no category slots.
	 */
	private int alarmNumber;

	/**
	 * The checkbox's state is mirrored into menstruation by a listener. The note text is read
	 * straight from anmerkung when saving.
	 */
	private CheckBox mens;
	private EditText anmerkung;
	/**
	 * catN is the label of slot N, not of category N; its tag holds the key of the category shown
	 * there, for example "cat4".
	 */
	private TextView cat1, cat2, cat3, cat4, cat5, cat6, cat7, cat8, cat9, cat10;
	/**
	 * Slot sliders with progress 0 to 10. Slot N shows the Nth enabled category in catpos order,
	 * and its tag is "s" + category key + "e" when empty or "f" when filled, for example "scat4f".
	 */
	private SeekBar s1, s2, s3, s4, s5, s6, s7, s8, s9, s10;
	/**
	 * Values indexed by category, not by slot: 0 to 10 for a rating, 99 for no value.
	 */
	private int intcat1, intcat2, intcat3, intcat4, intcat5, intcat6, intcat7, intcat8, intcat9, intcat10;
	/**
	 * Slider positions per slot, captured in onConfigurationChanged and put back in restoreState.
	 */
	private int s1save, s2save, s3save, s4save, s5save, s6save, s7save, s8save, s9save, s10save;
	/**
	 * Category values captured before a rebuild, because setup() reloads intcat1..intcat10 from
	 * the database.
	 */
	private int intcat1save, intcat2save, intcat3save, intcat4save, intcat5save, intcat6save, intcat7save, intcat8save, intcat9save, intcat10save;
	/**
	 * Note of the loaded row, used only to seed the EditText; it is "" when no row was found.
	 */
	private String stringanmerkung;
	private String notesave;
	
	/**
	 * Date key of the row being edited: the found row's date, or realdate when no row exists yet.
	 */
	private String today="";
	private int entryid;
	/**
	 * Whether a row for today and alarmNumber exists. savetodb() chooses update/delete or add from
	 * it and flips it after adding or deleting.
	 */
	private Boolean entryexists=false;
	/**
	 * Boxed, because it takes DBEntry.getMens() directly; the null check in setup() covers a null
	 * from there.
	 */
	private Boolean menstruation=false;
	private Boolean menssave;

	/**
	 * True while slot N shows the empty thumb and holds no value. Double tap clears a slot only
	 * when this is false, and single tap fills a slot only when it is true.
	 */
	private boolean s1empty=true;
	private boolean s2empty=true;
	private boolean s3empty=true;
	private boolean s4empty=true;
	private boolean s5empty=true;
	private boolean s6empty=true;
	private boolean s7empty=true;
	private boolean s8empty=true;
	private boolean s9empty=true;
	private boolean s10empty=true;

	/**
	 * The "SETTINGS" preferences file, opened first in setLocale() and again in setup(). It holds
	 * category names, visibility flags, the order of the categories and the reminder times.
	 */
	private SharedPreferences settingsprefs;

	/**
	 * Selector values for getDayTime's hourmin switch.
	 */
	private static final String HOUR="hour";
	private static final String MIN="min";
	/**
	 * Selector values for getDayTime's daytime switch. EVE holds "evening" to match that switch's
	 * case label.
	 */
	private static final String NOON="noon";
	private static final String EVE="evening";
	private static final String NIGHT="night";
	
	
	
	/**
	 * setLocale() runs before setup() so that every getString() in setup(), from the title to the
	 * default category names and the reminder texts, resolves in the chosen language.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		v = inflater.inflate(R.layout.reminder_dialog, container, false);
		
		// Touches outside the dialog window do not finish the activity, so it is left through the
		// Save and Not now buttons.
		getActivity().setFinishOnTouchOutside(false);
		// Slides the dialog in; both buttons play the matching slide-out.
		getActivity().overridePendingTransition(R.anim.transition_up, R.anim.no_change);

		setLocale();
		
		setOrientation();

		setup();
		
		return v;
		
	}
	

	
	/**
	 * Builds the whole dialog from v. It runs at creation and again after each rebuild, so it must
	 * follow the inflate. The stored values are put into the sliders before any listener is
	 * attached, so those setProgress calls fire no listener.
	 */
	private void setup(){
		


		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		// Landscape on a small or normal screen uses the full width. Landscape on a large or
		// xlarge screen uses 80% of the width. Portrait wraps the content.
		if (width>height) {
			if (((getResources().getConfiguration().screenLayout &
	                Configuration.SCREENLAYOUT_SIZE_MASK)
	                != Configuration.SCREENLAYOUT_SIZE_LARGE)
					&&
					((getResources().getConfiguration().screenLayout &
			                Configuration.SCREENLAYOUT_SIZE_MASK)
			                != Configuration.SCREENLAYOUT_SIZE_XLARGE)) {

				getActivity().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	        	}
	        else {
	        	// Example: a 1280-pixel-wide landscape display gives round(1280 * 0.8) = 1024
	        	// pixels.
	        	int dialogwidth=(int)Math.round(width*0.8);
				getActivity().getWindow().setLayout(dialogwidth, WindowManager.LayoutParams.WRAP_CONTENT);
	        	}

			}
		else {
			// Portrait: the window takes the size of its content in both directions.
			getActivity().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		
		
		TextView title=(TextView) v.findViewById(R.id.title);
		CardView menslayout=(CardView)v.findViewById(R.id.menslayout);
		CardView notelayout=(CardView)v.findViewById(R.id.notelayout);
		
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
		
		cat1 =(TextView) v.findViewById(R.id.cat1);
		cat2 =(TextView) v.findViewById(R.id.cat2);
		cat3 =(TextView) v.findViewById(R.id.cat3);
		cat4 =(TextView) v.findViewById(R.id.cat4);
		cat5 =(TextView) v.findViewById(R.id.cat5);
		cat6 =(TextView) v.findViewById(R.id.cat6);
		cat7 =(TextView) v.findViewById(R.id.cat7);
		cat8 =(TextView) v.findViewById(R.id.cat8);
		cat9 =(TextView) v.findViewById(R.id.cat9);
		cat10 =(TextView) v.findViewById(R.id.cat10);
		
		mens =(CheckBox) v.findViewById(R.id.menstoggle);
		anmerkung =(EditText) v.findViewById(R.id.anmerkung);
		
		Button save = (Button)v.findViewById(R.id.save);
		Button notnow = (Button)v.findViewById(R.id.notnow);
		
		// The mode argument 0 is MODE_PRIVATE.
		settingsprefs = getActivity().getSharedPreferences("SETTINGS", 0);

		
		
		
		// A non-zero "alarmNumber" extra from the launching intent wins. Otherwise the stored
		// "notificationnumber" is used, and the Save button resets it to 0.
		if(getActivity().getIntent().getIntExtra("alarmNumber", 0)!=0){
			alarmNumber=getActivity().getIntent().getIntExtra("alarmNumber",0);}
		else{
			alarmNumber = settingsprefs.getInt("notificationnumber",0);
			}
	    
		// Values other than 1 to 3 leave the title from the layout.
		if (alarmNumber==1){
			title.setText(getString(R.string.howwasyourmorning));}
				
		if (alarmNumber==2){
			title.setText(getString(R.string.howwasyournoon));}
				
		if (alarmNumber==3){
			title.setText(getString(R.string.howwasyourevening));}
		
		
		// Defaults are written only when all ten category names are empty. A single non-empty name
		// keeps the user's settings as they are.
		if(settingsprefs.getString("cat1", "").equals("")){
			if(settingsprefs.getString("cat2", "").equals("")){
				if(settingsprefs.getString("cat3", "").equals("")){
					if(settingsprefs.getString("cat4", "").equals("")){
						if(settingsprefs.getString("cat5", "").equals("")){
							if(settingsprefs.getString("cat6", "").equals("")){
								if(settingsprefs.getString("cat7", "").equals("")){
									if(settingsprefs.getString("cat8", "").equals("")){
										if(settingsprefs.getString("cat9", "").equals("")){
											if(settingsprefs.getString("cat10", "").equals("")){
												setDefaultCategories();
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		
		
		
		
		// Morning: the checkbox card and note card follow "mensmorning" and "notemorning", both
		// false when missing.
		if(alarmNumber==1){
			if(settingsprefs.getBoolean("mensmorning", false)){
				menslayout.setVisibility(View.VISIBLE);
			}
			else {menslayout.setVisibility(View.GONE);
			}
			
			if(settingsprefs.getBoolean("notemorning", false)){
				notelayout.setVisibility(View.VISIBLE);
			}
			else {notelayout.setVisibility(View.GONE);
			}
			
			// layout is the next free slot. Each enabled category in catposN order takes it.
			// Example: catpos1="cat4", catpos2="" and catpos3="cat2", both enabled, put cat4 in
			// slot 1 and cat2 in slot 2. A blank catpos is skipped without using a slot.
			int layout=1;
			for (int i=1;i<=10;i++){
				String cat= settingsprefs.getString("catpos"+i, "cat1");
				if (!cat.equals("")){
					// A missing visibility key counts as shown.
					if(settingsprefs.getBoolean(cat+"morning",true)){
						// Slot views are found by built resource names: "cat1ly".."cat10ly" for
						// the cards, "cat1".."cat10" for the labels and "s1".."s10" for the
						// sliders.
						CardView ll= (CardView)v.findViewById(getResources().getIdentifier("cat"+String.valueOf(layout)+"ly", "id", getActivity().getPackageName()));
						ll.setVisibility(View.VISIBLE);
						TextView tv=(TextView)v.findViewById(getResources().getIdentifier("cat"+String.valueOf(layout), "id", getActivity().getPackageName()));
						tv.setText(settingsprefs.getString(cat,""));
						// The label's tag names the category, so the slot's listeners can build
						// its preference keys, for example "cat4" and "cat4reverse".
						tv.setTag(cat);
						SeekBar sb=(SeekBar)v.findViewById(getResources().getIdentifier("s"+String.valueOf(layout), "id", getActivity().getPackageName()));
						// Starts as empty. The restore step below looks the slider up by "scatNe"
						// and turns it to "scatNf" when a value exists.
						sb.setTag("s"+cat+"e");
						layout=layout+1;
						}
					}
				}
		}
		
		// Noon: the same slot filling as the morning, with keys ending in "noon".
		if(alarmNumber==2){
			if(settingsprefs.getBoolean("mensnoon", false)){
				menslayout.setVisibility(View.VISIBLE);
			}
			else {menslayout.setVisibility(View.GONE);
			}
			
			if(settingsprefs.getBoolean("notenoon", false)){
				notelayout.setVisibility(View.VISIBLE);
			}
			else {notelayout.setVisibility(View.GONE);
			}
			
			int layout=1;
			for (int i=1;i<=10;i++){
				String cat= settingsprefs.getString("catpos"+i, "cat1");
				if (!cat.equals("")){
					if(settingsprefs.getBoolean(cat+"noon",true)){
						CardView ll= (CardView)v.findViewById(getResources().getIdentifier("cat"+String.valueOf(layout)+"ly", "id", getActivity().getPackageName()));
						ll.setVisibility(View.VISIBLE);
						TextView tv=(TextView)v.findViewById(getResources().getIdentifier("cat"+String.valueOf(layout), "id", getActivity().getPackageName()));
						tv.setText(settingsprefs.getString(cat,""));
						tv.setTag(cat);
						SeekBar sb=(SeekBar)v.findViewById(getResources().getIdentifier("s"+String.valueOf(layout), "id", getActivity().getPackageName()));
						sb.setTag("s"+cat+"e");
						layout=layout+1;
						}
					}
			}
		}
		// Evening: the same slot filling, with keys ending in "evening".
		if(alarmNumber==3){
			if(settingsprefs.getBoolean("mensevening", false)){
				menslayout.setVisibility(View.VISIBLE);
			}
			else {menslayout.setVisibility(View.GONE);
			}
			
			if(settingsprefs.getBoolean("noteevening", false)){
				notelayout.setVisibility(View.VISIBLE);
			}
			else {notelayout.setVisibility(View.GONE);
			}
			
			int layout=1;
			for (int i=1;i<=10;i++){
				String cat= settingsprefs.getString("catpos"+i, "cat1");
				if (!cat.equals("")){
					if(settingsprefs.getBoolean(cat+"evening",true)){
						CardView ll= (CardView)v.findViewById(getResources().getIdentifier("cat"+String.valueOf(layout)+"ly", "id", getActivity().getPackageName()));
						ll.setVisibility(View.VISIBLE);
						TextView tv=(TextView)v.findViewById(getResources().getIdentifier("cat"+String.valueOf(layout), "id", getActivity().getPackageName()));
						tv.setText(settingsprefs.getString(cat,""));
						tv.setTag(cat);
						SeekBar sb=(SeekBar)v.findViewById(getResources().getIdentifier("s"+String.valueOf(layout), "id", getActivity().getPackageName()));
						sb.setTag("s"+cat+"e");
						layout=layout+1;
						}
					}
			}
		}
		
		
		
		//read entry from db
		DateFormat formatter=new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
		// realdate defaults to the current date in yyyy.MM.dd form. A non-empty
		// "notificationDateintent" extra replaces it, so the launching intent can choose which
		// day's row is edited.
		Date date=Calendar.getInstance().getTime();
		String realdate=formatter.format(date);
		
		if(getActivity().getIntent().getStringExtra("notificationDateintent")!=null && !getActivity().getIntent().getStringExtra("notificationDateintent").equals("")){
			realdate=getActivity().getIntent().getStringExtra("notificationDateintent");
			}
		
		db = new DatabaseHandler(getActivity());
		
		// Linear scan of all rows. The first row whose date and time both match is loaded and the
		// loop stops there.
		List<DBEntry> entry = db.getAllEntrys();
		for (DBEntry cn : entry) {
			
			if(cn.getDate().equals(realdate)){
				if(cn.getTime()==alarmNumber){
					entryexists=true;
					entryid=cn.getId();
					today=cn.getDate();
					intcat1=cn.getCat1();intcat2=cn.getCat2();intcat3=cn.getCat3();intcat4=cn.getCat4();intcat5=cn.getCat5();intcat6=cn.getCat6();intcat7=cn.getCat7();intcat8=cn.getCat8();intcat9=cn.getCat9();intcat10=cn.getCat10();
					menstruation=cn.getMens();
					stringanmerkung=cn.getNote();
					break;
					}
				}
			}
		// 99 marks a category without a value
		if(!entryexists){
			intcat1=99;intcat2=99;intcat3=99;intcat4=99;intcat5=99;intcat6=99;intcat7=99;intcat8=99;intcat9=99;intcat10=99;menstruation=false;stringanmerkung="";
			// A row added later is written under this date.
			today=realdate;
			}
		
		// Resets the sliders to the middle and clears the note before the stored values go in. No
		// listeners are attached yet, so nothing fires here.
		resetAllViews();
		// daytime forms the visibility keys, for example "cat2" + "noon". When alarmNumber is not
		// 1 to 3 it stays "none": no slider is tagged then and every value is 99. An empty suffix
		// would give the keys "cat1".."cat10", which hold the category names as strings.
		String daytime="none";
		if (alarmNumber==1) daytime="morning";
    	else if (alarmNumber==2) daytime="noon";
    	else if (alarmNumber==3) daytime="evening";
		
		
		
		// For each category shown at this part of day that has a value, the slider is found by its
		// tag, whatever its slot. Example: intcat4=7 with cat4 in slot 1 finds s1 by "scat4e",
		// sets it to 7, retags it "scat4f" and shows "Name: 7".
		if(settingsprefs.getBoolean("cat1"+daytime,true)){
    		if (intcat1!=99){
    			// This local s1 and the local cat1 below shadow the fields. They may be any slot's
    			// views.
    			SeekBar s1= ((SeekBar)v.findViewWithTag("scat1e"));
    			s1.setProgress(intcat1);
    			s1.setTag("scat1f");
    			// Clears the empty flag of whichever slot this slider is, so a later double tap
    			// can clear it.
    			setFilled(s1);
    			TextView cat1=(TextView)v.findViewWithTag("cat1");
    			String text=settingsprefs.getString("cat1","")+": "+intcat1;
    			cat1.setText(text);
    			// "cat1reverse" mirrors the colour scale for this category; see setThumbColor.
    			setThumbColor(s1,intcat1,settingsprefs.getBoolean("cat1reverse", false));
    		}
    	}
    	// Categories 2 to 10 repeat the same restore with their own keys and tags.
    	if(settingsprefs.getBoolean("cat2"+daytime,true)){
    		if (intcat2!=99){
    			SeekBar s2= ((SeekBar)v.findViewWithTag("scat2e"));
    			s2.setProgress(intcat2);
    			s2.setTag("scat2f");
    			setFilled(s2);
			
    			TextView cat2=(TextView)v.findViewWithTag("cat2");
    			String text=settingsprefs.getString("cat2","")+": "+intcat2;
    			cat2.setText(text);
    			setThumbColor(s2,intcat2,settingsprefs.getBoolean("cat2reverse", false));
    		}
    	}
    	if(settingsprefs.getBoolean("cat3"+daytime,true)){
    		if (intcat3!=99){
    			SeekBar s3= ((SeekBar)v.findViewWithTag("scat3e"));
    			s3.setProgress(intcat3);
    			s3.setTag("scat3f");
    			setFilled(s3);
			
    			TextView cat3=(TextView)v.findViewWithTag("cat3");
    			String text=settingsprefs.getString("cat3","")+": "+intcat3;
    			cat3.setText(text);
    			setThumbColor(s3,intcat3,settingsprefs.getBoolean("cat3reverse", false));
    		}
    	}
    	if(settingsprefs.getBoolean("cat4"+daytime,true)){
    		if (intcat4!=99){
    			SeekBar s4= ((SeekBar)v.findViewWithTag("scat4e"));
    			s4.setProgress(intcat4);
    			s4.setTag("scat4f");
    			setFilled(s4);
			
    			TextView cat4=(TextView)v.findViewWithTag("cat4");
    			String text=settingsprefs.getString("cat4","")+": "+intcat4;
    			cat4.setText(text);
    			setThumbColor(s4,intcat4,settingsprefs.getBoolean("cat4reverse", false));
    		}
    	}
		if(settingsprefs.getBoolean("cat5"+daytime,true)){
    		if (intcat5!=99){
    			SeekBar s5= ((SeekBar)v.findViewWithTag("scat5e"));
    			s5.setProgress(intcat5);
    			s5.setTag("scat5f");
    			setFilled(s5);
			
    			TextView cat5=(TextView)v.findViewWithTag("cat5");
    			String text=settingsprefs.getString("cat5","")+": "+intcat5;
    			cat5.setText(text);
    			setThumbColor(s5,intcat5,settingsprefs.getBoolean("cat5reverse", false));
    		}
    	}
		if(settingsprefs.getBoolean("cat6"+daytime,true)){
    		if (intcat6!=99){
    			SeekBar s6= ((SeekBar)v.findViewWithTag("scat6e"));
    			s6.setProgress(intcat6);
    			s6.setTag("scat6f");
    			setFilled(s6);
			
    			TextView cat6=(TextView)v.findViewWithTag("cat6");
    			String text=settingsprefs.getString("cat6","")+": "+intcat6;
    			cat6.setText(text);
    			setThumbColor(s6,intcat6,settingsprefs.getBoolean("cat6reverse", false));
    		}
    	}
		
		if(settingsprefs.getBoolean("cat7"+daytime,true)){
    		if (intcat7!=99){
    			SeekBar s7= ((SeekBar)v.findViewWithTag("scat7e"));
    			s7.setProgress(intcat7);
    			s7.setTag("scat7f");
    			setFilled(s7);
			
    			TextView cat7=(TextView)v.findViewWithTag("cat7");
    			String text=settingsprefs.getString("cat7","")+": "+intcat7;
    			cat7.setText(text);
    			setThumbColor(s7,intcat7,settingsprefs.getBoolean("cat7reverse", false));
    		}
    	}
		if(settingsprefs.getBoolean("cat8"+daytime,true)){
    		if (intcat8!=99){
    			SeekBar s8= ((SeekBar)v.findViewWithTag("scat8e"));
    			s8.setProgress(intcat8);
    			s8.setTag("scat8f");
    			setFilled(s8);
			
    			TextView cat8=(TextView)v.findViewWithTag("cat8");
    			String text=settingsprefs.getString("cat8","")+": "+intcat8;
    			cat8.setText(text);
    			setThumbColor(s8,intcat8,settingsprefs.getBoolean("cat8reverse", false));
    		}
    	}
		if(settingsprefs.getBoolean("cat9"+daytime,true)){
    		if (intcat9!=99){
    			SeekBar s9= ((SeekBar)v.findViewWithTag("scat9e"));
    			s9.setProgress(intcat9);
    			s9.setTag("scat9f");
    			setFilled(s9);
			
    			TextView cat9=(TextView)v.findViewWithTag("cat9");
    			String text=settingsprefs.getString("cat9","")+": "+intcat9;
    			cat9.setText(text);
    			setThumbColor(s9,intcat9,settingsprefs.getBoolean("cat9reverse", false));
    		}
    	}
		if(settingsprefs.getBoolean("cat10"+daytime,true)){
    		if (intcat10!=99){
    			SeekBar s10= ((SeekBar)v.findViewWithTag("scat10e"));
    			s10.setProgress(intcat10);
    			s10.setTag("scat10f");
    			setFilled(s10);
			
    			TextView cat10=(TextView)v.findViewWithTag("cat10");
    			String text=settingsprefs.getString("cat10","")+": "+intcat10;
    			cat10.setText(text);
    			setThumbColor(s10,intcat10,settingsprefs.getBoolean("cat10reverse", false));
    		}
    	}
		
		// A loaded row can carry a null checkbox state or note, so each is applied only when
		// non-null. With no row they are false and "".
		if(menstruation!=null)mens.setChecked(menstruation);
		if(stringanmerkung!=null)anmerkung.setText(stringanmerkung);
		
		// Keeps menstruation in step with the checkbox, including clicks passed on from the card
		// and setChecked in restoreState.
		mens.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				menstruation=isChecked;
		
			}
    	});
		
		// A tap anywhere on the card toggles the checkbox. performClick also fires the change
		// listener above.
		menslayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mens.performClick();
				
			}
		});
		
		// Slot 1's listener pair; slots 2 to 10 repeat it with their own views. A change marks the
		// slot filled and updates its label and thumb. The value reaches intcat only through
		// savevalue when the finger lifts.
		s1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The thumb colour follows the category in this slot, for example "cat4reverse"
				// when cat4 sits in slot 1.
				setThumbColor(seekBar,progress,settingsprefs.getBoolean(cat1.getTag()+"reverse", false));
				// Example: dragging to 8 shows "Name: 8", sets the tag to "scat4f", and on release
				// savevalue stores intcat4=8.
				String text=settingsprefs.getString(cat1.getTag().toString(),"")+": "+String.valueOf(progress);
				cat1.setText(text);
				s1.setTag("s"+cat1.getTag().toString()+"f");
				s1empty=false;

			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			// Stores the final position under the category named by the slider's tag.
			public void onStopTrackingTouch(SeekBar seekBar){
				savevalue(seekBar);
			}

		});
		
		// The detector only watches taps; onTouch returns false, so the SeekBar still handles
		// every event itself.
		s1.setOnTouchListener(new View.OnTouchListener() {
			private GestureDetector gestureDetector = new GestureDetector(getActivity(),
					new GestureDetector.SimpleOnGestureListener() {
					    @Override
					    public boolean onDoubleTap(MotionEvent e) {
					    	
					    	// A double tap clears only a slot that holds a value.
					    	if (!s1empty){
					    		
					    		Handler handler = new Handler();
					    		// The reset runs 200 ms later, after the SeekBar has handled the
					    		// taps itself. That handling can move the thumb and save a value,
					    		// so the reset becomes the last write.
					    		handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										// setProgress comes first because a change fires
										// onProgressChanged, which marks the slot filled. The
										// lines after it set the empty thumb, flag and tag back,
										// so savevalue then stores 99.
										s1.setProgress(5);
						    			s1.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
						    			s1empty = true;
						    			s1.setTag("s"+cat1.getTag().toString()+"e");
						    			savevalue(s1);
						    			// An empty slot shows the bare category name without ":
						    			// value".
						    			cat1.setText(settingsprefs.getString(cat1.getTag().toString(),""));
						    			
									}
					    			
					    		}, 200);
							}
				    	return false;
					    }
					    @Override
					    public boolean onSingleTapConfirmed(MotionEvent e) {
				        	// Tapping an empty slider that already sits at 5 does not change its
				        	// progress, so onProgressChanged never fires. This branch fills the
				        	// slot and saves 5 explicitly.
				        	if (s1empty && s1.getProgress()==5){
				        		s1.setThumb((ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector)));
				        		s1.setProgress(5);
				        		s1.setTag("s"+cat1.getTag().toString()+"f");
				        		s1empty=false;
				        		savevalue(s1);
				        		String text=settingsprefs.getString(cat1.getTag().toString(),"")+": 5";
				        		cat1.setText(text);
				        		}
				        	
				            return false;
				        }
				});
			// Returning false keeps dragging and tap-to-jump working on the slider.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
		
		
		
		
		// Slot 2: the same change listener as slot 1, bound to cat2, s2 and s2empty.
		s2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setThumbColor(seekBar,progress,settingsprefs.getBoolean(cat2.getTag()+"reverse", false));
				String text=settingsprefs.getString(cat2.getTag().toString(),"")+": "+String.valueOf(progress);
				cat2.setText(text);
				s2.setTag("s"+cat2.getTag().toString()+"f");
				s2empty=false;

			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar){
				savevalue(seekBar);
			}

		});
		
		// Slot 2: the same double-tap clear and single-tap fill as slot 1.
		s2.setOnTouchListener(new View.OnTouchListener() {
	        private GestureDetector gestureDetector = new GestureDetector(getActivity(),
	                new GestureDetector.SimpleOnGestureListener() {
	                	@Override
					    public boolean onDoubleTap(MotionEvent e) {
					    	    
					    	if (!s2empty){
					    		
					    		Handler handler = new Handler();
					    		handler.postDelayed(new Runnable() {

									@Override
									public void run() {
					    	
						    			s2.setProgress(5);
						    			s2.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
						    			s2.setTag("s"+cat2.getTag().toString()+"e");
						    			s2empty=true;
						    			savevalue(s2);
						    			cat2.setText(settingsprefs.getString(cat2.getTag().toString(),""));
						    	
									}
					    			
					    		}, 200);
							}
				    	return false;
						}
	                	@Override
					    public boolean onSingleTapConfirmed(MotionEvent e) {
			        	
				        	if (s2empty && s2.getProgress()==5){
				        		s2.setThumb((ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector)));
				        		s2.setProgress(5);
				        		s2.setTag("s"+cat2.getTag().toString()+"f");
				        		s2empty=false;
				        		savevalue(s2);
				        		String text=settingsprefs.getString(cat2.getTag().toString(),"")+": 5";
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
		
		
		// Slot 3 listeners, the same as slot 1.
		s3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setThumbColor(seekBar,progress,settingsprefs.getBoolean(cat3.getTag()+"reverse", false));
				String text=settingsprefs.getString(cat3.getTag().toString(),"")+": "+String.valueOf(progress);
				cat3.setText(text);
				s3.setTag("s"+cat3.getTag().toString()+"f");
				s3empty=false;
				
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar){
				savevalue(seekBar);
			}

		});
		
		s3.setOnTouchListener(new View.OnTouchListener() {
	        private GestureDetector gestureDetector = new GestureDetector(getActivity(),
	                new GestureDetector.SimpleOnGestureListener() {
	                	@Override
					    public boolean onDoubleTap(MotionEvent e) {
					    	
					    	if (!s3empty){
					    		
					    		Handler handler = new Handler();
					    		handler.postDelayed(new Runnable() {

									@Override
									public void run() {
					    	
						    			s3.setProgress(5);
						    			s3.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
						    			s3.setTag("s"+cat3.getTag().toString()+"e");
						    			s3empty=true;
						    			savevalue(s3);
						    			cat3.setText(settingsprefs.getString(cat3.getTag().toString(),""));
		
									}
					    			
					    		}, 200);
							}
				    	return false;
						}
	                	@Override
					    public boolean onSingleTapConfirmed(MotionEvent e) {
			        	
				        	if (s3empty && s3.getProgress()==5){
				        		s3.setThumb((ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector)));
				        		s3.setProgress(5);
				        		s3.setTag("s"+cat3.getTag().toString()+"f");
				        		s3empty=false;
				        		savevalue(s3);
				        		String text=settingsprefs.getString(cat3.getTag().toString(),"")+": 5";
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
		
		// Slot 4 listeners, the same as slot 1.
		s4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setThumbColor(seekBar,progress,settingsprefs.getBoolean(cat4.getTag()+"reverse", false));
				String text=settingsprefs.getString(cat4.getTag().toString(),"")+": "+String.valueOf(progress);
				cat4.setText(text);
				s4.setTag("s"+cat4.getTag().toString()+"f");
				s4empty=false;
				

			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar){
				savevalue(seekBar);
			}

		});
		s4.setOnTouchListener(new View.OnTouchListener() {
	        private GestureDetector gestureDetector = new GestureDetector(getActivity(),
	                new GestureDetector.SimpleOnGestureListener() {
	                	@Override
					    public boolean onDoubleTap(MotionEvent e) {
					    	
					    	if (!s4empty){
					    		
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
			        	
				        	if (s4empty && s4.getProgress()==5){
				        		s4.setThumb((ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector)));
				        		s4.setProgress(5);
				        		s4.setTag("s" + cat4.getTag().toString() + "f");
				        		s4empty = false;
				        		savevalue(s4);
				        		String text=settingsprefs.getString(cat4.getTag().toString(), "")+": 5";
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
		
		// Slot 5 listeners, the same as slot 1.
		s5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setThumbColor(seekBar,progress,settingsprefs.getBoolean(cat5.getTag()+"reverse", false));
				String text=settingsprefs.getString(cat5.getTag().toString(),"")+": "+String.valueOf(progress);
				cat5.setText(text);
				s5.setTag("s"+cat5.getTag().toString()+"f");
				s5empty=false;

			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar){
				savevalue(seekBar);
			}

		});
		
		s5.setOnTouchListener(new View.OnTouchListener() {
	        private GestureDetector gestureDetector = new GestureDetector(getActivity(),
	                new GestureDetector.SimpleOnGestureListener() {
	                	@Override
					    public boolean onDoubleTap(MotionEvent e) {
					    	
					    	if (!s5empty){
					    		
					    		Handler handler = new Handler();
					    		handler.postDelayed(new Runnable() {

									@Override
									public void run() {
					    	
						    			s5.setProgress(5);
						    			s5.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
						    			s5.setTag("s"+cat5.getTag().toString()+"e");
						    			s5empty=true;
						    			savevalue(s5);
						    			cat5.setText(settingsprefs.getString(cat5.getTag().toString(),""));
		
									}
					    			
					    		}, 200);
							}
				    	return false;
						}
	                	@Override
					    public boolean onSingleTapConfirmed(MotionEvent e) {
			        	
				        	if (s5empty && s5.getProgress()==5){
				        		s5.setThumb((ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector)));
				        		s5.setProgress(5);
				        		s5.setTag("s"+cat5.getTag().toString()+"f");
				        		s5empty=false;
				        		savevalue(s5);
				        		String text=settingsprefs.getString(cat5.getTag().toString(),"")+": 5";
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
		
		// Slot 6 listeners, the same as slot 1.
		s6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setThumbColor(seekBar,progress,settingsprefs.getBoolean(cat6.getTag()+"reverse", false));
				String text=settingsprefs.getString(cat6.getTag().toString(),"")+": "+String.valueOf(progress);
				cat6.setText(text);
				s6.setTag("s"+cat6.getTag().toString()+"f");
				s6empty=false;

			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar){
				savevalue(seekBar);
			}

		});
		
		s6.setOnTouchListener(new View.OnTouchListener() {
	        private GestureDetector gestureDetector = new GestureDetector(getActivity(),
	                new GestureDetector.SimpleOnGestureListener() {
	                	@Override
					    public boolean onDoubleTap(MotionEvent e) {
					    	
					    	if (!s6empty){
					    		
					    		Handler handler = new Handler();
					    		handler.postDelayed(new Runnable() {

									@Override
									public void run() {
					    	
						    			s6.setProgress(5);
						    			s6.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
						    			s6.setTag("s"+cat6.getTag().toString()+"e");
						    			s6empty=true;
						    			savevalue(s6);
						    			cat6.setText(settingsprefs.getString(cat6.getTag().toString(),""));
		
									}
					    			
					    		}, 200);
							}
				    	return false;
						}
	                	@Override
					    public boolean onSingleTapConfirmed(MotionEvent e) {
			        	
				        	if (s6empty && s6.getProgress()==5){
				        		s6.setThumb((ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector)));
				        		s6.setProgress(5);
				        		s6.setTag("s"+cat6.getTag().toString()+"f");
				        		s6empty=false;
				        		savevalue(s6);
				        		String text=settingsprefs.getString(cat6.getTag().toString(),"")+": 5";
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
		
		// Slot 7 listeners, the same as slot 1.
		s7.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setThumbColor(seekBar,progress,settingsprefs.getBoolean(cat7.getTag()+"reverse", false));
				String text=settingsprefs.getString(cat7.getTag().toString(),"")+": "+String.valueOf(progress);
				cat7.setText(text);
				s7.setTag("s"+cat7.getTag().toString()+"f");
				s7empty=false;

			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar){
				savevalue(seekBar);
			}

		});
		s7.setOnTouchListener(new View.OnTouchListener() {
	        private GestureDetector gestureDetector = new GestureDetector(getActivity(),
	                new GestureDetector.SimpleOnGestureListener() {
	                	@Override
					    public boolean onDoubleTap(MotionEvent e) {
					    	
					    	if (!s7empty){
					    		
					    		Handler handler = new Handler();
					    		handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										s7.setProgress(5);
						    			s7.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
						    			s7.setTag("s"+cat7.getTag().toString()+"e");
						    			s7empty=true;
						    			savevalue(s7);
						    			cat7.setText(settingsprefs.getString(cat7.getTag().toString(),""));
									}
					    			
					    		}, 200);
							}
				    	return false;
						}
	                	@Override
					    public boolean onSingleTapConfirmed(MotionEvent e) {
			        	
				        	if (s7empty && s7.getProgress()==5){
				        		s7.setThumb((ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector)));
				        		s7.setProgress(5);
				        		s7.setTag("s"+cat7.getTag().toString()+"f");
				        		s7empty=false;
				        		savevalue(s7);
				        		String text=settingsprefs.getString(cat7.getTag().toString(), "")+": 5";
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
		
		// Slot 8 listeners, the same as slot 1.
		s8.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setThumbColor(seekBar,progress,settingsprefs.getBoolean(cat8.getTag()+"reverse", false));
				String text=settingsprefs.getString(cat8.getTag().toString(),"")+": "+String.valueOf(progress);
				cat8.setText(text);
				s8.setTag("s"+cat8.getTag().toString()+"f");
				s8empty=false;

			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar){
				savevalue(seekBar);
			}

		});
		
		s8.setOnTouchListener(new View.OnTouchListener() {
	        private GestureDetector gestureDetector = new GestureDetector(getActivity(),
	                new GestureDetector.SimpleOnGestureListener() {

	                	@Override
					    public boolean onDoubleTap(MotionEvent e) {
					    	
					    	if (!s8empty){
					    		Handler handler = new Handler();
					    		handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										s8.setProgress(5);
						    			s8.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
						    			s8.setTag("s"+cat8.getTag().toString()+"e");
						    			s8empty=true;
						    			savevalue(s8);
						    			cat8.setText(settingsprefs.getString(cat8.getTag().toString(),""));
									}
					    			
					    		}, 200);
					    		
							}
				    	return false;
						}
	                	@Override
					    public boolean onSingleTapConfirmed(MotionEvent e) {
			        	
				        	if (s8empty && s8.getProgress()==5){
				        		s8.setThumb((ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector)));
				        		s8.setProgress(5);
				        		s8.setTag("s"+cat8.getTag().toString()+"f");
				        		s8empty=false;
				        		savevalue(s8);
				        		String text=settingsprefs.getString(cat8.getTag().toString(),"")+": 5";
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
		

		// Slot 9 listeners, the same as slot 1.
		s9.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setThumbColor(seekBar,progress,settingsprefs.getBoolean(cat9.getTag()+"reverse", false));
				String text=settingsprefs.getString(cat9.getTag().toString(),"")+": "+String.valueOf(progress);
				cat9.setText(text);
				s9.setTag("s"+cat9.getTag().toString()+"f");
				s9empty=false;

			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar){
				savevalue(seekBar);
			}

		});
		
		s9.setOnTouchListener(new View.OnTouchListener() {
	        private GestureDetector gestureDetector = new GestureDetector(getActivity(),
	                new GestureDetector.SimpleOnGestureListener() {

	                	@Override
					    public boolean onDoubleTap(MotionEvent e) {
					    	
					    	if (!s9empty){
					    		Handler handler = new Handler();
					    		handler.postDelayed(new Runnable() {

					    			@Override
									public void run() {
										s9.setProgress(5);
						    			s9.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
						    			s9.setTag("s"+cat9.getTag().toString()+"e");
						    			s9empty=true;
						    			savevalue(s9);
					    		
						    			cat9.setText(settingsprefs.getString(cat9.getTag().toString(),""));
					    			}
					    			
					    		}, 200);
							}
				    	return false;
						}
	                	@Override
					    public boolean onSingleTapConfirmed(MotionEvent e) {
			        	
				        	if (s9empty && s9.getProgress()==5){
				        		s9.setThumb((ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector)));
				        		s9.setProgress(5);
				        		s9.setTag("s"+cat9.getTag().toString()+"f");
				        		s9empty=false;
				        		savevalue(s9);
				        		String text=settingsprefs.getString(cat9.getTag().toString(),"")+": 5";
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
		
		
		
		
		// Slot 10 listeners, the same as slot 1.
		s10.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setThumbColor(seekBar,progress,settingsprefs.getBoolean(cat10.getTag()+"reverse", false));
				String text=settingsprefs.getString(cat10.getTag().toString(),"")+": "+String.valueOf(progress);
				cat10.setText(text);
				s10.setTag("s"+cat10.getTag().toString()+"f");
				s10empty=false;

			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar){
				savevalue(seekBar);
			}

		});
		s10.setOnTouchListener(new View.OnTouchListener() {
	        private GestureDetector gestureDetector = new GestureDetector(getActivity(),
	                new GestureDetector.SimpleOnGestureListener() {

	                	@Override
					    public boolean onDoubleTap(MotionEvent e) {
					    	
					    	if (!s10empty){
					    		
					    		Handler handler = new Handler();
					    		handler.postDelayed(new Runnable() {

					    			@Override
									public void run() {
										s10.setProgress(5);
						    			s10.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumbempty));
						    			s10.setTag("s"+cat10.getTag().toString()+"e");
						    			s10empty=true;
						    			savevalue(s10);
						    	
						    			cat10.setText(settingsprefs.getString(cat10.getTag().toString(),""));
					    			}
					    			
					    		}, 200);
							}
				    	return false;
						}
	                	@Override
					    public boolean onSingleTapConfirmed(MotionEvent e) {
			        	
				        	if (s10empty && s10.getProgress()==5){
				        		s10.setThumb((ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector)));
				        		// Here the tag is set before setProgress. Since the slider is
				        		// already at 5, setProgress fires no listener, so either order
				        		// gives the same result.
				        		s10.setTag("s"+cat10.getTag().toString()+"f");
				        		s10.setProgress(5);
				        		
				        		s10empty=false;
				        		savevalue(s10);
				        		
				        		String text=settingsprefs.getString(cat10.getTag().toString(),"")+": 5";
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
		
		
		
		
		

		// Closes without calling savetodb. Slider changes are dropped, and the notification and
		// "notificationnumber" stay as they are.
		notnow.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.no_change, R.anim.transition_down);				
			}
			});

		
		// Save writes the row first, then resets the stored part of day and cancels the
		// notification before closing.
		save.setOnClickListener(new OnClickListener() {					

			@Override
			public void onClick(View v) {
				savetodb();
		
			// A later launch without an "alarmNumber" extra then falls back to 0, which shows no
			// title and no category slots.
			settingsprefs.edit().putInt("notificationnumber", 0).apply();
			
			NotificationManager mNotificationManager =
				    (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			// Removes the notification whose id equals alarmNumber (1, 2 or 3).
			mNotificationManager.cancel(alarmNumber);
		
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.no_change, R.anim.transition_down);
			
			}
	
		});
		
		
		// Each build, including a rebuild after rotation, reschedules or cancels the three
		// reminders from the current preferences.
		startStopAlarms();

		
	}
	
	
	/**
	 * Picks one of eleven thumb drawables for progress 0 to 10. "colorBlind" selects the cb set,
	 * and reversed uses the drawable for 10 - progress, so reversed 2 gets thumb8. Progress
	 * outside 0 to 10 leaves the thumb unchanged.
	 */
	private void setThumbColor(SeekBar seekBar, int progress, boolean reversed){
		
    	// The colour-blind set, mirrored when reversed.
    	if (settingsprefs.getBoolean("colorBlind", false)){
    		if(reversed){
        		if(progress==0){
            	    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb10cb_selector));
            		}
        	    else if (progress==1){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb9cb_selector));
            	    }
        	    else if (progress==2){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb8cb_selector));
            	    }
        	    else if (progress==3){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb7cb_selector));
            	    }
        	    else if (progress==4){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb6cb_selector));
            	    }
        	    else if (progress==5){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5cb_selector));
            	    }
        	    else if (progress==6){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb4cb_selector));
           	    }
        	    else if (progress==7){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb3cb_selector));
            	    }
        	    else if (progress==8){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb2cb_selector));
            		}
        	    else if (progress==9){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb1cb_selector));
            		}
        	    else if (progress==10){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb0cb_selector));
            		}
        		}
    		else{
        		if(progress==0){
            	    seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb0cb_selector));
            		}
        	    else if (progress==1){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb1cb_selector));
            	    }
        	    else if (progress==2){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb2cb_selector));
            	    }
        	    else if (progress==3){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb3cb_selector));
            	    }
        	    else if (progress==4){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb4cb_selector));
            	    }
        	    else if (progress==5){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5cb_selector));
            	    }
        	    else if (progress==6){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb6cb_selector));
            	    }
        	    else if (progress==7){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb7cb_selector));
            	    }
        	    else if (progress==8){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb8cb_selector));
            		}
        	    else if (progress==9){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb9cb_selector));
            		}
        	    else if (progress==10){
        	    	seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb10cb_selector));
            		}
        		}
    		}
    	else{
    		// The standard colour set, mirrored when reversed.
    		if(reversed){
    			if(progress==0){
    				seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb10_selector));
        			}
    			else if (progress==1){
    				seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb9_selector));
        			}
    			else if (progress==2){
    				seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb8_selector));
        			}
    			else if (progress==3){
    				seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb7_selector));
        			}
    			else if (progress==4){
    				seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb6_selector));
    			}
				else if (progress==5){
    				seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
    			}
				else if (progress==6){
    				seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb4_selector));
    			}
				else if (progress==7){
    				seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb3_selector));
    			}
				else if (progress==8){
					seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb2_selector));
    			}
				else if (progress==9){
					seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb1_selector));
    			}
				else if (progress==10){
					seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb0_selector));
    			}
    		}
    		else{
    			if(progress==0){
    				seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb0_selector));
        			}
    			else if (progress==1){
    				seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb1_selector));
        			}
    			else if (progress==2){
    				seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb2_selector));
        			}
    			else if (progress==3){
    				seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb3_selector));
        			}
    			else if (progress==4){
    				seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb4_selector));
    			}
				else if (progress==5){
    				seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
    			}
				else if (progress==6){
    				seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb6_selector));
    			}
				else if (progress==7){
    				seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb7_selector));
    			}
				else if (progress==8){
					seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb8_selector));
    			}
				else if (progress==9){
					seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb9_selector));
    			}
				else if (progress==10){
					seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb10_selector));
    			}
    		}
    	}
	}
	
	
	
	
	/**
	 * Maps the slider's tag to a category value: "scatNe" stores 99 and "scatNf" stores the
	 * progress in intcatN. Example: s1 tagged "scat4f" at 6 sets intcat4=6. At most one branch
	 * matches, and an untagged slider ("null") changes nothing.
	 */
	private void savevalue(SeekBar sb)
	{
		
		
		String tag=String.valueOf(sb.getTag());
		
		if (tag.equals("scat1e"))intcat1=99;
     	else if (tag.equals("scat1f"))intcat1=sb.getProgress();
     	
     	if (tag.equals("scat2e"))intcat2=99;
     	else if (tag.equals("scat2f"))intcat2=sb.getProgress();
     	
     	if (tag.equals("scat3e"))intcat3=99;
     	else if (tag.equals("scat3f"))intcat3=sb.getProgress();
     	
     	if (tag.equals("scat4e"))intcat4=99;
     	else if (tag.equals("scat4f"))intcat4=sb.getProgress();
     	
     	if (tag.equals("scat5e"))intcat5=99;
     	else if (tag.equals("scat5f"))intcat5=sb.getProgress();
     	
     	if (tag.equals("scat6e"))intcat6=99;
     	else if (tag.equals("scat6f"))intcat6=sb.getProgress();
     	
     	if (tag.equals("scat7e"))intcat7=99;
     	else if (tag.equals("scat7f"))intcat7=sb.getProgress();
     	
     	if (tag.equals("scat8e"))intcat8=99;
     	else if (tag.equals("scat8f"))intcat8=sb.getProgress();
     	
     	if (tag.equals("scat9e"))intcat9=99;
     	else if (tag.equals("scat9f"))intcat9=sb.getProgress();
     	
     	if (tag.equals("scat10e"))intcat10=99;
     	else if (tag.equals("scat10f"))intcat10=sb.getProgress();
     	
	}
	
	/**
	 * Marks the slot of a slider that holds a restored value as filled. The slider is found by its
	 * category's tag, so its slot can differ from the category number.
	 */
	private void setFilled(SeekBar sb){
		// "&&" keeps flags that are already false. Example: with cat4 in slot 1, passing s1 makes
		// s1empty false and leaves the other nine flags as they were.
		s1empty=s1empty && sb!=s1;
		s2empty=s2empty && sb!=s2;
		s3empty=s3empty && sb!=s3;
		s4empty=s4empty && sb!=s4;
		s5empty=s5empty && sb!=s5;
		s6empty=s6empty && sb!=s6;
		s7empty=s7empty && sb!=s7;
		s8empty=s8empty && sb!=s8;
		s9empty=s9empty && sb!=s9;
		s10empty=s10empty && sb!=s10;
	}
	
	/**
	 * Only progress and the note are reset here. Tags, thumbs and empty flags come fresh from the
	 * newly inflated layout and setup().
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
 * Switches the locale when the "language" preference names one of the listed codes. Without that
 * preference the system language is used, so a listed system language is applied as well. Any
 * other value leaves the resources unchanged.
 */
private void setLocale() {
	settingsprefs = getActivity().getSharedPreferences("SETTINGS", 0);
    @SuppressWarnings("deprecation")
	String defaultLocale=Locale.getDefault().getLanguage();
    
	if(settingsprefs.getString("language", defaultLocale).equals("de")){
    
    	// The default Locale and the base context's resource configuration are both changed, so
    	// later getString calls and the date formatter in setup() follow the choice.
    	Locale locale=new Locale("de"); 
    	Locale.setDefault(locale);
    	Configuration config = new Configuration(getActivity().getBaseContext().getResources().getConfiguration());
    	config.locale=locale;
    	getActivity().getBaseContext().getResources().updateConfiguration(config,getActivity().getBaseContext().getResources().getDisplayMetrics());
    } 
    else if(settingsprefs.getString("language", defaultLocale).equals("en")){
    	
    	Locale locale=new Locale("en"); 
    	Locale.setDefault(locale);
    	Configuration config = new Configuration(getActivity().getBaseContext().getResources().getConfiguration());
    	config.locale=locale;
    	getActivity().getBaseContext().getResources().updateConfiguration(config,getActivity().getBaseContext().getResources().getDisplayMetrics());
    }
	else if(settingsprefs.getString("language", defaultLocale).equals("tr")){
    	
    	Locale locale=new Locale("tr"); 
    	Locale.setDefault(locale);
    	Configuration config = new Configuration(getActivity().getBaseContext().getResources().getConfiguration());
    	config.locale=locale;
    	getActivity().getBaseContext().getResources().updateConfiguration(config,getActivity().getBaseContext().getResources().getDisplayMetrics());
    }
	else if(settingsprefs.getString("language", defaultLocale).equals("da")){
    	
    	Locale locale=new Locale("da"); 
    	Locale.setDefault(locale);
    	Configuration config = new Configuration(getActivity().getBaseContext().getResources().getConfiguration());
    	config.locale=locale;
    	getActivity().getBaseContext().getResources().updateConfiguration(config,getActivity().getBaseContext().getResources().getDisplayMetrics());
    }
	else if(settingsprefs.getString("language", defaultLocale).equals("fi")){
    	
    	Locale locale=new Locale("fi"); 
    	Locale.setDefault(locale);
    	Configuration config = new Configuration(getActivity().getBaseContext().getResources().getConfiguration());
    	config.locale=locale;
    	getActivity().getBaseContext().getResources().updateConfiguration(config,getActivity().getBaseContext().getResources().getDisplayMetrics());
    }
	else if(settingsprefs.getString("language", defaultLocale).equals("sv")){
    	
    	Locale locale=new Locale("sv"); 
    	Locale.setDefault(locale);
    	Configuration config = new Configuration(getActivity().getBaseContext().getResources().getConfiguration());
    	config.locale=locale;
    	getActivity().getBaseContext().getResources().updateConfiguration(config,getActivity().getBaseContext().getResources().getDisplayMetrics());
    }
	else if(settingsprefs.getString("language", defaultLocale).equals("pt_br") || settingsprefs.getString("language", defaultLocale).equals("pt")){
    	
    	Locale locale=new Locale("pt","BR"); 
    	Locale.setDefault(locale);
    	Configuration config = new Configuration(getActivity().getBaseContext().getResources().getConfiguration());
    	config.locale=locale;
    	getActivity().getBaseContext().getResources().updateConfiguration(config,getActivity().getBaseContext().getResources().getDisplayMetrics());
    }
	else if(settingsprefs.getString("language", defaultLocale).equals("es")){
    	
    	Locale locale=new Locale("es"); 
    	Locale.setDefault(locale);
    	Configuration config = new Configuration(getActivity().getBaseContext().getResources().getConfiguration());
    	config.locale=locale;
    	getActivity().getBaseContext().getResources().updateConfiguration(config,getActivity().getBaseContext().getResources().getDisplayMetrics());
    }
	
	else if(settingsprefs.getString("language", defaultLocale).equals("it")){
    	
    	Locale locale=new Locale("it"); 
    	Locale.setDefault(locale);
    	Configuration config = new Configuration(getActivity().getBaseContext().getResources().getConfiguration());
    	config.locale=locale;
    	getActivity().getBaseContext().getResources().updateConfiguration(config,getActivity().getBaseContext().getResources().getDisplayMetrics());
    }
    
	}

	
/**
 * Small and normal screens are locked to portrait. Large and xlarge screens keep the orientation
 * the activity otherwise gets.
 */
private void setOrientation() {
	
	int screenSize=getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	
	if(screenSize==Configuration.SCREENLAYOUT_SIZE_NORMAL){
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
	}else if(screenSize==Configuration.SCREENLAYOUT_SIZE_SMALL){
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
	}
}



/**
 * Writes the current values for today and alarmNumber. A row whose values are all 99, with the
 * checkbox unticked and the note empty, counts as empty.
 */
private void  savetodb(){
	
		 
	 
	if (entryexists){
		// The rows are scanned again for the current id and for the object that deleteEntry needs.
		DBEntry e = null;
		List<DBEntry> entry = db.getAllEntrys();
		for (DBEntry cn : entry) {		
	    	if(cn.getDate().equals(today)){
	    		if(cn.getTime()==alarmNumber){
	    			entryid=cn.getId();
	    			e=cn;
	    			break;
	    			}
	    		}
			}			
	    // Example: intcat2=3 with all others 99 is not empty, so the row is updated. Clearing
	    // every slider, unticking and emptying the note makes it empty, and the row is deleted.
	    if (!((intcat1==99) && (intcat2==99) && (intcat3==99) && (intcat4==99) && (intcat5==99) && (intcat6==99) && (intcat7==99) && (intcat8==99) && (intcat9==99) && (intcat10==99) && (menstruation==false) && (anmerkung.getText().toString().equals("")))){
	  
	        // Overwrites the found row's values and keeps its id.
	        db.updateEntry(new DBEntry(entryid, today, alarmNumber, intcat1, intcat2, intcat3,intcat4,intcat5,intcat6,intcat7,intcat8,intcat9,intcat10, menstruation, anmerkung.getText().toString()));
	        } 
	    else {
	    	// An empty result removes the row, and entryexists goes back to false so a later save
	    	// would add one again.
	    	db.deleteEntry(e);
	    	entryexists=false;
	    	}
	
	}
	else{
		 // A new row is written only when something was entered. An empty dialog leaves the
		 // database untouched.
		 if (!((intcat1==99) && (intcat2==99) && (intcat3==99) && (intcat4==99) && (intcat5==99) && (intcat6==99) && (intcat7==99) && (intcat8==99) && (intcat9==99) && (intcat10==99) && (menstruation==false) && (anmerkung.getText().toString().equals("")))){
		        	
		        	
			// This constructor takes no id.
			db.addEntry(new DBEntry(today, alarmNumber, intcat1, intcat2, intcat3,intcat4,intcat5,intcat6,intcat7,intcat8,intcat9,intcat10, menstruation, anmerkung.getText().toString()));
			entryexists=true;
	        }
	
	}
}








/**
 * Writes only the first-run defaults. Names are set for cat1 to cat5, and cat6 to cat10 stay
 * unnamed and hidden at every part of day. cat1 shows in the morning only, the note card shows at
 * all three, and the checkbox card at none. The order is catpos1..catpos10 = cat1..cat10.
 */
private void setDefaultCategories(){
	// Each apply() updates the in-memory preferences at once, so the slot filling in setup() that
	// runs right after already sees these values.
	settingsprefs.edit().putString("cat1",getString(R.string.sleep)).apply();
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
	
	// catposN = "catN", so slot order equals category number until the user reorders.
	for (int i=1;i<=10;i++){
		settingsprefs.edit().putString("catpos"+i, "cat"+i).apply();
	}

}


/**
 * Called only when the activity handles the configuration change itself. The fragment then
 * rebuilds its views in place and keeps its fields.
 */
@Override
public void onConfigurationChanged(Configuration newConfig) {
	
	super.onConfigurationChanged(newConfig);
	
	// The values are captured before the rebuild, because setup() overwrites them with the stored
	// row.
	intcat1save = intcat1;
	intcat2save = intcat2;
	intcat3save = intcat3;
	intcat4save = intcat4;
	intcat5save = intcat5;
	intcat6save = intcat6;
	intcat7save = intcat7;
	intcat8save = intcat8;
	intcat9save = intcat9;
	intcat10save = intcat10;
	// Positions are captured per slot. They fit the rebuilt slots because setup() fills the slots
	// again from the same catpos and visibility preferences.
	s1save = s1.getProgress();
	s2save = s2.getProgress();
	s3save = s3.getProgress();
	s4save = s4.getProgress();
	s5save = s5.getProgress();
	s6save = s6.getProgress();
	s7save = s7.getProgress();
	s8save = s8.getProgress();
	s9save = s9.getProgress();
	s10save = s10.getProgress();
	menssave = menstruation;
	notesave = anmerkung.getText().toString();
	
	LayoutInflater inflater = LayoutInflater.from(getActivity());
	// The fragment's existing root view is refilled in place.
	populateViewForOrientation(inflater, (ViewGroup) getView());
  }

private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
    // Drops the old views, together with the listeners bound to them.
    viewGroup.removeAllViewsInLayout();
    // inflate with a non-null root attaches the layout and returns that root, so v becomes the
    // fragment's root group and lookups through v still reach every view.
    v = inflater.inflate(R.layout.reminder_dialog, viewGroup);
	// setup() must run first, because it reloads the stored row and attaches listeners.
	// restoreState then overrides its values with the captured ones.
	setup();

	restoreState();
}


/**
 * Listeners are attached now, so each setProgress below that changes a slider fires
 * onProgressChanged and updates the tag, flag, label and thumb. That listener does not write
 * intcat, so the values are copied directly first.
 */
private void restoreState() {

	
	intcat1 = intcat1save;
	intcat2 = intcat2save;
	intcat3 = intcat3save;
	intcat4 = intcat4save;
	intcat5= intcat5save;
	intcat6 = intcat6save;
	intcat7= intcat7save;
	intcat8 = intcat8save;
	intcat9= intcat9save;
	intcat10 = intcat10save;

	// Example: a slot set to 8 before rotation is at 5, or at the stored value, after setup().
	// Setting 8 fires the listener and shows "Name: 8".
	s1.setProgress(s1save);
	s2.setProgress(s2save);
	s3.setProgress(s3save);
	s4.setProgress(s4save);
	s5.setProgress(s5save);
	s6.setProgress(s6save);
	s7.setProgress(s7save);
	s8.setProgress(s8save);
	s9.setProgress(s9save);
	s10.setProgress(s10save);
	
	
	// A slider that rested at 5 before and after the rebuild fired no onProgressChanged, so it
	// keeps the empty tag and thumb although its category holds 5. It gets the thumb for 5.
	if(intcat1==5 && v.findViewWithTag("scat1e")!=null){
		SeekBar sb1= (SeekBar) v.findViewWithTag("scat1e");
		sb1.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
	}
	
	if(intcat2==5 && v.findViewWithTag("scat2e")!=null){
		SeekBar sb2= (SeekBar) v.findViewWithTag("scat2e");
		sb2.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
	}
	
	if(intcat3==5 && v.findViewWithTag("scat3e")!=null){
		SeekBar sb3= (SeekBar) v.findViewWithTag("scat3e");
		sb3.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
	}
	
	if(intcat4==5 && v.findViewWithTag("scat4e")!=null){
		SeekBar sb4= (SeekBar) v.findViewWithTag("scat4e");
		sb4.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
	}
	
	if(intcat5==5 && v.findViewWithTag("scat5e")!=null){
		SeekBar sb5= (SeekBar) v.findViewWithTag("scat5e");
		sb5.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
	}
	
	if(intcat6==5 && v.findViewWithTag("scat6e")!=null){
		SeekBar sb6= (SeekBar) v.findViewWithTag("scat6e");
		sb6.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
	}
	
	if(intcat7==5 && v.findViewWithTag("scat7e")!=null){
		SeekBar sb7= (SeekBar) v.findViewWithTag("scat7e");
		sb7.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
	}
	
	if(intcat8==5 && v.findViewWithTag("scat8e")!=null){
		SeekBar sb8= (SeekBar) v.findViewWithTag("scat8e");
		sb8.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
	}
	
	if(intcat9==5 && v.findViewWithTag("scat9e")!=null){
		SeekBar sb9= (SeekBar) v.findViewWithTag("scat9e");
		sb9.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
	}
	
	if(intcat10==5 && v.findViewWithTag("scat10e")!=null){
		SeekBar sb10= (SeekBar) v.findViewWithTag("scat10e");
		sb10.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.thumb5_selector));
	}
	
	// setChecked fires the checkbox listener, which writes the same value back into menstruation.
	menstruation = menssave;
	mens.setChecked(menstruation);
	anmerkung.setText(notesave);
	
	
}

/**
 * Reschedules or cancels each of the three reminder alarms.
 */
private void startStopAlarms(){
	setMorningReminder();
	setNoonReminder();
	setEveningReminder();
	
}

/**
 * Reads "HH:MM" from the preference for the given part of day and returns one part. Example:
 * "18:30" with MIN gives 30 and with HOUR gives 18. An unknown hourmin returns 0.
 */
private int getDayTime(String daytime, String hourmin){

	int time = 0;
	String combined="";
	
	switch(daytime){
	// Defaults: noon 12:00, evening 18:00, night 22:00.
	case "noon":{
		combined=settingsprefs.getString("noondaytimes", "12:00");
		};break;
	case "evening":{
		combined=settingsprefs.getString("eveningdaytimes", "18:00");
		};break;
	case "night":{
		combined=settingsprefs.getString("nightdaytimes", "22:00");
		};break;
	}
	
	switch(hourmin){
	case "min":{
		time=Integer.parseInt(combined.split(":")[1]);
		};break;
	case "hour":{
		time=Integer.parseInt(combined.split(":")[0]);
		};break;
	}
	
	return time;
}





/**
 * The reminder asking about the morning (alarmNumber 1) is set for the noon time. Example: at
 * 13:00 with noon time 12:00, today's 12:00 has passed, so the alarm goes to tomorrow at 12:00.
 */
private void setMorningReminder(){
	Calendar cal0 = Calendar.getInstance();
	Calendar cal = Calendar.getInstance();
	cal.set(Calendar.HOUR_OF_DAY, getDayTime(NOON,HOUR));
	cal.set(Calendar.MINUTE, getDayTime(NOON,MIN));
	cal.set(Calendar.SECOND, 0);
	
	// Request code 111 keeps this PendingIntent apart from the other two. PendingIntent matching
	// ignores extras, so the same code and receiver both update and cancel the alarm.
	int id=111;
    Intent alarmintent = new Intent(getActivity(), AlarmReceiver.class);
	alarmintent.putExtra("title", getString(R.string.howwasyourmorning));
	alarmintent.putExtra("note", getString(R.string.app_name));
	alarmintent.putExtra("alarmNumber", 1);
	
	PendingIntent sender = PendingIntent.getBroadcast(getActivity(), id, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
	AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
	// Both the global "activatereminders" and the per-part "remindermorning" switch must be on,
	// and each defaults to on. Otherwise the alarm is cancelled.
	if(settingsprefs.getBoolean("activatereminders", true)){
		if(settingsprefs.getBoolean("remindermorning", true)){
			if(cal.getTimeInMillis()<=cal0.getTimeInMillis()){
				cal.add(Calendar.DATE,1);
			}
			// From KitKat on, set() may be delayed by the system, so setExact is used there.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){	
				am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);}
			else{
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);}	
		}
		else{	
			am.cancel(sender);
		}
	}
	else{
		am.cancel(sender);
	}
}


	
	
	
/**
 * The reminder asking about noon (alarmNumber 2) is set for the evening time, 18:00 by default,
 * under request code 222, with the same next-day rule.
 */
private void setNoonReminder(){
	Calendar cal0 = Calendar.getInstance();
	Calendar cal2 = Calendar.getInstance();
	cal2.set(Calendar.HOUR_OF_DAY, getDayTime(EVE,HOUR));
	cal2.set(Calendar.MINUTE, getDayTime(EVE,MIN));
	cal2.set(Calendar.SECOND, 0);
	
	int id2=222;
    Intent alarmintent2 = new Intent(getActivity(), AlarmReceiver.class);
	alarmintent2.putExtra("title", getString(R.string.howwasyournoon));
	alarmintent2.putExtra("note", getString(R.string.app_name));
	alarmintent2.putExtra("alarmNumber", 2);
	
	PendingIntent sender2 = PendingIntent.getBroadcast(getActivity(), id2, alarmintent2, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
	AlarmManager am2 = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
	// The global switch and "remindernoon" must both be on. Otherwise the alarm is cancelled.
	if(settingsprefs.getBoolean("activatereminders", true)){
		if(settingsprefs.getBoolean("remindernoon", true)){
			if(cal2.getTimeInMillis()<=cal0.getTimeInMillis()){
				cal2.add(Calendar.DATE,1);
			}
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){	
				am2.setExact(AlarmManager.RTC_WAKEUP, cal2.getTimeInMillis(), sender2);}
			else{
				am2.set(AlarmManager.RTC_WAKEUP, cal2.getTimeInMillis(), sender2);}	
		}
		else{	
			am2.cancel(sender2);
		}
	}
	else{
		am2.cancel(sender2);
	}
}
	
/**
 * The reminder asking about the evening (alarmNumber 3) is set for the night time, 22:00 by
 * default, under request code 333, with the same next-day rule.
 */
private void setEveningReminder(){	
	Calendar cal0 = Calendar.getInstance();
	Calendar cal3 = Calendar.getInstance();
	cal3.set(Calendar.HOUR_OF_DAY, getDayTime(NIGHT,HOUR));
	cal3.set(Calendar.MINUTE, getDayTime(NIGHT,MIN));
	cal3.set(Calendar.SECOND, 0);
	
	int id3=333;
    Intent alarmintent3 = new Intent(getActivity(), AlarmReceiver.class);
	alarmintent3.putExtra("title", getString(R.string.howwasyourevening));
	alarmintent3.putExtra("note", getString(R.string.app_name));
	alarmintent3.putExtra("alarmNumber", 3);
	
	PendingIntent sender3 = PendingIntent.getBroadcast(getActivity(), id3, alarmintent3, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
	AlarmManager am3 = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
	// The global switch and "reminderevening" must both be on. Otherwise the alarm is cancelled.
	if(settingsprefs.getBoolean("activatereminders", true)){
		if(settingsprefs.getBoolean("reminderevening", true)){
			if(cal3.getTimeInMillis()<=cal0.getTimeInMillis()){
				cal3.add(Calendar.DATE,1);
			}
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){	
				am3.setExact(AlarmManager.RTC_WAKEUP, cal3.getTimeInMillis(), sender3);}
			else{
				am3.set(AlarmManager.RTC_WAKEUP, cal3.getTimeInMillis(), sender3);}	
		}
		else{	
			am3.cancel(sender3);
		}
	}
	else{
		am3.cancel(sender3);
	}
		
}	


	
}
