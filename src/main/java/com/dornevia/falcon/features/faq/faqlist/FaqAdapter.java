/*
 * Shows a collapsible FAQ list. Items whose getExpanded() is true render as question rows, and the
 * items after each one, up to the next question, render as its answer rows. At first only
 * questions are visible. Tapping a question inserts or removes its answers in visibleItems and
 * questionPositions together and notifies the exact range so RecyclerView can animate it. Open
 * state is keyed by item index, so it survives row shifts, and the click handler tells the host
 * when the last question opens.
 */
package com.dornevia.falcon.features.faq.faqlist;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.dua.R;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.drawables.FadeAnimations;
import com.dornevia.falcon.features.faq.faqlist.holder.AnswerViewHolder;
import com.dornevia.falcon.features.faq.faqlist.holder.QuestionViewHolder;
import com.dornevia.falcon.features.faq.faqlist.model.FaqItem;

import java.util.ArrayList;
import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Full source list in order; each answer belongs to the nearest question before it.
   */
  private List<FaqItem> items = new ArrayList<>();
  private List<FaqItem> visibleItems = new ArrayList<>();
  /**
   * Parallel to visibleItems: for each visible row, the index of its item in items, answers
   * included. Example: items [Q0, A1, A2, Q3] gives [0, 3] with Q0 closed and [0, 1, 2, 3] with Q0
   * open.
   */
  private List<Integer> questionPositions = new ArrayList<>();
  /**
   * Keys are items indexes of open questions with value 1; a missing key means closed.
   */
  private SparseIntArray expandedStates = new SparseIntArray();
  /**
   * Number of answer rows currently shown across all open questions.
   */
  private int insertedCount = 0;
  /**
   * Snapshot of insertedCount taken before each toggle, used by getLastExpandedIndex.
   */
  private int offset = 0;

  private final OnItemClick listener;
  private final Context context;

  public interface OnItemClick {
    void onLastQuestionExpendClick(int position);
  }

  public FaqAdapter(Context context, List<FaqItem> faqItems, OnItemClick listener) {
    this.context = context;
    this.listener = listener;
    setItems(faqItems);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    // Type 0 gives a question row; 1 and any other value give an answer row.
    switch (i) {
      case 0:
        View question = LayoutInflater.from(context).inflate(R.layout.faq_question_item, viewGroup, false);
        return new QuestionViewHolder(question);
      case 1:
      default:
        View answer = LayoutInflater.from(context).inflate(R.layout.faq_answer_item, viewGroup, false);
        return new AnswerViewHolder(answer);
    }
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    switch (getItemViewType(position)) {
      case 0:
        bindQuestion((QuestionViewHolder) viewHolder, position);
        break;
      case 1:
        bindAnswer((AnswerViewHolder) viewHolder, position);
        break;
      default:
        break;
    }
  }

  @Override public int getItemCount() {
    return visibleItems == null ? 0 : visibleItems.size();
  }

  @Override public int getItemViewType(int position) {
    // Items with getExpanded() true are questions (type 0); all others are answers (type 1).
    return !visibleItems.get(position).getExpanded() ? 1 : 0;
  }

  private void bindQuestion(QuestionViewHolder holder, final int position) {
    int white = ContextCompat.getColor(context, android.R.color.white);
    int black = ContextCompat.getColor(context, android.R.color.black);
    int focused = ContextCompat.getColor(context, R.color.navigation_item_focused);
    int arrowColor = ContextCompat.getColor(context, R.color.faq_arrow_color);

    // A new listener is set on every bind. It reads getLayoutPosition() at click time because the
    // bound position goes stale once rows above it are inserted or removed.
    holder.getRootView().setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(android.view.View v) {
        if (FaqAdapter.this.toggleItem(holder.getLayoutPosition())) {
          holder.getArrowImage().animate().setDuration(500).rotation(-180);
          holder.getArrowImage().setColorFilter(white);
          FadeAnimations.animateColor(holder.getQuestionLayout(), white, focused);
          FadeAnimations.animateColor(holder.getQuestionText(), black, white);
          // The host is notified only when the tapped row is the last question.
          if (holder.getLayoutPosition() == FaqAdapter.this.getLastExpandedIndex()) {
            FaqAdapter.this.listener.onLastQuestionExpendClick(FaqAdapter.this.visibleItems.size());
          }
        } else {
          holder.getArrowImage().animate().setDuration(500).rotation(0);
          holder.getArrowImage().setColorFilter(arrowColor);
          FadeAnimations.animateColor(holder.getQuestionLayout(), focused, white);
          FadeAnimations.animateColor(holder.getQuestionText(), white, black);
        }
      }
    });

    holder.getQuestionText().setText(visibleItems.get(position).getText());
    // Sets final colors and rotation without animation so a recycled holder matches this
    // question's state.
    if (isExpanded(position)) {
      holder.getQuestionLayout().setBackgroundColor(focused);
      holder.getQuestionText().setTextColor(white);
      holder.getArrowImage().setColorFilter(white);
      holder.getArrowImage().setRotation(-180);
    } else {
      holder.getQuestionLayout().setBackgroundColor(white);
      holder.getQuestionText().setTextColor(black);
      holder.getArrowImage().setColorFilter(arrowColor);
      holder.getArrowImage().setRotation(0);
    }
  }

  private void bindAnswer(AnswerViewHolder holder, final int position) {
    holder.getAnswerText().setText(visibleItems.get(position).getText());
  }

  private void setItems(List<FaqItem> faqItems) {
    items = faqItems;
    List<FaqItem> filtered = new ArrayList<>();

    expandedStates.clear();
    questionPositions.clear();

    for (int i = 0; i < faqItems.size(); i++) {
      if (faqItems.get(i).getExpanded()) {
        questionPositions.add(i);
        filtered.add(faqItems.get(i));
      }
    }

    visibleItems = filtered;
    notifyDataSetChanged();
  }

  // Visible position of the last question, counting the rows shown before the last toggle
  private int getLastExpandedIndex() {
    // Example: items [Q0, A1, A2, Q3, A4] with nothing open gives 5 - 3 + 0 - 1 = 1, the row of
    // Q3.
    return (items.size() - countQuestions()) + offset - 1;
  }

  /**
   * Counts items whose getExpanded() is false, which are the answer items, so items.size() minus
   * this is the number of questions.
   */
  private int countQuestions() {
    int size = 0;

    for (FaqItem item : items) {
      if (!item.getExpanded()) {
        size++;
      }
    }

    return size;
  }

  private boolean toggleItem(int position) {
    boolean result;

    // Records the answer rows shown before this change so getLastExpandedIndex matches the layout
    // positions still reported during this click.
    offset = insertedCount;

    if (isExpanded(position)) {
      collapseItem(position);
      result = false;
    } else {
      expandItem(position);
      result = true;
    }

    return result;
  }

  private void expandItem(int position) {
    int realPosition = questionPositions.get(position);
    int insertedItems = 0;
    int nextPosition = position;

    // Walks the answers after the question until the next question or the end of the list, putting
    // each right after the previous one in both parallel lists. With items [Q0, A1, A2, Q3] and
    // position 0, A1 and A2 land at rows 1 and 2.
    for (int i = realPosition + 1;
        i < items.size() && !items.get(i).getExpanded();
        i++) {
      nextPosition++;
      insertedItems++;
      visibleItems.add(nextPosition, items.get(i));
      questionPositions.add(nextPosition, i);
    }

    insertedCount += insertedItems;

    // Notifies only after both lists are updated, so the item count already includes the new rows;
    // a question with no answers inserts zero rows.
    notifyItemRangeInserted(position + 1, insertedItems);
    // Keyed by item index, not by row, so questions opening above do not shift it.
    expandedStates.put(questionPositions.get(position), 1);

    // Reports the item's own getPosition() value rather than its row.
    AnalyticsEvent.faqAnswerOpened(items.get(realPosition).getPosition()).send();
  }

  private void collapseItem(int position) {
    // Each answer after this question is removed from row position + 1, and the next answer slides
    // into that row.
    int nextPosition = questionPositions.get(position) + 1;
    int removedItems = 0;

    for (; nextPosition < items.size() && !items.get(nextPosition).getExpanded();
         nextPosition++, removedItems++) {
      visibleItems.remove(position + 1);
      questionPositions.remove(position + 1);
    }

    insertedCount -= removedItems;

    notifyItemRangeRemoved(position + 1, removedItems);
    // questionPositions.get(position) is still this question's index, since only the rows after it
    // were removed.
    expandedStates.delete(questionPositions.get(position));
  }

  // Whether the question at this visible position currently shows its answers
  private boolean isExpanded(int position) {
    // Answer rows map to answer indexes, which are never keys, so they read as closed.
    return expandedStates.get(questionPositions.get(position), -1) >= 0;
  }
}
