/*
 * Sets up WiFi scanning when the process starts. It keeps the application object in a static field
 * and, on Android O and later, registers WiFiScanResultsReceiver at runtime for scan-result
 * broadcasts. It then asks WifiManager for a first scan.
 */
package com.renrono.autoworktime;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.renrono.autoworktime.wifireceiver.WiFiScanResultsReceiver;

import app.daylist.BaseApplication;
import app.daylist.DebugFlags;

public class AutoWorktimeApplication extends BaseApplication {

    // Receiver for WiFi scan results, registered at runtime on Android O and later
    public static WiFiScanResultsReceiver wifiScanReceiver;

    public static AutoWorktimeApplication instance;

    
    @Override
    public void onCreate() {
        super.onCreate();
        
        instance = (AutoWorktimeApplication) this.getApplicationContext();
        
        if ("true".equals(Settings.System.getString(
                instance.getContentResolver(),
                "firebase.test.lab"))) {
            // running in test lab
        }

        // Android O and later deliver this implicit broadcast only to receivers registered at
        // runtime. The static field lets other code reach the same receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wifiScanReceiver = new WiFiScanResultsReceiver();
            Log.d("AutoWorktimeApplication", "Registering WiFi BroadcastReceiver: " + wifiScanReceiver);
            registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }

        /* Start an initial WiFi scan */
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // getSystemService can return null on devices without WiFi, and the scan is then skipped.
        if (wifiManager != null) {
            if (DebugFlags.DEBUG) {
                Log.d("AutoWorktimeApplication", "Starting scan!");
            }
            wifiManager.startScan();
        }
    }
}
