/*
 * Shows search tags as tappable rows in a RecyclerView. Tapping a row first pushes an analytics
 * event with the tag name, the stored login email and the selected city id. It then opens
 * CollectionActivityUpdated for that tag's place list id, with a slide-left transition. The tag
 * list and the context are kept as given to the constructor, and the context must be an Activity
 * because goToPlaceList casts it.
 */
package com.brirorel.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.activities.CollectionActivityUpdated;
import com.brirorel.android.api.objects.SearchTag;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.PreferenceManager;

import java.util.HashMap;
import java.util.List;

public class SuggestionsTagAdapter extends RecyclerView.Adapter<SuggestionsTagAdapter.MyViewHolder> {

    private Context mContext;
    private List<SearchTag> searchTags;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
        }
    }


    public SuggestionsTagAdapter(List<SearchTag> searchTags, Context context) {
        this.mContext = context;
        this.searchTags = searchTags;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.suggestions_tag_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position is always within 0..size-1, because getItemCount reports the size of this
        // same list.
        final SearchTag searchTag = searchTags.get(position);
        holder.title.setText(searchTag.getTagName());

        // The listener is replaced on every bind and captures the final searchTag, so a recycled
        // holder always acts on the tag it currently shows.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The analytics event is pushed before navigation, so it is recorded even though
                // the activity starts right after.
                addSelectedTagEventToCleverTap(searchTag.getTagName());
                goToPlaceList(searchTag.getPlaceListId());

            }
        });
    }

    /**
     * startActivity runs before the cast to Activity, so with a non-Activity context the new
     * screen starts and the cast then throws ClassCastException.
     */
    public void goToPlaceList(String placeListId) {

        Intent intent =  new Intent(mContext, CollectionActivityUpdated.class);

        intent.putExtra("PLACE_LIST_ID", placeListId);
        mContext.startActivity(intent);
        ((Activity)mContext).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);

    }

    private void addSelectedTagEventToCleverTap(String tagName){

        HashMap<String, Object> selectedTagDetail = new HashMap<>();
        selectedTagDetail.put("tag name", tagName);
        // Both values come from stored preferences under these keys and are sent as read, with no
        // check here for a missing value.
        selectedTagDetail.put("user id", PreferenceManager.readPreference(mContext, "RO_PREF_LOGGED_IN_EMAIL"));
        selectedTagDetail.put("city id", PreferenceManager.readPreference(mContext, "PREF_SELECTED_CITY_ID"));
        CleverTapManager.pushEvent(mContext, selectedTagDetail, "search suggestions tag clicked");
    }

    @Override
    public int getItemCount() {
        // The size is read live from the caller's list, so a caller that changes the list must
        // notify the adapter.
        return searchTags.size();
    }
}
