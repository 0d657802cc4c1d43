// Stand-in for Google Play services' MapView: the Play services app that draws maps is a host that
// can't run here. A plain FrameLayout that can be inflated from layouts; its GoogleMap keeps the
// markers and camera, and a tap on the view goes to the map's listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {

    private static final String KEY_LAT = "MapView.lat";
    private static final String KEY_LNG = "MapView.lng";
    private static final String KEY_ZOOM = "MapView.zoom";

    private final GoogleMap mMap;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        mMap = new GoogleMap();
    }

    /**
     * As with the real view, the map arrives later on the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedInstanceState.getDouble(KEY_LAT),
                    savedInstanceState.getDouble(KEY_LNG)), savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    public void onResume() {
    }

    /**
     * Info windows do not survive a pause.
     */
    public void onPause() {
        mMap.hideInfoWindows();
    }

    public void onDestroy() {
        mMap.clear();
    }

    public void onLowMemory() {
        // No tiles or caches are held, so there is nothing to free.
    }

    public void onSaveInstanceState(Bundle outState) {
        LatLng target = mMap.getCameraTarget();
        outState.putDouble(KEY_LAT, target.latitude);
        outState.putDouble(KEY_LNG, target.longitude);
        outState.putFloat(KEY_ZOOM, mMap.getCameraZoom());
    }

    @Override
    public boolean performClick() {
        super.performClick();
        mMap.onTap();
        return true;
    }
}
