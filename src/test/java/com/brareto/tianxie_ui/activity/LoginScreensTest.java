/*
 * Plays the login screens end to end against the server from SdkTestSupport. Each test builds a
 * LoginFlow or launches the game directly, then seeds accounts, saved logins or a notice. It then
 * walks the player's taps screen by screen and checks the toasts, the login info sent to Unity,
 * and what UserDao and the preferences keep. Some tests reset static fields of UnionSDK and
 * PushManager by reflection or plain assignment, because that state lives on across tests in the
 * same process. Delayed steps use advance to move the main looper's clock.
 */
package com.brareto.tianxie_ui.activity;

import static com.brareto.tianxie_ui.activity.LoginFlow.advance;
import static com.brareto.tianxie_ui.activity.LoginFlow.click;
import static com.brareto.tianxie_ui.activity.LoginFlow.expectToast;
import static com.brareto.tianxie_ui.activity.LoginFlow.next;
import static com.brareto.tianxie_ui.activity.LoginFlow.open;
import static com.brareto.tianxie_ui.activity.LoginFlow.returnResult;
import static com.brareto.tianxie_ui.activity.LoginFlow.text;
import static com.brareto.tianxie_ui.activity.LoginFlow.type;
import static com.brareto.tianxie_ui.activity.LoginFlow.users;
import static com.brareto.tianxie_ui.activity.LoginFlow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brareto.core.UnionSDK;
import com.brareto.core.server.account.AccountManager;
import com.brareto.core.server.login.LoginManager;
import com.brareto.core.server.push.PushManager;
import com.brareto.core.utils.PermissionUtils;
import com.brareto.core.utils.PreferenceUtil;
import com.velvato.game.GameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import standin.SdkTestSupport;

