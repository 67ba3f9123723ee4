package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirorel.android.R;
import com.brirorel.android.adapter.SuggestionsRecentlyViewedAdapter;
import com.brirorel.android.api.objects.PlaceSummaryInList;

import java.io.Serializable;
import java.util.List;

/**
 * The user's recently viewed places inside the search suggestions, as a horizontal row. A tap on
 * a place's image opens it (SuggestionsRecentlyViewedAdapter).
 */
public class SuggestionsRecentlyViewedFragment extends Fragment {

    private static final String ARG_PLACES = "PLACES";

    private List<PlaceSummaryInList> places;

    /**
     * The places go into the arguments, so they are kept if the fragment is recreated.
     */
    public static SuggestionsRecentlyViewedFragment newInstance(List<PlaceSummaryInList> places) {
        SuggestionsRecentlyViewedFragment fragment = new SuggestionsRecentlyViewedFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLACES, (Serializable) places);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        places = (List<PlaceSummaryInList>) getArguments().getSerializable(ARG_PLACES);

        View view = inflater.inflate(R.layout.fragment_suggestions_recently_viewed, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_suggestions_recently_viewed);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new SuggestionsRecentlyViewedAdapter(places, getActivity()));
        return view;
    }
}
