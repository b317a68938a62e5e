/*
 * Concrete binding that shows a VolumeMeterFragment's label in a text view and drives the root
 * frame's visibility from its volume field. The two observable fields occupy local slots 0 and 1,
 * and each has its own dirty bit. A change to one field re-reads only that field, while a new
 * fragment or a full invalidate re-reads both.
 */
package com.dornevia.falcon.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

public class VolumeControlBindingImpl extends VolumeControlBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdMap = null;
    /**
     * The root frame in slot 0, whose visibility comes from the volume value.
     */
    @NonNull
    private final android.widget.FrameLayout framelayout;
    /**
     * The only other view, slot 1, which shows the label.
     */
    @NonNull
    private final android.widget.TextView textview;
    // 0x1: volumeControl.label, 0x2: volumeControl.volume, 0x4: volumeControl, 0x8: invalidate all
    private long dirtyFlags = -1L;

    public VolumeControlBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots and no id map, so both views are found through binding tags, hence
        // setTag(null) on each.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, includedLayouts, viewIdMap));
    }

    private VolumeControlBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 2 gives the label slot 0 and the volume slot 1, matching the
        // cases in onFieldChange.
        super(bindingComponent, root, 2);
        this.framelayout = ((android.widget.FrameLayout) bindings[0]);
        this.framelayout.setTag(null);
        this.textview = ((android.widget.TextView) bindings[1]);
        this.textview.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Marks all bindings as dirty and requests a rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 2, the id setVolumeControl announces, is accepted.
        if (2 == variableId) {
            setVolumeControl((com.dornevia.falcon.controls.volumecontrol.VolumeMeterFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setVolumeControl(@Nullable com.dornevia.falcon.controls.volumecontrol.VolumeMeterFragment VolumeControl) {
        this.volumeControl = VolumeControl;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onLabelChanged((ObservableField<java.lang.String>) object, fieldId);
            case 1:
                // Each case casts to the field type that executeBindings registered in that slot.
                return onLevelChanged((ObservableField<java.lang.Integer>) object, fieldId);
        }
        return false;
    }

    private boolean onLabelChanged(ObservableField<java.lang.String> VolumeControlLabel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Sets bit 0x2 for volume changes; fieldId values other than 0 are ignored.
     */
    private boolean onLevelChanged(ObservableField<java.lang.Integer> VolumeControlLevel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int javaLangIntegerVisibility = 0;
        java.lang.String VolumeControlLabelGet = null;
        com.dornevia.falcon.controls.volumecontrol.VolumeMeterFragment volumeControl = this.volumeControl;

        if ((dirtyFlags & 0xfL) != 0) {

            // 0xd is 0x8|0x4|0x1, so the label is re-read on a full invalidate, a new fragment or
            // a label change, but not on a volume-only change.
            if ((dirtyFlags & 0xdL) != 0) {

                // read VolumeControl.label
                androidx.databinding.ObservableField<java.lang.String> VolumeControlLabel = null;
                if (volumeControl != null) {
                    VolumeControlLabel = volumeControl.label;
                }

                updateRegistration(0, VolumeControlLabel);

                if (VolumeControlLabel != null) {
                    // read VolumeControl.label.get()
                    VolumeControlLabelGet = VolumeControlLabel.get();
                }
            }

            // 0xe is 0x8|0x4|0x2. For example, a volume set leaves the flags at 0x2, which passes
            // here but fails 0xd, so only the visibility is updated.
            if ((dirtyFlags & 0xeL) != 0) {

                // read VolumeControl.volume
                androidx.databinding.ObservableField<java.lang.Integer> VolumeControlVolume = null;
                if (volumeControl != null) {
                    VolumeControlVolume = volumeControl.volume;
                }

                updateRegistration(1, VolumeControlVolume);

                // read (VolumeControl.volume).get()
                java.lang.Integer VolumeControlVolumeGet = null;
                // A null field or null value leaves the Integer null, and safeUnbox turns that
                // into 0.
                if (VolumeControlVolume != null) {
                    VolumeControlVolumeGet = VolumeControlVolume.get();
                }

                // read safeUnbox((VolumeControl.volume).get())
                javaLangIntegerVisibility = androidx.databinding.ViewDataBinding.safeUnbox(VolumeControlVolumeGet);
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // The unboxed volume value goes straight to setVisibility, so with no fragment the
            // frame gets 0, which is View.VISIBLE.
            this.framelayout.setVisibility(javaLangIntegerVisibility);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // This shares the 0xd mask with the label read, so the text is set exactly when the
            // label was re-read, and with null if no label field exists.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textview, VolumeControlLabelGet);
        }
    }
}
