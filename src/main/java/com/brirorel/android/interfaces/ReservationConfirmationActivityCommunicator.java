/*
 * Host contract for reservation confirmation: editing packages, requesting changes, deleting the
 * promotion and receiving an area edit.
 */
package com.brirorel.android.interfaces;

import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.PackageUserSelection;
import com.brirorel.android.objects.Section;

public interface ReservationConfirmationActivityCommunicator {
    void editPromotionPackages(PackageUserSelection packageUserSelection);
    void anyChangesClicked();
    void deletePromotion();

    /**
     * SelectLoungesFragment casts its host to this type and calls this on Done. The min spend is
     * null when the section has no options.
     */
    void editAreaDialogDoneClicked(Section selectedAreaSection, MinSpent minSpent);
}
