/*
 * Draws a signal-strength beacon as concentric circles whose radii grow as the RSSI value gets
 * weaker: a gradient-filled outer circle with an outline, a second inner outline and a solid core
 * of fixed size. setSignalStrength drives two ValueAnimators, starting the outer ring at once and
 * the inner ring after a delay posted on a main-thread Handler. Each animation frame converts RSSI
 * to a percentage, then to a radius, and invalidates. Paint colours and strokes are set in
 * onLayout and the radius limits are fixed on the first draw, so the paints have no configured
 * colour until the view has been laid out.
 */
package com.dornevia.falcon.controls.beacon;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;

public class BeaconView extends View {

    private static final String TAG = BeaconView.class.getName();

    /**
     * Each ring animation runs for 3000 ms, and the inner ring starts 600 ms after the outer one.
     */
    final private int DURATION_MS = 3000;
    final private int DELAY_MS = 600;

    /**
     * MAX_RSSI maps to 0 percent (smallest ring) and MIN_RSSI to 100 percent (largest); both
     * animated values start at MAX_RSSI, so the first animation grows outward from the smallest
     * size.
     */
    final private int MIN_RSSI = -120;
    final private int MAX_RSSI = -65;
    private float outerValue = MAX_RSSI;
    private float innerValue = MAX_RSSI;

    /**
     * -1 means not yet computed; draw fills these from the canvas width and a dimension resource
     * on its first call, and they keep those values afterwards.
     */
    private int minRadius = -1;
    private int maxRadius = -1;
    private int layoutWidth = -1;

    private float outerRadius = 1f;
    private float innerRadius = 1f;

    private Paint ringPaint;
    private Paint fillPaint;
    private Paint gradientPaint;

    private int primaryColor;
    private int fadeColor;

    private ValueAnimator outerAnimator;
    private ValueAnimator innerAnimator;

    /**
     * Bound to the main looper so the delayed inner update runs on the UI thread, where the
     * animators are started and invalidate is called.
     */
    private final Handler handler;
    private Runnable pendingUpdate;

    public BeaconView(Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
        initPaints();
    }

