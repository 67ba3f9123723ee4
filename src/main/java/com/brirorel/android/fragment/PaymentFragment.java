package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brirorel.android.AbstactClasses.ReservationEngine;
import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomPaymentRulesView;
import com.brirorel.android.api.objects.CCInfo;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.interfaces.PaymentCommunicator;
import com.brirorel.android.manager.AreaMinSpendManager;
import com.brirorel.android.manager.GroupItemsManager;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.util.List;

/**
 * Payment part of the reservation confirmation screen, added by
 * ApplicationFragmentManager.addReservationPaymentFragment into the host's payment container. It
 * shows the restaurant's payment rules, the card on file (or a link to add one), and for a pay and
 * reserve booking the choice to pay only part of the amount now. The host must implement
 * PaymentCommunicator; the payment itself runs in the host.
 */
public class PaymentFragment extends Fragment {

    private ReservationResultElement reservationResultElement;
    private CCInfo storedPaymentMethod;
    private ReservationEngine reservationEngine;
    private PlaceSummary placeSummary;

    private View cardView;
    private TextView cardTxt;
    private TextView addCardTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // CC_INFO is null when no card is on file, RESERVATION_ENGINE when no engine applies.
        Bundle args = getArguments();
        reservationResultElement = (ReservationResultElement) args.getSerializable("ReservationResultElement");
        storedPaymentMethod = (CCInfo) args.getSerializable("CC_INFO");
        reservationEngine = (ReservationEngine) args.getSerializable("RESERVATION_ENGINE");
        placeSummary = (PlaceSummary) args.getSerializable("PLACE_SUMMARY");

        View view = inflater.inflate(R.layout.fragment_payment, container, false);

        initPaymentRules(view);
        initCardView(view);
        initPercentageView(view);

        return view;
    }

    private void initPaymentRules(View view) {
        List<String> paymentMessages = reservationResultElement == null ? null : reservationResultElement.getPaymentMessages();
        if (paymentMessages != null && !paymentMessages.isEmpty()) {
            view.findViewById(R.id.ly_payment_rules).setVisibility(View.VISIBLE);
            CustomPaymentRulesView.initializePaymentRules(getActivity(), view, R.id.ly_payment_rules, paymentMessages);
        }
    }

    /**
     * A card on file is shown by its last four digits. Without one, a guaranteed booking offers to
     * add a card; a pay and reserve booking enters the card in the payment step, so the row stays
     * hidden.
     */
    private void initCardView(View view) {
        cardView = view.findViewById(R.id.ly_payment_card);
        cardTxt = (TextView) view.findViewById(R.id.txt_payment_card);
        addCardTxt = (TextView) view.findViewById(R.id.txt_payment_add_card);

        addCardTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PaymentCommunicator) getActivity()).addCreditCard();
            }
        });

        if (hasCardOnFile()) {
            cardView.setVisibility(View.VISIBLE);
            cardTxt.setText(getString(R.string.fragment_payment_card_on_file, storedPaymentMethod.getLast4()));
            addCardTxt.setVisibility(View.GONE);
        } else if (!isPayAndReserve()) {
            cardView.setVisibility(View.VISIBLE);
            cardTxt.setText(R.string.fragment_payment_no_card);
            addCardTxt.setVisibility(View.VISIBLE);
        } else {
            cardView.setVisibility(View.GONE);
        }
    }

    /**
     * Offered only when the engine's payment allows a part payment (for example 50%). Checked
     * pays that share now; unchecked goes back to the engines' default of 100%.
     */
    private void initPercentageView(View view) {
        CheckBox percentageCheckBox = (CheckBox) view.findViewById(R.id.cb_payment_percentage);
        final int partialPercentage = getPartialPercentage();

        if (!isPayAndReserve() || partialPercentage <= 0 || partialPercentage >= 100) {
            percentageCheckBox.setVisibility(View.GONE);
            return;
        }

        percentageCheckBox.setVisibility(View.VISIBLE);
        percentageCheckBox.setText(getString(R.string.fragment_payment_partial_percentage, partialPercentage));
        // The box starts unchecked each time the fragment is added, so the engine goes back to
        // full payment with it.
        ((PaymentCommunicator) getActivity()).percentageCheckChange(100);
        percentageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((PaymentCommunicator) getActivity()).percentageCheckChange(isChecked ? partialPercentage : 100);
            }
        });
    }

    private int getPartialPercentage() {
        if (reservationEngine instanceof AreaMinSpendManager) {
            return ((AreaMinSpendManager) reservationEngine).getAreaPercentage();
        } else if (reservationEngine instanceof GroupItemsManager && placeSummary != null
                && placeSummary.getGroupOfItems() != null) {
            return placeSummary.getGroupOfItems().getPaymentPercentage();
        }
        return 0;
    }

    private boolean hasCardOnFile() {
        return storedPaymentMethod != null && storedPaymentMethod.getLast4() != null
                && !storedPaymentMethod.getLast4().equals("");
    }

    private boolean isPayAndReserve() {
        return reservationEngine != null && reservationEngine.showPaymentFragment();
    }

    /**
     * Called by the host once a new card has been stored: the row then confirms it and no longer
     * offers to add one.
     */
    public void ccAddedSuccessfullyView() {
        if (cardView == null)
            return;
        cardView.setVisibility(View.VISIBLE);
        cardTxt.setText(R.string.fragment_payment_card_added);
        addCardTxt.setVisibility(View.GONE);
    }
}
