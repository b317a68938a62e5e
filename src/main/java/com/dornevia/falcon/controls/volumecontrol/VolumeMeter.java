/*
 * Text view that exposes label and value as observable fields for data binding; setting a side
 * stores it and puts the side's string form into the label.
 */
package com.dornevia.falcon.controls.volumecontrol;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ObservableField;

import com.dornevia.falcon.service.hearigaids.config.side.Side;

public class VolumeMeter extends AppCompatTextView {

    /**
     * Public so a binding layout can observe it; it starts empty.
     */
    public ObservableField<String> label = new ObservableField<>("");
    public ObservableField<Integer> value = new ObservableField<>(0);
    private Side side;

    public VolumeMeter(Context context) {
        super(context);
    }

    public VolumeMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeMeter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSide(Side side) {
        this.side = side;
        // A null side throws here, since its string form is read.
        label.set(side.toString());
    }
}
