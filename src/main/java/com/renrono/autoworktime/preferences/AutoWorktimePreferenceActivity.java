/*
 * Shows the app's settings screen from an XML preference resource and wires three action entries
 * to the time report database: backup, restore and CSV export. Backup and restore need the
 * external storage write permission; when it is missing, a click only asks for it, and
 * onRequestPermissionsResult() later runs the action named by the request code. Export sends the
 * CSV file as a content URI to an app the user picks. While the activity exists, it listens to the
 * default shared preferences and logs each changed key as a Firebase Analytics event.
 */
package com.renrono.autoworktime.preferences;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrono.autoworktime.R;

import app.daylist.DebugFlags;
import app.daylist.data.TimeReportDatabase;
import app.daylist.core.ui.BaseActivity;

import java.io.File;
import java.util.Map;

public class AutoWorktimePreferenceActivity
    extends BaseActivity
    implements ActivityCompat.OnRequestPermissionsResultCallback, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Request codes that tell onRequestPermissionsResult() which action to resume once write
     * access is granted: 0 resumes a backup, 1 a restore.
     */
    private static final int BackupPermissionRequestCode = 0;
    private static final int RestorePermissionRequestCode = 1;

    /**
     * Created in onCreate(). onResume(), onSharedPreferenceChanged() and the export click all use
     * it, so none of them may run before onCreate().
     */
    public FirebaseAnalytics analytics;

    /**
     * Runs a database backup and toasts either the path that backup() returned or a failure
     * message when it returned null. It then writes a CSV export as a second copy, whose result is
     * not checked here.
     */
    public final void backupDatabase()
    {
        String exported = TimeReportDatabase.ensureInstance().backup();
        String exportedString;
        if (exported != null) exportedString = "Database backed up to " + exported;
        else exportedString = "Backup failed!";
        Toast.makeText(this, exportedString, Toast.LENGTH_LONG).show();
        // Backup the database in CSV too
        TimeReportDatabase.ensureInstance().exportCsv(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        // From here until onDestroy(), every write to the default preferences file produces an
        // analytics event through onSharedPreferenceChanged().
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * The Up arrow in the toolbar acts like the Back key; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the screen after onCreate(). The layout must be set before the preference XML is
     * added and before the toolbar is looked up in it. Each action entry is found by its key, and
     * a missing key leaves that action without a handler.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        setContentView(R.layout.preferences_layout);
        addPreferencesFromResource(R.xml.preferences);

        Preference preference = findPreference("do_backup");
        if (preference != null) {
            preference.
                setOnPreferenceClickListener(new Preference.
                                                OnPreferenceClickListener() {
                    @Override
                    public boolean
                    onPreferenceClick(Preference preference) {
                        // Without the permission only the request is launched here; the backup
                        // then runs from onRequestPermissionsResult()
                        if ( ContextCompat.checkSelfPermission( AutoWorktimePreferenceActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
                            ActivityCompat.requestPermissions( AutoWorktimePreferenceActivity.this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    BackupPermissionRequestCode);
                        else backupDatabase();
                        // Returning false leaves the click unconsumed, so the preference's default
                        // click handling still runs.
                        return false;
                    }
                });
        }

        preference = findPreference("do_restore");
        if (preference != null) {
            preference.
                    setOnPreferenceClickListener(new Preference.
                            OnPreferenceClickListener() {
                        @Override
                        public boolean
                        onPreferenceClick(Preference pref) {
                            // Same permission flow as backup, but with
                            // RestorePermissionRequestCode so that a grant resumes a restore;
                            // restore() receives this activity.
                            if ( ContextCompat.checkSelfPermission( AutoWorktimePreferenceActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED )
                                ActivityCompat.requestPermissions( AutoWorktimePreferenceActivity.this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        RestorePermissionRequestCode);
                            else TimeReportDatabase.ensureInstance().restore(AutoWorktimePreferenceActivity.this);
                            return false;
                        }
                    });
        }

        preference = findPreference("do_export");
        if (preference != null) {
            preference.
                    setOnPreferenceClickListener(new Preference.
                            OnPreferenceClickListener() {
                        @Override
                        public boolean
                        onPreferenceClick(Preference pref) {
                            // The analytics event is logged before the file is written, so an
                            // export that produces no file is still counted.
                            TimeReportDatabase database = TimeReportDatabase.ensureInstance();

                            // Report the Firebase Analytics event
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Export");
                            bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "Entire database");
                            analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

                            // The analytics event labels this call as the entire database. A null
                            // result skips the send dialog.
                            File exportFile = database.exportCsv(null, null);
                            if (exportFile != null) {
                                // Get the URI (Content provider)
                                Uri contentUri = FileProvider.getUriForFile(AutoWorktimePreferenceActivity.this,
                                        getString(R.string.file_provider_authority), exportFile);
                                // Launch an intent to send the CSV
                                Intent csvIntent = new Intent(Intent.ACTION_SEND);
                                // The CSV travels as a content URI built by the FileProvider under
                                // the app's authority rather than as a file path, so the receiving
                                // app reads it through the provider.
                                csvIntent.setType("text/csv");
                                csvIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                csvIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_export_subject));
                                // Grant URI access explicitly on SDK levels 16 to 21
                                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                                        Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP )
                                {
                                    // The read and write grant flags cover the URI carried in the
                                    // ClipData, which lets the chosen target open the file on
                                    // these versions.
                                    csvIntent.setClipData(ClipData.newRawUri("", contentUri));
                                    csvIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|
                                                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                }
                                // The chooser lets the user pick the target app on every export,
                                // under a title taken from resources.
                                startActivity(Intent.createChooser(csvIntent, getString(R.string.text_export_send_file_to)));
                            }

                            return false;
                        }
                    });
        }

        // The toolbar from preferences_layout becomes the action bar, and its Up arrow is handled
        // in onOptionsItemSelected().
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        ActionBar ab = getDelegate().getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * Resumes the action that was waiting for the storage permission. The request code chooses
     * between backup and restore, and any other code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ( DebugFlags.DEBUG )
            Log.d("Prefs activity", "onRequestPermissionsResult" + String.valueOf(requestCode));

        // A denied or dismissed request leaves backup and restore undone
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            return;

        switch (requestCode)
        {
            case BackupPermissionRequestCode:
                backupDatabase();
                break;

            case RestorePermissionRequestCode:
                TimeReportDatabase.ensureInstance().restore(this);
                break;
        }
    }

    /**
     * Removes the listener registered in onCreate(), so preference writes made after this screen
     * is gone no longer reach it.
     */
    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Reports this screen to analytics under its class name each time it becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        analytics.setCurrentScreen(this, getClass().getSimpleName(), null);
    }

    /**
     * Turns a preference change into a VIEW_ITEM event. ITEM_ID is always "Preference" and
     * ITEM_BRAND is the key. ITEM_VARIANT is added only for Integer and Boolean values, so
     * strings, sets and other types are logged without it. For example, a boolean switched on logs
     * variant 1 and switched off logs -1.
     */
    @Override
    public void
    onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Map<String, ?> preferences = sharedPreferences.getAll();
        Object value = preferences.get(key);
        // Keeps this text when the key was removed, because getAll() then holds no value for it.
        String strValue = "unspecified value";
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Preference");
        bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, key);

        if (value != null) {
            strValue = value.toString();
            if (value instanceof Integer)
                bundle.putInt(FirebaseAnalytics.Param.ITEM_VARIANT, (Integer) value);
            else if (value instanceof Boolean)
            {
                bundle.putInt(FirebaseAnalytics.Param.ITEM_VARIANT, (Boolean) value ? 1 : -1);
            }
        }

        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        if (DebugFlags.DEBUG)
            Log.d("PreferenceActivity", "onSharedPreferenceChanged(): " + key +
                    " was set to " + strValue);
    }
}
