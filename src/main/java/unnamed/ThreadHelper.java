/*
 * Shared static threading resources: a handler bound to the main looper for posting to the UI
 * thread, an unbounded cached pool, a pool of ten threads, and a timer. All of them are created
 * when the class loads, and the timer starts its background thread then.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadHelper {

    private static final String TAG = "nq";

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final ExecutorService cachedExecutor = Executors.newCachedThreadPool();

    public static final ExecutorService fixedExecutor = Executors.newFixedThreadPool(10);

    private static final Timer timer = new Timer();

    private static final TimerTask noopTask = new TimerTask() {
        @Override
        public void run() {
        }
    };

    ThreadHelper() {
    }
}
