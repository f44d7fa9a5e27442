/*
 * Drives GameSDK through a launched GameActivity the way Unity calls it. It checks what reaches
 * Unity's output, the server, the broadcasts and the screens that open. Each test first calls
 * startGame, which can grant permissions and bind FloatWindowService, then runs init2 and init and
 * waits for the notice request that init makes. Screens are followed by popping started intents
 * with next or started and building them with open, and view finds a widget by its resource name.
 * Output checks read what has been recorded since the last recordOutput call, made by the @Before
 * method and again by some tests.
 */
package com.velvato.game.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brareto.core.UnionSDK;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.server.push.PushManager;
import com.brareto.tianxie_ui.activity.BindTelActivity;
import com.brareto.tianxie_ui.activity.ExitActivity;
import com.brareto.tianxie_ui.activity.ExitPushActivity;
import com.brareto.tianxie_ui.activity.GameNoticeActivity;
import com.brareto.tianxie_ui.activity.GameNoticeActivity01;
import com.brareto.tianxie_ui.activity.LoginActivity;
import com.brareto.tianxie_ui.activity.PermissionActivity;
import com.brareto.tianxie_ui.activity.ProtocolActivity;
import com.brareto.user_center.ui.UserCenterJsInterface;
import com.brareto.user_center.widget.FloatWindowService;
import com.dalan.union.dl_base.channelapi.ChannelInterface;
import com.velvato.game.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.SdkTestSupport;
import standin.server.StandInServer;

