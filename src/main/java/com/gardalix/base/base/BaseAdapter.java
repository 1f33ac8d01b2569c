/*
 * Base RecyclerView adapter that holds the caller's list by reference and routes clicks to two
 * optional listeners. onBindViewHolder wires the whole-row click.
 * DefaultViewHolder.addOnClickListener wires a child view, which at click time finds its binding
 * adapter and reads that adapter's child-click listener. Both report the position current at click
 * time, not at bind time, and drop clicks while the position is NO_POSITION.
 */
package com.gardalix.base.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 列表适配器基类：持有调用方传入的数据列表（不复制，调用方修改后 notify 即可），
 * 把条目点击交给 OnItemClickListener，把 DefaultViewHolder.addOnClickListener 登记的子控件点击
 * 交给 OnItemChildClickListener。
 */
public abstract class BaseAdapter<T, VH extends BaseAdapter.DefaultViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<T> data;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    public BaseAdapter(List<T> data) {
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        // A null list reads as empty, though getData still returns null.
        return data == null ? 0 : data.size();
    }

    /**
     * 子类调用 super 后再绑定自己的内容；有条目点击监听时才接管 itemView 的点击。
     */
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The row click is wired only when a listener is set at bind time; rows bound earlier
        // report clicks only after they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                // Read at click time, so a row that moved since binding reports its new position.
                int p = holder.getAdapterPosition();
                // The listener is checked again because it may have been cleared after binding.
                if (p != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, p);
                }
            });
        }
    }

    public OnItemClickListener getMOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setMOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemChildClickListener getMOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    public void setMOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * An abstract class rather than an interface, so callers subclass it instead of passing a
     * lambda.
     */
    public abstract static class OnItemChildClickListener {
        public abstract void onItemChildClick(View view, int position);
    }

    /**
     * 通用 ViewHolder：按 id 缓存子控件，并提供常用的设置方法。
     */
    public static class DefaultViewHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> views = new SparseArray<>();

        public DefaultViewHolder(View itemView) {
            super(itemView);
        }

        public View getView(@IdRes int id) {
            // A lookup that finds nothing stores null, which SparseArray.get returns as a miss, so
            // missing ids are searched again on every call.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        public DefaultViewHolder setText(@IdRes int id, CharSequence text) {
            View view = getView(id);
            // Missing ids and views that are not TextViews are skipped silently.
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            return this;
        }

        /**
         * visible 为 true 时显示，false 时 GONE。
         */
        public DefaultViewHolder setGone(@IdRes int id, boolean visible) {
            View view = getView(id);
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            return this;
        }

        /**
         * 登记子控件点击，点击时交给适配器的 OnItemChildClickListener。
         */
        public DefaultViewHolder addOnClickListener(@IdRes int id) {
            View view = getView(id);
            if (view != null) {
                view.setOnClickListener(v -> {
                    // The adapter is resolved at click time, so a holder inside a concatenated
                    // adapter reports its position within the adapter that bound it.
                    RecyclerView.Adapter<?> adapter = getBindingAdapter();
                    int p = getBindingAdapterPosition();
                    if (adapter instanceof BaseAdapter && p != RecyclerView.NO_POSITION) {
                        OnItemChildClickListener l = ((BaseAdapter<?, ?>) adapter).mOnItemChildClickListener;
                        if (l != null) {
                            l.onItemChildClick(v, p);
                        }
                    }
                });
            }
            return this;
        }
    }
}
