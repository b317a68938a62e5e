/*
 * Runs the TV box update flow: it builds the step pager inside its fragment, moves between pages
 * and talks to the TV box service for the box named in the hosting screen's intent. The adapter's
 * pages reach the service only through this parent model, while each ScreenView call is passed
 * straight to the host. Moving onto the last page starts the scan. A status listener set by a page
 * is wrapped and subscribed to the service.
 */
package com.dornevia.falcon.ts3box.update;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.service.ts3box.Ts3BoxDeviceService;
import com.dornevia.falcon.service.ts3box.TvBoxUpdateListenerBase;
import com.dornevia.falcon.service.ts3box.UpdateErrorType;
import com.dornevia.falcon.service.ts3box.scanner.Ts3BoxScanType;
import com.dornevia.falcon.ts3box.TvBoxUpdatePagerAdapter;
import com.dornevia.falcon.ts3box.UpdateStatusListener;
import com.dornevia.falcon.ts3box.parent.TvBoxUpdateParentModel;

/**
 * Drives the TV box update screen: the pager of the five steps, and the TV box service that
 * scans for the box and reports the update. The pages see it as their parent model; everything a
 * screen does it passes on to the hosting screen.
 */
public class TvBoxUpdatePresenter extends BaseViewModel implements TvBoxUpdateParentModel {

    public static final String LOG_TAG = TvBoxUpdatePresenter.class.getSimpleName();
    /**
     * Intent extra key under which the starting screen must put the box id as a byte array.
     */
    private static final String EXTRA_TV_BOX_STREAMING_ID = "TvBoxUpdateActivity_EXTRA_TV_BOX_STREAMING_ID";
    /**
     * Zero-based pager index, so the fourth page.
     */
    private static final int PRESS_BUTTON_PAGE = 3;

    private final ScreenView host;
    private ViewPager pager;
    private TvBoxUpdatePagerAdapter adapter;

    private TvBoxUpdatePresenter(ScreenView host, int layoutId, BaseFragment fragment) {
        super(host, layoutId, fragment);
        this.host = host;
    }

    public static void attach(ScreenView host, int layoutId, TvBoxUpdateFragment fragment) {
        // The view model is set before the fragment is added. commitNow makes the fragment
        // attached by the time attach returns, under the tag "vm_fragment".
        fragment.setViewModel(new TvBoxUpdatePresenter(host, layoutId, fragment));
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.placeholder, fragment, "vm_fragment")
                .commitNow();
    }

    @Override
    public void onShow() {
        // A non-null adapter means the pager is already built, so showing again does not rebuild
        // it or resend the first page event.
        if (adapter != null) {
            return;
        }
        // Needs the fragment's view to exist already, because getView() returns null before
        // onCreateView.
        pager = getFragment().getView().findViewById(R.id.tvBoxPager);
        adapter = new TvBoxUpdatePagerAdapter(this, getFragment().getChildFragmentManager(), new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Pages advance through this callback and not through the pager directly, so the
                // scan check in showNextPage runs on every step.
                showNextPage();
                return Unit.INSTANCE;
            }
        });
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                AnalyticsEvent.showPage(adapter.getScreenName(position)).send();
            }
        });
        // setAdapter shows page 0 without calling onPageSelected, so the first page view is
        // reported here by hand.
        AnalyticsEvent.showPage(adapter.getScreenName(0)).send();
    }

    @Override
    public void onHide() {
    }

    /**
     * The last page is the update itself: reaching it starts looking for the box, which the user
     * has just put into update mode.
     */
    private void showNextPage() {
        int next = pager.getCurrentItem() + 1;
        pager.setCurrentItem(next);
        // With getCount() of 5, stepping from page 3 to 4 hits 5 - 1 and starts scanning for a
        // connectible box.
        if (next == adapter.getCount() - 1) {
            startScan(Ts3BoxScanType.CONNECTIBLE_DEVICE);
        }
    }

    private Ts3BoxDeviceService getBoxService() {
        // The service is looked up again on each call instead of being kept in a field.
        return DorneviaApp.getInstance().getHearingAidService().getBoxDeviceService();
    }

    @Override
    public byte[] getBoxId() {
        // Read from the host's intent on each call; this is null when the extra is missing.
        return host.getIntent().getByteArrayExtra(EXTRA_TV_BOX_STREAMING_ID);
    }

    @Override
    public void startScan(Ts3BoxScanType scanType) {
        getBoxService().scanForDevice(getBoxId(), scanType);
    }

    @Override
    public void stopScan() {
        getBoxService().stopScanning();
    }

    @Override
    public void setUpdateStatusListener(final UpdateStatusListener listener) {
        // Each call subscribes a new wrapper that passes the five update callbacks on to the given
        // listener unchanged.
        getBoxService().subscribeForTs3BoxChanges(new TvBoxUpdateListenerBase() {
            @Override
            public void onUpdateProgressChange(float value) {
                listener.onUpdateProgressChange(value);
            }

            @Override
            public void onUpdateSuccessful() {
                listener.onUpdateSuccessful();
            }

            @Override
            public void onUpdateError(UpdateErrorType updateError) {
                listener.onUpdateError(updateError);
            }

            @Override
            public void onDeviceInstallComplete(boolean isSuccess) {
                listener.onDeviceInstallComplete(isSuccess);
            }

            @Override
            public void onDeviceDisconnect() {
                listener.onDeviceDisconnect();
            }
        });
    }

    @Override
    public void showDialog(DialogFragment dialog) {
        // Uses the dialog's simple class name as its fragment tag.
        dialog.show(host.getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    @Override
    public void showPressButtonScreen() {
        // Jumps straight to that page and skips showNextPage, so no scan starts.
        pager.setCurrentItem(PRESS_BUTTON_PAGE);
    }

    @Override
    public void finish() {
        host.finish();
    }

    @Override
    public ActionBar getActionBar() {
        return host.getActionBar();
    }

    @Override
    public Context getBaseContext() {
        return host.getBaseContext();
    }

    @Override
    public Intent getIntent() {
        return host.getIntent();
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return host.getLayoutInflater();
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return host.getSupportFragmentManager();
    }

    @Override
    public void setContentView(View view) {
        host.setContentView(view);
    }

    @Override
    public void setTitle(int titleId) {
        host.setTitle(titleId);
    }

    @Override
    public void showScreen(Screen screen) {
        host.showScreen(screen);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return host.findViewById(id);
    }
}
