package com.dornevia.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Helper class for opening the given application in the Google play store
 */
public class PlayStoreHelper {

    public static final String TAG = "h";

    private PlayStoreHelper() {}

    /**
     * Open the given application in the Google Play Store
     *
     * @param context
     *        any {@link Context} (Activity, Service, etc) from which to start the Intent.
     * @param idToOpen
     *        the name of the package to open > com.dornevia.android.common.
     *
     * @throws ActivityNotFoundException if neither the store nor a browser is able to open the page
     */
    public static void openPlayStore(Context context, String idToOpen) throws ActivityNotFoundException{
        try {
            // The market scheme is tried first so the store app opens directly. If nothing can
            // handle it, the exception sends us to the web page instead.
            openUrl(context, "market://details?id=" + idToOpen);
        } catch (ActivityNotFoundException anfe) {
            // A failure here is not caught, so it reaches the caller as documented.
            openUrl(context, "http://play.google.com/store/apps/details?id=" + idToOpen);
        }
    }

    /**
     * Open the given url in any viewer that can handle it.
     *
     * @param context
     *        any {@link Context} (Activity, Service, etc) from which to start the Intent.
     * @param url
     *        the url to open
     *
     * @throws ActivityNotFoundException if no activity is able to open the url
     */
    public static void openUrl(Context context, String url) throws ActivityNotFoundException{
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK allows a non-Activity context to start the activity. NO_HISTORY keeps the
        // viewer off the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
