// Stand-in for Amap map (com.amap.api.maps): no map tiles here (Amap's renderer is native); a plain area showing the
// camera centre, where a tap reports the point tapped to AMap's OnMapClickListener.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this::refresh);
    private final TextView label;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEDEAE2);
        label = new TextView(context);
        label.setTextSize(10);
        label.setTextColor(0xFF888888);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        refresh();
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Lifecycle calls do nothing here, unlike Amap, whose native map needs them in order.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    private void refresh() {
        label.setText(String.format(Locale.US, "%.5f, %.5f  z%.0f", map.camera.target.latitude, map.camera.target.longitude, map.camera.zoom));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float density = getResources().getDisplayMetrics().density;
        // Only a tap is handled; Amap's drag and pinch gestures are not.
        if (e.getAction() == MotionEvent.ACTION_UP) map.tap((e.getX() - getWidth() / 2f) / density, (e.getY() - getHeight() / 2f) / density);
        return true;
    }
}
