/*
 * Declares the injector type for IpActivity and the abstract builder that must be seeded with an
 * activity before build().
 */
package com.dornevia.falcon.interactivepersonalization.injection.contracts;

import dagger.android.AndroidInjector;

import com.dornevia.falcon.interactivepersonalization.ipparent.IpActivity;

public abstract class ActivityComponents {

    public interface Builder extends AndroidInjector<IpActivity> {

        abstract class AbstractBuilder extends AndroidInjector.Builder<IpActivity> {
        }
    }
}
