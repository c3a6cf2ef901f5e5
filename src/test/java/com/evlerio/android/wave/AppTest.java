package com.evlerio.android.wave;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlerio.android.wave.data.WaveWatchDatabase;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;

/**
 * Base of the app's tests: the replacement servers of stubs/ serve, and each test gets a new
 * database (the helper is a singleton that would outlive Robolectric's per-test files).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Runs before the fields of a test are set, so that they see this test's database. */
    protected AppTest() {
        try {
            ReplacementServer.start();
            Field instance = WaveWatchDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds: loaders and tasks finish on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for work that should not happen or has no sign to wait for. */
    public static void idleFor(long millis) {
        long until = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > until);
    }
}
