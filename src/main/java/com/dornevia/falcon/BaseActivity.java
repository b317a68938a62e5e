/*
 * Base for the app's activities. It wraps the base context with Calligraphy, fetches a Navigator
 * through the application's getSystemService on creation, and holds observable connection and
 * visibility fields plus a suspended flag for subclasses. While an activity is in the foreground
 * the system sound stream is muted: onResume mutes it and onPause unmutes it, each only when the
 * ringer is in normal mode. navigateHomeIfDex sends an analytics event, then leaves the screen if
 * the screen named in the launching intent asks for that.
 */
package com.dornevia.falcon;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.ObservableField;

import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.feature.NavigationHandle;
import com.dornevia.falcon.feature.Navigator;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;

import java.util.Objects;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String logTag = "j";
    protected NavigationHandle component;
    private boolean suspended = false;
    protected Navigator connectionService;
    /**
     * Starts as an empty field whose get() returns null; only the PersistableBundle variant of
     * onCreate replaces it with a new field holding NotConnected.
     */
    protected ObservableField<ConnectionState> connectionState = new ObservableField<>();
    private final ObservableField<Boolean> visibleState = new ObservableField<>(Boolean.valueOf(true));

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        this.connectionState = new ObservableField<>(ConnectionState.NotConnected);
    }

    @Override
    @CallSuper
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up under Navigator.TAG on the application object rather than on this activity;
        // the field is null until this onCreate has run.
        this.connectionService = ((Navigator) DorneviaApp.getInstance().getSystemService(Navigator.TAG));
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    public boolean getSuspended() {
        return this.suspended;
    }

    public ObservableField<Boolean> getVisibleState() {
        return this.visibleState;
    }

    public Navigator getConnectionService() {
        return this.connectionService;
    }

    public boolean navigateHomeIfDex(HearingAidProgram program) {
        Screen screen = Screen.valueOf(getIntent().getStringExtra("ScreenExtra"));

        // The analytics event is sent on every call, before and regardless of the navigation
        // decision.
        AnalyticsEvent.enteredDex(program).send();
        if (screen.isNavigateToHomeScreenWhenDex()) {
            // FeaturesActivity is closed with finish(); any other activity goes through
            // onBackPressed so its own back handling runs. Both paths return true.
            if ((this instanceof FeaturesActivity)) {
                finish();
            } else {

                onBackPressed();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Unmuting before the superclass pause restores the system stream whenever the activity
        // leaves the foreground.
        setRingerMuted(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        setRingerMuted(true);
        super.onResume();
    }

    // Only touches the system stream while the ringer is in normal mode.
    private void setRingerMuted(boolean muted) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (Objects.requireNonNull(audioManager).getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        // Older versions than M use setStreamMute instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } else {

            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, muted);
        }
    }
}
