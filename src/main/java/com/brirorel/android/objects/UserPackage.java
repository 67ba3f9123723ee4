/*
 * Serializable pairing of a promotion package with the quantity the user chose.
 * PackageUserSelection multiplies these to get its totals.
 */
package com.brirorel.android.objects;

import java.io.Serializable;

public class UserPackage implements  Serializable{
    private com.brirorel.android.api.objects.Package promotionPackage;
    private int selectedQty;

    public int getSelectedQty() {
        return selectedQty;
    }

    public void setSelectedQty(int selectedQty) {
        this.selectedQty = selectedQty;
    }

    public com.brirorel.android.api.objects.Package getPromotionPackage() {
        return promotionPackage;
    }

    public void setPromotionPackage(com.brirorel.android.api.objects.Package promotionPackage) {
        this.promotionPackage = promotionPackage;
    }
}
