/*
 * Custom view that animates three dots by redrawing itself on every frame while running is set.
 * show starts the loop and hide stops it.
 */
package com.dornevia.widexui.dot_animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots that grow and shrink one after the other while the view is shown.
 */
public class AVLoadingIndicatorView extends View {
    private static final int DOTS = 3;
    private static final long PERIOD_MS = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1A5FB4);
    }

    public void show() {
        setVisibility(VISIBLE);
        running = true;
        // Starts the draw loop; onDraw then keeps it going.
        invalidate();
    }

    public void hide() {
        running = false;
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is split into three equal cells, with each dot centred in its own cell.
        float step = getWidth() / (float) DOTS;
        float maxRadius = Math.min(step, getHeight()) / 2f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < DOTS; i++) {
            // Dot i is shifted by i * 300 ms, giving offsets of 0, 300 and 600. With now = 1000,
            // dot 1 gets (1300 % 900) / 900, about 0.44.
            float phase = ((now + i * PERIOD_MS / DOTS) % PERIOD_MS) / (float) PERIOD_MS;
            // The radius factor runs from 0.4 at phase 0 up to 1.0 at phase 0.5 and back down.
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * phase));
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, maxRadius * scale, paint);
        }
        if (running) {
            // Asks for the next frame only while running, so after hide the loop stops at the next
            // draw.
            postInvalidateOnAnimation();
        }
    }
}
