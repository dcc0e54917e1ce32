/*
 * Shows the app name and a version line under an action bar with an up arrow. Up and back close it
 * with the same downward slide and then call LifecycleHandler.activitychange(). While password
 * protection is on and LifecycleHandler reports no login, onResume hands the screen over to
 * Login_Activity instead.
 */
package de.alrarix.stimmungstagebuch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class About_ActionBarActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);

		setTitle(getString(R.string.aboutscreen_title));
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setHomeButtonEnabled(true);
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setDisplayHomeAsUpEnabled(true);
		}

		TextView name = (TextView) findViewById(R.id.aboutname);
		TextView version = (TextView) findViewById(R.id.aboutversion);
		name.setText(getString(R.string.app_name));
		version.setText(getString(R.string.aboutscreen_version) + " " + getString(R.string.app_version));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Run after finish() so the animation applies to this close: the screen below stays
			// still while this one slides down.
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
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = getSharedPreferences("SETTINGS", 0);
		if (prefs.getBoolean("passwordprotection", false)) {
			if (LifecycleHandler.isLoggedin()) {
				LifecycleHandler.activityresumed();
			} else {
				Intent intent = new Intent(this, Login_Activity.class);
				// Login_Activity maps "About" back to this class after a correct password;
				// finishing here keeps the unlocked screen from sitting beneath the lock.
				intent.putExtra("resume", "About");
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		}
	}
}
