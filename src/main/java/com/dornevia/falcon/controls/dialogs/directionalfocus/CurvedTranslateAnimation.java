package com.dornevia.falcon.controls.dialogs.directionalfocus;

import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves the view from the start point to the end point along a quadratic Bezier curve in pixels,
 * so it travels in an arc instead of a straight line.
 */
public class CurvedTranslateAnimation extends Animation  {

    private final float fromX, toX;
    private final float fromY, toY;

    private final int fromXType, toXType;
    private final int fromYType, toYType;

    private PointF startPoint;
    private PointF controlPoint;
    private PointF endPoint;

    private boolean verticalFirst=true;
    /**
     * Constructor to use when building the animation from code
     *
     * @param fromXDelta Change in X coordinate to apply at the start of the
     * animation
     * @param toXDelta   Change in X coordinate to apply at the end of the
     * animation
     * @param fromYDelta Change in Y coordinate to apply at the start of the
     * animation
     * @param toYDelta   Change in Y coordinate to apply at the end of the
     * animation
     */
    public CurvedTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        fromX = fromXDelta;
        toX = toXDelta;
        fromY = fromYDelta;
        toY = toYDelta;

        // Every type is ABSOLUTE, so resolveSize returns the deltas unchanged as pixels.
        fromXType = Animation.ABSOLUTE;
        toXType = Animation.ABSOLUTE;
        fromYType = Animation.ABSOLUTE;
        toYType = Animation.ABSOLUTE;
    }

    /**
     * Only takes effect if called before initialize, which is where the control point is chosen.
     */
    public void setVerticalFirst(boolean verticalFirst) {
        this.verticalFirst = verticalFirst;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {

        // Relies on initialize having set the three points first.
        float x= bezier(interpolatedTime, startPoint.x, controlPoint.x, endPoint.x);
        float y= bezier(interpolatedTime, startPoint.y, controlPoint.y, endPoint.y);
        transformation.getMatrix().setTranslate(x,y);

    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        float fromX=resolveSize(fromXType,this.fromX,width,parentWidth);
        float toX=resolveSize(toXType,this.toX,width,parentWidth);
        float fromY=resolveSize(fromYType,this.fromY,height,parentHeight);
        float toY=resolveSize(toYType,this.toY,height,parentHeight);

        startPoint=new PointF(fromX, fromY);
        endPoint=new PointF(toX, toY);

        if(!verticalFirst) {
            // With this control point the motion leaves the start along Y and arrives at the end
            // along X.
            controlPoint=new PointF(fromX, toY);
        } else {
            controlPoint=new PointF(toX, fromY);
        }

    }

    // Quadratic Bezier interpolation between p0 and p2 with control point p1
    private long bezier(float t, float p0, float p1, float p2) {
        return Math.round(Math.pow(1f-t,2)*p0+(1f-t)*2*t*p1+Math.pow(t,2)*p2);
    }
}
