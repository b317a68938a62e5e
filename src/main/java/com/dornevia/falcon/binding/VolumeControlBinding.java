/*
 * Abstract binding base that holds one bindable VolumeMeterFragment; its subclass implements
 * setVolumeControl and pushes the fragment's label and volume fields into the layout's views.
 */
package com.dornevia.falcon.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dornevia.falcon.controls.volumecontrol.VolumeMeterFragment;

public abstract class VolumeControlBinding extends ViewDataBinding {
    @Bindable
    protected VolumeMeterFragment volumeControl;

    protected VolumeControlBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setVolumeControl(@Nullable VolumeMeterFragment volumeControl);
}
