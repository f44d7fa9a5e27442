/*
 * Drives the quick-start, one-key account and SMS register screens, and the older
 * RegisterActivity, with the LoginFlow helpers. Each test checks the toasts, the accounts on
 * flow.server, the stored passwords and the screen each step leads to. Each test builds its own
 * LoginFlow, and all but the last call flow.login() before opening a register screen. Gallery is
 * registered under the MediaStore authority, so the quick-start screen's image queries and inserts
 * resolve to it and the saved account image lands in a byte buffer.
 */
package com.brareto.tianxie_ui.activity;

import static com.brareto.tianxie_ui.activity.LoginFlow.advance;
import static com.brareto.tianxie_ui.activity.LoginFlow.click;
import static com.brareto.tianxie_ui.activity.LoginFlow.expectToast;
import static com.brareto.tianxie_ui.activity.LoginFlow.next;
import static com.brareto.tianxie_ui.activity.LoginFlow.open;
import static com.brareto.tianxie_ui.activity.LoginFlow.text;
import static com.brareto.tianxie_ui.activity.LoginFlow.type;
import static com.brareto.tianxie_ui.activity.LoginFlow.users;
import static com.brareto.tianxie_ui.activity.LoginFlow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.brareto.core.server.account.AccountManager;
import com.brareto.tianxie_ui.view.AccountDupDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;

import standin.SdkTestSupport;

/** Jobs 13, 14 and 15: quick start, account register, SMS register. */
@RunWith(RobolectricTestRunner.class)
public class RegisterScreensTest {

