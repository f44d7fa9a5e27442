/*
 * Runs the pay requests of PayHttpHelper against the server after a login through
 * NewAccountHttpHelper has produced an access token. It then pins the failure message that each
 * answer shape gives. The success calls pass plain maps built by map(). The failure cases go
 * through HttpCalls.assertFailures in three groups, because each group of parsers has its own
 * texts.
 */
package com.brareto.core.httpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.HttpCalls.assertFailures;
import static standin.HttpCalls.await;
import static standin.HttpCalls.signed;

import com.brareto.core.UnionSDK;
import com.brareto.core.server.account.AccountManager;
import com.brareto.core.server.login.LoginResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.HttpCalls;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayHttpHelperTest {

    private final PayHttpHelper h = PayHttpHelper.getInstance();

    /**
     * Pairs alternating keys and values; an odd count makes the last key read past the array and
     * throw ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void everyPayRequestWorksAgainstTheServer() throws Exception {
        StandInServer server = HttpCalls.initSdk();
        server.addAccount("player1", "secret");
        String token = HttpCalls.<LoginResponse>await(cb -> NewAccountHttpHelper.getInstance().login(signed(
                "union_user_account", "player1", "union_password_str", AccountManager.md5Password("secret")), cb))
                .ok().getAutoLoginToken();

        // antiAddictionForPay answers whether paying is limited: false by default and true after
        // setPayLimited.
        assertEquals(false, HttpCalls.<Boolean>await(cb -> h.antiAddictionForPay(map("access_token", token), cb)).ok());
        server.setPayLimited(true);
        assertEquals(true, HttpCalls.<Boolean>await(cb -> h.antiAddictionForPay(map("access_token", token), cb)).ok());

        server.setAppletPay(1);
        assertEquals(1, await(cb -> h.requestWechatOrMini(map("os_type", "android"), cb)).ok());
        // requestWechatOrMini also stores its answer in UnionSDK.mAppletPay.
        assertEquals(1, UnionSDK.getInstance().mAppletPay);

        // The order answer carries order_no and a pay_info that contains it, and the server's
        // record of the order names the paying account.
        JSONObject order = (JSONObject) await(cb -> h.requestNewOrder(map("access_token", token,
                "total_charge", "600", "pay_type", 1), cb)).ok();
        String orderNo = order.getString("order_no");
        assertTrue(order.getString("pay_info").contains(orderNo));
        assertTrue(server.orders().get(0).contains("\"player1\""));
        // A freshly placed order reads as unpaid.
        assertEquals(false, await(cb -> h.queryOrderPayStatus(map("access_token", token, "order_no", orderNo), cb)).ok());

        JSONObject webOrder = (JSONObject) await(cb -> h.requestOrder(map("access_token", token, "total_charge", "100"), cb)).ok();
        assertEquals(2, server.orders().size());
        assertTrue(server.orders().get(1).contains(webOrder.getString("order_no")));
    }

    @Test
    public void payAnswersFailWithTheServersMessageOrTheParsersText() throws Exception {
        StandInServer server = HttpCalls.initSdk();
        String msg = "{\"ret\":-1,\"msg\":\"登录已过期\"}";
        // Body and expected text for the order and status requests: ret 0 with an empty msg still
        // fails, with the network text.
        String[][] signed = {{msg, "登录已过期"}, {"{\"ret\":0,\"msg\":\"\"}", "网络异常"}, {"{\"ret\":-1}", "数据解析错误"},
                {"<html>", "数据解析错误"}, {null, "网络错误～"}};
        assertFailures(server, "/v1/PayNew/order", h::requestNewOrder, signed);
        assertFailures(server, "/v1/PayNew/paymentsStatus", h::requestWechatOrMini, signed);

        // queryOrderPayStatus fails with an empty message for ret -1 without msg, and treats an
        // empty body like one that does not parse.
        String[][] query = {{msg, "登录已过期"}, {"{\"ret\":-1}", ""}, {"<html>", "数据异常"}, {"", "数据异常"},
                {null, "网络异常"}};
        assertFailures(server, "/v1/PayNew/queryOrderPayStatus", h::queryOrderPayStatus, query);

        // These two give the same parser text for a missing msg and for a body that does not
        // parse.
        String[][] raw = {{msg, "登录已过期"}, {"{\"ret\":-1}", "数据解释错误"}, {"<html>", "数据解释错误"},
                {null, "网络错误～"}};
        assertFailures(server, "/v1/order", h::requestOrder, raw);
        assertFailures(server, "/v1/userCenter/antiAddictionForPay", h::antiAddictionForPay, raw);
    }
}
