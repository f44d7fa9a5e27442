/*
 * Checks the float window and user center that appear once the game hands an SDK login back, using
 * the game activity, FloatWindowService and StandInServer. handBack runs the start-up in a fixed
 * order: service created, init2, the service binder passed to FloatWindowManager's connections,
 * init, a login, then setUid and extFunc "DLAuth" with the login's authorize code. Tabs come from
 * server.setTab calls made before handBack, and a later setTab reaches the window once
 * UnionSDK.resetLoop(1) is called. The helpers find views across the game's window manager, send
 * touches to the float button and read the SDK's event database.
 */
package com.brareto.user_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brareto.core.UnionSDK;
import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.common.constants.UnionCode;
import com.brareto.core.impl.UserImpl;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.account.AccountManager;
import com.brareto.core.server.account.NewAccountManager;
import com.brareto.core.server.login.LoginResponse;
import com.brareto.core.utils.PreferenceUtil;
import com.brareto.tianxie_res.R;
import com.brareto.user_center.api.UserCenter;
import com.brareto.user_center.ui.UserCenterJsInterface;
import com.brareto.user_center.widget.FloatWindowManager;
import com.brareto.user_center.widget.FloatWindowService;
import com.velvato.game.GameActivity;
import com.velvato.game.sdks.GameSDK;
import com.velvato.game.sdks.GameSDKManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import standin.SdkTestSupport;
import standin.server.StandInServer;

