/*
 * Sends analytics events to the parent Tracker only outside the app's demo mode, and debug-logs
 * every event in both modes with a DEMO or LIVE label, its name and its parameters as JSON.
 */
package com.dornevia.falcon.analytics;

import com.dornevia.android.analytics.base.BaseAnalyticsEvent;
import com.dornevia.android.tracking.Tracker;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.DorneviaApp;

import java.util.Map;

import org.json.JSONObject;

public class AnalyticsTracker extends Tracker {

	public static final String TAG = "a";

	@Override
	public void track(BaseAnalyticsEvent event) {
		// Demo mode is read once, so the forwarding decision and the log label always agree.
		boolean isDemoMode = DorneviaApp.getInstance().isDemoMode();

		// Events are only forwarded to the real tracker outside demo mode
		if (!isDemoMode) {
			super.track(event);
		}

		logTrack(event, isDemoMode);
	}

	private void logTrack(BaseAnalyticsEvent event, boolean isDemoMode) {
		String mode = isDemoMode ? "DEMO" : "LIVE";
		Map<String, String> eventParams = event.getParams();
		// A null map adds nothing after the event name in the log line.
		String params = eventParams == null? null : new JSONObject(eventParams).toString();
		LogDispatcher.debug(TAG, "track() | [" + mode + "] " + event.getName() + ( params == null ? "" : " " + params));
	}
}
