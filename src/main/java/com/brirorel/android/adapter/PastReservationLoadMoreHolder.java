/*
 * Shows or hides the load-more spinner at the end of a paged reservation list, driven by a single
 * flag passed in at bind time.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.brirorel.android.R;

/**
 * Progress Bar ViewHolder used as load more view
 */

public class PastReservationLoadMoreHolder extends RecyclerView.ViewHolder {

    ProgressBar progressBar;

    public PastReservationLoadMoreHolder(View itemView, Context context) {
        super(itemView);

        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_load_more);
    }

    /**
     * With no more data the bar is hidden and taken out of indeterminate mode; otherwise it is
     * made visible again, so a recycled holder is reset either way.
     */
    public void onBindView(boolean isDataHasMore) {
        if (!isDataHasMore) {
            progressBar.setVisibility(View.GONE);
            progressBar.setIndeterminate(false);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

    }
}
