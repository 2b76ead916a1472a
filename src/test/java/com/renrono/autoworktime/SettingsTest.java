/*
 * Robolectric tests for the settings screen and the main screen's menu: CSV export through a share
 * chooser, backup and restore in Downloads, the daily target preference and the decimal format.
 * Days are put in with the inherited recordDay. settings() opens the preference activity.
 * clickPreference() taps a preference's list row. sentFile() opens the chooser intent from the
 * last export and reads the CSV it points at. Several tests check the same record on more than one
 * path, such as the database, the list text and the CSV.
 */
package com.renrono.autoworktime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.widget.ListView;
import android.widget.TextView;

import com.renrono.autoworktime.preferences.AutoWorktimePreferenceActivity;
import com.renrono.autoworktime.preferences.TimePreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.daylist.data.TimeReportDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SettingsTest extends AppTestBase {
    /**
     * Days are keyed as yyyymmdd integers; this one is shown as "2025-03-31" in the CSV.
     */
    private static final int DAY = 20250331;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static AutoWorktimePreferenceActivity settings() {
        AutoWorktimePreferenceActivity activity = Robolectric.setupActivity(AutoWorktimePreferenceActivity.class);
        settle();
        return activity;
    }

    /**
     * Row i of the list is taken to show preference i of the screen, so this works only for
     * top-level preferences whose rows are laid out. A key that matches nothing clicks nothing.
     */
    private static void clickPreference(AutoWorktimePreferenceActivity activity, String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (key.equals(screen.getPreference(i).getKey())) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        settle();
    }

    /** The content that the chooser's send intent hands on. */
    private static String sentFile(ShadowActivity activity) throws Exception {
        // getNextStartedActivity consumes the intent, so each export can be read only once, and a
        // second call looks at whatever was started after it.
        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/csv", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.file_provider_authority), uri.getAuthority());
        // The file is looked up by the URI's last path segment under the external storage root, so
        // the provider must expose the export by its bare file name.
        File file = new File(Environment.getExternalStorageDirectory(), uri.getLastPathSegment());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void exportsTheVisiblePeriodAfterAskingForWritePermission() throws Exception {
        recordDay(DAY, 8, 17);
        // 20250301 lies outside the month shown, so the menu export must leave it out.
        recordDay(20250401, 9, 16);
        recordDay(20250301, 9, 16);
        AutoWorktimeActivity activity = start();
        loadedPage(activity);
        shadowOf(activity).clickMenuItem(R.id.menuitem_export);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(WRITE, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // Robolectric does not deliver the permission result by itself, so the callback is called
        // directly, after the grant, so that a later permission check also passes.
        activity.onRequestPermissionsResult(0, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The expected differences fit a daily target of 7:45 hours. For example, 9:00 worked
        // gives +1:15 and 7:00 gives -0:45.
        assertEquals("Day, Arrive, Leave, Lunch, Total, Difference, Comment\n"
                + "\"2025-03-31\", \"08:00\", \"17:00\", \"0:00\", \"9:00\", \"+1:15\", \"\"\n"
                + "\"2025-04-01\", \"09:00\", \"16:00\", \"0:00\", \"7:00\", \"-0:45\", \"\"\n",
                sentFile(shadowOf(activity)));
    }

    @Test
    public void sharesALinkToTheApp() {
        recordDay(DAY, 8, 17);
        AutoWorktimeActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menuitem_share);
        // The started activity is a chooser wrapping the send intent, which carries the store link
        // as text.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.play_store_url), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backsUpToDownloadsAndRestoresFromThere() {
        recordDay(DAY, 8, 17);
        AutoWorktimePreferenceActivity activity = settings();
        ActionBar bar = activity.getDelegate().getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // A denied write permission leaves the backup undone
        clickPreference(activity, "do_backup");
        assertEquals(WRITE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(0, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertFalse(new File(downloads, "time_report.db").exists());

        // Once the permission is granted, the second click goes ahead with no new permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        clickPreference(activity, "do_backup");
        assertTrue(new File(downloads, "time_report.db").length() > 0);
        // A backup writes the CSV at the external storage root as well as the database copy in
        // Downloads.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "time_report.csv").exists());

        // The changed leave and the new day both come after the backup, so the restore must bring
        // back the 17:00 leave and drop 20250401.
        TimeReportDatabase.ensureInstance().updateDayLeave(DAY, at(2025, 3, 31, 18, 0));
        recordDay(20250401, 9, 16);
        clickPreference(activity, "do_restore");
        TimeReportDatabase database = TimeReportDatabase.ensureInstance();
        assertEquals(at(2025, 3, 31, 17, 0), database.getDay(DAY).originalLeave);
        assertNull(database.getDay(20250401));
    }

    @Test
    public void exportsEverythingFromTheSettings() throws Exception {
        recordDay(DAY, 8, 17);
        recordDay(20250301, 9, 16);
        AutoWorktimePreferenceActivity activity = settings();
        clickPreference(activity, "do_export");
        String csv = sentFile(shadowOf(activity));
        // Unlike the menu export, the export from the settings takes every day, so the March 1 row
        // is also present.
        assertTrue(csv.contains("\"2025-03-01\"") && csv.contains("\"2025-03-31\""));

        // A file that can't be written is not sent
        File file = new File(Environment.getExternalStorageDirectory(), "time_report.csv");
        // A directory now sits at the export's file name, so writing the CSV fails.
        assertTrue(file.delete() && file.mkdir());
        clickPreference(activity, "do_export");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aNewDailyTargetChangesTheDifference() {
        recordDay(DAY, 8, 17);
        AutoWorktimePreferenceActivity activity = settings();
        clickPreference(activity, "target_time");
        TimePreference preference = (TimePreference) activity.findPreference("target_time");
        preference.picker.setHour(9);
        preference.picker.setMinute(0);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The target is stored in minutes: 9 hours gives 9 * 60 = 540.
        assertEquals(540, PreferenceManager.getDefaultSharedPreferences(activity).getInt("target_time", 0));
        assertEquals("09:00", preference.getSummary());
        // 8:00 to 17:00 with no lunch is exactly 9:00, which now equals the target, so the
        // difference is 0.
        assertEquals(0, TimeReportDatabase.ensureInstance().getDay(DAY).diff);
    }

    @Test
    public void decimalFormatSwitchesTheListAndTheCsv() throws Exception {
        recordDay(DAY, 8, 17);
        AutoWorktimeActivity main = start();
        loadedPage(main);
        clickPreference(settings(), "format_decimal");
        // The list row is redrawn only after the preference change takes effect, so the test polls
        // the row's text instead of checking it at once.
        waitFor(() -> ((TextView) loadedPage(main).listView.getChildAt(0).findViewById(R.id.textTotal))
                .getText().toString().equals("9.00"));
        assertEquals("9.00", ((TextView) loadedPage(main).getView().findViewById(R.id.textSumTotal)).getText().toString());
        File csv = TimeReportDatabase.ensureInstance().exportCsv(null, null);
        // In decimal format a time is given in hours: 9:00 becomes 9.00, and +1:15 becomes 1 +
        // 15/60 = +1.25.
        assertTrue(new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8)
                .contains("\"9.00\", \"+1.25\""));
    }
}
