/*
 * Stores request-monitor rows in an SQLite table through a single, lazily created helper on the
 * SDK's global context. insert gets the helper, opens the writable database and adds the row; the
 * first opening of the database creates the table. Failures are logged and dropped.
 */
package com.kwai.common.internal.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;

/**
 * The local store of request-monitor rows (one per call: call_id, clientTimestamp, cmd,
 * errorCode, cost), kept in the app's database until they are uploaded.
 */
public class MonitorHelper extends SQLiteOpenHelper {

    private static final String TAG = "MonitorHelper";
    private static final String DB_NAME = "allin_monitor.db";
    static final String TABLE = "monitor";
    /**
     * Created on the first insert that finds a context; stays null until then.
     */
    private static MonitorHelper sInstance;

    private MonitorHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    private static synchronized MonitorHelper get() {
        if (sInstance == null && GlobalData.getContext() != null) {
            sInstance = new MonitorHelper(GlobalData.getContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; the ContentValues keys given to
        // insert must match these column names.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, call_id INTEGER,"
                + " clientTimestamp INTEGER, cmd TEXT, errorCode INTEGER, cost INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds one row; nothing is stored before the SDK has its context. */
    public static void insert(ContentValues values) {
        MonitorHelper helper = get();
        if (helper == null) {
            return;
        }
        try {
            // SQLiteDatabase.insert reports its own SQL failure as -1 rather than throwing;
            // exceptions such as a failure to open the database are logged here.
            helper.getWritableDatabase().insert(TABLE, null, values);
        } catch (Exception e) {
            Flog.e(TAG, "insert failed: " + e);
        }
    }
}
