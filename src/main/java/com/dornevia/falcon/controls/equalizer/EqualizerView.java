/*
 * Draws a filled, outlined curve across the view's full width through three points passed to
 * buildPath. Paints are rebuilt on each layout pass and on setColour. buildPath stores the path
 * and invalidates the view. draw clips a translucent fill to that path and then strokes its
 * outline. buildPath reads the stroke width, so initPaints must already have run, through a layout
 * pass or setColour.
 */
package com.dornevia.falcon.controls.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dornevia.dua.R;
import com.dornevia.falcon.util.DeviceUtil;

public class EqualizerView extends View {

    /**
     * Rebuilt together by initPaints; draw skips all drawing while fillPaint or path is still
     * null.
     */
    private Paint strokePaint, fillPaint, clearPaint;
    private Path path;
    /**
     * Horizontal span of the fill, set by buildPath to the view's full width.
     */
    private float left, right;
    /**
     * Colour of both stroke and fill; it stays 0 until setColour is called.
     */
    private int colour;


    public EqualizerView(Context context) {
        super(context);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recreating the paints here picks up the current colour and the stroke width dimension on
        // every layout pass.
        initPaints();
    }

    private void initPaints() {

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(colour);
        // Applied after setColor, so it replaces the chosen colour's alpha: the fill is
        // translucent while the stroke keeps the full colour.
        fillPaint.setAlpha(100);

        strokePaint = new Paint();
        strokePaint.setColor(colour);
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.equalizer_line_width));
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setAntiAlias(true);
    }

    public int getColour() {
        return colour;
    }

    public void setColour(int colour) {
        this.colour = colour;
        initPaints();
        invalidate();
    }

    /**
     * Builds a closed curve through three points, with y values relative to the vertical centre.
     */
    public void buildPath(float x1, float y1, float x2, float y2, float x3, float y3) {

        path = new Path();

        // Converts the centre-relative inputs to view coordinates; with a height of 200, y1 = -30
        // becomes 70.
        int offset = getHeight() / 2;
        y1 += offset;
        y2 += offset;
        y3 += offset;

        left = 0;
        right = getWidth();

        float firstFirstControlX, firstFirstControlY, firstSecondControlX, firstSecondControlY, secondFirstControlX,
                secondFirstControlY, secondSecondControlX, secondSecondControlY;

        int firstFirstSegment = (int) Math.abs(y1 - y2);
        int firstSecondSegment = (int) Math.abs(x1 - x2);
        int secondFirstSegment = (int) Math.abs(y2 - y3);
        int secondSecondSegment = (int) Math.abs(x2 - x3);
        int firstSegmentDistance = (int) Math.sqrt(firstFirstSegment * firstFirstSegment + firstSecondSegment * firstSecondSegment);
        int secondSegmentDistance = (int) Math.sqrt(secondFirstSegment * secondFirstSegment + secondSecondSegment * secondSecondSegment);
        // Each segment's control points sit a third of its straight length away horizontally,
        // capped at its vertical rise. A flat segment (rise 0) gets controls on its endpoints and
        // stays a straight line.
        int localEqualizerSlopeDistanceFirstPart = firstSegmentDistance / 3,
                localEqualizerSlopeDistanceSecondPart = secondSegmentDistance / 3;
        if (localEqualizerSlopeDistanceFirstPart > firstFirstSegment) {
            localEqualizerSlopeDistanceFirstPart = firstFirstSegment;
        }

        if (localEqualizerSlopeDistanceSecondPart > secondFirstSegment) {
            localEqualizerSlopeDistanceSecondPart = secondFirstSegment;
        }

        // Control points of the two cubic segments
        int refactor = 5;
        // Worked example: (0,70) to (100,130) has a length of 116, a third of 38, so the controls
        // are (38,63) and (62,137). The y nudge is 38/5 = 7 in integer division and pushes each
        // control away from the other endpoint.
        firstFirstControlX = x1 + localEqualizerSlopeDistanceFirstPart;
        firstFirstControlY = y1 > y2 ? y1 + localEqualizerSlopeDistanceFirstPart / refactor : y1 - localEqualizerSlopeDistanceFirstPart / refactor;
        firstSecondControlX = x2 - localEqualizerSlopeDistanceFirstPart;
        firstSecondControlY = y1 > y2 ? y2 - localEqualizerSlopeDistanceFirstPart / refactor : y2 + localEqualizerSlopeDistanceFirstPart / refactor;
        secondFirstControlX = x2 + localEqualizerSlopeDistanceSecondPart;
        secondFirstControlY = y2 > y3 ? y2 + localEqualizerSlopeDistanceSecondPart / refactor : y2 - localEqualizerSlopeDistanceSecondPart / refactor;
        secondSecondControlX = x3 - localEqualizerSlopeDistanceSecondPart;
        secondSecondControlY = y2 > y3 ? y3 - localEqualizerSlopeDistanceSecondPart / refactor : y3 + localEqualizerSlopeDistanceSecondPart / refactor;

        // Mirror the curve vertically
        if (DeviceUtil.isRtlLayout(getContext())) {
            // Controls and endpoints are flipped together about the height, so y = 70 in a
            // 200-high view becomes 130.
            firstFirstControlY = getHeight() - firstFirstControlY;
            firstSecondControlY = getHeight() - firstSecondControlY;
            secondFirstControlY = getHeight() - secondFirstControlY;
            secondSecondControlY = getHeight() - secondSecondControlY;
            y1 = getHeight() - y1;
            y2 = getHeight() - y2;
            y3 = getHeight() - y3;
        }
        
        // Starts one stroke width left of the bottom-left corner, so the outline's vertical edges
        // fall outside the view. The path is left open, so the stroke draws no bottom edge, while
        // clipping still treats it as closed.
        path.moveTo(left - strokePaint.getStrokeWidth(), getHeight());
        path.lineTo(left - strokePaint.getStrokeWidth(), y1);
        path.lineTo(x1, y1);
        path.cubicTo(firstFirstControlX, firstFirstControlY, firstSecondControlX, firstSecondControlY, x2, y2);
        path.cubicTo(secondFirstControlX, secondFirstControlY, secondSecondControlX, secondSecondControlY, x3, y3);
        path.lineTo(right + strokePaint.getStrokeWidth(), y3);
        path.lineTo(right + strokePaint.getStrokeWidth(), getHeight());
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (path != null && fillPaint != null) {
            int lineDisplacement = getResources().getDimensionPixelSize(R.dimen.control_volume_meter_bar_size) / 2;
            canvas.drawRect(left, 0, right, getHeight() - lineDisplacement, clearPaint);
            canvas.save();
            canvas.clipPath(path);
            // The fill stops just short of the bottom: a 20px bar size gives a displacement of 10
            // and trims 10/10 = 1 pixel.
            canvas.drawRect(left, 0, right, getHeight() - lineDisplacement / 10, fillPaint);
            canvas.restore();
            // Stroked after restore, so the outline is not clipped by its own path and shows its
            // full width.
            canvas.drawPath(path, strokePaint);
        }
    }
}
