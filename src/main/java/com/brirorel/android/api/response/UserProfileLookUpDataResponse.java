/*
 * Wraps one UserProfileLookupData so it can travel through an Android Parcel, for example inside
 * an Intent or Bundle. Unlike the other response classes here it neither extends ApiResponse nor
 * implements Serializable. writeToParcel writes the single nested Parcelable and the Parcel
 * constructor reads it back, so if fields are added both must write and read them in the same
 * order.
 */
package com.brirorel.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.brirorel.android.api.objects.UserProfileLookupData;

public class UserProfileLookUpDataResponse implements Parcelable {
    private UserProfileLookupData userProfileLookupData;

    public UserProfileLookupData getUserProfileLookupData() {
        return userProfileLookupData;
    }

    public void setUserProfileLookupData(UserProfileLookupData userProfileLookupData) {
        this.userProfileLookupData = userProfileLookupData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the concrete class name before the data, so the reader must
        // supply a class loader that can find UserProfileLookupData; a null field is written and
        // read back as null.
        dest.writeParcelable(this.userProfileLookupData, flags);
    }

    public UserProfileLookUpDataResponse() {
    }

    protected UserProfileLookUpDataResponse(Parcel in) {
        this.userProfileLookupData = in.readParcelable(UserProfileLookupData.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserProfileLookUpDataResponse> CREATOR = new Parcelable.Creator<UserProfileLookUpDataResponse>() {
        @Override
        public UserProfileLookUpDataResponse createFromParcel(Parcel source) {
            return new UserProfileLookUpDataResponse(source);
        }

        @Override
        public UserProfileLookUpDataResponse[] newArray(int size) {
            return new UserProfileLookUpDataResponse[size];
        }
    };
}
