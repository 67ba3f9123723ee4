/*
 * Response type that extends ApiResponse with a PastReservationApi object as its result, which in
 * turn holds the visit list and count.
 */
package com.brirorel.android.api.response;

import java.io.Serializable;

public class PastReservationApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public PastReservationApi getResult() {
        return result;
    }

    public void setResult(PastReservationApi result) {
        this.result = result;
    }

    private PastReservationApi result;

}
