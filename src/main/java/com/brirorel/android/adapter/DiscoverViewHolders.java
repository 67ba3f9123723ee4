/*
 * Holds the views of one discover card and opens the collection screen when the card is tapped.
 * The holder is the card's own click listener. It finds its PlaceList by the current adapter
 * position in the list it shares with DiscoverAdapter.
 */
package com.brirorel.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.activities.CollectionActivityUpdated;
import com.brirorel.android.api.objects.PlaceList;

import java.util.List;

public class DiscoverViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener{

    List<PlaceList> mPlaceList;
    Context mContext;
    TextView mItemName, mItemCount, mPromoTag;
    ImageView mItemPhoto, mShadowItem;

    DiscoverViewHolders(final View itemView, final Context context, final List<PlaceList> placeList) {
        super(itemView);
        this.mContext = context;
        this.mPlaceList = placeList;
        // The click listener is set once, when the holder is created, and reads the position only
        // when the card is tapped.
        itemView.setOnClickListener(this);

        mItemName = (TextView) itemView.findViewById(R.id.tv_item_name);
        mItemCount = (TextView) itemView.findViewById(R.id.tv_item_count);
        mPromoTag = (TextView) itemView.findViewById(R.id.tv_promotion_tag);
        mItemPhoto = (ImageView) itemView.findViewById(R.id.img_item_photo);
        mShadowItem = (ImageView) itemView.findViewById(R.id.img_shadow_discover_item);
    }

    @Override
    public void onClick(View view) {
        // The chosen PlaceList goes to CollectionActivityUpdated as the PLACE_LIST extra; mContext
        // must be an Activity for the transition that follows.
        Intent collectionIntent = new Intent(mContext, CollectionActivityUpdated.class);
        collectionIntent.putExtra("PLACE_LIST", mPlaceList.get(getAdapterPosition()));
        mContext.startActivity(collectionIntent);
        ((Activity) mContext).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }
}
