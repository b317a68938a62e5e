/*
 * Supplies TaggingRepository through Dagger's Factory interface, using IpTaggingModule and an
 * Android Context taken from a provider. get and provide route to provideFromProvider, which
 * fetches the context each time, and then to proxyProvidesTaggingRepo, which builds a new
 * repository and throws if the module returns null.
 */
package com.dornevia.falcon.interactivepersonalization.di;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import android.content.Context;

import com.dornevia.falcon.interactivepersonalization.tagging.TaggingRepository;

public final class TaggingRepositoryFactory implements Factory<TaggingRepository> {

  private final IpTaggingModule module;

  /**
   * Queried on every get, so each repository is built on the context this provider returns at that
   * moment.
   */
  private final javax.inject.Provider<Context> contextProvider;

  public TaggingRepositoryFactory(final IpTaggingModule module,
      final javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override public TaggingRepository get() {
    return provide();
  }

  public TaggingRepository provide() {
    return provideFromProvider(module, contextProvider);
  }

  public static TaggingRepository provideFromProvider(IpTaggingModule module,
      javax.inject.Provider<Context> contextProvider) {
    return proxyProvidesTaggingRepo(module, contextProvider.get());
  }

  public static TaggingRepositoryFactory create(final IpTaggingModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new TaggingRepositoryFactory(module, contextProvider);
  }

  /**
   * Callers that already hold a Context can use this directly; the module builds a new repository
   * per call and only the result is null-checked.
   */
  public static TaggingRepository proxyProvidesTaggingRepo(IpTaggingModule module,
      Context context) {
    return checkNotNull(module.providesTaggingRepo(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
