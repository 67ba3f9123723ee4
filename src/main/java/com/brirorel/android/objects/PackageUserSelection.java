/*
 * Serializable record of the packages a user picked, exposed through PaymentComponentsInfo. The
 * total cost and total quantity are computed from the userPackages list on each call rather than
 * stored. Refund, percentage and paid amounts are plain stored values.
 */
package com.brirorel.android.objects;

import com.brirorel.android.interfaces.PaymentComponentsInfo;

import java.io.Serializable;
import java.util.List;

public class PackageUserSelection implements Serializable,PaymentComponentsInfo {

    private List<UserPackage> userPackages;
    private boolean singlePackage;
    private double refundAmount;
    private Integer paymentPercentage;
    private double totalPaid;
    private int numberOfSelectedElements;


    public boolean isSinglePackage() {
        return singlePackage;
    }

    public void setSinglePackage(boolean singlePackage) {
        this.singlePackage = singlePackage;
    }

    public List<UserPackage> getUserPackages() {
        return userPackages;
    }

    public void setUserPackages(List<UserPackage> userPackages) {
        this.userPackages = userPackages;
    }

    @Override
    public double getRefundAmount() {
        return refundAmount;
    }

    @Override
    public Integer getPaymentPercentage() {
        return paymentPercentage;
    }

    public void setPaymentPercentage(Integer paymentPercentage) {
        this.paymentPercentage = paymentPercentage;
    }

    public void setRefundAmount(double refundAmount) {
        this.refundAmount = refundAmount;
    }

    @Override
    public double getTotalPaid() {
        return totalPaid;
    }

    @Override
    public double getTotalCoastItem() {
        return totalPackageCost();
    }

    public void setTotalPaid(double totalPaid) {
        this.totalPaid = totalPaid;
    }


    /**
     * Sums quantity times per-person price for each package. For example, 2 at 30.0 plus 1 at 45.0
     * gives 105.0. A null list gives 0.
     */
    public double totalPackageCost() {
        double totalPrice = 0;
        if(userPackages!=null) {
            for (UserPackage userPkg : userPackages) {
                totalPrice += userPkg.getSelectedQty() * userPkg.getPromotionPackage().getPricePerPerson();
            }
        }
        return totalPrice;
    }

    /**
     * Adds up the selected quantities and returns 0 when the list is null. This is separate from
     * numberOfSelectedElements, which is only stored.
     */
    public int getTotalQuanities(){
        int total = 0;
        if(userPackages!=null) {
            for (UserPackage userPkg : userPackages) {
                total += userPkg.getSelectedQty();
            }
        }
        return total;
    }

    @Override
    public String getCurrency() {
        // Takes the first package's currency, so it needs a non-empty list.
        return getUserPackages().get(0).getPromotionPackage().getCurrency();
    }


    public int getNumberOfSelectedElements() {
        return numberOfSelectedElements;
    }

    public void setNumberOfSelectedElements(int numberOfSelectedElements) {
        this.numberOfSelectedElements = numberOfSelectedElements;
    }
}
