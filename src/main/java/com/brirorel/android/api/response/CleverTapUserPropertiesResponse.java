/*
 * Response type that extends ApiResponse with one CleverTapUserModel as its payload; the accessors
 * are named ResultUserModel while the field keeps the name result used by the other response
 * types.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.CleverTapUserModel;

import java.io.Serializable;

public class CleverTapUserPropertiesResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;


    public CleverTapUserModel getResultUserModel() {
        return result;
    }

    public void setResultUserModel(CleverTapUserModel resultUserModel) {
        this.result = resultUserModel;
    }

    private CleverTapUserModel result;


}
