/*
 * Supplies child presenters through Dagger's Factory interface by pulling a parent presenter from
 * a provider and handing it to IpChildModule. get and provide delegate to the static
 * provideFromProvider, which fetches the parent on every call, and then to
 * proxyProvidesIpChildPresenter, which throws a NullPointerException with a fixed message if the
 * module returns null. Because the module constructs a new object each time, every get yields a
 * fresh presenter, and create is a static alternative to the constructor.
 */
package com.dornevia.falcon.interactivepersonalization.di;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import com.dornevia.falcon.interactivepersonalization.childfragment.IpChildContract;

public final class IpChildPresenterFactory implements Factory<IpChildContract.IpChildPresenter> {

  private final IpChildModule module;

  /**
   * Read on each get rather than once, so whatever this provider returns at that moment becomes
   * the new presenter's parent.
   */
  private final javax.inject.Provider<IpParentContract.Presenter> ipParentPresenterProvider;

  public IpChildPresenterFactory(final IpChildModule module,
      final javax.inject.Provider<IpParentContract.Presenter> ipParentPresenterProvider) {
    this.module = module;
    this.ipParentPresenterProvider = ipParentPresenterProvider;
  }

  @Override public IpChildContract.IpChildPresenter get() {
    return provide();
  }

  public IpChildContract.IpChildPresenter provide() {
    return provideFromProvider(module, ipParentPresenterProvider);
  }

  public static IpChildContract.IpChildPresenter provideFromProvider(IpChildModule module,
      javax.inject.Provider<IpParentContract.Presenter> ipParentPresenterProvider) {
    return proxyProvidesIpChildPresenter(module, ipParentPresenterProvider.get());
  }

  public static IpChildPresenterFactory create(final IpChildModule module,
      javax.inject.Provider<IpParentContract.Presenter> ipParentPresenterProvider) {
    return new IpChildPresenterFactory(module, ipParentPresenterProvider);
  }

  /**
   * Lets callers that already hold a parent presenter skip the provider; a null from the module
   * ends in an exception rather than a null result.
   */
  public static IpChildContract.IpChildPresenter proxyProvidesIpChildPresenter(IpChildModule module,
      IpParentContract.Presenter ipParentPresenter) {
    return checkNotNull(module.providesIpChildPresenter(ipParentPresenter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
