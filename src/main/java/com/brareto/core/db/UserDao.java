/*
 * Keeps one row per account name in the user table plus the "cur" row, so the same table also
 * remembers the current account. Writes go through save, which updates the matching row and
 * inserts only when none matched. Reads use query for one column of one row, or findAllByTimeOrder
 * for the list. Every method holds LOCK for the whole open, use and close cycle, so calls from
 * different threads run one after another.
 */
package com.brareto.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brareto.core.common.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved accounts in DbHelper's table "user". The row whose user_account is "cur" is not an
 * account: its password column holds the name of the current account.
 * <p>
 * Each call opens the database through a new DbHelper and closes it again, so the storage path is
 * chosen anew once the storage permission is granted.
 */
public class UserDao {

    /**
     * Used only to keep the current-account row out of findAllByTimeOrder; callers of update and
     * findPassword pass "cur" themselves.
     */
    private static final String CUR = "cur";
    /**
     * Every DAO of this package opens the database under this lock.
     */
    static final Object LOCK = new Object();

    private static UserDao sInstance;

    private final Context mContext;

    private UserDao(Context context) {
        mContext = context;
    }

    public static synchronized UserDao getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Replaced when a different application context arrives, so the database is always opened
        // through the latest one.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new UserDao(appContext);
        }
        return sInstance;
    }

    /**
     * Saves an account with its password and auto-login token as the newest one; an account
     * already saved is updated in place.
     */
    public void add(String userAccount, String password, String autoToken) {
        ContentValues values = new ContentValues();
        // Nulls are stored as "", so a saved column always holds a string.
        values.put("password", password == null ? "" : password);
        values.put("auto_token", autoToken == null ? "" : autoToken);
        // Milliseconds; findAllByTimeOrder sorts on this, so saving an account again moves it to
        // the front.
        values.put("time", System.currentTimeMillis());
        save(userAccount, values);
    }

    /**
     * Sets the password of an account, saving it when it is not there yet. update("cur", name)
     * marks name as the current account.
     */
    public void update(String userAccount, String password) {
        ContentValues values = new ContentValues();
        values.put("password", password == null ? "" : password);
        // Because time is refreshed here too, a password change also moves the account to the
        // front of the list.
        values.put("time", System.currentTimeMillis());
        save(userAccount, values);
    }

    private void save(String userAccount, ContentValues values) {
        // LOCK also covers AnalysisEventDao's insert, so only one helper of this package is open
        // at a time.
        synchronized (LOCK) {
            DbHelper helper = new DbHelper(mContext);
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                // Example: add("a", "p", "t") for a new name updates 0 rows and inserts one;
                // calling it again updates that row and inserts nothing.
                int rows = db.update(DbHelper.TABLE_NAME_USER, values, "user_account = ?", new String[]{userAccount});
                if (rows == 0) {
                    // Changes the caller's ContentValues in place; add and update always pass a
                    // fresh one.
                    values.put("user_account", userAccount);
                    // An insert from update carries no token, so "" is put, just as add stores for
                    // a null token.
                    if (!values.containsKey("auto_token")) {
                        values.put("auto_token", "");
                    }
                    db.insert(DbHelper.TABLE_NAME_USER, null, values);
                }
            } finally {
                helper.close();
            }
        }
    }

    /**
     * Returns true when the account is not saved yet, i.e. it still has to be added.
     */
    public boolean isNewUserAccount(String userAccount) {
        // Reads only the id column to test for a row; any saved row counts, whatever its values.
        return query(userAccount, "id") == null;
    }

    /**
     * The account's saved password, or "" when it is not saved. findPassword("cur") is the current
     * account's name.
     */
    public String findPassword(String userAccount) {
        String password = query(userAccount, "password");
        return password == null ? "" : password;
    }

    /**
     * The account's auto-login token, or "" when it is not saved.
     */
    public String findToken(String userAccount) {
        String token = query(userAccount, "auto_token");
        return token == null ? "" : token;
    }

    private String query(String userAccount, String column) {
        // A null name returns null without opening the database, so it counts as not saved.
        if (userAccount == null) {
            return null;
        }
        synchronized (LOCK) {
            DbHelper helper = new DbHelper(mContext);
            Cursor cursor = null;
            try {
                SQLiteDatabase db = helper.getReadableDatabase();
                cursor = db.query(DbHelper.TABLE_NAME_USER, new String[]{column}, "user_account = ?",
                        new String[]{userAccount}, null, null, null);
                if (cursor.moveToFirst()) {
                    String value = cursor.getString(0);
                    // A stored NULL comes back as "", so null from query always means no matching
                    // row.
                    return value == null ? "" : value;
                }
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                helper.close();
            }
        }
    }

    /**
     * Every saved account, newest first, without the "cur" row. The list is the caller's own.
     */
    public List<UserInfo> findAllByTimeOrder() {
        List<UserInfo> userInfos = new ArrayList<>();
        synchronized (LOCK) {
            DbHelper helper = new DbHelper(mContext);
            Cursor cursor = null;
            try {
                SQLiteDatabase db = helper.getReadableDatabase();
                cursor = db.query(DbHelper.TABLE_NAME_USER, new String[]{"user_account", "password", "auto_token"},
                        "user_account != ?", new String[]{CUR}, null, null, "time DESC, id DESC");
                while (cursor.moveToNext()) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUserAccount(cursor.getString(0));
                    // getString returns null for a NULL column, so such a field is null here
                    // rather than "".
                    userInfo.setPassword(cursor.getString(1));
                    userInfo.setAutoToken(cursor.getString(2));
                    userInfos.add(userInfo);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                helper.close();
            }
        }
        return userInfos;
    }

    public void delete(String userAccount) {
        synchronized (LOCK) {
            DbHelper helper = new DbHelper(mContext);
            try {
                // Deleting a name that is not saved changes nothing; the "cur" row is not touched,
                // so it may still name the deleted account.
                helper.getWritableDatabase().delete(DbHelper.TABLE_NAME_USER, "user_account = ?", new String[]{userAccount});
            } finally {
                helper.close();
            }
        }
    }
}
