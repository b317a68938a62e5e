/*
 * Exposes AppModule's Context binding as a Dagger factory, with static helpers so generated code
 * can call the module directly.
 */
package com.dornevia.falcon.interactivepersonalization.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.content.Context;

import com.dornevia.falcon.DorneviaApp;

import javax.inject.Provider;

/**
 * Builds the Context binding from AppModule.provideContext, asking the DorneviaApp provider again on
 * every get().
 */
public final class ProvideContextFactory implements Factory<Context> {
  private final AppModule module;
  private final Provider<DorneviaApp> appProvider;

  public ProvideContextFactory(AppModule module, Provider<DorneviaApp> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public Context get() {
    return provide(module, appProvider);
  }

  /**
   * Each call fetches a DorneviaApp from the provider and passes it to the module, so nothing is
   * cached here.
   */
  public static Context provide(AppModule module, Provider<DorneviaApp> appProvider) {
    return proxyProvideContext(module, appProvider.get());
  }

  public static ProvideContextFactory create(AppModule module, Provider<DorneviaApp> appProvider) {
    return new ProvideContextFactory(module, appProvider);
  }

  public static Context proxyProvideContext(AppModule instance, DorneviaApp app) {
    // Dagger's checkNotNull throws a NullPointerException with this message if the module returns
    // null, so callers never receive a null Context.
    return Preconditions.checkNotNull(instance.provideContext(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
