/*
 * Base activity for the hearing aid screens. setContentView makes the window draw under a
 * transparent status bar, pushes the toolbar down by the status-bar offset and sets the title from
 * the manifest label. Observable fields hold mute, volume, connection state, program list,
 * selected program and device profile; refreshFromService reads them all from HaDeviceService and
 * picks which side to update from the connection state. It also shows one help dialog at a time
 * and builds an output-file bundle for photo capture, saving the file path.
 */
package com.dornevia.falcon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.databinding.ObservableField;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.controls.dialogs.HelpDialogFragment;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.model.ProfileValues;
import com.dornevia.falcon.service.DeviceServiceManager;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.util.DeviceUtil;
import com.dornevia.falcon.util.LocaleHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

@SuppressLint("Registered")
public class BaseHearingAidActivity extends BaseActivity {

    private static final String TAG = "a";
    /**
     * Last dialog shown by showDialog; dismissDialog clears it only if it was visible.
     */
    protected HelpDialogFragment dialog;
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public final ObservableField<Boolean> leftMuted = new ObservableField<>(false);
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public final ObservableField<Boolean> rightMuted = new ObservableField<>(false);
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public final ObservableField<ConnectionState2> connectionState2 = new ObservableField<>();
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public final ObservableField<ProfileValues> deviceInfo = new ObservableField<>();
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public ObservableField<HomeActivity.VolumeState> volume = new ObservableField<>(new HomeActivity.VolumeState(4, 4));
    protected final ObservableField<Boolean> leftActive = new ObservableField<>(false);
    protected final ObservableField<Boolean> rightActive = new ObservableField<>(false);
    /**
     * Replaced by the sound mixer level on each refreshFromService.
     */
    protected final ObservableField<Integer> volumeMax = new ObservableField<>(50);
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public ObservableField<HearingAidProgram> selectedDevice = new ObservableField<>();
    /**
     * Stays null until refreshFromService runs; getMainDevice and getDevice iterate it and throw
     * NullPointerException before then.
     */
    private final ObservableField<List<HearingAidProgram>> devices = new ObservableField<>();
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public ObservableField<HomeActivity.VolumeState> volumeSettings = new ObservableField<>(new HomeActivity.VolumeState(4, 4));
    /**
     * Path of the most recently created image file; each createPhotoBundle call overwrites it.
     */
    private String photoPath;

    /**
     * Place here every operation you need to perform on screen layout setting
     */
    @Override
    public void setContentView(final View view) {
        // Runs first so the toolbar exists when applyToolbarInset looks it up.
        super.setContentView(view);
        applyFullscreenUi();
        applyToolbarInset();
        setActivityTitle();
    }

