/*
 * Shared helpers for tests that call the SDK's HTTP layer directly. initSdk brings the game up and
 * waits for init success, and signed builds request parameters the way the SDK does. await turns a
 * callback request into a blocking call whose Answer records the success value or the failure
 * message. assertFailures repeats await over failures scripted on the server, one case per call.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.brareto.core.common.bean.ServiceInfo;
import com.brareto.core.interfaces.UnionCallBack;
import com.velvato.game.sdks.GameSDKManager;

import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import standin.server.StandInServer;

/** What the HTTP tests share: an initialised SDK, signed parameters and a recorded callback. */
public final class HttpCalls {

    private HttpCalls() {
    }

    /** Resets the server stand-in and runs the SDK's init (activation included) from the game. */
    public static StandInServer initSdk() throws Exception {
        // server() resets the StandInServer before init runs against it.
        return initSdk(SdkTestSupport.server());
    }

    /** Runs the SDK's init against server as it has been set up. */
    public static StandInServer initSdk(StandInServer server) {
        SdkTestSupport.grantPermissions();
        SdkTestSupport.launchGame();
        GameSDKManager.getGameSDK().init2(null);
        GameSDKManager.getGameSDK().init();
        // Init counts as done only once Unity has received the debug "SDK init success" log;
        // otherwise the assertion fails.
        assertTrue(SdkTestSupport.waitFor(() -> ShadowLog.getLogsForTag("Unity").stream()
                .anyMatch(l -> l.type == Log.DEBUG && l.msg.equals("SDK init success"))));
        return server;
    }

    /** The server's public parameters with the given key/value pairs, signed as the SDK signs. */
    public static Map<String, Object> signed(Object... keyValues) {
        // Starts from the public parameters; the pairs are added before signing, so they are
        // covered by the signature.
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        // keyValues must alternate key and value: keys are cast to String, and an odd count throws
        // on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return ServiceInfo.putSignAndExtraData(params);
    }

    /** Makes the request and waits (idling the main looper) until its callback has answered. */
    public static <T> Answer<T> await(Consumer<UnionCallBack<T>> request) {
        Answer<T> answer = new Answer<>();
        // The request may answer before accept returns; done is checked only afterwards, so an
        // early answer is not lost.
        request.accept(answer);
        assertTrue("no answer", SdkTestSupport.waitFor(() -> answer.done));
        return answer;
    }

    /**
     * For each {body, message} case the server answers the request's next call to path with body
     * (null: a transport failure) and the request must fail with message.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void assertFailures(StandInServer server, String path,
                                      BiConsumer<Map<String, Object>, UnionCallBack> request, String[][] cases) {
        for (String[] c : cases) {
            // A null body makes the server drop the next call to path, so the request fails in
            // transport rather than with a server answer.
            if (c[0] == null) {
                server.dropNext(path);
            } else {
                server.failNext(path, c[0]);
            }
            // Each case sends empty parameters and compares the failure message, with the path and
            // body in the assertion text.
            assertEquals(path + " <- " + c[0], c[1], await(cb -> request.accept(new HashMap<>(), (UnionCallBack) cb)).failure);
        }
    }

    /** What a callback was given: value on success, failure's message otherwise. */
    public static final class Answer<T> implements UnionCallBack<T> {
        /**
         * The fields are volatile because a callback may set them on another thread while await
         * polls done.
         */
        public volatile boolean done;
        public volatile T value;
        public volatile String failure;

        @Override
        public void onSuccess(T t) {
            // value is written before done, so a reader that sees done also sees the value or the
            // failure message.
            value = t;
            done = true;
        }

        @Override
        public void onFailure(String msg) {
            failure = msg;
            done = true;
        }

        /** The success value, failing the test when the request failed. */
        public T ok() {
            // A request that failed stops the test here with its failure message; on success the
            // value is returned, which may be null.
            assertTrue("failed: " + failure, failure == null);
            return value;
        }
    }
}
