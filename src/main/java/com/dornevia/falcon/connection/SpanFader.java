/*
 * Builds an ObjectAnimator that fades a run of characters in one after another. buildSpans puts
 * one white AlphaColorSpan on each character of the range. The animator drives ALPHA_PROPERTY from
 * 0 to 1 over 2000 ms with a linear interpolator. Each frame calls applyProgress, which shares the
 * progress out across the spans in order. Only span alphas change, so the caller has to redraw the
 * text on each update.
 */
package com.dornevia.falcon.connection;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Property;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public class SpanFader extends Object {

    /**
     * get reports the fixed starting alpha, and set forwards each animated value to applyProgress.
     * The animator is always given explicit start and end values.
     */
    private static final Property<SpanFader, Float> ALPHA_PROPERTY = new Property<SpanFader, Float>(Float.class, "SPAN_ALPHA_PROPERTY") {

        @Override
        public Float get(SpanFader object) {
            return object.getAlpha();
        }

        @Override
        public void set(SpanFader object, Float value) {
            object.applyProgress(value);
        }

    };

    private final float alpha;
    private final ArrayList<AlphaColorSpan> spans;

    private SpanFader() {
        alpha = 0f;
        spans = new ArrayList<AlphaColorSpan>();
    }

    private void addSpan(AlphaColorSpan span) {
        span.setAlpha((int) (alpha * 255));
        spans.add(span);
    }

    private void applyProgress(float progress) {
        int spansSize = spans.size();
        // Example with three spans at progress 0.5: the accumulator is 1.5, so the first span is
        // fully opaque, the second gets alpha 127 and the third gets 0.
        float alphaAccumulator = spansSize * 1.0f * progress;
        for (int i = 0; i < spansSize; i++) {
            AlphaColorSpan span = spans.get(i);
            if (alphaAccumulator >= 1.0f) {
                span.setAlpha(255);
                alphaAccumulator--;
            } else {
                span.setAlpha((int) (alphaAccumulator * 255));
                alphaAccumulator = 0.0f;
            }
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public static ObjectAnimator createFadeAnimator(SpannableString text, int first, int last) {
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // Passes last - 1 because buildSpans includes its upper bound. For example, first 9 and
        // last 12 give spans on 9, 10 and 11.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(buildSpans(text, first, last - 1), ALPHA_PROPERTY, 0f, 1f);
        alphaAnimator.setInterpolator(linearInterpolator);
        alphaAnimator.setDuration(2000);

        return alphaAnimator;
    }

    private static SpanFader buildSpans(SpannableString text, int first, int last) {
        SpanFader spanFader = new SpanFader();
        for (int i = first; i <= last; i++) {
            AlphaColorSpan span = new AlphaColorSpan(0, Color.WHITE);
            spanFader.addSpan(span);
            // Each span covers exactly one character. An index outside the text makes setSpan
            // throw.
            text.setSpan(span, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanFader;
    }

}
