/*
 * Pairs a drawer entry's title with its icon resource id, both fixed at construction.
 */
package com.dalvotor.event.model;

public class LeftDrawerMenuItem {

    private String title;
    private int iconResId;

    public LeftDrawerMenuItem(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

}
