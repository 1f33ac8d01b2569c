/*
 * Starts an Alipay or WeChat payment for order data from the backend and broadcasts the outcome as
 * a RequestPayResultEventBus event. Alipay runs the blocking PayTask on its own thread and maps
 * the resultStatus it returns. WeChat sends a PayReq and learns the answer later through the
 * handler set on its IWXAPI. Bad input fails at once with a fail event; the methods themselves
 * return nothing, so callers read the outcome from EventBus.
 */
package com.gardalix.payutil.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.gardalix.payutil.wallet.RequestPayResultEventBus;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * 调起支付宝 / 微信支付，并把结果以 RequestPayResultEventBus 发到 EventBus：
 * payType 1 = 支付宝、2 = 微信；payResult 0 = 成功、-2 = 取消、-3 = 失败。
 */
public class PaymentHelper {

    /**
     * Values placed in the event's payType; subscribers compare against these constants.
     */
    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WECHAT = 2;
    /**
     * Result codes mirror WeChat's errCode values, so Alipay statuses are mapped onto the same
     * numbers.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = -2;
    public static final int RESULT_FAIL = -3;

    /**
     * 支付宝支付。PayTask 会阻塞，所以在子线程中执行。
     */
    public void startAliPayV2(Activity activity, AlipayEntity entity) {
        // A null entity or empty order string fails straight away without touching the SDK.
        final String orderInfo = entity == null ? null : entity.getPrePayOrderInfo();
        if (activity == null || TextUtils.isEmpty(orderInfo)) {
            post(PAY_TYPE_ALIPAY, RESULT_FAIL);
            return;
        }
        // The event from this path is posted on the worker thread.
        new Thread(() -> {
            // A null result map gives a null status, which maps to fail.
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            post(PAY_TYPE_ALIPAY, aliPayResult(result == null ? null : result.get("resultStatus")));
        }, "alipay").start();
    }

    /**
     * 支付宝 resultStatus：9000 成功，6001 用户取消，其余按失败处理。
     */
    static int aliPayResult(String resultStatus) {
        // Only exact strings match: "9000" gives 0, "6001" gives -2, anything else including null
        // gives -3.
        if ("9000".equals(resultStatus)) return RESULT_SUCCESS;
        if ("6001".equals(resultStatus)) return RESULT_CANCEL;
        return RESULT_FAIL;
    }

    /**
     * 微信支付：发送 PayReq，结果 errCode（0 / -2 / 其他）由 IWXAPI 回调。
     */
    public void startWeChatPay(Activity activity, WxChatPayEntity entity) {
        if (activity == null || entity == null) {
            post(PAY_TYPE_WECHAT, RESULT_FAIL);
            return;
        }
        // The api is created and registered with the WxPayConfig app id before any request is
        // sent.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WxPayConfig.APP_ID, true);
        api.registerApp(WxPayConfig.APP_ID);
        PayReq req = new PayReq();
        // A server-supplied appid is used when present; an empty or missing one falls back to the
        // configured id.
        req.appId = TextUtils.isEmpty(entity.getAppId()) ? WxPayConfig.APP_ID : entity.getAppId();
        req.partnerId = entity.getPartnerId();
        req.prepayId = entity.getPrepayId();
        req.packageValue = entity.getPackageValue();
        req.nonceStr = entity.getNonceStr();
        req.timeStamp = entity.getTimeStamp();
        req.sign = entity.getSign();
        // WeChat's response reaches onWeChatResp through the handler set here.
        api.setEventHandler(this::onWeChatResp);
        // When the request cannot be handed to WeChat, fail is posted at once and no later
        // response is expected.
        if (!api.sendReq(req)) {
            post(PAY_TYPE_WECHAT, RESULT_FAIL);
        }
    }

    /**
     * errCode 0 gives success, -2 (user cancel) gives cancel, and any other code gives fail.
     */
    private void onWeChatResp(BaseResp resp) {
        int code = resp.errCode;
        post(PAY_TYPE_WECHAT, code == BaseResp.ErrCode.ERR_OK ? RESULT_SUCCESS
                : code == BaseResp.ErrCode.ERR_USER_CANCEL ? RESULT_CANCEL : RESULT_FAIL);
    }

    private static void post(int payType, int payResult) {
        // Posts to the default EventBus, so only subscribers registered on EventBus.getDefault()
        // see the result.
        EventBus.getDefault().post(new RequestPayResultEventBus(payType, payResult));
    }
}
