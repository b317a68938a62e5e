/*
 * Declares the injector type for SslTaggingFragment and the abstract builder that must be seeded
 * with a fragment before build().
 */
package com.dornevia.falcon.interactivepersonalization.injection.contracts;

import dagger.android.AndroidInjector;

import com.dornevia.falcon.interactivepersonalization.tagging.SslTaggingFragment;

public abstract class TaggingComponents {

    public interface Builder extends AndroidInjector<SslTaggingFragment> {

        abstract class AbstractBuilder extends AndroidInjector.Builder<SslTaggingFragment> {
        }
    }
}
