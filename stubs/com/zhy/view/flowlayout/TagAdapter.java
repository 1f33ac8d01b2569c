// Stand-in for FlowLayout (com.zhy.view.flowlayout): makes the tag views of a TagFlowLayout from a list.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private final List<T> data;
    final Set<Integer> preset = new HashSet<>();
    TagFlowLayout layout;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    int getCount() {
        return data == null ? 0 : data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** The tags shown as selected (replaces the earlier choice). */
    public void setSelectedList(int... positions) {
        preset.clear();
        for (int p : positions) preset.add(p);
        notifyDataChanged();
    }

    /** Rebuilds the tags from the list (which the caller may have changed). */
    public void notifyDataChanged() {
        if (layout != null && layout.getAdapter() == this) layout.rebuild();
    }
}
