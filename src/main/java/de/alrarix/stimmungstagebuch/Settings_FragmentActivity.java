/*
 * Binds each control to a key in the SETTINGS preferences and writes every change at once with
 * apply(), so other screens see it on their next read. The auto-backup switch enables the period
 * spinner and asks for storage permission; a new period cancels the existing backup alarm (request
 * code 500) so Main can set it again. The reminder sound comes from the system ringtone picker and
 * returns through onActivityResult, the LED colour comes from a list dialog, and "backup now" goes
 * through Backup_Writer once write permission is granted. LifecycleHandler.activitychange() is
 * called around each hand-off to a system screen and on leaving; onPause flags Main to rebuild,
 * and onResume enforces the password lock.
 */
package de.alrarix.stimmungstagebuch;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * The settings that the other screens read and nothing else writes (SETTINGS prefs):
 * colour-blind mode, auto backup and its period, reminder sound, vibration, LED and its colour,
 * and a backup written now.
 */
public class Settings_FragmentActivity extends AppCompatActivity {

	/**
	 * Matched in onActivityResult so that only the ringtone picker's result is read there.
	 */
	private static final int REQUEST_REMINDER_SOUND = 1;
	/**
	 * Two codes keep the permission results apart: only a grant for 123 writes a backup at once,
	 * and a grant for 124 needs no action because the auto-backup flag is already stored.
	 */
	private static final int PERMISSIONS_REQUEST_READ_WRITE_STORAGE_BACKUP = 123;
	private static final int PERMISSIONS_REQUEST_READ_WRITE_STORAGE_AUTOBACKUP = 124;

	/**
	 * LED colours offered, in the order of R.array.settingsscreen_ledcolors; the first is the
	 * default that AlarmReceiver uses when none is stored.
	 */
	private static final int[] LED_COLORS = {Color.parseColor("#ff3a61b1"), Color.RED, Color.GREEN, Color.YELLOW,
			Color.CYAN, Color.MAGENTA, Color.WHITE};

	/**
	 * Set in onCreate before any listener can run; every listener below reads and writes it.
	 */
	private SharedPreferences settingsprefs;
	/**
	 * Kept as fields because onActivityResult and the colour dialog update them after onCreate has
	 * returned.
	 */
	private TextView soundname;
	private View ledcolorview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		settingsprefs = getSharedPreferences("SETTINGS", 0);

