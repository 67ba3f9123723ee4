package com.brirorel.android.objects.menu;

import java.io.Serializable;
import java.util.List;

/**
 * One menu of a place (PlaceSummary.menus): its name, the currency of its prices and its
 * sections, which SectionExpandableListViewAdapter shows.
 */
public class Menu implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String currency;
    private List<Section> sections;

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }

    public List<Section> getSections() {
        return sections;
    }
}
