package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirorel.android.R;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.objects.SearchTag;
import com.brirorel.android.manager.ApplicationFragmentManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.PreferenceManager;

import java.util.List;

/**
 * Suggestions shown under the empty search box: the user's recently viewed places and the city's
 * search tags, both from the cache that LoadCitySearchDataManager fills. A section without data is
 * hidden. A tap beside the suggestions asks the search screen to close them.
 */
public class SearchSuggestionsFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_suggestions, container, false);

        // The suggestions panel is clickable in the layout, so only taps beside it reach the root.
        view.findViewById(R.id.fLayout_search_suggestions_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onSearchSuggestionFragmentInteractionCallBack();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Rebuilds both sections from the cache. The search screen calls it again whenever the cached
     * search data has been reloaded (city change, sign in, sign out); before this fragment has a
     * view it does nothing, as onViewCreated fills the sections then.
     */
    public void initViews() {
        View view = getView();
        if (view == null)
            return;

        List<SearchTag> searchTags = CacheManagerUpdated.getInstance().getSearchTags();
        View tagsView = view.findViewById(R.id.ly_search_suggestions_tags);
        if (searchTags != null && !searchTags.isEmpty()) {
            tagsView.setVisibility(View.VISIBLE);
            ApplicationFragmentManager.addSearchSuggestionsTagsFragment(getChildFragmentManager(),
                    R.id.fLayout_search_suggestions_tags, searchTags);
        } else {
            tagsView.setVisibility(View.GONE);
        }

        // Recently viewed places belong to the signed-in user; after sign out the cache still
        // holds the previous user's list, so a guest sees none.
        List<PlaceSummaryInList> recentlyViewed = CacheManagerUpdated.getInstance().getRecentlyViewedCityPlaces();
        View recentlyViewedView = view.findViewById(R.id.ly_search_suggestions_recently_viewed);
        if (!PreferenceManager.readPreference(getActivity(), "RO_PREF_AUTH_TOKEN").equals("")
                && recentlyViewed != null && !recentlyViewed.isEmpty()) {
            recentlyViewedView.setVisibility(View.VISIBLE);
            ApplicationFragmentManager.addSearchSuggestionsRecentlyViewedFragment(getChildFragmentManager(),
                    R.id.fLayout_search_suggestions_recently_viewed, recentlyViewed);
        } else {
            recentlyViewedView.setVisibility(View.GONE);
        }
    }

    public void setCallBackSearchSuggestionsFragment(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the search screen that hosts this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onSearchSuggestionFragmentInteractionCallBack();
    }
}
