package de.alrarix.stimmungstagebuch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * The password lock. A screen whose onResume finds password protection on and no login starts
 * this with the extra "resume" (Main, Calendar, Analysis, Categories, Introduction, Settings or
 * About) and finishes itself. The typed password is ciphered as at setup in
 * Introduction_FragmentActivity and compared with LOGIN "encodedpassword"; the stored security
 * question and answer are compared the same way. Nothing is decoded.
 */
public class Login_Activity extends AppCompatActivity {

	private SharedPreferences settingsprefs;
	private SharedPreferences loginprefs;
	private String selectedquestion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		settingsprefs = getSharedPreferences("SETTINGS", 0);
		loginprefs = getSharedPreferences("LOGIN", 0);

		final EditText password = (EditText) findViewById(R.id.loginpassword);
		final Button login = (Button) findViewById(R.id.loginbutton);
		TextView forgot = (TextView) findViewById(R.id.forgotpassword);
		final LinearLayout securitylayout = (LinearLayout) findViewById(R.id.securitylayout);
		Spinner spinner = (Spinner) findViewById(R.id.securityspinner);
		final EditText answer = (EditText) findViewById(R.id.securityanswer);
		Button answerok = (Button) findViewById(R.id.securityok);

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String typed = password.getText().toString();
				if (typed.equals("")) {
					password.setError(getString(R.string.emptyfielderror));
				} else if (passwordRight(typed)) {
					login();
				} else {
					password.setError(getString(R.string.loginscreen_wrongpassword));
				}
			}
		});

		password.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					login.performClick();
					return true;
				}
				return false;
			}
		});

		// Fast login: in as soon as the typed text is the password, without the button
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (settingsprefs.getBoolean("fastlogin", false) && passwordRight(s.toString())) {
					login();
				}
			}
		});

		// Forgotten password: the question and answer stored at setup let the user in
		forgot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				securitylayout.setVisibility(securitylayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.security_questions, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				selectedquestion = parent.getItemAtPosition(pos).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		answerok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (answer.getText().toString().equals("")) {
					answer.setError(getString(R.string.emptyfielderror));
					return;
				}
				// The same key strings as at setup in Introduction_FragmentActivity
				String keypin2 = "KEYPIN2_PLACEHOLDER";
				String keypin3 = "KEYPIN3_PLACEHOLDER";
				try {
					if (Introduction_FragmentActivity.cipher(keypin2, selectedquestion).equals(loginprefs.getString("encodedquestion", ""))
							&& Introduction_FragmentActivity.cipher(keypin3, answer.getText().toString()).equals(loginprefs.getString("encodedanswer", ""))) {
						login();
					} else {
						answer.setError(getString(R.string.loginscreen_wronganswer));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private boolean passwordRight(String typed) {
		// The same key string as at setup in Introduction_FragmentActivity
		String keypin = "KEYPIN_PLACEHOLDER";
		try {
			return Introduction_FragmentActivity.cipher(keypin, typed).equals(loginprefs.getString("encodedpassword", ""));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Marks the change as logged in, so the next screen's onResume lets the user through, and
	 * opens the screen named by "resume".
	 */
	private void login() {
		String resume = getIntent().getStringExtra("resume");
		if (resume == null) {
			resume = "Main";
		}
		Intent intent;
		switch (resume) {
			case "Calendar":
				intent = new Intent(this, Calendar_AppCompatActivity.class);
				break;
			case "Analysis":
				intent = new Intent(this, Analyse_Activity.class);
				break;
			case "Categories":
				intent = new Intent(this, Categories_FragmentActivity_Sortable.class);
				break;
			case "Introduction":
				intent = new Intent(this, Introduction_FragmentActivity.class);
				// Main gives the tutorial this extra while the first launch is not finished
				if (settingsprefs.getBoolean("firstLaunch", true)) {
					intent.putExtra("firstLaunch", true);
				}
				break;
			case "Settings":
				intent = new Intent(this, Settings_FragmentActivity.class);
				break;
			case "About":
				intent = new Intent(this, About_ActionBarActivity.class);
				break;
			default:
				intent = new Intent(this, Main_ActionBarActivity.class);
				break;
		}
		LifecycleHandler.activitychange();
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.no_change, R.anim.transition_down);
	}

	@Override
	public void onBackPressed() {
		// The locked screen is already finished; back leaves the app instead of showing what
		// lies below without the password.
		moveTaskToBack(true);
	}
}
