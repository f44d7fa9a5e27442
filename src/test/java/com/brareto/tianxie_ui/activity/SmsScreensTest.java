/*
 * Exercises the SMS login, set-password, forgotten-password and bind-phone screens against the
 * LoginFlow server. It checks the toast each wrong input gives, the verify-code button's
 * countdown, and what is stored or sent to the game once a step succeeds. Tests reach the SMS
 * login screen through openSmsLogin and get their codes from flow.requestCode. PHONE is bound to
 * player1 wherever that account is added, while OTHER is either bound to no account or bound to
 * player2. This gives the "not bound" and "bound elsewhere" cases.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.brareto.core.common.constants.UnionCode;
import com.brareto.core.server.account.AccountManager;
import com.brareto.core.server.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.SdkTestSupport;

/** Jobs 12, 16, 17 and 18: SMS login, set password, forgotten password, bind phone. */
@RunWith(RobolectricTestRunner.class)
public class SmsScreensTest {

    private static final String PHONE = "13800000001";
    private static final String OTHER = "13900000002";

    /**
     * Returns a six-digit code that always differs from the given one: "111111" when the code is
     * "000000", otherwise "000000".
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    /**
     * Opens the login screen, clicks the phone-login link, requires the login screen to finish,
     * and opens the SMS login screen from the intent it started.
     */
    private static SmsLoginActivity openSmsLogin(LoginFlow flow) {
        LoginActivity login = flow.login();
        click(login, "brareto_tv_phone_login");
        assertTrue(login.isFinishing());
        return open(next(login));
    }

    @Test
    public void newPhoneLogsInByCodeAndSetsItsPassword() throws Exception {
        LoginFlow flow = new LoginFlow();
        SmsLoginActivity sms = openSmsLogin(flow);
        // No account holds PHONE in this test, so a right code with the agreement checked leads to
        // SetPwdActivity instead of logging in.
        type(sms, "brareto_etx_verify_code", flow.requestCode(sms, PHONE));
        click(sms, "brareto_chk_agreement");
        click(sms, "brareto_btn_enter_game");
        Intent started = next(sms);
        SetPwdActivity setPwd = open(started);
        assertTrue(text(setPwd, "brareto_tv_tips").contains(PHONE));

        // A two-character password is refused before anything is saved.
        type(setPwd, "brareto_etx_pwd", "12");
        click(setPwd, "brareto_btn_confirm");
        expectToast("密码不符合要求");
        type(setPwd, "brareto_etx_pwd", "newpass1");
        click(setPwd, "brareto_btn_confirm");
        // A valid password logs the phone in under its own uid, marks it current and stores the
        // MD5 of the new password under the phone.
        assertEquals(PHONE, new JSONObject(flow.unityLoginInfo()).getString("uid"));
        assertEquals(PHONE, users().findPassword("cur"));
        assertEquals(AccountManager.md5Password("newpass1"), users().findPassword(PHONE));
        assertEquals(LoginSucActivity.class.getName(), next(setPwd).getComponent().getClassName());
        // Handing SetPwdActivity's result back to the SMS screen for the intent it started makes
        // the SMS screen finish too.
        returnResult(setPwd, sms, started);
        assertTrue(sms.isFinishing());
    }

    @Test
    public void firstSmsLoginOpeningIsRecordedOnce() throws Exception {
        // The flag is static, so it is cleared here; two openings must then log the event once,
        // showing the flag is set by the first.
        UnionCode.VariableCode.sIsFirstOpenSmsLogin = false; // a new run
        LoginFlow flow = new LoginFlow();
        openSmsLogin(flow);
        openSmsLogin(flow);
        assertEquals(1, ShadowLog.getLogsForTag("BraretoSDK").stream()
                .filter(l -> l.msg.equals("record event sdk_first_smslogin_single")).count());
    }

    @Test
    public void smsLoginChecksPhoneCountdownAgreementAndCode() throws Exception {
        LoginFlow flow = new LoginFlow();
        flow.server.addAccount("player1", "secret1");
        flow.server.bindPhone("player1", PHONE);
        SmsLoginActivity sms = openSmsLogin(flow);
        // With no phone the code button asks for one; a seven-digit number is refused as invalid.
        click(sms, "brareto_btn_verify_code");
        expectToast("请先输入手机号");
        type(sms, "brareto_etx_tel", "1380000");
        click(sms, "brareto_btn_verify_code");
        expectToast("请输入正确的手机号");

        String code = flow.requestCode(sms, PHONE);
        Button button = view(sms, "brareto_btn_verify_code");
        // One second after a code is sent, the button is disabled and counts down; sixty more
        // seconds re-enable it with the resend label.
        advance(1);
        assertFalse(button.isEnabled());
        assertTrue(button.getText().toString().endsWith("秒后重发"));
        advance(60);
        assertTrue(button.isEnabled());
        assertEquals("重新发送", button.getText().toString());

        // The agreement is checked before any request is made: with the box unchecked, a code
        // gives the agreement toast and registerOrLoginByTelAndVerifyCode receives no body.
        type(sms, "brareto_etx_verify_code", wrong(code));
        click(sms, "brareto_btn_enter_game");
        expectToast("同意用户注册服务协议后可进入游戏");
        assertNull(flow.server.lastBody("/v1/OauthNew/registerOrLoginByTelAndVerifyCode"));
        click(sms, "brareto_chk_agreement");
        click(sms, "brareto_btn_enter_game");
        // Once the box is checked, the wrong code reaches the server and gets the wrong-code
        // toast.
        expectToast("验证码错误");

        // The phone's account logs in straight away.
        type(sms, "brareto_etx_verify_code", code);
        click(sms, "brareto_btn_enter_game");
        // The uid and the stored current account are the phone itself, not player1, the account it
        // is bound to.
        assertEquals(PHONE, new JSONObject(flow.unityLoginInfo()).getString("uid"));
        assertEquals(PHONE, users().findPassword("cur"));
        assertEquals(LoginSucActivity.class.getName(), next(sms).getComponent().getClassName());
        assertTrue(sms.isFinishing());
    }

