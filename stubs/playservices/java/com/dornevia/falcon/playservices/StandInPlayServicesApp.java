// Stand-in for the Google Play services host (the Play services app is installed), not project code.
package com.dornevia.falcon.playservices;

import android.content.Context;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The Play services app is installed and recent enough for the client libraries. */
@Implements(className = "com.google.android.gms.common.GooglePlayServicesUtilLight", isInAndroidSdk = false)
public class StandInPlayServicesApp {

  @Implementation
  protected static int isGooglePlayServicesAvailable(Context context, int minVersion) {
    return 0; // ConnectionResult.SUCCESS
  }
}
