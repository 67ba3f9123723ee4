/*
 * Response type that extends ApiResponse with one CCInfo object as its result, exposed through a
 * plain getter and setter.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.CCInfo;

import java.io.Serializable;

public class CCInfoApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;


    public CCInfo getResult() {
        return result;
    }

    public void setResult(CCInfo result) {
        this.result = result;
    }

    private CCInfo result;


}
