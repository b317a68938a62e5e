// Stand-in for the maker's tracking library (com.dornevia.android.tracking): what a Tracker reports to.
package com.dornevia.android.tracking;

import com.dornevia.android.analytics.base.BaseAnalyticsEvent;

public interface Reporter {
    void report(BaseAnalyticsEvent event);
}
