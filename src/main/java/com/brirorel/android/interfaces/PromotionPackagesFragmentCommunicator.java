/*
 * Callback reporting a recalculated total with the user's packages, plus a request to make
 * changes.
 */
package com.brirorel.android.interfaces;

import com.brirorel.android.objects.UserPackage;

import java.util.List;

public interface PromotionPackagesFragmentCommunicator {

    void updateTotal(String totalAmount, List<UserPackage> userPackageList);
    void anyChangesClicked();
}
