/*
 * Lets a component hand the home screen's program selector holder to code that needs it.
 */
package com.dornevia.falcon.home;

import com.dornevia.falcon.controls.programselector.holders.HomeProgramHolder;

public interface HomeProgramSelectorProvider {
    HomeProgramHolder getProgramSelector();
}
