/*
 * A singleton per application context appends one row per event, tagged with the current account
 * that UserDao keeps in its "cur" row. Each add opens and closes its own DbHelper under
 * UserDao.LOCK, so event writes and account reads never overlap.
 */
package com.brareto.core.db;

import android.content.ContentValues;
import android.content.Context;

/**
 * Statistics events in DbHelper's table "AnalysisEvent": time (Unix seconds), event name, the
 * current account ("" before any login) and whether it has been uploaded.
 */
public class AnalysisEventDao {

    private static AnalysisEventDao sInstance;

    private final Context mContext;

    private AnalysisEventDao(Context context) {
        mContext = context;
    }

    public static synchronized AnalysisEventDao getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Rebuilt when a different application context arrives, so the DAO always writes through
        // the latest one.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new AnalysisEventDao(appContext);
        }
        return sInstance;
    }

    /**
     * Records event as not uploaded yet.
     */
    public void add(String event) {
        // Read before the lock is taken, because findPassword takes LOCK itself.
        String userName = UserDao.getInstance(mContext).findPassword("cur");
        ContentValues values = new ContentValues();
        // Millis / 1000 truncates, e.g. 12,345,999 ms gives 12,345.
        values.put("createTime", System.currentTimeMillis() / 1000);
        values.put("event", event);
        values.put("userName", userName);
        values.put("isUploader", 0);
        synchronized (UserDao.LOCK) {
            DbHelper helper = new DbHelper(mContext);
            try {
                helper.getWritableDatabase().insert(DbHelper.TABLE_NAME_ANALYSIS_EVENT, null, values);
            } finally {
                helper.close();
            }
        }
    }
}
