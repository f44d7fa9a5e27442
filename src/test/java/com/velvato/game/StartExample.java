/*
 * Runs the game's start sequence once and prints what happens instead of asserting. It prints the
 * SDK's init messages to Unity, then each screen that login starts. Each screen is built in turn,
 * so any screens it starts join the queue.
 */
package com.velvato.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velvato.game.sdks.GameSDK;
import com.velvato.game.sdks.GameSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.SdkTestSupport;

/**
 * The start: plays the game host. It starts the server stand-in, launches the game activity, grants
 * the permissions as a player would and calls GameSDK as Unity does (init2, init, login), printing
 * each message sent to Unity (the Unity stand-in prints them) and each screen that opens.
 * Run: mvn -B -ntp -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        SdkTestSupport.server();
        SdkTestSupport.grantPermissions();
        SdkTestSupport.launchGame();
        GameSDK sdk = GameSDKManager.getGameSDK();
        sdk.init2(null);
        sdk.init();
        // Init answers asynchronously, so the Unity log is polled until an "SDK init" line
        // appears; only then are those lines printed.
        SdkTestSupport.waitFor(() -> ShadowLog.getLogsForTag("Unity").stream()
                .anyMatch(log -> log.msg.startsWith("SDK init")));
        ShadowLog.getLogsForTag("Unity").stream().filter(log -> log.msg.startsWith("SDK init"))
                .forEach(log -> System.out.println(log.msg));
        sdk.login();
        // The condition never holds, so this returns only when waitFor gives up, which leaves time
        // for login's work to run.
        SdkTestSupport.waitFor(() -> false);
        Intent next;
        // Building a started screen can start further screens, so the loop drains the
        // application's queue until it is empty.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("screen opens: " + next.getComponent().getClassName());
            Robolectric.buildActivity(activityClass(next), next).setup();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> activityClass(Intent intent) throws Exception {
        // The class is loaded from the intent's component name, so an intent without a component
        // would throw here.
        return (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
