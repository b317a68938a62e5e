/*
 * Builds the presenters for the child screens, each tied to the parent presenter the caller passes
 * in. The intro presenter is constructed with no arguments and given its parent afterwards through
 * a setter, while the other two take the parent in their constructors and the tagging presenter
 * also takes a repository.
 */
package com.dornevia.falcon.interactivepersonalization.di;

import com.dornevia.falcon.interactivepersonalization.intro.IpIntroPresenter;
import com.dornevia.falcon.interactivepersonalization.childfragment.IpChildContract;
import com.dornevia.falcon.interactivepersonalization.childfragment.IpChildPresenter;
import com.dornevia.falcon.interactivepersonalization.tagging.SslTaggingContract;
import com.dornevia.falcon.interactivepersonalization.tagging.SslTaggingPresenter;
import com.dornevia.falcon.interactivepersonalization.tagging.TaggingRepository;

public final class IpChildModule {

  public IpChildContract.IpChildPresenter providesIpChildPresenter(IpParentContract.Presenter ipParentPresenter) {
    return new IpChildPresenter(ipParentPresenter);
  }

  /**
   * Unlike the other two methods, this presenter receives its parent only through
   * setParentPresenter after construction, so the link exists only once this method has run to the
   * end.
   */
  public IpIntroPresenter providesIpIntroPresenter(IpParentContract.Presenter ipParentPresenter) {
    IpIntroPresenter presenter = new IpIntroPresenter();
    presenter.setParentPresenter(ipParentPresenter);
    return presenter;
  }

  public SslTaggingContract.Presenter providesSslTaggingPresenter(IpParentContract.Presenter ipParentPresenter, TaggingRepository repo) {
    return new SslTaggingPresenter(ipParentPresenter, repo);
  }

}
