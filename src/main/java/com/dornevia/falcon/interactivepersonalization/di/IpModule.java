package com.dornevia.falcon.interactivepersonalization.di;

import android.content.Context;

import com.dornevia.falcon.interactivepersonalization.ipparent.IpEngineProvider;
import com.dornevia.falcon.interactivepersonalization.ipparent.IpParentPresenter;
import com.dornevia.falcon.interactivepersonalization.ipparent.IpStorage;
import com.dornevia.falcon.interactivepersonalization.ipparent.ProgressionThresholdProvider;

/**
 * Builds the parent presenter and its collaborators; every method creates a new object on each
 * call.
 */
public final class IpModule {

  public IpStorage providesIpStorage(Context context) {
    return new IpStorage(context);
  }

  public ProgressionThresholdProvider providesThresholdProvider() {
    return new ProgressionThresholdProvider();
  }

  public IpEngineProvider provideIpEngineProvider() {
    return new IpEngineProvider();
  }

  /**
   * The presenter gets exactly the three collaborators passed in, so any sharing depends on the
   * providers that supply them.
   */
  public IpParentContract.Presenter provideIpParentPresenter(IpEngineProvider ipEngineProvider,
      IpStorage ipStorage, ProgressionThresholdProvider progressionThresholdProvider) {
    return new IpParentPresenter(ipEngineProvider, ipStorage, progressionThresholdProvider);
  }
}
