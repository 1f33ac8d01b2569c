// Stand-in for Amap search (com.amap.api.services): a place found by PoiSearch (Parcelable: it travels in Intent extras).
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike Amap's PoiItem, this stub has no POI id or setters, so the area comes through the
 * constructor.
 */
public class PoiItem implements Parcelable {
    private final String title, snippet, provinceName, cityName, adName;
    private final LatLonPoint latLonPoint;

    /** snippet: the street address; adName: the district. */
    public PoiItem(String title, String snippet, LatLonPoint latLonPoint, String provinceName, String cityName, String adName) {
        this.title = title;
        this.snippet = snippet;
        this.latLonPoint = latLonPoint;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(snippet);
        out.writeParcelable(latLonPoint, flags);
        out.writeString(provinceName);
        out.writeString(cityName);
        out.writeString(adName);
    }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        @SuppressWarnings("deprecation")
        public PoiItem createFromParcel(Parcel in) {
            return new PoiItem(in.readString(), in.readString(), in.readParcelable(LatLonPoint.class.getClassLoader()),
                    in.readString(), in.readString(), in.readString());
        }

        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };
}