    @Override
    protected void attachBaseContext(Context base) {
        if ("dornevia".equalsIgnoreCase("screenshots")) {
            super.attachBaseContext(LocaleHelper.applyLocale(base));
            Log.d(TAG, "attachBaseContext " + LocaleHelper.describeLocale(getResources()));
        } else {
            super.attachBaseContext(base);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ("dornevia".equalsIgnoreCase("screenshots")) {
            LocaleHelper.applyLocale(this);
            Log.d(TAG, "onConfigurationChanged: " + newConfig.locale.getLanguage());
        }
    }

    private void setActivityTitle() {
        // Apply activity title/label runtime so the language can be applied
        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            // A labelRes of 0 means no label is declared, so the current title is kept.
            if (activityInfo.labelRes != 0) {
                setTitle(activityInfo.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogDispatcher.error(TAG, e.getMessage(), e);
        }
    }

    /*
     * Adds the top content offset to the toolbar height and top padding,
     * so the toolbar extends under the status bar.
     */
    protected void applyToolbarInset() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Example: a toolbar 56 px high with 8 px top padding and a 24 px offset becomes 80 px
            // high with 32 px padding. Each call adds the offset again, so it should run once per
            // layout.
            int contentOffsetTop = DeviceUtil.getContentOffsetTop(getBaseContext());
            ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).height = toolbar.getLayoutParams().height + contentOffsetTop;
            toolbar.setPadding(
                    toolbar.getPaddingLeft(),
                    toolbar.getPaddingTop() + contentOffsetTop,
                    toolbar.getPaddingRight(),
                    toolbar.getPaddingBottom()
            );
            // Needed so the changed height in the layout params takes effect.
            toolbar.requestLayout();
        }
    }


    protected void refreshFromService() {
        HaDeviceService haDeviceService = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
        // The selected program is whatever getCurrentVolume returns.
        this.selectedDevice.set(haDeviceService.getCurrentVolume());
        this.devices.set(haDeviceService.getPrograms());
        this.connectionState2.set(haDeviceService.getConnectionFlowState());
        // Switching on a null enum throws NullPointerException, so the service must report a
        // connection state.
        switch (connectionState2.get()) {
            case RightOfOne:
            case RightOfTwo:
                // Only the right side's mute flag and volume change; the -1 for the left is
                // ignored because changeVolume2 is given RIGHT.
                changeMuted(Side.RIGHT, haDeviceService.isSideBonded(Side.RIGHT), leftMuted, rightMuted);
                changeVolume2(Side.RIGHT, -1, haDeviceService.getVolume(Side.RIGHT), this.volume);
                break;
            case LeftOfOne:
            case LeftOfTwo:
                changeMuted(Side.LEFT, haDeviceService.isSideBonded(Side.LEFT), leftMuted, rightMuted);
                changeVolume2(Side.LEFT, haDeviceService.getVolume(Side.LEFT), -1, this.volume);
                break;
            case TwoOfTwo:
                changeMuted(Side.LEFT, haDeviceService.isSideBonded(Side.LEFT), leftMuted, rightMuted);
                changeMuted(Side.RIGHT, haDeviceService.isSideBonded(Side.RIGHT), leftMuted, rightMuted);
                // With BOTH, changeVolume2 swaps in a new VolumeState only when a value is missing
                // or differs.
                changeVolume2(Side.BOTH, haDeviceService.getVolume(Side.LEFT), haDeviceService.getVolume(Side.RIGHT), this.volume);
                break;
            // Other states leave mute and volume as they were; volumeMax and deviceInfo below are
            // still refreshed.
            default:
                break;
        }
        volumeMax.set(haDeviceService.getSoundMixerLevel());
        ProfileValues deviceValues = ProfileValues.fromEncoded(haDeviceService.getSettings().getValues());
        deviceInfo.set(deviceValues);
    }

    public void onConnectionStateChanged(final Screen current, final ConnectionState2 state) {
        // Disconnected sends the user to the connection screen unless they are already on one of
        // the three listed screens; in that case, and for any other state, only the field is
        // updated.
        if (state.equals(ConnectionState2.Disconnected)
                && !current.equals(Screen.CONNECTION_GUIDE_FROM_CONNECTION_SCREEN)
                && !current.equals(Screen.FIND_MY_HA_FROM_CONNECTION_SCREEN)
                && !current.equals(Screen.INITIALIZATION_FAILED)) {
            connectionService.navigateTo(this, Screen.CONNECTION);
        } else {
            this.connectionState2.set(state);
        }
    }

    public boolean isSameDevice(HearingAidProgram deviceProgram) {
        return isDeviceId(deviceProgram.getProgramKey());
    }

    /**
     * False when nothing is selected; otherwise program keys are compared.
     */
    private boolean isDeviceId(int i) {
        HearingAidProgram deviceProgram = this.selectedDevice.get();
        return deviceProgram != null && deviceProgram.getProgramKey() == i;
    }

    public ObservableField<HearingAidProgram> getSelectedDeviceField() {
        // Fills the field lazily from the service on first access so bindings never see it empty
        // while a program is current.
        if (selectedDevice.get() == null) {
            HearingAidProgram currentVolume = getHearingAidService().getHaDeviceService().getCurrentVolume();
            selectedDevice.set(currentVolume);
        }
        return selectedDevice;
    }

    public HearingAidProgram getMainDevice() {
        for (HearingAidProgram deviceProgram : Objects.requireNonNull(devices.get())) {
            // Returns the program whose key is 100, or null if the list has none.
            if (deviceProgram.getProgramKey() == 100) {
                return deviceProgram;
            }
        }
        return null;
    }

    public ObservableField<List<HearingAidProgram>> getDevicesField() {
        return devices;
    }

    public HearingAidProgram getDevice(int id) {
        // Linear search that returns the first program with a matching key, or null.
        for (HearingAidProgram deviceProgram : getDevicesField().get()) {
            if (deviceProgram.getProgramKey() == id) {
                return deviceProgram;
            }
        }
        return null;
    }

    protected void changeVolume2(Side side, int volumeLeft, int volumeRight, ObservableField<HomeActivity.VolumeState> volume) {
        LogDispatcher.debug(TAG, "changeVolume(" + side.name() + ", " + volumeLeft + "," + volumeRight + ")");
        HomeActivity.VolumeState volumeState = volume.get();
        // LEFT and RIGHT change the held object in place, so set() receives the same reference.
        if (Side.LEFT.equals(side)) {
            volumeState.setLeftVolume(volumeLeft);
        }
        if (Side.RIGHT.equals(side)) {
            volumeState.setRightVolume(volumeRight);
        }
        if (Side.BOTH.equals(side)) {
            // Example: held (5, 5) and new (5, 6) differ, so a new state is built; equal values
            // keep the old object.
            if (volume.get() == null || volume.get().getRightVolume() == null || volume.get().getLeftVolume() == null) {
                volumeState = new HomeActivity.VolumeState(volumeLeft, volumeRight);
            } else if (volume.get().getRightVolume() != volumeRight || volume.get().getLeftVolume() != volumeLeft) {
                volumeState = new HomeActivity.VolumeState(volumeLeft, volumeRight);
            }
        }
        volume.set(volumeState);
        // ObservableField.set only notifies when the reference changes, so in-place edits need
        // this explicit call to reach bindings.
        volume.notifyChange();
    }

    protected void changeMuted(final Side side, final boolean muted, ObservableField<Boolean> left, ObservableField<Boolean> right) {
        LogDispatcher.debug(TAG, "changeMuted(" + side.name() + ", " + muted + ")");
        switch (side) {
            case LEFT:
                left.set(muted);
                break;
            case RIGHT:
                right.set(muted);
                break;
            // Covers BOTH: both flags are set to the same value.
            default:
                right.set(muted);
                left.set(muted);
                break;
        }
    }

    public void showDialog(HelpDialogFragment helpDialogFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Removing any fragment tagged "dialog" in the same transaction keeps at most one help
        // dialog on screen.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets the back button close the dialog.
        ft.addToBackStack(null);
        helpDialogFragment.show(ft, "dialog");
        this.dialog = helpDialogFragment;
    }

    public void dismissDialog() {
        if (this.dialog != null && this.dialog.isVisible()) {
            this.dialog.dismiss();
            // Runs the dismissal now instead of leaving it queued, before the reference is
            // dropped.
            getSupportFragmentManager().executePendingTransactions();
            this.dialog = null;
        }
    }

    private File createImageFile(int requestCode) throws IOException {
        // createTempFile adds a generated part between prefix and suffix, so repeated calls with
        // the same request code give distinct files.
        String imageFileName = "IMG_" + requestCode;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
        this.photoPath = image.getAbsolutePath();
        return image;
    }

    @Nullable
    public Bundle createPhotoBundle(int requestCode) {
        Bundle extras = null;
        File photoFile = null;
        try {
            photoFile = createImageFile(requestCode);
        } catch (IOException ex) {
            LogDispatcher.error("IOException", "IOException in photo file creation" + ": " + ex.getLocalizedMessage(), ex);
        }
        if (photoFile != null) {
            // The authority is the package name, so a FileProvider must be declared under that
            // authority or this call throws.
            Uri photoURI = FileProvider.getUriForFile(getBaseContext(),
                    getPackageName(),
                    photoFile);
            extras = new Bundle();
            // MediaStore.EXTRA_OUTPUT tells an image-capture intent where to write the full-size
            // photo.
            extras.putParcelable(MediaStore.EXTRA_OUTPUT, photoURI);
        }

        return extras;
    }

    public String getPhotoPath() {
        return this.photoPath;
    }

    public DeviceServiceManager getHearingAidService() {
        return DorneviaApp.getInstance().getHearingAidService();
    }

    public void applyFullscreenUi() {
        // Lets content draw behind a transparent status bar, which is why applyToolbarInset shifts
        // the toolbar down.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public boolean isConnectedForSide() {
        // Needs a non-null state and non-null active flags; one-sided states check only their
        // side, and TwoOfTwo needs both sides active.
        switch (this.connectionState2.get()) {
            case RightOfOne:
            case RightOfTwo:
                return this.rightActive.get();
            case LeftOfOne:
            case LeftOfTwo:
                return this.leftActive.get();
            case TwoOfTwo:
                return this.leftActive.get() && this.rightActive.get();
            default:
                return false;
        }
    }
}
