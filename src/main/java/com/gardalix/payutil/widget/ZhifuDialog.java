/*
 * Shows a bottom payment sheet for one order, where the user checks the ali or wx channel and
 * confirms. A PayPresenter created in initView is asked to create an order for the checked
 * channel. The aliPayCreateOrderFinish and wxPayCreateOrderFinish callbacks hand the returned
 * entity and the held Activity to a new PaymentHelper. RequestPayResultEventBus events reach
 * requestPayResult while the dialog is registered on the default EventBus, from show until onStop.
 * Those events go to the result listener, and then the dialog dismisses itself, which detaches and
 * destroys the presenter.
 */
package com.gardalix.payutil.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardalix.base.base.BaseDialog;
import com.gardalix.base.utils.LoadViewHelper;
import com.gardalix.payutil.R;
import com.gardalix.payutil.http.presenter.PayPresenter;
import com.gardalix.payutil.http.view.PayView;
import com.gardalix.payutil.utils.AlipayEntity;
import com.gardalix.payutil.utils.PaymentHelper;
import com.gardalix.payutil.utils.WxChatPayEntity;
import com.gardalix.payutil.wallet.RequestPayResultEventBus;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZhifuDialog extends BaseDialog implements PayView {

    /**
     * Created lazily by the first showLoadingView, so dismissLoadingView has to allow null.
     */
    private LoadViewHelper loadViewHelper;/*加载进度弹窗*/
    /**
     * Set only through setOrderId and may stay null. When it is null, confirm and close skip order
     * creation and cancellation but still call their listeners with null.
     */
    private String orderId;/*支付订单的id*/
    /**
     * Held weakly so the dialog does not keep the Activity alive. Starting a payment is skipped
     * once the reference is cleared.
     */
    private WeakReference<Activity> activity;/*弱引用*/
    private OnCancelPayListener onCancelPayListener;/*取消支付监听*/
    private OnConfirmPayListener onConfirmPayListener;/*确定支付监听*/
    private OnPayResultListener onPayResultListener;/*支付结果监听*/
    /**
     * Told which channel was checked: position 1 for the ali button, 2 for the wx button.
     */
    private OnItemOnClickListener onItemOnClickListener;

    private float amount;
    private String content;

    private RadioButton walletDialogAliRb;
    private RadioButton walletDialogWxRb;
    private TextView walletDialogMoneyTv;
    private TextView walletDialogGunOiling;
    private TextView walletDialogTotalValue;
    private TextView walletDialogConfirm;
    private ImageView walletDialogPayClose;
    /**
     * Created and attached in initView, then detached and destroyed in dismiss.
     */
    private PayPresenter payPresenter;

    public ZhifuDialog(Activity context) {
        super(context, R.style.SelfDialog);
        activity = new WeakReference<>(context);
    }

    /**
     * Same as the one-argument constructor, then passes the amount to setPaymentAmount, which
     * writes it into the text views.
     */
    public ZhifuDialog(Activity context, float amount) {
        super(context, R.style.SelfDialog);
        activity = new WeakReference<>(context);
        setPaymentAmount(amount);
    }

    /**
     * Makes the window full width at the bottom edge, with a transparent background and a drop-up
     * animation. Back-press and outside-touch cancel are turned off, so closing goes through the
     * button handlers, which also notify the cancel listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        param.gravity = Gravity.BOTTOM;
        window.setAttributes(param);
        window.setWindowAnimations(R.style.showAsDropUp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public int getSelfTitleView() {
        // Returns 0 in place of a title layout resource; only content and button layouts are
        // supplied.
        return 0;
    }

    @Override
    public int getSelfContentView() {
        return R.layout.wallet_dialog_zhifu_content;
    }

    @Override
    public int getSelfButtonView() {
        return R.layout.wallet_dialog_zhifu_button;
    }

    /**
     * Binds the views, starts the presenter with this dialog as its view, then wires the close,
     * cancel, confirm and channel buttons.
     */
    @Override
    public void initView(View view) {
        walletDialogAliRb = view.findViewById(R.id.wallet_dialog_ali_rb);
        walletDialogWxRb = view.findViewById(R.id.wallet_dialog_wx_rb);
        walletDialogMoneyTv = view.findViewById(R.id.wallet_dialog_money_tv);
        walletDialogGunOiling = view.findViewById(R.id.wallet_dialog_gun_oiling);
        walletDialogTotalValue = view.findViewById(R.id.wallet_dialog_totalValue);
        walletDialogConfirm = view.findViewById(R.id.wallet_dialog_confirm);
        walletDialogPayClose = view.findViewById(R.id.wallet_dialog_pay_close);
        payPresenter = new PayPresenter();
        payPresenter.attachView(this);
        payPresenter.onStart();

        // Notifies the cancel listener first, cancels the order only when an id is set, then
        // dismisses. The isShowing check means dismiss and its presenter teardown run only while
        // the dialog is visible.
        walletDialogPayClose.setOnClickListener(v -> {
            if (onCancelPayListener != null) {
                onCancelPayListener.onCancel(orderId);
            }

            if (!TextUtils.isEmpty(orderId)) {
                cancelPayOrder(orderId);
            }

            if (isShowing())
                ZhifuDialog.this.dismiss();
        });

        // Same steps as the close icon, for the base dialog's cancel button.
        setOnCancelClickListener(v -> {
            if (onCancelPayListener != null) {
                onCancelPayListener.onCancel(orderId);
            }

            if (!TextUtils.isEmpty(orderId)) {
                cancelPayOrder(orderId);
            }

            if (isShowing())
                ZhifuDialog.this.dismiss();
        });

        // Order creation needs a non-empty id, but the confirm listener runs either way, possibly
        // with null. The dialog stays open until a result or a cancel.
        setOnConfirmClickListener(v -> {
            if (!TextUtils.isEmpty(orderId)) {
                createPayOrder(orderId);
            }

            if (onConfirmPayListener != null) {
                onConfirmPayListener.onConfirm(orderId);
            }


        });
        // Unchecks the wx button by hand so at most one channel stays checked. That button's
        // listener then sees isChecked false and does nothing, which stops the two handlers from
        // calling each other in a loop.
        walletDialogAliRb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                walletDialogWxRb.setChecked(false);
                if (onItemOnClickListener != null) {
                    onItemOnClickListener.OnItemClicked(view, 1);
                }
            }
        });
        // Mirror of the ali handler, reporting position 2 and unchecking the ali button.
        walletDialogWxRb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                walletDialogAliRb.setChecked(false);
                if (onItemOnClickListener != null) {
                    onItemOnClickListener.OnItemClicked(view, 2);
                }
            }
        });
    }

    /**
     * Registers for result events only after the dialog is shown. onStop unregisters, so events
     * posted after that do not reach this dialog.
     */
    @Override
    public void show() {
        super.show();
        EventBus.getDefault().register(this);
    }

    /**
     * Tears the presenter down on every dismiss, whether it comes from a button, a payment result
     * or outside code.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        payPresenter.detachView();
        payPresenter.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Returns this so the setters can be chained before show.
     */
    public ZhifuDialog setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    /**
     * DecimalFormat "0.00" rounds half-even, so 12.5 becomes "12.50" and 0.125 becomes "0.12". The
     * total view gets a 元 suffix, the money view gets the bare number, and the confirm button
     * shows it inside its prompt.
     */
    public ZhifuDialog setPaymentAmount(float amount) {
        this.amount = amount;
        DecimalFormat df = new DecimalFormat("0.00");
        String walletDialogMoney = df.format(amount);
        walletDialogTotalValue.setText(String.format("%s元", walletDialogMoney));
        walletDialogMoneyTv.setText(walletDialogMoney);
        walletDialogConfirm.setText(String.format("确认支付%s元", walletDialogMoney));
        return this;
    }

    /**
     * Forces the line visible and sets its text. The text is also kept in the content field.
     */
    public ZhifuDialog setWalletDialogGunOiling(String content) {
        this.content = content;
        walletDialogGunOiling.setVisibility(View.VISIBLE);
        walletDialogGunOiling.setText(content);
        return this;
    }

    public ZhifuDialog setOnItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.onItemOnClickListener = onItemOnClickListener;
        return this;
    }

    public ZhifuDialog setOnPayResultListener(OnPayResultListener onPayResultListener) {
        this.onPayResultListener = onPayResultListener;
        return this;
    }

    public ZhifuDialog setOnConfirmPayListener(OnConfirmPayListener onConfirmPayListener) {
        this.onConfirmPayListener = onConfirmPayListener;
        return this;
    }

    public ZhifuDialog setOnCancelPayListener(OnCancelPayListener onCancelPayListener) {
        this.onCancelPayListener = onCancelPayListener;
        return this;
    }

    /**
     * 获取context
     *
     * @return Context
     */
    @Override
    public Context getViewContext() {
        return getContext();
    }

    /**
     * 创建支付订单
     *
     * @param orderId 订单id
     */
    @Override
    public void createPayOrder(String orderId) {
        // Chooses the presenter call from whichever button is checked. With neither checked, no
        // request is made.
        if (walletDialogAliRb.isChecked()) {
            payPresenter.createPayOrder(orderId);
        } else if (walletDialogWxRb.isChecked()) {
            payPresenter.createPayOrderOfWX(orderId);
        }
    }

    @Override
    public void cancelPayOrder(String orderId) {

    }

    /**
     * 支付宝支付
     *
     * @param aliPayEntity 支付宝订单信息
     */
    @Override
    public void aliPayCreateOrderFinish(AlipayEntity aliPayEntity) {
        // Skips payment when the Activity has been collected. A new PaymentHelper is built for
        // each call, so payments share no helper state.
        if (activity.get() != null) {
            PaymentHelper paymentHelper = new PaymentHelper();
            paymentHelper.startAliPayV2(activity.get(), aliPayEntity);
        }
    }

    /**
     * 微信支付
     *
     * @param wxPayEntity 微信支付订单信息
     */
    @Override
    public void wxPayCreateOrderFinish(WxChatPayEntity wxPayEntity) {
        // Same pattern as the ali path, using the wx entity and startWeChatPay.
        if (activity.get() != null) {
            PaymentHelper paymentHelper = new PaymentHelper();
            paymentHelper.startWeChatPay(activity.get(), wxPayEntity);
        }
    }

    /**
     * @param payType 支付结果码
     * @param orderId 订单id
     */
    @Override
    public void payResult(int payType, String orderId) {
        //支付结果监听
        if (onPayResultListener != null) {
            // The first argument holds the result code forwarded by requestPayResult, such as 0,
            // -2 or -3, not a channel.
            onPayResultListener.onResult(payType, orderId);
        }

        // Guard so dismiss, and the presenter teardown inside it, does not run when the dialog is
        // already closed.
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * 接收支付结果
     *
     * @param payBus 支付结果 eventbus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestPayResult(RequestPayResultEventBus payBus) {
        // The MAIN thread mode delivers this on the main thread, so payResult can touch views and
        // dismiss. A missing event id falls back to the dialog's own, since the event constructor
        // never sets one. This writes into the posted event, so later subscribers see the filled
        // id.
        if (TextUtils.isEmpty(payBus.orderId)) {
            payBus.orderId = orderId;
        }
        // Only codes 0, -3 and -2 are forwarded. Any other code, for example -1, is ignored and
        // the dialog stays open.
        if (payBus.payResult == 0 || payBus.payResult == -3) {
            payResult(payBus.payResult, payBus.orderId);
        } else if (payBus.payResult == -2) {
            payResult(-2, payBus.orderId);
        }
    }

    /**
     * Builds the helper on first use and reuses it, showing the progress dialog in this dialog's
     * context.
     */
    @Override
    public void showLoadingView() {
        if (loadViewHelper == null)
            loadViewHelper = new LoadViewHelper();
        loadViewHelper.showProgressDialog(getViewContext());
    }

    @Override
    public void dismissLoadingView() {
        // The null check covers a dismiss that comes before any showLoadingView.
        if (loadViewHelper != null) {
            loadViewHelper.dismissProgressDialog();
        }
    }


    /**
     * Receives the content root view passed to initView, not the radio button, together with
     * position 1 or 2.
     */
    public interface OnItemOnClickListener {
        void OnItemClicked(View v, int position);
    }

    public interface OnConfirmPayListener {
        void onConfirm(String orderId);
    }

    public interface OnCancelPayListener {
        void onCancel(String orderId);
    }

    public interface OnPayResultListener {
        void onResult(int payType, String orderId);
    }

}
