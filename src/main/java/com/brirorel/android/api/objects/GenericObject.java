package com.brirorel.android.api.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An id/name choice of the user profile look-up lists (job roles, allergies, cuisines, features,
 * neighborhoods). selected is the app's own pick state. Parcelable, as the lists go to the pick
 * screen in Intents.
 */
public class GenericObject implements Parcelable {

    private String id;
    private String name;
    private boolean selected;

    public GenericObject() {
    }

    /**
     * Copies id, name and the selected flag.
     */
    public GenericObject(GenericObject other) {
        this.id = other.id;
        this.name = other.name;
        this.selected = other.selected;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes must stay in the same order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected GenericObject(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<GenericObject> CREATOR = new Parcelable.Creator<GenericObject>() {
        @Override
        public GenericObject createFromParcel(Parcel source) {
            return new GenericObject(source);
        }

        @Override
        public GenericObject[] newArray(int size) {
            return new GenericObject[size];
        }
    };
}
