/*
 * Carries a cancellation reason between screens as a Parcelable: writeToParcel flattens its three
 * strings, and CREATOR rebuilds the object through the Parcel constructor, which reads them back
 * in the same order.
 */
package com.brirorel.android.api.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reason a user can give for cancelling a reservation. includeText tells whether the reason
 * asks for a text of its own.
 */
public class CancelReasonObject implements Parcelable {

    private String id;
    private String reason;
    private String includeText;

    public String getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }

    public String getIncludeText() {
        return includeText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, reason, includeText) must match the read order in the Parcel
        // constructor, since a swap would silently put each value into the wrong field.
        dest.writeString(this.id);
        dest.writeString(this.reason);
        dest.writeString(this.includeText);
    }

    public CancelReasonObject() {
    }

    protected CancelReasonObject(Parcel in) {
        this.id = in.readString();
        this.reason = in.readString();
        this.includeText = in.readString();
    }

    public static final Parcelable.Creator<CancelReasonObject> CREATOR = new Parcelable.Creator<CancelReasonObject>() {
        @Override
        public CancelReasonObject createFromParcel(Parcel source) {
            return new CancelReasonObject(source);
        }

        @Override
        public CancelReasonObject[] newArray(int size) {
            // Returns an array of nulls of the given size for the Parcel framework to fill.
            return new CancelReasonObject[size];
        }
    };
}
