/*
 * Carries a list of CancelReasonObject entries together with elapsed and success strings, and is
 * Parcelable rather than extending ApiResponse like the neighbouring response types. writeToParcel
 * and the Parcel constructor form a pair that must stay in step field by field.
 */
package com.brirorel.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.brirorel.android.api.objects.CancelReasonObject;

import java.util.List;

public class CancelReasonResponse implements Parcelable{

    private String elapsed;
    /**
     * Stored as text, so callers compare or parse it themselves rather than reading a boolean.
     */
    private String success;
    private List<CancelReasonObject> result;

    public String getElapsed() {
        return elapsed;
    }

    public void setElapsed(String elapsed) {
        this.elapsed = elapsed;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public List<CancelReasonObject> getResult() {
        return result;
    }

    public void setResult(List<CancelReasonObject> result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is elapsed, success, result; the Parcel constructor reads the same order, and a
        // null result list comes back as null rather than empty.
        dest.writeString(this.elapsed);
        dest.writeString(this.success);
        dest.writeTypedList(this.result);
    }

    public CancelReasonResponse() {
    }

    protected CancelReasonResponse(Parcel in) {
        this.elapsed = in.readString();
        this.success = in.readString();
        this.result = in.createTypedArrayList(CancelReasonObject.CREATOR);
    }

    public static final Parcelable.Creator<CancelReasonResponse> CREATOR = new Parcelable.Creator<CancelReasonResponse>() {
        @Override
        public CancelReasonResponse createFromParcel(Parcel source) {
            return new CancelReasonResponse(source);
        }

        @Override
        public CancelReasonResponse[] newArray(int size) {
            return new CancelReasonResponse[size];
        }
    };
}
