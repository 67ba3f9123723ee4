/*
 * Serializable payment data for a minimum-spend visit, exposed through PaymentComponentsInfo. Its
 * cost depends on minspend, the per-type setting and covers.
 */
package com.brirorel.android.objects;

import com.brirorel.android.api.objects.MinSpendInfo;
import com.brirorel.android.interfaces.PaymentComponentsInfo;

import java.io.Serializable;

public class MinSpendVisitResponse implements Serializable, PaymentComponentsInfo {

    private MinSpent minspend;
    private MinSpendInfo.MinSpendPerType minSpendPerType;
    private MinSpendInfo.MinSpendScope minSpendScope;
    private boolean paymentRequired;
    private long covers;
    private double refundAmount;
    private Integer paymentPercentage;
    private double totalPaid;

    public long getCovers() {
        return covers;
    }

    public void setCovers(long covers) {
        this.covers = covers;
    }

    public MinSpent getMinSpend()
    {
        return minspend;
    }

    public MinSpendInfo.MinSpendPerType getMinSpendPerType()
    {
        return minSpendPerType;
    }

    /**
     * Rewrites ALL to AREA in the field itself, so every later read sees AREA.
     */
    public MinSpendInfo.MinSpendScope getMinSpendScope()
    {
        if(minSpendScope!=null && minSpendScope.equals(MinSpendInfo.MinSpendScope.ALL))
            minSpendScope = MinSpendInfo.MinSpendScope.AREA;
        return minSpendScope;
    }


    @Override
    public String getCurrency() {
        // Reads the currency from minspend, so it needs minspend to be set.
        return minspend.getCurrency();
    }


    @Override
    public double getRefundAmount() {
        return refundAmount;
    }

    @Override
    public Integer getPaymentPercentage() {
        return paymentPercentage;
    }



    @Override
    public double getTotalPaid() {
        return totalPaid;
    }

    /**
     * A missing minspend costs 0. A PER_COVER value is multiplied by covers after longValue()
     * drops any fraction: 25.5 with 4 covers gives 25 * 4 = 100. Any other type, including null,
     * returns the whole-number value once.
     */
    @Override
    public double getTotalCoastItem() {
        if (minspend == null) {
            return 0;
        } else if(minSpendPerType!= null && minSpendPerType.equals(MinSpendInfo.MinSpendPerType.PER_COVER)) {
            return minspend.getValue().longValue() * covers;
        } else {
            return minspend.getValue().longValue();
        }
    }

    public boolean isPaymentRequired() {
        return paymentRequired;
    }

    public void setPaymentRequired(boolean paymentRequired) {
        this.paymentRequired = paymentRequired;
    }

    public void setRefundAmount(double refundAmount) {
        this.refundAmount = refundAmount;
    }
}
