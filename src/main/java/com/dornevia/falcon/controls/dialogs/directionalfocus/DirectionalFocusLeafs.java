/*
 * Draws a four-part directional selector and turns taps on it into focus choices. The four parts
 * are front and back petals plus left and right leaves. Each shape is defined on a 46 by 46 unit
 * grid and scaled to the measured view size on every draw. That same pass records each part's
 * screen bounds, which handleTouch then uses for hit testing, so taps always match the last drawn
 * layout. Which side leaves appear depends on the connection state and the current selection. On
 * ACTION_UP a tap updates selectedFocus, notifies the listener and requests a redraw.
 */
package com.dornevia.falcon.controls.dialogs.directionalfocus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dornevia.dua.R;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;

public class DirectionalFocusLeafs extends View {

    /**
     * Pixels per grid unit. It is recomputed from the view width on every draw, so this starting
     * value is overwritten.
     */
    private float scale = 20f;
    private int viewWidth;
    private int viewHeight;

    /**
     * The part drawn filled in full color; NONE means no part is highlighted.
     */
    private FocusTarget selectedFocus= FocusTarget.NONE;
    /**
     * Screen-space bounds of each drawn part, rewritten by drawIcons. A side bound is null while
     * its leaf is not drawn, and taps there fall through to the front and back checks.
     */
    private RectF frontBounds;
    private RectF backBounds;
    private RectF leftBounds;
    private RectF rightBounds;
    private DirectionalFocusClickListener clickListener;
    /**
     * Gate for touch handling, returned by isShown in place of the view's own visibility check.
     */
    private boolean shown=false;
    private float progress=0;
    private ConnectionState2 connectionState;



    public DirectionalFocusLeafs(Context context) {
        super(context);
    }

