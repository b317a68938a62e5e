// Stand-in for the Google Play services host (the Maps module of the Play services app), not project code.
package com.dornevia.falcon.playservices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.internal.zzh;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The Maps module the client library loads from the Play services app (its "Creator"). Each
 * delegate the library asks for answers every call: the map view is an empty frame, a map is
 * ready soon after getMapAsync, and the map draws nothing but records the markers and circles
 * on it (cleared by clear(), an element's remove() takes it off) and the info window adapter.
 * zzbz is play-services-maps 17.0.0's loader of that module.
 */
@Implements(className = "com.google.android.gms.maps.internal.zzbz", isInAndroidSdk = false)
public class StandInMaps {

  private static final Map<Object, Object> drawn = new IdentityHashMap<>();
  private static final List<Object> order = new ArrayList<>();
  private static zzh infoWindowAdapter;

  @Implementation
  protected static zze zza(Context context) {
    return (zze) delegate(zze.class);
  }

  /** The markers on the map now, in the order added. */
  public static List<MarkerOptions> markers() {
    return on(MarkerOptions.class);
  }

  /** The circles on the map now, in the order added. */
  public static List<CircleOptions> circles() {
    return on(CircleOptions.class);
  }

  /**
   * The info window the map shows for marker {@code index} (as markers() lists them): the app's
   * adapter's window, or else its contents.
   */
  public static View infoWindow(int index) throws RemoteException {
    Object marker = null;
    for (Object element : order) {
      if (drawn.get(element) instanceof MarkerOptions && index-- == 0) {
        marker = element;
      }
    }
    View window = (View) ObjectWrapper.unwrap(infoWindowAdapter.zzh((zzt) marker));
    return window != null ? window : (View) ObjectWrapper.unwrap(infoWindowAdapter.zzi((zzt) marker));
  }

  private static <T> List<T> on(Class<T> type) {
    List<T> list = new ArrayList<>();
    for (Object element : order) {
      if (type.isInstance(drawn.get(element))) {
        list.add(type.cast(drawn.get(element)));
      }
    }
    return list;
  }

  @Resetter
  public static void reset() {
    drawn.clear();
    order.clear();
    infoWindowAdapter = null;
  }

  private static Object delegate(Class<?> type) {
    return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, StandInMaps::answer);
  }

  private static Object answer(Object self, Method method, Object[] args) {
    String name = method.getName();
    Class<?> type = method.getReturnType();
    if (name.equals("equals")) {
      return self == args[0];
    } else if (name.equals("hashCode")) {
      return System.identityHashCode(self);
    } else if (name.equals("toString") || type == String.class) {
      return "standin-" + System.identityHashCode(self);
    } else if (name.equals("getMapAsync")) {
      zzap callback = (zzap) args[0];
      Object map = delegate(IGoogleMapDelegate.class);
      new Handler(Looper.getMainLooper()).post(() -> {
        try {
          callback.zza((IGoogleMapDelegate) map);
        } catch (android.os.RemoteException e) {
          throw new IllegalStateException(e);
        }
      });
      return null;
    } else if (name.equals("setInfoWindowAdapter")) {
      infoWindowAdapter = (zzh) args[0];
      return null;
    } else if (name.equals("clear")) {
      drawn.clear();
      order.clear();
      return null;
    } else if (name.equals("remove")) {
      drawn.remove(self);
      order.remove(self);
      return null;
    } else if (name.equals("onCreateView")) {
      LayoutInflater inflater = (LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
      return ObjectWrapper.wrap(new FrameLayout(inflater.getContext()));
    } else if (type == IObjectWrapper.class) { // camera updates, marker icons
      return ObjectWrapper.wrap(args == null ? name : args[0]);
    } else if (type.isInterface()) { // the delegates of the map, its settings and elements
      Object element = delegate(type);
      if (args != null && args.length == 1
          && (args[0] instanceof MarkerOptions || args[0] instanceof CircleOptions)) {
        drawn.put(element, args[0]);
        order.add(element);
      }
      return element;
    } else if (type == boolean.class) {
      return false;
    } else if (type == int.class) {
      return 0;
    } else if (type == float.class) {
      return 0f;
    } else if (type == double.class) {
      return 0d;
    } else if (type == long.class) {
      return 0L;
    }
    return null; // no position, projection or camera: nothing is drawn
  }
}
