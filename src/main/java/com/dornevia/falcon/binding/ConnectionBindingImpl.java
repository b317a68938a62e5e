/*
 * Concrete binding for the connection screen that keeps statusText in step with the model's
 * statusMessage field and wires five option rows to model methods. Setters and observable change
 * callbacks only set bits in dirtyFlags and ask for a rebind. executeBindings later takes and
 * clears those bits under the lock, then updates just the views those bits cover. Each click
 * listener carries a fixed id, and onItemClick turns that id into one model call, doing nothing
 * while no model is set.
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
import com.dornevia.falcon.listeners.ClickListener;

public class ConnectionBindingImpl extends ConnectionBinding implements ClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps the ids of views with no binding expressions to slots in the bindings array. The map
     * starts at 6 because slots 0 to 5 hold the views located through binding tags. For example,
     * R.id.videoView fills slot 6, which becomes videoSurface.
     */
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.videoView, 6);
        viewIdMap.put(R.id.placeholder1, 7);
        viewIdMap.put(R.id.dornevia_logo, 8);
        viewIdMap.put(R.id.placeholder2, 9);
        viewIdMap.put(R.id.more_options_text, 10);
        viewIdMap.put(R.id.more_options_icon, 11);
        viewIdMap.put(R.id.dim_view, 12);
        viewIdMap.put(R.id.layout_more_menu, 13);
        viewIdMap.put(R.id.icon_enter, 14);
        viewIdMap.put(R.id.tv_enter_demo_mode, 15);
        viewIdMap.put(R.id.icon_connection_guide, 16);
        viewIdMap.put(R.id.tv_connection_guide, 17);
        viewIdMap.put(R.id.icon_location, 18);
        viewIdMap.put(R.id.tv_find_my_has, 19);
    }

    @Nullable
    private final android.view.View.OnClickListener moreOptionsClickListener;
    @Nullable
    private final android.view.View.OnClickListener activateClickListener;
    @Nullable
    private final android.view.View.OnClickListener findMyHasClickListener;
    @Nullable
    private final android.view.View.OnClickListener connectionGuideClickListener;
    @Nullable
    private final android.view.View.OnClickListener enterDemoModeClickListener;
    // 0x1: connection.status, 0x2: connection, 0x4: invalidate all
    private long dirtyFlags = -1L;

    public ConnectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills a 20-slot array, one slot for each view
        // the private constructor casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, includedLayouts, viewIdMap));
    }

    private ConnectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves slot 0 for the statusMessage observable; each cast
        // must match the view type found at that slot, or construction throws ClassCastException.
        super(bindingComponent, root, 1
                , (android.widget.RelativeLayout) bindings[0]
                , (android.view.View) bindings[12]
                , (android.widget.ImageView) bindings[16]
                , (android.widget.ImageView) bindings[14]
                , (android.widget.ImageView) bindings[18]
                , (android.widget.RelativeLayout) bindings[4]
                , (android.widget.RelativeLayout) bindings[3]
                , (android.widget.RelativeLayout) bindings[5]
                , (android.widget.LinearLayout) bindings[13]
                , (android.widget.LinearLayout) bindings[2]
                , (com.dornevia.widexui.navdrawer.TintImageView) bindings[11]
                , (android.widget.TextView) bindings[10]
                , (android.view.View) bindings[7]
                , (android.view.View) bindings[9]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[17]
                , (android.widget.TextView) bindings[15]
                , (android.widget.TextView) bindings[19]
                , (android.view.TextureView) bindings[6]
                , (android.widget.ImageView) bindings[8]
        );
        // These six views were located through binding tags, so their tags are cleared; setRootTag
        // then links the root view back to this binding.
        this.activateLayout.setTag(null);
        this.layoutConnectionGuide.setTag(null);
        this.layoutEnterDemoMode.setTag(null);
        this.layoutFindMyHas.setTag(null);
        this.moreOptionsLayout.setTag(null);
        this.statusText.setTag(null);
        setRootTag(root);
        // Listeners are built once here, and the ids 1 to 5 pair each one with a case in
        // onItemClick.
        moreOptionsClickListener = new ClickListener(this, 2);
        activateClickListener = new ClickListener(this, 1);
        findMyHasClickListener = new ClickListener(this, 5);
        connectionGuideClickListener = new ClickListener(this, 4);
        enterDemoModeClickListener = new ClickListener(this, 3);
        // Replaces the all-ones starting flags with the invalidate-all bit and schedules the first
        // bind, which attaches the listeners and sets the status text.
        invalidateAll();
    }

    /**
     * Marks all bindings as dirty and requests a rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning instead of OR-ing loses nothing, because 0x4 falls inside every mask
            // executeBindings tests.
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
        // Only variable id 3, the id setConnection announces, is accepted; any other id returns
        // false and leaves the model unchanged.
        if (3 == variableId) {
            setConnection((com.dornevia.falcon.connection.ConnectionViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setConnection(@Nullable com.dornevia.falcon.connection.ConnectionViewModel Connection) {
        this.connection = Connection;
        synchronized (this) {
            // OR-ing keeps a status bit that is already pending from onStatusChanged.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // The unchecked cast holds because executeBindings only ever registers the
                // statusMessage field in slot 0.
                return onStatusChanged((ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }

    private boolean onStatusChanged(ObservableField<java.lang.String> ConnectionStatus, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0 sets the status bit and returns true, which lets the library schedule
            // a rebind; other ids change nothing.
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
        // Copying and clearing the flags in one locked step means that a change arriving while
        // views update sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String ConnectionStatusGet = null;
        com.dornevia.falcon.connection.ConnectionViewModel connection = this.connection;

        // Mask 0x7 covers all three bits, so a status change (0x1), a new model (0x2) or a full
        // invalidate (0x4) each re-reads the text; with a null model the field is null and
        // statusText gets null text.
        if ((dirtyFlags & 0x7L) != 0) {

            // read Connection.status
            androidx.databinding.ObservableField<java.lang.String> ConnectionStatus = null;
            if (connection != null) {
                ConnectionStatus = connection.statusMessage;
            }

            // Registering the field found now in slot 0 makes later set calls on it reach
            // onFieldChange with localFieldId 0.
            updateRegistration(0, ConnectionStatus);

            if (ConnectionStatus != null) {
                // read Connection.status.get()
                ConnectionStatusGet = ConnectionStatus.get();
            }
        }
        // Listeners are attached only on a full invalidate, since the listener objects never
        // change after construction.
        if ((dirtyFlags & 0x4L) != 0) {
            this.activateLayout.setOnClickListener(this.activateClickListener);
            this.layoutConnectionGuide.setOnClickListener(this.connectionGuideClickListener);
            this.layoutEnterDemoMode.setOnClickListener(this.enterDemoModeClickListener);
            this.layoutFindMyHas.setOnClickListener(this.findMyHasClickListener);
            this.moreOptionsLayout.setOnClickListener(this.moreOptionsClickListener);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, ConnectionStatusGet);
        }
    }

    // Dispatches clicks by the source id given to each ClickListener
    @Override
    public final void onItemClick(int sourceId, android.view.View callbackArg_0) {
        com.dornevia.falcon.connection.ConnectionViewModel connection = this.connection;
        boolean connectionJavaLangObjectNull = false;
        // A null model turns every case into a no-op, so clicks that arrive before setConnection
        // are dropped.
        connectionJavaLangObjectNull = (connection) != (null);
        switch (sourceId) {
            // Id 1 comes from the listener on activateLayout and collapses the more menu; id 2
            // comes from the more-options row and expands it.
            case 1: {
                if (connectionJavaLangObjectNull) {
                    connection.collapseMoreMenu();
                }
                break;
            }
            case 2: {
                if (connectionJavaLangObjectNull) {
                    connection.expandMoreMenu();
                }
                break;
            }
            case 3: {
                if (connectionJavaLangObjectNull) {
                    connection.onDemoModeClicked();
                }
                break;
            }
            case 4: {
                if (connectionJavaLangObjectNull) {
                    connection.onConnectionGuideClicked();
                }
                break;
            }
            case 5: {
                if (connectionJavaLangObjectNull) {
                    connection.onFindMyHaClicked();
                }
                break;
            }
        }
    }
}
