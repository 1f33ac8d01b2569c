// Stand-in for Amap map (com.amap.api.maps): the map's state (camera, my-location settings) and its listeners;
// camera moves take effect at once and report onCameraChange + onCameraChangeFinish.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Runnable onMove;
    private final UiSettings uiSettings = new UiSettings();
    CameraPosition camera = new CameraPosition(new LatLng(22.531221, 113.92943), 10, 0, 0);
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private OnMapClickListener clickListener;
    private OnCameraChangeListener cameraListener;

    AMap(Runnable onMove) {
        this.onMove = onMove;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Stores the flag only; unlike Amap, no position is fetched and no dot is drawn.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        onMove.run();
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
    }

    /**
     * durationMs is ignored and onFinish runs at once; Amap animates first and may call onCancel
     * instead.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    /** Removes what was drawn on the map (the stand-in draws nothing). */
    public void clear() {
    }

    /** A tap dx, dy dp away from the map's centre (256 dp tiles, 360° of longitude at zoom 0). */
    void tap(float dx, float dy) {
        double degrees = 360 / 256.0 / Math.pow(2, camera.zoom), lat = camera.target.latitude;
        if (clickListener != null) clickListener.onMapClick(new LatLng(lat - dy * degrees * Math.cos(Math.toRadians(lat)),
                camera.target.longitude + dx * degrees));
    }
}
