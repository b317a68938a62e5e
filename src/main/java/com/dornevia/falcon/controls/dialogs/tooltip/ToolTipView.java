package com.dornevia.falcon.controls.dialogs.tooltip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornevia.dua.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * ToolTipView is a widget that allows the user to display a ToolTip over
 * another Widget/View. A ToolTipView is based on a simple Builder. Once the
 * ToolTipView is built, it can be added to a ToolTipRelativeLayout.
 * <p>
 * protected void onCreate(Bundle savedInstanceState) {
 * super.onCreate(savedInstanceState);
 * setContentView(R.layout.activity_main);
 * ToolTipRelativeLayout rl = (ToolTipRelativeLayout) findViewById(R.id.activity_main_tooltiprl);
 * View anchor = findViewById(R.id.activity_main_anchor);
 * ToolTipBuilder builder = new ToolTipBuilder(anchor);
 * rl.show(builder);
 * }
 * </p>
 */
public class ToolTipView extends LinearLayout implements View.OnClickListener, ViewTreeObserver.OnPreDrawListener {

    private ToolTipBuilder builder;
    private View anchor;
    private View contentHolder;

    private View pointerUp;
    private View pointerDown;

    private OnToolTipViewClickedListener listener;

    /**
     * Creates the ToolTipView and positions it once it is about to be drawn.
     *
     * @param context the Context, typically the current Activity
     * @param builder the ToolTipBuilder to be used
     */
    public ToolTipView(Context context, ToolTipBuilder builder) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        // Taps on the tooltip play no click sound.
        setSoundEffectsEnabled(false);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // The inflated children are attached to this view, so the findViewById calls below rely on
        // the ids in control_tooltip.
        layoutInflater.inflate(R.layout.control_tooltip, this, true);

        this.builder = builder;
        anchor = builder.getAnchorView();
        TextView content = findViewById(R.id.tooltip_content);
        contentHolder = findViewById(R.id.tooltip_contentholder);

        pointerUp = findViewById(R.id.tooltip_pointer_up);
        pointerDown = findViewById(R.id.tooltip_pointer_down);

        // Explicit text wins over the resource ID. A zero ID with no text leaves whatever the
        // layout inflated.
        if (builder.getText() != null) {
            content.setText(builder.getText());
        } else if (builder.getTextResId() != 0) {
            content.setText(builder.getTextResId());
        }
        // Registering a click listener makes the view clickable, so it consumes taps even when the
        // builder is not clickable.
        setOnClickListener(this);
        // Positioning waits for the first pre-draw because the content width and anchor location
        // are only known after layout.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    /**
     * Anchor and draw ToolTipView in its correct location right before itself
     * is drawn.
     */
    @Override
    public boolean onPreDraw() {
        // The listener is removed first so this runs only once. Returning true lets the frame
        // draw.
        getViewTreeObserver().removeOnPreDrawListener(this);
        contentWidth = contentHolder.getWidth();
        // The cast holds only under a RelativeLayout parent, which converts the LinearLayout
        // params set in the constructor when the view is added.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.width = contentWidth;
        setLayoutParams(layoutParams);

        if (builder != null) {
            positionToolTip();
        }
        return true;
    }

