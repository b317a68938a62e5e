package com.dornevia.falcon.service.storage.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The SoundSense tagging of a program: the tag name, the chosen tags, environment and action.
 */
public class IpTag implements Parcelable {
    public String name;
    public ArrayList<String> tags;
    // Empty, not null, until tagged: analytics looks both up for every saved program.
    public String environment = "";
    public String action = "";

    public IpTag() {
    }

    protected IpTag(Parcel in) {
        name = in.readString();
        tags = in.createStringArrayList();
        environment = in.readString();
        action = in.readString();
    }

    /**
     * True when no tag was chosen.
     */
    public boolean isUnknown() {
        return name == null && (tags == null || tags.isEmpty());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeStringList(tags);
        dest.writeString(environment);
        dest.writeString(action);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IpTag> CREATOR = new Creator<IpTag>() {
        @Override
        public IpTag createFromParcel(Parcel in) {
            return new IpTag(in);
        }

        @Override
        public IpTag[] newArray(int size) {
            return new IpTag[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        IpTag that = (IpTag) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(tags, that.tags) &&
                Objects.equals(environment, that.environment) &&
                Objects.equals(action, that.action);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, tags, environment, action);
    }

    @Override
    public String toString() {
        return "IpTag{" +
                "name='" + name + '\'' +
                ", tags=" + tags +
                ", environment='" + environment + '\'' +
                ", action='" + action + '\'' +
                '}';
    }
}
