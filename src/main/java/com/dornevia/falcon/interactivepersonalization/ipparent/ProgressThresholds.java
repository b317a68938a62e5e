/*
 * Maps a progress percentage to one of five string resources and decides when a progress prompt
 * should appear. findThreshold truncates progress into the 0, 25, 50, 75 and 100 bands, and
 * textForProgress and shouldShowProgressPrompt both look up their band through it.
 * shouldShowProgressPrompt remembers the last band it prompted for in lastThreshold, so its
 * answers depend on the order of earlier calls.
 */
package com.dornevia.falcon.interactivepersonalization.ipparent;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import com.dornevia.dua.R;

import java.util.List;
import java.util.Map;

public final class ProgressThresholds {
    /**
     * Band last prompted for; null until the first prompt, and changed only by
     * shouldShowProgressPrompt.
     */
    private Map.Entry<Integer, Integer> lastThreshold;
    private final Map<Integer, Integer> thresholdMap = MapsKt.mapOf(
            TuplesKt.to(0, R.string.ssl_progress_screen_start),
            TuplesKt.to(25, R.string.ssl_progress_screen_good),
            TuplesKt.to(50, R.string.ssl_progress_screen_great),
            TuplesKt.to(75, R.string.ssl_progress_screen_almost),
            TuplesKt.to(100, R.string.ssl_progress_screen_done));
    public static final Companion Companion = new Companion();
    
    private final Map.Entry<Integer, Integer> findThreshold(double progress) {
        // The lookup by position relies on mapOf keeping insertion order, so index 0 is the 0
        // entry and index 4 is the 100 entry.
        List<Map.Entry<Integer, Integer>> entries = CollectionsKt.toList(thresholdMap.entrySet());
        // The cast truncates, so 24.9 becomes 24 and stays in the start band, and 99.9 becomes 99
        // and stays below done.
        int value = (int) progress;
        int index;
        if (value >= 0 && value < 25) {
            index = 0;
        } else if (value >= 25 && value < 50) {
            index = 1;
        } else if (value >= 50 && value < 75) {
            index = 2;
        } else if (value >= 75 && value < 100) {
            index = 3;
        } else if (value == 100) {
            index = 4;
        } else {
            index = 5;
        }
        return entries.get(index);
    }
    
    public final int textForProgress(double progress) {
        return findThreshold(progress).getValue();
    }
    
    // Start and completion always prompt; in between, only once per newly reached threshold from 25 on.
    public final boolean shouldShowProgressPrompt(double progress) {
        Map.Entry<Integer, Integer> threshold = findThreshold(progress);
        int value = (int) progress;
        if (value != 0 && value != 100) {
            // This compares the raw double, so 24.5 is rejected here, while 0.5 truncates to 0 and
            // takes the start branch instead.
            if (progress < 25) {
                return false;
            }
            int key = threshold.getKey();
            Map.Entry<Integer, Integer> last = this.lastThreshold;
            // For example, 30 and then 40 both map to key 25, so the second call returns false.
            if (last != null && key == last.getKey()) {
                return false;
            }
            this.lastThreshold = threshold;
        } else {
            // Recording the start or done band means that 30, then 0, then 30 prompts again at the
            // second 30.
            this.lastThreshold = threshold;
        }
        return true;
    }
    
    public ProgressThresholds() {
        super();
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
