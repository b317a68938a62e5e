package com.dornevia.falcon.interactivepersonalization.injection.contracts;

import com.dornevia.falcon.interactivepersonalization.childfragment.IpChildFragment;

/**
 * Builder contract for IpChildFragment; ActivitySubcomponent registers IpChildFragment.class
 * against a provider of AbstractBuilder.
 */
public abstract class FragmentComponents {

    public interface Builder extends a.a.b_2<IpChildFragment> {

        abstract class AbstractBuilder extends a.a.b_2.a_2<IpChildFragment> {
        }
    }
}
