/*
 * Shows the payment summary of one visit: the total, an optional refund line, paid status and a
 * list of item rows. onCreateView runs getExtraData, initialize and setDataView in that order,
 * because setDataView needs both the arguments and the bound views. One payment component is
 * picked from the visit, and its concrete type decides the logo, the title and which rows
 * addCustomViewItem appends. setDataView stores the currency in mCurrency before any rows are
 * built, and addCustomViewItem uses it to format row amounts.
 */
package com.brirorel.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomLayout;
import com.brirorel.android.api.objects.GroupItem;
import com.brirorel.android.api.objects.MinSpendInfo;
import com.brirorel.android.api.objects.SelectedItemsGroup;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.interfaces.MorePaymentComponentInfo;
import com.brirorel.android.interfaces.PaymentComponentsInfo;
import com.brirorel.android.objects.MinSpendVisitResponse;
import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.PackageUserSelection;
import com.brirorel.android.objects.UserPackage;

public class InfoPrePaidAndGroupsItemFragment extends Fragment {

    private Context mContext;
    private Visit mVisit;
    private TextView mTvTitle,mTvTotalInfo;
    private TextView mTvRefundInfo,mTvPaidAmount;
    private CustomLayout mCustomLayoutUserSelectItem;
    private LinearLayout mLayoutShowRefund;
    private boolean showRefundPart;
    /**
     * Set from the chosen payment component before any row is added, so rows use the same currency
     * as the totals.
     */
    private String mCurrency;
    private ImageView mIconPaid;
    private ImageView mImgShowLogo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_success, null);
        // The context is taken from the inflated view, so it is available as soon as the view
        // exists.
        mContext = view.getContext();
        getExtraData();
        initialize(view);
        setDataView();
        return view;
    }

    private void getExtraData(){
        // Requires arguments holding a serializable VISIT. A missing SHOW_REFUND reads as false,
        // so the refund block is then not forced visible.
        mVisit = (Visit) getArguments().getSerializable("VISIT");
        showRefundPart = getArguments().getBoolean("SHOW_REFUND");
    }

    private void initialize(View view){
        mTvTitle = (TextView) view.findViewById(R.id.tv_title_info_success);
        mTvTotalInfo = (TextView) view.findViewById(R.id.tv_total_info_success);
        mTvRefundInfo = (TextView) view.findViewById(R.id.tv_refund_info_success);
        mTvPaidAmount = (TextView) view.findViewById(R.id.tv_paid_amount);

        mCustomLayoutUserSelectItem = (CustomLayout) view.findViewById(R.id.rLayoutUserItemSelect);
        mLayoutShowRefund = (LinearLayout) view.findViewById(R.id.ly_show_refund);
        mIconPaid = (ImageView) view.findViewById(R.id.img_icon_paid);

        mImgShowLogo = (ImageView) view.findViewById(R.id.img_logo_promo);
    }

    /**
     * Returns the first non-null component in the order prepaid promotion, selected items group,
     * minimum spend. If several are set, only the first in that order is shown; with none set it
     * returns null and setDataView changes nothing.
     */
    private PaymentComponentsInfo getPaymentComponentsInfo(Visit visit){
        PaymentComponentsInfo paymentComponentsInfo = null;
        if (visit.getPrePaidPromotionDetails() != null) {
            paymentComponentsInfo = visit.getPrePaidPromotionDetails();
        }else if (visit.getSelectedItemsGroup() != null) {
            paymentComponentsInfo = visit.getSelectedItemsGroup();
        }else if(visit.getMinSpendVisitResponse() != null){
            paymentComponentsInfo = visit.getMinSpendVisitResponse();
        }
        return paymentComponentsInfo;
    }

    private void setDataView(){
        PaymentComponentsInfo paymentInfo = getPaymentComponentsInfo(mVisit);
        if (paymentInfo != null){
            mCurrency = paymentInfo.getCurrency();
            String totalPaid = "Total: "+paymentInfo.getCurrency() + " " + String.valueOf(paymentInfo.getTotalCoastItem());
            mTvTotalInfo.setText(totalPaid);
            // The flag can only show the block; the checks below may hide it again.
            if (showRefundPart){
                mLayoutShowRefund.setVisibility(View.VISIBLE);
            }

            // A positive refund always shows the block with its amount. Otherwise a pending visit,
            // a confirmed one with zero refund, or a cancelled uncaptured one hides it. Any other
            // state keeps what the flag set: a cancelled, captured visit with no refund stays
            // visible only if SHOW_REFUND was true.
            if(paymentInfo.getRefundAmount() > 0){
                String refundAmount = "Refund = "+paymentInfo.getCurrency() + " " + String.valueOf(paymentInfo.getRefundAmount());
                mTvRefundInfo.setText(refundAmount);
                mLayoutShowRefund.setVisibility(View.VISIBLE);
            }else if (mVisit.getStatus().getKeyString().equalsIgnoreCase("pending")
                    || (mVisit.getStatus().getKeyString().equalsIgnoreCase("confirmed") && paymentInfo.getRefundAmount() == 0)){
                mLayoutShowRefund.setVisibility(View.GONE);
            }else if(mVisit.getStatus().getKeyString().equalsIgnoreCase("cancelled") && !mVisit.isCaptured()){
                mLayoutShowRefund.setVisibility(View.GONE);
            }

            // A fully paid visit shows the paid icon. A part payment with a payment percentage
            // shows the Paid line instead, e.g. a total of 200 with 50 paid shows Paid, the
            // currency and 50.
            if (paymentInfo.getTotalCoastItem() == paymentInfo.getTotalPaid()){
                mIconPaid.setVisibility(View.VISIBLE);
            }else if(paymentInfo.getPaymentPercentage() != null){
                mTvPaidAmount.setVisibility(View.VISIBLE);
                String paidText = "Paid "+paymentInfo.getCurrency() + " " + String.valueOf(paymentInfo.getTotalPaid());
                mTvPaidAmount.setText(paidText);
            }

            // Cancelled visits hide both paid indicators, whatever the checks above set.
            if (mVisit.getStatus().getKeyString().equals("cancelled")){
                mIconPaid.setVisibility(View.GONE);
                mTvPaidAmount.setVisibility(View.GONE);
            }

            // The component's concrete type picks the header and rows. Packages get the promotion
            // logo, the visit's promotion title and one row per user package with its selected
            // quantity.
            if (paymentInfo instanceof PackageUserSelection){
                mImgShowLogo.setBackgroundResource(R.drawable.icon_promotion_success);
                mTvTitle.setText(mVisit.getPromotionTitle());

                PackageUserSelection obj = (PackageUserSelection) paymentInfo;
                for (UserPackage userPackage : obj.getUserPackages()){
                    addCustomViewItem(userPackage.getPromotionPackage(),userPackage.getSelectedQty(),userPackage.getPromotionPackage().getDescription());
                }
            }else {
                if (paymentInfo instanceof SelectedItemsGroup){
                    mImgShowLogo.setBackgroundResource(R.drawable.selected_group_items);
                    mTvTitle.setText(getString(R.string.your_selected_items));

                    SelectedItemsGroup obj = (SelectedItemsGroup) paymentInfo;
                    for (GroupItem groupItem : obj.getUserItems()){
                        // Group items pass 0 as the quantity, so each row shows the item's own
                        // total quantity.
                        addCustomViewItem(groupItem,0,groupItem.getSubTitleItem());
                    }
                }
                // Minimum spend hides the logo and title and adds a single row. Its label is the
                // per-person text when the spend type is PER_COVER, otherwise the plain
                // minimum-spend text.
                if(paymentInfo instanceof MinSpendVisitResponse){
                    mImgShowLogo.setVisibility(View.GONE);
                    mTvTitle.setVisibility(View.GONE);

                    MinSpendVisitResponse obj = (MinSpendVisitResponse) paymentInfo;
                    MinSpent mSpend = obj.getMinSpend();

                    addCustomViewItem(mSpend,
                            0,
                            obj.getMinSpendPerType().equals(MinSpendInfo.MinSpendPerType.PER_COVER) ? getResources().getString(R.string.min_spend_per_person) : getResources().getString(R.string.min_spend));
                }
            }
        }
    }

    /**
     * Inflates one row, wraps it in a full-width vertical LinearLayout and appends it to the
     * custom layout; a null component adds nothing.
     */
    private void addCustomViewItem(MorePaymentComponentInfo morePaymentComponentInfo, int qty, String title){
        String strQuantity;
        String strAmount = "";

        if (morePaymentComponentInfo != null ){
            double perCoverCost = morePaymentComponentInfo.getPricePerPerson();

            LinearLayout layoutRow = new LinearLayout(getActivity());
            layoutRow.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutRow.setLayoutParams(params);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.layout_custom_info_success, null);

            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title_item_info_success);
            TextView tvQuantity = (TextView) view.findViewById(R.id.tv_selected_quantity);
            TextView tvAmount = (TextView) view.findViewById(R.id.tv_item_amount);

            // The title is hidden when it is null or empty, or when the visit is a single-package
            // prepaid promotion.
            if (title == null || title.equals("") || (mVisit.getPrePaidPromotionDetails() != null && mVisit.getPrePaidPromotionDetails().isSinglePackage() )){
                tvTitle.setVisibility(View.GONE);
            }

            tvTitle.setText(title);
            if (morePaymentComponentInfo instanceof GroupItem){
                // Group items show the line total, e.g. quantity 3 at 25.0 per person gives the
                // currency followed by 75.0.
                strAmount = mCurrency + " " + String.valueOf(morePaymentComponentInfo.getTotalQuantity() * perCoverCost);
            }else if (morePaymentComponentInfo instanceof com.brirorel.android.api.objects.Package){
                // Packages show the unit price with the per-person suffix rather than a total.
                strAmount = mCurrency + " " + perCoverCost + getResources().getString(R.string.text_per_preson);
            }else if (morePaymentComponentInfo instanceof MinSpent){
                // Minimum spend replaces the details block with the single amount view, so
                // strAmount stays empty for this row.
                LinearLayout mLayoutDetailPromotion = (LinearLayout) view.findViewById(R.id.detailsView);
                mLayoutDetailPromotion.setVisibility(View.GONE);
                TextView mTvValueAmount = (TextView) view.findViewById(R.id.minSpendAmount);
                mTvValueAmount.setVisibility(View.VISIBLE);
                mTvValueAmount.setText(((MinSpent) morePaymentComponentInfo).getCurrency() + "  " + ((MinSpent) morePaymentComponentInfo).getValue());
            }
            // The component's own quantity wins when non-zero; otherwise the passed qty is used,
            // e.g. total 0 with a selected quantity of 2 gives Qty: 2.
            strQuantity = "Qty: " + String.valueOf(morePaymentComponentInfo.getTotalQuantity() != 0 ? morePaymentComponentInfo.getTotalQuantity() : qty);

            tvQuantity.setText(strQuantity);
            tvAmount.setText(strAmount);
            layoutRow.addView(view);
            mCustomLayoutUserSelectItem.addView(layoutRow);
        }
    }
}
