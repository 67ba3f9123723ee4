/*
 * Response type that extends ApiResponse with one City object as its result, exposed through a
 * plain getter and setter.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.City;

import java.io.Serializable;

public class CityApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;


    public City getResult() {
        return result;
    }

    public void setResult(City result) {
        this.result = result;
    }

    private City result;


}
