/*
 * Checks that invokeLoginUI moves an account saved in the old "jh_user_info" preferences into
 * UserDao only once. The first call makes that account the "cur" row, stores its password and
 * opens LoginActivity for it. After LoginManager saves a newer account with a token, a second call
 * keeps the newer account current and starts AutoActivity, instead of moving the old account back.
 */
package com.brareto.core.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brareto.core.db.UserDao;
import com.brareto.core.server.login.LoginManager;
import com.brareto.tianxie_ui.activity.AutoActivity;
import com.brareto.tianxie_ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class OldPreferenceMoveTest {

    @Test
    public void oldPreferenceAccountBecomesCurrentOnceAndALaterLoginStaysCurrent() {
        Activity game = SdkTestSupport.launchGame().get();
        game.getSharedPreferences("jh_user_info", Context.MODE_PRIVATE).edit()
                .putString("user_name", "olduser1").putString("password", "oldpw01").commit();
        UserDao dao = UserDao.getInstance(game);

        new UiAction().invokeLoginUI(game);
        // UserDao keeps the current account name as the password of the row named "cur".
        assertEquals("olduser1", dao.findPassword("cur"));
        assertEquals("oldpw01", dao.findPassword("olduser1"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("olduser1", intent.getStringExtra(LoginActivity.ACCOUNT_FLAG));

        // The player then logs in with another account; the next login must not go back.
        LoginManager.saveAccount(game, "newuser2", "md5pw", "token2");
        new UiAction().invokeLoginUI(game);
        assertEquals("newuser2", dao.findPassword("cur"));
        // AutoActivity follows because saveAccount stored token2 for newuser2, which meets the
        // token rule of InvokeUi.invokeMain.
        assertEquals(AutoActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
