// Stand-in for Amap location (com.amap.api.location): the settings of a location client.
package com.amap.api.location;

public class AMapLocationClientOption {
    /**
     * These enums have one constant each, unlike Amap's.
     */
    public enum AMapLocationMode { Hight_Accuracy }

    public enum AMapLocationPurpose { Sport }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private AMapLocationPurpose locationPurpose;
    /**
     * Ignored: the stub client reports once per start, unlike Amap's repeating one.
     */
    private long interval = 2000;
    private boolean onceLocation;

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public AMapLocationPurpose getLocationPurpose() {
        return locationPurpose;
    }

    public void setLocationPurpose(AMapLocationPurpose locationPurpose) {
        this.locationPurpose = locationPurpose;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }
}
