/*
 * Holds the connected hearing aids in a map keyed by device id and serves them to callers. Setters
 * look up the stored device through getRawDevice and change it in place. Getters hand out new
 * instances built from the stored ones, so callers never hold the map's own objects.
 * refreshDataSet merges new instances of all devices through DeviceMerger into the channel list,
 * and getChannels and getChannel read that list. The connection state, the two debouncer stores
 * and the pending and active maps are created once in the constructor. Their getters return those
 * same objects, so every caller shares and changes them.
 */
package com.dornevia.falcon.service.hearigaids.api;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.HearingAidService;
import com.dornevia.falcon.service.hearigaids.model.DeviceConfig;
import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.model.TimestampedId;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.debounce.ChannelDebouncer;
import com.dornevia.falcon.service.hearigaids.debounce.ChannelDebouncerAlt;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceGroups;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceMerger;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataModelImpl implements DataModel {
    private static final String LOG_TAG = "b";

    /**
     * The model's own device instances. Only setDevice adds entries and nothing here removes them.
     * Iteration order is HashMap order, so "first device" in the loops below is not tied to
     * insertion or side.
     */
    private HashMap<String, HearingAidDevice> devices;
    /**
     * This class never reads or writes this map or pendingDevices itself. The getters hand out the
     * live maps, so callers keep them up to date.
     */
    private Map<String, TimestampedId> activeDevices;
    private Map<String, TimestampedId> pendingDevices;
    private ChannelDebouncer programStore;
    private ChannelDebouncerAlt settingsStore;
    /* channels - refreshed by refreshDataSet() */
    private ArrayList<HearingAidProgram> channels;
    private ConnectionState connectionState;

    public DataModelImpl() {
        LogDispatcher.verbose(LOG_TAG, "DataModelImpl()");

        this.activeDevices = new HashMap<>(2);
        this.pendingDevices = new HashMap<>(2);
        this.settingsStore = new ChannelDebouncerAlt();
        this.programStore = new ChannelDebouncer();
        this.devices = new HashMap<>(2);
        this.channels = new ArrayList<>();
        this.connectionState = ConnectionState.NotConnected;
    }

    /* hearing aid */

    @Override
    public void setDevice(String deviceId, HearingAidDevice device) {
        LogDispatcher.debug(LOG_TAG, "addDevice("+deviceId+")" + DeviceUtils.describe(device));
        // A new instance built from the argument is stored, so later changes to the caller's
        // object don't reach the map. An id that is already present is overwritten.
        devices.put(deviceId, new HearingAidDevice(device));
    }

    @Override
    public void setConnectionState(String deviceId, ConnectionState cs) {
        this.connectionState = cs;
    }

    @Override
    public ConnectionState2 getSidePair() {
        // Each side is looked up on its own, so either argument may be null when no stored device
        // has that side.
        return HearingAidService.getConnectionType(getDeviceForSide(Side.LEFT), getDeviceForSide(Side.RIGHT));
    }

    @Override
    public ConnectionState getConnectionState() {
        return this.connectionState;
    }

    @Override
    public void setConnected(String deviceId, boolean connected) {
        LogDispatcher.debug(LOG_TAG, "updateDeviceConnection("+deviceId+","+connected+")");
        final HearingAidDevice device = getRawDevice(deviceId);
        // An unknown id is only logged here, whereas most setters would throw on it.
        if (device != null) {device.setPopulated(connected);}
        else { LogDispatcher.debug(LOG_TAG, "updateDeviceConnection("+deviceId+","+connected+")"+" | ghost disconnect?");}
    }

    @Override
    public void setFirmwareVersion(String deviceId, FirmwareVersion firmwareVersion) {
        // A null version clears the field. Any other version is stored as a new instance, not as
        // the caller's object. The same pattern is used for the patch and loader firmware below.
        final FirmwareVersion fw = (firmwareVersion == null) ? null : new FirmwareVersion(firmwareVersion);
        getRawDevice(deviceId).setFirmwareVersion(fw);
    }

    @Override
    public void setPatchFirmware(String deviceId, FirmwareVersion firmwareDetails) {
        final FirmwareVersion fw = (firmwareDetails == null) ? null : new FirmwareVersion(firmwareDetails);
        getRawDevice(deviceId).setPatchFirmware(fw);
    }

    @Override
    public void setLoaderFirmware(String deviceId, FirmwareVersion firmwareBuild) {
        final FirmwareVersion fw = (firmwareBuild == null) ? null : new FirmwareVersion(firmwareBuild);
        getRawDevice(deviceId).setLoaderFirmware(fw);
    }

    @Override
    public Side getSide(String deviceId) {
        return getRawDevice(deviceId).getSide();
    }

    @Override
    public void setManufacturer(String deviceId, String deviceName) {
        getRawDevice(deviceId).setManufacturer(deviceName);
    }

    @Override
    public void setModelNumber(String deviceId, String label) {
        getRawDevice(deviceId).setDeviceModelNumber(label);
    }

    @Override
    public FirmwareVersion getFirmwareVersion(String deviceId) {
        final FirmwareVersion fw2 = getRawDevice(deviceId).getFirmwareVersion();
        // A device without firmware is logged and gives null instead of an instance built from
        // null.
        if (fw2 == null) {
            LogDispatcher.info(LOG_TAG, "getFirmwareVersion() | device doesn't have firmware - ignoring");
            return null;
        }
        return new FirmwareVersion(fw2);
    }

    @Override
    public String getManufacturer(String deviceId) {
        return getRawDevice(deviceId).getManufacturer();
    }

    @Override
    public void setPrivateLabel(String deviceId, int privateLabel) {
        getRawDevice(deviceId).setPrivateLabel(privateLabel);
    }

    /* device programs */
    @Override
    public List<DeviceProgram> getPrograms(String deviceId) {
        // Gives a fresh list of new program instances, or null when the device has no program
        // list.
        return copyPrograms(deviceId, getRawDevice(deviceId).getPrograms());
    }

    @Override
    public void setPrograms(String deviceId, List<DeviceProgram> deviceSet) {
        getRawDevice(deviceId).setPrograms(
                copyPrograms(deviceId, deviceSet)
        );
    }

    @Override
    public void setProgramData(String deviceId, int programKey, byte[] data) {
        // The byte array is passed on as given, so later changes to it by the caller can reach the
        // stored setting.
        getRawDevice(deviceId).putSetting(programKey, data);
    }

    @Override
    public void setPersonalPrograms(String deviceId, List<DeviceProgram> pp) {
        getRawDevice(deviceId).setPersonalPrograms(
                copyPrograms(deviceId, pp)
        );
    }

    @Override
    public HearingAidDevice getDevice(String deviceId) {
        final HearingAidDevice device = getRawDevice(deviceId);
        // Unknown ids give null here instead of throwing, because the stored device is checked
        // before a new instance is built.
        return (device == null) ? null : new HearingAidDevice(device);
    }

    /**
     * Public but not part of DataModel. A null program is logged and ignored, the list is created
     * if it is missing, and duplicates are not checked, so adding the same key twice stores two
     * entries.
     */
    public void addPersonalProgram2(String deviceId, DeviceProgram personalProgram) {
        // possible NPE
        if (personalProgram == null) {
            LogDispatcher.info(LOG_TAG, "addPersonalProgram() | Device ("+deviceId+"), personalProgram is null");
            return;
        }
        final HearingAidDevice device = getRawDevice(deviceId);
        // possible NPE
        if (device.getPersonalPrograms() == null) {
            device.setPersonalPrograms(new ArrayList<DeviceProgram>());
        }
        device.getPersonalPrograms().add(new DeviceProgram(personalProgram));
    }

    @Override
    public void setConfig(String deviceId, DeviceConfig dataSet) {
        final DeviceConfig ds = (dataSet == null) ? null : new DeviceConfig(dataSet);
        getRawDevice(deviceId).setConfig(ds);
    }

    @Override
    public DeviceGroups refreshDataSet() {
        // The merge runs on new instances of all devices, so DeviceMerger cannot change the stored
        // ones.
        final DeviceGroups dataSet = DeviceMerger.mergeDevicePrograms(getAllDevices());
        // refresh channels from the merged data set
        channels.clear();
        channels.addAll(dataSet.getDevices());
        return dataSet;
    }

    @Override
    public void setMute(String deviceId, int muteSetting) {
        getRawDevice(deviceId).setMute(muteSetting);
    }

    @Override
    public void setCurrentProgramEnabled(String deviceId, boolean muted) {
        final HearingAidDevice device = getRawDevice(deviceId);
        // Both checks only log, and the call below still goes to the device.
        if (device.getData() == null) {
            LogDispatcher.warn(LOG_TAG, "setMuted("+deviceId+") | device data is null");
        }
        if (device.getCurrentProgram() == null) {
            LogDispatcher.warn(LOG_TAG, "setMuted("+deviceId+") | selected program is null");
        }
        device.setCurrentProgramEnabled(muted);
    }

    @Override
    public void setProgramEnabled(String deviceId, int programKey, boolean active) {
        getRawDevice(deviceId).setProgramEnabled(programKey, active);
    }

    @Override
    public void setDeviceData(String deviceId, DeviceData data) {
        // Unlike setDeviceDataRaw below, this stores a new instance, so the caller's object stays
        // separate from the model.
        final DeviceData dd = (data == null) ? null : new DeviceData(data);
        getRawDevice(deviceId).setData(dd);
    }

    @Override
    public void setDeviceDataRaw(String deviceId, DeviceData data) {
        getRawDevice(deviceId).setData(data);
    }

    @Override
    public HearingAidDevice getDeviceForSide(Side side) {
        // A single device can't answer for both sides, so BOTH is rejected before the search.
        if (side == Side.BOTH) {
            throw new IllegalArgumentException("Side.BOTH not supported by this method");
        }
        // Returns a new instance of the first matching device in map order. If two stored devices
        // report the same side, which one is returned is not fixed.
        for (HearingAidDevice device : getDevices()) {
            if (device.getSide() != side) { continue; }
            return new HearingAidDevice(device);
        }
        return null;
    }

    @Override
    public HearingAidDevice getOppositeDevice(HearingAidDevice primaryDevice) {
        // A null device throws NullPointerException here, because the switch reads its side first.
        switch (primaryDevice.getSide()) {
            case BOTH:
                throw new IllegalStateException("Side.BOTH not supported");
            case LEFT:
                return getDeviceForSide(Side.RIGHT);
            case RIGHT:
                return getDeviceForSide(Side.LEFT);
            default:
                return null;
        }
    }

    @Override
    public boolean hasChannelsChanged() {
        // Only sizes are compared. For example, 3 stored channels and a fresh merge of 3 channels
        // with different keys give false.
        final List<HearingAidProgram> deviceSet = DeviceMerger.mergeDevicePrograms(getAllDevices()).getDevices();
        return !(this.getChannels().size() == deviceSet.size());
    }

    @Override
    public boolean mergePrograms(String deviceId, DeviceGroups dataSet) {
        final List<HearingAidDevice> enabledDevices = getEnabledDevices();
        // merging needs at least two usable devices
        if (enabledDevices.size() < 2) {
            return false;
        }
        boolean shouldSaveState = false;
        // Iterates the stored instances, so the list creation and the sort below change the model
        // itself.
        for (HearingAidDevice device : getDevices()) {
            if (!dataSet.hasDevices(device.getId())) { continue; }
            // possible NPE
            if (device.getPersonalPrograms() == null) {
                device.setPersonalPrograms(new ArrayList<DeviceProgram>());
            }
            final Collection<HearingAidProgram> mergedPrograms = dataSet.getOrCreateDevices(device.getId());
            for (HearingAidProgram mergedProgram : mergedPrograms) {
                // Only custom programs count, and a single one is enough to make the method return
                // true.
                if (!mergedProgram.isCustomProgram()) { continue; }
                shouldSaveState = true;
                removePersonalProgram(deviceId, mergedProgram.getProgramKey());
            }
            // keep personal programs ordered by program key
            Collections.sort(device.getPersonalPrograms(), DeviceProgram.BY_PROGRAM_KEY);
        }
        return shouldSaveState;
    }

    @Override
    public List<HearingAidProgram> getChannels() {
        // Each channel is rebuilt as a new instance, so callers can't change the stored list or
        // its elements.
        final List<HearingAidProgram> _c = new ArrayList<>();
        for (HearingAidProgram channel : channels) {
            _c.add(new HearingAidProgram(channel));
        }
        return _c;
    }

    @Override
    public HearingAidDevice getActiveDevice() {
        // Scans new instances of all devices and skips those DeviceUtils.isActive rejects. The
        // first active device becomes the candidate. Each active device then replaces it, unless
        // that device's program key is invalid and the current candidate's program is not on the
        // Mt/Zen platform. The result is null when no device is active.
        HearingAidDevice candidate = null;
        for (HearingAidDevice device : getAllDevices()) {
            if (!DeviceUtils.isActive(device)) { continue; }
            if (candidate == null) {candidate = device;}
            if (!DeviceProgram.isValidProgramKey(device.getData().getProgramKey()) && !candidate.getCurrentProgram().isMtOrZenPlatform()) { continue; }
            candidate = device;
        }
        return candidate;
    }

    @Override
    public HearingAidProgram getChannel(int selectedProgram) {
        // Reads the channels stored by the last refreshDataSet call and gives null when none has
        // this key.
        for (HearingAidProgram channel : getChannels()) {
            if (channel.getProgramKey() != selectedProgram) { continue; }
            final HearingAidProgram _c = new HearingAidProgram(channel);
            // take the mute state from the devices' matching programs
            for (HearingAidDevice device : getDevices()) {
                final DeviceProgram program = device.getProgram(selectedProgram);
                if (program == null || !program.isMtOrZen()) {
                    continue;
                }
                _c.setMode(program.getMute());
            }
            return _c;
        }
        return null;
    }

    @Override
    public Collection<HearingAidDevice> getAllDevices() {
        final List<HearingAidDevice> allDevices = new ArrayList<>();
        for (HearingAidDevice d : getDevices()) {
            allDevices.add(new HearingAidDevice(d));
        }
        return allDevices;
    }

    @Override
    public void setCurrentVolume(String deviceId, int volumeSetting) {
        getRawDevice(deviceId).setCurrentVolume(volumeSetting);
    }

    @Override
    public void setFinetuning(String deviceId, int[] finetuningValues) {
        final HearingAidDevice device = getRawDevice(deviceId);
        // A device without data is logged and left unchanged. The array itself is stored as given.
        if (device.getData() == null) {
            LogDispatcher.warn(LOG_TAG, "setFinetuning("+deviceId+") | device data is null");
            return;
        }
        device.getData().setFinetuningValues(finetuningValues);
    }

    @Override
    public DeviceData getDeviceData(String deviceId) {
        DeviceData deviceData = getRawDevice(deviceId).getData();
        return (deviceData == null) ? null : new DeviceData(deviceData);
    }

    @Override
    public void addPersonalProgram(String deviceId, DeviceProgram personalProgram) {
        // The program is added first and then made the current one by writing its key into the
        // device data, which must be non-null.
        final HearingAidDevice device = getRawDevice(deviceId);
        addPersonalProgram2(deviceId, personalProgram);
        device.getData().setProgramKey(personalProgram.getProgramKey());
    }

    @Override
    public void setProgram(String deviceId, int index, DeviceProgram toProgram) {
        // Replaces by list position with a new program instance. List.set throws
        // IndexOutOfBoundsException for a position outside the list.
        getRawDevice(deviceId).getPersonalPrograms().set(index, new DeviceProgram(toProgram));
    }

    @Override
    public void removePersonalProgram(String deviceId, int programKey) {
        getRawDevice(deviceId).removePersonalProgram(programKey);
    }

    @Override
    public void removeProgram(String deviceId, int programKey) {
        getRawDevice(deviceId).removeProgram(programKey);
    }

    @Override
    public ChannelDebouncer getProgramStore() {
        return this.programStore;
    }

    @Override
    public ChannelDebouncerAlt getSettingsStore() {
        return this.settingsStore;
    }

    @Override
    public Map<String, TimestampedId> getPendingDevices() {
        return this.pendingDevices;
    }

    @Override
    public Map<String, TimestampedId> getActiveDevices() {
        return this.activeDevices;
    }

    @Override
    public void setProgramKey(String deviceId, int programSetting) {
        // The device must already have data, because the key is written into it.
        getRawDevice(deviceId).getData().setProgramKey(programSetting);
    }

    /**
     * Stores whether initialization has failed on the given device.
     * @param deviceId the id of the device
     * @param hasInitializationFailure whether initialization failed
     */
    @Override
    public void setInitializationFailed(String deviceId, boolean hasInitializationFailure) {
        getRawDevice(deviceId).setActive(hasInitializationFailure);
        LogDispatcher.debug(LOG_TAG, "setInitializationFailedOnDevice() | getRawDevice(currentDeviceId).hasInitializationFailure() = " + getRawDevice(deviceId).isActive());
    }

    /**
     * Returns whether initialization has failed on the first device other than the given one.
     * @param deviceId the id of the current device
     * @return the other device's initialization failure flag, or false if there is none
     */
    @Override
    public boolean isOtherDeviceFailed(String deviceId) {
        // Returns the flag of the first device in map order whose id differs from the given one.
        // An empty model, or one holding only the given id, gives false.
        for (HearingAidDevice device : getDevices()) {
            LogDispatcher.debug(LOG_TAG, "getIfOtherDeviceInitializationFailed() | deviceId = " + device.getId() + "device.hasInitializationFailure() = " + device.isActive());
            if (!deviceId.equals(device.getId())) {
                return device.isActive();
            }
        }
        return false;
    }

    @Override
    public void setProgramUsage(String deviceId, int programKey, long timeStamp) {
        // A key the device doesn't know is ignored. An existing program has its creation timestamp
        // overwritten.
        final DeviceProgram program = getRawDevice(deviceId).getProgram(programKey);
        if (program != null) {
            program.setCreationTimeStamp(timeStamp);
        }
    }

    /* private helpers */

    private Collection<HearingAidDevice> getDevices() {
        // Returns the live values view, not a copy, so callers work on the stored devices. An
        // empty map is only logged.
        Collection<HearingAidDevice> data = devices.values();
        if (data.isEmpty()) {
            // Element 0 is getStackTrace and element 1 is this helper. Elements 2 and 3 name the
            // caller and its caller for the warning, and the same indexes are used in the helpers
            // below.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String caller = stackTrace[2].getMethodName();
            String previous = stackTrace[3].getMethodName();
            LogDispatcher.warn(LOG_TAG, previous+"() -> "+caller+"() -> device-map is empty");
        }
        return data;
    }

    /**
     * Returns the stored instance itself, so changes made by callers go straight into the model.
     * An unknown id is logged and gives null, so callers that use the result without a check
     * require the id to have been added by setDevice.
     */
    private HearingAidDevice getRawDevice(String deviceId) {
        HearingAidDevice device = devices.get(deviceId);
        if (device == null) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String caller = stackTrace[2].getMethodName();
            String previous = stackTrace[3].getMethodName();
            LogDispatcher.warn(LOG_TAG, previous+"() -> "+caller+"() -> Device ("+deviceId+") not found");
        }
        return device;
    }

    /**
     * A null list is logged and passed back as null, so setters store null and getters return it.
     * Otherwise every program goes into a new list as a new instance. The id is used only in the
     * log message.
     */
    private List<DeviceProgram> copyPrograms(String deviceId, Collection<DeviceProgram> deviceSet) {
        // possible NPE
        if (deviceSet == null) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String caller = stackTrace[2].getMethodName();
            String previous = stackTrace[3].getMethodName();
            LogDispatcher.warn(LOG_TAG, previous+"() -> "+caller+"() -> Device ("+deviceId+"), program list is null");
            return null;
        }
        // copy programs to newly created list
        final ArrayList<DeviceProgram> programs = new ArrayList<>();
        for (DeviceProgram program : deviceSet) {
            programs.add(new DeviceProgram(program));
        }
        return programs;
    }

    /**
     * Keeps stored instances, not new ones, for which isUsable is true. Only the size is used by
     * mergePrograms.
     */
    private List<HearingAidDevice> getEnabledDevices() {
        final List<HearingAidDevice> enabledDevices = new ArrayList<>();
        for (HearingAidDevice device : getDevices()) {
            if (!device.isUsable()) { continue; }
            enabledDevices.add(device);
        }
        return enabledDevices;
    }
}
