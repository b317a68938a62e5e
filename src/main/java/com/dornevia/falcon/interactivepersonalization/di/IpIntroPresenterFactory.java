/*
 * Supplies intro presenters through Dagger's Factory interface. Each get goes through provide and
 * provideFromProvider, which fetches a parent presenter from its provider, and then to
 * proxyProvidesIpIntroPresenter, where IpChildModule builds the presenter, attaches the parent
 * through its setter and returns it. A null result is rejected with an exception, so every get
 * returns a new presenter already linked to a parent.
 */
package com.dornevia.falcon.interactivepersonalization.di;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import com.dornevia.falcon.interactivepersonalization.intro.IpIntroPresenter;

public final class IpIntroPresenterFactory implements Factory<IpIntroPresenter> {

  private final IpChildModule module;

  /**
   * Queried on every get, so each intro presenter is linked to whatever parent the provider
   * returns at that time.
   */
  private final javax.inject.Provider<IpParentContract.Presenter> ipParentPresenterProvider;

  public IpIntroPresenterFactory(final IpChildModule module,
      final javax.inject.Provider<IpParentContract.Presenter> ipParentPresenterProvider) {
    this.module = module;
    this.ipParentPresenterProvider = ipParentPresenterProvider;
  }

  @Override public IpIntroPresenter get() {
    return provide();
  }

  public IpIntroPresenter provide() {
    return provideFromProvider(module, ipParentPresenterProvider);
  }

  public static IpIntroPresenter provideFromProvider(IpChildModule module,
      javax.inject.Provider<IpParentContract.Presenter> ipParentPresenterProvider) {
    return proxyProvidesIpIntroPresenter(module, ipParentPresenterProvider.get());
  }

  public static IpIntroPresenterFactory create(final IpChildModule module,
      javax.inject.Provider<IpParentContract.Presenter> ipParentPresenterProvider) {
    return new IpIntroPresenterFactory(module, ipParentPresenterProvider);
  }

  /**
   * Callers that already hold a parent presenter can call this directly and still get the same
   * null check on the result.
   */
  public static IpIntroPresenter proxyProvidesIpIntroPresenter(IpChildModule module,
      IpParentContract.Presenter ipParentPresenter) {
    return checkNotNull(module.providesIpIntroPresenter(ipParentPresenter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
