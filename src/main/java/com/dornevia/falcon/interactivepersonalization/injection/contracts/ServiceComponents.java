/*
 * Declares the injector type for IpIntroFragment and the abstract builder that must be seeded with
 * a fragment before build().
 */
package com.dornevia.falcon.interactivepersonalization.injection.contracts;

import dagger.android.AndroidInjector;

import com.dornevia.falcon.interactivepersonalization.intro.IpIntroFragment;

public abstract class ServiceComponents {

    public interface Builder extends AndroidInjector<IpIntroFragment> {

        abstract class AbstractBuilder extends AndroidInjector.Builder<IpIntroFragment> {
        }
    }
}
