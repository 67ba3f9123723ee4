package com.brirorel.android.objects;

import java.io.Serializable;
import java.util.List;

/**
 * A section (lounge) of an area, with its own minimum-spend options. open is the app's own
 * expanded/collapsed flag for the section list.
 */
public class Section implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String desc;
    private String descImg;
    private String colorCode;
    private List<MinSpent> minSpendOptions;
    private boolean open;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getDescImg() {
        return descImg;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public List<MinSpent> getMinSpendOptions() {
        return minSpendOptions;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
