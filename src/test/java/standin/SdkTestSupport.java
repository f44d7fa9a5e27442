/*
 * Shared setup for the tests: server() starts the single StandInServer on first use and clears its
 * state on every call, launchGame builds GameActivity through Robolectric, and waitFor runs the
 * main looper so that callbacks which network threads post there take effect. recordOutput wraps
 * System.out once in a stream that copies each byte into OUT, then empties OUT, so output() holds
 * only what was printed after the latest recordOutput.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.velvato.game.GameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** What the tests share: the server stand-in, the game host, the main looper and the Unity log. */
public final class SdkTestSupport {

    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    /**
     * Keeps recordOutput from wrapping System.out a second time on later calls.
     */
    private static boolean sTee;

    private SdkTestSupport() {
    }

    /** Starts (once) and resets the server stand-in, with the manifest's app key registered. */
    public static StandInServer server() throws Exception {
        StandInServer server = StandInServer.start();
        // start() keeps one server per JVM, so this reset is what stops an earlier test's accounts
        // and orders from leaking in. The key is set after the reset because reset clears the keys
        // too.
        server.reset();
        server.setAppKey("1001", "standinappkey");
        return server;
    }

    /** Grants the two permissions the SDK asks for, as a player would. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Launches the game host activity, which creates the GameSDK and forwards its lifecycle. */
    public static ActivityController<GameActivity> launchGame() {
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads). */
    public static boolean waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds, checking about every 20 ms; an interrupt also ends the wait
        // with false.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Starts recording what is printed (the Unity stand-in prints every message to Unity). */
    public static synchronized void recordOutput() {
        if (!sTee) {
            final PrintStream original = System.out;
            System.setOut(new PrintStream(new java.io.OutputStream() {
                @Override
                public void write(int b) {
                    original.write(b);
                    synchronized (OUT) {
                        OUT.write(b);
                    }
                }
            }, true));
            sTee = true;
        }
        synchronized (OUT) {
            OUT.reset();
        }
    }

    /** What was printed since {@link #recordOutput()}. */
    public static String output() {
        synchronized (OUT) {
            return OUT.toString();
        }
    }
}
