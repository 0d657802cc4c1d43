// Stand-in for Google Play services' GoogleMap: the Play services app that draws maps is a host
// that can't run here. This map draws nothing: it keeps its markers and camera and passes taps on
// its MapView to the listeners set on it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 2;
    private boolean mMyLocationEnabled;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        mMarkers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mTarget = update.target;
        mZoom = update.zoom;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    LatLng getCameraTarget() {
        return mTarget;
    }

    float getCameraZoom() {
        return mZoom;
    }

    void clear() {
        mMarkers.clear();
    }

    void hideInfoWindows() {
        for (Marker marker : mMarkers) {
            marker.hideInfoWindow();
        }
    }

    /**
     * A tap on the map view, which stands at the camera: an open info window takes it first, then
     * the marker, else the map. Unless the marker listener consumes the tap, the marker's info
     * window opens and the camera centres on it.
     */
    void onTap() {
        if (!mMarkers.isEmpty()) {
            Marker marker = mMarkers.get(mMarkers.size() - 1);
            if (marker.isInfoWindowShown() && mInfoWindowClickListener != null) {
                mInfoWindowClickListener.onInfoWindowClick(marker);
            } else if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
                moveCamera(new CameraUpdate(marker.getPosition(), mZoom));
            }
        } else if (mMapClickListener != null) {
            mMapClickListener.onMapClick(mTarget);
        }
    }
}
