/*
 * Handles the app's alarm broadcasts. Alarm codes 1 to 3 check today's diary entry for that time
 * slot and, when it is missing or has unfilled categories, raise a notification and possibly open
 * a reminder dialog; code 500 writes a backup. After either, only the alarm that just fired is set
 * again, at a time read from "HH:mm" strings in the SETTINGS preferences. The fields are filled by
 * onReceive, and every other method reads them, so onReceive must run first.
 */
package de.alrarix.stimmungstagebuch;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Filled in onReceive before any other method runs; the helper methods below all depend on
	 * these three fields.
	 */
	private SharedPreferences settingsprefs;
	private Context appContext;
	private int alarmNumber;	
	/**
	 * Starts true and is only ever set false in alarm(); the dialog and notification steps run
	 * only once it has been cleared.
	 */
	private boolean entryComplete = true;
	
	/**
	 * Keys passed to getDayTime: the first two pick which part of a time to return, the last three
	 * pick which stored boundary time to read.
	 */
	private static final String HOUR	= "hour";
	private static final String MIN		= "min";
	private static final String NIGHT	= "night";
	private static final String NOON	= "noon";
	private static final String EVE		= "evening";

	@Override
	public void onReceive(Context context, Intent intent) {
		appContext=context;
		// A missing extra gives 0, which matches neither branch below, and scheduleNextAlarm then
		// sets nothing for it.
		alarmNumber=intent.getIntExtra("alarmNumber", 0);
		settingsprefs = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE); 
		if(alarmNumber>=1 && alarmNumber<=3){alarm();}else if(alarmNumber==500){Backup_Writer.write(context);}
		// Runs after the work for either code, so the next occurrence is set even when no
		// notification was shown.
		scheduleNextAlarm();
	}
	
	private void alarm(){
		Calendar c = Calendar.getInstance();
		// Today's date in this form is compared with stored entry dates and passed to the
		// activities as the date extra.
		DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
		NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);    	
		int NOTIFICATION_ID_MORNING = 1;
		int NOTIFICATION_ID_NOON    = 2;
		int NOTIFICATION_ID_EVENING = 3;
		DatabaseHandler db = new DatabaseHandler(appContext);
		List<DBEntry> entry = db.getAllEntrys();
		// With no entries at all the day counts as incomplete; the missing-match check after the
		// loop would give the same result.
		if(entry.size()==0){
			entryComplete=false;
		}
		boolean foundEntry =false;
		for (DBEntry cn : entry){
			// Only the entry whose date is today and whose time slot equals the alarm number is
			// checked.
			if(cn.getDate().equals(formatter.format(c.getTimeInMillis())) && cn.getTime()==alarmNumber){
				if(alarmNumber==1){
					foundEntry=true;
					// Walks category slots 1 to 10; a slot counts only if it has a non-empty name
					// and is enabled for mornings, and a stored value of 99 in such a slot marks
					// the entry incomplete.
					for(int i=1; i<=10; i++){
						if(!settingsprefs.getString("cat"+String.valueOf(i), "").equals("")){
							if(settingsprefs.getBoolean("cat"+String.valueOf(i)+"morning", false)){
								if(cn.getCat(i)==99){entryComplete=false;}
							}
						}
					}
				}
				// Same check as the morning branch, using the per-category noon flags.
				if(alarmNumber==2){
					foundEntry=true;
					for(int i=1; i<=10; i++){
						if(!settingsprefs.getString("cat"+String.valueOf(i), "").equals("")){
							if(settingsprefs.getBoolean("cat"+String.valueOf(i)+"noon", false)){
								if(cn.getCat(i)==99){entryComplete=false;}
							}
						}
					}
				}
				// Same check again, using the per-category evening flags.
				if(alarmNumber==3){
					foundEntry=true;
					for(int i=1; i<=10; i++){
						if(!settingsprefs.getString("cat"+String.valueOf(i), "").equals("")){
							if(settingsprefs.getBoolean("cat"+String.valueOf(i)+"evening", false)){
								if(cn.getCat(i)==99){entryComplete=false;}
							}
						}
					}
				}
				// Stops at the first match, so a later duplicate entry for the same date and slot
				// is never examined.
				break;
			}
		}
		// No entry for today in this slot means nothing has been recorded yet, so the reminder is
		// due.
		if(foundEntry==false){entryComplete=false;}
    	Intent resultIntent;
    	// Dialog mode, on by default: tapping the notification opens the dialog, and the dialog is
    	// also started at once when the entry is incomplete.
    	if(settingsprefs.getBoolean("reminderdialog", true)){
			resultIntent = new Intent(appContext, Reminder_Dialog.class);
	    	resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	resultIntent.putExtra("notificationDateintent", formatter.format(c.getTimeInMillis()));
	    	resultIntent.putExtra("alarmNumber", alarmNumber);
			// A second intent without SINGLE_TOP is used for the immediate start, while
			// resultIntent is kept for the notification.
			Intent i=new Intent(appContext, Reminder_Dialog.class);
			i.putExtra("notificationDateintent", formatter.format(c.getTimeInMillis()));
			i.putExtra("alarmNumber", alarmNumber);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);			
			if(entryComplete==false){appContext.startActivity(i);}
		}else{
			// Without the dialog, a tap opens the main activity with the date and slot; the action
			// holds the date string, so intents for different days differ in action, which
			// PendingIntent matching takes into account.
			resultIntent = new Intent(appContext, Main_ActionBarActivity.class);
			resultIntent.putExtra("notificationOpen", true);
			resultIntent.putExtra("notificationDateintent", formatter.format(c.getTimeInMillis()));
			resultIntent.putExtra("alarmNumber", alarmNumber);
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			resultIntent.setAction(formatter.format(c.getTimeInMillis()));
		}
    	// Stored for every slot alarm, whether or not a notification follows.
    	settingsprefs.edit().putInt("notificationnumber", alarmNumber).apply();
    	PendingIntent contentIntent;
    	NotificationCompat.Builder builder;
		// Each slot has its own notification ID, reused as the PendingIntent request code; the old
		// notification is cancelled first, and FLAG_CANCEL_CURRENT replaces any earlier
		// PendingIntent so the extras carry today's date.
		if(alarmNumber==1 && entryComplete==false){
			manager.cancel(NOTIFICATION_ID_MORNING);
			contentIntent =  PendingIntent.getActivity(appContext, NOTIFICATION_ID_MORNING, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder = new NotificationCompat.Builder(appContext);
			builder.setContentTitle(appContext.getString(R.string.app_name))
			               .setContentText(appContext.getString(R.string.howwasyourmorning))
			               .setTicker(appContext.getString(R.string.howwasyourmorning))
			               .setSmallIcon(R.drawable.notification_icon)
			               .setContentIntent(contentIntent);
			   // The LED uses the stored colour or the default, on for 1000 ms and off for 4000
			   // ms.
			   if(settingsprefs.getBoolean("notificationled", true)){
					builder.setLights(settingsprefs.getInt("ledcolor", Color.parseColor("#ff3a61b1")), 1000, 4000);
				}
				if(settingsprefs.getBoolean("remindervibration", true)){
					// Waits 100 ms, vibrates 200 ms, pauses 100 ms, then vibrates 500 ms.
					builder.setVibrate(new long[] {100, 200, 100, 500});
				}
				// A sound is set only when a URI string is stored and it is not the literal
				// "None".
				if(!settingsprefs.getString("reminderSound", "").equals("") && !settingsprefs.getString("reminderSound", "").equals("None") ){
					builder.setSound(Uri.parse(settingsprefs.getString("reminderSound", "")));
				}
				// In dialog mode the notification stays after a tap; otherwise a tap dismisses it.
				if(settingsprefs.getBoolean("reminderdialog", true)){
					builder.setAutoCancel(false);
				}else{
					builder.setAutoCancel(true);
				}
				manager.notify(NOTIFICATION_ID_MORNING, builder.build());
		}
		// Noon slot: the same build as the morning block, with ID 2 and the noon text.
		if(alarmNumber==2 && entryComplete==false){
			manager.cancel(NOTIFICATION_ID_NOON);
			contentIntent =  PendingIntent.getActivity(appContext,NOTIFICATION_ID_NOON, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder= new NotificationCompat.Builder(appContext);
			builder.setContentTitle(appContext.getString(R.string.app_name))
			               .setContentText(appContext.getString(R.string.howwasyournoon))
			               .setTicker(appContext.getString(R.string.howwasyournoon))
			               .setSmallIcon(R.drawable.notification_icon)
			               .setContentIntent(contentIntent);
			if(settingsprefs.getBoolean("notificationled", true)){
				builder.setLights(settingsprefs.getInt("ledcolor", Color.parseColor("#ff3a61b1")), 1000, 4000);
			}
			if(settingsprefs.getBoolean("remindervibration", true)){
				builder.setVibrate(new long[] {100, 200, 100, 500});
			}
			if(!settingsprefs.getString("reminderSound", "").equals("") && !settingsprefs.getString("reminderSound", "").equals("None") ){
				builder.setSound(Uri.parse(settingsprefs.getString("reminderSound", "")));
			}
			if(settingsprefs.getBoolean("reminderdialog", true)){
				builder.setAutoCancel(false);
			}else{
				builder.setAutoCancel(true);
			}
			manager.notify(NOTIFICATION_ID_NOON, builder.build());
		}
		// Evening slot: the same build, with ID 3 and the evening text.
		if(alarmNumber==3 && entryComplete==false){
			manager.cancel(NOTIFICATION_ID_EVENING);
			contentIntent=PendingIntent.getActivity(appContext, NOTIFICATION_ID_EVENING, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder = new NotificationCompat.Builder(appContext);
			builder.setContentTitle(appContext.getString(R.string.app_name))
			               .setContentText(appContext.getString(R.string.howwasyourevening))
			               .setTicker(appContext.getString(R.string.howwasyourevening))
			               .setSmallIcon(R.drawable.notification_icon)
			               .setContentIntent(contentIntent);
			if(settingsprefs.getBoolean("notificationled", true)){
				builder.setLights(settingsprefs.getInt("ledcolor", Color.parseColor("#ff3a61b1")), 1000, 4000);
			}
			if(settingsprefs.getBoolean("remindervibration", true)){
				builder.setVibrate(new long[] {100, 200, 100, 500});
			}
			if(!settingsprefs.getString("reminderSound", "").equals("") && !settingsprefs.getString("reminderSound", "").equals("None") ){
				builder.setSound(Uri.parse(settingsprefs.getString("reminderSound", "")));
			}
			if(settingsprefs.getBoolean("reminderdialog", true)){
				builder.setAutoCancel(false);
			}else{
				builder.setAutoCancel(true);
			}
			manager.notify(NOTIFICATION_ID_EVENING, builder.build());
		}

	}
	
	/**
	 * Sets only the alarm that just fired; code 0 or any other value schedules nothing.
	 */
	private void scheduleNextAlarm(){
		if(alarmNumber==1){setMorningReminder();}
		else if(alarmNumber==2){setNoonReminder();}
		else if(alarmNumber==3){setEveningReminder();}
		else if(alarmNumber==500){setAutoBackupAlarm();}
	}
	
	@SuppressWarnings("deprecation") //setExact was introduced in API19
	private void setAutoBackupAlarm(){
		Calendar cal = Calendar.getInstance();
		// The backup runs 30 minutes after the latest enabled reminder. The evening reminder fires
		// at the night time, the noon one at the evening time and the morning one at the noon
		// time, so a night time of 22:00 gives 22:30.
		if(settingsprefs.getBoolean("activatereminders", true)){
			if(settingsprefs.getBoolean("reminderevening", true)){
				cal.set(Calendar.HOUR_OF_DAY, getDayTime(NIGHT, HOUR));
				cal.set(Calendar.MINUTE, getDayTime(NIGHT, MIN));
				cal.add(Calendar.MINUTE, 30); //30 minutes after the night time
				cal.set(Calendar.SECOND, 0);
			}else if(settingsprefs.getBoolean("remindernoon", true)){
				cal.set(Calendar.HOUR_OF_DAY, getDayTime(EVE, HOUR));
				cal.set(Calendar.MINUTE, getDayTime(EVE, MIN));
				cal.add(Calendar.MINUTE, 30); //30 minutes after the evening time
				cal.set(Calendar.SECOND, 0);
			}else if(settingsprefs.getBoolean("remindermorning", true)){
				cal.set(Calendar.HOUR_OF_DAY, getDayTime(NOON, HOUR));
				cal.set(Calendar.MINUTE, getDayTime(NOON, MIN));
				cal.add(Calendar.MINUTE, 30); //30 minutes after the noon time
				cal.set(Calendar.SECOND, 0);
			}
		}else{
			// With reminders off entirely, the night time plus 30 minutes is used.
			cal.set(Calendar.HOUR_OF_DAY, getDayTime(NIGHT, HOUR));
			cal.set(Calendar.MINUTE, getDayTime(NIGHT, MIN));
			cal.add(Calendar.MINUTE, 30); //30 minutes after the night time
			cal.set(Calendar.SECOND, 0);
		}
		// Period 0 adds one day, 1 adds seven days and 2, the default, adds one month; any other
		// value adds nothing, which can leave a time that is already past.
		switch(settingsprefs.getInt("lastAutoBackupPeriod", 2)){
			case 0: cal.add(Calendar.DAY_OF_MONTH, 1);
					break;
			case 1: cal.add(Calendar.DAY_OF_MONTH, 7);
					break;
			case 2: cal.add(Calendar.MONTH, 1);
					break;
		}
		int id = 500;
		Intent alarmintent = new Intent(appContext, AlarmReceiver.class);
		alarmintent.putExtra("alarmNumber", 500);
		// Request code 500 with FLAG_UPDATE_CURRENT refers to the same PendingIntent on each call,
		// so the cancel below clears any pending backup alarm before it is set again.
		PendingIntent sender = PendingIntent.getBroadcast(appContext, id, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
        AlarmManager am=(AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		// When auto backup is off the alarm stays cancelled; onReceive only sets again the code
		// that fired, so the backup chain stops here.
		if(settingsprefs.getBoolean("autoBackupActive", false)){
	        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);}
	        else{am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);}
			String pattern = "yyyy.MM.dd HH:mm:ss";
			SimpleDateFormat reverseDate = new SimpleDateFormat(pattern, Locale.getDefault());
			Log.d("stb", "scheduled next backup at "+reverseDate.format(cal.getTime()));
		}
	}
	
	/**
	 * Reads the stored "HH:mm" string for the chosen boundary (defaults 12:00, 18:00 and 22:00)
	 * and returns one part of it; for example, "18:30" gives 18 for HOUR and 30 for MIN.
	 */
	private int getDayTime(String daytime, String hourmin){
		String combined="";
		int field=-1;
		int result=0;
		switch (daytime) {
		case NOON:
			combined=settingsprefs.getString("noondaytimes", "12:00");
			break;
		case EVE:
			combined=settingsprefs.getString("eveningdaytimes", "18:00");
			break;
		case NIGHT:
			combined=settingsprefs.getString("nightdaytimes", "22:00");
			break;
		}
		switch (hourmin) {
		case HOUR:
			field=0;
			break;
		case MIN:
			field=1;
			break;
		}
		// An unrecognised hourmin returns 0; a stored value without a colon throws
		// ArrayIndexOutOfBoundsException in the MIN branch, and a non-numeric part throws
		// NumberFormatException.
		switch (field) {
		case 0:
			String[] splittedHour = combined.split(":"); 
			result=Integer.parseInt(splittedHour[0]);
			break;
		case 1:
			String[] splittedMin = combined.split(":"); 
			result=Integer.parseInt(splittedMin[1]);
			break;
		}
		return result;
	}
	
	@SuppressWarnings("deprecation") //setExact was introduced in API19
	private void setMorningReminder(){
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		// The morning reminder is set at the noon boundary time.
		cal.set(Calendar.HOUR_OF_DAY, getDayTime(NOON, HOUR));
		cal.set(Calendar.MINUTE, getDayTime(NOON, MIN));
		cal.set(Calendar.SECOND, 0);
		// A fixed request code of 111 with FLAG_UPDATE_CURRENT makes each call reuse one
		// PendingIntent, so setting or cancelling replaces the single pending morning alarm.
		int id = 111;
		Intent alarmintent = new Intent(appContext, AlarmReceiver.class);
		alarmintent.putExtra("title", appContext.getString(R.string.howwasyourmorning));
		alarmintent.putExtra("note", appContext.getString(R.string.app_name));
		alarmintent.putExtra("alarmNumber", 1);
		PendingIntent sender = PendingIntent.getBroadcast(appContext, id, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
        AlarmManager am=(AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // Turning off reminders as a whole, or just the morning slot, cancels the pending alarm
        // instead of setting it.
        if(settingsprefs.getBoolean("activatereminders", true)){
        	if(settingsprefs.getBoolean("remindermorning", true)){
				// Moves the alarm to tomorrow when today's time is not strictly in the future. An
				// alarm fired at 12:00:00 reaches this check a moment later, so 12:00 today has
				// passed and the next alarm is 12:00 tomorrow.
				if(cal.getTimeInMillis()<=now.getTimeInMillis()){cal.add(Calendar.DAY_OF_MONTH, 1);}
	            // RTC_WAKEUP is a wall-clock time that wakes the device. Each alarm is
	            // one-shot, so the receiver sets the next one every time it fires.
	            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);}
	            else{am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);}
	        }else{am.cancel(sender);}
        }else{am.cancel(sender);}
	}
	
	@SuppressWarnings("deprecation") //setExact was introduced in API19
	private void setNoonReminder(){
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		// The noon reminder fires at the evening boundary time, with request code 222; otherwise
		// it follows setMorningReminder step for step.
		cal.set(Calendar.HOUR_OF_DAY, getDayTime(EVE, HOUR));
		cal.set(Calendar.MINUTE, getDayTime(EVE, MIN));
		cal.set(Calendar.SECOND, 0);
		int id = 222;
		Intent alarmintent = new Intent(appContext, AlarmReceiver.class);
		alarmintent.putExtra("title", appContext.getString(R.string.howwasyournoon));
		alarmintent.putExtra("note", appContext.getString(R.string.app_name));
		alarmintent.putExtra("alarmNumber", 2);
		PendingIntent sender = PendingIntent.getBroadcast(appContext, id, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
        AlarmManager am=(AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if(settingsprefs.getBoolean("activatereminders", true)){
        	if(settingsprefs.getBoolean("remindernoon", true)){
            	if(cal.getTimeInMillis()<=now.getTimeInMillis()){cal.add(Calendar.DAY_OF_MONTH, 1);}
	            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);}
	            else{am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);}
	        }else{am.cancel(sender);}
        }else{am.cancel(sender);}

	}

	@SuppressWarnings("deprecation") //setExact was introduced in API19
	private void setEveningReminder(){
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		// The evening reminder fires at the night boundary time, default 22:00, with request code
		// 333; when it is enabled, the backup time is derived from this same boundary.
		cal.set(Calendar.HOUR_OF_DAY, getDayTime(NIGHT, HOUR));
		cal.set(Calendar.MINUTE, getDayTime(NIGHT, MIN));
		cal.set(Calendar.SECOND, 0);
		int id = 333;
		Intent alarmintent = new Intent(appContext, AlarmReceiver.class);
		alarmintent.putExtra("title", appContext.getString(R.string.howwasyourevening));
		alarmintent.putExtra("note", appContext.getString(R.string.app_name));
		alarmintent.putExtra("alarmNumber", 3);
		PendingIntent sender = PendingIntent.getBroadcast(appContext, id, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
        AlarmManager am=(AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if(settingsprefs.getBoolean("activatereminders", true)){
            if(settingsprefs.getBoolean("reminderevening", true)){
            	if(cal.getTimeInMillis()<=now.getTimeInMillis()){cal.add(Calendar.DAY_OF_MONTH, 1);}
	            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);}
	            else{am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);}
            }else{am.cancel(sender);}
	   }else{am.cancel(sender);}

	}

}
