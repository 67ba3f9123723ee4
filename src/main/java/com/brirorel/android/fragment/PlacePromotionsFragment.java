package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.adapter.PromotionListAdapter;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.response.PlacePromotionsApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Promotions tab of a place's detail screen. Lists the promotions that PlaceActivity already
 * loaded, passed in under "placePromotionsApiResponse", with the place under PLACE_SUMMARY. The
 * whole list comes at once, so the adapter does no paging and nothing is fetched here.
 */
public class PlacePromotionsFragment extends Fragment {

    private PlaceSummary placeSummary;
    private List<PromotionSummary> promotions = new ArrayList<PromotionSummary>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        placeSummary = (PlaceSummary) getArguments().getSerializable("PLACE_SUMMARY");
        PlacePromotionsApiResponse placePromotionsApiResponse =
                (PlacePromotionsApiResponse) getArguments().getSerializable("placePromotionsApiResponse");
        if (placePromotionsApiResponse != null && placePromotionsApiResponse.getResult() != null)
            promotions = placePromotionsApiResponse.getResult();

        View view = inflater.inflate(R.layout.fragment_place_promotions, container, false);

        ListView promotionsListView = (ListView) view.findViewById(R.id.lv_place_promotions);
        // The tab sits under a collapsing app bar, which only follows lists that scroll nested.
        ViewCompat.setNestedScrollingEnabled(promotionsListView, true);
        TextView noPromotionsTxt = (TextView) view.findViewById(R.id.txt_place_promotions_empty);

        if (promotions.isEmpty()) {
            noPromotionsTxt.setVisibility(View.VISIBLE);
            promotionsListView.setVisibility(View.GONE);
        } else {
            // A tap opens PromotionActivity_ with this place's summary.
            promotionsListView.setAdapter(new PromotionListAdapter(getActivity(), promotions, true, placeSummary,
                    null, promotions.size(), false));
        }
        return view;
    }
}
