/*
 * Response type that extends ApiResponse with one FortSdkToken object as its result; the getter
 * returns exactly what the setter stored.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.FortSdkToken;

import java.io.Serializable;

public class FortSdkTokenApiResponse extends ApiResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private FortSdkToken result;

    public FortSdkToken getResult() {
        return result;
    }

    public void setResult(FortSdkToken result) {
        this.result = result;
    }
}
