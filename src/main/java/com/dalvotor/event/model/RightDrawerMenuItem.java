package com.dalvotor.event.model;

public class RightDrawerMenuItem {

    /**
     * Despite the name, this holds a String, not a resource id.
     */
    private String titleResId;

    public RightDrawerMenuItem(String titleResId) {
        setTitleResId(titleResId);
    }

    public String getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(String titleResId) {
        this.titleResId = titleResId;
    }

}
