/*
 * Plays the game side of a purchase end to end. Before each test, the StandInServer gets an
 * account and the game activity starts. Then GameSDK.init2 reports success through the Unity log,
 * and a login's authorize code goes in through extFunc "DLAuth" until UnionSDK holds it as the
 * access token. Each test then calls GameSDK.pay or a page bridge and clicks through the pay
 * screen. It reads the outcome from Unity log lines, toasts, started intents and the orders the
 * server kept. PayTask and IpaynowPlugin results are preset statically per test and reset
 * afterwards.
 */
package com.brareto.core.server.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brareto.core.UnionSDK;
import com.brareto.core.beans.TabBean;
import com.brareto.core.common.bean.PayInfo;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.server.account.AccountManager;
import com.brareto.core.server.account.NewAccountManager;
import com.brareto.core.server.login.LoginResponse;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.tianxie_ui.js.PayJsInterface;
import com.brareto.tianxie_ui.pay.NativePayActivity;
import com.brareto.tianxie_ui.pay.PayActivity;
import com.brareto.user_center.ui.UserCenterJsInterface;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.sdk.invoke.InvokeUi;
import com.velvato.game.GameActivity;
import com.velvato.game.sdks.GameSDK;
import com.velvato.game.sdks.GameSDKManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import standin.SdkTestSupport;
import standin.server.StandInServer;

