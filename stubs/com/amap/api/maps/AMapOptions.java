// Stand-in for Amap map (com.amap.api.maps): map option constants.
package com.amap.api.maps;

public class AMapOptions {
    public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
}
