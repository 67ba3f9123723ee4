package com.brirorel.android.objects.menu;

import java.io.Serializable;

/**
 * One dish of a menu section. price is boxed and null when the menu gives none.
 */
public class Dish implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private Double price;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Double getPrice() {
        return price;
    }
}
