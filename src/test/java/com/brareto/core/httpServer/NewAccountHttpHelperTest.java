/*
 * Drives every account request of NewAccountHttpHelper against the server from HttpCalls.initSdk,
 * then pins the message each parser fails with. HttpCalls.await runs one request with a callback,
 * and ok() on its result gives the success value. signed builds a signed parameter map from key
 * and value pairs. assertFailures makes the server answer one path with each body of a case list
 * and checks the failure message. A null body stands for a request that gets no answer, which is
 * paired with the network text.
 */
package com.brareto.core.httpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.HttpCalls.assertFailures;
import static standin.HttpCalls.await;
import static standin.HttpCalls.signed;

import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.server.account.AccountManager;
import com.brareto.core.server.login.LoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HttpCalls;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewAccountHttpHelperTest {

    private static final String OAUTH = "/v1/OauthNew/";
    /**
     * The helper's failure texts: ERROR_NET_EXCEPTION_O for an empty msg or ret 500,
     * ERROR_DATA_ANALAYSIS for a body without msg or one that does not parse, and
     * ERROR_NET_EXCEPTION for no answer, as the cases below pair them.
     */
    private static final String O = NewAccountHttpHelper.ERROR_NET_EXCEPTION_O;
    private static final String DATA = NewAccountHttpHelper.ERROR_DATA_ANALAYSIS;
    private static final String NET = NewAccountHttpHelper.ERROR_NET_EXCEPTION;

    private final NewAccountHttpHelper h = NewAccountHttpHelper.getInstance();

    @Test
    public void everyAccountRequestWorksAgainstTheServer() throws Exception {
        StandInServer server = HttpCalls.initSdk();
        // getRegisterInfo supplies a random account with a plain password; register and login send
        // its md5Password form.
        UserInfo random = HttpCalls.<UserInfo>await(cb -> h.getRegisterInfo(signed(), cb)).ok();
        String account = random.getUserAccount();
        String password = AccountManager.md5Password(random.getPassword());
        assertEquals(true, await(cb -> h.register(signed("union_user_account", account,
                "union_password_str", password), cb)).ok());
        assertTrue(server.hasAccount(account));

        LoginResponse login = HttpCalls.<LoginResponse>await(cb -> h.login(signed("union_user_account", account,
                "union_password_str", password), cb)).ok();
        assertEquals(account, login.getUnionUserAccount());
        assertEquals(account, login.getUserShowName());
        // Login yields an authorize code and an auto-login token; the token is what checkBindTel
        // and bindTel take.
        assertFalse(login.getAuthorizeCode().isEmpty());
        String token = login.getAutoLoginToken();
        // checkBindTel answers true while no phone is bound and false after bindTel, as the second
        // check below shows.
        assertEquals(true, HttpCalls.<Boolean>await(cb -> h.checkBindTel(signed("union_user_account", account,
                "auto_login_token", token), cb)).ok());

        String phone = "13800000001";
        assertEquals(true, await(cb -> h.requestSMSCode(signed("tel_num", phone, "type", "bindTel"), cb)).ok());
        assertEquals(true, await(cb -> h.bindTel(signed("union_user_account", account, "tel_num", phone,
                "verify_code", server.lastCode(phone), "auto_login_token", token), cb)).ok());
        assertEquals(phone, server.boundPhone(account));
        assertEquals(false, HttpCalls.<Boolean>await(cb -> h.checkBindTel(signed("union_user_account", account,
                "auto_login_token", token), cb)).ok());
        // verifyPhoneDuplicate answers true for a phone that is already bound.
        assertEquals(true, await(cb -> h.verifyPhoneDuplicate(signed("tel_num", phone), cb)).ok());

        String newPassword = AccountManager.md5Password("new-secret");
        // Each flow asks for a code of its own type: bindTel, forgetPassword or loginOrRegister.
        await(cb -> h.requestSMSCode(signed("tel_num", phone, "type", "forgetPassword"), cb)).ok();
        assertEquals(true, await(cb -> h.forgetPassword(signed("tel_num", phone, "union_password_str", newPassword,
                "verify_code", server.lastCode(phone)), cb)).ok());
        // Logging in with the new password shows that forgetPassword changed it through the bound
        // phone.
        assertEquals(account, HttpCalls.<LoginResponse>await(cb -> h.login(signed("union_user_account", account,
                "union_password_str", newPassword), cb)).ok().getUnionUserAccount());

        String newPhone = "13800000002";
        await(cb -> h.requestSMSCode(signed("tel_num", newPhone, "type", "loginOrRegister"), cb)).ok();
        LoginResponse byCode = HttpCalls.<LoginResponse>await(cb -> h.registerOrLoginByTelAndVerifyCode(signed("tel_num", newPhone,
                "verify_code", server.lastCode(newPhone)), cb)).ok();
        // An account created by code takes the phone number itself as its account name.
        assertTrue(byCode.isNewUser());
        assertEquals(newPhone, byCode.getUnionUserAccount());
        assertFalse(byCode.getAutoLoginToken().isEmpty());

        await(cb -> h.requestSMSCode(signed("tel_num", newPhone, "type", "loginOrRegister"), cb)).ok();
        // A second code for the same phone logs the existing user in, and registerByPassword for
        // that phone answers with the same account.
        assertEquals(newPhone, HttpCalls.<LoginResponse>await(cb -> h.registerOrLoginByVerifyCode(signed("tel_num", newPhone,
                "verify_code", server.lastCode(newPhone)), cb)).ok().getUnionUserAccount());
        assertEquals(newPhone, HttpCalls.<LoginResponse>await(cb -> h.registerByPassword(signed("tel_num", newPhone,
                "union_password_str", newPassword), cb)).ok().getUnionUserAccount());

        assertTrue(HttpCalls.<String>await(cb -> h.getQrCode(signed(), cb)).ok().startsWith("https://"));
    }

    @Test
    public void loginAnswersFailWithTheServersMessageExceptFor500() throws Exception {
        StandInServer server = HttpCalls.initSdk();
        // Each pair is a body followed by the expected message; e.g. ret -1 with an empty msg
        // gives O, ret -1 without msg gives DATA, and ret 500 gives O even though it carries a
        // msg.
        String[][] cases = {{"{\"ret\":-1,\"msg\":\"账号或密码错误\"}", "账号或密码错误"}, {"{\"ret\":-1,\"msg\":\"\"}", O},
                {"{\"ret\":-1}", DATA}, {"{\"ret\":500,\"msg\":\"服务维护中\"}", O}, {"<html>", DATA}, {null, NET}};
        // clientAuthorize is login's path; all three requests must answer these cases in the same
        // way.
        assertFailures(server, OAUTH + "clientAuthorize", h::login, cases);
        assertFailures(server, OAUTH + "registerOrLoginByVerifyCode", h::registerOrLoginByVerifyCode, cases);
        assertFailures(server, OAUTH + "registerByPassword", h::registerByPassword, cases);
    }

    /** commonSusResponse and the three parsers of the same shape (getInt "ret", getString "msg"). */
    @Test
    public void strictAnswersFailWithTheServersMessage() throws Exception {
        StandInServer server = HttpCalls.initSdk();
        // Unlike the login cases, ret 0 is no success here: with an empty msg it fails with O.
        String[][] cases = {{"{\"ret\":-1,\"msg\":\"验证码错误\"}", "验证码错误"}, {"{\"ret\":0,\"msg\":\"\"}", O},
                {"{\"ret\":-1}", DATA}, {"<html>", DATA}, {null, NET}};
        assertFailures(server, OAUTH + "register", h::register, cases);
        assertFailures(server, OAUTH + "bindTel", h::bindTel, cases);
        assertFailures(server, OAUTH + "verifyCode", h::requestSMSCode, cases);
        assertFailures(server, OAUTH + "forgetPassword", h::forgetPassword, cases);
        assertFailures(server, OAUTH + "randomAccountPw", h::getRegisterInfo, cases);
        assertFailures(server, OAUTH + "askWeatherShowBindTel", h::checkBindTel, cases);
        assertFailures(server, OAUTH + "askWeatherShowUserExisted", h::verifyPhoneDuplicate, cases);
    }

    /** getQrCode and registerOrLoginByTelAndVerifyCode read "ret" and "msg" leniently; a success needs a content object. */
    @Test
    public void lenientAnswersFailWithTheServersMessageOrAFixedText() throws Exception {
        StandInServer server = HttpCalls.initSdk();
        // Fixed texts instead of the constants: a missing msg gives the same text as no answer,
        // and {"ret":1,"content":""} fails like a body that does not parse, because its content is
        // a string.
        String[][] cases = {{"{\"ret\":-1,\"msg\":\"验证码错误\"}", "验证码错误"}, {"{\"ret\":-1}", "网络异常"},
                {"<html>", "数据异常"}, {"{\"ret\":1}", "数据异常"}, {"{\"ret\":1,\"content\":\"\"}", "数据异常"}, {null, "网络异常"}};
        assertFailures(server, OAUTH + "getAndroidDownloadQrCode", h::getQrCode, cases);
        assertFailures(server, OAUTH + "registerOrLoginByTelAndVerifyCode", h::registerOrLoginByTelAndVerifyCode, cases);
    }
}
