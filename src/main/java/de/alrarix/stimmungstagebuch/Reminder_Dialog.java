/*
 * Activity whose only behavior is showing the reminder_dialog_frame layout when it is created.
 */
package de.alrarix.stimmungstagebuch;

import android.app.Activity;
import android.os.Bundle;

public class Reminder_Dialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_dialog_frame);

    }
}
