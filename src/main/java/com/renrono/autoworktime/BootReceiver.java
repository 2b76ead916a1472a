/*
 * Broadcast receiver whose onReceive only logs, in debug builds, the scan receiver that
 * AutoWorktimeApplication registered. Delivering the broadcast starts the process, which runs the
 * application's onCreate first.
 */
package com.renrono.autoworktime;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.daylist.DebugFlags;

public class BootReceiver extends BroadcastReceiver {

    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent) {
        if (DebugFlags.DEBUG) {
            Log.d("BootReceiver", "BroadcastReceiver: " + AutoWorktimeApplication.wifiScanReceiver);
        }
    }
}
