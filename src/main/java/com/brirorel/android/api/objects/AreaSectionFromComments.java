/*
 * Pulls two values out of a visit's comments by comment code, case-insensitively.
 * SELECTED_SECTION_MIN_SPEND fills selectedMinSpentId and SELECTED_AREA_SECTION_ID fills
 * selectedAreaSectionId. The constructor supplies the starting values, and invoke returns this so
 * the getters can be chained.
 */
package com.brirorel.android.api.objects;

public class AreaSectionFromComments {

    private Visit visit;
    private String selectedAreaSectionId;
    private String selectedMinSpentId;

    public AreaSectionFromComments(Visit visit, String selectedAreaSectionId, String selectedMinSpentId) {
        this.visit = visit;
        this.selectedAreaSectionId = selectedAreaSectionId;
        this.selectedMinSpentId = selectedMinSpentId;
    }

    public String getSelectedAreaSectionId() {
        return selectedAreaSectionId;
    }

    public String getSelectedMinSpentId() {
        return selectedMinSpentId;
    }

    /**
     * For example, starting from "" and "" with comments [AREA "5", MIN "200"], both values are
     * set after two passes and the loop ends. A later matching comment overwrites an earlier one
     * until both are non-empty.
     */
    public AreaSectionFromComments invoke() {
        for (VisitComment comment : visit.getComments()) {

            // The check runs at the start of each pass, so if both values are already non-empty,
            // no comment is read at all. Both values must be non-null because equals is called on
            // them.
            if (!selectedMinSpentId.equals("") && !selectedAreaSectionId.equals("")) {
                return this;
            }

            if (comment.getCommentCode().equalsIgnoreCase("SELECTED_SECTION_MIN_SPEND")) {
                selectedMinSpentId = comment.getComment();
            } else if (comment.getCommentCode().equalsIgnoreCase("SELECTED_AREA_SECTION_ID")) {
                selectedAreaSectionId = comment.getComment();
            }
        }
        return this;
    }
}
