/*
 * Host contract for the payment flow: progress display, tracking Retrofit calls, and outcomes
 * including failure, success and cancellation. It also covers adding a card and changing the
 * percentage.
 */
package com.brirorel.android.interfaces;

import com.brirorel.android.api.response.VisitApiResponse;

import retrofit.Call;

public interface PaymentCommunicator {
    void showProgress();

    void hideProgress();

    /**
     * Takes a Retrofit Call so the host can keep track of requests in flight.
     */
    void addToApiCalls(Call<VisitApiResponse> responseCall);

    void paymentFailed();

    void paymentSucceeded();

    void paymentCancelled();

    void addCreditCard();

    void percentageCheckChange(Integer percentage);
}