    public BeaconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(Looper.getMainLooper());
        initPaints();
    }

    public BeaconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler(Looper.getMainLooper());
        initPaints();
    }

    private BeaconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        handler = new Handler(Looper.getMainLooper());
    }

    private void initPaints() {
        ringPaint = new Paint();
        fillPaint = new Paint();
        gradientPaint = new Paint();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (layoutWidth == -1) {
            layoutWidth = right;
        }

        // Colours and strokes are reapplied on every layout pass; fadeColor is the outer colour of
        // the radial gradient built in draw.
        primaryColor = this.getContext().getResources().getColor(R.color.dornevia_default_color, null);
        fadeColor = this.getContext().getResources().getColor(R.color.dornevia_default_color_opacity_50, null);


        ringPaint.setColor(primaryColor);
        ringPaint.setStrokeWidth(getResources().getDimension(R.dimen.beacon_line_2_width));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);


        fillPaint.setColor(primaryColor);
        fillPaint.setStrokeWidth(getResources().getDimension(R.dimen.beacon_line_2_width));
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);

        gradientPaint.setColor(primaryColor);
        gradientPaint.setStrokeWidth(getResources().getDimension(R.dimen.beacon_line_1_width));
        gradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gradientPaint.setAntiAlias(true);

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // maxRadius is half the canvas width, so at 100 percent the ring reaches the view edge,
        // less the line width the animators subtract.
        if (maxRadius == -1) {
            maxRadius = canvas.getWidth() / 2;
        }

        if (minRadius == -1) {
            minRadius = this.getContext().getResources().getDimensionPixelOffset(R.dimen.beacon_min_width);

            outerRadius = minRadius;
            innerRadius = minRadius;
        }

        // The shader is rebuilt on each draw because its radius must follow outerRadius; it fades
        // from primaryColor at the centre to fadeColor at the ring.
        gradientPaint.setShader(new RadialGradient(canvas.getWidth() / 2, canvas.getHeight() / 2, outerRadius, primaryColor, fadeColor, Shader.TileMode.REPEAT));


        // Order matters: the gradient disc is painted first, then both outlines, and the solid
        // core goes on top at minRadius.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, outerRadius, gradientPaint);
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, outerRadius, ringPaint);
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, innerRadius, ringPaint);
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, minRadius, fillPaint);
    }

    public void setSignalStrength(final float value) {
        float targetValue = value;

        // Zero or positive readings and anything below MIN_RSSI count as the weakest signal, so 5
        // or -130 both become -120; values from -120 up to just below 0 pass unchanged.
        if (targetValue >= 0 || targetValue < MIN_RSSI) {
            targetValue = MIN_RSSI;
        }

        // The inner animation is stopped so it does not keep moving toward the old target while it
        // waits for the delayed restart.
        cancelInnerAnimation();
        startOuterAnimation(targetValue);

        // The inner ring follows the outer one after a short delay
        if (pendingUpdate != null) {
            handler.removeCallbacks(pendingUpdate);
        }

        // Because the previous pending update was removed, rapid calls start the inner ring only
        // once, 600 ms after the last call, with the last target.
        pendingUpdate = new DelayedUpdate(targetValue);
        handler.postDelayed(pendingUpdate, DELAY_MS);
    }

    private void startOuterAnimation(final float targetValue) {
        if (outerAnimator != null && outerAnimator.isRunning()) {
            outerAnimator.cancel();
        }

        // Starts from the last animated value, so retargeting mid-flight continues from the
        // current radius instead of jumping.
        outerAnimator = ValueAnimator.ofFloat(outerValue, targetValue);
        outerAnimator.setDuration(DURATION_MS);
        outerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float currentValue = (float) valueAnimator.getAnimatedValue();
                float currentPercentLevel = toPercentage(currentValue);
                outerRadius = minRadius + (maxRadius - minRadius) * currentPercentLevel / 100 - getResources().getDimension(R.dimen.beacon_line_1_width);
                outerValue = currentValue;
                invalidate();
            }
        });
        outerAnimator.start();
    }

    private void startInnerAnimation(final float targetValue) {
        cancelInnerAnimation();

        innerAnimator = ValueAnimator.ofFloat(innerValue, targetValue);
        innerAnimator.setDuration(DURATION_MS);
        innerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float currentValue = (float) valueAnimator.getAnimatedValue();
                float currentPercentLevel = toPercentage(currentValue);
                innerRadius = minRadius + (maxRadius - minRadius) * currentPercentLevel / 100 - getResources().getDimension(R.dimen.beacon_line_1_width);
                innerValue = currentValue;
                invalidate();
            }
        });
        innerAnimator.start();
    }

    private void cancelInnerAnimation() {
        if (innerAnimator != null && innerAnimator.isRunning()) {
            innerAnimator.cancel();
        }
    }

    // Maps an RSSI value between MAX_RSSI and MIN_RSSI onto 0..100 percent
    private float toPercentage(final float value) {
        LogDispatcher.debug(TAG, "getPercentage = value: " + value);
        // Computes (-65 - value) * 100 / 55: -65 gives 0, -92.5 gives 50 and -120 gives 100;
        // values above -65 give negative percentages.
        return 100 * (MAX_RSSI - value) / Math.abs((MIN_RSSI - MAX_RSSI));
    }

    public float toDbm(final float percentage) {
        // Inverse of toPercentage: -65 - 55 * percentage / 100, so 50 gives -92.5 and 100 gives
        // -120.
        return MAX_RSSI - (Math.abs(MIN_RSSI) - Math.abs(MAX_RSSI)) * percentage / 100;
    }

    /**
     * Carries the already clamped target so the inner ring animates to the same value the outer
     * ring was given.
     */
    class DelayedUpdate implements Runnable {
        private final float targetValue;

        DelayedUpdate(float targetValue) {
            this.targetValue = targetValue;
        }

        @Override
        public void run() {
            startInnerAnimation(targetValue);
        }
    }
}
