/*
 * Response type that extends ApiResponse with one CapacityReservationQueryResult payload, named
 * result, carried for a single availability query and serializable with the rest of the response.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.objects.availability.CapacityReservationQueryResult;

import java.io.Serializable;

public class AvailabilityApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public CapacityReservationQueryResult getResult() {
        return result;
    }

    public void setResult(CapacityReservationQueryResult result) {
        this.result = result;
    }

    private CapacityReservationQueryResult result;
}
