/*
 * Click callbacks for a RecyclerView: an item click with its view and position, and an
 * invite-guest tap.
 */
package com.brirorel.android.interfaces;

import android.view.View;

public interface RecyclerViewClickListener {
    void onRecycleViewClicked(View view, int pos);
    void onRecycleViewClickOnInviteGuest();
}
