// Stand-in for the maker's HockeyApp reporter (com.dornevia.android.tracking.reporters): logs each event.
package com.dornevia.android.tracking.reporters;

import android.content.Context;
import android.util.Log;

import com.dornevia.android.analytics.base.BaseAnalyticsEvent;
import com.dornevia.android.tracking.Reporter;

public class HockeyAppReporter implements Reporter {
    private static final String TAG = "HockeyAppReporter";
    private final String appId;

    /**
     * The context is unused in this stub, which only logs each event.
     */
    public HockeyAppReporter(Context context, String appId) {
        this.appId = appId;
    }

    @Override
    public void report(BaseAnalyticsEvent event) {
        Log.i(TAG, "[" + appId + "] " + event.getName() + " " + event.getParams() + " " + event.getNumbers());
    }
}
