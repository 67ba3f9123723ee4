package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirorel.android.R;
import com.brirorel.android.adapter.SuggestionsTagAdapter;
import com.brirorel.android.api.objects.SearchTag;

import java.io.Serializable;
import java.util.List;

/**
 * The city's search tags inside the search suggestions. A tap on a tag opens that tag's place
 * list (SuggestionsTagAdapter).
 */
public class SuggestionsTagsFragment extends Fragment {

    private static final String ARG_SEARCH_TAGS = "SEARCH_TAGS";

    private List<SearchTag> searchTags;

    /**
     * The tags go into the arguments, so they are kept if the fragment is recreated.
     */
    public static SuggestionsTagsFragment newInstance(List<SearchTag> searchTags) {
        SuggestionsTagsFragment fragment = new SuggestionsTagsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SEARCH_TAGS, (Serializable) searchTags);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchTags = (List<SearchTag>) getArguments().getSerializable(ARG_SEARCH_TAGS);

        View view = inflater.inflate(R.layout.fragment_suggestions_tags, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_suggestions_tags);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new SuggestionsTagAdapter(searchTags, getActivity()));
        return view;
    }
}
