package com.renrono.autoworktime;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.daylist.DebugFlags;
import app.daylist.data.TimeReportDatabase;

import java.io.File;
import java.io.IOException;

/**
 * Every data set is registered in onCreate() under a helper key: "prefs", "wifi_prefs" and
 * "database". Renaming a key stops data already backed up under the old name from being restored.
 */
public class WorktimeBackupAgentHelper extends BackupAgentHelper {
    // Backup and restore hold the lock of the database instance so that they don't run
    // alongside other database operations.
    @Override
    public File getFilesDir()
    {
        // FileBackupHelper resolves file names against getFilesDir(). Returning the database
        // directory here lets the database name in onCreate() reach the database file.
        File databaseFile = getDatabasePath(TimeReportDatabase.getDatabaseName());
        if (DebugFlags.DEBUG)
            Log.d("WTBackupAgentHelper", "getFilesDir(): " + databaseFile.getParentFile().toString());

        return databaseFile.getParentFile();
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
        if (DebugFlags.DEBUG)
            Log.d("WTBackupAgentHelper", "onBackup()");
        // ensureInstance() creates the database object if needed, so there is always an object to
        // lock on.
        synchronized(TimeReportDatabase.ensureInstance())
        {
            super.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onCreate()
    {
        if (DebugFlags.DEBUG)
            Log.d("WTBackupAgentHelper", "onCreate()");

        // Application preferences
        BackupHelper helper = new SharedPreferencesBackupHelper(this,
                                            "com.renrono.autoworktime_preferences");
        addHelper("prefs", helper);

        // Wi-Fi network list
        helper = new SharedPreferencesBackupHelper(this, "autoworktime.preferences.wifi_list");
        addHelper("wifi_prefs", helper);
        if (DebugFlags.DEBUG)
            Log.d("WTBackupAgentHelper", "onCreate(): Added SharedPreferencesBackupHelper");

        // Work time database
        // This is a name relative to the directory that getFilesDir() returns above, not an
        // absolute path.
        helper = new FileBackupHelper(this, TimeReportDatabase.getDatabaseName());
        addHelper("database", helper);
        if (DebugFlags.DEBUG)
            Log.d("WTBackupAgentHelper", "onCreate(): Added FileBackupHelper for the database");
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
        ParcelFileDescriptor newState) throws IOException {
        if (DebugFlags.DEBUG)
            Log.d("WTBackupAgentHelper", "onRestore()");
        synchronized(TimeReportDatabase.ensureInstance())
        {
            super.onRestore(data, appVersionCode, newState);
        }
    }

}
