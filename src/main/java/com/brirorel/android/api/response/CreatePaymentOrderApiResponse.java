/*
 * Response type that extends ApiResponse with one Order object as its result, exposed through a
 * plain getter and setter.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.Order;

import java.io.Serializable;

public class CreatePaymentOrderApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private Order result;

    public Order getResult() {
        return result;
    }

    public void setResult(Order result) {
        this.result = result;
    }
}
