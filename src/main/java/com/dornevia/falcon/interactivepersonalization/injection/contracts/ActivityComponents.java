package com.dornevia.falcon.interactivepersonalization.injection.contracts;

import com.dornevia.falcon.interactivepersonalization.ipparent.IpActivity;

/**
 * Builder contract for IpActivity; AppComponent registers IpActivity.class against a provider of
 * AbstractBuilder.
 */
public abstract class ActivityComponents {

    public interface Builder extends a.a.b_2<IpActivity> {

        abstract class AbstractBuilder extends a.a.b_2.a_2<IpActivity> {
        }
    }
}
