/*
 * Response type that extends ApiResponse with one IsFav object as its result, exposed through a
 * plain getter and setter.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.IsFav;

import java.io.Serializable;

public class IsFavoriteApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private IsFav result;

    public IsFav getResult() {
        return result;
    }

    public void setResult(IsFav result) {
        this.result = result;
    }
}