    /**
     * Calculate the appropriate position and the pointer to show, then animate the
     * ToolTipView onto the screen.
     */
    private void positionToolTip() {

        if (anchor != null) {
            int[] anchorCoordinates = new int[2];
            anchor.getLocationOnScreen(anchorCoordinates);

            Rect displayFrame = new Rect();
            anchor.getWindowVisibleDisplayFrame(displayFrame);

            int[] parentCoordinates = new int[2];
            // The coordinates below are relative to this parent, which must be attached.
            View parent = (View) getParent();
            parent.getLocationOnScreen(parentCoordinates);

            int w = anchor.getWidth();
            int h = anchor.getHeight();

            int anchorCenterX;
            if (getLayoutDirection() != LAYOUT_DIRECTION_RTL) {
                // In RTL the value is the negated distance. With the parent at 0 and an anchor at
                // 100 of width 40, this gives 120 in LTR and -120 in RTL.
                anchorCenterX = anchorCoordinates[0] - parentCoordinates[0] + w / 2;
            } else {
                anchorCenterX = parentCoordinates[0] - anchorCoordinates[0] - w / 2;
            }
            int anchorTopY = anchorCoordinates[1] - parentCoordinates[1];
            // Sits above the anchor, overlapping it by a third of the pointer height. Anchor top
            // 500, tooltip height 120 and pointer 30 give 390.
            int anchorTopAbove = anchorTopY - getHeight() + pointerUp.getMeasuredHeight() / 3;
            // Sits below the anchor, clamped to 0. With an anchor height of 48, the same numbers
            // give 500 + 48 + 7 = 555.
            int anchorTopBelow = Math.max(0, anchorTopY + h + pointerUp.getMeasuredHeight() / 4);

            int x;
            if (getLayoutDirection() != LAYOUT_DIRECTION_RTL) {
                // Centres on the anchor, then keeps the left edge at 0 or more and the right edge
                // within the visible frame. Centre 1000, width 300 and frame right 1080 give 850,
                // which is moved to 780.
                x = Math.max(0, anchorCenterX - (contentWidth / 2));
                if (x + contentWidth > displayFrame.right) {
                    x = displayFrame.right - contentWidth;
                }
            } else {
                x = Math.min(0, (contentWidth / 2) + anchorCenterX);
                if (x - contentWidth < -displayFrame.right) {
                    x = -displayFrame.right + contentWidth + pointerUp.getMeasuredWidth() / 2;
                }
            }

            // Must come before setPointerCenterX, which subtracts getX() to place the pointer
            // inside the tooltip.
            setX(x);
            setPointerCenterX(anchorCenterX);

            boolean pointUp = builder.isPointUp();
            pointerUp.setVisibility(pointUp?VISIBLE:GONE);
            pointerDown.setVisibility(pointUp?GONE:VISIBLE);

            float y = pointUp ? anchorTopBelow : anchorTopAbove;

            animateIn(x, y);
        }
    }

    /**
     * Set anchorX where the pointer should be closest to.
     * @param anchorX x center of the anchor view.
     */
    private void setPointerCenterX(int anchorX) {
        // Both pointers use the wider width so they line up on the same x. Anchor 120, width 30
        // and the tooltip at 0 give 105.
        int maxWidth = Math.max(pointerUp.getMeasuredWidth(),pointerDown.getMeasuredWidth());
        if (getLayoutDirection() != LAYOUT_DIRECTION_RTL) {
            pointerUp.setX(anchorX - (maxWidth / 2)-(int)getX());
            pointerDown.setX(anchorX - (maxWidth / 2)-(int)getX());
        }
        else {
            pointerUp.setX(-anchorX - (maxWidth / 2)-(int)getX());
            pointerDown.setX(-anchorX - (maxWidth / 2)-(int)getX());
        }
    }

    /**
     * Animate the ToolTipView out and remove it from its parent.
     */
    public void hide() {
        animateOut();
    }

    /**
     * Animate the ToolTipView into its parent.
     */
    private void animateIn(float x, float y) {
        Collection<Animator> animations = new ArrayList<Animator>(5);
        setTranslationX(x);
        setTranslationY(y);
        // Scale and alpha start at 0, so the tooltip grows and fades in about its pivot.
        animations.add(ObjectAnimator.ofFloat(this, "scaleX", 0f, 1f));
        animations.add(ObjectAnimator.ofFloat(this, "scaleY", 0f, 1f));
        animations.add(ObjectAnimator.ofFloat(this, "alpha", 0f, 1f));

        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(animations);
        animation.start();
    }

    /**
     * Animate the ToolTipView out and remove it from its parent ViewGroup.
     */
    private void animateOut() {
        Collection<Animator> animations = new ArrayList<Animator>(5);

        animations.add(ObjectAnimator.ofFloat(this, "scaleX", 1f, 0f));
        animations.add(ObjectAnimator.ofFloat(this, "scaleY", 1f, 0f));
        animations.add(ObjectAnimator.ofFloat(this, "alpha", 1f, 0f));

        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(animations);
        // Only a completed animation removes the view. A cancelled one leaves it attached.
        animation.addListener(new DismissAnimationListener());
        animation.start();
    }

    public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
        this.listener = listener;
    }

    /**
     * This interaction will only be triggered if the ToolTipView is clickable.
     */
    @Override
    public void onClick(View v) {
        // hide() runs before the listener, so the listener sees the tooltip still attached while
        // it fades.
        if (builder.isClickable()) {
            hide();
            if (listener != null) {
                listener.onToolTipViewClicked(this);
            }
        }
    }

    private class DismissAnimationListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Covers a second hide, whose animation ends after the view has already lost its
            // parent.
            if (getParent() != null) {
                ((ViewManager) getParent()).removeView(ToolTipView.this);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    }

    /**
     * Set in onPreDraw and zero before the first pre-draw pass.
     */
    private int contentWidth;
}
