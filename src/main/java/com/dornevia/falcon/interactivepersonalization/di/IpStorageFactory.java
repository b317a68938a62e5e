/*
 * Supplies IpStorage through Dagger's Factory interface, building each one from an Android Context
 * fetched from a provider. get and provide route to provideFromProvider, which reads the context
 * on every call, and then to proxyProvidesIpStorage, which has IpModule construct the storage and
 * throws if the result is null.
 */
package com.dornevia.falcon.interactivepersonalization.di;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import android.content.Context;

import com.dornevia.falcon.interactivepersonalization.ipparent.IpStorage;

public final class IpStorageFactory implements Factory<IpStorage> {

  private final IpModule module;

  /**
   * Queried on every get, so each new storage object is built on the context this provider returns
   * at that time.
   */
  private final javax.inject.Provider<Context> contextProvider;

  public IpStorageFactory(final IpModule module,
      final javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override public IpStorage get() {
    return provide();
  }

  public IpStorage provide() {
    return provideFromProvider(module, contextProvider);
  }

  public static IpStorage provideFromProvider(IpModule module,
      javax.inject.Provider<Context> contextProvider) {
    return proxyProvidesIpStorage(module, contextProvider.get());
  }

  public static IpStorageFactory create(final IpModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new IpStorageFactory(module, contextProvider);
  }

  /**
   * A direct path for callers that already hold a Context; only the returned storage is
   * null-checked here.
   */
  public static IpStorage proxyProvidesIpStorage(IpModule module, Context context) {
    return checkNotNull(module.providesIpStorage(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
