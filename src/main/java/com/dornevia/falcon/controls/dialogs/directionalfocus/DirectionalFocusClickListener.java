/*
 * Callback that receives each part tapped in the directional focus view.
 */
package com.dornevia.falcon.controls.dialogs.directionalfocus;

interface DirectionalFocusClickListener {
    void onFocusClicked(DirectionalFocusLeafs.FocusTarget target);
}
