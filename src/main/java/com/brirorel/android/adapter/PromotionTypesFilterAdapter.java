/*
 * Shows promotion types as selectable tiles and keeps each tile's on or off state on its
 * PromotionType object. Binding reads that flag to style the row, and a tap flips the flag and
 * restyles the tapped holder directly. The selection therefore survives recycling and can be read
 * back from the data list by whoever owns it.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.api.objects.PromotionType;

import java.util.ArrayList;
import java.util.List;

public class PromotionTypesFilterAdapter extends RecyclerView.Adapter<PromotionTypesFilterAdapter.ViewHolder> {
    /**
     * Held by reference, so selection changes made here show up in the caller's list.
     */
    private List<PromotionType> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;

    public PromotionTypesFilterAdapter(Context context, List<PromotionType> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.promotion_type_grid_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PromotionTypesFilterAdapter.ViewHolder holder, int position) {
        PromotionType promotionType = mData.get(position);
        holder.titleTxt.setText(promotionType.getTitle());
        // The count is followed by a space and the localized places label.
        holder.placesCountTxt.setText(promotionType.getPlacesCount() + " " + mContext.getResources().getString(R.string.places));
        // Restores the style from the stored flag, since a recycled holder may still show another
        // type's colors.
        setSelection(holder, promotionType);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Inner class so it can reach the adapter's item list and styling helpers.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleTxt;
        public TextView placesCountTxt;
        public LinearLayout mainView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.titleTxt = (TextView) itemView.findViewById(R.id.nameTxt);
            this.placesCountTxt = (TextView) itemView.findViewById(R.id.placesCountTxt);
            this.mainView = (LinearLayout) itemView.findViewById(R.id.mainView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            ItemClicked();
        }

        /*
        * Method called when any item from the list is clicked.
        * It toggles the selection of the clicked item.
        * */
        private void ItemClicked() {
            // Looks up the type by the holder's current adapter position and flips it; the holder
            // is restyled in place without notifying the adapter.
            PromotionType promotionType = getItem(getAdapterPosition());
            toggleSelection(this, promotionType);
        }
    }

    private void toggleSelection(ViewHolder holder, PromotionType promotionType) {
        if (!promotionType.isSelected()) {
            selectItem(holder, promotionType);
        } else {
            unSelectItem(holder, promotionType);
        }
    }

    /**
     * Unlike toggleSelection, this keeps the flag as it is and only applies the matching style.
     */
    private void setSelection(ViewHolder holder, PromotionType promotionType) {
        if (promotionType.isSelected()) {
            selectItem(holder, promotionType);
        } else {
            unSelectItem(holder, promotionType);
        }
    }

    /**
     * Selected tiles get the red bordered background with white text, and the flag is written as
     * well.
     */
    private void selectItem(ViewHolder holder, PromotionType promotionType) {
        promotionType.setSelected(true);
        holder.mainView.setBackgroundResource(R.drawable.rectangle_with_border_red_bg);
        holder.titleTxt.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        holder.placesCountTxt.setTextColor(ContextCompat.getColor(mContext, R.color.white));
    }

    /**
     * Unselected tiles get the plain bordered background with black text.
     */
    private void unSelectItem(ViewHolder holder, PromotionType promotionType) {
        promotionType.setSelected(false);
        holder.mainView.setBackgroundResource(R.drawable.rectangle_with_border);
        holder.titleTxt.setTextColor(ContextCompat.getColor(mContext, R.color.black_text));
        holder.placesCountTxt.setTextColor(ContextCompat.getColor(mContext, R.color.black_text));
    }

    public PromotionType getItem(int id) {
        return mData.get(id);
    }
}
