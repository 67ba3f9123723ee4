/*
 * Picks a payment-info message for an edited reservation out of a caller-supplied list of
 * key/message pairs. The constructor sets every field and nothing changes them later.
 * getTextIconMarkInfoPayment chooses a message key from the capture flag, the payment history
 * figures and the selected total. getTextFromDynamicMessages then turns that key into text, giving
 * an empty string when the list is null, empty or has no entry for the key.
 */
package com.brirorel.android.manager;

import android.text.TextUtils;

import com.brirorel.android.api.objects.DynamicMessages;
import com.brirorel.android.api.objects.PaymentHistory;

import java.util.List;

public class DynamicTextManager
{
    private List<DynamicMessages> mListDynamicMessages;
    /**
     * Must be non-null whenever isCapture is true, because the refund check reads it even when
     * isHavePaymentHistory is false.
     */
    private PaymentHistory paymentHistory;
    private boolean isHavePaymentHistory;
    private boolean isCapture;
    private String totalPrice;
    /**
     * The selected amount compared, as a double, against the invoice or captured amount parsed
     * from the payment history strings.
     */
    private double totalItemSelected;

    public DynamicTextManager(final List<DynamicMessages> mListDynamicMessages, final PaymentHistory paymentHistory,
                              final String totalPrice, final double totalItemSelected,
                              final boolean isHavePaymentHistory, final boolean isCapture)
    {
        this.mListDynamicMessages = mListDynamicMessages;
        this.paymentHistory = paymentHistory;
        this.isHavePaymentHistory = isHavePaymentHistory;
        this.isCapture = isCapture;
        this.totalPrice = totalPrice;
        this.totalItemSelected = totalItemSelected;
    }

    public String getTextIconMarkInfoPayment()
    {
        // Before capture, the first "%@ %@" is replaced by totalPrice, or removed when totalPrice
        // is empty. After capture, totalItemSelected is compared with totalInvoice when
        // paymentPercentage is "50", or when totalInvoice is set and oldAuthorizedAmount is empty.
        // Otherwise it is compared with capturedAmount. Example: 120 against "100" gives the
        // increased-amount text. A null capturedAmount goes to the refund check, which then gives
        // the no-refund text. Any compared value must parse as a double.
        return !isCapture ? getTextFromDynamicMessages("UPDATE_RESERVSTION_BEFOR_CAPTURE_DECREASED_AMOUNT").
                replace("%@ %@", TextUtils.isEmpty(totalPrice) ? "" : totalPrice) :
                isCapture && isHavePaymentHistory && paymentHistory.getPaymentPercentage().equals("50")
                        ? totalItemSelected > Double.parseDouble(paymentHistory.getTotalInvoice())
                        ? getTextFromDynamicMessages("UPDATE_RESERVSTION_AFTER_CAPTURE_INCREASED_AMOUNT") : checkTextIsHaveRefundOrNot() :
                        isCapture && isHavePaymentHistory && !TextUtils.isEmpty(paymentHistory.getTotalInvoice()) &&
                                TextUtils.isEmpty(paymentHistory.getOldAuthorizedAmount()) ? totalItemSelected >
                                Double.parseDouble(paymentHistory.getTotalInvoice()) ? getTextFromDynamicMessages("UPDATE_RESERVSTION_AFTER_CAPTURE_INCREASED_AMOUNT") :
                                checkTextIsHaveRefundOrNot() : isCapture && isHavePaymentHistory && paymentHistory.getCapturedAmount() != null && totalItemSelected >
                                Double.parseDouble(paymentHistory.getCapturedAmount()) ? getTextFromDynamicMessages("UPDATE_RESERVSTION_AFTER_CAPTURE_INCREASED_AMOUNT") :
                                checkTextIsHaveRefundOrNot();
    }

    /**
     * Gives the decreased-amount text only when both the captured and refund amounts are non-null.
     * Example: captured "100" with a null refund gives the no-refund text.
     */
    private String checkTextIsHaveRefundOrNot()
    {
        return paymentHistory.getCapturedAmount() != null && paymentHistory.getRefundAmount() != null ?
                getTextFromDynamicMessages("UPDATE_RESERVSTION_AFTER_CAPTURE_DECREASED_AMOUNT") :
                getTextFromDynamicMessages("RESERVSTION_AFTER_CAPTURE_DECREASED_AMOUNT_NO_REFUND");
    }

    /**
     * Linear search that returns the first message whose key equals the given key, so later
     * entries with the same key are never used.
     */
    private String getTextFromDynamicMessages(final String key)
    {
        // Stays empty when nothing matches, so the before-capture replace then also returns an
        // empty string.
        String formattedTextIcon = "";
        if(mListDynamicMessages != null && mListDynamicMessages.size() != 0)
        {
            for (DynamicMessages dynamicMessages : mListDynamicMessages)
            {
                // Each entry's key must be non-null, since equals is called on it.
                if(dynamicMessages.getKey().equals(key))
                {
                    formattedTextIcon = dynamicMessages.getMessage();
                    break;
                }
            }
        }
        return formattedTextIcon;
    }
}
