/*
 * Drives the FAQ screen. Once it is shown, it sets the toolbar title and fills the rec_faq list
 * with an adapter built from FaqList data. As the adapter's click listener, it scrolls the list
 * when the last question is opened. The companion's bind creates this view model and mounts the
 * fragment.
 */
package com.dornevia.falcon.features.faq;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.features.faq.faqlist.FaqAdapter;
import com.dornevia.falcon.features.faq.faqlist.manager.ScrollDurationLinearLayoutManager;
import com.dornevia.falcon.model.FaqList;

public final class FaqVm extends BaseViewModel implements FaqAdapter.OnItemClick {
  private final Context context;
  /**
   * Assigned only in onShow; the scroll callback can rely on it because the adapter that fires the
   * callback is created in onShow.
   */
  private RecyclerView recyclerView;

  public FaqVm(ScreenView model, int layoutId, BaseFragment fragment) {
    super(model, layoutId, fragment);
    this.context = model.getBaseContext();
  }

  @Override public void onShow() {
    configureToolbar(true, R.string.general_faq);
    recyclerView = view.findViewById(R.id.rec_faq);

    recyclerView.setLayoutManager(new ScrollDurationLinearLayoutManager(context));
    recyclerView.setAdapter(new FaqAdapter(context, FaqList.faqDataList(context), this));
  }

  @Override
  public void onHide() {

  }

  /**
   * The adapter passes its row count after the answers were inserted, so the scroll aims at the
   * end of the list.
   */
  @Override public void onLastQuestionExpendClick(int position) {
    // Wait briefly so the inserted answers are laid out before scrolling
    recyclerView.postDelayed(() -> {
      recyclerView.smoothScrollToPosition(position);
    }, 200);
  }

  public static final Companion companion = new Companion();

  public static final class Companion {
    private Companion() {}

    // Attaches a new FaqVm to the fragment and adds the fragment to the placeholder
    public void bind(ScreenView model, int layoutId, BaseFragment fragment) {
      fragment.setViewModel(new FaqVm(model, layoutId, fragment));

      // commitNow runs the transaction synchronously, so the view model set above is already
      // attached when the fragment creates its view.
      model.getSupportFragmentManager().beginTransaction().add(R.id.placeholder, fragment, "vm_fragment").commitNow();
    }
  }
}
