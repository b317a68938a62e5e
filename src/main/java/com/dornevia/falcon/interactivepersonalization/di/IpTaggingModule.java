/*
 * Builds a new TaggingRepository on the Android Context the caller passes in each time it is
 * called.
 */
package com.dornevia.falcon.interactivepersonalization.di;

import android.content.Context;

import com.dornevia.falcon.interactivepersonalization.tagging.TaggingRepository;

public final class IpTaggingModule {

  public TaggingRepository providesTaggingRepo(Context context) {
    return new TaggingRepository(context);
  }

}
