package com.dornevia.falcon.interactivepersonalization.di;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import com.dornevia.falcon.interactivepersonalization.ipparent.IpEngineProvider;

/**
 * Supplies engine providers. It needs only the module, and each get() creates a new instance.
 */
public final class IpEngineProviderFactory implements Factory<IpEngineProvider> {

  private final IpModule module;

  public IpEngineProviderFactory(final IpModule module) {
    this.module = module;
  }

  @Override public IpEngineProvider get() {
    return provide();
  }

  public IpEngineProvider provide() {
    return provideProxy(module);
  }

  public static IpEngineProvider provideProxy(IpModule module) {
    return proxyProvideIpEngineProvider(module);
  }

  public static IpEngineProviderFactory create(final IpModule module) {
    return new IpEngineProviderFactory(module);
  }

  /**
   * Throws NullPointerException with this message if the module returns null.
   */
  public static IpEngineProvider proxyProvideIpEngineProvider(IpModule module) {
    return checkNotNull(module.provideIpEngineProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
