// Stand-in for Google Play services' maps Marker: the Play services app that draws maps is a host
// that can't run here. A marker keeps its position, title, snippet, icon and whether its info
// window is shown; each change redraws the map view that holds it.
package com.google.android.gms.maps.model;

import android.view.View;

public class Marker {

    private final LatLng mPosition;
    private final View mMapView;
    private String mTitle;
    private String mSnippet;
    private BitmapDescriptor mIcon;
    private boolean mInfoWindowShown;

    public Marker(LatLng position, View mapView) {
        mPosition = position;
        mMapView = mapView;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
        mMapView.invalidate();
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
        mMapView.invalidate();
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        mMapView.invalidate();
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
        mMapView.invalidate();
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
        mMapView.invalidate();
    }
}
