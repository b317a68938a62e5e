/*
 * Supplies ProgressThresholds through Dagger's Factory interface. get, provide and provideProxy
 * all end in proxyProvideThresholdProvider, which asks IpModule for a new ProgressThresholds and
 * throws if the module returns null, and no providers are held because the module method takes no
 * arguments.
 */
package com.dornevia.falcon.interactivepersonalization.di;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import com.dornevia.falcon.interactivepersonalization.ipparent.ProgressThresholds;

public final class ProgressionThresholdProviderFactory implements Factory<ProgressThresholds> {

  private final IpModule module;

  public ProgressionThresholdProviderFactory(final IpModule module) {
    this.module = module;
  }

  @Override public ProgressThresholds get() {
    return provide();
  }

  public ProgressThresholds provide() {
    return provideProxy(module);
  }

  public static ProgressThresholds provideProxy(IpModule module) {
    return proxyProvideThresholdProvider(module);
  }

  public static ProgressionThresholdProviderFactory create(final IpModule module) {
    return new ProgressionThresholdProviderFactory(module);
  }

  /**
   * Each call yields a distinct instance, since the module constructs a new object every time it
   * is asked.
   */
  public static ProgressThresholds proxyProvideThresholdProvider(IpModule module) {
    return checkNotNull(module.providesThresholdProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
