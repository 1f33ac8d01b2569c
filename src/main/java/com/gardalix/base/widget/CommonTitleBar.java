/*
 * Builds a title bar in code from a back button, a hidden left label placed after it and a centred
 * single-line title, all sized from one 48dp height. Clicks on the button or label go through
 * dispatch to the one listener set, with the label's text passed only for label clicks. The
 * getters expose the three views so callers can style, fill or show them.
 */
package com.gardalix.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * 通用标题栏：左侧返回按钮与左侧文字、居中标题。点击左侧文字/按钮时回调
 * OnTitleBarListener，action 分别为 ACTION_LEFT_TEXT (1) / ACTION_LEFT_BUTTON (2)。
 */
public class CommonTitleBar extends RelativeLayout {

    public static final int ACTION_LEFT_TEXT = 1;
    public static final int ACTION_LEFT_BUTTON = 2;

    private final ImageButton leftImageButton;
    private final TextView leftTextView;
    private final TextView centerTextView;
    private OnTitleBarListener listener;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One height serves as the bar's minimum height, the button's square size, the label's
        // height and the title's side margins.
        int height = dp(48);
        setMinimumHeight(height);

        leftImageButton = new AppCompatImageButton(context);
        // The label's END_OF rule refers to this id, and RelativeLayout rules need the anchor to
        // have one.
        leftImageButton.setId(View.generateViewId());
        leftImageButton.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        leftImageButton.setBackgroundColor(Color.TRANSPARENT);
        leftImageButton.setOnClickListener(v -> dispatch(v, ACTION_LEFT_BUTTON));
        LayoutParams lp = new LayoutParams(height, height);
        // Start and end rules follow the layout direction, so the button moves to the right in
        // right-to-left layouts.
        lp.addRule(ALIGN_PARENT_START);
        lp.addRule(CENTER_VERTICAL);
        addView(leftImageButton, lp);

        leftTextView = new TextView(context);
        leftTextView.setGravity(Gravity.CENTER_VERTICAL);
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Callers show the label through getLeftTextView.
        leftTextView.setVisibility(GONE);
        leftTextView.setOnClickListener(v -> dispatch(v, ACTION_LEFT_TEXT));
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.addRule(END_OF, leftImageButton.getId());
        lp.addRule(CENTER_VERTICAL);
        addView(leftTextView, lp);

        centerTextView = new TextView(context);
        centerTextView.setGravity(Gravity.CENTER);
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerTextView.setTextColor(Color.BLACK);
        centerTextView.setSingleLine(true);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        // Equal margins on both sides keep the title centred while holding it clear of a
        // button-width area at each edge.
        lp.leftMargin = lp.rightMargin = height;
        addView(centerTextView, lp);
    }

    private int dp(int value) {
        // Rounds to nearest: 48 at density 2.625 gives 126.0, plus 0.5, cast to 126.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void dispatch(View v, int action) {
        // With no listener set, clicks are ignored.
        if (listener != null) {
            CharSequence text = action == ACTION_LEFT_TEXT ? leftTextView.getText() : null;
            listener.onClicked(v, action, text == null ? null : text.toString());
        }
    }

    public ImageButton getLeftImageButton() {
        return leftImageButton;
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    public void setListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public interface OnTitleBarListener {
        /**
         * @param action ACTION_LEFT_TEXT 或 ACTION_LEFT_BUTTON
         * @param extra  左侧文字（点击左侧按钮时为 null）
         */
        void onClicked(View v, int action, String extra);
    }
}
