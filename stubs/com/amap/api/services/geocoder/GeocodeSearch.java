// Stand-in for Amap search (com.amap.api.services): reverse geocoding answered on the main thread with the address of
// the nearest made-up place of pois.json.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiStore;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    /** Amap's own (GCJ-02) coordinates. */
    public static final String AMAP = "amap";

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** rCode 1000 with the address, or 1900 with an empty address when there is no place at all. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        PoiItem p = query == null || query.point == null ? null : PoiStore.nearest(query.point);
        RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(p == null ? "" : PoiStore.address(p)));
        OnGeocodeSearchListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onRegeocodeSearched(result, p == null ? 1900 : 1000));
    }
}
