package com.dalvotor.event.model;

public class LeftDrawerMenuItem {

    /**
     * Despite the name, this holds a String, not a resource id.
     */
    private String titleResId;
    private int iconResId;

    public LeftDrawerMenuItem(String titleResId, int iconResId) {
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }

    public String getTitleResId() {
        return titleResId;
    }

    public int getIconResId() {
        return iconResId;
    }

}
