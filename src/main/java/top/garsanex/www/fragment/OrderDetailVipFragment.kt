/*
 * Shows one order's details in a fragment and lets the user pay for the order or cancel it.
 * initData reads a display status, a real status and a serialized OrderDetails from the arguments.
 * It hides controls according to the display status, fills the views, and wires the pay and cancel
 * buttons. Paying opens a ZhifuDialog for the order amount. Cancelling calls Api.cancelOrder and
 * drives the host activity's loading view. On success it replaces the current activity with a new
 * OrderDetailsActivity whose display status is CANCELED. The host activity must implement
 * BaseLoadingView, because the cancel chain casts it without checking.
 */
package top.garsanex.www.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.gardalix.base.base.BaseMvpFragment
import com.gardalix.base.mvp.base.BaseLoadingView
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.DateUtils
import com.gardalix.base.utils.ToastUtils
import com.gardalix.payutil.widget.ZhifuDialog
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_orderdetailvip.*

import top.garsanex.www.R
import top.garsanex.www.activity.OrderDetailsActivity
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.BaseResponse
import top.garsanex.www.http.entity.OrderDetails
import top.garsanex.www.mvp.model.imodel.IOrderDetailVipModel
import top.garsanex.www.mvp.presenter.OrderDetailVipPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IOrderDetailVipPresenter
import top.garsanex.www.mvp.view.IOrderDetailVipView
import top.garsanex.www.utils.GlideImageLoader

class OrderDetailVipFragment : BaseMvpFragment<IOrderDetailVipView, IOrderDetailVipModel, IOrderDetailVipPresenter>(), IOrderDetailVipView {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_orderdetailvip, container, false)
    }

    override fun createPresenter(): IOrderDetailVipPresenter {
        return OrderDetailVipPresenter()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
    }

    private var orderShowStatus: String? = null//显示订单转状态
    private var orderStatus: String? = null//真实订单状态
    /**
     * The arguments must hold a Serializable under "data". A missing value makes the cast throw,
     * and null arguments skip all setup.
     */
    override fun initData(savedInstanceState: Bundle?) {
        arguments?.apply {
            orderShowStatus = getString("orderShowStatus")
            orderStatus = getString("orderStatus")
            val data = getSerializable("data") as OrderDetails
            // Each branch sets visibility as follows. "UNPAID" hides only the pay-type line,
            // keeping both the cancel and pay buttons. "NOT_USED" and "FINISHED" hide both
            // buttons. "CANCELED" also hides the pay-type line and the price block. Any other
            // value, including null, hides nothing.
            when (orderShowStatus) {
                "UNPAID" -> {//待付款
                    tv_order_payType.visibility = View.GONE
                }
                "NOT_USED" -> {//未使用
                    tv_order_cancle.visibility = View.GONE
                    tv_order_pay.visibility = View.GONE
                }
                "FINISHED" -> {//完成
                    tv_order_cancle.visibility = View.GONE
                    tv_order_pay.visibility = View.GONE
                }
                "CANCELED" -> {//取消
                    tv_order_payType.visibility = View.GONE
                    tv_order_cancle.visibility = View.GONE
                    cl_order_price.visibility = View.GONE
                    tv_order_pay.visibility = View.GONE
                }
            }

            //**************数据填充********************
            GlideImageLoader().loadImage(context, iv_order_icon, R.mipmap.icon_moren, data.icoUrl)
            tv_order_title.text = data.title
            // When createTime is null, the let yields null and the label is followed by "null".
            tv_order_time.text = "下单日期：${data.createTime?.let { DateUtils.getTime(it.toLong(), DateUtils.FORMAT_YMD) }}"
            tv_order_price.text = "¥ ${data.amount}元"
            tv_order_no.text = "订单编号：${data.orderNo}"
            tv_order_payType.text = "支付方式：${data.payMethod}"
            tv_order_status.text = "订单状态：${data.orderStatusName}"
            // This line has no unit suffix, unlike the price line above. A null amount shows as
            // "¥null".
            tv_order_newPrice.text = "¥" + data.amount
            tv_order_pay.setOnClickListener {
                activity?.let {
                    // A null amount means the dialog is never opened. A non-numeric amount makes
                    // toFloat throw.
                    data.amount?.toFloat()?.let { payAmount ->
                        ZhifuDialog(it)
                                .setPaymentAmount(payAmount)
                                .setOrderId(data.orderNo)
                                .setOnPayResultListener { resultCode, _ ->
                                    if (resultCode == 0)
                                        ToastUtils.showLong(activity, "支付成功")
                                }
                                .show()
                    }
                }
            }

            //取消订单
            tv_order_cancle.setOnClickListener {
                // The first subscribeOn places the network call on the io scheduler. The later
                // subscribeOn(mainThread) decides where doOnSubscribe runs, so the loading view is
                // shown on the main thread. doFinally hides it again after success, failure or
                // disposal. Each tap starts a new request.
                HttpUtils.getInstance().ConfigGlobalHttpUtils()
                        .createService(Api::class.java)
                        .cancelOrder(data.orderNo)
                        ?.subscribeOn(Schedulers.io())
                        ?.doOnSubscribe {
                            (activity as BaseLoadingView<*>).showLoadingView()
                        }
                        ?.subscribeOn(AndroidSchedulers.mainThread())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.doFinally { (activity as BaseLoadingView<*>).dismissLoadingView() }
                        ?.subscribe(object : CommonObserver<BaseResponse>() {
                            // Stores the subscription in the inherited disposables container
                            // instead of leaving it untracked.
                            override fun onSubscribe(d: Disposable) { disposables.add(d) }
                            override fun onSuccess(bean: BaseResponse?) {
                                // Only status 200 counts as success. A null response or any other
                                // status is shown through the host's inflateView with the response
                                // message, which is null when the response is null.
                                if (bean?.status == 200) {//成功
                                    activity?.apply {
                                        // Starts a fresh OrderDetailsActivity for the same order
                                        // number with display status "CANCELED". It then calls
                                        // ActivityHelper.anim with 1 and finishes the current
                                        // activity, so the cancelled details replace the ones
                                        // shown here.
                                        val intent = Intent()
                                        intent.setClass(this, OrderDetailsActivity::class.java)
                                        intent.putExtra("orderNo", data.orderNo)
                                        intent.putExtra("orderShowStatus", "CANCELED")
                                        activity?.startActivity(intent)
                                        ActivityHelper.anim(activity, 1)
                                        activity?.finish()
                                    }
                                } else {
                                    (activity as BaseLoadingView<String>).inflateView(bean?.message)
                                }
                            }

                            // Failures reported by CommonObserver go to the same inflateView
                            // display as a non-200 status.
                            override fun onFailure(errorMsg: String?) {
                                (activity as BaseLoadingView<String>).inflateView(errorMsg)
                            }

                        })
            }
        }
    }
}
