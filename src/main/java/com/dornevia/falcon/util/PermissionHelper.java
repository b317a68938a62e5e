/*
 * Static helpers that check permissions with ContextCompat and ask for them through a fragment, so
 * the result arrives in that fragment's onRequestPermissionsResult.
 */
package com.dornevia.falcon.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permission checks and requests. The results arrive in the fragment with request code
 * 4320 (storage) or 4321 (location).
 */
public final class PermissionHelper {
    private static final int STORAGE_REQUEST = 4320;
    private static final int LOCATION_REQUEST = 4321;

    private PermissionHelper() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLocationPermission(Context context) {
        // Either grant is enough, so a phone that allows only approximate location still passes.
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestStoragePermission(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_REQUEST);
    }

    public static void requestLocationPermission(Fragment fragment) {
        // Both location permissions are asked for in one request; granting either one satisfies
        // hasLocationPermission.
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
    }
}