/** Jobs 3, 10, 11 and 19: account login from the game's call, the saved-account list, auto login, the banner. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * This is the masked text the password field shows when it holds a saved account's password
     * rather than typed text.
     */
    private static final String SAVED = "······";

    @Test
    public void gameLoginByAccountSendsLoginInfoToUnity() throws Exception {
        LoginFlow flow = new LoginFlow();
        flow.server.addAccount("player1", "secret1");
        LoginActivity login = flow.login();
        type(login, "brareto_etx_account", "player1");
        type(login, "brareto_etx_pwd", "secret1");
        click(login, "brareto_btn_enter_game");
        // No phone bound yet: the bind screen comes first, and the player closes it.
        Intent started = next(login);
        BindTelActivity bind = open(started);
        click(bind, "brareto_iv_close");
        returnResult(bind, login, started);

        // The login info carries the account name as uid, a non-empty session_id and the
        // game_version 1.0.
        JSONObject info = new JSONObject(flow.unityLoginInfo());
        assertEquals("player1", info.getString("uid"));
        assertFalse(info.getString("session_id").isEmpty());
        assertEquals("1.0", info.getString("game_version"));
        // Once the bind screen returns, the login screen starts the welcome banner and finishes
        // itself.
        assertEquals(LoginSucActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        // UserDao keeps the current account's name under the key "cur" and stores each account's
        // password as an md5 rather than the typed text.
        assertEquals("player1", users().findPassword("cur"));
        assertEquals(AccountManager.md5Password("secret1"), users().findPassword("player1"));
        assertFalse(users().findToken("player1").isEmpty());
        assertTrue(PreferenceUtil.getBoolean(RuntimeEnvironment.getApplication(), "is_login"));
    }

    @Test
    public void loginWaitsForThePermissionsAndThePendingNotice() throws Exception {
        // The notice is set before the game starts, so init loads it as pending.
        SdkTestSupport.server().setNotice("notice", 0);
        // A fresh start of the game: permissions not asked for yet, no notice shown.
        Field asked = UnionSDK.class.getDeclaredField("isRequestPermissioned");
        asked.setAccessible(true);
        asked.set(UnionSDK.getInstance(), false);
        // With no notice marked as shown, the notice has to appear before the login screen.
        PushManager.sNoticeShowed = false;
        GameActivity game = SdkTestSupport.launchGame().get();
        LoginFlow.sdk().init2(null);
        LoginFlow.sdk().init();
        LoginFlow.awaitNotices();
        LoginFlow.sdk().login();
        // Instead of opening the login screen, login parks itself and starts the system permission
        // request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(game).getAction());

        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        SdkTestSupport.grantPermissions();
        // Both results are 0 (PERMISSION_GRANTED), which resumes the parked login. The notice
        // screen comes first, and the login screen opens only after the notice returns RESULT_OK.
        game.onRequestPermissionsResult(PermissionUtils.PERMISSION_REQUEST_CODE, permissions, new int[]{0, 0});
        Intent notice = next(game);
        assertEquals(GameNoticeActivity.class.getName(), notice.getComponent().getClassName());
        shadowOf(game).receiveResult(notice, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), next(game).getComponent().getClassName());
        // UnionSDK never clears the parked login; later tests should not see it resume again.
        Field parked = UnionSDK.class.getDeclaredField("loginWaitPermission");
        parked.setAccessible(true);
        parked.set(UnionSDK.getInstance(), false);
    }

    @Test
    public void loginScreenChecksInputAndShowsServerRefusal() throws Exception {
        LoginFlow flow = new LoginFlow();
        flow.server.addAccount("player1", "secret1");
        LoginActivity login = flow.login();
        // The empty account is refused before the password is checked, and after that the account
        // format is checked ("pl" is too short).
        click(login, "brareto_btn_enter_game");
        expectToast("请先输入账号");
        type(login, "brareto_etx_account", "player1");
        click(login, "brareto_btn_enter_game");
        expectToast("请先输入密码");
        type(login, "brareto_etx_account", "pl");
        type(login, "brareto_etx_pwd", "secret1");
        click(login, "brareto_btn_enter_game");
        expectToast("账号不符合要求");
        // No authorize request body was recorded, so none of the three refusals above reached the
        // server.
        assertNull(flow.server.lastBody("/v1/OauthNew/clientAuthorize"));

        type(login, "brareto_etx_account", "player1");
        type(login, "brareto_etx_pwd", "secret2");
        click(login, "brareto_btn_enter_game");
        // The server's refusal keeps the screen open and saves no account.
        expectToast("账号或密码错误");
        assertFalse(login.isFinishing());
        assertTrue(users().findAllByTimeOrder().isEmpty());

        // The debug pair shows the device and SDK info instead of logging in.
        type(login, "brareto_etx_account", "######");
        type(login, "brareto_etx_pwd", "######");
        click(login, "brareto_btn_enter_game");
        // A message starting with "AppId = " shows that the info dialog opened and no login was
        // attempted.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("AppId = "));
    }

    @Test
    public void deletingTheCurrentSavedAccountFallsBackToTheNextOne() throws Exception {
        LoginFlow flow = new LoginFlow();
        flow.server.addAccount("player1", "secret1");
        flow.server.bindPhone("player1", "13800000001");
        Application app = RuntimeEnvironment.getApplication();
        // Both accounts are saved with tokens the server never issued. After switching, the login
        // screen shows player2, the one saved later.
        LoginManager.saveAccount(app, "player1", AccountManager.md5Password("secret1"), "expired1");
        LoginManager.saveAccount(app, "player2", AccountManager.md5Password("secret2"), "expired2");
        // The current account has a token: auto login starts, and the player switches account.
        AutoActivity auto = flow.login();
        // Switching finishes the auto login screen before it logs in, and the login screen it
        // opens has the saved account filled in.
        click(auto, "brareto_tv_change_account");
        assertTrue(auto.isFinishing());
        LoginActivity login = open(next(auto));
        assertEquals("player2", text(login, "brareto_etx_account"));
        assertEquals(SAVED, text(login, "brareto_etx_pwd"));

        click(login, "brareto_iv_show_account");
        ListView rows = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Rows are built through the adapter's getView with no recycled view. Row 0 holds player2,
        // since deleting it leaves player1.
        View row = rows.getAdapter().getView(0, null, rows);
        // Picking an account closes the list; the next tap on the arrow opens it again.
        rows.performItemClick(row, 0, 0);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        click(login, "brareto_iv_show_account");
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        rows = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        row = rows.getAdapter().getView(0, null, rows);
        assertTrue(row.findViewById(login.getResources().getIdentifier("brareto_iv_item_delete", "id",
                login.getPackageName())).performClick());
        // Confirming the dialog deletes player2. The one account left becomes current, fills both
        // fields, and the list closes.
        LoginFlow.click(ShadowDialog.getLatestDialog(), "drakhorse_tv_sure");
        assertEquals(1, users().findAllByTimeOrder().size());
        assertEquals("player1", users().findPassword("cur"));
        assertEquals("player1", text(login, "brareto_etx_account"));
        assertEquals(SAVED, text(login, "brareto_etx_pwd"));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        click(login, "brareto_iv_show_account");
        // The list still opens with the one remaining account.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());

        // The saved password logs the next account in.
        click(login, "brareto_btn_enter_game");
        assertEquals("player1", new JSONObject(flow.unityLoginInfo()).getString("uid"));
        assertNotEquals("expired1", users().findToken("player1"));
    }

    @Test
    public void autoLoginUsesTheSavedAccountAndFallsBackToTheLoginScreen() throws Exception {
        LoginFlow flow = new LoginFlow();
        flow.server.addAccount("player1", "secret1");
        flow.server.bindPhone("player1", "13800000001");
        LoginManager.saveAccount(RuntimeEnvironment.getApplication(), "player1",
                AccountManager.md5Password("secret1"), "expired1");
        AutoActivity auto = flow.login();
        // The screen shows the account name, two spaces, then the logging-in text.
        assertEquals("player1  努力登录中...", text(auto, "tv_auth_account"));
        // Moving the clock 4 seconds lets the delayed auto login run and finish.
        advance(4);
        assertEquals("player1", new JSONObject(flow.unityLoginInfo()).getString("uid"));
        assertEquals(LoginSucActivity.class.getName(), next(auto).getComponent().getClassName());
        assertTrue(auto.isFinishing());

        // Next time the server no longer knows the account: the login screen opens without the password.
        SdkTestSupport.server();
        SdkTestSupport.recordOutput();
        auto = flow.login();
        advance(4);
        LoginActivity login = open(next(auto));
        assertTrue(auto.isFinishing());
        assertEquals("player1", text(login, "brareto_etx_account"));
        // The saved password is not carried into the field after the refusal. The game hears of
        // the failure through the Unity "SDK login fail" log, not through login info.
        assertEquals("", text(login, "brareto_etx_pwd"));
        assertFalse(SdkTestSupport.output().contains("LoginInfo"));
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals("SDK login fail")));
    }

    @Test
    public void failedAutoLoginWithoutTheGamesCallbackOpensTheLoginScreen() throws Exception {
        LoginFlow flow = new LoginFlow();
        LoginManager.saveAccount(RuntimeEnvironment.getApplication(), "player1",
                AccountManager.md5Password("secret1"), "expired1");
        UnionSDK.sLoginInnerCallback = null; // the game has not asked for login
        // The screen is built directly from an intent instead of through login(), so the failed
        // auto login has no callback to report to and must still open the login screen.
        AutoActivity auto = open(new Intent(flow.game, AutoActivity.class));
        advance(4);
        LoginActivity login = open(next(auto));
        assertTrue(auto.isFinishing());
        assertEquals("player1", text(login, "brareto_etx_account"));
    }

    @Test
    public void bannerShowsTheNameAndClosesItself() throws Exception {
        GameActivity game = SdkTestSupport.launchGame().get();
        // enter starts the banner from the game activity, which is why next(game) finds it.
        LoginSucActivity.enter(game, "player1");
        LoginSucActivity banner = open(next(game));
        assertEquals("player1，欢迎进入游戏", text(banner, "tv_auth_account"));
        // The banner reuses the auto login layout, but its switch-account link is hidden.
        assertEquals(View.GONE, view(banner, "brareto_tv_change_account").getVisibility());
        // The banner is still open after 1 second and closed after 3, so it closes itself
        // somewhere between the two.
        advance(1);
        assertFalse(banner.isFinishing());
        advance(2);
        assertTrue(banner.isFinishing());
    }
}
