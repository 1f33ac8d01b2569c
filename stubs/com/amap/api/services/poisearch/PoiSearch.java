// Stand-in for Amap search (com.amap.api.services): keyword search over the made-up places of pois.json, answered on the
// main thread. A place matches when its name or full address contains the keyword, or the keyword contains its name or
// its city + district (so a reverse-geocoded address finds the places of that district); exact matches come first.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiStore;

import java.util.ArrayList;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private int pageSize = 20, pageNum = 1;

        /** category: not used by the stand-in. */
        public Query(String keyword, String category) {
            this.keyword = keyword == null ? "" : keyword.trim();
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 1. */
        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        String k = query.keyword;
        ArrayList<PoiItem> exact = new ArrayList<>(), near = new ArrayList<>();
        for (PoiItem p : PoiStore.all()) {
            if (p.getTitle().contains(k) || PoiStore.address(p).contains(k) || k.contains(p.getTitle())) exact.add(p);
            else if (k.contains(p.getCityName() + p.getAdName())) near.add(p);
        }
        exact.addAll(near);
        int from = Math.max(0, query.pageNum - 1) * query.pageSize, to = Math.min(exact.size(), from + query.pageSize);
        PoiResult result = new PoiResult(from < to ? new ArrayList<>(exact.subList(from, to)) : new ArrayList<>());
        OnPoiSearchListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onPoiSearched(result, 1000));
    }
}
