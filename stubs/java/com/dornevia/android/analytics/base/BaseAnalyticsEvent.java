// Stand-in for the maker's analytics library (com.dornevia.android.analytics): the base event.
package com.dornevia.android.analytics.base;

import java.util.Map;

/**
 * An analytics event: an id, optional text parameters and optional numeric values.
 */
public class BaseAnalyticsEvent {
    private final String name;
    private final Map<String, String> params;
    private final Map<String, Double> numbers;

    public BaseAnalyticsEvent(String name) {
        this(name, null, null);
    }

    public BaseAnalyticsEvent(String name, Map<String, String> params, Map<String, Double> numbers) {
        this.name = name;
        this.params = params;
        this.numbers = numbers;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, Double> getNumbers() {
        return numbers;
    }
}