/** Job 6: GameSDK.pay through the native and web pay screens and the user center's pay call. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private StandInServer server;
    private GameActivity game;
    private GameSDK sdk;

    @Before
    public void initAndLogIn() throws Exception {
        server = SdkTestSupport.server();
        server.addAccount("payer01", "secret1");
        SdkTestSupport.grantPermissions();
        game = SdkTestSupport.launchGame().get();
        sdk = GameSDKManager.getGameSDK();
        sdk.init2(null);
        // Init finishes asynchronously; waiting for its log line keeps the login below from racing
        // it.
        assertTrue(SdkTestSupport.waitFor(() -> unityCount("SDK init success") == 1));
        UserInfo user = new UserInfo();
        user.setUserAccount("payer01");
        user.setPassword(AccountManager.md5Password("secret1"));
        final String[] code = new String[1];
        NewAccountManager.login(game, user, 1, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                code[0] = response.getAuthorizeCode();
            }

            @Override
            public void onFailure(String msg) {
                code[0] = "failed: " + msg;
            }
        });
        assertTrue(SdkTestSupport.waitFor(() -> code[0] != null));
        sdk.setUid("10001");
        // The DLAuth JSON hands over the authorize code as DLToken; the auth finishes later, hence
        // the wait for the access token.
        sdk.extFunc("DLAuth", "{\"DLToken\":\"" + code[0] + "\"}");
        assertTrue(SdkTestSupport.waitFor(() -> UnionSDK.getInstance().getUserInfo() != null
                && code[0].equals(UnionSDK.getInstance().getUserInfo().getAccess_token())));
    }

    @After
    public void unpaid() {
        // These presets are static, so null restores the unpaid outcome for the next test.
        PayTask.setResultStatusForTest(null);
        IpaynowPlugin.setResultForTest(null, null);
    }

    @Test
    public void alipayOnTheNativeScreen() {
        NativePayActivity screen = openNativePay(6).get();
        // Amount 6 is shown as ￥6.0 and placed as total_charge 600.
        assertEquals("￥6.0", ((TextView) view(screen, "brareto_tv_pay_price")).getText().toString());
        view(screen, "brareto_rl_alipay").performClick();
        // Without a preset PayTask result the payment fails, yet the screen stays open for another
        // try.
        assertTrue(SdkTestSupport.waitFor(() -> unityCount("SDK buy fail") == 1));
        JSONObject order = order(0);
        assertEquals(1, order.optInt("pay_type"));
        assertEquals(600, order.optInt("total_charge"));
        assertFalse(screen.isFinishing());

        // With this preset, the second click succeeds, toasts and closes the screen; each click
        // placed its own order, hence two.
        PayTask.setResultStatusForTest("9000");
        view(screen, "brareto_rl_alipay").performClick();
        assertTrue(SdkTestSupport.waitFor(() -> unityCount("SDK buy success") == 1));
        assertEquals("支付成功", toastText());
        assertTrue(screen.isFinishing());
        assertEquals(2, server.orders().size());
    }

    @Test
    public void wechatAppPayIsCheckedOnReturn() throws Exception {
        ActivityController<NativePayActivity> controller = openNativePay(6);
        view(controller.get(), "brareto_rl_wechat").performClick();
        Intent wechat = nextStarted();
        assertEquals(Intent.ACTION_VIEW, wechat.getAction());
        assertTrue(wechat.getDataString().startsWith("weixin://wxpay/bizpayurl?order_no=" + order(0).getString("order_no")));
        assertEquals(2, order(0).optInt("pay_type"));
        // Back from WeChat without paying: the order reads unpaid, the game hears of it, the screen closes.
        controller.pause().stop().restart().resume();
        assertTrue(SdkTestSupport.waitFor(() -> unityCount("SDK buy fail") == 1));
        assertTrue(controller.get().isFinishing());

        // A second screen uses the same server, so its order is at index 1.
        controller = openNativePay(6);
        view(controller.get(), "brareto_rl_wechat").performClick();
        nextStarted();
        // The order is marked paid before the return, so the status check now reports success.
        server.setOrderPaidForTest(order(1).getString("order_no"));
        controller.pause().stop().restart().resume();
        assertTrue(SdkTestSupport.waitFor(() -> unityCount("SDK buy success") == 1));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void miniProgramPayIsCheckedOnReturn() throws Exception {
        server.setAppletPay(1);
        // With applet pay switched on and an IpaynowPlugin result preset, the wechat row goes
        // through the plugin with pay_type 40 instead of a link.
        IpaynowPlugin.setResultForTest("00", "");
        ActivityController<NativePayActivity> controller = openNativePay(6);
        view(controller.get(), "brareto_rl_wechat").performClick();
        // The plugin's success is logged, but the purchase counts only once the status check on
        // return finds the order paid.
        assertTrue(SdkTestSupport.waitFor(() -> ShadowLog.getLogsForTag("BraretoSDK").stream()
                .anyMatch(l -> l.msg.equals("OrderPayCallback:onSuccess"))));
        assertEquals(40, order(0).optInt("pay_type"));
        server.setOrderPaidForTest(order(0).getString("order_no"));
        controller.pause().stop().restart().resume();
        assertTrue(SdkTestSupport.waitFor(() -> unityCount("SDK buy success") == 1));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void payLimitShowsTheDialogInsteadOfAnOrder() {
        server.setPayLimited(true);
        NativePayActivity screen = openNativePay(6).get();
        view(screen, "brareto_rl_alipay").performClick();
        // The limit is checked before any order, so none is stored and the game still hears a
        // failure.
        assertTrue(SdkTestSupport.waitFor(() -> unityCount("SDK buy fail") == 1));
        assertTrue(server.orders().isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id("dalan_btn_pay_cancel")).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog without any broadcast that carries target_tab.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().noneMatch(i -> i.hasExtra("target_tab")));

        view(screen, "brareto_rl_alipay").performClick();
        // The check runs again on the second click, so this waits for a new dialog.
        assertTrue(SdkTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != dialog));
        Dialog second = ShadowDialog.getLatestDialog();
        // Continue closes the dialog and broadcasts target_tab "realname", still without placing
        // an order.
        second.findViewById(id("dalan_btn_pay_continue")).performClick();
        assertFalse(second.isShowing());
        Intent target = shadowOf(app()).getBroadcastIntents().stream().filter(i -> i.hasExtra("target_tab"))
                .findFirst().get();
        assertEquals("realname", target.getStringExtra("target_tab"));
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void failedOrderKeepsTheScreenOpen() {
        NativePayActivity screen = openNativePay(0).get();
        view(screen, "brareto_rl_alipay").performClick();
        assertTrue(SdkTestSupport.waitFor(() -> unityCount("SDK buy fail") == 1));
        // Amount 0 is refused by the server; its msg is toasted and the screen stays open.
        assertEquals("total_charge 不正确", toastText());
        assertTrue(server.orders().isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void payRefusesAUserWithoutToken() {
        // A login answer with an empty UnionUserInfo leaves no token, so pay fails without opening
        // a screen.
        UnionSDK.getInstance().onLoginRsp(game, new UnionUserInfo());
        sdk.pay(payJson(6));
        assertTrue(SdkTestSupport.waitFor(() -> unityCount("SDK buy fail") == 1));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void payWithACountThatIsNoIntegerIsDropped() {
        sdk.pay(payJson(6).replace("\"productNum\":\"1\"", "\"productNum\":\"1.5\""));
        // productNum 1.5 is not an integer; after the main looper has run, no screen has been
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void webPayScreenPaysThroughThePageBridgeAndAsksBeforeQuitting() throws Exception {
        Intent nativeScreen = payIntent(6);
        // Borrows the PayInfo that the native route builds and opens the web pay screen with it
        // through InvokeUi.
        PayInfo payInfo = (PayInfo) nativeScreen.getSerializableExtra(NativePayActivity.PAY_INFO);
        new InvokeUi().invokePay(game, UnionSDK.getInstance().getUserInfo(), payInfo);
        Intent web = shadowOf(app()).getNextStartedActivity();
        PayActivity screen = Robolectric.buildActivity(PayActivity.class, web).setup().get();
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The WebView is the first child of the content view; its "UnionSDK" bridge is called
        // directly, as the page's script would call it.
        PayJsInterface bridge = (PayJsInterface) shadowOf(page).getJavascriptInterface("UnionSDK");
        bridge.pay(1, "{\"coupon\":\"none\"}");
        assertTrue(SdkTestSupport.waitFor(() -> unityCount("SDK buy fail") == 1));
        // The bridge's second argument travels as the order's union_extend.
        assertEquals("{\"coupon\":\"none\"}", order(0).optString("union_extend"));
        PayTask.setResultStatusForTest("9000");
        bridge.pay(1, "{}");
        assertTrue(SdkTestSupport.waitFor(() -> unityCount("SDK buy success") == 1));

        screen.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        // Continue keeps the screen open; cancel in a second dialog finishes it.
        quit.findViewById(id("dalan_btn_pay_continue")).performClick();
        assertFalse(quit.isShowing());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(id("dalan_btn_pay_cancel")).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void userCenterPagePaysThroughPayPlatform() throws Exception {
        // A single tab with event pay is enough for the user center dialog to load its page.
        TabBean tab = new TabBean();
        tab.setText("充值");
        tab.setUrl(StandInServer.PAGE_BASE + "tab/pay");
        tab.setImage_name("usercenter_button_gift");
        tab.setEvent("pay");
        List<TabBean> tabs = Collections.singletonList(tab);
        UnionSDK.getInstance().getSdkProtocol().showUsercenter(game, UnionSDK.getInstance().getUserInfo(), tabs, null, "{}", "{}");
        Dialog userCenter = ShadowDialog.getLatestDialog();
        // The dialog's WebView is found only once the page has loaded, hence the wait.
        assertTrue(SdkTestSupport.waitFor(() -> userCenter.findViewById(id("dalan_uc_wb")) != null));
        WebView page = (WebView) userCenter.findViewById(id("dalan_uc_wb"));
        UserCenterJsInterface bridge = (UserCenterJsInterface) shadowOf(page).getJavascriptInterface("UnionSDK");
        // No PayTask result is preset, so the pay ends in the logged failure, after the order with
        // pay_type 1 and 600 has been placed.
        bridge.invokePayTypeByUc(1, "{\"total_charge\":600,\"product_name\":\"60 gems\"}");
        assertTrue(SdkTestSupport.waitFor(() -> ShadowLog.getLogsForTag("BraretoSDK").stream()
                .anyMatch(l -> l.msg.equals("pay onFailure"))));
        JSONObject order = order(0);
        assertEquals(1, order.optInt("pay_type"));
        assertEquals(600, order.optInt("total_charge"));
    }

    // ---------------------------------------------------------------- helpers

    private static String payJson(int amount) {
        // Pay JSON in the form the game sends it: amount is in whole units and productNum is a
        // string.
        return "{\"goodsCode\":\"gem60\",\"orderId\":\"cp-1\",\"amount\":" + amount + ",\"productNum\":\"1\","
                + "\"productName\":\"60 gems\",\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"9\","
                + "\"serverId\":\"s1\",\"serverName\":\"S1\",\"itemType\":2}";
    }

    /** GameSDK.pay as the game calls it; answers the native pay screen's intent the SDK starts. */
    private Intent payIntent(int amount) {
        sdk.pay(payJson(amount));
        // The main looper is idled so that the work pay posted runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(NativePayActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private ActivityController<NativePayActivity> openNativePay(int amount) {
        // setup takes the screen through create to resume, so its views can be clicked.
        return Robolectric.buildActivity(NativePayActivity.class, payIntent(amount)).setup();
    }

    /** The activity started next (the WeChat link opens once the order is placed). */
    private static Intent nextStarted() {
        // peek leaves the intent queued while the wait runs, then get takes it.
        assertTrue(SdkTestSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
        return shadowOf(app()).getNextStartedActivity();
    }

    private JSONObject order(int index) {
        try {
            // The server keeps each order's request as JSON text, oldest first.
            return new JSONObject(server.orders().get(index));
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static long unityCount(String msg) {
        // The SDK reports results to the game as log lines under the "Unity" tag; counting exact
        // matches tells one result from two.
        return ShadowLog.getLogsForTag("Unity").stream().filter(l -> l.msg.equals(msg)).count();
    }

    private static String toastText() {
        View toast = ShadowToast.getLatestToast().getView();
        // The toast uses its own view, so its text is read from brareto_tv_message.
        return ((TextView) toast.findViewById(id("brareto_tv_message"))).getText().toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static int id(String name) {
        // Views are resolved by resource name in the app package, as the screens themselves do.
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    private static View view(Activity activity, String name) {
        return activity.findViewById(id(name));
    }
}
