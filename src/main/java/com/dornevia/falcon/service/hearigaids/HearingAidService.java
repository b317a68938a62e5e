/*
 * Abstract service base that wires up its collaborators when constructed: a DataModelImpl held as
 * the side connection, a DeviceNotifier bound to that same model as the event listener, and a
 * ProgramRepositoryImpl as the program controller. Setters let subclasses or tests replace each
 * piece afterwards. Device storage is attached later and forwarded to the repository. A static
 * helper classifies the connection from the usability and fitting mode of the left and right
 * devices.
 */
package com.dornevia.falcon.service.hearigaids;

import android.content.Intent;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.api.DataModel;
import com.dornevia.falcon.service.hearigaids.api.DataModelImpl;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.config.side.BinauralMode;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.notification.DeviceEventListener;
import com.dornevia.falcon.service.hearigaids.notification.DeviceNotifier;
import com.dornevia.falcon.service.hearigaids.notification.SuppressedNotifier;
import com.dornevia.falcon.service.hearigaids.state.store.ProgramRepository;
import com.dornevia.falcon.service.hearigaids.state.store.ProgramRepositoryImpl;
import com.dornevia.falcon.service.hearigaids.util.IntentFormatter;
import com.dornevia.falcon.service.storage.ServiceStorage;

public abstract class HearingAidService extends LoggingService {

    private static final String TAG = "o";
    private DataModel sideConnection;
    private DeviceEventListener stateObserver;
    private ServiceStorage deviceStorage;

    protected ProgramRepository controller;

    /**
     * initComponents is overridable and runs here, before any subclass field initializers, so an
     * override must not depend on subclass fields.
     */
    public HearingAidService() {
        initComponents();
    }

    protected void initComponents() {
        // On the first call from the constructor stateObserver is still null and this is skipped;
        // on a later call the outgoing listener is switched to a SuppressedNotifier before being
        // replaced.
        if (stateObserver != null) {
            stateObserver.setNotifier(new SuppressedNotifier());
        }
        DataModelImpl dataModel = new DataModelImpl();
        DeviceNotifier deviceNotifier = new DeviceNotifier(this);
        // The notifier and sideConnection share this one model instance, so notifier updates are
        // visible through getSideConnection.
        deviceNotifier.setDeviceStore(dataModel);
        applySettings(dataModel);
        setListener(deviceNotifier);
        // During construction deviceStorage has not been assigned, so unless getDeviceStorage is
        // overridden the repository starts with null storage until setDeviceStorage supplies it.
        applyMixer(new ProgramRepositoryImpl(getDeviceStorage()));
    }

    @Override
    public void sendBroadcast(Intent intent) {
        LogDispatcher.verbose(TAG, "sendBroadcast() | " + IntentFormatter.formatIntent(intent));
        super.sendBroadcast(intent);
    }

    public DataModel getSideConnection() {
        return sideConnection;
    }

    protected void applySettings(DataModel linkState) {
        sideConnection = linkState;
    }

    protected void setListener(DeviceEventListener listener) {
        this.stateObserver = listener;
    }

    public ProgramRepository getController() {
        return controller;
    }

    public void applyMixer(ProgramRepository controller) {
        this.controller = controller;
    }

    public ServiceStorage getDeviceStorage() {
        return deviceStorage;
    }

    public void setDeviceStorage(ServiceStorage deviceStorage) {
        this.deviceStorage = deviceStorage;
        // Storage is forwarded only to a ProgramRepositoryImpl; a repository installed through
        // applyMixer after this call does not receive the storage automatically.
        if(getController() instanceof ProgramRepositoryImpl) {
            ((ProgramRepositoryImpl)getController()).setStorage(this.deviceStorage);
        }
    }

    protected DeviceEventListener getStateObserver() {
        return stateObserver;
    }

    /**
     * Treats a null device as unusable, so callers may pass null for an absent side.
     */
    private static boolean isDeviceUsable(final HearingAidDevice device) {
        return null != device && device.isUsable();
    }

    public static ConnectionState2 getConnectionType(final HearingAidDevice leftDevice,
                                                   final HearingAidDevice rightDevice) {
        // Example: left usable with MONAURAL and right null gives LeftOfOne; left usable in
        // another mode gives LeftOfTwo; both usable gives TwoOfTwo; neither gives the Disconnected
        // default. Fitting mode is read only from the single usable device.
        ConnectionState2 result = ConnectionState2.Disconnected;
        final boolean leftUsable = isDeviceUsable(leftDevice);
        final boolean rightUsable = isDeviceUsable(rightDevice);
        if (leftUsable && rightUsable) {
            result = ConnectionState2.TwoOfTwo;
        } else if (leftUsable) {
            if (leftDevice.getFittingMode().equals(BinauralMode.MONAURAL)) {
                result = ConnectionState2.LeftOfOne;
            } else {
                result = ConnectionState2.LeftOfTwo;
            }
        } else if (rightUsable) {
            if (rightDevice.getFittingMode().equals(BinauralMode.MONAURAL)) {
                result = ConnectionState2.RightOfOne;
            } else {
                result = ConnectionState2.RightOfTwo;
            }
        }
        return result;
    }

}
