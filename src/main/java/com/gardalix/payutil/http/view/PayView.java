/*
 * View side of a payment flow. It extends BaseLoadingView and supplies a Context, and it receives
 * calls for creating and cancelling an order, for each channel's created order, and for the
 * payment result.
 */
package com.gardalix.payutil.http.view;

import android.content.Context;

import com.gardalix.base.mvp.base.BaseLoadingView;
import com.gardalix.payutil.utils.AlipayEntity;
import com.gardalix.payutil.utils.WxChatPayEntity;

public interface PayView extends BaseLoadingView<Object> {

    /**
     * Empty default, so implementers need not override it.
     */
    default void inflateView(Object o) {

    }

    Context getViewContext();

    void createPayOrder(String orderId);

    void aliPayCreateOrderFinish(AlipayEntity aliPayEntity);

    void wxPayCreateOrderFinish(WxChatPayEntity wxPayEntity);

    void payResult(int payType, String oderId);

    void cancelPayOrder(String orderId);
}
