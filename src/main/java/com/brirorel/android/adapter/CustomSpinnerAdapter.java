/*
 * Spinner adapter that shows MinSpent entries, even though it is typed on String. The constructor
 * can put a "minimum spend" placeholder at the head of the list. Both the closed view and the
 * drop-down rows come from getCustomView, which prints a value with its currency, or only the
 * currency when the value is zero.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.objects.MinSpent;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter<String>{

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList mListObject;

    public CustomSpinnerAdapter(Context context, int resource, ArrayList objects, boolean isSelectedView) {
        super(context, resource, objects);

        mContext = context;
        mListObject = objects;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The list must hold at least one entry and its entries must be MinSpent objects, or this
        // get(0) or the cast throws.
        MinSpent mMinSpent = (MinSpent)mListObject.get(0);

        // Prepend a "minimum spend" placeholder entry unless it is already first
        if ((!mMinSpent.getCurrency().equals(mContext.getString(R.string.text_minimum_spend))) && isSelectedView) {
            // Value 0 makes getCustomView print only the placeholder text.
            MinSpent minSpent = new MinSpent();
            minSpent.setCurrency(mContext.getString(R.string.text_minimum_spend));
            minSpent.setValue(0L);
            mListObject.add(0, minSpent);
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // Inflate the layout for every row
        convertView = mInflater.inflate(R.layout.custom_spinner_adapter, parent, false);

        MinSpent mMinSpent = (MinSpent)mListObject.get(position);

        TextView txtName = (TextView) convertView.findViewById(R.id.tv_min_spend_and_currency);

        // Set min spend with currency
        txtName.setText(mMinSpent.getValue() != 0 ? mMinSpent.getValue() + " " + mMinSpent.getCurrency() : mMinSpent.getCurrency());

        return convertView;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }
}
