/*
 * Shows a list of sort option labels and passes the tapped label string back through an optional
 * callback.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirorel.android.R;

import java.util.List;

public class SortByAdapter extends RecyclerView.Adapter<SortByAdapter.MyViewHolder> {

    /**
     * Labels are shown in list order and handed back unchanged, so the caller identifies the
     * chosen option by its text.
     */
    private List<String> mList;
    public Context mContext;
    private CallBackSortByAdapter mCallBack;

    public SortByAdapter(Context context, List<String> list, CallBackSortByAdapter callBackSortBy) {
        this.mCallBack = callBackSortBy;
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public SortByAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SortByAdapter.MyViewHolder(LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.adapter_sort_by, parent, false));
    }

    @Override
    public void onBindViewHolder(SortByAdapter.MyViewHolder holder, int position) {
        String strItem = mList.get(position);
        holder.mTvItem.setText(strItem);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mTvItem;
        LinearLayout mLyItem;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTvItem = (TextView) itemView.findViewById(R.id.tv_item_sort_by);
            mLyItem = (LinearLayout) itemView.findViewById(R.id.ly_item_sort_by);
            // The click target is the inner layout, so taps outside it do not select anything. A
            // null callback turns taps into no-ops.
            mLyItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallBack != null) {
                        // The position is read at tap time, so a recycled holder reports the label
                        // it currently shows.
                        mCallBack.onSortByItemSelected(mList.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    public interface CallBackSortByAdapter {
        void onSortByItemSelected(String item);
    }
}
