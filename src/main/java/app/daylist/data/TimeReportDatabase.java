/*
 * Keeps time stamps and per-day work records in a local SQLite database, behind one shared
 * instance that callers reach through ensureInstance. Stamps go into time_stamp_entries, and every
 * day edit goes through upsertDayUnthreaded. That method turns millisecond inputs into seconds and
 * writes one INSERT OR REPLACE that keeps the stored value of each column not given. It then posts
 * a change notice to the main thread and tells BackupManager the data changed. Reads go through
 * queryDays, which hides days marked deleted and turns seconds back into milliseconds. Backup,
 * restore and CSV export copy or write files in external storage, and weakly held listeners are
 * told of changes with an update type of 0, 1 or 2.
 */
package app.daylist.data;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.renrono.autoworktime.AutoWorktimeApplication;
import com.renrono.autoworktime.R;

import app.daylist.DebugFlags;
import app.daylist.DayEntry;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Listens for preference changes so that targetTime follows the target_time setting after
 * construction.
 */
public class TimeReportDatabase implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "TimeReportDatabase";
    public static final boolean debug = DebugFlags.DEBUG;
    /**
     * Set only by ensureInstance; the helper and connection are static too, so every caller shares
     * one connection.
     */
    public static TimeReportDatabase instance = null;
    /**
     * Null until openDatabase first runs; the query and write methods use it directly, so
     * ensureInstance must have run before them.
     */
    public static SQLiteDatabase database = null;

    public static DatabaseHelper dbHelper = null;

    /**
     * Projection for queryDays; is_deleted is left out because it is only used in the selection.
     */
    public static final String[] dayColumns = new String[] {
            "_id",
            "time",
            "time_arrive",
            "time_leave",
            "time_lunch",
            "time_arrive_orig",
            "time_leave_orig",
            "time_lunch_orig",
            "comment"
    };

    /**
     * Keys are held weakly, so a listener nobody else references drops out without unregistering;
     * every access locks on the map itself.
     */
    public final WeakHashMap<ChangeListener,Object> callbacks = new WeakHashMap<>();
    public static final Object PRESENT = new Object(); // For use as the WeakhashMap value

    public AutoWorktimeApplication context;
    /**
     * Treated as minutes: queryDays multiplies it by 60 * 1000, so the default 465 becomes
     * 27,900,000 ms (7 h 45 min).
     */
    public long targetTime;
    public BackupManager backupManager;

    /**
     * Needs the application instance to be set already; with a null context the helper,
     * preferences and BackupManager calls that follow get null.
     */
    public TimeReportDatabase() {
        context = AutoWorktimeApplication.instance;
        if (context == null) {
            Log.wtf(TAG, "Context is null!");
        }
        // Replaces the static helper each time an instance is built.
        dbHelper = new DatabaseHelper(context);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        this.targetTime = sharedPref.getInt("target_time", 465);
        backupManager = new BackupManager(context);
    }

    /**
     * The context is used only in the log line; the call delegates to ensureInstance.
     */
    @Deprecated
    public static TimeReportDatabase getInstance(Context context) {
        if (debug) Log.d(TAG, "getInstance(): the callers context is " + context.toString());
        return ensureInstance();
    }

    /** Returns the singleton, creating it and reopening the database if it is not open. */
    public static TimeReportDatabase ensureInstance() {
        if (instance == null) {
            if (debug)
                Log.d(TAG, "getInstance(): singletonInstance is null, instantiating new TimeReportDatabase");
            instance = new TimeReportDatabase();
            instance.openDatabase();
        }
        // Also covers a connection closed by backup or closeDatabase, which leave the instance
        // alive but the database closed.
        if ( database == null || !database.isOpen() ) {
            if (debug) Log.d(TAG, "getInstance(): mDatabase was null or not open");
            instance.openDatabase();
        }
        return instance;
    }

    /**
     * getWritableDatabase creates or upgrades the file on first open, which runs onCreate or
     * onUpgrade, and throws if the file cannot be opened.
     */
    public final void openDatabase() throws SQLException {
        database = dbHelper.getWritableDatabase();
        if (debug) Log.d(TAG, "mDatabase is null after open():" + (database==null));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (debug) Log.d(TAG, "onSharedPreferenceChanged()");
        this.targetTime = sharedPreferences.getInt("target_time", 465);
    }

    public static String getDatabaseName() {
        return DatabaseHelper.DATABASE_NAME;
    }

    /**
     * Raising DATABASE_VERSION makes the next open call onUpgrade with the stored version.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "time_report.db";
        private static final int DATABASE_VERSION = 9;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // type holds the boolean written by addStamp, stored as 1 or 0.
            db.execSQL("CREATE TABLE time_stamp_entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, type INTEGER);");
            // The UNIQUE time column is the day key; upsertDayUnthreaded relies on it so that
            // INSERT OR REPLACE replaces the existing row of a day.
            db.execSQL("CREATE TABLE day_entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER UNIQUE, time_arrive INTEGER, time_leave INTEGER, time_lunch INTEGER DEFAULT -1, time_arrive_orig INTEGER, time_leave_orig INTEGER, time_lunch_orig INTEGER DEFAULT -1,is_deleted INTEGER DEFAULT 0, comment TEXT);");
            if (debug) Log.d(TAG, "onCreate(): Creating new database tables");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (debug) Log.d(TAG, "Upgrading from version " + oldVersion + " to version " + newVersion);

            // Steps are cumulative: a database at version 2 runs every block with a lower bound it
            // meets, so each block must work on the schema the earlier ones leave behind.
            // Only version 3 lacks the three original-time columns. The table copy below maps
            // columns by position (SELECT *), so they come first, then is_deleted and comment, in
            // the order of the new table.
            if (oldVersion == 3) {
                db.execSQL("ALTER TABLE day_entries ADD COLUMN time_arrive_orig INTEGER;");
                db.execSQL("ALTER TABLE day_entries ADD COLUMN time_leave_orig INTEGER;");
                db.execSQL("ALTER TABLE day_entries ADD COLUMN time_lunch_orig INTEGER;");
            }
            // Databases below version 8 have no is_deleted column.
            if (oldVersion < 8) {
                db.execSQL("ALTER TABLE day_entries ADD COLUMN is_deleted INTEGER DEFAULT 0;");
            }
            if (oldVersion < 9) {
                db.execSQL("ALTER TABLE day_entries ADD COLUMN comment TEXT DEFAULT '';");
            }
            // Runs after the column additions. It sets missing lunches to -1, the same value the
            // new table's default gives.
            if (oldVersion < 7) {
                if (debug) Log.d(TAG,"Updating default lunches");
                ContentValues values = new ContentValues();
                values.put("time_lunch", -1);
                int rowsAffected = db.update("day_entries",
                        values,
                        "time_lunch IS NULL",
                        null);
                if (debug) Log.d(TAG, "Number of rows affected:" + rowsAffected);
            }
            // Worked case for version 3: the three original-time columns, is_deleted and comment
            // are added first, giving ten columns. That count matches the new table, so the SELECT
            // * copy lines up position for position.
            if (oldVersion >= 3 && oldVersion <= 5) {
                db.execSQL("ALTER TABLE day_entries RENAME TO old_table;");

                db.execSQL("CREATE TABLE day_entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER UNIQUE, time_arrive INTEGER, time_leave INTEGER, time_lunch INTEGER DEFAULT -1, time_arrive_orig INTEGER, time_leave_orig INTEGER, time_lunch_orig INTEGER DEFAULT -1,is_deleted INTEGER DEFAULT 0, comment TEXT);");
                db.execSQL("INSERT INTO day_entries SELECT * FROM old_table;");
                db.execSQL("DROP TABLE old_table;");
            }

            else if (oldVersion <= 2) {
                db.execSQL("DROP TABLE IF EXISTS day_entries");
                db.execSQL("CREATE TABLE day_entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER UNIQUE, time_arrive INTEGER, time_leave INTEGER, time_lunch INTEGER DEFAULT -1, time_arrive_orig INTEGER, time_leave_orig INTEGER, time_lunch_orig INTEGER DEFAULT -1,is_deleted INTEGER DEFAULT 0, comment TEXT);");
            }
        }
    }

    /**
     * "time" is the null-column hack for an empty ContentValues. insert returns -1 on failure,
     * which becomes an unchecked SQLException here.
     */
    public final synchronized void insertRow(ContentValues values) {
        long rowId = database.insert(
                "time_stamp_entries",
                "time",
                values);
        if (rowId <= 0) {
            throw new SQLException("Failed to insert row");
        }
        else if (debug) {
            Log.d(TAG, "insert() got rowId: " + rowId);
        }
        // Asks Android backup to schedule a backup of the app's data.
        backupManager.dataChanged();
    }

    /**
     * Example: 1,700,000,000,123 ms is stored as 1,700,000,000 s, since integer division drops the
     * last three digits; a true type is stored as 1.
     */
    public synchronized void addStamp(long timeInMillis, boolean type) {
        // SQLite Unix timestamps are in seconds, not milliseconds
        long timeInUnixSeconds = timeInMillis / 1000;
        ContentValues values = new ContentValues();
        values.put("time", timeInUnixSeconds);
        values.put("type", type);
        insertRow(values);
    }

    /**
     * Reads the latest stamp by _id, that is by insertion order, not by its time value; returns
     * false when no stamp exists.
     */
    public boolean getLastState() {
        boolean lastState = false;
        String[] projection = {
                "time",
                "type",
                "_id"
        };
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("time_stamp_entries");
        Cursor cursor = qb.query(
                database,
                projection,  //  columns
                null,   //  selection
                null,   //  selectionArgs
                null, // groupBy
                null, // having
                "_id DESC",   //  orderBy
                "1"); // limit
        if (debug) Log.d(TAG, "Query returned " + cursor.getCount() + " rows");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (debug) Log.d(TAG, "Selected entry " + cursor.getString(cursor.getColumnIndex("_id"))
                + "; time: " + cursor.getString(cursor.getColumnIndex("time"))
                + ", type: " + cursor.getInt(cursor.getColumnIndex("type")));
            // Any nonzero type counts as true.
            lastState = cursor.getInt(cursor.getColumnIndex("type")) != 0;
            if (debug) Log.d(TAG, "getLastState() returning " + lastState);
        }
        cursor.close();
        return lastState;
    }

    /**
     * Runs the write on a new thread and returns at once. The lock here covers only starting the
     * thread, and the worker then waits for the lock in upsertDayUnthreaded. Two quick calls are
     * therefore serialized, but Java does not promise that they run in call order.
     */
    public final synchronized void upsertDay(final Integer day,
                           final Long timeArrive,
                           final Long timeArriveOrig,
                           final Long timeLeave,
                           final Long timeLeaveOrig,
                           final Long timeLunch,
                           final Long timeLunchOrig,
                           final Long isDeleted,
                           final CharSequence comment) {

        Runnable action = () -> {
            if (debug) Log.d(TAG, "upsertDay() calling upsertDayUnthreaded() in a thread");
            upsertDayUnthreaded(day, timeArrive, timeArriveOrig, timeLeave,
                    timeLeaveOrig, timeLunch, timeLunchOrig, isDeleted, comment);
        };

        Thread thread = new Thread(action);
        thread.start();
    }

    /**
     * Runs on the caller's thread. A null argument means "keep the stored value", so callers pass
     * only the columns they change.
     */
    public final synchronized void upsertDayUnthreaded(final Integer day,
            final Long timeArrive,
            final Long timeArriveOrig,
            final Long timeLeave,
            final Long timeLeaveOrig,
            final Long timeLunch,
            final Long timeLunchOrig,
            final Long isDeleted,
            CharSequence comment) {

        // The database stores seconds
        Long unixTimeArrive = (timeArrive != null)? (timeArrive / 1000): null;
        // Integer division truncates, so 90,999 ms becomes 90 s.
        Long unixTimeArriveOrig = (timeArriveOrig != null)? (timeArriveOrig / 1000): null;
        Long unixTimeLeave = (timeLeave != null)? (timeLeave / 1000): null;
        Long unixTimeLeaveOrig = (timeLeaveOrig != null)? (timeLeaveOrig / 1000): null;
        Long unixTimeLunch = (timeLunch != null)? (timeLunch / 1000): null;
        Long unixTimeLunchOrig = (timeLunchOrig != null)? (timeLunchOrig / 1000): null;

        if (comment != null) {
            // Escape the String properly for use as an SQL literal
            if (debug) Log.d(TAG, "Comment before escape is: " + comment);
            // sqlEscapeString wraps the text in single quotes and doubles inner quotes, so it's
            // becomes 'it''s', ready to be spliced into the statement as a literal.
            comment = DatabaseUtils.sqlEscapeString(comment.toString());
        }

        if (debug) Log.d(TAG, "upsertDayUnthreaded(), day: " + day);

        String[] columns = new String[]{"time_arrive",
                "time_arrive_orig",
                "time_leave",
                "time_leave_orig",
                "time_lunch",
                "time_lunch_orig",
                "is_deleted",
                "comment"};

        Object[] values = new Object[]{unixTimeArrive,
                unixTimeArriveOrig,
                unixTimeLeave,
                unixTimeLeaveOrig,
                unixTimeLunch,
                unixTimeLunchOrig,
                isDeleted,
                comment};

        String[] paramList = new String[columns.length + 1];

        int i = 0;
        // Runs over all the columns; the extra slot in paramList is left unused.
        while (i < columns.length) {
            // Falls back to a subquery reading the day's current value; for a day with no row yet
            // the subquery yields NULL.
            if (values[i] == null) {
                paramList[i] = "(SELECT " + columns[i] + " FROM day_entries WHERE time=" + day + ")";
            }
            else if (values[i] instanceof Long) {
                // Times and is_deleted arrive here as Long and are written as decimal text.
                paramList[i] = Long.toString((Long)values[i]);
            }
            else if (values[i] instanceof CharSequence) {
                // Only the escaped comment reaches this branch.
                paramList[i] = (values[i]).toString();
            }
            i++;
        }

        final String dayString = day.toString();
        // Assemble valid SQL command object
        // while keeping the stored values of columns that are not given
        String sqlUpsert = "INSERT OR REPLACE INTO day_entries("
                + "_id,"
                + "time,"
                + "time_arrive,"
                + "time_arrive_orig,"
                + "time_leave,"
                + "time_leave_orig,"
                + "time_lunch,"
                + "time_lunch_orig,"
                + "is_deleted,"
                + "comment) VALUES("
                + "(SELECT _id FROM day_entries WHERE time=" + day + "),"
                + dayString + ","
                + paramList[0] + "," // Arrive
                + paramList[1] + "," // Arrive original
                + paramList[2] + "," // Leave
                + paramList[3] + "," // Leave original
                + "COALESCE(" + paramList[4] + ",-1), " // Lunch
                + paramList[5] + "," // Lunch original
                + "COALESCE(" + paramList[6] + ",0)," // isDeleted
                + paramList[7] + ")"; //Comment
        // The _id subquery keeps the row id of an existing day; for a new day it yields NULL and
        // AUTOINCREMENT assigns one. For a day with no row, updateLeave writes the leave time with
        // NULL arrive, -1 lunch through COALESCE and 0 for is_deleted.
        database.execSQL(sqlUpsert);
        if (debug) Log.d(TAG, "upsertDayUnthreaded() " + sqlUpsert);
        // Now run the notifyListeners only on/after the UI thread; type 2 when the day is marked deleted, else 1
        Runnable runNotifyDataChangedOnUIThread = () -> this.notifyListeners(
                (isDeleted != null && isDeleted != 0)? 2: 1,
                dayToCalendar(day));
        // A Handler on the main looper makes listeners run on the UI thread, after this method has
        // returned.
        Handler uiThreadHandler = new Handler(Looper.getMainLooper());
        uiThreadHandler.post(runNotifyDataChangedOnUIThread);
        backupManager.dataChanged();
    }

    /**
     * Changes only time_arrive, asynchronously through upsertDay.
     */
    public void updateArrive(int day, long millis) {
        upsertDay(day, millis, null, null,
                null, null, null, null, null);
    }

    /**
     * Changes only time_leave, asynchronously.
     */
    public void updateLeave(int day, long millis) {
        if (debug) Log.d(TAG, "updateLeave() calling upsertDay() with day: " + day + ", timeLeaveSet: " + millis);
        upsertDay(day, null, null, millis,
                null,null, null, null, null);
    }

    /**
     * Changes only time_lunch, asynchronously.
     */
    public void updateLunch(int day, long millis) {
        upsertDay(day, null, null, null,
                null, millis, null, null, null);
    }

    /**
     * Unlike the update methods above, this one writes synchronously; the primitive arguments are
     * boxed, so both columns are always written.
     */
    public synchronized void updateDayOriginalTimes(int day, long timeArrive, long timeLeave) {
        // Only the original arrive and leave columns are written; the others keep their stored
        // values.
        upsertDayUnthreaded(day,
                null, timeArrive,
                null, timeLeave,
                null, null,
                null, null); // null for isDeleted here
    }

    /**
     * Writes only the time_leave_orig column, synchronously; a null value keeps the stored one.
     */
    public synchronized void updateDayLeave(Integer day, Long timeLeaveOrig) {
        if (debug) Log.d(TAG, "updateDayLeaveOrig() calling upsertDayUnthreaded() with day: "
                + day + ", timeLeave: " + timeLeaveOrig);
        upsertDayUnthreaded(day, null, null,
                null, timeLeaveOrig,
                null, null,
                null, null);
    }

    /**
     * Only is_deleted is written, on a background thread. Listeners get a type 2 notice from this
     * method, posted before the write may have finished. The write itself posts another notice:
     * type 2 when deleting and type 1 when undeleting.
     */
    public void setDeleted(int day, final boolean isDeleted) {
        if (debug) Log.d(TAG, "setIsDeleted: " + day);
        upsertDay(day, null, null, null, null,
                null, null,
                (isDeleted)? 1L:0L,
                null);

        Runnable runNotifyDataDeletedOnUIThread = () -> this.notifyListeners(2, dayToCalendar(day));
        Handler uiThreadHandler = new Handler(Looper.getMainLooper());
        uiThreadHandler.post(runNotifyDataDeletedOnUIThread);
    }

    /**
     * A null comment keeps the stored one; an empty string is stored as ''.
     */
    public void updateComment(int day, CharSequence comment) {
        upsertDay(day, null, null, null, null,
                null, null, null, comment);
    }

    public final ArrayList<DayEntry> queryDays(final String whereFilter, final String[] whereArgs, final String orderBy, final String limit) {
        ArrayList<DayEntry> dayEntries = new ArrayList<>();

        // A filter of time>=5 becomes time>=5 AND (is_deleted==0 OR is_deleted ISNULL); rows with
        // a NULL flag count as not deleted.
        String selection =
                ((whereFilter != null && !whereFilter.isEmpty()) ? (whereFilter + " AND ") : "")
                + "(is_deleted==0 OR is_deleted ISNULL)";

        if (debug) Log.d(TAG, "queryDays(): Is null " + (database == null));
        if (debug) Log.d(TAG, "queryDays(): "
                + Arrays.toString(dayColumns) + ", "
                + selection + ", "
                + Arrays.toString(whereArgs) + ", "
                + "limit: " + limit);

        // whereArgs bind to ? placeholders in whereFilter; a null limit returns every matching
        // row.
        Cursor cursor = database.query(
                "day_entries",
                dayColumns,
                selection,
                whereArgs,
                null,   // groupBy
                null,   // having
                orderBy,
                limit);

        // Find column indices
        int timeInd = cursor.getColumnIndex("time");
        int arriveInd = cursor.getColumnIndex("time_arrive");
        int leaveInd = cursor.getColumnIndex("time_leave");
        int lunchInd = cursor.getColumnIndex("time_lunch");
        int arriveOrigInd = cursor.getColumnIndex("time_arrive_orig");
        int leaveOrigInd = cursor.getColumnIndex("time_leave_orig");
        int lunchOrigInd = cursor.getColumnIndex("time_lunch_orig");
        int commentInd = cursor.getColumnIndex("comment");

        if (cursor.moveToFirst()) {
            do {
                int time = cursor.getInt(timeInd);
                // Seconds in the database to milliseconds
                long timeArriveParsed = cursor.getLong(arriveInd) * 1000;
                // A stored lunch of -1 comes back as -1000 after the multiplication.
                long timeArriveOrigParsed = cursor.getLong(arriveOrigInd) * 1000;
                long timeLeaveParsed = cursor.getLong(leaveInd) * 1000;
                long timeLeaveOrigParsed = cursor.getLong(leaveOrigInd) * 1000;
                long timeLunchParsed = cursor.getLong(lunchInd) * 1000;
                long timeLunchOrigParsed = cursor.getLong(lunchOrigInd) * 1000;
                String comment = cursor.getString(commentInd);
                if (debug) Log.d(TAG, String.format("%d, " +
                        "Arrive: %d(%d), " +
                        "Leave: %d(%d), " +
                        "Lunch: %d(%d), " +
                        "Comment: %s",
                        cursor.getLong(timeInd),
                        cursor.getLong(arriveInd),
                        cursor.getInt(arriveOrigInd),
                        cursor.getInt(leaveInd),
                        cursor.getInt(leaveOrigInd),
                        cursor.getInt(lunchInd),
                        cursor.getInt(lunchOrigInd),
                        cursor.getString(commentInd)
                ));

                // The target is passed in milliseconds, converted from the minute value in
                // targetTime.
                DayEntry entry = new DayEntry(time,
                        timeArriveParsed, timeArriveOrigParsed,
                        timeLeaveParsed, timeLeaveOrigParsed,
                        timeLunchParsed, timeLunchOrigParsed,
                        this.targetTime * 60 * 1000, comment);
                dayEntries.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dayEntries;
    }

    /**
     * Both bounds are inclusive, and either may be null to leave that side open. With both null
     * only the deletion filter applies, and results are sorted by day ascending.
     */
    public ArrayList<DayEntry> queryDaysBetween(final String firstDay, final String lastDay) {
        String selection = "";
        if (firstDay != null)
            selection = selection + "time>=" + firstDay;
        if (firstDay != null && lastDay != null)
            selection = selection + " AND ";
        if (lastDay != null)
            selection = selection + "time<=" + lastDay;
        return queryDays(selection,
                null,
                "time",
                null);
    }

    /**
     * Lists the year and month, in local time, of each non-deleted day's original arrival. The
     * flag check here is is_deleted==0 alone, so rows with a NULL flag are left out. The caller
     * owns the returned cursor and must close it.
     */
    public Cursor queryMonths() {
        String[] projection = new String[] {
                "strftime('%Y',time_arrive_orig,'unixepoch','localtime')",
                "strftime('%m',time_arrive_orig,'unixepoch','localtime')"
        };
        // Distinct year/month pairs of the non-deleted days
        String selection = "is_deleted==0";
        // Grouping on the combined year and month makes each pair appear once.
        String groupBy = "strftime('%Y%m',time_arrive_orig,'unixepoch','localtime')";

        Cursor cursor = database.query(true,
                "day_entries",
                projection,
                selection,
                null,
                null,
                null,
                groupBy,
                null);
        return cursor;
    }

    public Cursor queryWeeks(int year) {
        // Three days back and then on to the next Thursday gives the Thursday of the day's
        // Monday-to-Sunday week, whose year and day of the year give the ISO year and week.
        int offset = -3;
        // The week number comes from the Thursday's day of the year: day 1 gives (1 - 1) / 7 + 1 =
        // 1, and day 8 gives (8 - 1) / 7 + 1 = 2.
        String[] projection = new String[] {
                String.format("strftime('%%Y', date(time_arrive_orig,'unixepoch','localtime'),'%s days','weekday 4')", offset),
                // Week number derived from the day of the year
                String.format("((strftime('%%j', date(time_arrive_orig,'unixepoch','localtime','%s days','weekday 4')) - 1) / 7 + 1)", offset)
        };
        String selection = "is_deleted==0";
        // Groups by calendar year and Monday-based week of the unshifted day, so each row stands
        // for one such week.
        String groupBy = "strftime('%Y%W',time_arrive_orig,'unixepoch','localtime')";
        Cursor cursor = database.query(true,
                "day_entries",
                projection,
                selection,
                null,
                null,
                null,
                groupBy,
                null);
        return cursor;
    }

    /**
     * Closes the connection before copying and does not reopen it; the next ensureInstance reopens
     * it. Returns the backup path, or null when there is no database or the copy fails.
     */
    public final synchronized String backup() {
        if (database == null) {
            if (debug) Log.w(TAG, "backup(): There is no database file to back up.");
            return null;
        }
        // closeDatabase is called on the static instance, so ensureInstance must have created it.
        instance.closeDatabase();
        File sd = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        if (debug) Log.d(TAG, "backup(): path: " + sd.toString());
        sd.mkdirs();
        if (!sd.isDirectory()) {
            Log.e(TAG, "backup(): Failed to getExternalStoragePublicDirectory!");
            return null;
        }
        File backupDB = new File(sd, DatabaseHelper.DATABASE_NAME);
        File cacheDB = new File(database.getPath());
        long result = copyFile(cacheDB, backupDB);
        // copyFile returns the number of bytes moved, so an empty source file also counts as a
        // failure.
        if (result > 0) {
            if (debug) Log.d(TAG, "Database backed up to " + backupDB.getAbsolutePath());
            return backupDB.getAbsolutePath();
        } else {
            Log.e(TAG, "Backup failed");
            return null;
        }
    }

    public final synchronized void writeCsv(File file, String fromDate, String toDate) throws IOException {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this.context);
        // When format_decimal is set, total and difference are written in decimal form instead of
        // the DayEntry duration strings.
        boolean convertFromDuration = sharedPreferences.getBoolean("format_decimal", false);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            // Header fields are localized and not quoted, unlike the data rows.
            String headerString = String.format("%s, %s, %s, %s, %s, %s, %s\n",
                    context.getString(R.string.text_header_day),
                    context.getString(R.string.text_header_arrive),
                    context.getString(R.string.text_header_leave),
                    context.getString(R.string.text_header_lunch),
                    context.getString(R.string.text_header_total),
                    context.getString(R.string.text_header_diff),
                    context.getString(R.string.text_header_comment)
            );
            byte[] bytes = headerString.getBytes("UTF-8");
            bos.write(bytes, 0, bytes.length);
            // Uses the same inclusive and null-tolerant range as queryDaysBetween, so deleted days
            // are left out.
            ArrayList<DayEntry> days = queryDaysBetween(fromDate, toDate);
            // Each field is wrapped in quotes, and quotes inside a comment are doubled.
            for(DayEntry entry: days) {
                String entryString = String.format("\"%s\", \"%s\", \"%s\", \"%s\", \"%s\", \"%s\", \"%s\"\n",
                        entry.getDay(),
                        entry.getArrive(),
                        entry.getLeave(),
                        entry.getLunch(),
                        convertFromDuration? entry.getTotalDecimal(): entry.getTotal(),
                        convertFromDuration? entry.getDiffDecimal(): entry.getDiff(),
                        (entry.comment != null)? entry.comment.toString().replace("\"", "\"\""): ""
                );
                bytes = entryString.getBytes("UTF-8");
                bos.write(bytes, 0, bytes.length);
            }
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // exportCsv() turns this into a null file, so nothing is sent
            throw e;
        }
    }

    /**
     * Shows toasts through the given context, so it must run on a thread with a Looper, normally
     * the UI thread.
     */
    public synchronized void restore(Context context) {
        File sd = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        File backupDB = new File(sd, DatabaseHelper.DATABASE_NAME);
        if (debug) Log.d(TAG, "restore(): path: " + sd.toString());
        if (!backupDB.exists()) {
            Toast.makeText(
                    context, "Error: Database not found in " + backupDB.toString(),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Closing first keeps the open connection from writing over the copied file; it is
        // reopened right after the copy, so a write waiting for this lock finds it open.
        instance.closeDatabase();

        File cacheDB = new File(database.getPath());
        if (debug) Log.d(TAG, "Database file: " + cacheDB.getPath());

        boolean result;
        long copyResult = copyFile(backupDB, cacheDB);
        // Reopens whether or not the copy succeeded, so the shared connection is usable again
        // either way.
        openDatabase();
        if (copyResult > 0) {
            if (debug) Log.d(TAG, "Database restored to " + cacheDB.getAbsolutePath());
            result = true;
        } else {
            Log.e(TAG, "Backup failed");
            result = false;
        }

        if (result)
            Toast.makeText(context, "Database restored", Toast.LENGTH_LONG).show();
        else
            Toast.makeText(context, "Restore failed!", Toast.LENGTH_LONG).show();

        // Type 0 with a null day tells listeners that all data may have changed; they run on the
        // caller's thread.
        this.notifyListeners(0, null);

    }

    /**
     * FileOutputStream truncates dst before the copy. A single transferFrom call moves up to the
     * source size, and its byte count is returned, or -1 after any exception. Both streams are
     * closed by try-with-resources.
     */
    public final synchronized long copyFile(File src, File dst) {
        long result = -1;
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            result = outChannel.transferFrom(inChannel, 0, inChannel.size());
            if (debug) Log.d(TAG, "copy(): src: " + inChannel + " dst: " + outChannel);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * Writes time_report.csv at the root of external storage, replacing any earlier export.
     * Returns null if the directory is missing or writing fails.
     */
    public File exportCsv(String fromDate, String toDate) {
        File path = Environment.getExternalStorageDirectory();
        path.mkdirs();
        if (!path.isDirectory()) {
            Log.e(TAG, "writeToTextFile(): Failed to getExternalStoragePublicDirectory!");
            return null;
        }
        File file = new File(path, "time_report.csv");
        try {
            writeCsv(file, fromDate, toDate);
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Counts deleted rows too, unlike getDay, so a day can exist here while getDay returns null.
     */
    public boolean hasDay(Integer day) {
        Cursor cursor = database.rawQuery("SELECT EXISTS(" +
                "SELECT 1 FROM day_entries" +
                " WHERE time==" + day.toString() + ");", null);
        boolean returnValue = false;
        if (cursor.moveToFirst()){
            returnValue = cursor.getInt(0) != 0;
        }
        cursor.close();
        if (debug) Log.v(TAG, "hasDay(" + day + "): " + returnValue);
        return returnValue;
    }

    /**
     * Returns null for a day that has no row or is marked deleted.
     */
    public DayEntry getDay(Integer day) {
        DayEntry returnValue = null;
        String filter = "time==" + day.toString();
        ArrayList<DayEntry> dayList = queryDays(filter, null, null, "1");
        if ( dayList.size() > 0) {
            returnValue = dayList.get(0);
        }
        if (debug) Log.v(TAG, "getDay(" + day + "): " + (returnValue != null ? returnValue.time : null));
        return returnValue;
    }

    /**
     * Closing the helper closes the shared connection. The database field keeps the closed object,
     * which is why ensureInstance checks isOpen.
     */
    public final void closeDatabase() {
        if (dbHelper != null) {
            dbHelper.close();
            if (debug) Log.d(TAG, "close(): Still open? " + database.isOpen());
        }
    }

    /**
     * Registering the same listener twice leaves one entry, since map keys are unique.
     */
    public void registerCallback(ChangeListener callback) {
        if (debug) Log.d(TAG, "registerCallback(" + callback.toString() + ")");
        synchronized (callbacks) {
            callbacks.put(callback, PRESENT);
        }
    }

    public void unregisterCallback(ChangeListener callback) {
        if (debug) Log.d(TAG, "unregisterCallback(" + callback.toString() + ")");
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Copies the keys while holding the lock, then calls listeners outside it, so a listener may
     * register or unregister during a notification. Callbacks run on the calling thread.
     */
    public final void notifyListeners(int updateType, Calendar day) {
        Set<ChangeListener> listeners = null;
        synchronized (callbacks) {
            if (callbacks.size() > 0) {
                listeners = new HashSet<>(callbacks.keySet());
            }
        }
        if (listeners != null && !listeners.isEmpty()) {
            if (debug) Log.v(TAG, "notifyListeners(): changedTime: " + day);
            for (ChangeListener c : listeners) {
                // A key whose listener was collected can show up as null in the copy and is
                // skipped.
                if (c != null) {
                    if (debug) Log.d(TAG, "notifyListeners(): " + c.toString());
                    c.onDataChanged(updateType, day);
                }
            }
        }
    }

    // Parses a yyyyMMdd day number into a Calendar
    public final Calendar dayToCalendar(final int day) {
        // Example: 10203 gives year 1, then (10203 - 10000) / 100 = 2.03, floored to month 2,
        // leaving date 3.
        int year = (int)Math.floor(day / 10000.0);
        int month = (int)Math.floor((day-(year*10000))/100.0);
        int date = (day-(year*10000)-(month*100));
        // Only year, month and day are set, so the time of day stays at the current time. The
        // Monday-first, four-day minimum week settings match the week numbering in queryWeeks.
        Calendar calendar = Calendar.getInstance();
        calendar.setMinimalDaysInFirstWeek(4);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month-1);
        calendar.set(Calendar.DAY_OF_MONTH, date);
        return calendar;
    }

    /**
     * updateType is 0 after a restore (with a null day), 1 for a changed day and 2 for a day
     * marked deleted.
     */
    public interface ChangeListener {
        void onDataChanged(int updateType, Calendar changedTime);
    }

}
