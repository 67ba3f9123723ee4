/*
 * Shows one summary row for a payment component inside the fragment's CustomLayout container.
 * onCreateView inflates the layout, then setData copies four values from the argument bundle into
 * fields, and only after that does addCustomViewItem build the row from them. The row shows the
 * item title, a quantity and a whole-number price per person prefixed by the currency. The
 * fragment must be created with an arguments bundle, because setData reads it without a null
 * check.
 */
package com.brirorel.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomLayout;
import com.brirorel.android.interfaces.MorePaymentComponentInfo;

public class MoreInfoPaymentComponentFragment extends Fragment {
    private Context mContext;
    private MorePaymentComponentInfo mComponentsInfo;
    private int mSelectedQty;
    private String mSubTitleItem;
    private CustomLayout mCustomLayoutUserSelectItem;
    private String mCurrency;

    public MoreInfoPaymentComponentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more_info_payment_component, container, false);
        mContext = view.getContext();
        // The row built below is appended to this container, so it must be looked up before
        // addCustomViewItem runs.
        mCustomLayoutUserSelectItem = (CustomLayout) view.findViewById(R.id.rLayoutUserItemSelect);
        // Must come before addCustomViewItem, which reads mComponentsInfo, mSelectedQty,
        // mSubTitleItem and also the mCurrency field filled here.
        setData();
        addCustomViewItem(mComponentsInfo, mSelectedQty, mSubTitleItem);
        return view;

    }

    private void setData() {
        mComponentsInfo = (MorePaymentComponentInfo) getArguments().getSerializable("PAYMENT_COMPONENT_INFO");
        mSelectedQty = getArguments().getInt("PAYMENT_INFO_SELECTED_QUANTITY");
        mSubTitleItem = getArguments().getString("PAYMENT_INFO_TITLE_ITEM");
        mCurrency = getArguments().getString("PAYMENT_INFO_CURRENCY");
    }

    private void addCustomViewItem(MorePaymentComponentInfo componentsInfo, int selectedQty, String subTitleItem) {
        // With no component info nothing is added and the container stays empty.
        if (componentsInfo != null) {
            double pricePerPerson = componentsInfo.getPricePerPerson();
            final LinearLayout layoutRow = new LinearLayout(getActivity());
            layoutRow.setOrientation(LinearLayout.VERTICAL);
            layoutRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Inflated with a null root, so the row's own layout params come from the LinearLayout
            // wrapper set up above (MATCH_PARENT width, WRAP_CONTENT height).
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_custom_info_success, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title_item_info_success);
            TextView tvQuantity = (TextView) view.findViewById(R.id.tv_selected_quantity);
            TextView tvAmount = (TextView) view.findViewById(R.id.tv_item_amount);
            tvTitle.setText(subTitleItem);
            // The cast truncates the price, e.g. currency "EUR" and 12.75 give "EUR 12" with the
            // per-person text appended directly after the number.
            String strAmount = mCurrency + " " + (int) pricePerPerson + getResources().getString(R.string.text_per_preson);
            // A total quantity of 0 falls back to the quantity passed in, e.g. total 0 and
            // selected 3 give "Qty: 3", while total 5 gives "Qty: 5".
            String strQuantity = "Qty: " + String.valueOf(componentsInfo.getTotalQuantity() != 0 ? componentsInfo.getTotalQuantity() : selectedQty);
            tvQuantity.setText(strQuantity);
            tvAmount.setText(strAmount);
            layoutRow.addView(view);
            mCustomLayoutUserSelectItem.addView(layoutRow);
        }

    }

}
