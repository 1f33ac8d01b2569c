// Stand-in for FlowLayout (com.zhy.view.flowlayout): a FlowLayout of selectable tags made by a TagAdapter.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> adapter;
    private int maxSelect = -1; // -1: no limit
    /**
     * This stub does not save the selected positions in the instance state, so a configuration
     * change that recreates the view loses the choice; the library saves and restores them.
     */
    private final Set<Integer> selected = new HashSet<>();
    private OnSelectListener onSelect;
    private OnTagClickListener onTagClick;

    /**
     * The attribute set is not read in this stub, so the max_select XML attribute has no effect
     * and the limit stays -1 (no limit) until setMaxSelectCount is called; the library reads
     * max_select from the attributes.
     */
    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxSelectCount(int count) {
        maxSelect = count;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelect = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClick = listener;
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        if (adapter != null) adapter.layout = this;
        rebuild();
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        selected.clear();
        TagAdapter<Object> a = (TagAdapter<Object>) adapter;
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View v = a.getView(this, i, a.getItem(i));
            ViewGroup.LayoutParams p = v.getLayoutParams();
            TagView tag = new TagView(getContext());
            v.setDuplicateParentStateEnabled(true);
            tag.addView(v, new FrameLayout.LayoutParams(-1, -1));
            addView(tag, p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
                    : p != null ? new MarginLayoutParams(p) : generateDefaultLayoutParams());
            int position = i;
            tag.setOnClickListener(x -> click(tag, v, position));
            if (a.preset.contains(i)) {
                selected.add(i);
                tag.setChecked(true);
            }
        }
    }

    private void click(TagView tag, View v, int position) {
        boolean changed = true;
        if (selected.remove(position)) {
            tag.setChecked(false);
        } else if (maxSelect == 1 && selected.size() == 1) {
            ((TagView) getChildAt(selected.iterator().next())).setChecked(false);
            selected.clear();
            selected.add(position);
            tag.setChecked(true);
        } else if (maxSelect < 0 || selected.size() < maxSelect) {
            selected.add(position);
            tag.setChecked(true);
        } else {
            changed = false;
        }
        if (changed && onSelect != null) onSelect.onSelected(new HashSet<>(selected));
        if (onTagClick != null) onTagClick.onTagClick(v, position, this);
    }

    /** Holds one tag view; its checked state reaches the tag view (duplicateParentState) and its Checkable views. */
    private static class TagView extends FrameLayout implements Checkable {
        private boolean checked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
            refreshDrawableState();
            check(getChildAt(0), checked);
        }

        private static void check(View v, boolean checked) {
            if (v instanceof Checkable) ((Checkable) v).setChecked(checked);
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) check(((ViewGroup) v).getChildAt(i), checked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            return checked ? mergeDrawableStates(state, new int[]{android.R.attr.state_checked}) : state;
        }
    }
}
