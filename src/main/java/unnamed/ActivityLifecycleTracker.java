/*
 * Logs every activity lifecycle callback and keeps a count of activities that are started but not
 * yet stopped, using it to set the application-wide app state. The count rising from zero to one
 * marks a return to the foreground: an active application on the splash screen gets an alert
 * dialog, while an inactive one outside the splash and dialog screens shows progress and requests
 * a token. A later start sets the foreground state, and the count falling back to zero sets the
 * background state.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.solnefen.activity_super.BaseActivity;
import com.solnefen.application.SolnefenApplication;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private final String tag = this.getClass().getSimpleName();

    /**
     * Shared by the start and stop callbacks, so it stays right only if every start is matched by
     * a stop; switching from A to B runs B's start (count 2) before A's stop (count 1), so no
     * background state is seen.
     */
    private int activeCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppLogger.log(tag + ":onActivityCreated" + "->" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AppLogger.log(tag + ":onActivityDestroyed" + "->" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AppLogger.log(tag + ":onActivityPaused" + "->" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppLogger.log(tag + ":onActivityResumed" + "->" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        AppLogger.log(tag + ":onActivitySaveInstanceState" + "->" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AppLogger.log(tag + ":onActivityStarted" + "->" + activity.getClass().getSimpleName());
        // Pre-increment lets only the step from zero to one enter here; the state is set before
        // the activity checks below.
        if (++ActivityLifecycleTracker.this.activeCount == 1) {//アプリ起動
            AppLogger.log(tag + ":onActivityStopped" + "->" + activity.getClass().getSimpleName() + "->" + "RETURNED_TO_FOREGROUND");
            // アプリ状態をReturned to Foregroundに設定
            SolnefenApplication.getInstance().setAppState(AppState.RETURNED_TO_FOREGROUND);

            // 有効化チェック
            if (SolnefenApplication.getInstance().isActive()) {
                // アプリ活性化中の場合
                if (activity.getClass().getSimpleName().equals("SplashActivity")) {
                    AppHelper.showAlertDialog(activity, "alert_type_network_connected_error", null);
                    return;
                }
            } else {
                // アプリ休眠中の場合、getToken通信
                if (!activity.getClass().getSimpleName().equals("SplashActivity")
                        && !activity.getClass().getSimpleName().equals("NCMBDialogActivity")) {
                    // The cast expects the activity to extend BaseActivity; a failing cast or
                    // request is printed and ends the callback like success does.
                    try {
                        ((BaseActivity)activity).showProgressDialog(activity, null, null);
                        new ApiRequester((BaseActivity) activity).request(activity, "GetToken", null, "return_to_foreground");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        } else if (ActivityLifecycleTracker.this.activeCount > 1) {
            AppLogger.log(tag + ":onActivityStopped" + "->" + activity.getClass().getSimpleName() + "->" + "FOREGROUND");
            // アプリ状態をForegroundに設定
            SolnefenApplication.getInstance().setAppState(AppState.FOREGROUND);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AppLogger.log(tag + ":onActivityStopped" + "->" + activity.getClass().getSimpleName());
        // Pre-decrement lets only the last stop, which brings the count to zero, set the
        // background state.
        if (--ActivityLifecycleTracker.this.activeCount == 0) {
            // アプリバック時
            AppLogger.log(tag + ":onActivityStopped" + "->" + activity.getClass().getSimpleName() + "->" + "BACKGROUND");
            SolnefenApplication.getInstance().setAppState(AppState.BACKGROUND);
        }
    }
}
