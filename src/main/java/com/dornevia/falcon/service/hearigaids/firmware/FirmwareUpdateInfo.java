/*
 * Carries a hearing aid's state for a firmware update together with three integer update levels,
 * one each for mmfw, cf and rf. The public constructor copies an existing device and then replaces
 * its main, loader and patch versions. The Parcel constructor and writeToParcel move the same data
 * across Android parcels.
 */
package com.dornevia.falcon.service.hearigaids.firmware;

import android.os.Parcel;
import android.os.Parcelable;

import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

public class FirmwareUpdateInfo extends HearingAidDevice implements Parcelable {

    public static final Parcelable.Creator<FirmwareUpdateInfo> CREATOR = new Parcelable.Creator<FirmwareUpdateInfo>() {
        public FirmwareUpdateInfo createFromParcel(Parcel parcel) {
            return new FirmwareUpdateInfo(parcel);
        }

        public FirmwareUpdateInfo[] newArray(int size) {
            return new FirmwareUpdateInfo[size];
        }
    };
    /**
     * All three levels stay 0 until the constructor or a setter assigns them.
     */
    private int mmfwLevel = 0;
    private int cfLevel = 0;
    private int rfLevel = 0;

    /**
     * Reads the parent's fields first, then the levels in the order mmfw, cf, rf, which must match
     * writeToParcel exactly or values land in the wrong fields.
     */
    protected FirmwareUpdateInfo(Parcel in) {
        super(in);
        mmfwLevel = in.readInt();
        cfLevel = in.readInt();
        rfLevel = in.readInt();
    }

    public FirmwareUpdateInfo(HearingAidDevice ha,
                               FirmwareVersion firmwareVersion,
                               FirmwareVersion loaderVersion,
                               FirmwareVersion patchVersion,
                               int mmfwUpdateLevel,
                               int cfUpdateLevel,
                               int rfUpdateLevel) {
        super(ha);
        setFirmwareVersion(firmwareVersion);
        setLoaderFirmware(loaderVersion);
        setPatchFirmware(patchVersion);
        indexOfPersonalProgram(mmfwUpdateLevel);
        updateFeatureFlags(cfUpdateLevel);
        setRfLevel(rfUpdateLevel);
    }

    /**
     * Matches the type string exactly; any other value, including null or a different case such as
     * "MMFW", returns rfLevel.
     */
    public int getLevel(String type) {
        if ("mmfw".equals(type)) {
            return mmfwLevel;
        } else if ("cf".equals(type)) {
            return cfLevel;
        } else {
            return rfLevel;
        }
    }

    public void indexOfPersonalProgram(int uploadLevel) {
        this.mmfwLevel = uploadLevel;
    }

    public void updateFeatureFlags(int cfLevel) {
        this.cfLevel = cfLevel;
    }

    public void setRfLevel(int rfLevel) {
        this.rfLevel = rfLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent data is written first so the Parcel constructor's super(in) consumes it before it
        // reads the levels.
        super.writeToParcel(dest, flags);
        dest.writeInt(mmfwLevel);
        dest.writeInt(cfLevel);
        dest.writeInt(rfLevel);
    }
}
