/*
 * Adds, removes and checks the save overlay fragment, always by the fixed tag
 * "DorneviaSaveViewFragment", which also names the back-stack entry. show replaces the container's
 * content with a new fragment, and hide removes it and pops that entry.
 */
package com.dornevia.falcon.controls.soundmenu.save;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dornevia.dua.R;

public class SaveViewNavigator {
  public static void show(FragmentManager fm, int containerId, View anchor, SaveListener.SaveCloseListener backStackReferenceListener,
                          SaveListener saveListener) {
    FragmentTransaction fragmentTransaction = fm.beginTransaction();
    fragmentTransaction.setCustomAnimations(R.anim.anim_fade_in, R.anim.anim_fade_out);
    SaveViewFragment saveFragment = SaveViewFragment.newInstance(anchor, backStackReferenceListener, saveListener);
    // The back-stack entry lets Back, or the popBackStack in hide, undo this replace and restore
    // the container's previous content.
    fragmentTransaction.addToBackStack("DorneviaSaveViewFragment");
    fragmentTransaction.replace(containerId, saveFragment, "DorneviaSaveViewFragment");
    fragmentTransaction.commit();
  }

  public static void hide(@NonNull FragmentManager fm) {
    SaveViewFragment saveViewFragment = (SaveViewFragment) fm.findFragmentByTag("DorneviaSaveViewFragment");
    // Does nothing when no fragment has the tag or it is no longer attached.
    if (saveViewFragment != null && saveViewFragment.isAdded()) {
      FragmentTransaction backFragmentTransaction = fm.beginTransaction();
      backFragmentTransaction.setCustomAnimations(R.anim.anim_fade_in, R.anim.anim_fade_out);
      // commitAllowingStateLoss lets hide run after the activity state is saved, as when called
      // from onPause; the pop then drops the entry that show added.
      backFragmentTransaction.remove(saveViewFragment).commitAllowingStateLoss();
      fm.popBackStack();
    }
  }

  public static boolean isShowing(@NonNull FragmentManager supportFragmentManager) {
    SaveViewFragment saveViewFragment = (SaveViewFragment) supportFragmentManager.findFragmentByTag("DorneviaSaveViewFragment");
    // Counts as showing only when the fragment is visible, not merely added.
    return saveViewFragment != null && saveViewFragment.isVisible();
  }
}
