/*
 * Counts down the character boost time in a draggable overlay window placed near the top of the
 * screen. onStartCommand builds and adds the window, then starts a CountDownBoost, whose
 * constructor enables the boost. onFinish and onDestroy each disable the boost, and onFinish also
 * stops the service. A static holder exposes the service through getInstance, which also records
 * the activity used for the permission prompt. The countDown* methods use boost, which only
 * onStartCommand creates, so they need a started service.
 */
package com.solnefen.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solnefen.R;
import com.solnefen.application.SolnefenApplication;

import unnamed.TimeFormat;
import unnamed.AppHelper;
import unnamed.AppLogger;

public class CountDownOverlayService extends Service {

	/**
	 * Taken once when the instance is built. The timer uses it to read the boost time and to
	 * switch the boost on and off.
	 */
	SolnefenApplication app = SolnefenApplication.getInstance();

	/**
	 * Instance held by getInstance: the service that the system started, from onStartCommand until
	 * onDestroy, else an unstarted one whose isInstance is false.
	 */
	private static CountDownOverlayService COUNTDOWN_OVERLAY_SERVICE;
	/**
	 * Static and overwritten by every getInstance call; the button's click handler reads it.
	 */
	static Activity activity;

	WindowManager mWm;
	WindowManager.LayoutParams params;
	View layout;

	Button showAdBtn;
	TextView countDownText;
	CountDownBoost boost;

	/**
	 * Set true only in onStartCommand, so a holder built by getInstance reports false.
	 */
	boolean isInstance = false;

	/**
	 * Returns the holder, creating a plain instance when none exists. That instance has no window
	 * and a null boost until the system starts the service.
	 */
	public static CountDownOverlayService getInstance(Activity activity) {
		if (COUNTDOWN_OVERLAY_SERVICE == null) {
			COUNTDOWN_OVERLAY_SERVICE = new CountDownOverlayService();
		}

		CountDownOverlayService.activity = activity;

		return COUNTDOWN_OVERLAY_SERVICE;
	}

	/**
	 * Cancels the timer and runs the finish steps immediately, including stopSelf.
	 */
	public void countDownFinish() {
		// Cancelling first stops any further tick from overwriting the zero that onFinish writes.
		boost.cancel();
		boost.onFinish();
	}

	public void countDownRestart() {

		// The existing timer is cancelled and started again from the full boost time; the boost
		// stays on.
		boost.cancel();
		boost.start();
	}

	public void countDownStart() {

		// boost is null before onStartCommand runs, so this throws on an unstarted instance.
		boost.start();
	}

	public void countDownStop() {

		// Stops the ticks without calling onFinish, so the boost stays enabled and the service
		// keeps running.
		boost.cancel();
	}

	public boolean isInstance() {
		return isInstance;
	}

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		// The service is only started; binding returns no binder.
		return null;
	}

	@Override
	public void onDestroy() {

		// ブーストの無効化
		app.disableBoost();
		// Clearing the holder makes the next getInstance build a new instance.
		COUNTDOWN_OVERLAY_SERVICE = null;

		// mWm is null when onStartCommand never ran, so an unstarted instance skips the removal.
		if (mWm != null)
			mWm.removeView(layout);

		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		mWm = (WindowManager) getSystemService(WINDOW_SERVICE);
		LayoutInflater inflater = LayoutInflater.from(this);

		// API 26 and later need TYPE_APPLICATION_OVERLAY for app overlays; older versions use
		// TYPE_SYSTEM_ALERT. FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL lets touches outside the
		// window reach whatever lies below it.
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT
		);

		params.gravity = Gravity.TOP;
		params.x = 0;
		// The window starts 100 px below the top edge.
		params.y = 100;

		layout = inflater.inflate(R.layout.service_countdown_overlay, null);
		layout.setOnTouchListener(new View.OnTouchListener() {

			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						initialX = params.x;
						initialY = params.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						return true;

					case MotionEvent.ACTION_UP:
						break;

					case MotionEvent.ACTION_MOVE:
						// Moves the window by the finger's raw screen travel since ACTION_DOWN.
						// Example: down at (200, 300) with the window at (0, 100), then a move to
						// (230, 350), puts the window at (30, 150).
						params.x = initialX + (int) (event.getRawX() - initialTouchX);
						params.y = initialY + (int) (event.getRawY() - initialTouchY);
						mWm.updateViewLayout(layout, params);
						break;

					default:
						// Other actions are not consumed.
						return false;
				}

				return true;
			}
		});

		showAdBtn = (Button) layout.findViewById(R.id.service_countdown_overlay_boostbtn);
		// The button is hidden from the start, so its handler runs only after other code shows it.
		// The handler prompts for overlay permission when the stored activity lacks it.
		showAdBtn.setVisibility(View.GONE);
		showAdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// オーバーレイ表示の権限がなければ案内を表示する
				if (!AppHelper.canDrawOverlays(activity)) {
					AppHelper.showAlertDialog(activity, "alert_type_overlay_permission", null);
				}
			}
		});
		countDownText = (TextView) layout.findViewById(R.id.service_countdown_overlay_counttext);

		// The drag handler's updateViewLayout later works on this same layout and params pair.
		mWm.addView(layout, params);

		// Building the timer enables the boost before the first tick.
		boost = new CountDownBoost();
		boost.start();

		isInstance = true;
		// Replaces any holder made by getInstance with the service the system started.
		COUNTDOWN_OVERLAY_SERVICE = this;

		return super.onStartCommand(intent, flags, startId);
	}

	class CountDownBoost extends CountDownTimer {

		CountDownBoost() {
			// Counts down the boost time in milliseconds with a tick every 1000 ms. For example,
			// 90000 gives ticks near 90000, 89000 and so on until onFinish.
			super(app.getCharacterBoostTime(), 1000L);

			AppLogger.debug("CountDownOverlayService:" + app.getCharacterBoostTime());

			app.enableBoost();
		}

		@Override
		public void onFinish() {
			// Shows zero, then disables the boost. stopSelf leads to onDestroy, which disables the
			// boost again and removes the window.
			countDownText.setText(AppHelper.formatDuration(0L, TimeFormat.MM_SS));
			countDownText.invalidate();

			app.disableBoost();
			stopSelf();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			AppLogger.debug("CountDownOverlayService:" + millisUntilFinished);

			// Each tick shows the remaining time in MM_SS format.
			countDownText.setText(AppHelper.formatDuration(millisUntilFinished, TimeFormat.MM_SS));
			countDownText.invalidate();
		}
	}
}
