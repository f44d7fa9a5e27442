/*
 * Runs the SDK init the way the game does and checks both answers it produces. One is a debug "SDK
 * init success" log under the Unity tag; the other is a SDKKitOnResponse(1_success) line in the
 * recorded output.
 */
package com.velvato.game.sdks;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class GameSDKInitTest {

    @Test
    public void initThroughTheBridgeReachesTheInitCallback() throws Exception {
        SdkTestSupport.server();
        SdkTestSupport.recordOutput();
        SdkTestSupport.grantPermissions();
        SdkTestSupport.launchGame();
        GameSDK sdk = GameSDKManager.getGameSDK();
        sdk.init2(null);
        sdk.init();
        // Init answers asynchronously, so the log is polled, and the output is read only once the
        // log line has appeared.
        assertTrue(SdkTestSupport.waitFor(() -> ShadowLog.getLogsForTag("Unity").stream()
                .anyMatch(l -> l.type == Log.DEBUG && l.msg.equals("SDK init success"))));
        assertTrue(SdkTestSupport.output().contains("SDKKitOnResponse(1_success)"));
    }
}
