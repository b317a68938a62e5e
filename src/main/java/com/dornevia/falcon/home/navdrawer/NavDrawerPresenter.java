/*
 * Runs the navigation drawer for the home screen. attach puts in a fresh drawer fragment and makes
 * the presenter its listener. When the fragment shows, onShow wires up a vertical list of menu
 * items, a tap detector and a drawer close listener. A tap records the item and, after 100 ms,
 * acts on the item's type: it navigates, starts the update flow, exits demo mode or opens the
 * Bluetooth menu. The update flow goes through a dialog, and the user's choice is sent as an
 * analytics event together with the app info.
 */
package com.dornevia.falcon.home.navdrawer;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseHearingAidActivity;
import com.dornevia.falcon.LifecycleListener;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.binding.TargetHolder;
import com.dornevia.falcon.controls.dialogs.UpdateTVPlayDialog;
import com.dornevia.falcon.feature.Navigator;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.home.HomeViewModel;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.ts3box.AppInfo;
import com.dornevia.widexui.navdrawer.NavDrawerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class NavDrawerPresenter extends TargetHolder<HomeViewModel> {

    /**
     * All four fields are set in onShow and read by the inner listeners, which only exist once it
     * has run.
     */
    private NavDrawerAdapter adapter;
    private RecyclerView recyclerView;
    private Navigator navigationService;
    private DrawerCloseListener drawerListener;


    /**
     * Removes any drawer fragment left under the tag, such as one the fragment manager restored,
     * and then adds the new one. commitNow runs each transaction at once, so the removal is done
     * before the add and no two fragments share the tag.
     */
    public static void attach(ScreenView target, NavDrawerFragment drawerFragment) {
        NavDrawerPresenter navDrawerPresenter = new NavDrawerPresenter(target);
        drawerFragment.setListener(navDrawerPresenter);
        FragmentManager fm = navDrawerPresenter.getTarget().getSupportFragmentManager();
        Fragment existing = fm.findFragmentByTag("navigation_drawer_fragment");
        if (existing != null) {
            fm.beginTransaction().remove(existing).commitNow();
        }
        fm.beginTransaction().add(R.id.base_drawer_fragment, drawerFragment, "navigation_drawer_fragment").commitNow();
    }

    private NavDrawerPresenter(ScreenView target) {
        // Throws ClassCastException if the target does not implement HomeViewModel.
        super((HomeViewModel) target);
    }

    @Override
    public void onShow() {

        this.drawerListener = new NavDrawerPresenter.DrawerCloseListener();
        this.getTarget().addDrawerListener(this.drawerListener);
        // Navigator is looked up from the application by its tag. Taps and the update dialog both
        // navigate through it.
        this.navigationService = (Navigator) DorneviaApp.getInstance().getSystemService(Navigator.TAG);

        // recyclerView has to be set before the NavItemTapListener below is created, because its
        // gesture detector field is built from recyclerView.getContext().
        this.recyclerView = (RecyclerView) getTarget().findViewById(R.id.navDrawerRecyclerView);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this.getTarget().getBaseContext(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);

        // Items are built again on each onShow, so a change of demo mode appears the next time the
        // drawer fragment is shown.
        List<NavDrawerItem> itemList = this.buildMenuItems();
        this.adapter = new NavDrawerAdapter(itemList);

        NavDrawerPresenter.NavItemTapListener itemTapListener = new NavItemTapListener();
        this.recyclerView.addOnItemTouchListener(itemTapListener);
        this.recyclerView.setAdapter(this.adapter);
    }

    private void showUpdateDialog() {
        UpdateTVPlayDialog.UpdateOptionSelectedListener listener = new UpdateTVPlayDialog.UpdateOptionSelectedListener() {
            @Override
            public void onUpdateClicked() {
                getTarget().closeDrawer();
                Bundle args = new Bundle();
                // The streaming id goes into the bundle only when there is a main device; without
                // one the update screen gets an empty bundle.
                HearingAidProgram mainDevice = ((BaseHearingAidActivity) getTarget()).getMainDevice();
                if (mainDevice != null) {
                    args.putByteArray("TvBoxUpdateActivity_EXTRA_TV_BOX_STREAMING_ID", mainDevice.getTvStreamId());
                }
                navigationService.transitionTo((HomeActivity) getTarget(), Screen.TV_BOX_UPDATE, args);
                // false records the update-now event. onLaterClicked sends the later event and
                // does not close the drawer.
                trackMenuAction(false);
            }

            @Override
            public void onLaterClicked() {
                trackMenuAction(true);
            }
        };
        getTarget().showDialog(UpdateTVPlayDialog.newInstance(listener));
    }

    private void trackMenuAction(boolean laterClicked) {
        // The info array is flattened with Arrays.toString, so two entries a and b become "[a,
        // b]", and that text is sent as the event payload.
        String appInfoText = Arrays.toString(AppInfo.getInfo());
        if (laterClicked) {
            AnalyticsEvent.ts3UpdateLater(appInfoText).send();
        } else {
            AnalyticsEvent.ts3UpdateNow(appInfoText).send();
        }
    }

    /**
     * Both modes give six rows. Outside demo mode they are Find my, Bluetooth, connection guide,
     * FAQ, video guides and About; in demo mode Bluetooth drops out and Exit is added last. The
     * order here is the order of rows in the drawer.
     */
    private List<NavDrawerItem> buildMenuItems() {
        List<NavDrawerItem> itemList = new ArrayList<>();
        itemList.add(new ActionMenuItem(R.drawable.ic_location, R.string.general_findmyhas, Screen.FIND_MY_HA));
        // The Bluetooth entry appears only outside demo mode, and the exit entry only in it.
        if (!DorneviaApp.getInstance().isDemoMode()) {
            itemList.add(new ResourceMenuItem(R.drawable.ic_bluetooth_menu, R.string.bt_more_menu));
        }
        itemList.add(new ActionMenuItem(R.drawable.ic_c_guide, R.string.general_connectionguide, Screen.CONNECTION_GUIDE));
        itemList.add(new ActionMenuItem(R.drawable.ic_faq, R.string.general_faq, Screen.FAQ));
        itemList.add(new ActionMenuItem(R.drawable.ic_v_guides, R.string.general_videoguides, Screen.VIDEO_GUIDES));
        itemList.add(new ActionMenuItem(R.drawable.ic_about_circle, R.string.general_about, Screen.ABOUT));
        if (DorneviaApp.getInstance().isDemoMode()) {
            itemList.add(new ExitMenuItem(R.drawable.ic_exit, R.string.demo_mode_exit_short));
        }
        return itemList;
    }

    @Override
    public void onHide() {
        // No action
    }

    /**
     * Holds the item from the most recent tap until the drawer's closed callback clears it;
     * closing without a tap leaves nothing to clear.
     */
    private class DrawerCloseListener extends DrawerLayout.SimpleDrawerListener {
        private NavDrawerItem selectedItem;

        void select(NavDrawerItem selectedItem) {
            this.selectedItem = selectedItem;
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            if (Objects.isNull(this.selectedItem) || Objects.isNull(this.selectedItem)) {
                return;
            }
            this.selectedItem = null;
        }
    }

    private class NavItemTapListener extends ItemTapListener<NavDrawerViewHolder> {

        @Override
        void onItemTap(RecyclerView rv, RecyclerView.ViewHolder viewHolder, int position) {

            // getItem returns null for an empty list. A null item matches none of the type checks
            // below, so the delayed run then does nothing.
            final NavDrawerItem item = adapter.getItem(position);
            drawerListener.select(item);
            // handle the tap after a short delay
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Dispatches on the item's class: action items navigate, exit items call
                    // exitDemoMode on the target, and resource items are matched by icon.
                    if (item instanceof ActionMenuItem) {
                        ActionMenuItem menuItem = (ActionMenuItem) item;
                        Screen action = menuItem.getAction();
                        // For the update screen the dialog decides what happens, and the drawer
                        // stays open until the user picks update.
                        if (action == Screen.TV_BOX_UPDATE) {
                            showUpdateDialog();
                        } else {
                            navigationService.navigateTo((HomeActivity) getTarget(), action);
                            getTarget().closeDrawer();
                        }
                    } else if (item instanceof ExitMenuItem) {
                        ((LifecycleListener) getTarget()).exitDemoMode();
                        getTarget().closeDrawer();
                    } else if (item instanceof ResourceMenuItem) {
                        getTarget().closeDrawer();
                        // Bluetooth is the only resource item that gets built, so only its icon
                        // leads to an action; any other resource item would just close the drawer.
                        if (item.iconRes == R.drawable.ic_bluetooth_menu) {
                            getTarget().showBluetoothMenu();
                        }
                    }
                }
            }, 100L);
        }
    }

    private abstract class ItemTapListener<VH extends RecyclerView.ViewHolder>
            extends RecyclerView.SimpleOnItemTouchListener {
        /**
         * Gets only the events that land on a row. Because onSingleTapUp returns true,
         * onTouchEvent reports true when the finger lifts after a tap, not during a scroll or
         * after a long press.
         */
        private final GestureDetector gestureDetector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // a single tap counts as an item tap
                        return true;
                    }
                });

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());

            // Returning true intercepts the gesture, so the row's own views do not handle the tap
            // as well; other gestures, such as scrolling, go on to the default handling.
            if (child != null && gestureDetector.onTouchEvent(e)) {
                RecyclerView.ViewHolder viewHolder = rv.findContainingViewHolder((child));
                int position = Objects.requireNonNull(viewHolder).getAdapterPosition();
                onItemTap(rv, viewHolder, position);
                return true;
            }
            return super.onInterceptTouchEvent(rv, e);
        }

        abstract void onItemTap(RecyclerView rv, RecyclerView.ViewHolder viewHolder, int position);
    }

    /**
     * A marker type: it adds nothing to NavDrawerItem and exists so the tap handler can tell it
     * apart with instanceof.
     */
    private class ResourceMenuItem extends NavDrawerItem {
        ResourceMenuItem(int iconRes, int textRes) {
            super(iconRes, textRes);
        }
    }

    /**
     * A marker type for the demo-mode exit row, matched by instanceof in the tap handler.
     */
    private class ExitMenuItem extends NavDrawerItem {
        ExitMenuItem(int iconRes, int textRes) {
            super(iconRes, textRes);
        }
    }
}
