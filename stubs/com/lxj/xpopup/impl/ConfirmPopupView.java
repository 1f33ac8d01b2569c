// Stand-in for XPopup (com.lxj.xpopup): confirm popup on the app's own layout (ids tv_title, tv_content, tv_cancel, tv_confirm).
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Shows a centred confirm dialog on a caller-given layout: onCreate fills title, content and
 * button texts and wires each button to run its listener, if set, then dismiss. Views are found by
 * id name, so ids the layout lacks are skipped.
 */
public class ConfirmPopupView extends CenterPopupView {
    private final int layoutId;
    private final CharSequence title, text, cancelText, confirmText;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;
    private final boolean hideCancel;

    public ConfirmPopupView(Context context, int layoutId, CharSequence title, CharSequence text, CharSequence cancelText,
                            CharSequence confirmText, OnConfirmListener confirm, OnCancelListener cancel, boolean hideCancel) {
        super(context);
        this.layoutId = layoutId;
        this.title = title;
        this.text = text;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.confirmListener = confirm;
        this.cancelListener = cancel;
        this.hideCancel = hideCancel;
    }

    @Override
    protected int getImplLayoutId() {
        return layoutId;
    }

    /** Empty title or content hides its view; empty button texts keep the layout's own. */
    @Override
    protected void onCreate() {
        set(view("tv_title"), title, true);
        set(view("tv_content"), text, true);
        TextView cancel = set(view("tv_cancel"), cancelText, false), confirm = set(view("tv_confirm"), confirmText, false);
        if (cancel != null) {
            cancel.setOnClickListener(v -> {
                if (cancelListener != null) cancelListener.onCancel();
                dismiss();
            });
            if (hideCancel) cancel.setVisibility(GONE);
        }
        View divider = view("xpopup_divider2");
        if (hideCancel && divider != null) divider.setVisibility(GONE);
        if (confirm != null) confirm.setOnClickListener(v -> {
            if (confirmListener != null) confirmListener.onConfirm();
            dismiss();
        });
    }

    private <T extends View> T view(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    private static TextView set(TextView v, CharSequence s, boolean hideEmpty) {
        if (v != null && !TextUtils.isEmpty(s)) v.setText(s);
        else if (v != null && hideEmpty) v.setVisibility(GONE);
        return v;
    }
}
