package com.dornevia.falcon.interactivepersonalization.injection.contracts;

import com.dornevia.falcon.interactivepersonalization.tagging.SslTaggingFragment;

/**
 * Builder contract for SslTaggingFragment; ActivitySubcomponent registers SslTaggingFragment.class
 * against a provider of AbstractBuilder.
 */
public abstract class TaggingComponents {

    public interface Builder extends a.a.b_2<SslTaggingFragment> {

        abstract class AbstractBuilder extends a.a.b_2.a_2<SslTaggingFragment> {
        }
    }
}