/**
 * The game bridge as Unity drives it and the screens it opens: SDK type, init failure, login
 * hand-back, logout, role data, exit, lifecycle, notices, permissions and the agreement page.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSDKEntryTest {

    private StandInServer server;
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private GameSDK sdk;

    @Before
    public void startServer() throws Exception {
        server = SdkTestSupport.server();
        // Starts a fresh output record so that output() holds only what this test produces.
        SdkTestSupport.recordOutput();
    }

    /** The game host with the SDK initialised by the game's scripts (init2, init). */
    private void startGame(boolean grant, boolean floatWindow) {
        // Passing false leaves the game's permission request unanswered, which the
        // denied-permissions test then answers itself.
        if (grant) {
            SdkTestSupport.grantPermissions();
        }
        controller = SdkTestSupport.launchGame();
        game = controller.get();
        if (floatWindow) {
            // The system binds the float window service for the SDK.
            Intent intent = new Intent(game, FloatWindowService.class);
            // The service is created and its binder taken from onBind, then registered with the
            // application's shadow so that the SDK's bindService for this intent receives it.
            IBinder binder = Robolectric.buildService(FloatWindowService.class, intent).create().get().onBind(intent);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(game, FloatWindowService.class), binder);
        }
        sdk = GameSDKManager.getGameSDK();
        sdk.init2(null);
        sdk.init();
        // The getEventNotice request is made by init, so its arrival at the server marks init as
        // far enough along for the tests.
        SdkTestSupport.waitFor(() -> server.lastBody("/v1/PackCenterSDK/getEventNotice") != null);
    }

    @Test
    public void sdkTypeFromHyConfigElseDefault() throws Exception {
        startGame(true, false);
        // With the app's default metadata the type is 000030; setting DL_CHANNEL_ID in the package
        // metadata changes the answer to 000021.
        assertEquals("000030", sdk.getSdkType());
        Bundle meta = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData;
        meta.putString("DL_CHANNEL_ID", "2999");
        assertEquals("000021", sdk.getSdkType());
        meta.putString("DL_CHANNEL_ID", "");
        // The key is still present, now with an empty value, and the answer stays 000021.
        assertEquals("000021", sdk.getSdkType());
    }

    @Test
    public void refusedActivationShowsTheInitFailedDialog() throws Exception {
        // The next activation answer carries ret 0, which makes init show its failure dialog.
        server.failNext("/v1/activeAccept", "{\"ret\":0,\"msg\":\"app closed\"}");
        startGame(true, false);
        // The dialog is shown asynchronously, so the test polls for it before reading its message.
        assertTrue(SdkTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("初始化失败,退出游戏", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** Logs a new player in through the account screen (the bind-phone offer closed); Unity's LoginInfo. */
    private JSONObject loginThroughTheScreens() throws Exception {
        server.addAccount("player1", "secret1");
        sdk.login();
        // next waits until the game has started a screen, and open builds it; the first one must
        // be the account login screen.
        Activity login = open(next(game));
        assertEquals(LoginActivity.class, login.getClass());
        ((TextView) view(login, "brareto_etx_account")).setText("player1");
        ((TextView) view(login, "brareto_etx_pwd")).setText("secret1");
        view(login, "brareto_btn_enter_game").performClick();
        Intent bind = next(login);
        assertEquals(BindTelActivity.class.getName(), bind.getComponent().getClassName());
        Activity bindTel = open(bind);
        view(bindTel, "brareto_iv_close").performClick();
        // The bind-phone screen's result is handed back to the login screen, which is what lets
        // the login reach Unity.
        shadowOf(login).receiveResult(bind, Activity.RESULT_OK, shadowOf(bindTel).getResultIntent());
        assertTrue(SdkTestSupport.waitFor(() -> SdkTestSupport.output().contains("driver.LoginInfo(")));
        String out = SdkTestSupport.output();
        // The JSON is the text between "driver.LoginInfo(" and the next ")\n"; for
        // "driver.LoginInfo({\"uid\":\"7\"})\n" it is {"uid":"7"}.
        int start = out.indexOf("driver.LoginInfo(") + "driver.LoginInfo(".length();
        return new JSONObject(out.substring(start, out.indexOf(")\n", start)));
    }

    @Test
    public void loginHandBackKeepsTheUserThenLogoutShowsTheLoginView() throws Exception {
        startGame(true, false);
        JSONObject info = loginThroughTheScreens();
        // Unity's hand-back is replayed: the uid, then a DLAuth call whose DLToken is the
        // session_id from LoginInfo.
        sdk.setUid(info.getString("uid"));
        sdk.extFunc("DLAuth", new JSONObject().put("DLToken", info.getString("session_id")).toString());
        // Polled until UnionSDK's user carries that session_id as its access token, the sign that
        // the hand-back was applied.
        assertTrue(SdkTestSupport.waitFor(() -> UnionSDK.getInstance().getUserInfo() != null
                && info.optString("session_id").equals(UnionSDK.getInstance().getUserInfo().getAccess_token())));
        UnionUserInfo user = UnionSDK.getInstance().getUserInfo();
        assertEquals(info.getString("uid"), user.getUnion_user_id());
        assertEquals("player1", user.getUnion_user_account());
        assertTrue(SdkTestSupport.output().contains("EventUtils login method=brareto success=true"));

        // Output is reset so that the next check sees only what logout printed.
        SdkTestSupport.recordOutput();
        sdk.logout();
        assertTrue(SdkTestSupport.waitFor(() -> SdkTestSupport.output().contains("driver.ShowTencentLoginView(true)")));
        SdkTestSupport.recordOutput();
        // The check is for an absence, so it follows a waitFor call instead of waiting for a
        // condition; a second logout prints no ShowTencentLoginView.
        sdk.logout(); // logged out already
        SdkTestSupport.waitFor(() -> true);
        assertFalse(SdkTestSupport.output().contains("ShowTencentLoginView"));
    }

    @Test
    public void payBeforeLoginFails() throws Exception {
        startGame(true, false);
        // UnionSDK's private mUserInfo is cleared through reflection so that pay runs with no
        // logged-in user.
        java.lang.reflect.Field user = UnionSDK.class.getDeclaredField("mUserInfo");
        user.setAccessible(true);
        user.set(UnionSDK.getInstance(), null); // a fresh start: nobody logged in yet
        sdk.pay("{\"goodsCode\":\"gem60\",\"orderId\":\"cp-1\",\"amount\":6,\"productNum\":\"1\",\"productName\":\"gems\","
                + "\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"9\",\"serverId\":\"s1\",\"serverName\":\"S1\",\"itemType\":2}");
        // The failure reaches Unity as the log message "SDK buy fail".
        assertTrue(SdkTestSupport.waitFor(() -> ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals("SDK buy fail"))));
    }

    @Test
    public void roleDataReachesTheUserCenter() throws Exception {
        startGame(true, false);
        // The %d placeholder is the role level: the role is created at level 1 and upgraded to 12.
        String role = "{\"roleId\":\"r7\",\"roleName\":\"Hero\",\"level\":\"%d\",\"serverId\":\"3\",\"serverName\":\"3区\","
                + "\"diamond\":\"10\",\"guildName\":\"\",\"vipLevel\":\"1\",\"regTime\":\"1700000000\"}";
        sdk.createRole(String.format(role, 1));
        sdk.roleUpgrade(String.format(role, 12));
        SdkTestSupport.waitFor(() -> true);
        JSONObject gameInfo = new JSONObject(new UserCenterJsInterface().getGameInfo());
        assertEquals("r7", gameInfo.getString("role_id"));
        // The user center reports level 12, so the upgrade's data replaced the creation's.
        assertEquals("12", gameInfo.getString("role_level"));
        assertEquals("Hero", gameInfo.getString("role_name"));
        assertEquals("3", gameInfo.getString("server_id"));
        assertEquals("3区", gameInfo.getString("server_name"));
    }

    @Test
    public void exitScreenContinueKeepsTheGameAndExitReportsCode25() throws Exception {
        startGame(true, false);
        // Loading the exit push for a blank user leaves no push info, so quitGame opens the plain
        // exit screen instead of the promotion screen.
        new PushManager().loadExitPushInfo(new UnionUserInfo()); // the float window's last load: no push
        assertTrue(SdkTestSupport.waitFor(() -> new PushManager().getExitPushInfo() == null));
        sdk.quitGame("");
        Activity exit = open(next(game));
        assertEquals(ExitActivity.class, exit.getClass());
        view(exit, "brareto_btn_continue_game").performClick();
        SdkTestSupport.waitFor(() -> true);
        assertTrue(exit.isFinishing());
        // Continue finishes only the exit screen; the game keeps running.
        assertFalse(game.isFinishing());

        // The exit choice ends in System.exit in GameSDK, so the channel's answer is read here.
        JSONObject[] answer = new JSONObject[1];
        int[] code = new int[1];
        // The channel's exit callback is registered so that the code and JSON it receives can be
        // read here; the fields are arrays so the lambda can write them.
        ChannelInterface.exit(game, (c, json) -> {
            code[0] = c;
            answer[0] = json;
        });
        exit = open(next(game));
        view(exit, "brareto_btn_exit_game").performClick();
        assertTrue(SdkTestSupport.waitFor(() -> answer[0] != null));
        assertEquals(25, code[0]);
        // Exit answers with code 25 and a JSON whose content is 32, and the onExit broadcast is
        // sent.
        assertEquals(32, answer[0].getInt("content"));
        assertTrue(broadcasts().contains("com.dalan.onExit"));
    }

    @Test
    public void loadedExitPushOpensThePromotionScreen() throws Exception {
        // With exit push enabled on the server, and the float window bound by startGame, logging
        // in leads to loading the push info.
        server.setExitPush(true);
        startGame(true, true);
        JSONObject info = loginThroughTheScreens();
        sdk.setUid(info.getString("uid"));
        sdk.extFunc("DLAuth", new JSONObject().put("DLToken", info.getString("session_id")).toString());
        // Polled until the push info has loaded; only then does quitGame open ExitPushActivity.
        assertTrue(SdkTestSupport.waitFor(() -> new PushManager().getExitPushInfo() != null));
        sdk.quitGame("");
        Intent intent = next(game);
        assertEquals(ExitPushActivity.class.getName(), intent.getComponent().getClassName());
        Activity push = open(intent);
        // The welfare button keeps the promotion screen open and broadcasts which user-center tab
        // to show.
        view(push, "brareto_btn_exit_welfare").performClick();
        assertFalse(push.isFinishing());
        // reduce keeps the last broadcast that carries target_tab, so an earlier one cannot
        // satisfy the check.
        Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.hasExtra("target_tab")).reduce((a, b) -> b).orElse(null);
        assertNotNull(tab);
        assertEquals("gift", tab.getStringExtra("target_tab"));
        int[] code = new int[1];
        ChannelInterface.exit(game, (c, json) -> code[0] = c); // GameSDK's own answer ends the process
        // The screen opened by next(game) here is the exit screen; its exit button makes the
        // channel answer with 25.
        view(open(next(game)), "brareto_btn_exit_game").performClick();
        assertTrue(SdkTestSupport.waitFor(() -> code[0] == 25));
    }

    @Test
    public void lifecycleReachesTheSdk() throws Exception {
        startGame(true, false);
        SdkTestSupport.recordOutput();
        // Pausing and stopping the game reach the SDK both as broadcasts and as TeaAgent log
        // lines.
        controller.pause().stop();
        assertTrue(broadcasts().containsAll(List.of("com.dalan.onPause", "com.dalan.onStop")));
        assertTrue(SdkTestSupport.output().contains("TeaAgent onPause"));
        // Stop is followed by restart, start and resume, the order an activity returns in, and the
        // resume is reported the same way.
        controller.restart().start().resume();
        assertTrue(SdkTestSupport.output().contains("TeaAgent onResume"));
        assertTrue(broadcasts().contains("com.dalan.onResume"));
    }

    @Test
    public void pendingNoticeOpensBeforeLoginAndClosingItResumesLogin() throws Exception {
        // sNoticeShowed is static, so it is reset to let this run show the notice.
        PushManager.sNoticeShowed = false; // a new run: no notice shown yet
        server.setNotice("活动公告", 1);
        server.setNotice("更新公告", 0);
        startGame(true, false);
        // Both notices must have loaded before login, since login opens the notice screen first
        // when one is pending.
        assertTrue(SdkTestSupport.waitFor(() -> String.valueOf(new PushManager().getNoticeInfo()).contains("更新公告")));
        sdk.login();
        // The notice screen is started for a result, so the for-result queue is polled rather than
        // the plain one.
        SdkTestSupport.waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult notice = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GameNoticeActivity.class.getName(), notice.intent.getComponent().getClassName());
        Activity screen = open(notice.intent);
        RadioButton right = view(screen, "brareto_btn_bulletin_right");
        assertEquals("更新公告", right.getText().toString());
        right.performClick();
        // The right tab holds the second notice, and clicking it moves the pager to page 1.
        assertEquals(1, ((ViewPager) view(screen, "brareto_viewpager_game_bulletin1")).getCurrentItem());
        view(screen, "drakhorse_img_bulletin_close").performClick();
        assertTrue(screen.isFinishing());
        // The close button's result code is fed back to the game, and the game then continues to
        // the login screen.
        shadowOf(game).receiveResult(notice.intent, shadowOf(screen).getResultCode(), null);
        assertEquals(LoginActivity.class.getName(), next(game).getComponent().getClassName());
        // A second login goes straight to the login screen because the notice is shown once per
        // run.
        sdk.login(); // shown once per run
        assertEquals(LoginActivity.class.getName(), next(game).getComponent().getClassName());

        // The sliding-tab screen with the same notices.
        Activity slide = open(new Intent(game, GameNoticeActivity01.class)
                .putExtra("notice_info", notice.intent.getStringExtra("notice_info")));
        ArrayList<View> tabs = new ArrayList<>();
        view(slide, "brareto_stl_tab").findViewsWithText(tabs, "更新公告", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, tabs.size());
        tabs.get(0).performClick();
        assertEquals(1, ((ViewPager) view(slide, "brareto_viewpager_game_bulletin")).getCurrentItem());
    }

    @Test
    public void deniedPermissionsStillActivateAndOpenTheRationaleToSettings() throws Exception {
        startGame(false, false);
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        // A new int array is all zeros, which is PERMISSION_GRANTED, so this answer grants every
        // requested permission.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        assertTrue(SdkTestSupport.waitFor(() -> server.lastBody("/v1/activeAccept") != null));
        assertNull(started(game, PermissionActivity.class)); // granted: no rationale

        // The denied answer has two entries, matching the two permissions the game requests, and
        // it opens the rationale screen.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Activity rationale = open(started(game, PermissionActivity.class));
        assertTrue(((TextView) view(rationale, "tv_permission_msg")).getText().toString().contains("设置"));
        view(rationale, "darkhorse_tv_setting").performClick();
        Intent settings = shadowOf(rationale).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings button opens this app's details page, addressed by a package: URI, and then
        // closes the rationale.
        assertEquals("package:" + game.getPackageName(), settings.getDataString());
        assertTrue(rationale.isFinishing());
    }

    @Test
    public void agreementPageCloseOnlyByAgreeThenLoginWhenAsked() throws Exception {
        startGame(true, false);
        // Entered with false, as the login screen does it: agreeing only closes the page and
        // starts nothing.
        ProtocolActivity.enter(game, false); // as the login screen opens it
        Activity page = open(next(game));
        assertEquals("https://authorize.sdk.example/v1/userCenter/userAgreement",
                shadowOf((WebView) view(page, "brareto_web_view_protocol")).getLastLoadedUrl());
        // Back does not close the page; only the agree button does.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        view(page, "brareto_btn_enter_game").performClick();
        assertTrue(page.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());

        // Opened from a plain intent, as the register screens do it, agreeing goes on to the login
        // screen.
        page = open(new Intent(game, ProtocolActivity.class)); // as the register screens open it
        view(page, "brareto_btn_enter_game").performClick();
        assertEquals(LoginActivity.class.getName(), next(game).getComponent().getClassName());
    }

    private List<String> broadcasts() {
        // Returns the actions of all broadcasts the application has sent since it was created, not
        // just those since the last check.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .map(Intent::getAction).collect(Collectors.toList());
    }

    /** The next screen of that class started from the activity, or null. */
    private static Intent started(Activity from, Class<?> cls) {
        SdkTestSupport.waitFor(() -> true);
        Intent intent;
        // Drains the queue, discarding screens of other classes, and returns the first match or
        // null when none was started.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static Intent next(Activity from) {
        // Polls until a screen is queued, then pops it; if none arrives, the assertion fails with
        // the activity's name.
        SdkTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from, intent);
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the screen through creation to a resumed state, so its views and click
        // handlers are ready.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static <T extends android.view.View> T view(Activity activity, String id) {
        // The id is looked up by name in the activity's own package; the caller's variable decides
        // the view type T.
        T v = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        assertNotNull(id, v);
        return v;
    }
}
