/*
 * Serializable description of one area in an availability result: its id, name and sections, its
 * minimum-spend info and options, and three ReservationResultElement slots named previous, current
 * and next. CapacityReservationQueryResult keeps a list of these, and its toString reads the three
 * slots of the first one. Every accessor is a plain get or set with no validation, so any field,
 * including the three slots, may be null and callers must check.
 */
package com.brirorel.android.objects.availability;

import com.brirorel.android.api.objects.MinSpendInfo;
import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.Section;

import java.io.Serializable;
import java.util.List;

public class ReservationResultArea implements Serializable {

    /**
     * Serializing an area also serializes the MinSpendInfo, MinSpent, Section and
     * ReservationResultElement objects it holds. Those types must therefore be Serializable too,
     * or writing the object fails with NotSerializableException.
     */
    private static final long serialVersionUID = 1L;

    private MinSpendInfo minSpendInfo;
    private List<MinSpent> minSpendOptions;

    private long areaId;
    private List<Section> areaSections;

    private String areaName;

    private ReservationResultElement previous;
    private ReservationResultElement current;
    private ReservationResultElement next;

    public MinSpendInfo getMinSpendInfo() {
        return minSpendInfo;
    }

    public void setMinSpendInfo(MinSpendInfo minSpendInfo) {
        this.minSpendInfo = minSpendInfo;
    }

    public List<MinSpent> getMinSpendOptions() {
        return minSpendOptions;
    }

    public void setMinSpendOptions(List<MinSpent> minSpendOptions) {
        this.minSpendOptions = minSpendOptions;
    }

    public List<Section> getAreaSections() {
        return areaSections;
    }

    public void setAreaSections(List<Section> areaSections) {
        this.areaSections = areaSections;
    }

    public long getAreaId() {
        return areaId;
    }

    public void setAreaId(long areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public ReservationResultElement getPrevious() {
        return previous;
    }

    public void setPrevious(ReservationResultElement previous) {
        this.previous = previous;
    }

    public ReservationResultElement getCurrent() {
        return current;
    }

    public void setCurrent(ReservationResultElement current) {
        this.current = current;
    }

    public ReservationResultElement getNext() {
        return next;
    }

    public void setNext(ReservationResultElement next) {
        this.next = next;
    }

}
