/*
 * Binds each point's image and text into a row of a horizontal list. Holders are recycled, so each
 * holder remembers its image's layout params from inflation, and a middle row can undo spacer
 * sizing left by an earlier bind.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.objects.loyalty.LoyaltyHorizontalListItem;

import java.util.List;

/**
 * RecyclerViewAdapter showing LoyaltyHorizontalListItem points; the first and last items are hidden spacers.
 */
public class LoyaltyLandingTutorialAdapter extends RecyclerView.Adapter<LoyaltyLandingTutorialAdapter.LoyaltyViewHolder> {

    private List<LoyaltyHorizontalListItem> listPoints;
    private Context context;


    @Override
    public LoyaltyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_loyalty_landing_tutorial, parent, false);

        return new LoyaltyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LoyaltyViewHolder holder, int position) {
        holder.mPhoto.setImageResource(listPoints.get(position).getImagePoints());
        holder.mText.setText(listPoints.get(position).getTextPoints());

        // Spacers are 100dp by 20dp and INVISIBLE rather than GONE, so they still take up room at
        // the list's ends. With a single item, that row is both first and last and is hidden.
        if (position == 0 || position == getItemCount() - 1) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    UIUtils.dpToPx(context, 100),
                    UIUtils.dpToPx(context, 20)
            );
            holder.mPhoto.setLayoutParams(lp);
            holder.mPhoto.setVisibility(View.INVISIBLE);
            holder.mText.setVisibility(View.INVISIBLE);
        } else {
            // Restores the inflated params, since this holder may have been used as a spacer
            // before.
            holder.mPhoto.setLayoutParams(holder.mPhotoParams);
            holder.mPhoto.setVisibility(View.VISIBLE);
            holder.mText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the passed list itself. The context is needed to convert dp to pixels for spacer
     * sizing.
     */
    public LoyaltyLandingTutorialAdapter(List<LoyaltyHorizontalListItem> list, Context context){
        this.listPoints = list;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return listPoints.size();
    }

    public static class LoyaltyViewHolder extends RecyclerView.ViewHolder {

        ImageView mPhoto;
        TextView mText;
        /**
         * Image params captured at inflation, before any spacer sizing replaces them.
         */
        ViewGroup.LayoutParams mPhotoParams;

        LoyaltyViewHolder(View itemView){
            super(itemView);

            mPhoto = itemView.findViewById(R.id.img_collect_point);
            mPhotoParams = mPhoto.getLayoutParams();
            mText = itemView.findViewById(R.id.tv_collect_point);
        }
    }
}
