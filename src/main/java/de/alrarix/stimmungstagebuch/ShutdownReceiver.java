/*
 * On every broadcast it receives, stores the current time in milliseconds as shutdownTime in the
 * SETTINGS preferences, using commit so the write finishes before onReceive returns.
 */
package de.alrarix.stimmungstagebuch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ShutdownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences settingsprefs;
        settingsprefs = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        settingsprefs.edit().putLong("shutdownTime", currentTime).commit();
    }
}
