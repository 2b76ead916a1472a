/*
 * Tests that Wi-Fi scan results drive recording and that the selection screen manages the chosen
 * networks. A chosen network is a key in the WIFI_LIST preferences. seeNetworks() sets the
 * shadow's scan results and broadcasts that they are ready, so the app's receiver compares them
 * with the chosen keys. Seeing a chosen network records an arrival and losing it records a leave.
 * Both are counted as rows in time_stamp_entries.
 */
package com.renrono.autoworktime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renrono.autoworktime.preferences.WiFiSelectionPreferencesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.daylist.DayEntry;
import app.daylist.data.TimeReportDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WifiRecordingTest extends AppTestBase {
    /**
     * Only the keys of this preferences file count as chosen SSIDs, so choose() stores an empty
     * string as the value.
     */
    private static final String WIFI_LIST = "autoworktime.preferences.wifi_list";

    private static void seeNetworks(String... ssids) {
        // Setting the results alone changes nothing in the app; the broadcast after it is what
        // makes the app read them.
        setScanResults(ssids);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        settle();
    }

    private static void setScanResults(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            result.level = -50;
            results.add(result);
        }
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(results);
    }

    private static void choose(String ssid) {
        RuntimeEnvironment.getApplication().getSharedPreferences(WIFI_LIST, Context.MODE_PRIVATE)
                .edit().putString(ssid, "").apply();
    }

    /**
     * Calendar months start at 0, hence the +1. For example, 31 March 2025 gives 2025*10000 +
     * 3*100 + 31 = 20250331.
     */
    private static int today() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
    }

    private static long stamps() {
        // This reads the static TimeReportDatabase.database field, so each test calls
        // ensureInstance before counting.
        return DatabaseUtils.queryNumEntries(TimeReportDatabase.database, "time_stamp_entries");
    }

    @Test
    public void scanResultsRecordArrivalAndLeave() {
        choose("Office");
        seeNetworks("Cafe", "Office");
        TimeReportDatabase database = TimeReportDatabase.ensureInstance();
        DayEntry day = database.getDay(today());
        assertTrue(day.originalArrive > 0);
        assertEquals(0, day.originalLeave);
        assertTrue(database.getLastState());
        // The first arrival opens the day with no leave, marks the last state as at work and
        // writes one stamp.
        assertEquals(1, stamps());

        // The main screen shows the day, with "at work" as its leave; the host's clock is set to today
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        TextView leave = loadedPage(start()).listView.getChildAt(0).findViewById(R.id.textLeave);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_at_work), leave.getText().toString().trim());

        seeNetworks("Office");
        // Seeing the chosen network again while already at work adds no stamp.
        assertEquals(1, stamps());
        seeNetworks("Cafe");
        day = database.getDay(today());
        // The leave may equal the arrival, since both can fall in the same millisecond.
        assertTrue(day.originalLeave >= day.originalArrive);
        assertFalse(database.getLastState());
        assertEquals(2, stamps());
    }

    @Test
    public void otherNetworksRecordNothing() {
        choose("Office");
        seeNetworks("Cafe", "Home");
        // Neither network is chosen, so no day row and no stamp are created.
        assertNull(TimeReportDatabase.ensureInstance().getDay(today()));
        assertEquals(0, stamps());
    }

    /**
     * Only rows that are laid out are searched. Group headers have no textSSID view, hence the
     * null check. An SSID not shown gives null, and clicking that null button would throw.
     */
    private static Button rowButton(ExpandableListView list, String ssid) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.textSSID);
            if (name != null && ssid.equals(name.getText().toString())) {
                return row.findViewById(R.id.buttonAdd);
            }
        }
        return null;
    }

    @Test
    public void selectionScreenChoosesAndRemovesNetworksAndRefreshes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        seeNetworks("Office", "Cafe");
        WiFiSelectionPreferencesActivity activity = Robolectric.setupActivity(WiFiSelectionPreferencesActivity.class);
        settle();
        ExpandableListView list = activity.findViewById(R.id.expandableList);

        // Adding stores the SSID as a key and moves it into group 0, which lists the chosen
        // networks.
        rowButton(list, "Office").performClick();
        settle();
        assertTrue(activity.getSharedPreferences(WIFI_LIST, Context.MODE_PRIVATE).contains("Office"));
        // The list view is looked up again after the change, and the row button now reads
        // "Remove".
        ExpandableListView reloaded = activity.findViewById(R.id.expandableList);
        assertEquals(1, reloaded.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Remove", rowButton(reloaded, "Office").getText().toString());

        rowButton(reloaded, "Office").performClick();
        settle();
        assertFalse(activity.getSharedPreferences(WIFI_LIST, Context.MODE_PRIVATE).contains("Office"));
        // Removing empties group 0 again, and the same row's button reads "Add" once more.
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Add", rowButton(list, "Office").getText().toString());

        // Refresh: the scan that it starts lists the networks that are now in sight
        setScanResults("Office", "Cafe", "Lab");
        shadowOf(activity).clickMenuItem(R.id.action_update);
        // The refresh icon runs from the start of the scan until its results are handled. Group 1
        // then lists all three networks in sight.
        assertTrue(activity.refreshIcon.isRunning());
        settle();
        assertFalse(activity.refreshIcon.isRunning());
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(1));
    }
}
