/*
 * Lets the user choose Wi-Fi networks in a two-group expandable list: chosen networks first, then
 * networks that can be added. loadNetworks() rebuilds both groups from the store of chosen SSIDs,
 * from the latest scan results when coarse location is granted, and from the device's configured
 * networks, and it installs a new adapter each time. Row buttons add or remove an SSID in the
 * wifi_list preferences file and in the store, then rebuild the list. The refresh action starts a
 * scan with a one-shot receiver whose broadcast triggers another rebuild, and onStop() reports a
 * changed chosen set to analytics.
 */
package com.renrono.autoworktime.preferences;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrono.autoworktime.R;

import app.daylist.DebugFlags;
import app.daylist.core.ui.WifiNetworkStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class WiFiSelectionPreferencesActivity extends AppCompatActivity {
    /**
     * Lets onRequestPermissionsResult() recognise the location permission request made from
     * loadNetworks().
     */
    private static final int MY_PERMISSIONS_REQUEST_SCAN = 123;

    /**
     * Holds the chosen SSIDs; the row buttons change both its networks set and the preferences
     * file.
     */
    public WifiNetworkStore networkStore;
    /**
     * The receiver currently waiting for scan results, or null; it clears itself after its first
     * broadcast.
     */
    public ScanResultReceiver scanReceiver;
    /**
     * Null until onCreateOptionsMenu() runs, which is why every use of it checks for null first.
     */
    public AnimationDrawable refreshIcon;
    /**
     * Taken in onCreate() and replaced in onStop() after each reported change. Arrays.equals
     * compares it element by element, in order.
     */
    public Object[] previousChosen; // Used in detecting changes to chosen networks
    public FirebaseAnalytics analytics;
    /**
     * Makes loadNetworks() ask for location permission at most once per activity instance, even
     * though the list is rebuilt after every button click and every scan.
     */
    public boolean permissionRequested = false;

    /**
     * One-shot listener for a scan. It stops the refresh animation, rebuilds the list from the new
     * results, then unregisters itself and clears scanReceiver so that later code does not
     * unregister it again.
     */
    public class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (DebugFlags.DEBUG)
                Log.d("WiFi prefs", "received broadcast");

            if (refreshIcon != null)
                refreshIcon.stop();

            loadNetworks();

            if (DebugFlags.DEBUG)
                Log.d("WiFi prefs", "Un-registering receiver");
            unregisterReceiver(this);
            scanReceiver = null;
        }
    }

    /**
     * One row of the list. level is the RSSI in dBm from a scan result. It stays null for entries
     * built from a stored SSID or a configured network, and a null level hides the signal icon.
     */
    public static class NetworkEntry {
        public String ssid;
        public Integer level = null;

        public NetworkEntry(String ssid)
        {
            this.ssid = ssid;
        }

        public NetworkEntry(WifiConfiguration wfc)
        {
            // WifiConfiguration SSIDs are terminated by and begin with a double-quote
            ssid = wfc.SSID.replaceAll("^\"|\"$", "");
        }

        public NetworkEntry(ScanResult scr)
        {
            ssid = scr.SSID;
            level = scr.level;
        }
    }

    /**
     * Serves two groups to the ExpandableListView: group 0 holds selectedNetworks and group 1
     * holds availableNetworks. The child methods treat any other group position as group 1.
     */
    public class NetworkListAdapter extends BaseExpandableListAdapter {
        public Context context;
        public ArrayList<NetworkEntry> selectedNetworks;
        public ArrayList<NetworkEntry> availableNetworks;
        public LayoutInflater inflater;
        /**
         * Icons ordered from weakest to strongest. The array length sets how many levels
         * calculateSignalLevel() maps an RSSI onto, so the indices run from 0 to 4.
         */
        public int[] signalIcons = {
                R.drawable.ic_wifi_level_0,
                R.drawable.ic_wifi_level_1,
                R.drawable.ic_wifi_level_2,
                R.drawable.ic_wifi_level_3,
                R.drawable.ic_wifi_level_4
        };

        public NetworkListAdapter(Context context, ArrayList<NetworkEntry> availableNetworks, ArrayList<NetworkEntry> selectedNetworks)
        {
            this.context = context;
            this.availableNetworks = availableNetworks;
            this.selectedNetworks = selectedNetworks;
            this.inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            ArrayList<NetworkEntry> networks = groupPosition == 0 ? selectedNetworks : availableNetworks;
            return networks.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Combines the group and child positions; the IDs are not stable (see hasStableIds())
            return (-1 * groupPosition) + childPosition;
        }

        /**
         * Rows are recycled, so every bind resets the text, icon visibility, button tag, label and
         * click listener; a recycled row keeps nothing from the network it showed before.
         */
        @Override
        public View
        getChildView(int groupPosition, int childPosition, boolean isLastChild,
                     View convertView, ViewGroup parent) {
            ArrayList<NetworkEntry> networks = groupPosition == 0 ? selectedNetworks : availableNetworks;

            if (convertView == null) {
                if (DebugFlags.DEBUG)
                    Log.d("WiFi prefs", "getChildView() Inflated view for " +
                        networks.get(childPosition).ssid + " group " +
                        groupPosition);
                convertView = inflater.inflate(R.layout.wifi_selection_preferences_rowlayout,
                        parent, false);
            }
            else if (DebugFlags.DEBUG)
                Log.d("WiFi prefs", "getChildView() Converting view for " +
                        networks.get(childPosition).ssid + " group " +
                        groupPosition);

            TextView textName = (TextView) convertView.findViewById(R.id.textSSID);
            textName.setText(networks.get(childPosition).ssid);
            Integer signalLevel = networks.get(childPosition).level;
            ImageView imageLevel = convertView.findViewById(R.id.image_wifi_level);
            if (signalLevel != null) {
                imageLevel.setVisibility(View.VISIBLE);
                // Maps the RSSI onto 0..4. A strong signal such as -50 dBm lands on the top icon,
                // and a very weak one gives index 0.
                int level = WifiManager.calculateSignalLevel(signalLevel, signalIcons.length);
                imageLevel.setImageResource(signalIcons[level]);
                if (DebugFlags.DEBUG)
                    Log.v("WiFi prefs",
                            String.format("Signal level: %d, index: %d", signalLevel, level));
            }
            else
                imageLevel.setVisibility(View.GONE);

            Button b = (Button) convertView.findViewById(R.id.buttonAdd);
            // The tag carries the SSID to the click handler, which reads the network from the
            // clicked view rather than from childPosition.
            b.setTag(networks.get(childPosition).ssid);
            final String buttonText;
            if (groupPosition == 0) {
                // Selected networks
                buttonText = getResources().getString(R.string.text_wifi_remove);
                b.setContentDescription(getString(R.string.text_button_remove_network));
            }
            else {
                // Available networks
                buttonText = getResources().getString(R.string.text_wifi_add);
                b.setContentDescription(getString(R.string.text_button_add_network));
            }
            b.setText(buttonText);
            // Add or remove is decided by comparing the label captured at bind time with the add
            // string. Adding stores the SSID as a key with an empty value in the wifi_list
            // preferences file, the same file the backup agent backs up. Removing deletes that
            // key. apply() writes the file in the background, while the in-memory store changes at
            // once. In both cases the whole list is then rebuilt with a new adapter.
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if (buttonText.equals(getResources().getString(R.string.text_wifi_add)))
                    {
                        String ssid = (String) view.getTag();
                        if (DebugFlags.DEBUG)
                            Log.d("WiFiPrefsConfig", "addItem() " + ssid);
                        SharedPreferences.Editor editor = context.
                                getSharedPreferences("autoworktime.preferences.wifi_list",
                                        Context.MODE_PRIVATE).edit();
                        editor.putString(ssid, "");
                        networkStore.networks.add(ssid);
                        editor.apply();
                    }
                    else
                    {
                        String ssid = (String) view.getTag();
                        if (DebugFlags.DEBUG)
                            Log.d("WiFiPrefsConfig", "removeItem() " + ssid);
                        SharedPreferences.Editor editor = context.
                                getSharedPreferences("autoworktime.preferences.wifi_list",
                                        Context.MODE_PRIVATE).edit();
                        editor.remove(ssid);
                        networkStore.networks.remove(ssid);
                        editor.apply();
                    }

                    reloadNetworks(WiFiSelectionPreferencesActivity.this);
                }
            });

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            ArrayList<NetworkEntry> networks = groupPosition == 0 ? selectedNetworks : availableNetworks;
            return networks.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            ArrayList<NetworkEntry> networks = groupPosition == 0 ? selectedNetworks : availableNetworks;
            return networks;
        }

        /**
         * Always two groups, even when one of them has no children.
         */
        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.
                        inflate(R.layout.wifi_selection_preferences_grouplayout,
                                parent, false);
            }

            TextView textGroupTitle = convertView.
                    findViewById(R.id.textGroupTitle);

            if ( textGroupTitle != null )
            {
                textGroupTitle.
                        setText(groupPosition == 0 ?
                                R.string.text_wifi_selected_networks
                                : R.string.text_wifi_available_networks);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Rows are not selectable, so all interaction goes through each row's button.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Rebuilds the list from scratch. LinkedHashMaps keyed by SSID put each network in only one
     * group and keep insertion order. Chosen networks therefore appear in the store's order, and
     * available ones show scan results strongest first, followed by configured networks sorted by
     * name. Without a WifiManager the list stays as it was.
     */
    public final void loadNetworks()
    {
        WifiManager wfm = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wfm == null)
            return;

        // Collect a list of nearby networks, as perceived by scanning
        // if we have permissions granted to scan for them. Keep a copy of
        // the scan result and signal level data.
        List<ScanResult> availNetworks = null;
        LinkedHashMap<String, NetworkEntry> availableBySSID = new LinkedHashMap<>();
        LinkedHashMap<String, NetworkEntry> selectedBySSID = new LinkedHashMap<>();

        // Populate the selected networks from the store of chosen networks
        Set<String> allChosenNetworks = networkStore.getNetworks();
        for (String SSID : allChosenNetworks)
        {
            selectedBySSID.put(SSID, new NetworkEntry(SSID));
        }

        if ( ContextCompat.
                checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED )
        {
            availNetworks = wfm.getScanResults();

            if ( availNetworks != null )
            {
                // Sort the scan results in order of decreasing signal strength
                Collections.sort(availNetworks, new Comparator<ScanResult>() {
                    @Override
                    public int compare(ScanResult sr1, ScanResult sr2) {
                                return Integer.compare(sr2.level, sr1.level);
                    }
                });

                // Because the results are sorted, the first result seen for an SSID is its
                // strongest, and the containsKey check keeps only that one in the available group.
                for ( ScanResult sr : availNetworks )
                {
                    // If this scan result is for a chosen network, we want to
                    // replace the generated NetworkEntry with this one in order
                    // to capture the signal level
                    NetworkEntry entry = new NetworkEntry(sr);
                    if ( selectedBySSID.containsKey( sr.SSID ) )
                        selectedBySSID.put(sr.SSID, entry);
                    else if (!availableBySSID.containsKey(sr.SSID))
                        availableBySSID.put(sr.SSID, entry);
                }
            }
        }
        else if (!permissionRequested)
        {
            // Request required permission from the user, once for this screen
            permissionRequested = true;
            // The request is asynchronous. This pass goes on with configured networks only, and
            // onRequestPermissionsResult() reloads the list if the user grants access.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_SCAN);
        }

        // Use the list of configured networks to add any additional networks
        // that haven't been found by the scan
        List<WifiConfiguration> configuredNets = wfm.getConfiguredNetworks();
        // Sort the configured networks in order of name
        if ( configuredNets != null )
        {
            Collections.sort(configuredNets, new Comparator<WifiConfiguration>() {
                @Override
                public int compare(WifiConfiguration wfc1, WifiConfiguration wfc2) {
                    // Sorts by the raw SSID, which still has its surrounding quotes, ignoring
                    // case.
                    return wfc1.SSID.compareToIgnoreCase(wfc2.SSID);
                }
            });

            for ( WifiConfiguration wfc : configuredNets )
            {
                // Skip networks that are already listed in either group
                NetworkEntry entry = new NetworkEntry(wfc);
                String SSID = entry.ssid;
                if ( selectedBySSID.containsKey(SSID) ||
                     availableBySSID.containsKey(SSID) )
                    continue;

                availableBySSID.put(SSID, entry);
            }
        }

        // Derive separate collections of "available" and "selected" networks
        ArrayList<NetworkEntry> availEntries = new ArrayList<>(availableBySSID.values());
        ArrayList<NetworkEntry> selEntries = new ArrayList<>(selectedBySSID.values());

        // The adapter holds these two lists directly; the next load builds new lists rather than
        // editing these.
        NetworkListAdapter listAdapter = new NetworkListAdapter(this, availEntries, selEntries);
        ExpandableListView listView = findViewById(R.id.expandableList);
        listView.setAdapter(listAdapter);

        // Keep both groups expanded after setting the new adapter
        listView.expandGroup(0);
        listView.expandGroup(1);
    }

    /**
     * Static entry point the row buttons use to rebuild the given activity's list.
     */
    public static void reloadNetworks(WiFiSelectionPreferencesActivity activity)
    {
        activity.loadNetworks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_selection_preferences_layout);

        // The chosen set is captured before any change is made on this screen, so onStop() can
        // tell whether it changed.
        networkStore = WifiNetworkStore.getInstance(this);
        previousChosen = networkStore.getNetworks().toArray();

        analytics = FirebaseAnalytics.getInstance(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        loadNetworks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wifi_selection_preferences_actionbar_menu, menu);
        // Treats the first menu item's icon as an AnimationDrawable, which animates while a
        // requested scan is pending.
        refreshIcon = (AnimationDrawable)menu.getItem(0).getIcon();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Starts a manual scan. Any earlier receiver is unregistered first; an
            // IllegalArgumentException, thrown when it is no longer registered, is printed and
            // ignored. The new receiver is registered before startScan() so the results broadcast
            // is not missed.
            case R.id.action_update:
                if (refreshIcon != null)
                    refreshIcon.start();

                if (scanReceiver != null)
                {
                    try
                    {
                        unregisterReceiver(scanReceiver);
                    }
                    catch ( IllegalArgumentException iae )
                    {
                        iae.printStackTrace();
                    }
                }
                scanReceiver = new ScanResultReceiver();
                if (DebugFlags.DEBUG)
                    Log.d("WiFi prefs", "registering receiver");
                registerReceiver(scanReceiver,
                        new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                WifiManager wfm = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
                if (DebugFlags.DEBUG)
                    Log.d("WiFi prefs", "requesting scan");
                wfm.startScan();

                return true;
            case android.R.id.home:
                // Close the activity when the "Up" button is pressed
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops listening when the screen leaves the foreground, so a pending scan no longer
        // updates the list or stops the animation.
        if (scanReceiver != null)
        {
            try
            {
                if (DebugFlags.DEBUG)
                    Log.d("WiFi prefs", "Un-registering receiver");
                unregisterReceiver(scanReceiver);
            }
            catch ( IllegalArgumentException iae )
            {
                iae.printStackTrace();
            }
        }
        // Request a new scan when leaving the screen
        WifiManager wfm = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
        wfm.startScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only a grant of the location request triggers a reload. A denial leaves the list without
        // scan results, and permissionRequested keeps loadNetworks() from asking again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted permission brings the scan results into the list
        if (requestCode == MY_PERMISSIONS_REQUEST_SCAN && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            loadNetworks();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        analytics.setCurrentScreen(this, getClass().getSimpleName(), null);
    }

    /**
     * Compares the current chosen set with the snapshot and logs the new count, for example
     * variant 3 after adding a third network. The snapshot is then updated so the same change is
     * not reported again on the next stop.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        // Report an analytics event with the number of chosen networks when it has changed
        Object[] chosenSet = networkStore.getNetworks().toArray();
        if (!Arrays.equals(previousChosen, chosenSet))
        {
            if (DebugFlags.DEBUG)
                Log.d("WiFi prefs", "The list of chosen networks has changed");
            previousChosen = chosenSet;
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Preference");
            bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "Number of chosen networks");
            bundle.putInt(FirebaseAnalytics.Param.ITEM_VARIANT, chosenSet.length);
            analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }
    }
}
