/*
 * Drives the SDK's login screens the way a player would. The constructor boots the game and the
 * SDK, and login() has the game call GameSDK.login and then builds the screen that call started.
 * Screens are chained with next(), which takes the intent an activity started, and open(), which
 * builds that activity; returnResult hands a finished screen's result back to its parent. The
 * static helpers find views by resource name, type into them and tap them, then drain the main
 * looper so each reaction completes before the next assertion. Taps reset ShadowToast first, so
 * expectToast only sees toasts caused by that tap.
 */
package com.brareto.tianxie_ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brareto.core.db.UserDao;
import com.brareto.core.server.account.VariableStatusCache;
import com.velvato.game.GameActivity;
import com.velvato.game.sdks.GameSDK;
import com.velvato.game.sdks.GameSDKManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.SdkTestSupport;
import standin.server.StandInServer;

/** The login screens' tests: the game opens them through GameSDK.login, the player types and taps. */
final class LoginFlow {

    final StandInServer server;
    final GameActivity game;

    /**
     * Starts the game with the SDK initialised, as the game's scripts do before login. The screens'
     * shared input cache starts empty as in a new process (screens of earlier tests were never
     * destroyed, which would have cleared it).
     */
    LoginFlow() throws Exception {
        // This has to come before any screen opens, or input typed in earlier tests would prefill
        // these screens.
        VariableStatusCache.getInstance().clear();
        server = SdkTestSupport.server();
        SdkTestSupport.recordOutput();
        SdkTestSupport.grantPermissions();
        game = SdkTestSupport.launchGame().get();
        sdk().init2(null);
        sdk().init();
        // Init completes asynchronously and reports success only through this message logged under
        // the Unity tag.
        assertTrue(SdkTestSupport.waitFor(() -> ShadowLog.getLogsForTag("Unity").stream()
                .anyMatch(l -> l.msg.equals("SDK init success"))));
        awaitNotices();
    }

    /** Waits for the notices init loads, which decide whether login shows them first. */
    static void awaitNotices() {
        assertTrue(SdkTestSupport.waitFor(() -> ShadowLog.getLogsForTag("BraretoSDK").stream()
                .anyMatch(l -> l.msg.startsWith("notice info: "))));
    }

    static GameSDK sdk() {
        return GameSDKManager.getGameSDK();
    }

    /** The game asks for login; returns the screen the SDK opens. */
    <T extends Activity> T login() {
        sdk().login();
        // The SDK starts its first screen from the game activity, so the intent is taken from
        // there.
        return open(next(game));
    }

    /** The login info the game got through Unity, once it arrives. */
    String unityLoginInfo() {
        // The login info is the text between this marker and the first ")\n" after it in the
        // recorded output. For example, "driver.LoginInfo({"uid":"p"})\n" yields {"uid":"p"}.
        String marker = "UnitySendMessage driver.LoginInfo(";
        assertTrue("no login info for Unity", SdkTestSupport.waitFor(() -> SdkTestSupport.output().contains(marker)));
        String out = SdkTestSupport.output();
        int start = out.indexOf(marker) + marker.length();
        return out.substring(start, out.indexOf(")\n", start));
    }

    static UserDao users() {
        return UserDao.getInstance(RuntimeEnvironment.getApplication());
    }

    static Intent next(Activity from) {
        // The wait's result is ignored, and a screen that never starts fails at the assertNotNull
        // below. getNextStartedActivity consumes the intent, so each started screen is returned
        // only once.
        SdkTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from, intent);
        return intent;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the intent's component and T is only an unchecked cast. A wrong
            // T fails with a ClassCastException where the caller assigns the result.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the screen through creation, start and resume, so its views exist and
            // are visible.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the finished screen's result to the screen that started it. */
    static void returnResult(Activity child, Activity parent, Intent started) {
        // Only a finished screen has a result to hand back, so a screen that did not close itself
        // fails here.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static <T extends View> T view(Activity activity, String id) {
        // The id is resolved by name in the app's package at runtime, and a missing view fails
        // with the id as its message.
        T view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        assertNotNull(id, view);
        return view;
    }

    static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    /** Taps the view; toasts shown before are forgotten. */
    static void click(Activity activity, String id) {
        // The reset means a toast from an earlier action cannot satisfy the next expectToast.
        ShadowToast.reset();
        view(activity, id).performClick();
        idle();
    }

    static void click(Dialog dialog, String id) {
        ShadowToast.reset();
        View view = dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
        // performClick returns false when the view has no click listener, so a tap that does
        // nothing fails with the id.
        assertTrue(id, view.performClick());
        idle();
    }

    static void idle() {
        // This runs only the tasks already due, while advance also moves the clock, which the
        // delayed auto login and the banner's self-close need.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits for a toast with this text (the SDK's toasts carry their text in their own view). */
    static void expectToast(String text) {
        // The wait's result is ignored so that assertEquals reports whichever text was actually
        // shown.
        SdkTestSupport.waitFor(() -> text.equals(toast()));
        assertEquals(text, toast());
    }

    static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View v = ShadowToast.getLatestToast().getView();
        // When the toast has no view or no message field, this falls back to ShadowToast's plain
        // text, so both the SDK's custom toasts and standard toasts can be read.
        TextView tv = v == null ? null : v.findViewById(v.getResources().getIdentifier("brareto_tv_message", "id", v.getContext().getPackageName()));
        return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Asks for an SMS code on the screen and reads it from the player's phone. */
    String requestCode(Activity activity, String phone) {
        type(activity, "brareto_etx_tel", phone);
        click(activity, "brareto_btn_verify_code");
        expectToast("验证码发送成功");
        // The code is read from the server's record for this phone number, not from the screen.
        return server.lastCode(phone);
    }
}
