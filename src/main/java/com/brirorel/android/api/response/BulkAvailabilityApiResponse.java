/*
 * Bulk counterpart of AvailabilityApiResponse: extends ApiResponse with a list of
 * CapacityReservationQueryResult entries as result, the plural form of the single availability
 * payload, stored and returned as given.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.objects.availability.CapacityReservationQueryResult;

import java.io.Serializable;
import java.util.List;

public class BulkAvailabilityApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<CapacityReservationQueryResult> getResult() {
        return result;
    }

    public void setResult(List<CapacityReservationQueryResult> result) {
        this.result = result;
    }

    private List<CapacityReservationQueryResult> result;

}
