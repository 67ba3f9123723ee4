/*
 * Holds past reservations as a list of Visit objects together with a total count, and is itself
 * nested as the result of PastReservationApiResponse.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.Visit;

import java.io.Serializable;
import java.util.List;

public class PastReservationApi extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;


    public String getTotalPastReservationCount() {
        return totalPastReservationCount;
    }

    public void setTotalPastReservationCount(String totalPastReservationCount) {
        this.totalPastReservationCount = totalPastReservationCount;
    }

    /**
     * Kept as a string, so callers must parse it before using it as a number.
     */
    private String totalPastReservationCount;

    public List<Visit> getPastReservations() {
        return pastReservations;
    }

    public void setPastReservations(List<Visit> pastReservations) {
        this.pastReservations = pastReservations;
    }

    private List<Visit> pastReservations;
}
