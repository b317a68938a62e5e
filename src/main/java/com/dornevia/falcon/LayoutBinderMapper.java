/*
 * Resolves data-binding classes for four layouts. A layout resource id is mapped to a small
 * internal constant, the root view's tag must then read "layout/<name>_0", and the matching
 * binding is built. getLayoutId does the reverse lookup from tag to resource id,
 * convertBrIdToString turns a binding variable id into its name, and collectDependencies lists two
 * further mappers so their layouts resolve as well.
 */
package com.dornevia.falcon;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dornevia.dua.R;
import com.dornevia.falcon.binding.ConnectionBindingImpl;
import com.dornevia.falcon.binding.NavDrawerItemWrapperBindingImpl;
import com.dornevia.falcon.binding.SplashBindingImpl;
import com.dornevia.falcon.binding.VolumeControlBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LayoutBinderMapper extends DataBinderMapper {
  private static final int LAYOUT_CONTROLVOLUMEMETER = 1;

  private static final int LAYOUT_FRAGMENTCONNECTION = 2;

  private static final int LAYOUT_FRAGMENTSPLASHSCREEN = 3;

  private static final int LAYOUT_NAVDRAWERITEMWRAPPER = 4;

  /**
   * SparseIntArray.get returns 0 for an unknown key, so the constants start at 1 and 0 means "not
   * one of these layouts".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.control_volume_meter, LAYOUT_CONTROLVOLUMEMETER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_connection, LAYOUT_FRAGMENTCONNECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_splash_screen, LAYOUT_FRAGMENTSPLASHSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nav_drawer_item_wrapper, LAYOUT_NAVDRAWERITEMWRAPPER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Layouts this class does not know skip the switch and yield null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A null tag throws before any match is tried.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CONTROLVOLUMEMETER: {
          // The tag must match exactly; any other value for a known layout throws
          // IllegalArgumentException.
          if("layout/control_volume_meter_0".equals(tag)) {
            return new VolumeControlBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for control_volume_meter is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONNECTION: {
          if("layout/fragment_connection_0".equals(tag)) {
            return new ConnectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_connection is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSPLASHSCREEN: {
          if("layout/fragment_splash_screen_0".equals(tag)) {
            return new SplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_splash_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_NAVDRAWERITEMWRAPPER: {
          if("layout/nav_drawer_item_wrapper_0".equals(tag)) {
            return new NavDrawerItemWrapperBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nav_drawer_item_wrapper is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Multi-root layouts: none of the four has a case, so even a tagged view falls through to
    // null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id not in the table.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Both dependency mappers are created fresh on each call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.dornevia.falcon.service.FalconDataBinderMapper());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Ids 0 to 3 are filled; 5 is only the initial capacity.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "item");
      sKeys.put(2, "view");
      sKeys.put(3, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys are the same tag strings that getDataBinder requires on root views.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/control_volume_meter_0", R.layout.control_volume_meter);
      sKeys.put("layout/fragment_connection_0", R.layout.fragment_connection);
      sKeys.put("layout/fragment_splash_screen_0", R.layout.fragment_splash_screen);
      sKeys.put("layout/nav_drawer_item_wrapper_0", R.layout.nav_drawer_item_wrapper);
    }
  }
}
