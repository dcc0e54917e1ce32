/*
 * Lets the user reorder up to ten diary categories by dragging them and add new ones, storing
 * everything in the "SETTINGS" preferences. Each category N keeps its name under "catN" and its
 * daytime flags under keys like "catNmorning", while the display order is kept as
 * "catpos1".."catpos10" pointing at "catN". initialize() rebuilds the list from those keys and
 * attaches a drag listener that writes the order back, and the add dialog writes a new category
 * into the first free slot and then calls initialize() again. onPause() derives reminder flags
 * from the daytime settings and cancels alarms for daytimes no category tracks.
 */
package de.alrarix.stimmungstagebuch;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Calendar;

public class Categories_FragmentActivity_Sortable extends AppCompatActivity
{
	/**
	 * Holds the chosen free slot in the form "catNly"; callers drop the last two characters to get
	 * the "catN" key.
	 */
	private String selected="no";
	/**
	 * Part selectors for getDayTime(); the three daytime constants below pick which stored "HH:MM"
	 * value is read.
	 */
	private static final String MIN="min";
	private static final String HOUR="hour";
	private static final String NOON="noon";
	private static final String EVE="evening";
	private static final String NIGHT="night";
	private SharedPreferences settingsprefs;
	private DragListView mDragListView;
	/**
	 * Rows of the drag list: first is a row id, second the category number as a string. The last
	 * two entries are fixed trailing rows, not categories.
	 */
	private ArrayList<Pair<Long, String>> mItemArray;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categories_layout_sortable);
		setup();
	}

	/**
	 * Called from onCreate() and again after a configuration change, so it must be safe to run
	 * repeatedly; it ends by rebuilding the list from preferences.
	 */
	private void setup()
	{
		settingsprefs=getSharedPreferences("SETTINGS",0);

		final ActionBar actionbar=getSupportActionBar();

		setTitle(getString(R.string.categories));
		if(actionbar!=null)
		{
			actionbar.setHomeButtonEnabled(true);
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setDisplayHomeAsUpEnabled(true);
		}


		ActivityCompat.invalidateOptionsMenu(this);
		setOrientation();

		initialize();
	}

	/**
	 * Needs mItemArray to be filled first, because the adapter is built over that list, and drag
	 * moves change it in place.
	 */
	private void setupListRecyclerView()
	{
		mDragListView.setLayoutManager(new LinearLayoutManager(this));
		Item_Adapter listAdapter = new Item_Adapter(this, mItemArray, R.layout.list_item, R.id.drag_item, false);
		mDragListView.setAdapter(listAdapter, true);
		mDragListView.setCanDragHorizontally(false);
		// A custom drag item renders the floating row, so the dragged view shows the same title
		// and colour as the row it came from.
		mDragListView.setCustomDragItem(new MyDragItem(Categories_FragmentActivity_Sortable.this, R.layout.list_item));

		// Only logs the stored order; it does not change any state.
		for(int i=1;i<=10;i++)
		{
			Log.d("stb", "catpos" + i + ": " + settingsprefs.getString("catpos" + i, ""));
		}
	}

	private void initialize()
	{
		mDragListView = (DragListView) findViewById(R.id.drag_list_view);
		if(mDragListView!=null)
			mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
		// A new listener is installed on every call, so each rebuild after adding a category reads
		// the current mItemArray.
		mDragListView.setDragListListener(new DragListView.DragListListenerAdapter()
		{
			@Override
			public void onItemDragStarted(int position)
			{
			}

			@Override
			public void onItemDragEnded(int fromPosition, int toPosition)
			{
				// A drop on the same position changes nothing, so the stored order is left
				// untouched.
				if (fromPosition != toPosition)
				{
					//The last two items stay at the end of the list
					if(toPosition>mItemArray.size()-3)
					{
						Pair<Long, String> draggedItem = mItemArray.get(toPosition);
						mItemArray.remove(toPosition);
						mItemArray.add(mItemArray.size()-2,draggedItem);
					}

					// Rewrites catpos1..catpos(size-2) from the current list order, skipping the
					// two trailing rows. Positions beyond the category count keep whatever value
					// they already had.
					for(int i=0;i<mItemArray.size()-2;i++)
					{
						//New category positions are saved in settings
						String cat = mItemArray.get(i).second;
						settingsprefs.edit().putString("catpos" + (i+1), "cat" + cat).apply();
						Log.d("stb", "save catpos" + (i+1) + " cat" + cat);
					}
				}
			}
		});
		// Rebuilds the list from scratch so repeated calls do not duplicate rows.
		mItemArray = new ArrayList<>();
		int i;

		for(i=1;i<=10;i++)
		{
			// A missing "catposN" defaults to "cat1", and stripping "cat" leaves only the number.
			// A cleared position ("") yields an empty string and is skipped.
			String catnumber= settingsprefs.getString("catpos" + i,"cat1").replace("cat","");
			if(!catnumber.equals(""))
			{
				int cat_number=Integer.parseInt(catnumber);
				// A position is listed only if the category it points at still has a non-empty
				// name.
				if(!settingsprefs.getString("cat"+cat_number,"").equals(""))
				{
					// The row id is the position i, not the category number, so ids stay unique
					// across positions.
					mItemArray.add(new Pair<>((long) i, String.valueOf(cat_number)));
				}
			}
		}
		// After the loop i is 11, so the two trailing rows get ids 12 and 13, which are above any
		// category row id.
		mItemArray.add(new Pair<>((long) (i+1),"111"));
		mItemArray.add(new Pair<>((long) (i+2),"222"));


		setupListRecyclerView();
	}

	/**
	 * Blanks catpos0 to catpos10 so an order that is rewritten afterwards does not mix with old
	 * entries.
	 */
	private void clearCatOrder()
	{
		//Reset row ids for no categories
		int i=0;
		while(i<=10)
		{
			settingsprefs.edit().putString("catpos" + i, "").apply();
			i++;
		}
	}

	/**
	 * Small and normal screens are locked to portrait. Large and xlarge screens keep the default
	 * orientation.
	 */
	private void setOrientation()
	{
		//Set orientation to portrait on small phones
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==(Configuration.SCREENLAYOUT_SIZE_SMALL))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==(Configuration.SCREENLAYOUT_SIZE_NORMAL))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item id 2 is the one matched in onOptionsItemSelected() to open the add dialog.
		menu.add(0,2,0,R.string.add).setIcon(R.drawable.ic_menu_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// Closes with the slide-down transition and informs LifecycleHandler, the same steps
			// as onBackPressed().
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.transition_down);
				LifecycleHandler.activitychange();
				return true;

			// The add flow is chosen by whether all ten name keys catN are filled. If they are,
			// only a limit message is shown.
			case 2:
				//Add category
				//If maximum category number is reached a message occurs
				if(!settingsprefs.getString("cat1", "").equals("") && !settingsprefs.getString("cat2", "").equals("") && !settingsprefs.getString("cat3", "").equals("") && !settingsprefs.getString("cat4","").equals("") && !settingsprefs.getString("cat5","").equals("") && !settingsprefs.getString("cat6","").equals("") && !settingsprefs.getString("cat7","").equals("") && !settingsprefs.getString("cat8","").equals("") && !settingsprefs.getString("cat9","").equals("") && !settingsprefs.getString("cat10","").equals(""))
				{
					final Dialog dialog = new Dialog(this);
					//setting custom layout to dialog
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// Reuses the rename dialog layout as a plain message box: the text field and
					// cancel button are hidden and save turns into an OK button that only
					// dismisses.
					dialog.setContentView(R.layout.rename_dialog);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setCancelable(true);
					setDialogSize(dialog);

					final TextView cancel,save;
					final EditText editText;
					cancel=(TextView)dialog.findViewById(R.id.cancel);
					save=(TextView)dialog.findViewById(R.id.save);
					editText=(EditText)dialog.findViewById(R.id.editText);
					TextView title=(TextView)dialog.findViewById(R.id.title);
					TextView text=(TextView)dialog.findViewById(R.id.text);

					title.setText(getString(R.string.unable_to_add_cat));
					text.setText(getString(R.string.category_limit_message));
					save.setText("OK");
					editText.setVisibility(View.GONE);
					cancel.setVisibility(View.GONE);

					save.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view)
						{
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				else
				{
					//setting custom layout to dialog
					final Dialog dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.category_dialog);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setCancelable(true);
					setDialogSize(dialog);

					final TextView cancel,save;
					final EditText editText;
					cancel=(TextView)dialog.findViewById(R.id.cancel);
					save=(TextView)dialog.findViewById(R.id.save);
					editText=(EditText)dialog.findViewById(R.id.editText);

					//Textfield Titel and text:
					final TextView title=(TextView)dialog.findViewById(R.id.title);
					title.setText(getString(R.string.addcat));

					final TextView text=(TextView)dialog.findViewById(R.id.text);
					text.setText(getString(R.string.whatwouldyouliketotrack));

					final CheckBox morning, noon, evening, dayaverage, reversescale;
					morning=(CheckBox)dialog.findViewById(R.id.morning);
					noon=(CheckBox)dialog.findViewById(R.id.noon);
					evening=(CheckBox)dialog.findViewById(R.id.evening);
					dayaverage=(CheckBox)dialog.findViewById(R.id.dayaverage);
					reversescale=(CheckBox)dialog.findViewById(R.id.reversescale);
					morning.setChecked(true);
					noon.setChecked(true);
					evening.setChecked(true);
					dayaverage.setChecked(true);
					reversescale.setChecked(false);

					//save button must be disabled at the beginning
					save.setEnabled(false);
					save.setTextColor(ContextCompat.getColor(this, R.color.grey));


					editText.addTextChangedListener(new TextWatcher(){
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after){}

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count){
							if(!s.toString().trim().equals(""))
							{
								save.setEnabled(true);
								save.setTextColor(ContextCompat.getColor(Categories_FragmentActivity_Sortable.this,
										R.color.appthemecolor));
							}
							else
							{
								save.setEnabled(false);
								save.setTextColor(ContextCompat.getColor(Categories_FragmentActivity_Sortable.this,
										R.color.grey));
							}
						}

						@Override
						public void afterTextChanged(Editable s) {}
					});

					// Takes the lowest-numbered empty catN slot. Example: cat1 and cat2 set, cat3
					// empty gives "cat3ly", and dropping the last two characters gives the key
					// "cat3".
					save.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view)
						{
							if(settingsprefs.getString("cat1","").equals(""))
								selected="cat1ly";
							else if (settingsprefs.getString("cat2","").equals(""))
								selected="cat2ly";
							else if (settingsprefs.getString("cat3","").equals(""))
								selected="cat3ly";
							else if (settingsprefs.getString("cat4","").equals(""))
								selected="cat4ly";
							else if (settingsprefs.getString("cat5","").equals(""))
								selected="cat5ly";
							else if (settingsprefs.getString("cat6","").equals(""))
								selected="cat6ly";
							else if (settingsprefs.getString("cat7","").equals(""))
								selected="cat7ly";
							else if (settingsprefs.getString("cat8","").equals(""))
								selected="cat8ly";
							else if (settingsprefs.getString("cat9","").equals(""))
								selected="cat9ly";
							else if (settingsprefs.getString("cat10","").equals(""))
								selected="cat10ly";

							// Stores the name as typed, untrimmed. The save button only checked
							// that a trimmed version was non-empty.
							settingsprefs.edit().putString(selected.substring(0,selected.length()-2),editText.getText().toString()).apply();

							//change daytime settings
							settingsprefs.edit().putBoolean(selected.substring(0,selected.length()-2) + "morning", morning.isChecked()).apply();
							settingsprefs.edit().putBoolean(selected.substring(0,selected.length()-2) + "noon", noon.isChecked()).apply();
							settingsprefs.edit().putBoolean(selected.substring(0,selected.length()-2) + "evening", evening.isChecked()).apply();
							settingsprefs.edit().putBoolean(selected.substring(0,selected.length()-2) + "reverse", reversescale.isChecked()).apply();
							settingsprefs.edit().putBoolean(selected.substring(0,selected.length()-2) + "dayaverage", dayaverage.isChecked()).apply();

							//save current order
							clearCatOrder();
							int i;
							for(i=0;i<mItemArray.size()-2;i++)
							{
								//New category positions are saved in settings
								String cat = mItemArray.get(i).second;
								settingsprefs.edit().putString("catpos" + (i+1), "cat" + cat).apply();
								Log.d("stb", "save catpos" + (i+1) + " cat" + cat);
							}
							// After the loop i equals the category count, so the new category goes
							// to the next free position. Example: three categories fill catpos1..3
							// and "cat3" goes to catpos4.
							settingsprefs.edit().putString("catpos" + (i+1), selected.substring(0,selected.length()-2)).apply();
							Log.d("stb", "save catpos" + (i+2) + " " + selected.substring(0, selected.length()-2));

							int i2=1;
							while (i2<=10)
							{
								Log.d("stb", "catpos" + i2 + ": " + settingsprefs.getString("catpos" + i2, ""));
								i2++;
							}

							// Rebuilds the list from the preferences just written, so the new
							// category shows up in the last category position.
							initialize();

							dialog.dismiss();
						}
					});

					cancel.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View view)
						{
							dialog.dismiss();
						}
					});

					dialog.show();
				}

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * On large and xlarge screens the dialog width is 70% of the shorter display side. Example: a
	 * 1600×2560 portrait display gives round(1600×0.7) = 1120 px. Other screens use the full
	 * width. Height always wraps the content.
	 */
	private void setDialogSize(Dialog dialog)
	{
		//Manually set size of dialogs
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==(Configuration.SCREENLAYOUT_SIZE_LARGE)
				||(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==(Configuration.SCREENLAYOUT_SIZE_XLARGE))
		{
			Display display=this.getWindowManager().getDefaultDisplay();

			int dialogwidth;
			Point size=new Point();
			display.getSize(size);
			int width=size.x;
			int height=size.y;
			if(width>height)
			{
				dialogwidth=(int)Math.round(height*0.7);
			}
			else
			{
				dialogwidth=(int)Math.round(width*0.7);
			}
			dialog.getWindow().setLayout(dialogwidth, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		else
		{
			//Make dialog match screen width
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * When password protection is on and no login is active, it opens Login_Activity with
	 * "resume"="Categories" and closes this screen.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		SharedPreferences prefs=this.getSharedPreferences("SETTINGS",0);
		if(prefs.getBoolean("passwordprotection",false))
		{
			if(LifecycleHandler.isLoggedin())
				LifecycleHandler.activityresumed();
			else
			{
				Intent intent= new Intent(Categories_FragmentActivity_Sortable.this,Login_Activity.class);
				intent.putExtra("resume","Categories");
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}

		}
	}

	/**
	 * Sets "restart" in the "CAL" preferences on every pause, then works out the reminder state
	 * from the category daytime flags.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		SharedPreferences calprefs=getSharedPreferences("CAL",0);
		calprefs.edit().putBoolean("restart",true).apply();

		//MORNING
		if(!settingsprefs.getBoolean("cat1morning",true) && !settingsprefs.getBoolean("cat2morning",true)
				&& !settingsprefs.getBoolean("cat3morning",true) && !settingsprefs.getBoolean("cat4morning",true)
				&& !settingsprefs.getBoolean("cat5morning",true) &&!settingsprefs.getBoolean("cat6morning",true)
				&& !settingsprefs.getBoolean("cat7morning",true) && !settingsprefs.getBoolean("cat8morning",true)
				&& !settingsprefs.getBoolean("cat9morning",true) &&!settingsprefs.getBoolean("cat10morning",true))
		{
			settingsprefs.edit().putBoolean("morningdeactivated", true).apply();
			settingsprefs.edit().putBoolean("remindermorning", false).apply();
			//Cancel alarm
			cancelMorningReminder();
		}
		else
			settingsprefs.edit().putBoolean("morningdeactivated",false).apply();

		//NOON
		if(!settingsprefs.getBoolean("cat1noon",true) && !settingsprefs.getBoolean("cat2noon",true)
				&& !settingsprefs.getBoolean("cat3noon",true) && !settingsprefs.getBoolean("cat4noon",true)
				&& !settingsprefs.getBoolean("cat5noon",true) && !settingsprefs.getBoolean("cat6noon",true)
				&& !settingsprefs.getBoolean("cat7noon",true) && !settingsprefs.getBoolean("cat8noon",true)
				&& !settingsprefs.getBoolean("cat9noon",true) && !settingsprefs.getBoolean("cat10noon",true))
		{
			settingsprefs.edit().putBoolean("noondeactivated", true).apply();
			settingsprefs.edit().putBoolean("remindernoon", false).apply();
			cancelNoonReminder();
		}
		else
			settingsprefs.edit().putBoolean("noondeactivated", false).apply();

		//EVENING
		if(!settingsprefs.getBoolean("cat1evening",true) && !settingsprefs.getBoolean("cat2evening",true)
				&& !settingsprefs.getBoolean("cat3evening",true) && !settingsprefs.getBoolean("cat4evening",true)
				&& !settingsprefs.getBoolean("cat5evening",true) && !settingsprefs.getBoolean("cat6evening",true)
				&& !settingsprefs.getBoolean("cat7evening",true) && !settingsprefs.getBoolean("cat8evening",true)
				&& !settingsprefs.getBoolean("cat9evening",true) && !settingsprefs.getBoolean("cat10evening",true))
		{
			settingsprefs.edit().putBoolean("eveningdeactivated", true).apply();
			settingsprefs.edit().putBoolean("reminderevening", false).apply();
			//Cancel alarm
			cancelEveningReminder();
		}
		else
			settingsprefs.edit().putBoolean("eveningdeactivated", false).apply();


		// Reads back the three flags written just above. Only when every daytime is unused are
		// reminders switched off as a whole and all three alarms cancelled.
		if (settingsprefs.getBoolean("morningdeactivated",false)&&settingsprefs.getBoolean("noondeactivated",false)&&settingsprefs.getBoolean("eveningdeactivated",false))
		{
			settingsprefs.edit().putBoolean("activatereminders", false).apply();
			settingsprefs.edit().putBoolean("remindersdeactivated", true).apply();
			cancelMorningReminder();
			cancelNoonReminder();
			cancelEveningReminder();
		}
		else
			settingsprefs.edit().putBoolean("remindersdeactivated", false).apply();
	}

	/**
	 * Builds a PendingIntent with request code 111 and an AlarmReceiver intent so that
	 * AlarmManager.cancel() can match the pending morning alarm. The match depends on the request
	 * code and the intent's component and action, not on the extras.
	 */
	private void cancelMorningReminder()
	{
		Calendar cal= Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY,getDayTime(NOON,HOUR));
		cal.set(Calendar.MINUTE, getDayTime(NOON, MIN));
		cal.set(Calendar.SECOND, 0);

		int id = 111;

		Intent alarmintent=new Intent(getApplicationContext(),AlarmReceiver.class);
		alarmintent.putExtra("title", getString(R.string.howwasyourmorning));
		alarmintent.putExtra("note", getString(R.string.app_name));
		alarmintent.putExtra("alarmNumber", 1);
		PendingIntent sender=PendingIntent.getBroadcast(getApplicationContext(), id,alarmintent,PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * Same cancel scheme as the morning one, using request code 222 for the noon alarm.
	 */
	private void cancelNoonReminder()
	{
		Calendar cal= Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY,getDayTime(EVE,HOUR));
		cal.set(Calendar.MINUTE, getDayTime(EVE, MIN));
		cal.set(Calendar.SECOND, 0);

		int id = 222;

		Intent alarmintent=new Intent(getApplicationContext(),AlarmReceiver.class);
		alarmintent.putExtra("title", getString(R.string.howwasyournoon));
		alarmintent.putExtra("note", getString(R.string.app_name));
		alarmintent.putExtra("alarmNumber", 2);
		PendingIntent sender=PendingIntent.getBroadcast(getApplicationContext(), id,alarmintent,PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * Same cancel scheme as the morning one, using request code 333 for the evening alarm.
	 */
	private void cancelEveningReminder()
	{
		Calendar cal= Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY,getDayTime(NIGHT,HOUR));
		cal.set(Calendar.MINUTE, getDayTime(NIGHT, MIN));
		cal.set(Calendar.SECOND, 0);

		int id = 333;

		Intent alarmintent=new Intent(getApplicationContext(),AlarmReceiver.class);
		alarmintent.putExtra("title", getString(R.string.howwasyourevening));
		alarmintent.putExtra("note", getString(R.string.app_name));
		alarmintent.putExtra("alarmNumber", 3);
		PendingIntent sender=PendingIntent.getBroadcast(getApplicationContext(), id,alarmintent,PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * Reads the stored "HH:MM" text for a daytime, falling back to 12:00, 18:00 or 22:00 when it
	 * is missing. It returns one part: for "18:30", HOUR gives 18 and MIN gives 30. Callers only
	 * pass NOON, EVE or NIGHT.
	 */
	private int getDayTime(String daytime, String hourmin)
	{
		String combined="";
		int time=0;


		switch(daytime)
		{
			case NOON:
				combined=settingsprefs.getString("noondaytimes","12:00");
				break;
			case EVE:
				combined=settingsprefs.getString("eveningdaytimes","18:00");
				break;
			case NIGHT:
				combined=settingsprefs.getString("nightdaytimes","22:00");
				break;
			default:
				break;
		}

		switch(hourmin)
		{
			case HOUR:
				time= Integer.parseInt(combined.split(":")[0]);
				break;
			case MIN:
				time= Integer.parseInt(combined.split(":")[1]);
				break;
			default:
				break;
		}
		return time;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.no_change, R.anim.transition_down);
		LifecycleHandler.activitychange();
	}

	/**
	 * Re-inflates the layout and runs setup() again, which reapplies the orientation rule and
	 * rebuilds the list from the stored order.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		LifecycleHandler.activitychange();
		setContentView(R.layout.categories_layout_sortable);
		setup();
	}

	/**
	 * Fills the floating drag view from the row that was pressed, copying its title text and its
	 * colour drawable.
	 */
	private static class MyDragItem extends DragItem
	{
		public MyDragItem(Context context, int layoutId)
		{
			super(context, layoutId);
		}

		@Override
		public void onBindDragView(View clickedView, View dragView)
		{
			CharSequence text = ((TextView) clickedView.findViewById(R.id.cat_title)).getText();
			((TextView) dragView.findViewById(R.id.cat_title)).setText(text);
			Drawable myIcon = ((ImageView) clickedView.findViewById(R.id.cat_color)).getDrawable();
			((ImageView) dragView.findViewById(R.id.cat_color)).setImageDrawable(myIcon);
		}
	}
}
