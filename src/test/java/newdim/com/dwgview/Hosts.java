package newdim.com.dwgview;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the main looper is run while the app's background threads and the stand-in hosts
 * work.
 */
public final class Hosts {

    private Hosts() {
    }

    /** Runs the main looper until done says so, for 10 s at most. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Robolectric gives each test new storage folders, while FileProvider keeps the folders it read
     * first for good: it forgets them, so that it finds this test's folders.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
