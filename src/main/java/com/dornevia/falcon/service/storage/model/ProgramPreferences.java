/*
 * Holds the settings attached to one program under a string key built from a fixed prefix: a name,
 * a photo URI, coordinates, icon data, an IpTag and an IpSavedState. keyFor picks that key from a
 * DeviceProgram. Directional-focus programs share one fixed key, and every other program gets the
 * prefix plus its program number. Setters return the same instance so calls can be chained, and
 * Gson reads and writes the fields by their m-prefixed names. equals and hashCode cover the same
 * nine fields.
 */
package com.dornevia.falcon.service.storage.model;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dornevia.android.gptoolbox.IpSavedState;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;

import java.util.Objects;

public class ProgramPreferences {
    /**
     * This is the shared start of every key the class builds, and StorageMigrator matches stored
     * keys against it.
     */
    private static final String PREFIX = "program_preferences_object_key_";
    private static final String FOCUS_DIRECTIONAL = "DIRECTIONAL_FOCUS";

    @SerializedName("mKey")
    private String key;

    /**
     * Boxed so that an unset coordinate stays null; hasLatLng checks both coordinates.
     */
    @SerializedName("mLat")
    private Double latitude;

    @SerializedName("mLng")
    private Double longitude;

    @SerializedName("mPhotoUri")
    private String photoUri;

    @SerializedName("mName")
    private String name;

    @SerializedName("mIpTag")
    private IpTag ipTag;

    @SerializedName("mIpSavedState")
    private IpSavedState ipSavedState;

    /**
     * A value of 0 means no icon resource is set, which is what hasIconResource tests.
     */
    @SerializedName("mIconResource")
    private @DrawableRes int iconResource = 0;

    @SerializedName("mIconResourceIdentifier")
    private String iconResourceIdentifier = "";

    /**
     * A program key of -100 or a focus program maps to the single directional-focus key. Any other
     * program uses its number, so program key 12 gives program_preferences_object_key_12.
     */
    public static String keyFor(@NonNull DeviceProgram deviceProgram) {
        if (deviceProgram.getProgramKey() == -100 || deviceProgram.isFocusProgram()) {
            return getDirectionalFocusKey();
        } else {
            return keyForId(deviceProgram.getProgramKey());
        }
    }

    /**
     * Negative ids keep their sign, so -1 gives program_preferences_object_key_-1.
     */
    public static String keyForId(int id) {
        return PREFIX + id;
    }

    /**
     * Gives program_preferences_object_key_DIRECTIONAL_FOCUS, which has no number after its last
     * underscore.
     */
    public static String getDirectionalFocusKey() {
        return PREFIX + FOCUS_DIRECTIONAL;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public ProgramPreferences setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
        return this;
    }

    @Nullable
    public String getIconResourceIdentifier() {
        return iconResourceIdentifier;
    }

    public ProgramPreferences setIconResourceIdentifier(String iconResourceIdentifier) {
        this.iconResourceIdentifier = iconResourceIdentifier;
        return this;
    }

    /**
     * False for both null and empty, using TextUtils.isEmpty.
     */
    public boolean hasIconResourceIdentifier() {
        return !TextUtils.isEmpty(iconResourceIdentifier);
    }

    public IpSavedState getIpSavedState() {
        return ipSavedState;
    }

    public ProgramPreferences setIpSavedState(IpSavedState ipSavedState) {
        this.ipSavedState = ipSavedState;
        return this;
    }

    /**
     * True only when both coordinates are set; one coordinate alone does not count.
     */
    public boolean hasLatLng() {
        return longitude != null && latitude != null;
    }

    public Double getLatitude() {
        return latitude;
    }

    public ProgramPreferences setLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public Double getLongitude() {
        return longitude;
    }

    public ProgramPreferences setLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public String getKey() {
        return key;
    }

    public ProgramPreferences setKey(String key) {
        this.key = key;
        return this;
    }

    public String getName() {
        return name;
    }

    public ProgramPreferences setName(String name) {
        this.name = name;
        return this;
    }

    public boolean hasIconResource() {
        return iconResource != 0;
    }

    public @DrawableRes int getIconResource() {
        return iconResource;
    }

    public ProgramPreferences setIconResource(@DrawableRes int iconResource) {
        this.iconResource = iconResource;
        return this;
    }

    public IpTag getIpTag() {
        return ipTag;
    }

    public ProgramPreferences setIpTag(IpTag ipTag) {
        this.ipTag = ipTag;
        return this;
    }

    @Override
    public String toString() {
        // Leaves out iconResourceIdentifier and ipSavedState. The IpTag part appears only when
        // ipTag is non-null.
        return "ProgramPreferences{" +
                "mKey='" + key + '\'' +
                ", mLat=" + latitude +
                ", mLng=" + longitude +
                ", mPhotoUri='" + photoUri + '\'' +
                ", mName='" + name + '\'' +
                ", mIconResource=" + iconResource +
                (ipTag != null ? ", " + "mIpTag=" + ipTag.toString() : "") +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ProgramPreferences that = (ProgramPreferences) o;
        // Every field takes part, so two preferences with the same key but different names or
        // photos are not equal.
        return iconResource == that.iconResource &&
                Objects.equals(key, that.key) &&
                Objects.equals(latitude, that.latitude) &&
                Objects.equals(longitude, that.longitude) &&
                Objects.equals(photoUri, that.photoUri) &&
                Objects.equals(name, that.name) &&
                Objects.equals(iconResourceIdentifier, that.iconResourceIdentifier) &&
                Objects.equals(ipTag, that.ipTag) &&
                Objects.equals(ipSavedState, that.ipSavedState);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, which keeps the two consistent.
        return Objects.hash(key, latitude, longitude, photoUri, name, iconResource, iconResourceIdentifier, ipTag, ipSavedState);
    }
}
