package com.dornevia.falcon.features.faq.faqlist.model;

public class FaqItem {

    private boolean expanded;
    private String text;
    /**
     * -1 marks an item built without a position. Only the three-argument constructor sets a real
     * one.
     */
    private int position = -1;

    public FaqItem(String text, boolean expanded){
        this.text = text;
        this.expanded = expanded;
    }

    public FaqItem(String text, boolean expanded, int position) {
        this.text = text;
        this.expanded = expanded;
        this.position = position;
    }

    /**
     * Gets text
     *
     * @return value of text
     */
    public String getText() {
        return text;
    }

    /**
     * Gets expanded
     *
     * @return value of expanded
     */
    public boolean getExpanded() {
        return expanded;
    }

    /**
     * Gets position
     *
     * @return value of position
     */
    public int getPosition() {
        return position;
    }
}
