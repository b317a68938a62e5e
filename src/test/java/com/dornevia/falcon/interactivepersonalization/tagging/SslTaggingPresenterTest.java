/*
 * Drives SslTaggingPresenter with proxy stubs of its parent presenter and view, plus a
 * TaggingRepository on the Robolectric application. Each test then checks the IpTag the presenter
 * hands to the parent's onTaggingCompleted when Next is clicked. Actions are ignored until an
 * environment is chosen, tapping a chosen item again deselects it, and nextVisibility follows
 * whether an environment is set.
 */
package com.dornevia.falcon.interactivepersonalization.tagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornevia.falcon.interactivepersonalization.di.IpParentContract;
import com.dornevia.falcon.service.storage.model.IpTag;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One environment, then any actions; the tag handed to the session. */
@RunWith(RobolectricTestRunner.class)
public class SslTaggingPresenterTest {
  /**
   * Set by the parent stub from the argument of onTaggingCompleted.
   */
  private IpTag handedOver;

  private final SslTaggingPresenter presenter = new SslTaggingPresenter(
      stub(IpParentContract.Presenter.class), new TaggingRepository(RuntimeEnvironment.getApplication()));

  @Test
  public void actionsCountOnlyAfterAnEnvironmentAndTheFirstIsTheAction() {
    presenter.attachView(stub(SslTaggingContract.View.class));
    presenter.onActionSelected("ssl_action_music"); // still disabled
    assertFalse(presenter.nextVisibility().getValue());

    presenter.onEnvironmentSelected("ssl_environment_car");
    presenter.onActionSelected("ssl_action_tv");
    presenter.onActionSelected("ssl_action_phone");
    presenter.onActionSelected("ssl_action_conversation");
    presenter.onActionSelected("ssl_action_phone"); // tapped again: off
    assertTrue(presenter.nextVisibility().getValue());
    presenter.onNextClicked();

    // Phone was toggled off, leaving tv and then conversation in tap order. The later one,
    // conversation, is the action and comes right after the environment in tags, with tv last.
    assertEquals("ssl_environment_car", handedOver.environment);
    assertEquals("ssl_action_conversation", handedOver.action);
    assertEquals(Arrays.asList("ssl_environment_car", "ssl_action_conversation", "ssl_action_tv"), handedOver.tags);
  }

  @Test
  public void tappingTheChosenEnvironmentAgainClearsEverything() {
    presenter.attachView(stub(SslTaggingContract.View.class));
    presenter.onEnvironmentSelected("ssl_environment_home");
    presenter.onActionSelected("ssl_action_music");
    // Tapping the environment again deselects it and drops music too, so Next is hidden and the
    // relaxing tap is ignored. Next still hands over a tag, with blank environment and action and
    // no tags.
    presenter.onEnvironmentSelected("ssl_environment_home");
    assertFalse(presenter.nextVisibility().getValue());
    presenter.onActionSelected("ssl_action_relaxing"); // disabled again
    presenter.onNextClicked();

    assertEquals("", handedOver.environment);
    assertEquals("", handedOver.action);
    assertTrue(handedOver.tags.isEmpty());
  }

  @SuppressWarnings("unchecked")
  private <T> T stub(Class<T> type) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
      if (method.getName().equals("onTaggingCompleted")) {
        handedOver = (IpTag) args[0];
      }
      // Boolean methods answer false here, and every other method gets null, which suits void and
      // reference returns.
      return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
    });
  }
}
