// Stand-in for Android-PickerView (com.bigkoo.pickerview): an option picker's choice (indexes in its 1-3 columns).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
