/*
 * Adds analytics to the invitation sheet: a later choice sends the later event once, whether the
 * user taps Later or closes the sheet without tapping a tracked button. clickedView records a tap
 * so the dismiss listener can tell the two cases apart, and it is cleared after each dismissal.
 */
package com.dornevia.falcon.controls.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;

import com.dornevia.dua.R;
import com.dornevia.falcon.analytics.AnalyticsEvent;

public class TrackedSoundSenseInvitationSheet extends SoundSenseInvitationSheet {
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_later) {
                AnalyticsEvent.soundSenseInvitationLater().send();
            }
            clickedView = v;
            dismiss();
        }
    };
    private View clickedView;

    public TrackedSoundSenseInvitationSheet(@NonNull Context context) {
        super(context);

        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (clickedView == null) {
                    AnalyticsEvent.soundSenseInvitationLater().send();
                }
                clickedView = null;
            }
        });
    }

    @Override
    public void create() {
        super.create();

        // Replaces any listener set earlier on these two buttons with the tracking one.
        laterButton.setOnClickListener(clickListener);
        tryItButton.setOnClickListener(clickListener);
    }

    /**
     * Marks a view as clicked, so the next dismissal does not send the later event.
     */
    public void setClickedView(View clickedView) {
        this.clickedView = clickedView;
    }
}
