/*
 * Tests that database files written in the version 3 and version 5 layouts still give their days
 * after the app opens and upgrades them. They also test that the manifest wires up the backup
 * agent and the boot receiver. oldDatabase() writes a raw SQLite file at the app's database path
 * and closes it, so the first ensureInstance() must open and upgrade it.
 */
package com.renrono.autoworktime;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.daylist.DayEntry;
import app.daylist.data.TimeReportDatabase;

import java.io.File;

public class SystemJobsTest extends AppTestBase {
    private static final int DAY = 20250331;

    /** A database as an older version of the app left it, with one day. */
    private static void oldDatabase(int version, String dayTable, String insertDay) {
        // The file goes where the app opens its database, so ensureInstance finds this old file
        // instead of creating a new one.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("time_report.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        database.execSQL("CREATE TABLE time_stamp_entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, type INTEGER);");
        database.execSQL(dayTable);
        // The old rows hold times in seconds, while the tests expect getDay to give them back in
        // milliseconds equal to at().
        database.execSQL(insertDay, new Object[]{DAY, at(2025, 3, 31, 8, 0) / 1000, at(2025, 3, 31, 17, 0) / 1000});
        // setVersion stores SQLite's user_version, which marks the file as that older layout.
        database.setVersion(version);
        database.close();
    }

    @Test
    public void upgradesVersion3KeepingItsDays() {
        oldDatabase(3, "CREATE TABLE day_entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER UNIQUE, "
                        + "time_arrive INTEGER, time_leave INTEGER, time_lunch INTEGER);",
                "INSERT INTO day_entries (time, time_arrive, time_leave) VALUES (?, ?, ?);");
        DayEntry day = TimeReportDatabase.ensureInstance().getDay(DAY);
        assertEquals(at(2025, 3, 31, 8, 0), day.arriveTime);
        assertEquals(at(2025, 3, 31, 17, 0), day.leaveTime);
        // The version 3 row leaves time_lunch NULL, and the upgraded day must report -1000 for it
        // and an empty comment.
        assertEquals(-1000, day.lunchTime);
        assertEquals("", day.comment);
    }

    @Test
    public void upgradesVersion5KeepingItsDays() {
        // Only the original arrive and leave columns are filled here, so the test checks that
        // those survive the upgrade.
        oldDatabase(5, "CREATE TABLE day_entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER UNIQUE, "
                        + "time_arrive INTEGER, time_leave INTEGER, time_lunch INTEGER DEFAULT -1, time_arrive_orig INTEGER, "
                        + "time_leave_orig INTEGER, time_lunch_orig INTEGER DEFAULT -1);",
                "INSERT INTO day_entries (time, time_arrive_orig, time_leave_orig) VALUES (?, ?, ?);");
        DayEntry day = TimeReportDatabase.ensureInstance().getDay(DAY);
        assertEquals(at(2025, 3, 31, 8, 0), day.originalArrive);
        assertEquals(at(2025, 3, 31, 17, 0), day.originalLeave);
        assertEquals("", day.comment);
    }

    @Test
    public void manifestReachesTheBackupAgentAndTheBootReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(WorktimeBackupAgentHelper.class.getName(), app.getApplicationInfo().backupAgentName);
        WorktimeBackupAgentHelper agent = Robolectric.setupBackupAgent(WorktimeBackupAgentHelper.class);
        // This holds only if the agent's files folder resolves to the app's database folder, so
        // the backup covers the database file itself.
        assertEquals(app.getDatabasePath("time_report.db"), new File(agent.getFilesDir(), "time_report.db"));

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        assertEquals(BootReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
    }
}
