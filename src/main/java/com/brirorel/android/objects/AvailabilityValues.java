package com.brirorel.android.objects;

import java.io.Serializable;

/**
 * The date, time and covers chosen in the search widgets, passed between screens as
 * "AVAILABILITY_VALUES". Values are kept as given (API formats).
 */
public class AvailabilityValues implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;
    private String time;
    private String covers;

    public AvailabilityValues(String date, String time, String covers) {
        this.date = date;
        this.time = time;
        this.covers = covers;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getCovers() {
        return covers;
    }
}
