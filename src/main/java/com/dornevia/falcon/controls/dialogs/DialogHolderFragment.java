/*
 * Hosts an overlay that shows either one child fragment inside a container or a horizontally paged
 * list of help items, with dot indicators and previous, next and close buttons. showFragment and
 * showHelpItems switch between the two modes and use the views bound in onCreateView, so they need
 * the view to exist first. The overlay is shown and hidden through show and hide transactions on
 * this fragment itself. While it is visible, the host activity is marked suspended when it is a
 * BaseActivity. currentPosition is shared by the snap helper, the buttons and updatePosition, so
 * swiping and tapping stay on the same page and dot.
 */
package com.dornevia.falcon.controls.dialogs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseActivity;
import com.dornevia.widexui.help.HelpAdapter;
import com.dornevia.widexui.help.HelpItem;

import java.util.List;
import java.util.Objects;

public class DialogHolderFragment extends Fragment implements View.OnClickListener, HelpAdapter.HelpCloseCallback {

    /**
     * Called from hideWithAnimation each time the overlay hides, including the initial hide during
     * view creation.
     */
    public interface OnHideListener {
        void onHidden();
    }

    private View rootView;
    private ViewGroup dialogContainer;
    private RecyclerView helpRecycler;
    private ViewGroup navContainer;
    private ViewGroup dotsContainer;
    private Button nextButton;
    private Button closeButton;
    private Button previousButton;
    private OnHideListener hideListener;

