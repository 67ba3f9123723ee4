/*
 * Shows a list of strings, each in a freshly inflated search row whose text view holds the string.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirorel.android.R;

import java.util.List;

public class SearchListAdapter extends ArrayAdapter<String> {

    private Context context;
    private List<String> searchItems;

    public SearchListAdapter(Context context, List<String> searchItems) {
        // The layout id given to the superclass is not what the rows use; getView inflates
        // search_list_item instead.
        super(context, R.layout.fragment_select_availability, searchItems);

        this.context = context;
        this.searchItems = searchItems;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        View rowView;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the attach flag has no effect, and the layout's root keeps no parent
        // layout params.
        rowView = inflater.inflate(R.layout.search_list_item, null, true);

        ImageView img = (ImageView) rowView.findViewById(R.id.img);

        TextView txt = (TextView) rowView.findViewById(R.id.txt);
        txt.setText(searchItems.get(position));

        return rowView;
    }

}
