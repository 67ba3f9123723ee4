package com.brirorel.android.objects.menu;

import java.io.Serializable;
import java.util.List;

/**
 * A named section of a place's menu and its dishes. Not the lounge objects.Section.
 */
public class Section implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private List<Dish> dishes;

    public String getName() {
        return name;
    }

    public List<Dish> getDishes() {
        return dishes;
    }
}
