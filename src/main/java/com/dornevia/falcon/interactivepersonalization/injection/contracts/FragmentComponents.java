/*
 * Declares the injector type for IpChildFragment and the abstract builder that must be seeded with
 * a fragment before build().
 */
package com.dornevia.falcon.interactivepersonalization.injection.contracts;

import dagger.android.AndroidInjector;

import com.dornevia.falcon.interactivepersonalization.childfragment.IpChildFragment;

public abstract class FragmentComponents {

    public interface Builder extends AndroidInjector<IpChildFragment> {

        abstract class AbstractBuilder extends AndroidInjector.Builder<IpChildFragment> {
        }
    }
}
