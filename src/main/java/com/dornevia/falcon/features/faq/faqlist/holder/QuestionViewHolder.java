/*
 * Caches the child views of one FAQ question row so a RecyclerView adapter can bind the row
 * without looking views up again. The constructor resolves the arrow image, the question layout
 * and the question text by id from the inflated row and keeps the row itself. Each getter then
 * returns the reference found at construction.
 */
package com.dornevia.falcon.features.faq.faqlist.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.dua.R;

public class QuestionViewHolder extends RecyclerView.ViewHolder {

    private final ImageView arrowImage;
    private final RelativeLayout questionLayout;
    private final TextView questionText;
    private final View rootView;

    public QuestionViewHolder(final View itemView) {
        super(itemView);
        // Keeps the whole row so callers can reach it as well as its children.
        this.rootView = itemView;
        arrowImage = itemView.findViewById(R.id.img_arrow);
        questionLayout = itemView.findViewById(R.id.layout_question);
        questionText = itemView.findViewById(R.id.txt_question);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Gets arrowImage
     *
     * @return value of arrowImage
     */
    public ImageView getArrowImage() {
        return arrowImage;
    }

    /**
     * Gets questionLayout
     *
     * @return value of questionLayout
     */
    public RelativeLayout getQuestionLayout() {
        return questionLayout;
    }

    /**
     * Gets questionText
     *
     * @return value of questionText
     */
    public TextView getQuestionText() {
        return questionText;
    }
}
