/*
 * Callback for a component that handles a back press itself.
 */
package com.dornevia.falcon;

public abstract interface OnBackPressedListener {
    public abstract void onBackPressed();
}
