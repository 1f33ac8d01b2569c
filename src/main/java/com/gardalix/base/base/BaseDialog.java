/*
 * Builds a dialog body inside the constructor by stacking up to three inflated layouts in a
 * vertical LinearLayout, then lets the subclass wire its views through initView. The root of the
 * button layout is kept, so the confirm and cancel setters can later search it depth-first for a
 * view matching by tag or id name.
 */
package com.gardalix.base.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.StyleRes;

import java.util.Locale;

/**
 * 由标题、内容、按钮三个布局（0 表示没有）自上而下组成的对话框。视图在构造方法中创建，
 * 随后调用 initView(root)，所以子类在 show() 之前就可以操作这些视图。
 * <p>
 * 按钮布局中 id 名以 confirm 结尾（或 android:tag="confirm"）的控件是确定按钮，
 * id 名以 cancel 结尾（或 android:tag="cancel"）的控件是取消按钮。
 */
public abstract class BaseDialog extends Dialog {

    private View buttonView;

    public BaseDialog(Context context) {
        this(context, 0);
    }

    public BaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // Has to come before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // These abstract calls, and initView below, run from this constructor before a subclass's
        // own field initializers, so implementations must not depend on subclass fields.
        add(inflater, root, getSelfTitleView());
        add(inflater, root, getSelfContentView());
        buttonView = add(inflater, root, getSelfButtonView());
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        initView(root);
    }

    private static View add(LayoutInflater inflater, LinearLayout root, @LayoutRes int layout) {
        if (layout == 0) return null;
        // Inflating against root without attaching gives the layout's XML params their
        // LinearLayout form before the view is added.
        View view = inflater.inflate(layout, root, false);
        root.addView(view);
        return view;
    }

    @LayoutRes
    public abstract int getSelfTitleView();

    @LayoutRes
    public abstract int getSelfContentView();

    @LayoutRes
    public abstract int getSelfButtonView();

    /**
     * @param root 组装好的根视图
     */
    public abstract void initView(View root);

    public void setOnCancelClickListener(View.OnClickListener listener) {
        // With no button layout or no matching view no listener is set; a match has any listener
        // it already had replaced.
        View button = findButton(buttonView, "cancel");
        if (button != null) button.setOnClickListener(listener);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        View button = findButton(buttonView, "confirm");
        if (button != null) button.setOnClickListener(listener);
    }

    private static View findButton(View view, String name) {
        if (view == null) return null;
        // A view is checked before its children and the first match in that order wins; the tag
        // must equal the name exactly, while the id name is lowercased first, so btnConfirm
        // matches and confirm_btn does not.
        if (name.equals(view.getTag()) || idNameEndsWith(view, name)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findButton(group.getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean idNameEndsWith(View view, String name) {
        if (view.getId() == View.NO_ID) return false;
        try {
            return view.getResources().getResourceEntryName(view.getId()).toLowerCase(Locale.ROOT).endsWith(name);
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}
