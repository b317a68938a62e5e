package com.dornevia.falcon.interactivepersonalization;

import com.dornevia.falcon.ScreenView;

/**
 * Declares no members of its own beyond those inherited from ScreenView.
 */
public interface PersonalizationContract extends ScreenView {
}
