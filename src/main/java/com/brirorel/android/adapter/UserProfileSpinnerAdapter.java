/*
 * Backs a spinner whose first row is a hint. The constructor inserts the hint at the front of the
 * caller's own list, so that list changes and must support add. Both the closed spinner view and
 * the dropdown rows are built by getCustomView, which inflates a new row on every call. Position 0
 * is shown as disabled hint text, and every other position shows its string.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirorel.android.R;

import java.util.List;

public class UserProfileSpinnerAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> mListOfString;
    private String mHintText;

    public UserProfileSpinnerAdapter(Context context, List<String> listOfString, String hintText) {
        mContext = context;
        mListOfString = listOfString;
        mHintText = hintText;
        // The inflater is looked up once here and reused for every row.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This must run after mListOfString and mHintText are assigned, because addFirstItem reads
        // both.
        addFirstItem();
    }

    private void addFirstItem() {

        // The hint is inserted only if there is at least one entry and the first is not already
        // the hint. With hint "Choose", ["A","B"] becomes ["Choose","A","B"]. A one-item list
        // gets the hint too, so its item sits at 1.
        if (mListOfString != null && !mListOfString.isEmpty() && !mListOfString.get(0).equals(mHintText)) {
            // add(0, ...) changes the caller's list itself, and an unmodifiable list would throw
            // UnsupportedOperationException here.
            mListOfString.add(0, mHintText);
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return mListOfString.size();
    }

    @Override
    public String getItem(int i) {
        return mListOfString.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is just the position, so ids shift if the list changes.
        return i;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored and a new row is inflated each time.
        View row = mInflater.inflate(R.layout.adapter_generic_spinner, parent, false);
        String text = mListOfString.get(position);
        TextView menu = (TextView) row.findViewById(R.id.tv_title_generic_spinner);

        // The hint is set on every row, but the platform only shows it when the TextView's text is
        // empty.
        menu.setHint(mHintText);

        // Position 0 is always drawn as the hint row. For example, with ["Choose","A","B"], row 0
        // shows "Choose" greyed and disabled, and row 2 shows "B".
        if (position == 0) {
            menu.setHint(mHintText);
            menu.setClickable(false);
            menu.setEnabled(false);
        } else {
            menu.setText(text);
        }

        return row;
    }

}
