/*
 * Asks the backend to create an Alipay or WeChat payment order and hands the returned order data
 * to the attached PayView. Both public calls go through request. It runs the Retrofit call on the
 * IO scheduler and delivers results on the main thread. It shows loading on subscribe and hides it
 * on success, error or disposal. Each subscription is held in disposables, so onDestroy can cancel
 * outstanding requests. The view is looked up again at each step, so a detached view simply skips
 * the callback.
 */
package com.gardalix.payutil.http.presenter

import com.gardalix.base.mvp.base.BasePresenter
import com.gardalix.base.mvp.base.IModel
import com.gardalix.base.utils.ToastUtils
import com.gardalix.payutil.http.view.PayView
import com.gardalix.payutil.utils.AlipayEntity
import com.gardalix.payutil.utils.WxChatPayEntity
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 通过后台（HttpUtils 的全局配置）创建支付宝 / 微信支付订单，完成后交给 PayView；
 * 请求期间显示 View 的 Loading，status 不是 200 时提示 message。
 */
class PayPresenter : BasePresenter<PayView, IModel>() {

    /** 后台的支付接口，请求体 {"orderNo": "..."}。 */
    interface PayService {
        /**
         * Paths are relative to the base URL of the global HttpUtils config, which must be set
         * before service() is called.
         */
        @POST("pay/alipay/create")
        fun createAlipayOrder(@Body body: Map<String, String?>): Observable<PayResponse<AlipayEntity>>

        @POST("pay/wechat/create")
        fun createWeChatOrder(@Body body: Map<String, String?>): Observable<PayResponse<WxChatPayEntity>>
    }

    /** 后台返回的外层结构。 */
    class PayResponse<T> {
        /**
         * status is nullable, so a missing field never equals 200 and the response falls to the
         * message toast.
         */
        var status: Int? = null
        var message: String? = null
        var result: T? = null
    }

    /**
     * doOnSubscribe adds every request here, so clearing it in onDestroy disposes whatever is
     * still running.
     */
    private val disposables = CompositeDisposable()

    /** 支付宝支付订单。 */
    fun createPayOrder(orderId: String?) {
        // The result reaches aliPayCreateOrderFinish with the AlipayEntity as the receiver.
        request(service().createAlipayOrder(mapOf("orderNo" to orderId))) { it.aliPayCreateOrderFinish(this) }
    }

    /** 微信支付订单。 */
    fun createPayOrderOfWX(orderId: String?) {
        request(service().createWeChatOrder(mapOf("orderNo" to orderId))) { it.wxPayCreateOrderFinish(this) }
    }

    override fun onDestroy() {
        // Cleared before the base teardown, so pending responses stop before the view is released.
        disposables.clear()
        super.onDestroy()
    }

    /**
     * A new service proxy on each call from the shared global config; that config rebuilds its
     * Retrofit only when a setting or the resolved base URL changed.
     */
    private fun service() = HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(PayService::class.java)

    /**
     * Null once the view is detached; every callback below checks it.
     */
    private fun view(): PayView? = mView?.get()

    /**
     * finish is an extension on the payload type, so each caller chooses which PayView method
     * receives the result.
     */
    private fun <T> request(call: Observable<PayResponse<T>>, finish: T.(PayView) -> Unit) {
        // doOnSubscribe runs on the thread that calls subscribe, so the loading view is shown
        // before the IO work starts.
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it); view()?.showLoadingView() }
            .doFinally { view()?.dismissLoadingView() }
            .subscribe(object : CommonObserver<PayResponse<T>>() {
                // Business failures land here too: anything other than status 200 with a non-null
                // result shows the server message instead, e.g. status 500 with message "order
                // closed" only toasts that text.
                override fun onSuccess(response: PayResponse<T>?) {
                    // If the view is gone, the response is dropped without a toast.
                    val view = view() ?: return
                    val result = response?.result
                    if (response?.status == 200 && result != null) {
                        result.finish(view)
                    } else {
                        ToastUtils.showShort(view.getViewContext(), response?.message)
                    }
                }

                override fun onFailure(errorMsg: String?) {
                    // Transport errors arrive already turned into text by CommonObserver, such as
                    // "HTTP 404" or the network failure message.
                    ToastUtils.showShort(view()?.getViewContext(), errorMsg)
                }
            })
    }
}
