package com.brirorel.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable answer of the profile look-up call, handed to the profile pages as a fragment
 * argument. Like CancelReasonResponse it does not extend ApiResponse; its result is the look-up
 * data.
 */
public class UserProfileResponse implements Parcelable {

    private UserProfileLookUpDataResponse result;

    public UserProfileLookUpDataResponse getResult() {
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.result, flags);
    }

    public UserProfileResponse() {
    }

    protected UserProfileResponse(Parcel in) {
        this.result = in.readParcelable(UserProfileLookUpDataResponse.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserProfileResponse> CREATOR = new Parcelable.Creator<UserProfileResponse>() {
        @Override
        public UserProfileResponse createFromParcel(Parcel source) {
            return new UserProfileResponse(source);
        }

        @Override
        public UserProfileResponse[] newArray(int size) {
            return new UserProfileResponse[size];
        }
    };
}
