/*
 * Restores reminder and auto-backup alarms after the device boots, because alarms registered with
 * AlarmManager do not survive a restart. For each enabled part of the day, onReceive rebuilds
 * today's reminder time from settings. If that time fell between the stored shutdown time and now,
 * and the matching database entry is incomplete, it posts a missed-reminder notification. It then
 * schedules the next reminder broadcast to AlarmReceiver. With auto-backup on, it also fires a
 * catch-up backup for a missed slot and schedules the next periodic one; onReceive must fill the
 * context and preference fields first, since every helper reads them.
 */
package de.alrarix.stimmungstagebuch;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BootReceiver extends BroadcastReceiver {
	/**
	 * Set in onReceive and read by entryComplete and setAutoBackupAlarm, so those helpers only
	 * work after onReceive has assigned it.
	 */
	private Context mContext;
	/**
	 * MIN and HOUR pick which half of an "HH:mm" setting getDayTime returns.
	 */
	private static final String MIN = "min";
	private static final String HOUR = "hour";
	/**
	 * NIGHT, EVE and NOON select the preference key getDayTime reads. Morning reminders use NOON's
	 * time, noon reminders use EVE's, and evening reminders use NIGHT's.
	 */
	private static final String NIGHT = "night";
	private static final String EVE = "evening";
	private static final String NOON = "noon";
	/**
	 * SETTINGS preferences, loaded in onReceive; getDayTime and setAutoBackupAlarm depend on it
	 * being non-null.
	 */
	private SharedPreferences settingsprefs;
	/**
	 * Holds the result of the most recent entryComplete call.
	 */
	private boolean entryComplete;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other broadcast action is ignored and nothing is scheduled.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			mContext = context;
			settingsprefs = mContext.getSharedPreferences("SETTINGS", 0);

			Calendar mCalNow = Calendar.getInstance();
			DateFormat reverseDate = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
			// With no stored shutdown time the default 0 makes every reminder time earlier today
			// count as missed while powered off.
			long lastShutDownTime = settingsprefs.getLong("shutdownTime", 0L);
			long now = mCalNow.getTimeInMillis();
			if(settingsprefs.getBoolean("activatereminders", true)) {
				boolean remindermorning = settingsprefs.getBoolean("remindermorning", true);
				boolean remindernoon = settingsprefs.getBoolean("remindernoon", true);
				boolean reminderevening = settingsprefs.getBoolean("reminderevening", true);

				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// One builder is reused for up to three notifications; each block overwrites
				// title, text and ticker, and the light, vibration and sound settings are the same
				// each time.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				Intent notificationIntent = new Intent(context, Main_ActionBarActivity.class);
				notificationIntent.putExtra("notificationOpen", true);
				notificationIntent.putExtra("notificationDateintent",
						reverseDate.format(mCalNow.getTimeInMillis()));
				// Every missed-reminder notification opens the main activity with today's date in
				// yyyy.MM.dd form under request code 1.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, 0);

				// Morning
				if (remindermorning) {
					Calendar mCal = Calendar.getInstance();
					// The morning reminder reads its time from the noondaytimes setting, default
					// 12:00.
					mCal.set(Calendar.HOUR_OF_DAY, getDayTime(NOON, HOUR));
					mCal.set(Calendar.MINUTE, getDayTime(NOON, MIN));
					mCal.set(Calendar.SECOND, 0);

					// Only a reminder time after the last shutdown and before now is treated as
					// missed during the power-off.
					if (mCal.getTimeInMillis() > lastShutDownTime) {
						if (mCal.getTimeInMillis() < now) {
							// set notification if entry not complete
							if (!entryComplete(mCal, 1)) {
								builder.setContentTitle(context.getString(R.string.app_name))
										.setContentText(context.getString(R.string.missedreminder) + ": " + context.getString(R.string.howwasyourmorning))
										.setTicker(context.getString(R.string.missedreminder) + ": " + context.getString(R.string.howwasyourmorning))
										.setSmallIcon(R.drawable.notification_icon).setContentIntent(contentIntent).setAutoCancel(true);
								if (settingsprefs.getBoolean("notificationled", true)) {
									// LED is on 1000 ms and off 4000 ms, colour defaulting to
									// 0xff3a61b1.
									builder.setLights(settingsprefs.getInt("ledcolor", 0xff3a61b1), 1000, 4000);
								}
								// vibrate and sound
								if (settingsprefs.getBoolean("remindervibration", true)) {
									// Pattern: wait 100 ms, vibrate 200 ms, pause 100 ms, vibrate
									// 500 ms.
									builder.setVibrate(new long[] { 100L, 200L, 100L, 500L });
								}
								// An unset reminderSound reads as "None" and plays nothing. A
								// stored empty string falls through to the system default sound,
								// and any other value is parsed as a sound URI.
								if (!settingsprefs.getString("reminderSound", "None").equals("None")) {
									if (!settingsprefs.getString("reminderSound", "").equals("")) {
										builder.setSound(Uri.parse(settingsprefs
												.getString("reminderSound", "")));
									} else {
										builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
									}
								}
								mNotificationManager.notify(1, builder.build());
								// Records the id of the latest missed-reminder notification. If
								// several are posted, the evening one (3) is written last and
								// wins.
								settingsprefs.edit().putInt("notificationnumber", 1).apply();
							}
						}
					}

					// Request codes 111, 222 and 333 keep the three reminder PendingIntents
					// distinct, so scheduling one does not replace another.
					int notificationNumber = 111;

					Intent mNotificationAlarm = new Intent(context, AlarmReceiver.class);
					mNotificationAlarm.putExtra("title", context.getString(R.string.howwasyourmorning));
					mNotificationAlarm.putExtra("note", context.getString(R.string.app_name));
					mNotificationAlarm.putExtra("alarmNumber", 1);
					PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, notificationNumber,
							mNotificationAlarm, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
					AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// A time already passed today moves to tomorrow. For example, at a 14:00 boot
					// a 12:00 reminder is set for 12:00 the next day.
					if (mCal.getTimeInMillis() <= mCalNow.getTimeInMillis()) {
						mCal.add(Calendar.DATE, 1);
					}
					// From KitKat on, plain set may be deferred by the system, so setExact is used
					// there for an on-time reminder.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, mCal.getTimeInMillis(), mPendingIntent);
					} else {
						mAlarmManager.set(AlarmManager.RTC_WAKEUP, mCal.getTimeInMillis(), mPendingIntent);
					}
				}

				// Noon
				if (remindernoon) {
					Calendar mCal = Calendar.getInstance();
					// The noon reminder uses the eveningdaytimes setting, default 18:00.
					mCal.set(Calendar.HOUR_OF_DAY, getDayTime(EVE, HOUR));
					mCal.set(Calendar.MINUTE, getDayTime(EVE, MIN));
					mCal.set(Calendar.SECOND, 0);

					if (mCal.getTimeInMillis() > lastShutDownTime) {
						if (mCal.getTimeInMillis() < now) {
							// set notification if entry not complete
							if (!entryComplete(mCal, 2)) {
								builder.setContentTitle(context.getString(R.string.app_name))
										.setContentText(context.getString(R.string.missedreminder) + ": " + context.getString(R.string.howwasyournoon))
										.setTicker(context.getString(R.string.missedreminder) + ": " + context.getString(R.string.howwasyournoon))
										.setSmallIcon(R.drawable.notification_icon).setContentIntent(contentIntent).setAutoCancel(true);
								if (settingsprefs.getBoolean("notificationled", true)) {
									builder.setLights(settingsprefs.getInt("ledcolor", 0xff3a61b1), 1000, 4000);
								}
								// vibrate and sound
								if (settingsprefs.getBoolean("remindervibration", true)) {
									builder.setVibrate(new long[] { 100L, 200L, 100L, 500L });
								}
								if (!settingsprefs.getString("reminderSound", "None").equals("None")) {
									if (!settingsprefs.getString("reminderSound", "").equals("")) {
										builder.setSound(Uri.parse(settingsprefs
												.getString("reminderSound", "")));
									} else {
										builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
									}
								}
								mNotificationManager.notify(2, builder.build());
								settingsprefs.edit().putInt("notificationnumber", 2).apply();
							}
						}
					}

					int notificationNumber = 222;

					Intent mNotificationAlarm = new Intent(context, AlarmReceiver.class);
					mNotificationAlarm.putExtra("title", context.getString(R.string.howwasyournoon));
					mNotificationAlarm.putExtra("note", context.getString(R.string.app_name));
					mNotificationAlarm.putExtra("alarmNumber", 2);
					PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, notificationNumber,
							mNotificationAlarm, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
					AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					if (mCal.getTimeInMillis() <= mCalNow.getTimeInMillis()) {
						mCal.add(Calendar.DATE, 1);
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, mCal.getTimeInMillis(), mPendingIntent);
					} else {
						mAlarmManager.set(AlarmManager.RTC_WAKEUP, mCal.getTimeInMillis(), mPendingIntent);
					}
				}

				// Evening
				if (reminderevening) {
					Calendar mCal = Calendar.getInstance();
					// The evening reminder uses the nightdaytimes setting, default 22:00.
					mCal.set(Calendar.HOUR_OF_DAY, getDayTime(NIGHT, HOUR));
					mCal.set(Calendar.MINUTE, getDayTime(NIGHT, MIN));
					mCal.set(Calendar.SECOND, 0);

					if (mCal.getTimeInMillis() > lastShutDownTime) {
						if (mCal.getTimeInMillis() < now) {
							// set notification if entry not complete
							if (!entryComplete(mCal, 3)) {
								builder.setContentTitle(context.getString(R.string.app_name))
										.setContentText(context.getString(R.string.missedreminder) + ": " + context.getString(R.string.howwasyourevening))
										.setTicker(context.getString(R.string.missedreminder) + ": " + context.getString(R.string.howwasyourevening))
										.setSmallIcon(R.drawable.notification_icon).setContentIntent(contentIntent).setAutoCancel(true);
								if (settingsprefs.getBoolean("notificationled", true)) {
									builder.setLights(settingsprefs.getInt("ledcolor", 0xff3a61b1), 1000, 4000);
								}
								// vibrate and sound
								if (settingsprefs.getBoolean("remindervibration", true)) {
									builder.setVibrate(new long[] { 100L, 200L, 100L, 500L });
								}
								if (!settingsprefs.getString("reminderSound", "None").equals("None")) {
									if (!settingsprefs.getString("reminderSound", "").equals("")) {
										builder.setSound(Uri.parse(settingsprefs
												.getString("reminderSound", "")));
									} else {
										builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
									}
								}
								mNotificationManager.notify(3, builder.build());
								settingsprefs.edit().putInt("notificationnumber", 3).apply();
							}
						}
					}

					int notificationNumber = 333;

					Intent mNotificationAlarm = new Intent(context, AlarmReceiver.class);
					mNotificationAlarm.putExtra("title", context.getString(R.string.howwasyourevening));
					mNotificationAlarm.putExtra("note", context.getString(R.string.app_name));
					mNotificationAlarm.putExtra("alarmNumber", 3);
					PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, notificationNumber,
							mNotificationAlarm, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
					AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					if (mCal.getTimeInMillis() <= mCalNow.getTimeInMillis()) {
						mCal.add(Calendar.DATE, 1);
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, mCal.getTimeInMillis(), mPendingIntent);
					} else {
						mAlarmManager.set(AlarmManager.RTC_WAKEUP, mCal.getTimeInMillis(), mPendingIntent);
					}

				}
			}

			if(settingsprefs.getBoolean("autoBackupActive", false)) {
				//set backup alarm 0:30 after noon reminder time (whether active or not)
				Calendar mCal = Calendar.getInstance();
				mCal.set(Calendar.HOUR_OF_DAY, getDayTime(NOON, HOUR));
				mCal.set(Calendar.MINUTE, getDayTime(NOON, MIN));
				mCal.add(Calendar.MINUTE, 30);
				mCal.set(Calendar.SECOND, 0);

				// The catch-up backup runs only if that slot passed while the device was off.
				if (mCal.getTimeInMillis() > lastShutDownTime) {
					if (mCal.getTimeInMillis() < now) {
						// set alarm for backup, under its own request code so that the next
						// regular backup alarm (500) set below does not replace it
						int notificationNumber = 501;

						Intent mNotificationAlarm = new Intent(mContext, AlarmReceiver.class);
						mNotificationAlarm.putExtra("alarmNumber", 500); //500 signals the autobackup
						PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext, notificationNumber,
								mNotificationAlarm, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
						AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
						// Clears any pending catch-up alarm with the same request code before
						// setting a new one.
						mAlarmManager.cancel(mPendingIntent);
						Calendar mCal2 = Calendar.getInstance();
						// Only the pre-KitKat branch uses this ten-second delay.
						mCal2.add(Calendar.SECOND, 10);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							// The trigger time is the boot moment itself, already past, so
							// AlarmManager delivers the backup broadcast right away.
							mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, now, mPendingIntent);
						} else {
							mAlarmManager.set(AlarmManager.RTC_WAKEUP, mCal2.getTimeInMillis(), mPendingIntent);
						}
					}
				}

				//refresh autobackup alarm
				setAutoBackupAlarm();

			}
		}
	}

	/**
	 * Parses an "HH:mm" setting: for "18:05", HOUR gives 18 and MIN gives 5. Any daytime other
	 * than the three constants leaves times empty and parseInt throws; an unmatched hourmin
	 * returns 0.
	 */
	private int getDayTime(String daytime, String hourmin) {
		String times = "";
		switch(daytime) {
			case NOON:
				times = settingsprefs.getString("noondaytimes", "12:00");
				break;
			case EVE:
				times = settingsprefs.getString("eveningdaytimes", "18:00");
				break;
			case NIGHT:
				times = settingsprefs.getString("nightdaytimes", "22:00");
				break;
		}
		int value = 0;
		switch(hourmin) {
			case MIN:
				// A stored value with no colon makes index 1 throw ArrayIndexOutOfBoundsException.
				value = Integer.parseInt(times.split(":")[1]);
				break;
			case HOUR:
				value = Integer.parseInt(times.split(":")[0]);
				break;
		}

		return value;
	}

	/**
	 * Sets the entryComplete field as well as returning it. Returns true only if an entry exists
	 * for mCal's date with getTime() equal to alarmNumber, and every category 1 to 10 that has a
	 * non-empty name and is enabled for that part of the day has a value other than 99. Only the first
	 * matching entry is checked. An empty database gives false.
	 */
	private boolean entryComplete(Calendar mCal, int alarmNumber) {
		Context context = mContext;
		// Reads the same SETTINGS file as the field, through a local copy.
		SharedPreferences settingsprefs = context.getSharedPreferences("SETTINGS", 0);
		DateFormat reverseDate = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
		// Every call opens a new handler and loads all entries, then scans them in order.
		DatabaseHandler db = new DatabaseHandler(context);
		List<DBEntry> entrys = db.getAllEntrys();

		// complete unless a missing entry or an empty active category is found
		entryComplete = true;

		if(entrys.size() == 0) {
			entryComplete = false;
		}

		boolean containsEntry = false;
		for(DBEntry dbe : entrys) {
			// Dates are compared as strings, so an entry matches only if its stored date has
			// exactly the yyyy.MM.dd form of the reminder's day.
			if(dbe.getDate().equals(reverseDate.format(mCal.getTimeInMillis())) && dbe.getTime() == alarmNumber) {
				// Each part of the day checks its own enable-key suffix: 1 uses "morning", 2
				// "noon", 3 "evening". Any other alarmNumber leaves containsEntry false.
				if (alarmNumber == 1) {
					containsEntry = true;
					for (int i = 1; i <= 10; i++) {
						// A category with no name is skipped even if it is enabled. Example: cat3
						// named, cat3noon true and getCat(3) == 99 makes a noon entry incomplete.
						if (!settingsprefs.getString("cat" + String.valueOf(i), "").equals("")) {
							if (settingsprefs.getBoolean("cat" + String.valueOf(i) + "morning", false)) {
								if (dbe.getCat(i) == 99) {
									entryComplete = false;
								}
							}
						}
					}
				}
				if(alarmNumber == 2) {
					containsEntry = true;
					for (int i = 1; i <= 10; i++) {
						if (!settingsprefs.getString("cat" + String.valueOf(i), "").equals("")) {
							if (settingsprefs.getBoolean("cat" + String.valueOf(i) + "noon", false)) {
								if (dbe.getCat(i) == 99) {
									entryComplete = false;
								}
							}
						}
					}
				}
				if(alarmNumber == 3) {
					containsEntry = true;
					for (int i = 1; i <= 10; i++) {
						if (!settingsprefs.getString("cat" + String.valueOf(i), "").equals("")) {
							if (settingsprefs.getBoolean("cat" + String.valueOf(i) + "evening", false)) {
								if (dbe.getCat(i) == 99) {
									entryComplete = false;
								}
							}
						}
					}
				}
				// Stops at the first entry matching date and time; later duplicates are never
				// inspected.
				break;
			}
		}
		if(!containsEntry) {
			entryComplete = false;
		}
		return entryComplete;
	}

	/**
	 * Schedules the next periodic backup under request code 500. Its base time is 30 minutes after
	 * the last enabled reminder, or after the night time when reminders are off. If reminders are
	 * on but all three are off, mCal keeps the current time with its seconds.
	 */
	private void setAutoBackupAlarm() {
		int alarmNumber = 500;
		Calendar mCal = Calendar.getInstance();
		if(settingsprefs.getBoolean("activatereminders", true)) {
			if (settingsprefs.getBoolean("reminderevening", true)) {
				//last reminder evening setting
				mCal.set(Calendar.HOUR_OF_DAY, getDayTime(NIGHT, HOUR));
				mCal.set(Calendar.MINUTE, getDayTime(NIGHT, MIN));
				// Calendar.add rolls past midnight: a 23:45 setting gives 00:15 on the next day.
				mCal.add(Calendar.MINUTE, 30);
				mCal.set(Calendar.SECOND, 0);
			} else if(settingsprefs.getBoolean("remindernoon", true)) {
				//last reminder noon setting
				mCal.set(Calendar.HOUR_OF_DAY, getDayTime(EVE, HOUR));
				mCal.set(Calendar.MINUTE, getDayTime(EVE, MIN));
				mCal.add(Calendar.MINUTE, 30);
				mCal.set(Calendar.SECOND, 0);
			} else if(settingsprefs.getBoolean("remindermorning", true)) {
				//last reminder morn setting
				mCal.set(Calendar.HOUR_OF_DAY, getDayTime(NOON, HOUR));
				mCal.set(Calendar.MINUTE, getDayTime(NOON, MIN));
				mCal.add(Calendar.MINUTE, 30);
				mCal.set(Calendar.SECOND, 0);
			}
		} else {
			//reminders not set -> night time
			mCal.set(Calendar.HOUR_OF_DAY, getDayTime(NIGHT, HOUR));
			mCal.set(Calendar.MINUTE, getDayTime(NIGHT, MIN));
			mCal.add(Calendar.MINUTE, 30);
			mCal.set(Calendar.SECOND, 0);
		}

		// Default period 2 is one month. A value outside 0 to 2 adds nothing, leaving the alarm at
		// today's base time. Example: boot on a Monday with nightdaytimes 22:00 and period 1
		// schedules the following Monday at 22:30.
		switch(settingsprefs.getInt("lastAutoBackupPeriod",2)) {
			case 0:
				//period is one day
				mCal.add(Calendar.DATE, 1);
				break;
			case 1:
				//period is one week
				mCal.add(Calendar.DATE, 7);
				break;
			case 2:
				//period is one month
				mCal.add(Calendar.MONTH, 1);
				break;
		}

		Intent notificationAlarm = new Intent(mContext, AlarmReceiver.class);
		notificationAlarm.putExtra("alarmNumber", alarmNumber); //500 signals the autobackup
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext, alarmNumber,
				notificationAlarm, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);

		AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first removes the old backup alarm even when auto-backup is now off, so no
		// stale backup stays scheduled.
		mAlarmManager.cancel(mPendingIntent);

		//now ONLY set alarm if autobackup active
		if (settingsprefs.getBoolean("autoBackupActive", false)) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, mCal.getTimeInMillis(), mPendingIntent);
			} else {
				mAlarmManager.set(AlarmManager.RTC_WAKEUP, mCal.getTimeInMillis(), mPendingIntent);
			}
			DateFormat reverseDate = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
			// Logs only the date part of the scheduled time.
			Log.d("stb", "scheduled next backup at " + reverseDate.format(mCal.getTime()));
		}
	}

}
