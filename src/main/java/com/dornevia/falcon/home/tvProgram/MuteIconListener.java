/*
 * Callback that receives the clicked mute icon view as a View.
 */
package com.dornevia.falcon.home.tvProgram;

import android.view.View;

public interface MuteIconListener {

    void onMuteIconClicked(View muteIcon);
}
