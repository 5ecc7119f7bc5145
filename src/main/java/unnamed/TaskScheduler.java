/*
 * Runs every registered task's tick on a timer thread at a fixed period, in the order the tasks
 * were added, between start and stop.
 */
package unnamed;

import android.util.SparseArray;

import java.util.Timer;
import java.util.TimerTask;

public class TaskScheduler implements Scheduler {

    private SparseArray<Tickable> tasks = new SparseArray<Tickable>();
    private final int period;
    private Timer timer;

    public TaskScheduler(int period) {
        this.period = period;
    }

    public int addTask(Tickable task) {
        // Keys run 0, 1, 2 and so on with no gaps, which the tick loop relies on when it looks
        // tasks up by position.
        int index = tasks.size();
        tasks.put(index, task);
        return index;
    }

    @Override
    public void start() {
        timer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                for(int i = 0; i < tasks.size(); i++){
                    tasks.get(i).tick();
                }
            }
        };
        // The first tick fires immediately, then one fires every period milliseconds on the
        // Timer's own thread, not the UI thread.
        timer.schedule(task, 0, this.period);
    }

    @Override
    public void stop() {
        if (this.timer != null) {
            // The timer is cancelled and cleared, so repeated stops do nothing and a later start
            // builds a fresh timer.
            this.timer.cancel();
            this.timer = null;
        }
    }
}
