// Stand-in for XPopup (com.lxj.xpopup): builder of the list, confirm and custom popups.
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.enums.PopupType;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Only four Builder options exist here (atView, popupPosition, popupType and maxWidth), whereas
 * the real XPopup.Builder has many more, such as dismissOnTouchOutside.
 */
public class XPopup {
    public static class Builder {
        private final Context context;
        private View atView;
        private PopupPosition position;
        private PopupType type;
        private int maxWidth;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder atView(View atView) {
            this.atView = atView;
            return this;
        }

        public Builder popupPosition(PopupPosition position) {
            this.position = position;
            return this;
        }

        public Builder popupType(PopupType type) {
            this.type = type;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.atView = atView;
            popup.popupPosition = position;
            popup.popupType = type;
            popup.maxWidth = maxWidth;
            return popup;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText, CharSequence confirmText,
                                          OnConfirmListener confirm, OnCancelListener cancel, boolean isHideCancel, int bindLayoutId) {
            return (ConfirmPopupView) asCustom(new ConfirmPopupView(context, bindLayoutId, title, content, cancelText, confirmText,
                    confirm, cancel, isHideCancel));
        }

        /** A white list at the bottom of the screen: a tap on a row reports it and closes the popup. */
        public BasePopupView asBottomList(CharSequence title, String[] data, OnSelectListener listener) {
            // Real XPopup returns a BottomListPopupView drawn from its own layout, while here the
            // popup is a bare LinearLayout of TextView rows built in code.
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundColor(Color.WHITE);
            BasePopupView popup = asCustom(new BasePopupView(context) {{
                popupGravity = Gravity.BOTTOM;
                holder().addView(list);
            }});
            if (!TextUtils.isEmpty(title)) list.addView(row(title)); // the title row is not clickable
            for (int i = 0; data != null && i < data.length; i++) {
                int position = i;
                TextView row = row(data[i]);
                row.setOnClickListener(v -> {
                    if (listener != null) listener.onSelect(position, data[position]);
                    popup.dismiss();
                });
                list.addView(row);
            }
            return popup;
        }

        private TextView row(CharSequence text) {
            TextView t = new TextView(context);
            int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
            t.setPadding(pad, pad, pad, pad);
            t.setGravity(Gravity.CENTER);
            t.setTextSize(16);
            t.setTextColor(0xFF333333);
            t.setText(text);
            return t;
        }
    }
}
