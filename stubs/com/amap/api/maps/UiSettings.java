// Stand-in for Amap map (com.amap.api.maps): the map's controls (kept, not drawn).
package com.amap.api.maps;

/**
 * This class only stores the flags, whereas Amap's setters also show or hide these controls on the
 * map and move its logo.
 */
public class UiSettings {
    private boolean zoomControls = true, myLocationButton, scaleControls;
    private int logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT;

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public boolean isScaleControlsEnabled() {
        return scaleControls;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public int getLogoPosition() {
        return logoPosition;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }
}
