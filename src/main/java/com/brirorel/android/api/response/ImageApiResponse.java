/*
 * Response type that extends ApiResponse with one Image object as its result, exposed through a
 * plain getter and setter.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.Image;

import java.io.Serializable;

public class ImageApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private Image result;

    public Image getResult() {
        return result;
    }

    public void setResult(Image result) {
        this.result = result;
    }
}