/**
 * The float window and the user center after a login hand-back: the game starts the SDK, the
 * player logs in, the game hands the login back (setUid + extFunc "DLAuth"), and the tabs arrive
 * from the server stand-in over the web socket.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Set by handBack; tests pause and resume this controller to move the game through its
     * lifecycle.
     */
    private ActivityController<GameActivity> mGame;
    /**
     * Kept after handBack so connectFloatWindowService can also answer bindings made later, as the
     * play-time test does after UserCenter.init.
     */
    private IBinder mBinder;
    /**
     * Built by hand with Robolectric.buildService; the last part of the first test destroys it
     * directly.
     */
    private FloatWindowService mService;

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the game and the SDK, logs ucplayer in and hands the login back as the game does. */
    private void handBack(StandInServer server) throws Exception {
        // ucplayer must exist on the server before the direct NewAccountManager.login call below.
        server.addAccount("ucplayer", "pw123456");
        // Output is recorded from here on, so the logout check can later search
        // SdkTestSupport.output() for the Unity message.
        SdkTestSupport.recordOutput();
        SdkTestSupport.grantPermissions();
        mGame = SdkTestSupport.launchGame();
        GameSDK sdk = GameSDKManager.getGameSDK();
        Intent intent = new Intent(mGame.get(), FloatWindowService.class);
        // The service exists before init2, so its binder is ready when the connections the SDK
        // opens are answered.
        mService = Robolectric.buildService(FloatWindowService.class, intent).create().get();
        sdk.init2(null);
        // Playing the system: the SDK's bindService gets the service's binder.
        mBinder = mService.onBind(intent);
        // Connecting between init2 and init gives the float window manager the service before init
        // runs; the Unity "SDK init success" log then confirms init.
        connectFloatWindowService();
        sdk.init();
        assertTrue(SdkTestSupport.waitFor(() -> ShadowLog.getLogsForTag("Unity").stream()
                .anyMatch(l -> l.msg.equals("SDK init success"))));
        sdk.login();
        UserInfo user = new UserInfo();
        user.setUserAccount("ucplayer");
        user.setPassword(AccountManager.md5Password("pw123456"));
        // The callback may arrive later than the call returns, so the response travels through an
        // AtomicReference that the wait below polls.
        AtomicReference<LoginResponse> login = new AtomicReference<>();
        NewAccountManager.login(mGame.get(), user, 0, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                login.set(response);
            }

            // A failure is ignored here; the reference stays null and the waitFor assertion below
            // fails instead.
            @Override
            public void onFailure(String msg) {
            }
        });
        assertTrue(SdkTestSupport.waitFor(() -> login.get() != null));
        sdk.setUid("ucplayer");
        // The DLToken JSON is built from the authorize code of the login just made; together with
        // setUid this is the hand-back that brings up the float window.
        sdk.extFunc("DLAuth", "{\"DLToken\":\"" + login.get().getAuthorizeCode() + "\"}");
    }

    /** Hands the float window service's binder to every FloatWindowManager binding it. */
    private void connectFloatWindowService() {
        // Idling first runs any queued bind calls, so their connections are registered before the
        // loop looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceConnection c : shadowOf(app()).getBoundServiceConnections()) {
            // The class-name prefix also matches FloatWindowManager's inner and anonymous classes,
            // while connections to other services are left alone.
            if (c.getClass().getName().startsWith(FloatWindowManager.class.getName())) {
                c.onServiceConnected(new ComponentName(app(), FloatWindowService.class), mBinder);
            }
        }
    }

    /** The view added to the game's window manager that holds the id, or null. */
    private View window(int id) {
        // The shadow lists every view added to the game's window manager, so the float button, the
        // close zone and notices are all searched; the first view holding the id wins.
        ShadowWindowManagerImpl wm = Shadow.extract(mGame.get().getWindowManager());
        for (View v : wm.getViews()) {
            View found = v.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private ImageButton floatButton() {
        return (ImageButton) window(R.id.dalan_imgBtn_float_window);
    }

    private int level() {
        // The tests compare this drawable level against the values the float button sets for its
        // states, such as 0 and 0x110 below.
        return floatButton().getDrawable().getLevel();
    }

    private static void touch(View v, int action, float x, float y) {
        // A down time of 0 is used for every event; each one is recycled after dispatch, returning
        // it to MotionEvent's pool.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the float button and returns the user center that opens. */
    private UserCenterDialog openUserCenter() {
        // The button is added to the window asynchronously, so the test waits for it; the dialog's
        // static instance is then polled until it shows.
        assertTrue(SdkTestSupport.waitFor(() -> floatButton() != null));
        floatButton().performClick();
        assertTrue(SdkTestSupport.waitFor(() -> UserCenterDialog.getInstance() != null
                && UserCenterDialog.getInstance().isShowing()));
        return UserCenterDialog.getInstance();
    }

    @Test
    public void floatWindowShowsWithTabsFollowsLifecycleAndCloses() throws Exception {
        // The threads alive before the test let the last check pick out any Timer thread started
        // during it.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        StandInServer server = SdkTestSupport.server();
        server.setTab("礼包", "usercenter_button_gift", "sdk_user_gift", 1);
        // The player has already seen the gift tab's count 1.
        PreferenceUtil.putInt(app(), "sdk_user_gift", 1);
        handBack(server);
        // Shown in full, then slid half off the edge, without a red point.
        assertTrue(SdkTestSupport.waitFor(() -> floatButton() != null && level() == 0));
        // A new count on the next poll (the user center resets the loop) brings the red point,
        // seen when the window shows again.
        server.setTab("礼包", "usercenter_button_gift", "sdk_user_gift", 2);
        UnionSDK.getInstance().resetLoop(1);
        // The wait needs two user-center update broadcasts, the second coming after the count was
        // raised to 2, before the game is paused.
        assertTrue(SdkTestSupport.waitFor(() -> shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> i.getAction().equals(UnionCode.IntentParam.getUserCenterUpdate(app()))).count() == 2));
        // Pausing the game removes the float button from the window.
        mGame.pause();
        assertNull(floatButton());
        // Frames wait for the clock from here, so the button stays shown in full.
        ShadowChoreographer.setPaused(true);
        mGame.resume();
        // On resume the button returns at level 0x110 rather than 0, since the count went from the
        // stored 1 to 2.
        assertTrue(SdkTestSupport.waitFor(() -> floatButton() != null && level() == 0x110));

        // Dragged from the left edge onto the close zone in the middle of the screen.
        ImageButton button = floatButton();
        // The down event at x 10 is near the left edge; moving to x 160 shows the tv_trip close
        // zone, and lifting there removes both the zone and the button.
        touch(button, MotionEvent.ACTION_DOWN, 10, 235);
        touch(button, MotionEvent.ACTION_MOVE, 160, 235);
        assertNotNull(window(R.id.tv_trip));
        touch(button, MotionEvent.ACTION_UP, 160, 235);
        assertNull(window(R.id.tv_trip));
        assertNull(floatButton());
        // The close holds: a pause, a resume and an idle still add no button.
        mGame.pause();
        mGame.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(floatButton());

        // Destroyed, the service stops polling: its timer's thread ends.
        mService.onDestroy();
        // Thread names starting with "Timer-" match java.util.Timer's default naming; threads
        // already in the starting set are skipped, so timers left by other tests cannot fail the
        // wait.
        assertTrue(SdkTestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t))));
    }

    @Test
    public void tapOpensServerTabsShareAndTargetTab() throws Exception {
        StandInServer server = SdkTestSupport.server();
        // Two server tabs are set before handBack, and the bar then shows them followed by a third
        // row, 分享, which uses the share text.
        server.setShareText("一起来玩");
        server.setTab("礼包", "usercenter_button_gift", "sdk_user_gift", 0);
        server.setTab("帮助", "usercenter_button_help", "sdk_user_help", 0);
        handBack(server);
        UserCenterDialog dialog = openUserCenter();
        ListView bar = (ListView) dialog.findViewById(R.id.dalan_uc_lv_left_bar);
        assertEquals(3, bar.getCount());
        assertEquals("礼包", rowText(bar, 0));
        assertEquals("帮助", rowText(bar, 1));
        assertEquals("分享", rowText(bar, 2));
        // Both receivers take only this app's broadcasts, and the float window's tab update
        // still reaches the open user center.
        int receivers = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            if (w.getIntentFilter().matchAction(UnionCode.IntentParam.getUserCenterUpdate(app()))
                    || w.getIntentFilter().matchAction(UnionCode.IntentParam.getUserCenterTarget(app()))) {
                // Masking with RECEIVER_NOT_EXPORTED checks that bit alone, whatever other flags
                // are set, and the count of exactly two also fails on a duplicate registration.
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
                receivers++;
            }
        }
        assertEquals(2, receivers);
        // Renaming the second tab and calling resetLoop(1) must update the already open bar in
        // place, seen in row 1.
        server.setTab("客服", "usercenter_button_help", "sdk_user_help", 0);
        UnionSDK.getInstance().resetLoop(1);
        assertTrue(SdkTestSupport.waitFor(() -> rowText(bar, 1).equals("客服")));

        // Clicking the share row at position 2 starts an ACTION_CHOOSER whose wrapped intent
        // carries the server's share text.
        bar.performItemClick(bar.getChildAt(2), 2, 2);
        Intent chooser = shadowOf(mGame.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("一起来玩", share.getStringExtra(Intent.EXTRA_TEXT));

        new UserImpl().dimissUsercenter(mGame.get());
        assertFalse(dialog.isShowing());

        // A target broadcast with target_tab "help" opens a new dialog with the second row checked
        // and the pager on item 1.
        app().sendBroadcast(new Intent(UnionCode.IntentParam.getUserCenterTarget(app()))
                .putExtra("target_tab", "help"));
        assertTrue(SdkTestSupport.waitFor(() -> UserCenterDialog.getInstance() != dialog
                && UserCenterDialog.getInstance().isShowing()));
        UserCenterDialog target = UserCenterDialog.getInstance();
        assertEquals(1, ((ListView) target.findViewById(R.id.dalan_uc_lv_left_bar)).getCheckedItemPosition());
        ViewPager pager = (ViewPager) target.findViewById(R.id.dalan_viewpager);
        assertEquals(1, pager.getCurrentItem());
        // Opened at the second tab, the pager holds each of the three pages once.
        assertTrue(SdkTestSupport.waitFor(() -> pager.getChildCount() == 3));
        // Set.of throws on duplicate elements, so the set is only built when the three children
        // are distinct views, and its size then confirms three pages.
        assertEquals(3, Set.of(pager.getChildAt(0), pager.getChildAt(1), pager.getChildAt(2)).size());

        // The SDK's own call opens it at a tab the same way.
        new UserImpl().dimissUsercenter(mGame.get());
        // realShowFloat with "help" opens yet another dialog, again on pager item 1.
        UnionSDK.getInstance().realShowFloat(mGame.get(), "help");
        assertTrue(UserCenterDialog.getInstance() != target && UserCenterDialog.getInstance().isShowing());
        assertEquals(1, ((ViewPager) UserCenterDialog.getInstance().findViewById(R.id.dalan_viewpager)).getCurrentItem());
    }

    private static String rowText(ListView bar, int position) {
        // getChildAt indexes laid-out rows, so the position matches the adapter position only
        // while the list shows from its first row.
        return ((TextView) bar.getChildAt(position).findViewById(R.id.dalan_uc_item_ctv)).getText().toString();
    }

    @Test
    public void pageBridgeCallsDoTheirWork() throws Exception {
        StandInServer server = SdkTestSupport.server();
        server.setTab("礼包", "usercenter_button_gift", "sdk_user_gift", 3);
        handBack(server);
        UserCenterDialog dialog = openUserCenter();
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.dalan_viewpager);
        // The bridge object is fetched from the web view's shadow under INTERFACE_NAME, and its
        // methods are called directly, as the page's script would call them.
        UserCenterJsInterface page = (UserCenterJsInterface) shadowOf(
                (android.webkit.WebView) pager.findViewById(R.id.dalan_uc_wb))
                .getJavascriptInterface(UserCenterJsInterface.INTERFACE_NAME);

        // The user JSON gives the account, app id 1001 and a non-empty token; the same token must
        // later appear in the pay request body.
        JSONObject user = new JSONObject(page.getUserInfo());
        assertEquals("ucplayer", user.getString("union_user_account"));
        assertEquals("1001", user.getString("union_app_id"));
        assertTrue(user.getString("access_token").length() > 0);

        // uploadData stores the event in the SDK's database with the current account, read back
        // through storedEventUser.
        page.uploadData("sdk_user_gift_open");
        assertEquals("ucplayer", storedEventUser("sdk_user_gift_open"));

        ListView bar = (ListView) dialog.findViewById(R.id.dalan_uc_lv_left_bar);
        // A gift count of 3, with nothing stored for the key, shows the row's red point;
        // hideTabPoint hides it once the main looper runs and stores 3 as the seen count.
        View point = bar.getChildAt(0).findViewById(R.id.dalan_uc_item_iv_ren_point);
        assertEquals(View.VISIBLE, point.getVisibility());
        page.hideTabPoint("sdk_user_gift");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getChildAt(0).findViewById(R.id.dalan_uc_item_iv_ren_point).getVisibility());
        assertEquals(3, PreferenceUtil.getInt(app(), "sdk_user_gift"));

        // The SDK's own pages open in the view; an outside one opens in the browser, away from
        // the bridge. A failed image leaves the page shown.
        WebView view = (WebView) pager.findViewById(R.id.dalan_uc_wb);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // PAGE_BASE pages return false and stay in the view; an outside URL returns true and
        // starts an activity whose data is that URL.
        assertFalse(client.shouldOverrideUrlLoading(view, request(StandInServer.PAGE_BASE + "tab/help", true)));
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://www.example.org/", true)));
        assertEquals("https://www.example.org/", shadowOf(app()).getNextStartedActivity().getDataString());
        // The error is for a resource that is not the main frame and carries a null error object,
        // and the view stays visible.
        client.onReceivedError(view, request(StandInServer.PAGE_BASE + "logo.png", false), null);
        assertEquals(View.VISIBLE, view.getVisibility());

        page.copyText("GIFT-2024");
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // The pay call posts to antiAddictionForPay; the wait covers the request's arrival, and
        // the body must hold the token from getUserInfo.
        page.invokePayTypeByUc(1, "{\"money\":600,\"product_name\":\"月卡\"}");
        assertTrue(SdkTestSupport.waitFor(() -> server.lastBody("/v1/userCenter/antiAddictionForPay") != null));
        assertTrue(server.lastBody("/v1/userCenter/antiAddictionForPay").contains(user.getString("access_token")));

        // logout sends ShowTencentLoginView(true) to Unity, which appears in the output recorded
        // since handBack, and closes both the dialog and the float button.
        page.logout("已退出");
        assertTrue(SdkTestSupport.waitFor(() -> SdkTestSupport.output()
                .contains("UnitySendMessage driver.ShowTencentLoginView(true)")));
        assertFalse(dialog.isShowing());
        assertNull(floatButton());
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // The dynamic proxy answers getUrl with the parsed URL and isForMainFrame with the flag;
        // every other method returns null, which would throw on unboxing if a client called a
        // different boolean method.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl")
                        ? Uri.parse(url) : m.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    /** The account recorded with the statistics event, read from the SDK's database. */
    private String storedEventUser(String event) {
        // The path comes from the last BraretoSDK log line with the path prefix; if no such line
        // was logged, the open gets a null path.
        String path = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BraretoSDK")) {
            if (item.msg.startsWith("数据库路径：")) {
                path = item.msg.substring("数据库路径：".length());
            }
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        // The cursor closes through try-with-resources and the database in finally; the first
        // matching row's userName is returned, or null when the event was never stored.
        try (Cursor c = db.rawQuery("select userName from AnalysisEvent where event = ?", new String[]{event})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void playTimeNoticeShowsForFiveSeconds() throws Exception {
        StandInServer server = SdkTestSupport.server();
        server.setTab("礼包", "usercenter_button_gift", "sdk_user_gift", 0);
        handBack(server);
        // A separate UserCenter is initialised on the game, and connectFloatWindowService runs
        // again so any binding that init made also gets the service.
        UserCenter userCenter = new UserCenter();
        userCenter.init(mGame.get());
        connectFloatWindowService();
        // The first argument, 2, is the hour count in the notice text; the notice and its
        // addiction button disappear once the main looper idles for five seconds.
        userCenter.showAddictionView(mGame.get(), 2, 1);
        assertTrue(SdkTestSupport.waitFor(() -> window(R.id.darkhorse_tv_time) != null));
        assertEquals("当前已游戏：2小时", ((TextView) window(R.id.darkhorse_tv_time)).getText().toString());
        assertEquals(View.VISIBLE, window(R.id.darkhorse_bt_to_addiction).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(window(R.id.darkhorse_tv_time));
    }

    @Test
    public void ucDialogBuildsOnTheLatestActivity() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // The dialog is first built on an activity that is then destroyed; asking again with a
        // second activity must give a dialog whose base context is that second activity.
        com.brareto.uc.utils.UserCenter.getInstance(first.get());
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        com.brareto.uc.utils.UserCenter dialog = com.brareto.uc.utils.UserCenter.getInstance(second);
        assertSame(second, ((ContextWrapper) dialog.getContext()).getBaseContext());
    }
}
