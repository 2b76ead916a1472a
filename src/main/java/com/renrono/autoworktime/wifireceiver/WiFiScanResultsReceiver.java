/*
 * Decides on each Wi-Fi scan broadcast whether the device is at work, by checking whether any
 * scanned SSID is in the stored set. It acts only when that result differs from the database's
 * last state. It then adds a stamp for the change and, keyed by today's yyyymmdd number, either
 * opens the day on a first arrival or moves its leave time on a departure.
 */
package com.renrono.autoworktime.wifireceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import app.daylist.DebugFlags;
import app.daylist.core.ui.WifiNetworkStore;
import app.daylist.data.TimeReportDatabase;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Turns Wi-Fi scan results into recorded days: a chosen network seen while away is an arrival,
 * none seen any more while at work is a departure.
 */
public class WiFiScanResultsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }
        Set<String> chosen = WifiNetworkStore.getInstance(context).getNetworks();
        boolean atWork = false;
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // The |= keeps atWork true once any result matches. A null result list counts as
                // away.
                atWork |= chosen.contains(result.SSID);
            }
        }

        TimeReportDatabase database = TimeReportDatabase.ensureInstance();
        if (atWork == database.getLastState()) {
            return;
        }
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // For example, 31 March 2025 gives 2025*10000 + 3*100 + 31 = 20250331. MONTH is
        // zero-based, hence the +1.
        int day = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
        if (DebugFlags.DEBUG) Log.d("WiFiScanResultsReceiver", "at work: " + atWork + ", day " + day);

        database.addStamp(now, atWork);
        if (atWork) {
            // The first arrival of the day is the day's original arrive time
            if (!database.hasDay(day)) {
                database.updateDayOriginalTimes(day, now, 0);
            }
        } else if (database.hasDay(day)) {
            database.updateDayLeave(day, now);
        }
    }
}
