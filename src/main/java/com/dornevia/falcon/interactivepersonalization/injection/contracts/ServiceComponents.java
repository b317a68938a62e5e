package com.dornevia.falcon.interactivepersonalization.injection.contracts;

import com.dornevia.falcon.interactivepersonalization.intro.IpIntroFragment;

/**
 * Builder contract for IpIntroFragment; ActivitySubcomponent registers IpIntroFragment.class
 * against a provider of AbstractBuilder.
 */
public abstract class ServiceComponents {

    public interface Builder extends a.a.b_2<IpIntroFragment> {

        abstract class AbstractBuilder extends a.a.b_2.a_2<IpIntroFragment> {
        }
    }
}
