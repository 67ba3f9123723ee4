/*
 * Builds side menu rows from parallel arrays of titles, icons and selected-state icons, all
 * indexed by list position. A row is replaced by an empty layout when the current city has loyalty
 * disabled and the row sits in the loyalty slot, whose index depends on whether an auth token is
 * stored. The static selectedPosition is shared by every instance and decides which row shows its
 * selected icon. A click updates it and hands the position to the host activity, which must
 * implement MainActivityCommunicator.
 */
package com.brirorel.android.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.interfaces.MainActivityCommunicator;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.LoyaltyManager;
import com.brirorel.android.manager.PreferenceManager;

import java.util.HashMap;

public class SlideMenuListAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] textArray;
    private final Integer[] imageIds;
    private final Integer[] imageSelectedIds;
    /**
     * Static, so it survives adapter re-creation and is shared across instances; its starting
     * value of 0 makes the first row selected.
     */
    public static int selectedPosition = 0;
    /**
     * Welcome-points text, read once in the constructor from the cached init response. An empty
     * value keeps the points badge hidden.
     */
    private String mAddPoints;

    public SlideMenuListAdapter(Activity context,
                                String[] textArray, Integer[] imageId, Integer[] imageSelectedIds) {
        super(context, R.layout.side_menu_list_item, textArray);
        this.context = context;
        this.textArray = textArray;
        this.imageIds = imageId;
        this.imageSelectedIds = imageSelectedIds;
        this.mAddPoints = LoyaltyManager.getWelcomePoints(context, CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
    }

    /**
     * Inflates a fresh row on every call rather than reusing the passed view. All three arrays
     * must be at least as long as textArray, because position indexes each of them.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        View rowView;
        // A hidden row uses a separate empty layout instead of being dropped, so the item count
        // and the positions of later rows stay the same.
        if (!cityAcceptsLoyalty() && isLoyaltyPosition(position)) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.null_item, null);

        } else {

            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.side_menu_list_item, null, true);
            final TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
            final ImageView img = (ImageView) rowView.findViewById(R.id.img);
            final ImageView imgSelected = (ImageView) rowView.findViewById(R.id.img_selected);
            LinearLayout linearLayout = (LinearLayout) rowView.findViewById(R.id.ly_side_menu_show_points);
            TextView tvSetPoints = (TextView) rowView.findViewById(R.id.tv_side_menu_add_points);

            // The badge starts hidden. It is shown only on the sign-up row of a logged-out user,
            // and only when points text exists and loyalty is enabled.
            linearLayout.setVisibility(View.GONE);
            // Only the selected row swaps to its selected-state icon; the other rows keep the
            // layout's defaults.
            if (position == selectedPosition) {
                img.setVisibility(View.GONE);
                imgSelected.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(mAddPoints) && cityAcceptsLoyalty() && isSignUpPosition(position)) {
                tvSetPoints.setText(mAddPoints);
                linearLayout.setVisibility(View.VISIBLE);
            }

            txtTitle.setText(textArray[position]);
            img.setImageResource(imageIds[position]);
            imgSelected.setImageResource(imageSelectedIds[position]);

            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Updates the shared selection and this row's icons immediately; other rows
                    // change only when the list redraws them.
                    selectedPosition = position;
                    img.setVisibility(View.GONE);
                    imgSelected.setVisibility(View.VISIBLE);
                    ((MainActivityCommunicator) SlideMenuListAdapter.this.context).selectMenuItem(position);
                    // Which position fires the rewards event depends on the durable token: 3 when
                    // it is empty, 2 otherwise. This mirrors the loyalty slot in
                    // isLoyaltyPosition, which reads the auth token instead.
                    if (PreferenceManager.readPreference(context, "RO_PREF_DURABLE_TOKEN").equals("")) {
                        if (position == 3) {
                            addRewardsTouchPointEventToCleverTap();
                        }
                    } else {
                        if (position == 2) {
                            addRewardsTouchPointEventToCleverTap();
                        }
                    }
                }
            });
        }
        return rowView;
    }

    private boolean cityAcceptsLoyalty() {
        return CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getLoyalty().isLoyaltyEnabled();
    }

    /**
     * The loyalty slot is position 3 without an auth token and position 2 with one. For example,
     * when logged out, position 3 returns true and position 2 returns false.
     */
    private boolean isLoyaltyPosition(int position) {
        return (PreferenceManager.readPreference(context, "RO_PREF_AUTH_TOKEN").equals("") && position == 3) ||
                (!PreferenceManager.readPreference(context, "RO_PREF_AUTH_TOKEN").equals("") && position == 2);
    }

    private boolean isSignUpPosition(int position) {
        return PreferenceManager.readPreference(context, "RO_PREF_AUTH_TOKEN").equals("") && position == 1;
    }

    /**
     * Logs the same touchpoint to both analytics services, tagged with the selected city id and
     * the "Side menu" source.
     */
    private void addRewardsTouchPointEventToCleverTap() {

        HashMap<String, Object> rewardsTouchPointDetail = new HashMap<>(); // clevertap event
        rewardsTouchPointDetail.put("city_id", PreferenceManager.readPreference(context, "PREF_SELECTED_CITY_ID"));
        rewardsTouchPointDetail.put("touchpoint", "Side menu");

        CleverTapManager.pushEvent(context, rewardsTouchPointDetail, "rewards touchpoint clicked");
        AdjustManager.addEvent("rewards touchpoint clicked", "ADJUST_EVENT_TOKEN");
    }
}
