// Stand-in for Amap location (com.amap.api.location): each startLocation() reports once, on the main thread, Android's
// last known location (GPS, network or fused provider) with its province/city/district taken from the nearest of a few
// cities; errorCode 12 when there is no permission or no fix.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    /** latitude, longitude; then province, city, district (made-up centres of a few districts). */
    private static final double[][] PLACES = {{22.531221, 113.92943}, {22.5431, 114.0579}, {23.1291, 113.2644},
            {23.1246, 113.3612}, {39.9288, 116.4160}, {31.2304, 121.4737}};
    private static final String[][] NAMES = {{"广东省", "深圳市", "南山区"}, {"广东省", "深圳市", "福田区"},
            {"广东省", "广州市", "越秀区"}, {"广东省", "广州市", "天河区"}, {"北京市", "北京市", "东城区"}, {"上海市", "上海市", "黄浦区"}};

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private int run; // counts starts and stops, so a stop cancels the report of an earlier start

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        int started = ++run;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started == run && listener != null) listener.onLocationChanged(locate());
        });
    }

    public void stopLocation() {
        run++;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return new AMapLocation(12, "缺少定位权限");
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused"}) {
            try {
                Location l = manager == null ? null : manager.getLastKnownLocation(provider);
                if (l != null && (fix == null || l.getTime() > fix.getTime())) fix = l;
            } catch (RuntimeException e) { // no such provider, or no permission
            }
        }
        if (fix == null) return new AMapLocation(12, "暂无定位结果，请检查定位开关");
        AMapLocation result = new AMapLocation(fix);
        int best = 0;
        for (int i = 1; i < PLACES.length; i++) if (distance(fix, PLACES[i]) < distance(fix, PLACES[best])) best = i;
        result.province = NAMES[best][0];
        result.city = NAMES[best][1];
        result.district = NAMES[best][2];
        return result;
    }

    private static double distance(Location l, double[] p) {
        double dy = l.getLatitude() - p[0], dx = (l.getLongitude() - p[1]) * Math.cos(Math.toRadians(p[0]));
        return dx * dx + dy * dy;
    }
}
