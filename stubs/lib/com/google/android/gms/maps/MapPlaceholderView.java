/*
 * Part of the stand-in for Google Play services maps (needs the Google Play services app, which
 * these machines lack): the view SupportMapFragment shows instead of map tiles. On a light
 * background it draws each marker of its GoogleMap (icon, or a round pin, with the title above)
 * where the position falls under the last camera update, or under a box fitting all markers
 * before any; a tap on a marker goes to the map's OnMarkerClickListener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

final class MapPlaceholderView extends View {

    private static final int BACKGROUND_COLOR = 0xFFEEF0E6;

    private static final int PIN_COLOR = 0xFFD32F2F;

    private static final int TITLE_COLOR = 0xFF333333;

    private static final float PIN_SIZE_DP = 16;

    /** Zoom level for a box with no extent (a single position). */
    private static final float SINGLE_POSITION_ZOOM = 15;

    private final GoogleMap mMap;

    private final float mDensity;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    MapPlaceholderView(Context context, GoogleMap map) {
        super(context);
        mMap = map;
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND_COLOR);
        double[] frame = frame();
        for (Marker marker : mMap.mMarkers) {
            RectF box = markerBox(marker, frame);
            if (box == null) {
                continue;
            }
            Bitmap icon = marker.getIconBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, box.left, box.top, null);
            } else {
                mPaint.setColor(PIN_COLOR);
                canvas.drawCircle(box.centerX(), box.centerY(), box.width() / 2, mPaint);
            }
            if (marker.getTitle() != null) {
                mPaint.setColor(TITLE_COLOR);
                canvas.drawText(marker.getTitle(), box.centerX(), box.top - 4 * mDensity, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mMap.mOnMarkerClickListener != null) {
            double[] frame = frame();
            for (int i = mMap.mMarkers.size() - 1; i >= 0; i--) {
                Marker marker = mMap.mMarkers.get(i);
                RectF box = markerBox(marker, frame);
                if (box != null && box.contains(event.getX(), event.getY())) {
                    mMap.mOnMarkerClickListener.onMarkerClick(marker);
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Centre latitude, centre longitude and pixels per degree of what the view shows; null when
     * there is neither a camera update nor a marker.
     */
    private double[] frame() {
        CameraUpdate camera = mMap.mCamera;
        if (camera != null && camera.mBounds == null) {
            return new double[] {camera.mCenter.latitude, camera.mCenter.longitude, pixelsPerDegree(camera.mZoom)};
        }
        LatLngBounds bounds;
        int padding;
        if (camera != null) {
            bounds = camera.mBounds;
            padding = camera.mPadding;
        } else if (mMap.mMarkers.isEmpty()) {
            return null;
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : mMap.mMarkers) {
                builder.include(marker.getPosition());
            }
            bounds = builder.build();
            padding = (int) (2 * PIN_SIZE_DP * mDensity);
        }
        double width = Math.max(1, getWidth() - 2 * padding);
        double height = Math.max(1, getHeight() - 2 * padding);
        double spanLongitude = bounds.northeast.longitude - bounds.southwest.longitude;
        double spanLatitude = bounds.northeast.latitude - bounds.southwest.latitude;
        double scale = Double.POSITIVE_INFINITY;
        if (spanLongitude > 0) {
            scale = width / spanLongitude;
        }
        if (spanLatitude > 0) {
            scale = Math.min(scale, height / spanLatitude);
        }
        if (Double.isInfinite(scale)) {
            scale = pixelsPerDegree(SINGLE_POSITION_ZOOM);
        }
        LatLng center = bounds.getCenter();
        return new double[] {center.latitude, center.longitude, scale};
    }

    /**
     * At zoom z the world's 360 degrees are 256 * 2^z dp wide.
     */
    private double pixelsPerDegree(float zoom) {
        return 256 * mDensity * Math.pow(2, zoom) / 360;
    }

    /**
     * Box of the marker's image, its bottom centre on the position; null when off the view.
     */
    private RectF markerBox(Marker marker, double[] frame) {
        if (frame == null) {
            return null;
        }
        double x = getWidth() / 2.0 + (marker.getPosition().longitude - frame[1]) * frame[2];
        double y = getHeight() / 2.0 - (marker.getPosition().latitude - frame[0]) * frame[2];
        if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
            return null;
        }
        Bitmap icon = marker.getIconBitmap();
        float width = icon != null ? icon.getWidth() : PIN_SIZE_DP * mDensity;
        float height = icon != null ? icon.getHeight() : PIN_SIZE_DP * mDensity;
        return new RectF((float) x - width / 2, (float) y - height, (float) x + width / 2, (float) y);
    }
}
