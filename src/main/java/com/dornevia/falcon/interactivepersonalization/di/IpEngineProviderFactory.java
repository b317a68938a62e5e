/*
 * Supplies EngineProvider instances through Dagger's Factory interface by asking IpModule for one.
 * get, provide and provideProxy all route to proxyProvideIpEngineProvider, which calls the module
 * and throws if it returns null, and because the module constructs a new EngineProvider each time,
 * every get yields a fresh instance.
 */
package com.dornevia.falcon.interactivepersonalization.di;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import com.dornevia.falcon.interactivepersonalization.ipparent.EngineProvider;

public final class IpEngineProviderFactory implements Factory<EngineProvider> {

  private final IpModule module;

  public IpEngineProviderFactory(final IpModule module) {
    this.module = module;
  }

  @Override public EngineProvider get() {
    return provide();
  }

  public EngineProvider provide() {
    return provideProxy(module);
  }

  public static EngineProvider provideProxy(IpModule module) {
    return proxyProvideIpEngineProvider(module);
  }

  public static IpEngineProviderFactory create(final IpModule module) {
    return new IpEngineProviderFactory(module);
  }

  /**
   * No provider field is needed because the module method takes no arguments.
   */
  public static EngineProvider proxyProvideIpEngineProvider(IpModule module) {
    return checkNotNull(module.provideIpEngineProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
