/*
 * Supplies tagging presenters through Dagger's Factory interface by combining a parent presenter
 * and a TaggingRepository. get and provide route to provideFromProviders, which fetches both
 * dependencies from their providers on each request, and then to proxyProvidesSslTaggingPresenter,
 * which has IpChildModule build the presenter and throws if the result is null. Each get therefore
 * returns a new presenter.
 */
package com.dornevia.falcon.interactivepersonalization.di;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import com.dornevia.falcon.interactivepersonalization.tagging.SslTaggingContract;
import com.dornevia.falcon.interactivepersonalization.tagging.TaggingRepository;

public final class SslTaggingPresenterFactory implements Factory<SslTaggingContract.Presenter> {

  private final IpChildModule module;

  private final javax.inject.Provider<IpParentContract.Presenter> ipParentPresenterProvider;

  /**
   * Read once per get, so whether several presenters share one repository depends entirely on what
   * this provider returns.
   */
  private final javax.inject.Provider<TaggingRepository> tagRepositoryProvider;

  public SslTaggingPresenterFactory(final IpChildModule module,
      final javax.inject.Provider<IpParentContract.Presenter> ipParentPresenterProvider,
      final javax.inject.Provider<TaggingRepository> tagRepositoryProvider) {
    this.module = module;
    this.ipParentPresenterProvider = ipParentPresenterProvider;
    this.tagRepositoryProvider = tagRepositoryProvider;
  }

  @Override public SslTaggingContract.Presenter get() {
    return provide();
  }

  public SslTaggingContract.Presenter provide() {
    return provideFromProviders(module, ipParentPresenterProvider, tagRepositoryProvider);
  }

  public static SslTaggingContract.Presenter provideFromProviders(IpChildModule module,
      javax.inject.Provider<IpParentContract.Presenter> ipParentPresenterProvider,
      javax.inject.Provider<TaggingRepository> tagRepositoryProvider) {
    // The parent is fetched before the repository; if the parent provider throws, the repository
    // is never requested and no presenter is built.
    return proxyProvidesSslTaggingPresenter(module, ipParentPresenterProvider.get(), tagRepositoryProvider.get());
  }

  public static SslTaggingPresenterFactory create(final IpChildModule module,
      javax.inject.Provider<IpParentContract.Presenter> ipParentPresenterProvider,
      javax.inject.Provider<TaggingRepository> tagRepositoryProvider) {
    return new SslTaggingPresenterFactory(module, ipParentPresenterProvider, tagRepositoryProvider);
  }

  /**
   * A direct path for callers holding both dependencies; only the built presenter is null-checked
   * here, not the parent or the repository.
   */
  public static SslTaggingContract.Presenter proxyProvidesSslTaggingPresenter(IpChildModule module,
      IpParentContract.Presenter ipParentPresenter, TaggingRepository repo) {
    return checkNotNull(module.providesSslTaggingPresenter(ipParentPresenter, repo), "Cannot return null from a non-@Nullable @Provides method");
  }
}