    @Test
    public void smsLoginOfABoundPhoneLogsInByItselfNextTime() throws Exception {
        LoginFlow flow = new LoginFlow();
        flow.server.addAccount("player1", "secret1");
        flow.server.bindPhone("player1", PHONE);
        SmsLoginActivity sms = openSmsLogin(flow);
        type(sms, "brareto_etx_verify_code", flow.requestCode(sms, PHONE));
        click(sms, "brareto_chk_agreement");
        click(sms, "brareto_btn_enter_game");
        flow.unityLoginInfo();

        // The saved phone and token log the account in without a screen to fill.
        SdkTestSupport.recordOutput();
        // This time flow.login() yields an AutoActivity, which after four seconds logs the phone
        // in with game_version 1.0 and starts LoginSucActivity.
        AutoActivity auto = flow.login();
        advance(4);
        JSONObject info = new JSONObject(flow.unityLoginInfo());
        assertEquals(PHONE, info.getString("uid"));
        assertEquals("1.0", info.getString("game_version"));
        assertEquals(LoginSucActivity.class.getName(), next(auto).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetByCode() throws Exception {
        LoginFlow flow = new LoginFlow();
        flow.server.addAccount("player1", "secret1");
        flow.server.bindPhone("player1", PHONE);
        LoginActivity login = flow.login();
        click(login, "brareto_tv_forget_pwd");
        ForgetPwdActivity forget = open(next(login));
        // Confirming without a phone asks for one, and a code request for OTHER, bound to no
        // account, is refused.
        click(forget, "brareto_btn_confirm");
        expectToast("请先输入手机号");
        type(forget, "brareto_etx_tel", OTHER);
        click(forget, "brareto_btn_verify_code");
        expectToast("该手机号未绑定账号");
        Button button = view(forget, "brareto_btn_verify_code");
        // The refused request leaves the button enabled with its resend label, so no countdown
        // started.
        assertTrue(button.isEnabled());
        assertEquals("重新发送", button.getText().toString());

        // With PHONE's right code but no password, confirm asks for a password; with one, it
        // reports the change and finishes the screen.
        type(forget, "brareto_etx_verify_code", flow.requestCode(forget, PHONE));
        click(forget, "brareto_btn_confirm");
        expectToast("请先输入密码");
        type(forget, "brareto_etx_pwd", "newpass1");
        click(forget, "brareto_btn_confirm");
        expectToast("密码修改成功～");
        assertTrue(forget.isFinishing());

        // Back on the login screen the new password works.
        type(login, "brareto_etx_account", "player1");
        type(login, "brareto_etx_pwd", "newpass1");
        click(login, "brareto_btn_enter_game");
        assertEquals("player1", new JSONObject(flow.unityLoginInfo()).getString("uid"));
    }

    @Test
    public void autoLoginAsksToBindAPhoneAndShowsIt() throws Exception {
        LoginFlow flow = new LoginFlow();
        flow.server.addAccount("player1", "secret1");
        flow.server.addAccount("player2", "secret2");
        flow.server.bindPhone("player2", OTHER);
        // player1 is saved with the token "expired1" and no bound phone; flow.login() then opens
        // AutoActivity, which after four seconds starts BindTelActivity.
        LoginManager.saveAccount(RuntimeEnvironment.getApplication(), "player1",
                AccountManager.md5Password("secret1"), "expired1");
        AutoActivity auto = flow.login();
        advance(4);
        Intent started = next(auto);
        BindTelActivity bind = open(started);
        // Confirm checks the phone first and then the code, before anything is sent.
        click(bind, "brareto_btn_confirm");
        expectToast("请先输入手机号");
        type(bind, "brareto_etx_tel", PHONE);
        click(bind, "brareto_btn_confirm");
        expectToast("请先输入验证码");
        // Requesting a code for OTHER, bound to player2, is refused.
        type(bind, "brareto_etx_tel", OTHER);
        click(bind, "brareto_btn_verify_code");
        expectToast("该手机号已绑定其他账号");

        // The wrong code is rejected; the right one binds PHONE to player1 on the server.
        String code = flow.requestCode(bind, PHONE);
        type(bind, "brareto_etx_verify_code", wrong(code));
        click(bind, "brareto_btn_confirm");
        expectToast("验证码错误");
        type(bind, "brareto_etx_verify_code", code);
        click(bind, "brareto_btn_confirm");
        expectToast("绑定成功，可用此手机号直接登录～");
        assertEquals(PHONE, flow.server.boundPhone("player1"));

        // Handing the bind result back to AutoActivity makes it start the next screen with PHONE
        // as user_show_name, log player1 in to the game and finish.
        returnResult(bind, auto, started);
        assertEquals(PHONE, next(auto).getStringExtra("user_show_name"));
        assertEquals("player1", new JSONObject(flow.unityLoginInfo()).getString("uid"));
        assertTrue(auto.isFinishing());
    }
}
