// Stand-in for Amap location (com.amap.api.location): receives the client's location reports.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
