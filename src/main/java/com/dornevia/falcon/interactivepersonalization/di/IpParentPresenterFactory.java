/*
 * Supplies parent presenters through Dagger's Factory interface by gathering an engine provider,
 * storage and thresholds from three providers and handing them to IpModule. get and provide route
 * to provideFromProviders, which calls each provider's get once per request, and then to
 * proxyProvideIpParentPresenter, which builds the presenter and throws if the module returns null.
 * A new presenter is made on every get, so callers that need one shared parent instance must keep
 * it themselves or wrap this factory.
 */
package com.dornevia.falcon.interactivepersonalization.di;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import com.dornevia.falcon.interactivepersonalization.ipparent.EngineProvider;
import com.dornevia.falcon.interactivepersonalization.ipparent.IpStorage;
import com.dornevia.falcon.interactivepersonalization.ipparent.ProgressThresholds;

public final class IpParentPresenterFactory implements Factory<IpParentContract.Presenter> {

  private final IpModule module;

  private final javax.inject.Provider<EngineProvider> ipEngineProviderProvider;

  private final javax.inject.Provider<IpStorage> ipStorageProvider;

  private final javax.inject.Provider<ProgressThresholds> progressionThresholdProviderProvider;

  public IpParentPresenterFactory(final IpModule module,
      final javax.inject.Provider<EngineProvider> ipEngineProviderProvider,
      final javax.inject.Provider<IpStorage> ipStorageProvider,
      final javax.inject.Provider<ProgressThresholds> progressionThresholdProviderProvider) {
    this.module = module;
    this.ipEngineProviderProvider = ipEngineProviderProvider;
    this.ipStorageProvider = ipStorageProvider;
    this.progressionThresholdProviderProvider = progressionThresholdProviderProvider;
  }

  @Override public IpParentContract.Presenter get() {
    return provide();
  }

  public IpParentContract.Presenter provide() {
    return provideFromProviders(module, ipEngineProviderProvider, ipStorageProvider, progressionThresholdProviderProvider);
  }

  public static IpParentContract.Presenter provideFromProviders(IpModule module,
      javax.inject.Provider<EngineProvider> ipEngineProviderProvider,
      javax.inject.Provider<IpStorage> ipStorageProvider,
      javax.inject.Provider<ProgressThresholds> progressionThresholdProviderProvider) {
    // Providers are read in argument order (engine, storage, thresholds); if one throws, the later
    // ones are not called and no presenter is built.
    return proxyProvideIpParentPresenter(module, ipEngineProviderProvider.get(), ipStorageProvider.get(), progressionThresholdProviderProvider.get());
  }

  public static IpParentPresenterFactory create(final IpModule module,
      javax.inject.Provider<EngineProvider> ipEngineProviderProvider,
      javax.inject.Provider<IpStorage> ipStorageProvider,
      javax.inject.Provider<ProgressThresholds> progressionThresholdProviderProvider) {
    return new IpParentPresenterFactory(module, ipEngineProviderProvider, ipStorageProvider, progressionThresholdProviderProvider);
  }

  public static IpParentContract.Presenter proxyProvideIpParentPresenter(IpModule module,
      EngineProvider ipEngineProvider, IpStorage ipStorage,
      ProgressThresholds progressionThresholdProvider) {
    // Usable directly with ready-made dependencies; this method checks only the built presenter
    // for null, not the three arguments it passes on.
    return checkNotNull(module.provideIpParentPresenter(ipEngineProvider, ipStorage, progressionThresholdProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
