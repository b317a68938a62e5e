package com.dornevia.falcon.util;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.dornevia.dua.R;

/**
 * One snackbar at a time telling that location permission or location services are missing. Its
 * action asks for the permission, or opens the location settings when the permission is there.
 */
public final class LocationPermissionSnackbar {
    private static Snackbar snackbar;

    private LocationPermissionSnackbar() {
    }

    public static void showLocationPermissionSnackbar(final Fragment fragment) {
        View view = fragment.getView();
        if (view == null) {
            return;
        }
        dismissLocationPermissionSnackbar();
        snackbar = Snackbar.make(view, R.string.location_permission_snackbar_text, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.location_permission_snackbar_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PermissionHelper.hasLocationPermission(v.getContext())) {
                            fragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        } else {
                            PermissionHelper.requestLocationPermission(fragment);
                        }
                    }
                });
        snackbar.show();
    }

    /**
     * Shows the snackbar when needed is true and it is not already showing.
     */
    public static void showLocationPermissionSnackbarIfNeeded(Fragment fragment, boolean needed) {
        if (needed && (snackbar == null || !snackbar.isShownOrQueued())) {
            showLocationPermissionSnackbar(fragment);
        }
    }

    public static void dismissLocationPermissionSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }
}
