/*
 * Callback receiving the selected HearingAidProgram together with a name string passed alongside
 * it.
 */
package com.dornevia.falcon.home.soundmenu;

import com.dornevia.falcon.service.hearigaids.HearingAidProgram;

public interface SoundMenuListener {

    void onSelected(HearingAidProgram selectedProgram, String name);
}
