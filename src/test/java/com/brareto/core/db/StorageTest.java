/*
 * Exercises the storage behind UserDao through three checks. The first covers the saved-account
 * table with its "cur" row and its newest-first order. The second moves an older database from
 * shared external storage into the app's private database path once storage permissions are
 * granted. The third stores an analysis event when a tagged view of the login screen is clicked.
 * Results are read back through UserDao, or by opening the database directly with DbHelper.
 */
package com.brareto.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;

import com.brareto.core.common.bean.UserInfo;
import com.brareto.tianxie_ui.activity.LoginActivity;
import com.sdk.invoke.InvokeUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Lists account names in the order findAllByTimeOrder gives, which the assertions show to be
     * newest first.
     */
    private static List<String> accounts(UserDao dao) {
        List<String> names = new ArrayList<>();
        for (UserInfo info : dao.findAllByTimeOrder()) {
            names.add(info.getUserAccount());
        }
        return names;
    }

    @Test
    public void savedAccountsKeepCurrentRowNewestFirstAndDelete() {
        UserDao dao = UserDao.getInstance(RuntimeEnvironment.getApplication());
        // A fresh database answers "" for the "cur" row, not null.
        assertEquals("", dao.findPassword("cur"));
        assertTrue(dao.isNewUserAccount("alice01"));

        dao.add("alice01", "pw1", "t1");
        // The sleeps give each add a later time so the order is decided; adding alice01 again
        // updates its one row and moves it to the front instead of adding a second row.
        SystemClock.sleep(10);
        dao.add("bob0002", "pw2", "");
        dao.update("cur", "bob0002");
        SystemClock.sleep(10);
        dao.add("alice01", "pw3", "t3");

        // Adding alice01 again does not touch the "cur" row that update set.
        assertEquals("bob0002", dao.findPassword("cur"));
        assertEquals(List.of("alice01", "bob0002"), accounts(dao));
        assertEquals("pw3", dao.findPassword("alice01"));
        assertEquals("t3", dao.findToken("alice01"));
        assertFalse(dao.isNewUserAccount("alice01"));
        // An unknown account gives an empty token, not null.
        assertEquals("", dao.findToken("carol03"));

        dao.delete("alice01");
        assertEquals(List.of("bob0002"), accounts(dao));
        assertTrue(dao.isNewUserAccount("alice01"));
        // Deleting an account leaves the "cur" row as it was.
        assertEquals("bob0002", dao.findPassword("cur"));
    }

    @Test
    public void grantedStorageMovesSavedAccountsFromSharedToPrivateStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Builds the old database at .brareto/<package>/DB_NAME under the external storage root,
        // with the current table layout and one row whose time of 1 is older than any time that
        // add writes.
        File shared = new File(Environment.getExternalStorageDirectory(), ".brareto/" + app.getPackageName() + "/" + DbHelper.DB_NAME);
        shared.getParentFile().mkdirs();
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(shared, null)) {
            old.execSQL(DbHelper.CREATE_NEW_TABLE_USE);
            old.execSQL("insert into user(user_account, password, time, auto_token) values(?, ?, ?, ?)",
                    new Object[]{"alice01", "pw1", 1, "t1"});
        }

        UserDao dao = UserDao.getInstance(app);
        // Opening the DAO finds the moved row; after the next add, the shared file is gone and the
        // private database exists.
        assertEquals("pw1", dao.findPassword("alice01"));
        dao.add("bob0002", "pw2", "");
        assertFalse(shared.exists());
        assertTrue(app.getDatabasePath(DbHelper.DB_NAME).exists());
        // bob0002 comes first because its add time is later than the moved row's time of 1.
        assertEquals(List.of("bob0002", "alice01"), accounts(dao));
    }

    @Test
    public void clickOnTaggedViewOfLoginScreenIsStoredForCurrentAccount() {
        Application app = RuntimeEnvironment.getApplication();
        UserDao dao = UserDao.getInstance(app);
        dao.add("player01", "pw", "");
        dao.update("cur", "player01");
        UserInfo current = new UserInfo();
        current.setUserAccount("player01");
        Activity game = SdkTestSupport.launchGame().get();
        // No token is saved for player01, so invokeMain opens LoginActivity rather than
        // AutoActivity.
        new InvokeUi().invokeMain(game, current);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so its views exist and can be
        // clicked.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        activity.findViewById(app.getResources().getIdentifier("brareto_tv_forget_pwd", "id", app.getPackageName()))
                .performClick();

        DbHelper helper = new DbHelper(app);
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select event, userName, isUploader, createTime from AnalysisEvent order by id desc limit 1", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("sdk_second_accountlogin_forget", cursor.getString(0));
            assertEquals("player01", cursor.getString(1));
            assertEquals(0, cursor.getInt(2));
            // createTime is in seconds and may differ from now by up to 5.
            assertEquals(System.currentTimeMillis() / 1000, cursor.getLong(3), 5);
        } finally {
            helper.close();
        }
    }
}
