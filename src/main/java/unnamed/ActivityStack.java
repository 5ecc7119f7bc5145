package unnamed;

import android.app.Activity;

import com.solnefen.activity_super.BaseActivity;

import java.util.LinkedList;

/**
 * Static record of open activities in push order, with the newest last.
 */
public class ActivityStack {
    private static LinkedList<Activity> activityStack = new LinkedList<>();

    public ActivityStack() {
    }

    public static void finishAll() {
        for (Activity activity : activityStack) {
            activity.finish();
        }

        // A fresh list replaces the old one. Activities that finish any other way leave the list
        // when they are destroyed (remove).
        activityStack = new LinkedList<>();
    }

    public static void finishTop(int count) {
        for(int i = 0; i < count; ++i) {
            // Finishes the last count entries, newest first; finish does not remove them from
            // the list.
            activityStack.get(activityStack.size() - 1 - i).finish();
        }

    }

    public static void push(Activity activity) {
        activityStack.add(activity);
    }

    public static void remove(Activity activity) {
        activityStack.remove(activity);
    }

    public static void refreshBaseActivities() {
        for (Activity activity : activityStack) {
            if (activity instanceof BaseActivity) {
                // The result is discarded, so this line has no effect.
                activity.getClass().getSimpleName().equals("");

                BaseActivity baseActivity = (BaseActivity)activity;
                baseActivity.refreshGemCount();
                baseActivity.refreshCoinCount();
            }
        }

    }

    public static void finishPrevious(int count) {
        for(int i = 0; i < count; ++i) {
            // Finishes the count entries below the last one, nearest first; needs at least
            // count + 1 entries.
            activityStack.get(activityStack.size() - 2 - i).finish();

        }

    }
}
