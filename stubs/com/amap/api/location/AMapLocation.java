// Stand-in for Amap location (com.amap.api.location): a fix with its administrative area, or an error (errorCode != 0).
package com.amap.api.location;

import android.location.Location;

/**
 * Unlike Amap's class, this stub has no address, street or adcode getters.
 */
public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success", province = "", city = "", district = "";

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
