/*
 * Shows the promotion chosen for a reservation: its name, title, the packages picked with
 * quantities and prices, the total and any amount already paid, all read from the fragment
 * arguments. onCreateView builds the view from the arguments first, then reads the payment flags
 * and decides whether the payment info icon is shown. When the promotion is not single-package, an
 * edit icon opens a dialog whose number pickers feed a map of package id to choice. Pressing
 * update turns that map into a new selection and hands it to the hosting activity only when its
 * total quantity equals the cover count.
 */
package com.brirorel.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.brirorel.android.Dialog.DetailPromotionDialog;
import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.activities.ReservationConfirmationActivity;
import com.brirorel.android.adapter.DynamicNumberPickerAdapter;
import com.brirorel.android.api.objects.Package;
import com.brirorel.android.api.objects.PaymentHistory;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.interfaces.ReservationConfirmationActivityCommunicator;
import com.brirorel.android.manager.DynamicTextManager;
import com.brirorel.android.objects.PackageUserSelection;
import com.brirorel.android.objects.UserPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConfirmationPromotionDetailsFragment extends Fragment {

    private PromotionSummary promotionSummary;
    private Dialog dialogUpdatePromotion;
    /**
     * Cover count from the arguments; the edited selection is accepted only when its total
     * quantity equals this value, and it is also given to the picker adapter.
     */
    private int mMaxCovers;
    /**
     * Rebuilt from the map values each time update is pressed.
     */
    private List<UserPackage> mPromotionPackage = new ArrayList<>();
    private PlaceSummary placeSummary;
    private boolean isHavePaymentHistory;
    private boolean isCapture;
    private PaymentHistory paymentHistory;
    /**
     * Static, so shared by every instance of this fragment; set from the selection's package cost,
     * compared with the payment history amounts to decide the info icon's visibility, and read
     * again when that icon is clicked.
     */
    private static double  totalItemSelected;
    /**
     * Static "currency amount" string, rewritten when the screen is built, when the edit dialog
     * opens and on each picker change, so the info dialog shows the latest figure.
     */
    private static String  totalPrice;

    /**
     * Package id to the user's choice while the edit dialog is open; only ids with a nonzero
     * quantity are kept.
     */
    Map<String, UserPackage> mPackageMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirmation_promotion_details, null);
        // initializeView must run first because it sets totalItemSelected, which the icon check in
        // getData compares against.
        initializeView(view);
        getData(view);
        return view;
    }

    /**
     * Reads the capture flag and the optional payment history, then decides the info icon; the
     * history's absence is kept in isHavePaymentHistory so later checks can guard against it.
     */
    private void getData(View view) {
        isCapture = getArguments().getBoolean("IS_CAPTURE");
        paymentHistory = (PaymentHistory) getArguments().getSerializable("PAYMENT_HISTORY");
        isHavePaymentHistory = paymentHistory != null;

        showIconMarkInfoAmount(view);

    }

    /**
     * Whether a PackageUserSelection argument is present decides between the confirmation layout
     * with packages and totals and the plain layout, where only a payment notice may appear.
     */
    private void initializeView(View view) {
        this.promotionSummary = (PromotionSummary) this.getArguments().getSerializable("PROMOTION_SUMMARY");
        this.placeSummary = (PlaceSummary) getArguments().getSerializable("PLACE_SUMMARY");

        this.mMaxCovers = getArguments().getInt("COVERS");
        if (getArguments().containsKey("PackageUserSelection")) {
            initViewAtConfirmationScreen(view);
        } else {
            TextView promotionTxt = view.findViewById(R.id.tv_promotion_payment);
            if (promotionSummary.isPaymentRequired()) {
                promotionTxt.setVisibility(View.VISIBLE);
            }
        }
        TextView promotionNameTxt = view.findViewById(R.id.promotionNameTxt);
        promotionNameTxt.setText(promotionSummary.getName());
        promotionNameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each click from the current promotion and place.
                DetailPromotionDialog detailReservationPromotion = new DetailPromotionDialog(getActivity(), promotionSummary, placeSummary);
                detailReservationPromotion.show();
            }
        });

        final String title = getArguments().getString("TITLE");

        final TextView titleTxt = view.findViewById(R.id.titleTxt);
        titleTxt.setText(title);


        // The remove icon is offered only when the promotion is not required and either no payment
        // is needed or payment is needed for a single package; in every other combination the icon
        // stays hidden.
        if ((promotionSummary.isPromotionRequired() == false && promotionSummary.isPaymentRequired() == false)
                || (promotionSummary.isPromotionRequired() == false && promotionSummary.isPaymentRequired() == true && promotionSummary.isSinglePackage())) {
            final ImageView imgRemovePromotion = view.findViewById(R.id.imgRemovePromotion);
            imgRemovePromotion.setVisibility(View.VISIBLE);
            imgRemovePromotion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ReservationConfirmationActivityCommunicator)getActivity()).deletePromotion();
                }
            });

        }
    }


    /**
     * Runs only for a non-empty selection: stores the package cost in the static total, shows the
     * total amount, and shows the paid amount only in capture mode with a history that has a
     * captured amount.
     */
    private void initializeViewReservationWithPayment(View view, PackageUserSelection packageUserSelection) {

        if(packageUserSelection!=null && (packageUserSelection.getUserPackages() != null && packageUserSelection.getUserPackages().size() != 0)){
            totalItemSelected = packageUserSelection.totalPackageCost();
            LinearLayout lyContentTotalAmountAndPaidPackages = view.findViewById(R.id.ly_content_total_amount_and_paid_packages);
            TextView tvTotalAmount = view.findViewById(R.id.tv_total_price_packages);
            TextView tvPaidPackages = view.findViewById(R.id.tv_total_paid_amount_packages);
            LinearLayout lyPaidPackages = view.findViewById(R.id.ly_content_payment_history_on_packages);

            lyContentTotalAmountAndPaidPackages.setVisibility(View.VISIBLE);
            String totalAmount = (packageUserSelection.getCurrency() + " " + packageUserSelection.getTotalCoastItem());
            tvTotalAmount.setText(totalAmount);

            if (isCapture && isHavePaymentHistory && paymentHistory.getCapturedAmount() != null) {
                lyPaidPackages.setVisibility(View.VISIBLE);
                String paidAmount = (packageUserSelection.getCurrency() + " " + paymentHistory.getCapturedAmount());
                tvPaidPackages.setText(paidAmount);
            }
            initViewIconMarkInfoPayment(view);
        }
    }

    /**
     * The message is built on click rather than here, so it uses the static totals as they stand
     * then, including changes made in the edit dialog.
     */
    private void initViewIconMarkInfoPayment(View view) {
        ImageView imageView = view.findViewById(R.id.img_info_payment_on_packages);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicTextManager dynamicTextManager = new DynamicTextManager(placeSummary.getDynamicMessages(),
                        paymentHistory, totalPrice,totalItemSelected, isHavePaymentHistory, isCapture);
                AlertDialog.Builder infoDialog = new AlertDialog.Builder(getActivity());
                infoDialog.setMessage(dynamicTextManager.getTextIconMarkInfoPayment()).show();
            }
        });
    }

    /**
     * Hides the info icon when the selected total matches what the payment history already covers;
     * branches are tested top to bottom and the first match wins. For example, in capture mode
     * with a captured amount of "250" and a selected total of 250.0 the icon is hidden, while
     * 300.0 falls through to the later branches. Matches use exact double equality after parsing
     * the history strings.
     */
    private void showIconMarkInfoAmount(View view) {
        ImageView imageView = view.findViewById(R.id.img_info_payment_on_packages);
        if (isCapture && isHavePaymentHistory && !TextUtils.isEmpty(paymentHistory.getCapturedAmount()) &&
                totalItemSelected == Double.parseDouble(paymentHistory.getCapturedAmount())) {
            //The user has paid the full amount.
            imageView.setVisibility(View.GONE);

        } else if (isCapture && isHavePaymentHistory && paymentHistory.getPaymentPercentage() != null
                && paymentHistory.getPaymentPercentage().equals("50") &&
                totalItemSelected == Double.parseDouble(paymentHistory.getTotalInvoice())) {
            //The user paid first 50% and finally selected the same initial amount
            imageView.setVisibility(View.GONE);
        } else if (isCapture && isHavePaymentHistory && paymentHistory.getPaymentPercentage() != null
                && paymentHistory.getPaymentPercentage().equals("100")) {
            // In the 100% case an unparsable invoice total leaves checkTotal false, which makes
            // the icon visible.
            boolean checkTotal = false;
            try {
                checkTotal = totalItemSelected== Double.parseDouble(paymentHistory.getTotalInvoice());
            } catch (NumberFormatException ex) {
                ex.getMessage();
            }
            // Hidden only when no older authorized amount is recorded, something was captured, and
            // the selection still equals the invoice total.
            if (TextUtils.isEmpty(paymentHistory.getOldAuthorizedAmount()) &&
                    !TextUtils.isEmpty(paymentHistory.getCapturedAmount()) &&
                    checkTotal) {
                //The user paid 100% and he does not change any option
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
        } else if (!isCapture && !isHavePaymentHistory) {
            //payment mode
            imageView.setVisibility(View.GONE);
        } else if (!isCapture && isHavePaymentHistory && paymentHistory.getAuthorizedAmount() != null &&
                totalItemSelected == Double.parseDouble(paymentHistory.getAuthorizedAmount())) {
            // Outside capture mode, a selection equal to the authorized amount hides the icon.
            imageView.setVisibility(View.GONE);
        } else if (!isCapture && isHavePaymentHistory && paymentHistory.getPaymentPercentage() != null
                && paymentHistory.getPaymentPercentage().equals("50")
                && totalItemSelected == Double.parseDouble(paymentHistory.getTotalInvoice())) {
            // A 50% payment whose invoice total equals the selection also hides the icon, as in
            // the capture branch.
            imageView.setVisibility(View.GONE);
        } else {
            // Every remaining case, such as a selection that differs from the paid or authorized
            // amount, shows the icon.
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the confirmation layout from the PackageUserSelection argument: totals first, then
     * one row per package, and the edit icon only when the promotion is not single-package.
     */
    private void initViewAtConfirmationScreen(View view) {
        PackageUserSelection packageUserSelection = (PackageUserSelection) getArguments().getSerializable("PackageUserSelection");

        if (packageUserSelection != null) {
            initializeViewReservationWithPayment(view, packageUserSelection);
            // Set after the totals are shown; the info icon handler reads it on click.
            totalPrice = (packageUserSelection.getCurrency() + " " + packageUserSelection.getTotalCoastItem());

            if (packageUserSelection != null && packageUserSelection.getUserPackages() != null && packageUserSelection.getUserPackages().size() > 0) {
                addPackagesToView(view, packageUserSelection);
                if(!promotionSummary.isSinglePackage()) {
                    ImageView imgEditPromotion = view.findViewById(R.id.imgEditPromotion);
                    imgEditPromotion.setVisibility(View.VISIBLE);
                    imgEditPromotion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopup(packageUserSelection);
                        }
                    });
                }
            }
        }
    }

    private void setQuantityToPackages(PackageUserSelection packageUserSelection) {
        for (int i = 0; i < promotionSummary.getPackages().size(); i++) {
            for (com.brirorel.android.objects.UserPackage userPackage : packageUserSelection.getUserPackages()) {
                if (promotionSummary.getPackages().get(i).getId().equals(userPackage.getPromotionPackage().getId())) {
                    promotionSummary.getPackages().get(i).setTotalQuantity(userPackage.getSelectedQty());

                }
            }
        }
    }


    /**
     * Opens the edit dialog with one number picker per promotion package, a running total and an
     * update button. The caller only reaches here with at least one selected package, which the
     * currency lookup on the first entry depends on.
     */
    private void showPopup(PackageUserSelection selectedPackages) {

        // The map is rebuilt from this selection on each opening, so picker changes from a dialog
        // closed without updating are dropped from it.
        initPackageMap(selectedPackages);

        dialogUpdatePromotion = new Dialog(getContext());
        dialogUpdatePromotion.setContentView(R.layout.layout_promotion_packages_update);
        Button promotionUpdate = (Button) dialogUpdatePromotion.findViewById(R.id.btn_promotion_update);
        final TextView totalPaid = (TextView) dialogUpdatePromotion.findViewById(R.id.tv_total_promotion_update);
        ImageView exitDialog = (ImageView) dialogUpdatePromotion.findViewById(R.id.img_close_pro_update);
        RecyclerView recyclerView = (RecyclerView) dialogUpdatePromotion.findViewById(R.id.recycler_view_update_package);


        final PackageUserSelection packageUserSelection = selectedPackages;

        String currency = selectedPackages.getUserPackages().get(0).getPromotionPackage().getCurrency();

        // Initial total is the selection's package cost as a double string, e.g. currency "USD"
        // and cost 200.0 give "USD 200.0".
        totalPaid.setText(Html.fromHtml(currency + " " + String.valueOf(packageUserSelection.totalPackageCost())));

        totalPrice = (currency + " " + String.valueOf(packageUserSelection.totalPackageCost()));

        exitDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpdatePromotion.dismiss();
            }
        });

        promotionUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateItems();
            }
        });
        DynamicNumberPickerAdapter mAdapter = new DynamicNumberPickerAdapter(getActivity(), promotionSummary.getPackages(), mMaxCovers, selectedPackages, true, new DynamicNumberPickerAdapter.Callback() {
            @Override
            public void onValueChangedDynamicPicker(int value, Package promoPkg, int quantity) {
                // The total is recomputed from every promotion package's total price, not adjusted
                // by the changed one. %.0f rounds for display while the int cast truncates: 149.5
                // shows "USD 150" but stores 149 as total paid.
                double total = 0;
                for (Package pkg : promotionSummary.getPackages()) {
                    total = total + pkg.getTotalPrice();
                }

                totalPrice =  String.format(Locale.getDefault(), "%s %.0f",packageUserSelection.getCurrency(),total);
                totalPaid.setText(totalPrice);
                packageUserSelection.setTotalPaid((int) total);
                // Only the map records the change, so nothing reaches the activity until update is
                // pressed.
                getPromotionPackageUserSelections(promoPkg, quantity);
            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);
        dialogUpdatePromotion.show();

        UIUtils.setDialogGrabWindow(dialogUpdatePromotion);
    }

    /**
     * Records one picker change in mPackageMap under the package id: a zero quantity removes the
     * entry and any other quantity stores a fresh UserPackage, so the map holds only packages
     * still wanted.
     */
    private void getPromotionPackageUserSelections(Package promoPkg, int quantity) {
        com.brirorel.android.objects.UserPackage selectedPackage = new com.brirorel.android.objects.UserPackage();
        selectedPackage.setPromotionPackage(promoPkg);
        selectedPackage.setSelectedQty(quantity);

        if (mPackageMap.containsKey(promoPkg.getId())) {

            if (quantity == 0) {
                mPackageMap.remove(promoPkg.getId());
            } else {
                // The entry is replaced by a new object, so the selection's own UserPackage keeps
                // its quantity if the dialog is closed without updating.
                mPackageMap.put(promoPkg.getId(), selectedPackage);
            }
        } else {
            if (quantity != 0) {
                mPackageMap.put(promoPkg.getId(), selectedPackage);
            }
        }
    }

    /**
     * Resets the map to the selection's current packages so each dialog starts from the last
     * accepted state.
     */
    private void initPackageMap(PackageUserSelection selectedPackages) {
        mPackageMap = new HashMap<>();

        for (com.brirorel.android.objects.UserPackage userPkg : selectedPackages.getUserPackages()) {
            mPackageMap.put(userPkg.getPromotionPackage().getId(), userPkg);
        }
    }

    /**
     * Validates the edited choices. With 4 covers, quantities 2 and 2 are sent to the activity and
     * the dialog closes; 2 and 1 keep it open with the select-number message; an empty map shows
     * the add-packages message. The new selection's package order follows the HashMap, not the
     * picker order.
     */
    private void updateItems() {
        mPromotionPackage = new ArrayList<>(mPackageMap.values());

        PackageUserSelection packageUserSelection = new PackageUserSelection();
        packageUserSelection.setUserPackages(mPromotionPackage);

        if (packageUserSelection != null && packageUserSelection.getUserPackages() != null && packageUserSelection.getUserPackages().size() > 0 && packageUserSelection.getTotalQuanities() == mMaxCovers) {
            // The edit is forwarded only when the host is the reservation confirmation activity,
            // but the dialog is dismissed either way.
            if (getActivity() instanceof ReservationConfirmationActivity) {
                ((ReservationConfirmationActivityCommunicator) getActivity()).editPromotionPackages(packageUserSelection);
            }
            dialogUpdatePromotion.dismiss();

        } else if (packageUserSelection.getUserPackages() != null && packageUserSelection.getUserPackages().size() > 0) {
            Toast.makeText(getContext(), R.string.text_please_select_number_packages, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.text_add_your_packages, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Appends one inflated row per selected package to the packages layout; rows are added to
     * whatever the layout already holds.
     */
    private void addPackagesToView(View view, PackageUserSelection packageUserSelection) {

        LinearLayout packagesLayout = view.findViewById(R.id.packagesLayout);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        if (packageUserSelection != null && packageUserSelection.getUserPackages().size() > 0) {
            for (UserPackage userPackage : packageUserSelection.getUserPackages()) {

                View childView = layoutInflater.inflate(R.layout.promotion_package_detail, null, false);

                final TextView packageNameTxt = (TextView) childView.findViewById(R.id.packageNameTxt);
                final TextView packageDescriptionTxt = (TextView) childView.findViewById(R.id.packageDescriptionTxt);

                // The package description becomes the row heading only when it is non-empty and
                // the promotion is not single-package; otherwise the heading is hidden.
                if (userPackage.getPromotionPackage().getDescription() != null &&
                        !userPackage.getPromotionPackage().getDescription().equals("") &&
                        !promotionSummary.isSinglePackage()){
                    packageNameTxt.setText(userPackage.getPromotionPackage().getDescription());
                }else {
                    packageNameTxt.setVisibility(View.GONE);
                }
                // Example row: quantity 2 of a package priced 50 in USD reads "Qty:  2  -  USD 50"
                // followed by the per-person text.
                packageDescriptionTxt.setText( "Qty:  "  + userPackage.getSelectedQty() + "  -  "+ userPackage.getPromotionPackage().getCurrency() + " " + userPackage.getPromotionPackage().getPricePerPerson()+ getString(R.string.text_per_preson));

                packagesLayout.addView(childView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
