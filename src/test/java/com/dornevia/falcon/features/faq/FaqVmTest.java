/*
 * Robolectric test that opens the FAQ from the drawer and finds the eleventh question. It taps the
 * question, checks that the next row shows that question's Android answer, and checks that back
 * finishes the screen.
 */
package com.dornevia.falcon.features.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.features.DemoHome;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqVmTest {

  /** FAQ from the drawer; the find-my-hearing-aids question opens its own answer; back goes home. */
  @Test
  public void questionOpensItsAnswer() throws Exception {
    Activity home = DemoHome.start();
    Activity faq = DemoHome.drawer(home, R.string.general_faq);
    RecyclerView list = faq.findViewById(R.id.rec_faq);
    int question = 10; // the eleventh question
    // RecyclerView binds only the rows near the visible area. The list is therefore scrolled and
    // the looper run before the holder is looked up; otherwise findViewHolderForAdapterPosition
    // can return null.
    list.scrollToPosition(question);
    AppHost.advance(100);
    RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(question);
    // texts joins entries with " | ". Removing the separators leaves the row's text as one string,
    // which is compared whole.
    assertEquals(faq.getString(R.string.faq_findmyha_title), DemoHome.texts(row.itemView).replace(" | ", ""));

    row.itemView.performClick();
    AppHost.advance(600);
    // After the tap, the answer is expected at the next adapter position, 10 + 1 = 11.
    list.scrollToPosition(question + 1);
    AppHost.advance(100);
    assertEquals(faq.getString(R.string.faq_findmyha_text_android), DemoHome.texts(
        list.findViewHolderForAdapterPosition(question + 1).itemView).replace(" | ", ""));

    faq.onBackPressed();
    assertTrue(faq.isFinishing());
  }
}
