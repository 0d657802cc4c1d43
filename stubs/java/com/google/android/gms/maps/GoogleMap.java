// Stand-in for Google Play services' GoogleMap: the Play services app that draws maps is a host
// that can't run here. This map keeps its markers and camera, draws the markers and their info
// windows (no tiles) on its MapView in Web Mercator, and passes taps on an info window, a marker or
// the map to the listeners set on it.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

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

    // Width of the whole world in dp at zoom 0, and the size of a marker that has no icon.
    private static final float WORLD_DP = 256;
    private static final float PIN_DP = 36;
    private static final float PAD_DP = 8;

    private final View mView;
    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 2;
    private boolean mMyLocationEnabled;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;

    GoogleMap(View view) {
        mView = view;
        mDensity = view.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(14 * mDensity);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), mView);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mTarget = update.target;
        mZoom = update.zoom;
        mView.invalidate();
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
        mView.invalidate();
    }

    void hideInfoWindows() {
        for (Marker marker : mMarkers) {
            marker.hideInfoWindow();
        }
    }

    /**
     * A tap at x, y of the view: an open info window takes it first, then a marker (the topmost),
     * else the map. Unless the marker listener consumes a marker tap, the marker's info window
     * opens and the camera centres on it; a map tap closes the info windows.
     */
    void onTap(float x, float y) {
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMarkers.get(i);
            RectF icon = iconBounds(marker);
            if (hasInfoWindow(marker) && infoWindowBounds(marker, icon).contains(x, y)) {
                if (mInfoWindowClickListener != null)
                    mInfoWindowClickListener.onInfoWindowClick(marker);
                return;
            }
            // The touch slop around the icon also takes in the marker's own point, its bottom edge.
            icon.inset(-PAD_DP * mDensity, -PAD_DP * mDensity);
            if (icon.contains(x, y)) {
                if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
                    hideInfoWindows();
                    marker.showInfoWindow();
                    moveCamera(new CameraUpdate(marker.getPosition(), mZoom));
                }
                return;
            }
        }
        hideInfoWindows();
        if (mMapClickListener != null)
            mMapClickListener.onMapClick(fromScreen(x, y));
    }

    void draw(Canvas canvas) {
        canvas.drawColor(0xFFE8E4D8);
        for (Marker marker : mMarkers) {
            RectF icon = iconBounds(marker);
            if (marker.getIcon() != null) {
                Drawable drawable = marker.getIcon().getDrawable();
                drawable.setBounds((int) icon.left, (int) icon.top, (int) icon.right, (int) icon.bottom);
                drawable.draw(canvas);
            } else {
                mPaint.setColor(Color.RED);
                canvas.drawCircle(icon.centerX(), icon.centerY(), icon.width() / 2, mPaint);
            }
            if (hasInfoWindow(marker)) {
                RectF box = infoWindowBounds(marker, icon);
                float pad = PAD_DP * mDensity;
                float baseline = box.top + pad - mPaint.ascent();
                mPaint.setColor(Color.WHITE);
                canvas.drawRect(box, mPaint);
                mPaint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), box.left + pad, baseline, mPaint);
                if (marker.getSnippet() != null) {
                    mPaint.setColor(Color.GRAY);
                    canvas.drawText(marker.getSnippet(), box.left + pad, baseline + mPaint.getFontSpacing(), mPaint);
                }
            }
        }
    }

    private boolean hasInfoWindow(Marker marker) {
        return marker.isInfoWindowShown() && marker.getTitle() != null;
    }

    // The icon stands on the marker's point: its bottom centre.
    private RectF iconBounds(Marker marker) {
        PointF p = toScreen(marker.getPosition());
        float w = PIN_DP * mDensity;
        float h = w;
        if (marker.getIcon() != null) {
            Drawable drawable = marker.getIcon().getDrawable();
            if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                w = drawable.getIntrinsicWidth();
                h = drawable.getIntrinsicHeight();
            }
        }
        return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
    }

    // The info window sits on top of the icon: the title, and the snippet below it.
    private RectF infoWindowBounds(Marker marker, RectF icon) {
        float pad = PAD_DP * mDensity;
        float width = mPaint.measureText(marker.getTitle());
        int lines = 1;
        if (marker.getSnippet() != null) {
            width = Math.max(width, mPaint.measureText(marker.getSnippet()));
            lines = 2;
        }
        float cx = icon.centerX();
        return new RectF(cx - width / 2 - pad, icon.top - lines * mPaint.getFontSpacing() - 2 * pad,
                cx + width / 2 + pad, icon.top);
    }

    private double worldSize() {
        return WORLD_DP * mDensity * Math.pow(2, mZoom);
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private PointF toScreen(LatLng latLng) {
        return new PointF((float) (worldX(latLng.longitude) - worldX(mTarget.longitude)) + mView.getWidth() / 2f,
                (float) (worldY(latLng.latitude) - worldY(mTarget.latitude)) + mView.getHeight() / 2f);
    }

    private LatLng fromScreen(float x, float y) {
        double size = worldSize();
        double wx = worldX(mTarget.longitude) + x - mView.getWidth() / 2f;
        double wy = worldY(mTarget.latitude) + y - mView.getHeight() / 2f;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size)))),
                wx / size * 360 - 180);
    }
}
