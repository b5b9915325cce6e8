/*
 * Holds one page's automatic action timer. delayMs and menuTarget say when and where it acts, and
 * the onPause, onStop and onBackground flags say whether it waits for the app to come back instead
 * of starting at once. checkAndSchedule creates the main-thread Handler and decides whether to
 * post. scheduleDelayed builds the task, registers this timer as TimerAction's current one and
 * posts it. The task turns menuTarget into an "ok" PageAction for the sink, so setSink must have
 * been called before it fires.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.evdelia.webaxn.utils.AppContext;
import com.evdelia.webaxn.utils.TransportMessage;
import com.evdelia.webaxn.utils.PageAction;
import com.evdelia.webaxn.utils.TimerAction;
import com.evdelia.webaxn.utils.ViewUtils;

import java.util.Timer;

import unnamed.AppState;
import unnamed.LayoutNode;

public class PageTimer {

	public Context context;
	public long delayMs;
	public LayoutNode launchParams;
	public String menuTarget;
	public String trackLabel;
	public boolean onPause, onStop, onBackground, fromUser;
	AppContext sink;
	public AppState callback;
	Timer timer;
	Runnable task;
	Handler handler;
	com.evdelia.webaxn.utils.PageAction result;
	public TransportMessage pendingData;
	public boolean fired;

	/**
	 * state moves from INITIAL to SCHEDULED when the task is posted, then to INVOKED once the sink
	 * has processed the action.
	 */
	public final static int INITIAL = -1;
	public final static int SCHEDULED = 1;
	public final static int INVOKED = 0;
	public int state;


	public PageTimer(Context context, LayoutNode launchParams) {
		super();
		this.fromUser = false;
		this.onPause = false;
		this.onStop = false;
		this.onBackground = false;
		this.delayMs = -1;
		this.menuTarget = null;
		this.timer = null;
		this.handler = null;
		this.pendingData = null;
		this.fired = false;
		this.task = null;
		this.state = INITIAL;

		this.context = context;
		this.launchParams = launchParams;
	}

	public void cancelTimer() {

		if (handler != null) {
			handler.removeCallbacks(task);
		}
		// Once handler is null, checkAndSchedule must create a new one before scheduleDelayed can
		// post again.
		handler = null;
	}

	public void scheduleDelayed(final long delay) {

		task = new Runnable() {
			@Override
			public void run() {

				result = new PageAction();
				if(!fromUser) {
					result.systemInitiated = true;
				}
				result.action = "ok";
				// A '#' prefix names a menu list: "#main" becomes target "Menulist:" with
				// targetParam "main".
				if(menuTarget.startsWith("#")){
					result.target = "Menulist:";
					result.targetParam = menuTarget.substring(1);
				}else{
					result.target = menuTarget;
				}

				// The flag is set before processAction, so it is already in place while the action
				// runs.
				ViewUtils.autoAction = true;
				if (!TextUtils.isEmpty(trackLabel)) {
					AnalyticsTracker.getInstance(context, TrackerType.APP_TRACKER).sendEvent(AnalyticsTracker.platform, "UserAction", trackLabel, 0);
				}
				sink.processAction(result, callback, launchParams);
				state = INVOKED;
			}

		};

		state = SCHEDULED;
		TimerAction.getInstance().current = this;
		handler.postDelayed(task, delay);
	}

	public void setSink(AppContext sink) {
		this.sink = sink;
	}

	public void checkAndSchedule(boolean isPause, boolean isResume,
			AppState callback) {

		try {
			if (handler == null) {
				// new Handler() binds to the calling thread's looper, so this must be called on a
				// thread that has one, normally the main thread.
				handler = new Handler();
			}
			this.callback = callback;

			// -1, the constructor's value, means no timer; any value of 0 or more is a delay in
			// milliseconds.
			if (-1L < delayMs) {
				// A timer with no wait flag is posted again on every call, whether the call is for
				// a pause or a resume.
				if (!onPause && !onStop && !onBackground) {
					scheduleDelayed(delayMs);
				} else if (isResume && !fired) {
					if (onBackground) {
						fired = true;
						scheduleDelayed(delayMs);
					}else if (isPause) {
						if (onPause) {
							fired = true;
							scheduleDelayed(delayMs);
						}
					} else if (onStop) {
						fired = true;
						scheduleDelayed(delayMs);
					}
				}
			}
		} catch (Exception e) {

		}
	}
}
