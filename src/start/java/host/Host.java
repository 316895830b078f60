package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LifecycleOwnerKt;

import com.pelleren.www.MainActivity;

import java.util.function.BooleanSupplier;

import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import standin.PushServer;

/** The host's run loop: lets the main looper and the app's background work run. */
public final class Host {
    public static final String APP_KEY = "YOUR_BELNOVEX_APP_KEY";
    public static final String APP_SECRET = "YOUR_BELNOVEX_APP_SECRET";

    /** The push and app-version stand-in, on the port that the app's settings name. */
    public static PushServer server() throws Exception {
        return new PushServer(PushServer.PORT).addApp(APP_KEY, APP_SECRET).start();
    }

    /** Runs the main looper until done holds, for at most ten seconds; tells whether it held. */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    /** Runs until the activity's coroutines are done and the stand-in has had no request for half a second. */
    public static void settle(MainActivity activity, PushServer server) throws InterruptedException {
        int[] seen = {-1};
        long[] quietSince = {0};
        runUntil(() -> {
            Job job = JobKt.getJob(LifecycleOwnerKt.getLifecycleScope(activity).getCoroutineContext());
            boolean busy = SequencesKt.any(job.getChildren(), Job::isActive);
            if (busy || server.requests.size() != seen[0]) {
                seen[0] = server.requests.size();
                quietSince[0] = System.currentTimeMillis();
                return false;
            }
            return System.currentTimeMillis() - quietSince[0] > 500;
        });
    }
}
