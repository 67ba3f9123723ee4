package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.adapter.SectionExpandableListViewAdapter;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.objects.menu.Menu;
import com.brirorel.android.objects.menu.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu tab of a place's detail screen. Shows the menus of the PLACE_SUMMARY argument: a row of
 * menu names when there is more than one, and the chosen menu's sections as an expandable list of
 * dishes. The data comes with the place, so nothing is fetched here.
 */
@EFragment
public class PlaceMenuFragment extends Fragment {

    private PlaceSummary placeSummary;
    private ExpandableListView menuListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        placeSummary = (PlaceSummary) getArguments().getSerializable("PLACE_SUMMARY");

        View view = inflater.inflate(R.layout.fragment_place_menu, container, false);
        menuListView = (ExpandableListView) view.findViewById(R.id.expListView_place_menu);
        // The tab sits under a collapsing app bar, which only follows lists that scroll nested.
        ViewCompat.setNestedScrollingEnabled(menuListView, true);

        TextView noMenuTxt = (TextView) view.findViewById(R.id.txt_place_menu_empty);
        List<Menu> menus = placeSummary == null ? null : placeSummary.getMenus();
        if (menus == null || menus.isEmpty()) {
            noMenuTxt.setVisibility(View.VISIBLE);
            menuListView.setVisibility(View.GONE);
            return view;
        }

        initMenuNames(view, menus);
        showMenu(menus.get(0));
        return view;
    }

    /**
     * One radio button per menu; the first is checked. With a single menu the row is hidden.
     */
    private void initMenuNames(View view, final List<Menu> menus) {
        HorizontalScrollView menuNamesView = (HorizontalScrollView) view.findViewById(R.id.hScroll_place_menu_names);
        RadioGroup menuNamesGroup = (RadioGroup) view.findViewById(R.id.rGroup_place_menu_names);
        if (menus.size() < 2) {
            menuNamesView.setVisibility(View.GONE);
            return;
        }

        int padding = UIUtils.dpToPx(getActivity(), 8);
        // A button's id is its menu's position plus one, so ids stay positive and unique in the
        // group.
        for (int i = 0; i < menus.size(); i++) {
            RadioButton menuNameBtn = new RadioButton(getActivity());
            menuNameBtn.setId(i + 1);
            menuNameBtn.setPadding(padding, padding, padding * 2, padding);
            menuNameBtn.setText(menus.get(i).getName());
            menuNamesGroup.addView(menuNameBtn);
        }
        menuNamesGroup.check(1);
        menuNamesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showMenu(menus.get(checkedId - 1));
            }
        });
        menuNamesView.setVisibility(View.VISIBLE);
    }

    private void showMenu(Menu menu) {
        // A menu sent without sections shows as an empty list.
        List<Section> sections = menu.getSections() == null ? new ArrayList<Section>() : menu.getSections();
        menuListView.setAdapter(new SectionExpandableListViewAdapter(getActivity(), sections, menu.getCurrency()));
    }
}
