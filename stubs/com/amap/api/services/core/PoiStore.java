// Stand-in for Amap search (com.amap.api.services): the made-up places of pois.json that PoiSearch and GeocodeSearch answer from.
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Amap's PoiSearch and GeocodeSearch query Amap's servers, but here their answers come only from
 * the places this class loads once from pois.json on the classpath. A missing or malformed file
 * leaves no places, or only those read before the error.
 */
public final class PoiStore {
    private static List<PoiItem> all;

    private PoiStore() {
    }

    public static synchronized List<PoiItem> all() {
        if (all != null) return all;
        List<PoiItem> list = new ArrayList<>();
        try (InputStream in = PoiStore.class.getResourceAsStream("/com/amap/api/services/pois.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            JSONArray array = new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new PoiItem(o.getString("name"), o.getString("address"), new LatLonPoint(o.getDouble("lat"), o.getDouble("lon")),
                        o.getString("province"), o.getString("city"), o.getString("district")));
            }
        } catch (Exception e) { // no data file: no places
        }
        return all = Collections.unmodifiableList(list);
    }

    /** Province, city, district and street address in one string. */
    public static String address(PoiItem p) {
        return p.getProvinceName() + p.getCityName() + p.getAdName() + p.getSnippet();
    }

    /** The place nearest to the point, or null when there is none. */
    public static PoiItem nearest(LatLonPoint point) {
        PoiItem best = null;
        double bestDistance = Double.MAX_VALUE;
        for (PoiItem p : all()) {
            double dy = p.getLatLonPoint().getLatitude() - point.getLatitude();
            double dx = (p.getLatLonPoint().getLongitude() - point.getLongitude()) * Math.cos(Math.toRadians(point.getLatitude()));
            if (dx * dx + dy * dy < bestDistance) {
                bestDistance = dx * dx + dy * dy;
                best = p;
            }
        }
        return best;
    }
}
