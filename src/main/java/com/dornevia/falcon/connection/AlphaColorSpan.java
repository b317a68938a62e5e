/*
 * Colors text with the stored RGB and an alpha that can be changed after creation. An animator can
 * fade single characters by calling setAlpha, and the next draw picks up the new value.
 */
package com.dornevia.falcon.connection;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

public class AlphaColorSpan extends ForegroundColorSpan {

    private int alpha;
    private int color;

    public AlphaColorSpan(int alpha, int color) {
        super(color);
        this.alpha = alpha;
        this.color = color;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(color);
        dest.writeFloat(alpha);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Draws with the alpha-adjusted color, not the color given to the superclass, so setAlpha
        // takes effect on the next draw.
        textPaint.setColor(getForegroundColor());
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getForegroundColor() {
        // The color's own alpha channel is replaced. For example, alpha 128 with white gives a
        // half-transparent white.
        return Color.argb(this.alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

}
