/*
 * Shows the places of a selected collection in a two-column grid, taking the collection response
 * from the saved instance state when present and otherwise from the cache manager's current
 * selection. onSaveInstanceState stores the response again, so a recreated fragment shows the same
 * collection even if the cached selection has changed. A span lookup widens some cells to full
 * width, giving a repeating five-item pattern.
 */
package com.brirorel.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirorel.android.R;
import com.brirorel.android.adapter.DiscoverAdapter;
import com.brirorel.android.api.objects.PlaceList;
import com.brirorel.android.api.response.CollectionsApiResponse;
import com.brirorel.android.manager.CacheManagerUpdated;

import java.util.List;

public class DiscoverFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private Context mContext;
    private List<PlaceList> result;
    private GridLayoutManager mGridLayoutManager;
    private CollectionsApiResponse collectionsApiResponse;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        mContext = view.getContext();
        setData(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setRecycleView(view);
        return view;
    }
    private void setData(@Nullable Bundle savedInstanceState) {

        // Saved state takes precedence over the cache.
        if(savedInstanceState != null && savedInstanceState.getSerializable("COLLECTIONS_API_RESPONSE") != null){
            collectionsApiResponse = (CollectionsApiResponse) savedInstanceState.getSerializable("COLLECTIONS_API_RESPONSE");
        }else {
            collectionsApiResponse = CacheManagerUpdated.getInstance().getSelectedCollectionsApiResponse();
        }

        result  = collectionsApiResponse.getResult();
    }

    private void setRecycleView(View v) {
        mRecyclerView = v.findViewById(R.id.recycler_view_discover);
        mRecyclerView.setHasFixedSize(false);
        mGridLayoutManager = new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false);
        DiscoverAdapter discoverAdapter = new DiscoverAdapter(mContext, result);

        // Positions repeat in groups of five: remainder 0 takes a full row, 1 and 2 share a row, 3
        // and 4 share a row. The last item takes both columns when it would otherwise sit alone.
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (result == null || result.size() == 0) {
                    return 0;

                } else {
                    // Example: with 9 places the last position is 8, and 8 % 5 is 3, so it starts
                    // a pair with no partner and gets both columns; with 10 places position 9 has
                    // remainder 4 and keeps one column.
                    if (result.size() - 1 == position) {
                        // Short lists: 1 place fills the row, 2 places put the second on its own
                        // full row, and 3 places let positions 1 and 2 share a row.
                        if (position <= 2) {
                            if ((result.size() - 2) == 1) {
                                return 1;
                            } else {
                                return 2;
                            }
                        } else {
                            if (position % 5 == 0 || position % 5 == 1 || position % 5 == 3) {
                                return 2;
                            } else {
                                return 1;
                            }
                        }
                    } else {
                        // Positions before the last follow the plain five-item pattern.
                        if (position % 5 == 0) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }
                }
            }
        });
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(discoverAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("COLLECTIONS_API_RESPONSE",collectionsApiResponse);

    }
}
