/*
 * onCreate stores the static instance, copies the launch intent into ViewUtils and builds the
 * PageLayout and the ItemCallback. It lays the splash over the root and, if the package check
 * passes, has the controller's request queue refresh the session; onSessionReady is the later step
 * that shows the start page. The splash views and bars are static so other code can reach them
 * through the class. paused and stopped are tracked so onResume can arm a page timer that waits
 * for the app to return, and image pick and crop results go back to ClickActionHandler.
 */
package com.evdelia.webaxn.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evdelia.webaxn.utils.AnimationView;
import com.evdelia.webaxn.utils.ClickActionHandler;
import com.evdelia.webaxn.utils.ServiceManager;
import com.evdelia.webaxn.utils.ViewUtils;
import com.mtnstoresa.R;

import unnamed.AppConfig;
import unnamed.ItemCallback;
import unnamed.LayoutNode;

/**
 * The launcher screen. It checks the package configuration, shows the splash with its progress,
 * builds the page controller, starts the session and, once the session is ready, the start page.
 * It is also the app-wide context the controller and its tasks work with.
 */
public class WebAxnActivity extends BaseScreen {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
	 * destroying an older instance never clears a newer one.
	 */
	private static WebAxnActivity instance;

	/** Splash progress, advanced by progressValue; the first shown page removes it. */
	public static ProgressBar mainProgress;
	/** Network progress; the same bar as mainProgress, but never cleared. */
	public static ProgressBar progressBar;
	/**
	 * The splash progress value, reset to 0 each time showSplash runs.
	 */
	public static int progressValue;
	/** Splash views, hidden and cleared when the first page is shown. */
	public static View topBar, bottomBar, overlay;

	private ItemCallback controller;
	private boolean paused, stopped;

	/**
	 * The running instance, or null when none exists.
	 */
	public static WebAxnActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, which is why it comes before
		// any content is built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;
		// The intent is read first, so the ViewUtils flags are in place before the first request.
		readLaunchIntent(getIntent());

		PageLayout root = new PageLayout(this);
		controller = new ItemCallback(this, root);
		showSplash(root);
		// The splash is added before setContentView, so the first frame already shows it.
		setContentView(root);

		// A wrong package configuration shows its warning and nothing is requested.
		if (AppConfig.validatePackage(this, getPackageName())) {
			controller.requestQueue.refreshSession();
		}
	}

	/**
	 * A caller app may start this screen for an activation or a payment, and may hand over data
	 * that goes once with the next request.
	 */
	private void readLaunchIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		ViewUtils.launchMode = intent.getStringExtra("launchMode");
		ViewUtils.interAppData = intent.getStringExtra("interAppData");
		// Both flags follow whether interAppData was passed. A missing extra sets them false and
		// also overwrites launchMode and interAppData with null.
		ViewUtils.interAppEnabled = ViewUtils.interAppData != null;
		ViewUtils.interAppPending = ViewUtils.interAppData != null;
	}

	/**
	 * The splash sits over the page: the animated loader in the middle, a bar at the top and the
	 * bottom, and the progress bar above the bottom bar.
	 */
	private void showSplash(PageLayout root) {
		progressValue = 0;
		// 48 density-independent pixels converted with the service's density; at density 2 each
		// bar is 96 px.
		int barHeight = (int) (48 * ServiceManager.getInstance(this).getService().getDensity());

		FrameLayout splash = new FrameLayout(this);
		splash.setBackgroundColor(Color.WHITE);
		AnimationView loader = new AnimationView(this, null);
		BitmapFactory.Options frame = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the first frame's size, without decoding a bitmap, to
		// centre the loader. A screen 1080 wide and a frame 200 wide put it at x 440.
		frame.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.splashloader1, frame);
		int x = (ServiceManager.getInstance(this).getService().getScreenWidth() - frame.outWidth) / 2;
		int y = (ServiceManager.getInstance(this).getService().getScreenHeight() - frame.outHeight) / 2;
		loader.loadFrames("splashloader", AppConfig.splashFrames.length + 1, x, y);
		splash.addView(loader, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		loader.start();
		overlay = splash;
		root.addView(splash, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		topBar = new View(this);
		topBar.setBackgroundColor(Color.DKGRAY);
		root.addView(topBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));
		bottomBar = new View(this);
		bottomBar.setBackgroundColor(Color.DKGRAY);
		root.addView(bottomBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM));

		mainProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		mainProgress.setMax(100);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		// The bottom margin lifts the progress bar to sit just above the bottom bar.
		params.bottomMargin = barHeight;
		root.addView(mainProgress, params);
		progressBar = mainProgress;
	}

	/**
	 * Called once a push token has been stored, or when fetching one gave up: the start page is
	 * shown, the one the server sent ahead when there is one, otherwise requested.
	 */
	public void onSessionReady() {
		controller.showStart(null, true, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewUtils.appInForeground = true;
		// A page timer that waits for the app to come back is armed now.
		if (paused && controller.getActionContext().formState != null) {
			LayoutNode page = controller.getActionContext().formState.getPage();
			if (page != null && page.timer != null
					&& (page.timer.onPause || page.timer.onStop || page.timer.onBackground)) {
				// !stopped tells checkAndSchedule whether the app was only paused (true) or also
				// stopped (false), which chooses between onPause and onStop timers.
				page.timer.checkAndSchedule(!stopped, true, controller.getAppState());
			}
		}
		// These are cleared after the check, so each resume sees only the pause and stop since the
		// last one.
		paused = false;
		stopped = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ViewUtils.appInForeground = false;
		paused = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked image goes on to cropping, and the crop result is then collected. A cancelled
		// pick or crop does nothing.
		if (requestCode == ClickActionHandler.IMAGE_REQUEST && resultCode == RESULT_OK) {
			ClickActionHandler.cropImage(this, data);
		} else if (requestCode == ClickActionHandler.CROP_REQUEST && resultCode == RESULT_OK) {
			ClickActionHandler.receiveImage(this);
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never finishes the activity here; the controller is asked
		// to close the current page instead.
		controller.closePage(null, null, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