		setTitle(getString(R.string.settingsscreen_title));
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setHomeButtonEnabled(true);
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setDisplayHomeAsUpEnabled(true);
		}

		SwitchCompat colorblind = (SwitchCompat) findViewById(R.id.colorblindtoggle);
		SwitchCompat autobackup = (SwitchCompat) findViewById(R.id.autobackuptoggle);
		final Spinner period = (Spinner) findViewById(R.id.backupperiodspinner);
		View soundrow = findViewById(R.id.soundrow);
		soundname = (TextView) findViewById(R.id.soundname);
		SwitchCompat vibration = (SwitchCompat) findViewById(R.id.vibrationtoggle);
		SwitchCompat led = (SwitchCompat) findViewById(R.id.ledtoggle);
		View ledcolorrow = findViewById(R.id.ledcolorrow);
		ledcolorview = findViewById(R.id.ledcolorview);
		Button backupnow = (Button) findViewById(R.id.backupnow);

		// The stored state is set before the listener is attached, so restoring it writes nothing
		// back; the switches below follow the same order.
		colorblind.setChecked(settingsprefs.getBoolean("colorBlind", false));
		colorblind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settingsprefs.edit().putBoolean("colorBlind", isChecked).apply();
			}
		});

		autobackup.setChecked(settingsprefs.getBoolean("autoBackupActive", false));
		// The period can only be changed while auto backup is on, both on opening and after each
		// toggle.
		period.setEnabled(autobackup.isChecked());
		autobackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settingsprefs.edit().putBoolean("autoBackupActive", isChecked).apply();
				period.setEnabled(isChecked);
				// The alarm writes the backup to external storage, which needs this permission
				if (isChecked && ContextCompat.checkSelfPermission(Settings_FragmentActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					// Called before the system permission dialog takes the foreground, as it is
					// after the ringtone picker is started.
					LifecycleHandler.activitychange();
					ActivityCompat.requestPermissions(Settings_FragmentActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_WRITE_STORAGE_AUTOBACKUP);
				}
			}
		});

		// 0 daily, 1 weekly, 2 monthly (the default everywhere it is read)
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.settingsscreen_periods, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		period.setAdapter(adapter);
		period.setSelection(settingsprefs.getInt("lastAutoBackupPeriod", 2));
		period.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The spinner may report its current selection once it is laid out; since that
				// equals the stored period, this check makes the report a no-op, so opening the
				// screen never cancels the alarm.
				if (pos != settingsprefs.getInt("lastAutoBackupPeriod", 2)) {
					settingsprefs.edit().putInt("lastAutoBackupPeriod", pos).apply();
					// Main keeps a backup alarm that is set; dropping it lets Main set it anew
					// with the new period
					PendingIntent backup = PendingIntent.getBroadcast(Settings_FragmentActivity.this, 500, new Intent(Settings_FragmentActivity.this, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
					if (backup != null) {
						((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(backup);
						// Cancelling the PendingIntent as well makes a later FLAG_NO_CREATE lookup
						// with the same request return null.
						backup.cancel();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		soundname.setText(settingsprefs.getString("reminderSoundName", getString(R.string.none)));
		soundrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sound = settingsprefs.getString("reminderSound", "");
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
				// Empty or "None" (stored for a silent pick) passes null, so the picker opens with
				// no preselected sound; any other value is parsed as the stored URI.
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
						sound.equals("") || sound.equals("None") ? null : Uri.parse(sound));
				startActivityForResult(intent, REQUEST_REMINDER_SOUND);
				LifecycleHandler.activitychange();
			}
		});

		vibration.setChecked(settingsprefs.getBoolean("remindervibration", true));
		vibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settingsprefs.edit().putBoolean("remindervibration", isChecked).apply();
			}
		});

		led.setChecked(settingsprefs.getBoolean("notificationled", true));
		led.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settingsprefs.edit().putBoolean("notificationled", isChecked).apply();
			}
		});

		// ledcolor is an ARGB int, as AlarmReceiver and BootReceiver read it
		ledcolorview.setBackgroundColor(settingsprefs.getInt("ledcolor", LED_COLORS[0]));
		// The tapped row's index picks from LED_COLORS, so the string array must list the same
		// colours in the same order; the stored int and the preview are updated together.
		ledcolorrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(Settings_FragmentActivity.this)
						.setTitle(R.string.settingsscreen_ledcolor)
						.setItems(R.array.settingsscreen_ledcolors, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								settingsprefs.edit().putInt("ledcolor", LED_COLORS[which]).apply();
								ledcolorview.setBackgroundColor(LED_COLORS[which]);
							}
						})
						.show();
			}
		});

		backupnow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked on every tap: without permission the request goes out, and
				// onRequestPermissionsResult writes the backup once it is granted.
				if (ContextCompat.checkSelfPermission(Settings_FragmentActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					LifecycleHandler.activitychange();
					ActivityCompat.requestPermissions(Settings_FragmentActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_WRITE_STORAGE_BACKUP);
				} else {
					backupNow();
				}
			}
		});
	}

	/**
	 * Backup_Writer returns the written file, e.g. <external storage>/<app
	 * name>/backup/backup_<yyyy-MM-dd>.csv, whose path is shown in a long toast, or null after a
	 * write failure.
	 */
	private void backupNow() {
		File file = Backup_Writer.write(this);
		if (file != null) {
			Toast.makeText(this, getString(R.string.settingsscreen_backupsaved) + "\n" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, getString(R.string.saveingfailed), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// An empty grantResults (an interrupted request) counts as a denial; a grant for the
		// auto-backup code falls through without action.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == PERMISSIONS_REQUEST_READ_WRITE_STORAGE_BACKUP) {
				backupNow();
			}
		} else {
			Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The picked sound's URI string, or "None" (the value AlarmReceiver leaves silent) when
	 * silent is picked; the name is shown here and written into backups.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_REMINDER_SOUND && resultCode == RESULT_OK && data != null) {
			// A null URI is what the picker returns when silent was chosen.
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			String name;
			if (uri == null) {
				settingsprefs.edit().putString("reminderSound", "None").apply();
				name = getString(R.string.none);
			} else {
				settingsprefs.edit().putString("reminderSound", uri.toString()).apply();
				Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
				// If no Ringtone can be made for the URI, the URI string itself becomes the shown
				// name.
				name = ringtone != null ? ringtone.getTitle(this) : uri.toString();
			}
			settingsprefs.edit().putString("reminderSoundName", name).apply();
			soundname.setText(name);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Same close as back: the screen below stays still while this one slides down, then
			// LifecycleHandler is told of the change.
			overridePendingTransition(R.anim.no_change, R.anim.transition_down);
			LifecycleHandler.activitychange();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_change, R.anim.transition_down);
		LifecycleHandler.activitychange();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Main rebuilds its pages and alarms with the new settings when it resumes (the auto
		// backup's when none is set)
		SharedPreferences calprefs = getSharedPreferences("CAL", 0);
		// Written on every pause, whether or not a setting changed.
		calprefs.edit().putBoolean("restart", true).apply();
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = getSharedPreferences("SETTINGS", 0);
		if (prefs.getBoolean("passwordprotection", false)) {
			if (LifecycleHandler.isLoggedin()) {
				LifecycleHandler.activityresumed();
			} else {
				// Login_Activity reopens this class for "Settings"; finishing here keeps the
				// unlocked screen from staying beneath the lock.
				Intent intent = new Intent(this, Login_Activity.class);
				intent.putExtra("resume", "Settings");
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		}
	}
}
