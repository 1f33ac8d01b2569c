// Stand-in for XPopup (com.lxj.xpopup): a full-width popup that drops down below its anchor view.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;

import com.lxj.xpopup.core.BasePopupView;

public class PartShadowPopupView extends BasePopupView {
    public PartShadowPopupView(Context context) {
        super(context);
        popupGravity = Gravity.TOP;
    }
}
