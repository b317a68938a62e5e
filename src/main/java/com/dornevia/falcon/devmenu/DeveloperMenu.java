/*
 * Inflates and wires the debug options menu, which ConnectionActivity builds only when the app is
 * ready. A FirmwareUpdaterActivity gets fw_dev_menu with a fail action. Every other screen gets
 * developer_menu with program, volume, default-program and developer-options actions, and both
 * menus toggle a battery mode per side. Each handler looks up the connection manager again on
 * every click by casting the device service's handler to HearingAidConnectionManager, so that cast
 * is checked at click time rather than when the menu is built. Every handler returns false,
 * leaving the click open to the normal menu handling.
 */
package com.dornevia.falcon.devmenu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dornevia.dua.R;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.feature.Navigator;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.firmwareupdater.FirmwareUpdaterActivity;
import com.dornevia.falcon.service.hearigaids.ble.HearingAidConnectionManager;
import com.dornevia.falcon.service.hearigaids.config.side.Side;

public class DeveloperMenu {

    /**
     * Used only while the listeners are being wired. The instance is not kept after createMenu
     * returns.
     */
    private final Menu menu;

    private DeveloperMenu(final Menu menu) {
        this.menu = menu;
    }

    private static HearingAidConnectionManager getConnectionManager() {
        // Throws ClassCastException if the device service's handler is not a
        // HearingAidConnectionManager.
        return ((HearingAidConnectionManager) DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().getHandler());
    }

    /**
     * Both menu resources must define the two battery items, because findItem is dereferenced
     * without a null check. fw_dev_menu also needs action_fail, and developer_menu needs
     * action_prog, action_up, action_down, action_dex and action_dev_options.
     */
    public static void createMenu(final ScreenView baseActivity, final MenuInflater inflater, final Menu menu) {
        // The screen is detected by type, so a subclass of FirmwareUpdaterActivity also gets the
        // firmware menu.
        final boolean isFirmwareScreen = baseActivity instanceof FirmwareUpdaterActivity;
        if (isFirmwareScreen) {
            inflater.inflate(R.menu.fw_dev_menu, menu);
        } else {
            inflater.inflate(R.menu.developer_menu, menu);
        }
        final DeveloperMenu developerMenu = new DeveloperMenu(menu);
        developerMenu.menu.findItem(R.id.action_battery_left).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                getConnectionManager().toggleMode(Side.LEFT);
                return false;
            }
        });
        developerMenu.menu.findItem(R.id.action_battery_right).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                getConnectionManager().toggleMode(Side.RIGHT);
                return false;
            }
        });


        if (isFirmwareScreen) {
            developerMenu.menu.findItem(R.id.action_fail).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    // Marks firmware dirty on both sides, left first, then right.
                    getConnectionManager().markFirmwareDirty(Side.LEFT);
                    getConnectionManager().markFirmwareDirty(Side.RIGHT);
                    return false;
                }
            });
        } else {
            developerMenu.menu.findItem(R.id.action_prog).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    getConnectionManager().selectNextProgram();
                    return false;
                }
            });

            developerMenu.menu.findItem(R.id.action_up).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    // Passes +1 to applyVolumeToAll; action_down below passes -1.
                    getConnectionManager().applyVolumeToAll(+1);
                    return false;
                }
            });

            developerMenu.menu.findItem(R.id.action_down).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    getConnectionManager().applyVolumeToAll(-1);
                    return false;
                }
            });

            developerMenu.menu.findItem(R.id.action_dex).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    getConnectionManager().selectDefaultProgram();
                    return false;
                }
            });

            // Opens the developer options screen (DEV_OPTIONS), which nothing else navigates to.
            developerMenu.menu.findItem(R.id.action_dev_options).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                // The Navigator is fetched from the app's system service lookup under
                // Navigator.TAG, and baseActivity must also be a Context for the cast to succeed.
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    ((Navigator) DorneviaApp.getInstance().getSystemService(Navigator.TAG)).navigateTo((Context) baseActivity, Screen.DEV_OPTIONS);
                    return false;
                }
            });
        }
    }
}
