package com.dornevia.falcon.controls.firmwareupdate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dornevia.dua.R;
import com.dornevia.falcon.service.hearigaids.config.side.UpdatePhase;

/**
 * Progress bar of one side's firmware update. The bar is split into one slot per update phase;
 * a phase's progress fills its slot, and the whole bar shows the share of all phases done.
 * Phases are -1 until the number of phases is known.
 */
public class FirmwareUpdateBar extends View {

    private int phases = -1;
    private double decimalProgress = 0d;
    private UpdatePhase currentPhase = UpdatePhase.values()[0];

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FirmwareUpdateBar(Context context) {
        this(context, null);
    }

    public FirmwareUpdateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.firmware_update_bar_track));
        progressPaint.setColor(ContextCompat.getColor(context, R.color.firmware_update_bar_progress));
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.firmware_update_bar_divider));
        dividerPaint.setStrokeWidth(getResources().getDimension(R.dimen.firmware_update_bar_divider));
    }

    public int getPhases() {
        return phases;
    }

    public void setPhases(int phases) {
        this.phases = phases;
        invalidate();
    }

    public int getProgress() {
        return (int) decimalProgress;
    }

    public void setProgress(int progress) {
        setDecimalProgress(progress);
    }

    public double getDecimalProgress() {
        return decimalProgress;
    }

    public void setDecimalProgress(double progress) {
        decimalProgress = Math.max(0d, Math.min(100d, progress));
        invalidate();
    }

    public UpdatePhase getCurrentPhase() {
        return currentPhase;
    }

    /**
     * Progress of a phase (0..100) at its slot in the side's phase list. Without known phases, or
     * for a slot outside the list, the phase progress is shown for the whole bar.
     */
    public void onProgressChanged(UpdatePhase phase, double phaseProgress, int slot) {
        currentPhase = phase;
        if (phases > 0 && slot >= 0 && slot < phases) {
            setDecimalProgress((slot * 100d + phaseProgress) / phases);
        } else {
            setDecimalProgress(phaseProgress);
        }
    }

    /**
     * A new phase starts at the beginning of its slot.
     */
    public void onPhaseChanged(UpdatePhase phase) {
        currentPhase = phase;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        canvas.drawRect(0, 0, width, height, trackPaint);
        canvas.drawRect(0, 0, (float) (width * decimalProgress / 100d), height, progressPaint);
        for (int i = 1; i < phases; i++) {
            float x = width * i / phases;
            canvas.drawLine(x, 0, x, height, dividerPaint);
        }
    }
}
