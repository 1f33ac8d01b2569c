// Stand-in for Amap search (com.amap.api.services): the address found for a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    /** Province, city, district and street, e.g. 广东省深圳市南山区科技南十二路8号. */
    public String getFormatAddress() {
        return formatAddress;
    }
}