    /** The gallery: every image in it is a screenshot the player took; a new image gets SHOT. */
    public static class Gallery extends ContentProvider {
        /**
         * The URI that every insert returns; the quick-start test registers an output stream on
         * it, so whatever the screen writes to the inserted image is collected in memory.
         */
        static final Uri SHOT = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; it keeps no state to set up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor is built on the caller's own projection but always gets one two-value
            // row, so a projection with a different column count would make addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Every query, whatever its URI, selection or order, answers with this same single
            // screenshot row.
            cursor.addRow(new Object[]{"Screenshot_1.png", "/sdcard/Pictures/Screenshots/Screenshot_1.png"});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are ignored; every insert yields SHOT, which is where the test's png
            // stream is registered.
            return SHOT;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero affected rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void quickStartRegistersTheShownAccountAndSavesAScreenshot() throws Exception {
        LoginFlow flow = new LoginFlow();
        ContentResolver resolver = flow.game.getContentResolver();
        // Gallery is set up before the login screen opens, so the quick-start screen already
        // resolves MediaStore to it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Bytes written to Gallery.SHOT go into png, which the last assertion requires to be
        // non-empty.
        shadowOf(resolver).registerOutputStream(Gallery.SHOT, png);
        LoginActivity login = flow.login();
        click(login, "brareto_tv_quick_register");
        assertTrue(login.isFinishing());
        AccountScreenActivity screen = open(next(login));
        // The generated account and password appear asynchronously, so the test waits for the
        // account text before reading both fields.
        SdkTestSupport.waitFor(() -> !text(screen, "brareto_tv_screen_account").isEmpty());
        String account = text(screen, "brareto_tv_screen_account");
        String password = text(screen, "brareto_tv_screen_password");
        // Showing the account does not register it; the server has it only after the enter-game
        // click below.
        assertFalse(flow.server.hasAccount(account));

        // A screenshot the player takes is noticed, once after the device turned.
        screen.onConfigurationChanged(new Configuration(screen.getResources().getConfiguration()));
        // The change on the external images URI goes out after a configuration change, and idling
        // delivers it; the count of exactly 1 shows the change did not leave two listeners
        // recording the event.
        resolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        LoginFlow.idle();
        assertEquals(1, ShadowLog.getLogsForTag("BraretoSDK").stream()
                .filter(l -> l.msg.equals("record event sdk_quickstart_UserScreenshot")).count());

        click(screen, "brareto_btn_enter_game");
        assertEquals(account, new JSONObject(flow.unityLoginInfo()).getString("uid"));
        assertTrue(flow.server.hasAccount(account));
        // The users store keeps the current account under the key "cur" and each account's MD5
        // password under the account's own name.
        assertEquals(account, users().findPassword("cur"));
        assertEquals(AccountManager.md5Password(password), users().findPassword(account));
        // The toast together with a non-empty png shows the account details were written as an
        // image through Gallery.
        expectToast("已将游戏账号信息保存到相册");
        assertTrue(png.size() > 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void accountRegisterFillsARandomAccountAndChecksTheInput() throws Exception {
        LoginFlow flow = new LoginFlow();
        // player1 exists beforehand so that typing it later produces the duplicate-account toast.
        flow.server.addAccount("player1", "secret1");
        flow.login();
        OneKeyRegisterActivity register = open(new Intent(flow.game, OneKeyRegisterActivity.class));
        SdkTestSupport.waitFor(() -> !text(register, "brareto_etx_account").isEmpty());
        String account = text(register, "brareto_etx_account");
        String password = text(register, "brareto_etx_pwd");

        // The agreement box starts checked: this click unchecks it, giving the agreement toast,
        // and the next click checks it again.
        click(register, "brareto_chk_agreement");
        click(register, "brareto_btn_enter_game");
        expectToast("请先勾选用户协议");
        click(register, "brareto_chk_agreement");
        // A two-character password is rejected before the account name is checked against the
        // server.
        type(register, "brareto_etx_pwd", "12");
        click(register, "brareto_btn_enter_game");
        expectToast("密码不符合要求");
        // With the generated password restored, the existing name player1 gives the duplicate
        // toast.
        type(register, "brareto_etx_account", "player1");
        type(register, "brareto_etx_pwd", password);
        click(register, "brareto_btn_enter_game");
        expectToast("账号已存在");

        // Putting the generated account back, with the generated password still in its field, lets
        // registration succeed and leads to LoginSucActivity.
        type(register, "brareto_etx_account", account);
        click(register, "brareto_btn_enter_game");
        assertEquals(account, new JSONObject(flow.unityLoginInfo()).getString("uid"));
        assertTrue(flow.server.hasAccount(account));
        assertEquals(account, users().findPassword("cur"));
        assertEquals(LoginSucActivity.class.getName(), next(register).getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    @Test
    public void smsRegisterSetsPasswordForANewPhoneAndSendsATakenOneToLogin() throws Exception {
        LoginFlow flow = new LoginFlow();
        flow.server.addAccount("player1", "secret1");
        // Binding 13800000001 to player1 makes it the taken phone, while 13900000002 stays new.
        flow.server.bindPhone("player1", "13800000001");
        flow.login();
        OneKeyRegisterActivity register = open(new Intent(flow.game, OneKeyRegisterActivity.class));
        // The register-type link switches to SmsRegisterActivity and finishes the one-key screen.
        click(register, "brareto_tv_regist_type");
        assertTrue(register.isFinishing());
        SmsRegisterActivity sms = open(next(register));

        // A right code for a new phone creates an account named by the phone and moves on to
        // SetPwdActivity, carrying the phone in brareto_tel.
        type(sms, "brareto_etx_verify_code", flow.requestCode(sms, "13900000002"));
        click(sms, "brareto_btn_enter_game");
        Intent setPwd = next(sms);
        assertEquals(SetPwdActivity.class.getName(), setPwd.getComponent().getClassName());
        assertEquals("13900000002", setPwd.getStringExtra("brareto_tel"));
        assertTrue(flow.server.hasAccount("13900000002"));

        // A taken phone: the player may go on registering it, or go back to log in with it.
        advance(60);
        // Sixty seconds pass before a second code is requested, the same time the SMS login
        // screen's resend countdown takes to run out in SmsScreensTest.
        type(sms, "brareto_etx_verify_code", flow.requestCode(sms, "13800000001"));
        click(sms, "brareto_btn_enter_game");
        // The taken phone raises AccountDupDialog after the server replies, hence the wait.
        assertTrue(SdkTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AccountDupDialog));
        // brareto_tv_brareto keeps registering the taken phone, so the next intent still carries
        // it in brareto_tel.
        LoginFlow.click(ShadowDialog.getLatestDialog(), "brareto_tv_brareto");
        assertEquals("13800000001", next(sms).getStringExtra("brareto_tel"));
        click(sms, "brareto_btn_enter_game");
        // isShowing is checked as well, so the wait cannot pass on an earlier AccountDupDialog
        // that is no longer showing.
        assertTrue(SdkTestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof AccountDupDialog));
        // Going back to log in finishes the SMS screen and hands the phone to LoginActivity under
        // ACCOUNT_FLAG.
        LoginFlow.click(ShadowDialog.getLatestDialog(), "brareto_tv_back_to_login");
        assertTrue(sms.isFinishing());
        Intent login = next(sms);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("13800000001", login.getStringExtra(LoginActivity.ACCOUNT_FLAG));
    }

    @Test
    public void olderRegisterScreenFollowsTheAgreementAndLeadsToLogin() throws Exception {
        // No LoginFlow is needed here: the older screen is opened straight on the application
        // context.
        RegisterActivity register = open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        click(register, "brareto_chk_agreement");
        // The enter button follows the agreement box: disabled while it is unchecked, enabled
        // again once it is rechecked.
        assertFalse(view(register, "brareto_btn_enter_game").isEnabled());
        click(register, "brareto_chk_agreement");
        assertTrue(view(register, "brareto_btn_enter_game").isEnabled());
        click(register, "brareto_tv_login");
        assertTrue(register.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(register).getComponent().getClassName());
    }
}
