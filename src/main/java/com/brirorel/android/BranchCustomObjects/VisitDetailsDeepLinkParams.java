package com.brirorel.android.BranchCustomObjects;

/**
 * Reservation (visit) deep link parameters, read from the link by Gson. The id stays a string,
 * null when the link has none.
 */
public class VisitDetailsDeepLinkParams {
    private String visit_id;

    public String getVisit_id() {
        return visit_id;
    }
}
