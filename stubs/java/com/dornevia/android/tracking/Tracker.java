// Stand-in for the maker's tracking library (com.dornevia.android.tracking.Tracker).
package com.dornevia.android.tracking;

import com.dornevia.android.analytics.base.BaseAnalyticsEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each tracked event to every reporter added.
 */
public class Tracker {
    private final List<Reporter> reporters = new CopyOnWriteArrayList<>();

    public void addReporter(Reporter reporter) {
        reporters.add(reporter);
    }

    public void track(BaseAnalyticsEvent event) {
        for (Reporter reporter : reporters) {
            reporter.report(event);
        }
    }
}