    private HelpAdapter helpAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.control_dialog_holder, container, false);
        rootView.findViewById(R.id.img_close_help).setOnClickListener(this);
        dialogContainer = rootView.findViewById(R.id.dialog_container);
        helpRecycler = rootView.findViewById(R.id.rec_help_items);
        // A pool size of zero for view type 0 means views of that type are not kept for reuse, so
        // pages that scroll off are discarded rather than rebound.
        helpRecycler.getRecycledViewPool().setMaxRecycledViews(0, 0);
        navContainer = rootView.findViewById(R.id.rec_help_nav);
        dotsContainer = rootView.findViewById(R.id.dots_holder);
        previousButton = rootView.findViewById(R.id.btn_previous);
        closeButton = rootView.findViewById(R.id.btn_close);
        nextButton = rootView.findViewById(R.id.btn_next);

        setupSnapHelper();

        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        final int[] location = new int[2];
        dialogContainer.getLocationOnScreen(location);
        // Tapping the backdrop calls show(), which toggles: it reveals a hidden overlay and hides
        // a visible one with a fade.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show();
            }
        });

        // The overlay starts hidden, which also clears the activity's suspended flag and calls the
        // hide listener if one is set.
        hide();

        return rootView;
    }

    private void setupSnapHelper() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        helpRecycler.setLayoutManager(layoutManager);
        // Snaps at most one item per fling and keeps the navigation in sync
        SnapHelper snapHelper = new LinearSnapHelper() {

            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                View centerView = findSnapView(layoutManager);
                if (centerView == null)
                    return RecyclerView.NO_POSITION;
                // leftStop equals HORIZONTAL, which is 0, the same value as a left-to-right layout
                // direction; in that case the step becomes 1, otherwise it stays -1 and the sign
                // of the fling is reversed.
                final int leftStop = LinearLayoutManager.HORIZONTAL;
                final int rightStop = 1;

                int position = layoutManager.getPosition(centerView);
                int targetPosition = -1;
                if (layoutManager.canScrollHorizontally()) {
                    if (layoutManager.getLayoutDirection() == leftStop) {
                        targetPosition = rightStop;
                    }
                    if (velocityX < 0) {
                        targetPosition = position - targetPosition;
                    } else {
                        targetPosition = position + targetPosition;
                    }
                }

                // The layout manager built here is horizontal, so this branch leaves the result
                // unchanged for this recycler.
                if (layoutManager.canScrollVertically()) {
                    if (velocityY < 0) {
                        targetPosition = position - 1;
                    } else {
                        targetPosition = position + 1;
                    }
                }

                final int firstItem = 0;
                final int lastItem = layoutManager.getItemCount() - 1;
                // Clamped to the item range: with 5 items, a fling from position 4 asking for 5
                // yields 4, and a fling from 0 asking for -1 yields 0.
                targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));
                // The snapped page becomes currentPosition, so the next and previous buttons
                // continue from wherever the swipe landed.
                currentPosition = targetPosition;
                updatePosition(targetPosition);
                return targetPosition;
            }
        };

        snapHelper.attachToRecyclerView(helpRecycler);
    }

    public void showFragment(View parentView, Fragment dialogFragment) {
        if(getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setSuspended(true);
        }

        // Switches to fragment mode: helpAdapter is replaced while the recycler gets no adapter at
        // all, and the container is shown with every navigation view hidden.
        helpAdapter = new HelpAdapter();
        helpRecycler.setAdapter(null);
        dialogContainer.setVisibility(View.VISIBLE);
        setNavigationVisibility(View.GONE);
        navContainer.setVisibility(View.GONE);
        showDialogFragment(dialogFragment);
    }

    /**
     * Any child tagged dialog_fragment is removed before the new one is added to dialog_container;
     * both use commitNow, so each change is applied before the next step. requireNonNull throws if
     * the fragment is not attached to an activity.
     */
    private void showDialogFragment(Fragment dialogFragment) {
        if(getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setSuspended(true);
        }
        FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (fm.findFragmentByTag("dialog_fragment") != null) {
            transaction.remove(fm.findFragmentByTag("dialog_fragment")).commitNow();
        }
        fm.beginTransaction().add(R.id.dialog_container, dialogFragment, "dialog_fragment").commitNow();
    }

    /**
     * Switches to help mode: it resets to page 0, drops any child fragment, binds a new adapter
     * and builds one dot per item, with the first dot marked current.
     */
    public void showHelpItems(List<HelpItem> helpItems) {
        if(getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setSuspended(true);
        }

        currentPosition = 0;
        removeDialogFragment();
        helpAdapter = new HelpAdapter(getActivity(), helpItems, helpRecycler, this);
        helpRecycler.setAdapter(helpAdapter);
        dialogContainer.setVisibility(View.GONE);

        if (helpItems.size() > 1) {
            setNavigationVisibility(View.VISIBLE);
        } else {
            setNavigationVisibility(View.GONE);
            // setNavigationVisibility(GONE) also hides the recycler, so with a single item the
            // recycler is made visible again without arrows or dots.
            helpRecycler.setVisibility(View.VISIBLE);
        }

        dotsContainer.removeAllViews();
        int dotSize = getActivity().getResources().getDimensionPixelSize(R.dimen.control_help_dot_size);
        for (int i = 0; i < helpItems.size(); i++) {
            View child = new View(getActivity());

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
            // Each dot uses its own size as the margin on every side, so with a 10 px dot
            // neighbouring dots sit 20 px apart.
            lp.setMargins(dotSize, dotSize, dotSize, dotSize);
            child.setLayoutParams(lp);
            child.setBackground(getDotDrawable(i == 0));
            dotsContainer.addView(child);
        }

        updatePosition(0);
    }

    private int currentPosition = 0;

    /**
     * Applies one visibility to the recycler, the navigation row, the dots and both arrow buttons,
     * and always hides the close button; updatePosition shows it again on the last page.
     */
    private void setNavigationVisibility(int visibility) {
        helpRecycler.setVisibility(visibility);
        navContainer.setVisibility(visibility);
        dotsContainer.setVisibility(visibility);
        nextButton.setVisibility(visibility);
        previousButton.setVisibility(visibility);
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Drops the current child fragment synchronously so the help list is not drawn over a leftover
     * dialog.
     */
    private void removeDialogFragment() {
        FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (fm.findFragmentByTag("dialog_fragment") != null) {
            transaction.remove(fm.findFragmentByTag("dialog_fragment")).commitNow();
        }
    }

    /**
     * Acts as a toggle. When hidden, it marks the activity suspended, lets the backdrop take
     * clicks and shows this fragment with fades. When visible, it delegates to
     * hideWithAnimation(true), which commits its own transaction, so the one here is committed
     * with no operations.
     */
    public void show() {
        FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_fade_in, R.anim.anim_fade_out);
        if (isHidden()) {
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).setSuspended(true);
            }
            rootView.setClickable(true);
            transaction.show(this);
        } else {
            hideWithAnimation(true);
        }
        transaction.commit();
    }

    public void hide() {
        hideWithAnimation(false);
    }

    /**
     * Clears the suspended flag, stops the backdrop from taking clicks and notifies the listener
     * before the hide transaction is committed with commit(), so the hide itself is applied later.
     */
    public void hideWithAnimation(boolean withAnimation) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setSuspended(false);
        }
        FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        if (withAnimation) {
            transaction.setCustomAnimations(R.anim.anim_fade_in, R.anim.anim_fade_out);
        }
        rootView.setClickable(false);
        if(hideListener != null) {
            hideListener.onHidden();
        }
        transaction.hide(this);
        transaction.commit();
    }

    public void setOnHideListener(OnHideListener listener) {
        this.hideListener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
            case R.id.img_close_help:
                hideWithAnimation(true);
                break;
            case R.id.btn_next:
                currentPosition++;
                // Next is hidden on the last page by updatePosition, and this check stops a tap
                // past the last item from scrolling.
                if (currentPosition < helpRecycler.getAdapter().getItemCount()) {
                    helpRecycler.smoothScrollToPosition(currentPosition);
                    updatePosition(currentPosition);
                }
                break;
            case R.id.btn_previous:
                currentPosition--;
                if (currentPosition >= 0) {
                    helpRecycler.smoothScrollToPosition(currentPosition);
                    updatePosition(currentPosition);
                }
                break;
        }
    }

    /**
     * Redraws the dots so only the one at argPosition uses the current drawable. It hides previous
     * on page 0 and swaps next for close on the last page; with 3 items at position 2, previous
     * shows, next hides and close shows. With one item or fewer it returns early, leaving the
     * buttons as setNavigationVisibility set them.
     */
    public void updatePosition(int argPosition) {
        if (helpAdapter.getItemCount() <= 1) {
            return;
        }

        for (int i = 0; i < dotsContainer.getChildCount(); i++) {
            previousButton.setVisibility(argPosition == 0 ? View.GONE : View.VISIBLE);

            boolean atLastPosition = argPosition == helpAdapter.getItemCount() - 1;
            nextButton.setVisibility(atLastPosition ? View.GONE : View.VISIBLE);
            closeButton.setVisibility(atLastPosition ? View.VISIBLE : View.GONE);

            Drawable drawable = getDotDrawable(i == argPosition);
            dotsContainer.getChildAt(i).setBackground(drawable);
        }
    }

    private Drawable getDotDrawable(boolean enabled) {
        if (enabled) {
            return Objects.requireNonNull(getActivity()).getDrawable(R.drawable.help_dot_current);
        } else {
            return Objects.requireNonNull(getActivity()).getDrawable(R.drawable.help_dot_normal);
        }
    }

    /**
     * Called back by HelpAdapter through HelpCloseCallback, and closes the overlay with the same
     * fade the close buttons use.
     */
    @Override
    public void onHelpHidden() {
        hideWithAnimation(true);
    }
}
