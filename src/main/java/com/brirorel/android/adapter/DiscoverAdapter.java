/*
 * Lays out the discover screen's place lists as RecyclerView cards with a title, a place count, a
 * photo and an optional promotion tag. Every fifth card, starting at position 0, gets a bold title
 * and a 110dp photo; the others get a 200dp photo with plain white text. The photo is requested
 * only after the view is measured. Clicks are handled by DiscoverViewHolders, which shares the
 * same list.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.api.objects.PlaceList;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;

import java.util.List;

public class DiscoverAdapter extends RecyclerView.Adapter<DiscoverViewHolders> {

    private Context mContext;
    private List<PlaceList> mPlaceList;

    public DiscoverAdapter(Context context, List<PlaceList> placeList) {
        this.mContext = context;
        this.mPlaceList = placeList;
    }

    @Override
    public DiscoverViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout parameters from the XML are not applied.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_discover_adapter, null);
        // The holder keeps the same list reference, so a click finds the item at its current
        // position.
        return new DiscoverViewHolders(layoutView, mContext, mPlaceList);
    }


    @Override
    public void onBindViewHolder(final DiscoverViewHolders holder, final int position) {
       PlaceList placeList = mPlaceList.get(position);
       setDataToView(holder, placeList);
    }

    private void setDataToView(final DiscoverViewHolders holder, final PlaceList placeList) {
        holder.mItemName.setText(placeList.getTitle());
        // Example: 12 places reads as "12 " followed by the places string.
        holder.mItemCount.setText(placeList.getPlacesCount() + " " + mContext.getString(R.string.places));
        addImageHeight(holder);
        ViewTreeObserver viewTreeObserver = holder.mItemPhoto.getViewTreeObserver();
        if(viewTreeObserver != null) {
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw()
                {
                    holder.mItemPhoto.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = holder.mItemPhoto.getMeasuredWidth();
                    int height = holder.mItemPhoto.getMeasuredHeight();
                    if (!TextUtils.isEmpty(placeList.getImage())) {
                        ImageManager.loadImg(mContext, PreferenceManager.
                                readPreference(mContext, "PREF_IMAGES_PREFIX") +
                                ImageManager.urlPrefix(width, height) + placeList.getImage(), holder.mItemPhoto, R.drawable.place_holder);
                    }
                    // Returning false cancels this draw pass after the listener has removed
                    // itself; the image is requested only when the place list has an image name.
                    return false;
                }
            });
        }

        // Set the visibility of the promo tag
        holder.mPromoTag.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(placeList.getType()) && placeList.getType().equalsIgnoreCase(PlaceList.PROMOTION)){
            holder.mPromoTag.setVisibility(View.VISIBLE);
        }

    }
    private void addImageHeight(final DiscoverViewHolders holder){

            // Positions 0, 5, 10 and so on take the bold, 110dp branch, which leaves the text
            // color as it was.
            if (holder.getAdapterPosition() % 5 == 0 ) {
                holder.mItemName.setTypeface(Typeface.DEFAULT_BOLD);
                holder.mItemPhoto.getLayoutParams().height = UIUtils.dpToPx(mContext, 110);
                holder.mShadowItem.getLayoutParams().height = UIUtils.dpToPx(mContext, 110);
            } else {
                holder.mItemName.setTypeface(Typeface.DEFAULT);
                holder.mItemName.setTextColor(Color.WHITE);
                holder.mItemPhoto.getLayoutParams().height = UIUtils.dpToPx(mContext, 200);
                holder.mShadowItem.getLayoutParams().height = UIUtils.dpToPx(mContext, 200);
            }
    }


    @Override
    public int getItemCount() {
        return this.mPlaceList.size();
    }

}
