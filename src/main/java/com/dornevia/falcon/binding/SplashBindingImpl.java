/*
 * Concrete binding for the splash layout that shows the presenter's observable text in titleText.
 * setModel and changes to that text field set dirty bits. executeBindings then re-reads the text
 * and calls setText once any bit is set.
 */
package com.dornevia.falcon.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.dornevia.dua.R;
import com.dornevia.falcon.connection.device.ConnectingPresenter;

public class SplashBindingImpl extends SplashBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts logoStatic = null;
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // The logo has no expressions, so it is found by id and placed in slot 2, which becomes
        // iconImage.
        viewIdMap.put(R.id.logo_splash_image_view, 2);
    }

    // 0x1: model.text, 0x2: model, 0x4: invalidate all
    private long dirtyFlags = -1L;

    public SplashBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots hold the root container, the tagged titleText and the logo.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, logoStatic, viewIdMap));
    }

    private SplashBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves slot 0 for model.text; the casts follow the base
        // constructor's order, titleText first, even though container is slot 0.
        super(bindingComponent, root, 1,
                (android.widget.TextView) bindings[1],
                (android.widget.ImageView) bindings[2],
                (android.widget.FrameLayout) bindings[0]
        );

        // Only the views found through binding tags have their tags cleared; the logo, found by
        // id, keeps its own tag.
        titleText.setTag(null);
        container.setTag(null);

        setRootTag(root);

        invalidateAll();
    }

    /**
     * Marks all bindings as dirty and requests a rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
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
        // Accepts only variable id 3, the id setModel announces; other ids return false.
        if (3 == variableId) {
            setModel((ConnectingPresenter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable ConnectingPresenter Model) {
        this.model = Model;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }

        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onTitleChanged((ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }

    /**
     * Named for the title, but it handles the model.text field registered in slot 0; only fieldId
     * 0 sets bit 0x1 and asks for a rebind.
     */
    private boolean onTitleChanged(ObservableField<java.lang.String> ConnectionStatus, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String titleTextGet = null;
        com.dornevia.falcon.connection.device.ConnectingPresenter connectingPresenter = this.model;

        if ((dirtyFlags & 0x7L) != 0) {

            // read model.text
            androidx.databinding.ObservableField<java.lang.String> modelText = null;
            if (connectingPresenter != null) {
                modelText = connectingPresenter.text;
            }

            // Slot 0 now follows whichever text field the current presenter holds, so that field's
            // set calls reach onFieldChange.
            updateRegistration(0, modelText);

            if (modelText != null) {
                // read model.text.get()
                titleTextGet = modelText.get();
            }
        }
        // This uses the same 0x7 mask as the read above, so any dirty bit rewrites titleText, with
        // null text when no presenter or field is present.
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, titleTextGet);
        }
    }
}
