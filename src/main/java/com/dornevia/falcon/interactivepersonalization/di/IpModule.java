/*
 * Creates the objects behind the parent presenter: storage built on an Android Context, progress
 * thresholds, an engine provider, and the parent presenter that combines all three. Only
 * provideIpParentPresenter depends on the outputs of the other methods, so those objects must
 * exist before it is called.
 */
package com.dornevia.falcon.interactivepersonalization.di;

import android.content.Context;

import com.dornevia.falcon.interactivepersonalization.ipparent.EngineProvider;
import com.dornevia.falcon.interactivepersonalization.ipparent.IpParentPresenter;
import com.dornevia.falcon.interactivepersonalization.ipparent.IpStorage;
import com.dornevia.falcon.interactivepersonalization.ipparent.ProgressThresholds;

public final class IpModule {

  public IpStorage providesIpStorage(Context context) {
    return new IpStorage(context);
  }

  public ProgressThresholds providesThresholdProvider() {
    return new ProgressThresholds();
  }

  public EngineProvider provideIpEngineProvider() {
    return new EngineProvider();
  }

  /**
   * Each call builds a new presenter around the three given objects; whether several presenters
   * share those objects depends on what the caller passes in.
   */
  public IpParentContract.Presenter provideIpParentPresenter(EngineProvider ipEngineProvider,
      IpStorage ipStorage, ProgressThresholds progressionThresholdProvider) {
    return new IpParentPresenter(ipEngineProvider, ipStorage, progressionThresholdProvider);
  }
}
