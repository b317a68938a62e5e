/*
 * Base view model bound to a ScreenView. The full constructor finds or inflates the content view,
 * binds the toolbar, sets up the demo-mode exit button and removes a leftover fragment tagged
 * vm_fragment. configureToolbar and updateState then style the toolbar and load a per-program
 * background image into the content view. Two public callbacks react to observable field changes:
 * stateCallback mirrors the current program into the directional focus fragment, and
 * connectionCallback closes open overlays once a connection is reported. releaseViewModel drops
 * every view and fragment reference.
 */
package com.dornevia.falcon;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.binding.TargetHolder;
import com.dornevia.falcon.cache.BackgroundFadeTarget;
import com.dornevia.falcon.controls.dialogs.DialogHolderFragment;
import com.dornevia.falcon.controls.dialogs.directionalfocus.DirectionalFocusFragment;
import com.dornevia.falcon.home.HomeViewModel;
import com.dornevia.falcon.home.tvProgram.TvProgramDetailsFragment;
import com.dornevia.falcon.program.ProgramInfo;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.util.ObservableFieldCallback;

import java.util.Objects;

public abstract class BaseViewModel
        extends TargetHolder<ScreenView> {
    private static final String logTag;
    protected Toolbar toolbar;
    private View exitDemoButton;
    protected View contentView;
    private BaseFragment fragment;

    /**
     * When a directional focus fragment is attached, its selected focus follows the new program's
     * key; with none attached, the change is ignored.
     */
    public final ObservableFieldCallback stateCallback = new ObservableFieldCallback<DeviceProgram>() {
        @Override
        public void onFieldChanged(ObservableField<DeviceProgram> field) {
            DeviceProgram program = (DeviceProgram) field.get();
            if (BaseViewModel.this.directionalFragment != null) {
                BaseViewModel.this.directionalFragment.setSelectedFocus(program.getProgramKey());
            }
        }
    };

    /**
     * Acts only when the field becomes true; null or false is ignored. Overlays are handled in the
     * order dialog, directional focus, then TV details. A dialog, or a shown directional fragment,
     * that is not visible ends the callback early and leaves the later overlays untouched.
     */
    public final Observable.OnPropertyChangedCallback connectionCallback = new ObservableFieldCallback<Boolean>() {
        @Override
        public void onFieldChanged(ObservableField<Boolean> field) {
            Boolean connected = (Boolean) field.get();
            if ((connected != null) && (connected.booleanValue())) {
                DeviceProgram program = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().getCurrentVolume();
                if (BaseViewModel.this.dialogFragment != null) {
                    if (!BaseViewModel.this.dialogFragment.isVisible()) {
                        return;
                    }
                    if (program.isFocusProgram()) {
                        BaseViewModel.this.dialogFragment.hideWithAnimation(true);
                    } else {

                        BaseViewModel.this.dialogFragment.hideWithAnimation(false);
                    }
                }
                if ((BaseViewModel.this.directionalFragment != null) && (BaseViewModel.this.directionalFragment.isDirectionalFocusShown())) {
                    if (!BaseViewModel.this.directionalFragment.isVisible()) {
                        return;
                    }
                    // Only HomeViewModel with a focus program animates the image away; every other
                    // case dismisses the fragment with true.
                    if ((BaseViewModel.this instanceof HomeViewModel))
                    {
                        if (program.isFocusProgram()) {
                            BaseViewModel.this.directionalFragment.animateHideImage();
                        } else {

                            BaseViewModel.this.directionalFragment.dismiss(true);
                        }
                    } else {

                        BaseViewModel.this.directionalFragment.dismiss(true);
                    }
                }
                if ((BaseViewModel.this.tvDetailsFragment != null) && (BaseViewModel.this.tvDetailsFragment.isShown())) {
                    BaseViewModel.this.tvDetailsFragment.hide(true);
                }
            }
        }
    };
    /**
     * Overlay fragments that a subclass may assign; connectionCallback null-checks each one and
     * releaseViewModel clears them.
     */
    protected DialogHolderFragment dialogFragment;

    protected ScreenView view;
    protected TvProgramDetailsFragment tvDetailsFragment;
    protected DirectionalFocusFragment directionalFragment;

    /**
     * Binds only the toolbar and leaves contentView null, so configureToolbar takes titles from
     * the target's base context; loadBackground needs a content view.
     */
    public BaseViewModel(ScreenView screenView, BaseFragment baseFragment) {
        super(screenView);
        this.view = screenView;
        this.fragment = baseFragment;
        this.toolbar = ((Toolbar) screenView.findViewById(R.id.toolbar));
    }

    public View getContentView() {
        return this.contentView;
    }

    /**
     * Reuses an existing placeholder view as the content view. Otherwise it inflates layoutId as
     * the screen's content and looks for a placeholder inside it, falling back to the inflated
     * root.
     */
    public BaseViewModel(ScreenView screenView, int layoutId, BaseFragment baseFragment) {
        super(screenView);
        this.view = screenView;
        this.fragment = baseFragment;
        View placeholder = screenView.findViewById(R.id.placeholder);
        if (placeholder == null) {
            View inflated = this.view.getLayoutInflater().inflate(layoutId, null);
            this.view.setContentView(inflated);
            this.contentView = this.view.findViewById(R.id.placeholder);
            if (this.contentView == null) {
                this.contentView = inflated;
            }
        } else {

            this.contentView = placeholder;
        }
        this.toolbar = this.view.findViewById(R.id.toolbar);
        this.exitDemoButton = this.view.findViewById(R.id.btn_exitDemo);
        if (this.exitDemoButton != null) {
            if (DorneviaApp.getInstance().isDemoMode()) {
                this.exitDemoButton.setVisibility(View.VISIBLE);
                // The margin depends on the measured width, so it is set once in a pre-draw
                // listener, registered only while the observer is alive.
                if ((this.exitDemoButton.getViewTreeObserver() != null) && (this.exitDemoButton.getViewTreeObserver().isAlive())) {
                    this.exitDemoButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) BaseViewModel.this.exitDemoButton.getLayoutParams();
                            // Moves the button left by half its width minus the
                            // demo_mode_button_margin_left dimension: a 200 px button with a 24 px
                            // dimension gets -(100 - 24) = -76. The cast requires a RelativeLayout
                            // parent.
                            layoutParams.leftMargin = (-(BaseViewModel.this.exitDemoButton.getWidth() / 2 - BaseViewModel.this.getContentView().getResources().getDimensionPixelSize(R.dimen.demo_mode_button_margin_left)));
                            BaseViewModel.this.exitDemoButton.setLayoutParams(layoutParams);
                            // Removing the listener keeps this from running every frame; returning
                            // false cancels the current draw so the button is not shown before the
                            // new params take effect.
                            BaseViewModel.this.exitDemoButton.getViewTreeObserver().removeOnPreDrawListener(this);
                            return false;
                        }
                    });
                }

                this.exitDemoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // A view that is not a LifecycleListener gets no exit dialog, and the
                        // click then does nothing.
                        if ((BaseViewModel.this.view instanceof LifecycleListener)) {
                            ((LifecycleListener) BaseViewModel.this.view).showExitDemoDialog();
                        }
                    }
                });
            } else {

                this.exitDemoButton.setVisibility(View.GONE);
            }
        }
        // commitNow removes the leftover fragment synchronously, before the constructor returns.
        Fragment vmFragment = this.view.getSupportFragmentManager().findFragmentByTag("vm_fragment");
        if ((vmFragment != null) && (vmFragment.isAdded())) {
            screenView.getSupportFragmentManager().beginTransaction().remove(vmFragment).commitNow();
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LogDispatcher.debug(logTag, "onActivityResult | requestCode is: " + requestCode);
    }

    /**
     * Re-reads the toolbar from the view first. A titleRes of 0 clears the title; otherwise the
     * string comes from the content view's resources, or from the target's base context when there
     * is no content view. Visibility 0 is View.VISIBLE.
     */
    public void configureToolbar(boolean showBack, @StringRes int titleRes) {
        bindToolbar();
        showBackButton(showBack);
        if (titleRes != 0) {
            if (getContentView() != null) {
                setToolbarTitle(getContentView().getResources().getString(titleRes));
            } else {

                setToolbarTitle(getTarget().getBaseContext().getResources().getString(titleRes));
            }
        } else {
            setToolbarTitle("");
        }
        setToolbarVisibility(0);
    }

    private void bindToolbar() {
        this.toolbar = this.view.findViewById(R.id.toolbar);
    }

    private void loadBackground(DeviceProgram program) {
        // Without a program, the background is the flat black_fake_color color rather than an
        // image.
        if (program == null) {
            getContentView().setBackgroundColor(ContextCompat.getColor(getContentView().getContext(), R.color.black_fake_color));
        } else {

            String path = ProgramInfo.fromData(program).getLabel(((ScreenView) this.view).getBaseContext());

            // Using the label string as the signature key as well as the load path ties cached
            // results to that string. The image loads without animation, caches all data on disk
            // and is delivered to a BackgroundFadeTarget on the content view.
            RequestOptions requestOptions = new RequestOptions().signature(new ObjectKey(path));

            BindingLookup.getBinding(getContentView()).loadString(path).withoutAnimation().diskCacheStrategy(DiskCacheStrategy.ALL).applyOptions(requestOptions).into(new BackgroundFadeTarget(getContentView()));
        }
    }

    public void setToolbarTitle(String title) {
        if (this.toolbar != null) {
            ((TextView) this.toolbar.findViewById(R.id.toolbar_title)).setText(title);
        }
    }

    public void setToolbarVisibility(int visibility) {
        if (this.toolbar != null) {
            this.toolbar.setVisibility(visibility);
        }
    }

    private void showBackButton(boolean show) {
        if (this.toolbar == null) {
            LogDispatcher.verbose(logTag, "showBackButton() - mToolbar is null");
            return;
        }
        AppCompatActivity activity = (AppCompatActivity) this.view;
        // When back is hidden or the app reports ready, only the padding changes; once ready, the
        // title and home buttons of the existing support action bar are also cleared, and that bar
        // must then be non-null. Otherwise the toolbar becomes the support action bar with the up
        // button shown.
        if ((!show) || (DorneviaApp.getInstance().isReady())) {
            if (DorneviaApp.getInstance().isReady()) {
                activity.setTitle("");
                Objects.requireNonNull(activity.getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
                activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
            }
            View holder = this.toolbar.findViewById(R.id.toolbar_holder);
            // setPadding takes left, top, right, bottom: both sides take the current end padding
            // and top and bottom become 0, while the other branch zeroes the left side instead.
            holder.setPadding(holder.getPaddingEnd(), 0, holder.getPaddingEnd(), 0);
        } else {

            activity.setSupportActionBar(this.toolbar);
            this.toolbar.setTitle("");
            Objects.requireNonNull(activity.getSupportActionBar()).setDisplayHomeAsUpEnabled(show);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(show);
            View holder = this.toolbar.findViewById(R.id.toolbar_holder);
            holder.setPadding(0, 0, holder.getPaddingEnd(), 0);
        }
    }

    public void setHelpClickListener(View.OnClickListener listener) {
        if (this.toolbar != null) {
            View helpIcon = this.toolbar.findViewById(R.id.toolbarHelpIcon);
            helpIcon.setVisibility(View.VISIBLE);
            helpIcon.setOnClickListener(listener);
        }
    }

    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (4321 != requestCode) {
            LogDispatcher.info(logTag, "onRequestPermissionsResult() | unknown permission request: " + requestCode);
            return;
        }
        // An interrupted permission request delivers empty results.
        if (grantResults.length > 0) {
            // 0 is PackageManager.PERMISSION_GRANTED; only the first result is reported.
            AnalyticsEvent.locationPermission(grantResults[0] == 0).send();
        }
    }

    public BaseFragment getFragment() {
        return this.fragment;
    }

    /**
     * animate is not used here; refreshState always passes true.
     */
    public void updateState(DeviceProgram program, boolean animate) {
        loadBackground(program);
    }

    public void refreshState(DeviceProgram program) {
        updateState(program, true);
    }

    /**
     * Afterwards the toolbar helpers become no-ops through their null checks, while
     * configureToolbar and loadBackground, which read view or contentView, must not be called.
     */
    public void releaseViewModel() {
        LogDispatcher.debug(logTag, "releaseVm");
        this.view = null;
        this.fragment = null;
        this.dialogFragment = null;
        this.directionalFragment = null;
        this.tvDetailsFragment = null;
        this.toolbar = null;
        this.exitDemoButton = null;
        this.contentView = null;
    }

    static {
        logTag = "m";
    }
}