    public DirectionalFocusLeafs(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DirectionalFocusLeafs(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DirectionalFocusLeafs(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reports only the flag set through setShown, so a visible but unflagged view ignores taps.
     */
    @Override
    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setOnDirectionalFocusClick(DirectionalFocusClickListener clickListener) {
        this.clickListener=clickListener;
    }

    /**
     * Requests a redraw because the set of drawn leaves depends on this state.
     */
    public void setConnectionStates(ConnectionState2 connectionState) {
        this.connectionState=connectionState;
        invalidate();
    }

    public FocusTarget getSelectedFocus() {
        return selectedFocus;
    }

    /**
     * Does not request a redraw; the new highlight appears on the next draw.
     */
    public void setSelectedFocus(FocusTarget selectedFocus) {
        this.selectedFocus=selectedFocus;
    }

    /**
     * Takes the size part of each spec whatever its mode, so the view always takes exactly the
     * space offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIcons(canvas);
    }

    /**
     * Renders the same icons into an off-screen ARGB bitmap of the measured size, and as a side
     * effect refreshes the part bounds. Returns null until both dimensions are nonzero.
     */
    @Nullable
    public Drawable getViewDrawable() {
        if(viewWidth>0 && viewHeight>0) {
            Bitmap bmp=Bitmap.createBitmap(viewWidth,viewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas=new Canvas(bmp);
            drawIcons(canvas);
            return new BitmapDrawable(getResources(), bmp);
        }
        return null;
    }

    /**
     * Builds each part as a closed cubic path in grid units and scales it to pixels with the
     * matrix. It then stores the part's bounds and draws the outline followed by the fill.
     */
    void drawIcons(Canvas canvas) {

        Paint fillPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        int color=getContext().getColor(R.color.dornevia_default_color);
        int otherColor=getContext().getColor(R.color.dornevia_default_color_opacity_60);

        Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.directional_focus_flower_stroke));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);

        // The matrix scales x and y separately, so a non-square view stretches the shapes. For a
        // 460 by 230 view the factors are 10 and 5, and the front petal spans x 117 to 339 and y 1
        // to 135.
        scale=viewWidth/46f;
        Matrix matrix=new Matrix();
        matrix.postScale(viewWidth/46f, viewHeight/46f);

        //front part
        frontBounds=new RectF(11.7f*scale,0.2f*scale, 33.9f*scale, 27.0f*scale);
        // The rectangle assigned above only serves as a container; computeBounds replaces its
        // values with the bounds of the scaled path.
        Path front_flower=new Path();
        front_flower.moveTo(22.6f, 27f);
        front_flower.cubicTo(22.6f, 27f, 33.9f, 18.4f, 33.9f, 6.3f);
        front_flower.cubicTo(33.9f, 1.4f, 26.7f, 0.2f, 22.5f, 0.2f);
        front_flower.cubicTo(18.2f, 0.4f, 11.7f, 1.5f, 11.7f, 6.3f);
        front_flower.cubicTo(11.7f, 18.2f, 22.6f, 27f, 22.6f, 27f);
        front_flower.close();
        front_flower.transform(matrix);
        front_flower.computeBounds(frontBounds, true);
        // The fill uses the full color when this part is selected and the other color otherwise.
        // It is painted after the stroke, so it covers the inner half of the outline.
        if (selectedFocus==FocusTarget.FRONT) {
            fillPaint.setColor(color);
        } else {
            fillPaint.setColor(otherColor);
        }
        canvas.drawPath(front_flower, paint);
        canvas.drawPath(front_flower, fillPaint);

        //back part
        backBounds=new RectF(11.7f*scale,18.3f*scale, 33.9f*scale, 45.1f*scale);

        // Mirror of the front petal below the center; the two overlap between grid y 18.3 and
        // 27.0.
        Path back_flower=new Path();
        back_flower.moveTo(11.7f, 39f);
        back_flower.cubicTo(11.7f, 43.8f, 18.2f, 45.1f, 22.5f, 45.1f);
        back_flower.cubicTo(26.7f, 45.1f, 33.9f, 43.9f, 33.9f, 39f);
        back_flower.cubicTo(33.9f, 27f, 22.6f, 18.3f, 22.6f, 18.3f);
        back_flower.cubicTo(22.6f, 18.3f, 11.7f, 27.1f, 11.7f, 39f);
        back_flower.close();
        back_flower.transform(matrix);
        back_flower.computeBounds(backBounds, true);
        if (selectedFocus==FocusTarget.BACK) {
            fillPaint.setColor(color);
        } else {
            fillPaint.setColor(otherColor);
        }
        canvas.drawPath(back_flower, paint);
        canvas.drawPath(back_flower, fillPaint);


        // Cleared before the checks so a leaf hidden since the last draw can no longer be hit.
        leftBounds = null;
        rightBounds = null;

        //leaf left
        if((selectedFocus==FocusTarget.LEFT && (connectionState==ConnectionState2.RightOfTwo || connectionState==ConnectionState2.RightOfOne)) || connectionState==ConnectionState2.TwoOfTwo
        || connectionState==ConnectionState2.LeftOfOne || connectionState==ConnectionState2.LeftOfTwo) {
            // If this block is skipped, leftBounds stays null.
            leftBounds = new RectF(0.3f* scale, 11.5f * scale, 27.1f * scale, 33.7f * scale);
            // The left leaf appears in states TwoOfTwo, LeftOfOne and LeftOfTwo. It also appears
            // in RightOfOne or RightOfTwo while LEFT is selected, which keeps a selected left leaf
            // drawn.
            Path left_leaf = new Path();
            left_leaf.moveTo(27.1f, 22.8f);
            left_leaf.cubicTo(27.1f, 22.8f, 18.5f, 11.5f, 6.4f, 11.5f);
            left_leaf.cubicTo(1.5f, 11.5f, 0.3f, 18.7f, 0.3f, 22.9f);
            left_leaf.cubicTo(0.3f, 27.2f, 1.6f, 33.7f, 6.4f, 33.7f);
            left_leaf.cubicTo(18.4f, 33.7f, 27.1f, 22.8f, 27.1f, 22.8f);
            left_leaf.close();
            left_leaf.transform(matrix);
            left_leaf.computeBounds(leftBounds, true);
            if (selectedFocus == FocusTarget.LEFT) {
                fillPaint.setColor(color);
            } else {
                fillPaint.setColor(otherColor);
            }
            canvas.drawPath(left_leaf, paint);
            canvas.drawPath(left_leaf, fillPaint);
        }

        //leaf right
        if((selectedFocus==FocusTarget.RIGHT && (connectionState==ConnectionState2.LeftOfTwo || connectionState==ConnectionState2.LeftOfOne)) || connectionState==ConnectionState2.TwoOfTwo
            || connectionState==ConnectionState2.RightOfOne || connectionState==ConnectionState2.RightOfTwo) {
            // Same rule, mirrored: shown in TwoOfTwo, RightOfOne and RightOfTwo, or in LeftOfOne
            // or LeftOfTwo while RIGHT is selected. Its grid x range of 18.5 to 45.3 overlaps the
            // left leaf's 0.3 to 27.1.
            rightBounds = new RectF(18.5f* scale, 11.5f * scale, 45.3f * scale, 33.7f * scale);
            Path right_leaf = new Path();
            right_leaf.moveTo(39.2f, 33.7f);
            right_leaf.cubicTo(44.0f, 33.7f, 45.3f, 27.2f, 45.3f, 22.9f);
            right_leaf.cubicTo(45.3f, 18.7f, 44.1f, 11.5f, 39.2f, 11.5f);
            right_leaf.cubicTo(27.2f, 11.5f, 18.5f, 22.8f, 18.5f, 22.8f);
            right_leaf.cubicTo(18.5f, 22.8f, 27.3f, 33.7f, 39.2f, 33.7f);
            right_leaf.close();
            right_leaf.transform(matrix);
            right_leaf.computeBounds(rightBounds, true);
            if (selectedFocus == FocusTarget.RIGHT) {
                fillPaint.setColor(color);
            } else {
                fillPaint.setColor(otherColor);
            }
            canvas.drawPath(right_leaf, paint);
            canvas.drawPath(right_leaf, fillPaint);
        }
    }

    /**
     * Clamps values above 100 to 100 and stores lower values, negatives included, unchanged; then
     * requests a redraw.
     */
    public void  setProgress(float progress) {
        this.progress=progress>100 ? 100 : progress;
        invalidate();
    }

    /**
     * Returns true for every event, so the view keeps receiving the gesture and gets its
     * ACTION_UP, where all decisions are made.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(this,event);
    }
    /**
     * Hit tests run in a fixed order (right, left, front, back), so in overlapping areas the first
     * match wins. A tap inside the right leaf in state LeftOfTwo selects nothing and skips the
     * later checks. The same holds for a tap inside the left leaf in state RightOfTwo. Without a
     * listener the selection never changes.
     */
    public boolean handleTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(!this.isShown()) return false;
            Point point=new Point();
            // Coordinates are truncated to whole pixels before the containment checks.
            point.x=(int)event.getX();
            point.y=(int)event.getY();
            if(clickListener!=null) {
                if(rightBounds!=null && rightBounds.contains(point.x,point.y)) {
                    if(connectionState!=null && connectionState!=ConnectionState2.LeftOfTwo) {
                        selectedFocus = FocusTarget.RIGHT;
                        clickListener.onFocusClicked(selectedFocus);
                    }
                } else if(leftBounds!=null && leftBounds.contains(point.x, point.y)) {
                    if(connectionState!=null && connectionState!=ConnectionState2.RightOfTwo) {
                        selectedFocus = FocusTarget.LEFT;
                        clickListener.onFocusClicked(selectedFocus);
                    }
                } else if(frontBounds.contains(point.x,point.y)) {
                    selectedFocus=FocusTarget.FRONT;
                    clickListener.onFocusClicked(selectedFocus);
                } else if(backBounds.contains(point.x,point.y)) {
                    selectedFocus = FocusTarget.BACK;
                    clickListener.onFocusClicked(selectedFocus);
                } else {
                    // A tap outside every part reports EMPTY_CLICK and leaves selectedFocus
                    // unchanged.
                    clickListener.onFocusClicked(FocusTarget.EMPTY_CLICK);
                }
            }
            // Redraws even when nothing changed, so any new highlight is shown at once.
            invalidate();
        }
        return true;
    }

    public ConnectionState2 getConnectionState() {
        return this.connectionState;
    }

    /**
     * NONE is the initial selection; handleTouch passes EMPTY_CLICK only to the listener and never
     * stores it.
     */
    public enum FocusTarget {
        LEFT,
        RIGHT,
        FRONT,
        BACK,
        NONE,
        EMPTY_CLICK
    }
}
