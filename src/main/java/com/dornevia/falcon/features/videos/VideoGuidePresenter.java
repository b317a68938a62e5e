/*
 * Lists three video guides. onShow sets the toolbar title, writes each row's duration text, makes
 * this presenter the click listener of all three rows and registers stateCallback on the selected
 * program. A click maps the row to an analytics event name and a video id from 1 to 3, sends the
 * event, and navigates to the video preview screen with that id. onHide removes the callback
 * again.
 */
package com.dornevia.falcon.features.videos;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.feature.Navigator;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.features.FeaturesScreen;

public class VideoGuidePresenter extends BaseViewModel implements View.OnClickListener {
    private final FeaturesScreen activity;


    /**
     * Attaches a new presenter to the fragment and adds the fragment to the screen.
     */
    public static void attach(ScreenView screen, int layoutId, BaseFragment fragment) {
        // The model is set before commitNow runs the transaction synchronously, so the fragment
        // already has it when added.
        VideoGuidePresenter model = new VideoGuidePresenter(screen, layoutId, fragment);
        fragment.setViewModel(model);
        screen.getSupportFragmentManager().beginTransaction()
                .add(R.id.placeholder, fragment, "vm_fragment")
                .commitNow();
    }

    private VideoGuidePresenter(ScreenView screen, int layoutId, BaseFragment fragment) {
        super(screen, layoutId, fragment);
        this.activity = (FeaturesScreen) screen;
    }


    @Override
    public void onShow() {
        configureToolbar(true, R.string.general_videoguides);

        TextView firstVideoDuration = view.findViewById(R.id.txt_first_video_duration);
        TextView secondVideoDuration = view.findViewById(R.id.txt_second_video_duration);
        TextView thirdVideoDuration = view.findViewById(R.id.txt_third_video_duration);

        // The localized label is prefixed to fixed mm:ss texts, giving for example "<label>:
        // 00:19" for the first row.
        String videoDuration = getContentView().getResources().getString(R.string.videoguides_duration);
        firstVideoDuration.setText(videoDuration + ": 00:19");
        secondVideoDuration.setText(videoDuration + ": 00:12");
        thirdVideoDuration.setText(videoDuration + ": 00:17");

        LinearLayout firstVideoLayout = view.findViewById(R.id.layout_video_one);
        LinearLayout secondVideoLayout = view.findViewById(R.id.layout_video_two);
        LinearLayout thirdVideoLayout = view.findViewById(R.id.layout_video_three);

        firstVideoLayout.setOnClickListener(this);
        secondVideoLayout.setOnClickListener(this);
        thirdVideoLayout.setOnClickListener(this);

        // Paired with the removal in onHide; both use the same stateCallback instance.
        activity.getSelectedProgram().addOnPropertyChangedCallback(stateCallback);
    }

    @Override
    public void onHide() {
        activity.getSelectedProgram().removeOnPropertyChangedCallback(stateCallback);
    }

    @Override
    public void onClick(View v) {
        int videoId;
        String event;

        // A view that is not one of the three rows gives id 0 and a null event name.
        switch (v.getId()) {
            case R.id.layout_video_one:
                event = "playing_video_battery";
                videoId = 1;
                break;

            case R.id.layout_video_two:
                event = "playing_video_on_off";
                videoId = 2;
                break;

            case R.id.layout_video_three:
                event = "playing_video_wax";
                videoId = 3;
                break;

            default:
                event = null;
                videoId = 0;
                break;
        }

        AnalyticsEvent.namedEvent(event).send();

        Navigator navigator = (Navigator) DorneviaApp.getInstance().getSystemService(Navigator.TAG);

        // The id goes into both this screen's intent and the navigation bundle under the same key.
        // VideoPreviewPresenter reads this key from its own view's intent and uses 1 when it is
        // absent.
        view.getIntent().putExtra("VideoPreviewFragment_EXTRA_VIDEO_ID_KEY", videoId);

        Bundle bundle = new Bundle();
        bundle.putInt("VideoPreviewFragment_EXTRA_VIDEO_ID_KEY", videoId);

        // The navigator takes an AppCompatActivity, so the view must be one.
        navigator.transitionTo((AppCompatActivity) view, Screen.VIDEO_PREVIEW, bundle);
    }
}
