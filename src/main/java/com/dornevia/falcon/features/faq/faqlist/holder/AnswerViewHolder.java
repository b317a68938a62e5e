package com.dornevia.falcon.features.faq.faqlist.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.dua.R;

/**
 * Holds the answer row's text view. It is looked up once per inflated row so binding does not
 * repeat findViewById.
 */
public class AnswerViewHolder extends RecyclerView.ViewHolder {

    private final TextView answerText;

    /**
     * Public constructor
     *
     * @param itemView view type of object
     */
    public AnswerViewHolder(final View itemView) {
        super(itemView);
        answerText = itemView.findViewById(R.id.txt_answer);
    }

    /**
     * Gets answerText
     *
     * @return value of answerText
     */
    public TextView getAnswerText() {
        return answerText;
    }
}
