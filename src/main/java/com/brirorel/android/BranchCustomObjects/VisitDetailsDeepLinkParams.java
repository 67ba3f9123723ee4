package com.brirorel.android.BranchCustomObjects;

/**
 * Reservation (visit) deep link parameters. The id stays a string and starts null until set.
 */
public class VisitDetailsDeepLinkParams {
    private String visit_id;

    public String getVisit_id() {
        return visit_id;
    }

    public void setVisit_id(String visit_id) {
        this.visit_id = visit_id;
    }
}
