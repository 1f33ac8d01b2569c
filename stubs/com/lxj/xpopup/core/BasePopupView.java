// Stand-in for XPopup (com.lxj.xpopup): base popup, a dimmed layer added over the activity's content view.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.enums.PopupType;

public class BasePopupView extends FrameLayout {
    /** Set by XPopup.Builder. */
    public View atView;
    public PopupPosition popupPosition;
    public PopupType popupType;
    public int maxWidth;
    /** Where the content sits: CENTER (width capped), TOP or BOTTOM (full width). */
    protected int popupGravity = Gravity.CENTER;
    private FrameLayout holder;
    private int cap;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        setOnClickListener(v -> dismiss()); // a tap beside the content closes the popup
    }

    /** Layout inflated into the popup on the first show(), before onCreate(); 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    /** The box that holds the popup's content. */
    protected FrameLayout holder() {
        if (holder == null) {
            holder = new FrameLayout(getContext()) {
                @Override
                protected void onMeasure(int w, int h) {
                    int size = MeasureSpec.getSize(w);
                    if (cap > 0 && getChildCount() > 0) {
                        boolean match = getChildAt(0).getLayoutParams().width == LayoutParams.MATCH_PARENT;
                        w = MeasureSpec.makeMeasureSpec(Math.min(size, cap), match ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
                    }
                    super.onMeasure(w, h);
                }
            };
            holder.setClickable(true); // taps on the content do not close the popup
            addView(holder);
        }
        return holder;
    }

    /**
     * In this stub the popup appears at once with no animation, and dismiss() removes it at once;
     * the library animates both the dimmed background and the content on show and dismiss.
     */
    public BasePopupView show() {
        ViewGroup root = contentRoot();
        if (root == null || getParent() != null) return this;
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), holder(), true);
            onCreate();
        }
        int g = popupType == PopupType.Center ? Gravity.CENTER : popupGravity;
        LayoutParams self = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (g != Gravity.CENTER && atView != null && popupPosition == PopupPosition.Bottom) {
            int[] a = new int[2], r = new int[2];
            atView.getLocationInWindow(a);
            root.getLocationInWindow(r);
            self.topMargin = Math.max(0, a[1] - r[1] + atView.getHeight());
            g = Gravity.TOP;
        }
        cap = g != Gravity.CENTER ? 0 : maxWidth > 0 ? maxWidth : getResources().getDisplayMetrics().widthPixels * 4 / 5;
        holder().setLayoutParams(new LayoutParams(cap > 0 ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, g));
        root.addView(this, self);
        return this;
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }

    private ViewGroup contentRoot() {
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? ((Activity) c).findViewById(android.R.id.content) : null;
    }
}
