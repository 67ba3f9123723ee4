package com.brirorel.android.api.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A city of the user profile look-up data (id, name, selected flag from GenericObject) with its
 * neighborhoods.
 */
public class Cities extends GenericObject implements Parcelable {

    private List<GenericObject> neighborhoods;

    public Cities() {
    }

    /**
     * Copies the city and each of its neighborhoods, so flags set on the copy leave the original
     * alone.
     */
    public Cities(Cities other) {
        super(other);
        if (other.neighborhoods != null) {
            this.neighborhoods = new ArrayList<>();
            for (GenericObject neighborhood : other.neighborhoods) {
                this.neighborhoods.add(new GenericObject(neighborhood));
            }
        }
    }

    public List<GenericObject> getNeighborhoods() {
        return neighborhoods;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the GenericObject part first, then the neighborhoods; the Parcel constructor reads in
     * the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.neighborhoods);
    }

    protected Cities(Parcel in) {
        super(in);
        this.neighborhoods = in.createTypedArrayList(GenericObject.CREATOR);
    }

    public static final Parcelable.Creator<Cities> CREATOR = new Parcelable.Creator<Cities>() {
        @Override
        public Cities createFromParcel(Parcel source) {
            return new Cities(source);
        }

        @Override
        public Cities[] newArray(int size) {
            return new Cities[size];
        }
    };
}
