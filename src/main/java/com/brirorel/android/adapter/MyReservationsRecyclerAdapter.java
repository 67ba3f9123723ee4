/*
 * Binds a list of visits to RecyclerView rows, and turns the last loaded row into a load-more row
 * while more visits remain beyond those loaded. getItemViewType picks 1 for a reservation row or 0
 * for a load-more row, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it. The load-more row reads the loading flag set by setLoaded. The adapter also acts as
 * DeleteItemModel's state listener, turning its callbacks into a row-removal notice or a request
 * to show the guest-invite view.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirorel.android.R;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.interfaces.RecyclerViewClickListener;
import com.brirorel.android.objects.DeleteItemModel;

import java.util.List;

public class MyReservationsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DeleteItemModel.OnDeleteStateListener {
    /**
     * These values must match the literal 1 and 0 that onCreateViewHolder compares against.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROGRESS = 0;
    private Context mContext;
    private boolean isHistory = false;
    private RecyclerViewClickListener mListener;
    private List<Visit> visits;
    private boolean loading;
    /**
     * Total number of visits available; it stays null until getItemViewType fills it from the
     * loaded list when the constructor without a count was used.
     */
    private Integer totalCount;

    public MyReservationsRecyclerAdapter(Context context, List<Visit> visits, int totalCount, boolean isHistory, RecyclerView mRecyclerView, RecyclerViewClickListener mListener) {
        this.visits = visits;
        this.mContext = context;
        this.isHistory = isHistory;
        this.totalCount = totalCount;
        this.mListener = mListener;
    }

    /**
     * Leaves totalCount null, so the first getItemViewType call fixes it at the list size at that
     * moment.
     */
    public MyReservationsRecyclerAdapter(Context context, List<Visit> visits,boolean isHistory, RecyclerView mRecyclerView, RecyclerViewClickListener mListener) {
        this.visits = visits;
        this.mContext = context;
        this.isHistory = isHistory;
        this.mListener = mListener;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder viewHolder;
        View inflate;
        if (viewType == 1) {
            inflate = from.inflate(R.layout.layout_my_reservations_adapter, viewGroup, false);
            viewHolder = new MyReservationsViewHolder(inflate, this.mContext);
            inflate.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else if (viewType != 0) {
            viewHolder = null;
        } else {
            inflate = from.inflate(R.layout.layout_load_more_item, viewGroup, false);
            viewHolder = new PastReservationLoadMoreHolder(inflate, this.mContext);
        }
        return viewHolder;
    }

    /**
     * The int passed here is the adapter position, which onBindData receives together with the
     * whole list.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder customViewHolder, int viewType) {
        if (customViewHolder instanceof PastReservationLoadMoreHolder) {
            ((PastReservationLoadMoreHolder) customViewHolder).onBindView(this.loading);
        } else if (customViewHolder instanceof MyReservationsViewHolder) {
            // Each reservation-row bind re-registers this adapter with the DeleteItemModel
            // singleton, so delete-state callbacks reach it.
            DeleteItemModel.getInstance().setListener(this);
            ((MyReservationsViewHolder) customViewHolder).onBindData((MyReservationsViewHolder) customViewHolder, viewType, this.visits, this.isHistory, this.mListener);
        }
    }

    public int getItemCount() {
        return this.visits != null ? this.visits.size() : 0;
    }

    public int getItemViewType(int position) {
        int viewType;
        if (this.totalCount == null) {
            this.totalCount = this.visits.size();
        }
        // The last loaded item becomes a "load more" row unless it is the last item overall
        if (position == this.totalCount - 1 || this.visits.size() - 1 != position) {
            viewType = 1;
        } else {
            viewType = 0;
        }
        return viewType;
    }

    /**
     * Only stores the flag; the load-more row shows it the next time it is bound.
     */
    public void setLoaded(boolean loading) {
        this.loading = loading;
    }

    /**
     * Only notifies RecyclerView and does not touch visits, so the item must already be gone from
     * the list for getItemCount to agree.
     */
    public void stateChanged(int position) {
        notifyItemRemoved(position);
    }

    public void accessToInviteGuest() {
        MyReservationsViewHolder.showInviteGuest();
    }
}
