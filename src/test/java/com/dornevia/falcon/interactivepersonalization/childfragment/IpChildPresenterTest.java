/*
 * Checks in which band of slider values IpChildPresenter names A, B or neither as better, and by
 * how much. Each probe builds a presenter on proxy stubs of its parent presenter and its view. The
 * view stub keeps whatever setPreferredProfileText received, and feedbackAt turns that into a
 * string the asserts can compare.
 */
package com.dornevia.falcon.interactivepersonalization.childfragment;

import static org.junit.Assert.assertEquals;

import com.dornevia.dua.R;
import com.dornevia.falcon.interactivepersonalization.di.IpParentContract;
import java.lang.reflect.Proxy;
import org.junit.Test;

/** The feedback the comparison page shows as the user moves the slider (0 A .. 50 .. 100 B). */
public class IpChildPresenterTest {
  /**
   * The last argument given to setPreferredProfileText, which is either a string resource id or a
   * String.
   */
  private Object shown;

  private String feedbackAt(int progress) {
    IpChildPresenter presenter = new IpChildPresenter(stub(IpParentContract.Presenter.class));
    presenter.attachView(stub(IpChildContract.IpChildView.class));
    presenter.applyProgressFeedback(progress);
    // The no-better resource id maps to "neither", and any other id gives "?", which no assertion
    // expects. A String is returned as it is.
    return shown instanceof Integer ? (shown.equals(R.string.ip_no_sound_profile_better) ? "neither" : "?")
        : (String) shown;
  }

  @Test
  public void theSliderBandsNameTheBetterSoundAndHowMuch() {
    // Boundaries checked: 49 to 51 neither, 33 to 48 A slightly, 17 to 32 A moderately, 16 and
    // below A much, 52 to 66 B slightly, 67 to 83 B moderately, 84 and up B much.
    assertEquals("neither", feedbackAt(49));
    assertEquals("neither", feedbackAt(51));
    assertEquals("ip_sound_profile_A_slightly_better", feedbackAt(48));
    assertEquals("ip_sound_profile_A_slightly_better", feedbackAt(33));
    assertEquals("ip_sound_profile_A_moderately_better", feedbackAt(32));
    assertEquals("ip_sound_profile_A_moderately_better", feedbackAt(17));
    assertEquals("ip_sound_profile_A_much_better", feedbackAt(16));
    assertEquals("ip_sound_profile_B_slightly_better", feedbackAt(52));
    assertEquals("ip_sound_profile_B_slightly_better", feedbackAt(66));
    assertEquals("ip_sound_profile_B_moderately_better", feedbackAt(67));
    assertEquals("ip_sound_profile_B_moderately_better", feedbackAt(83));
    assertEquals("ip_sound_profile_B_much_better", feedbackAt(84));
    assertEquals("ip_sound_profile_B_much_better", feedbackAt(100));
  }

  /** Records the feedback text the presenter sets; every other call does nothing. */
  @SuppressWarnings("unchecked")
  private <T> T stub(Class<T> type) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
      // The method is matched by name prefix, so every overload starting with
      // setPreferredProfileText is recorded.
      if (method.getName().startsWith("setPreferredProfileText")) {
        shown = args[0];
      }
      return method.getReturnType() == boolean.class ? Boolean.TRUE : null; // onboarding done
    });
  }
}
