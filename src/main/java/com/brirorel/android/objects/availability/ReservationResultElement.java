package com.brirorel.android.objects.availability;

import java.io.Serializable;
import java.util.List;

/**
 * One availability answer for a place at one time: whether it is available, the slot's date
 * ([year, month, day]) and time ([hour, minute, second, millis]), the area, and what paying for it
 * needs. Passed between screens as "ReservationResultElement".
 */
public class ReservationResultElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private String available;
    private String message;
    private List<Long> date;
    private List<Long> time;
    private long areaId;
    private List<String> paymentMessages;
    private int authPaymentAmount;
    private int paymentAmount;
    private String paymentCurrency;
    /**
     * Only its presence is read: non-null means the slot is already paid.
     */
    private Object paymentInfo;

    public String getAvailable() {
        return available;
    }

    public String getMessage() {
        return message;
    }

    public List<Long> getDate() {
        return date;
    }

    public List<Long> getTime() {
        return time;
    }

    public long getAreaId() {
        return areaId;
    }

    public List<String> getPaymentMessages() {
        return paymentMessages;
    }

    public int getAuthPaymentAmount() {
        return authPaymentAmount;
    }

    public int getPaymentAmount() {
        return paymentAmount;
    }

    public String getPaymentCurrency() {
        return paymentCurrency;
    }

    public Object getPaymentInfo() {
        return paymentInfo;
    }
}
