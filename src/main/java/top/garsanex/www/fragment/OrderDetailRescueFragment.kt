/*
 * Shows one rescue order (battery jump, tire change or towing) that arrives fully built in the
 * fragment arguments, so the screen makes no request of its own to display it. initData reads the
 * order plus two status strings, hides the rows that do not apply to that status and order type,
 * fills the remaining text views, and wires two buttons. The pay button opens a payment dialog for
 * the order amount. The cancel button calls the cancelOrder endpoint and, on a 200 status,
 * relaunches OrderDetailsActivity for the same order as CANCELED. The host activity must implement
 * BaseLoadingView, because the cancel flow casts it to show loading and errors.
 */
package top.garsanex.www.fragment

import android.annotation.SuppressLint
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
import android.content.Intent
import kotlinx.android.synthetic.main.fragment_orderdetailrescue.*
import top.garsanex.www.R
import top.garsanex.www.activity.OrderDetailsActivity
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.BaseResponse
import top.garsanex.www.http.entity.OrderDetails
import top.garsanex.www.mvp.contract.OrderDetailRescueContract.IOrderDetailRescueModel
import top.garsanex.www.mvp.contract.OrderDetailRescueContract.IOrderDetailRescuePresenter
import top.garsanex.www.mvp.contract.OrderDetailRescueContract.IOrderDetailRescueView
import top.garsanex.www.mvp.presenter.OrderDetailRescuePresenter
import top.garsanex.www.utils.GlideImageLoader

class OrderDetailRescueFragment : BaseMvpFragment<IOrderDetailRescueView, IOrderDetailRescueModel, IOrderDetailRescuePresenter>(),
    IOrderDetailRescueView {
    /**
     * Read from the "orderShowStatus" argument in initData; it selects which visibility branch
     * runs, and null or any unlisted value leaves every row as the layout defines it.
     */
    private var orderShowStatus: String? = null
    /**
     * Read from the "orderStatus" argument; only the UNPAID/NEW branch checks it, hiding the pay
     * button when it equals "NEW".
     */
    private var orderStatus: String? = null

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return LayoutInflater.from(context).inflate(R.layout.fragment_orderdetailrescue, container, false)

    }

    /**
     * Gives the MVP base class the presenter instance it pairs with this view.
     */
    override fun createPresenter(): IOrderDetailRescuePresenter {
        return OrderDetailRescuePresenter()
    }

    /**
     * Adds nothing beyond the base setup; all view population happens in initData.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
    }

    /**
     * Does nothing when arguments are null. Otherwise the bundle must hold an OrderDetails under
     * "data", since the cast on the next lines has no fallback. Visibility is decided first by
     * orderShowStatus and then by orderType, and only after that are texts and click listeners
     * set, so hidden views are still filled but not shown.
     */
    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        val bundle = arguments
        if (bundle != null) {
            orderShowStatus = bundle.getString("orderShowStatus")
            orderStatus = bundle.getString("orderStatus")
            // A missing "data" entry makes this cast fail, so callers must always pass the order.
            val orderDetails = bundle.getSerializable("data") as OrderDetails
            // Each status branch only hides views and never re-shows any, so the layout's default
            // visibility is the baseline. An unknown status or order type hides nothing.
            when (orderShowStatus) {
                "FINISHED" -> {
                    // Battery and tire orders hide the destination, distance, excess-distance and
                    // extra-charge rows, while towing keeps them. All three types hide the cancel,
                    // pay, price and refund rows.
                    when (orderDetails.orderType) {
                        "RESCUE_BATTERY" -> {
                            tv_order_cancle.visibility = View.GONE
                            tv_order_useStore.visibility = View.GONE
                            tv_order_price.visibility = View.GONE
                            tv_order_refund.visibility = View.GONE
                            tv_order_refundStatus.visibility = View.GONE
                            tv_order_pay.visibility = View.GONE
                            tv_order_zd.visibility = View.GONE
                            tv_order_jl.visibility = View.GONE
                            cl_order_clc.visibility = View.GONE
                            cl_order_extraCharge.visibility = View.GONE
                        }
                        "RESCUE_TIRE" -> {
                            tv_order_cancle.visibility = View.GONE
                            tv_order_useStore.visibility = View.GONE
                            tv_order_price.visibility = View.GONE
                            tv_order_refund.visibility = View.GONE
                            tv_order_refundStatus.visibility = View.GONE
                            tv_order_pay.visibility = View.GONE
                            tv_order_zd.visibility = View.GONE
                            tv_order_jl.visibility = View.GONE
                            cl_order_clc.visibility = View.GONE
                            cl_order_extraCharge.visibility = View.GONE
                        }
                        "RESCUE_TRAILE" -> {
                            tv_order_cancle.visibility = View.GONE
                            tv_order_useStore.visibility = View.GONE
                            tv_order_price.visibility = View.GONE
                            tv_order_refund.visibility = View.GONE
                            tv_order_refundStatus.visibility = View.GONE
                            tv_order_pay.visibility = View.GONE
                        }
                    }

                }
                "CANCELED" -> {
                    // Matches FINISHED except that the price and both refund rows stay visible, so
                    // a canceled order can show what was refunded.
                    when (orderDetails.orderType) {
                        "RESCUE_BATTERY" -> {
                            tv_order_cancle.visibility = View.GONE
                            tv_order_useStore.visibility = View.GONE
                            tv_order_pay.visibility = View.GONE
                            tv_order_zd.visibility = View.GONE
                            tv_order_jl.visibility = View.GONE
                            cl_order_clc.visibility = View.GONE
                            cl_order_extraCharge.visibility = View.GONE
                        }
                        "RESCUE_TIRE" -> {
                            tv_order_cancle.visibility = View.GONE
                            tv_order_useStore.visibility = View.GONE
                            tv_order_pay.visibility = View.GONE
                            tv_order_zd.visibility = View.GONE
                            tv_order_jl.visibility = View.GONE
                            cl_order_clc.visibility = View.GONE
                            cl_order_extraCharge.visibility = View.GONE
                        }
                        "RESCUE_TRAILE" -> {
                            tv_order_cancle.visibility = View.GONE
                            tv_order_useStore.visibility = View.GONE
                            tv_order_pay.visibility = View.GONE
                        }
                    }
                }
                "UNPAID", "NEW" -> {
                    // This tests orderStatus, not orderShowStatus, so an order shown under UNPAID
                    // but whose orderStatus is "NEW" also loses its pay button.
                    if ("NEW" == orderStatus) {
                        tv_order_pay.visibility = View.GONE
                    }
                    // Unpaid or new orders keep the cancel button and hide payment method and
                    // refund rows, since neither exists before payment.
                    when (orderDetails.orderType) {
                        "RESCUE_BATTERY" -> {
                            tv_order_useStore.visibility = View.GONE
                            tv_order_payType.visibility = View.GONE
                            tv_order_refund.visibility = View.GONE
                            tv_order_refundStatus.visibility = View.GONE
                            tv_order_zd.visibility = View.GONE
                            tv_order_jl.visibility = View.GONE
                            cl_order_clc.visibility = View.GONE
                            cl_order_extraCharge.visibility = View.GONE
                        }
                        "RESCUE_TIRE" -> {
                            tv_order_useStore.visibility = View.GONE
                            tv_order_payType.visibility = View.GONE
                            tv_order_refund.visibility = View.GONE
                            tv_order_refundStatus.visibility = View.GONE
                            tv_order_zd.visibility = View.GONE
                            tv_order_jl.visibility = View.GONE
                            cl_order_clc.visibility = View.GONE
                            cl_order_extraCharge.visibility = View.GONE
                        }
                        "RESCUE_TRAILE" -> {
                            tv_order_useStore.visibility = View.GONE
                            tv_order_payType.visibility = View.GONE
                            tv_order_refund.visibility = View.GONE
                            tv_order_refundStatus.visibility = View.GONE

                        }
                    }
                }
                "NOT_USED" -> {
                    // Not-yet-used orders keep the cancel button but hide pay and refund rows.
                    // Towing again keeps its route and fee groups.
                    when (orderDetails.orderType) {
                        "RESCUE_BATTERY" -> {
                            tv_order_useStore.visibility = View.GONE
                            tv_order_refund.visibility = View.GONE
                            tv_order_refundStatus.visibility = View.GONE
                            tv_order_pay.visibility = View.GONE
                            tv_order_zd.visibility = View.GONE
                            tv_order_jl.visibility = View.GONE
                            cl_order_clc.visibility = View.GONE
                            cl_order_extraCharge.visibility = View.GONE
                        }
                        "RESCUE_TIRE" -> {
                            tv_order_useStore.visibility = View.GONE
                            tv_order_refund.visibility = View.GONE
                            tv_order_refundStatus.visibility = View.GONE
                            tv_order_pay.visibility = View.GONE
                            tv_order_zd.visibility = View.GONE
                            tv_order_jl.visibility = View.GONE
                            cl_order_clc.visibility = View.GONE
                            cl_order_extraCharge.visibility = View.GONE
                        }
                        "RESCUE_TRAILE" -> {
                            tv_order_useStore.visibility = View.GONE
                            tv_order_refund.visibility = View.GONE
                            tv_order_refundStatus.visibility = View.GONE
                            tv_order_pay.visibility = View.GONE
                        }
                    }
                }
            }
            // Falls back to the icon_moren resource when icoUrl is absent or fails to load.
            GlideImageLoader().loadImage(context, iv_order_icon, R.mipmap.icon_moren, orderDetails.icoUrl)
            //标题
            tv_order_title.text = orderDetails.title
            //日期
            tv_order_time.text = "下单日期：" + orderDetails.createTime?.let { DateUtils.getTime(it.toLong(), DateUtils.FORMAT_YMD) }
            //价格
            tv_order_price.text = "¥ " + orderDetails.amount + "元"
            //订单编号
            tv_order_no.text = "订单编号：" + orderDetails.orderNo
            //支付方式
            tv_order_payType.text = "支付方式：" + orderDetails.payMethod
            //订单状态
            tv_order_status.text = "订单状态：" + orderDetails.orderStatusName
            //退款金额
            tv_order_refund.text = "退款金额：" + orderDetails.refundAmount + "元"
            //退款状态
            tv_order_refundStatus.text = "退款状态：" +
                    if ("3" == orderDetails.refundStatus) "已退款"
                    else if ("0" == orderDetails.refundStatus) "正常"
                    else "退款中"
            //起点
            tv_order_qd.text = "起点：" + orderDetails.rescueItem?.startLocation
            //终点
            tv_order_zd.text = "终点：" + orderDetails.rescueItem?.endLocation
            //距离
            tv_order_jl.text = "距离：" + orderDetails.rescueItem?.distance
            //车牌号
            tv_order_cph.text = "车辆：" + orderDetails.rescueItem?.licensePlate
            //拖车费用
            textView42.text = when (orderDetails.orderType) {
                "RESCUE_BATTERY" -> "搭电费用"
                "RESCUE_TIRE" -> "换胎费用"
                "RESCUE_TRAILE" -> "拖车费用"
                else -> orderDetails.rescueItem?.towingFeeTitle
            }
            //拖车费
            tv_order_newPrice.text = "¥" + orderDetails.rescueItem?.towingFee
            //超里程
            tv_order_clc.text = "超里程费（" + orderDetails.rescueItem?.excessDistanceDesc + "）"
            // The excess-distance label and amount are filled even for battery and tire orders,
            // where their group was hidden above.
            tv_order_clcPrice.text = "¥" + orderDetails.rescueItem?.excessDistanceAmount

            // Only the first three extra-fee items fill the three fixed name/value rows (index 0,
            // 1, 2). With five items, items 3 and 4 are not shown, and with one item the second
            // and third rows keep their layout text.
            orderDetails.rescueItem?.extraFeeItem?.forEach {
                val amount: Float = it.amount?.toFloat() ?: 0F
                when (orderDetails.rescueItem.extraFeeItem.indexOf(it)) {
                    0 -> {
                        tv_order_fzl.text = it.name
                        tv_order_fzlValue.text ="¥" + it.amount

                    }
                    1 -> {
                        tv_order_dk.text = it.name
                        tv_order_dklValue.text ="¥" + it.amount

                    }
                    2 -> {
                        tv_order_dk1.text = it.name
                        tv_order_dk1lValue.text ="¥" + it.amount

                    }


                }
            }

           //额外费用
            tv_order_extraChargeV.text = "¥" + orderDetails.rescueItem?.extraFeeTotality
            //优惠
            tv_order_dPrice.text = "-¥" + orderDetails.rescueItem?.discountsAmount
            //实付款
            tv_order_payPrice.text = "¥" + orderDetails.amount
            // Does nothing unless the fragment is attached to an activity and the order has an
            // amount. The dialog receives the amount as a Float and the order number as the order
            // id.
            tv_order_pay.setOnClickListener {
                activity?.let { currentActivity ->
                    orderDetails.amount?.let { amount ->
                        ZhifuDialog(currentActivity)
                            .setPaymentAmount(amount.toFloat())
                            .setOrderId(orderDetails.orderNo)
                            .setOnPayResultListener { statusCode, msg ->
                                if (statusCode == 0) {
                                    // Only status code 0 produces a toast; any other result closes
                                    // silently without changing this screen.
                                    ToastUtils.showLong(activity, "支付成功")
                                }
                            }
                            .show()
                    }
                }

            }
            // Sends a cancel request for this order number, with the loading view shown on
            // subscribe and dismissed in doFinally, so it closes after success, failure or
            // disposal.
            tv_order_cancle.setOnClickListener {
                // Every step uses safe calls, so if createService returns null no request is made
                // and no loading view appears.
                HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java)
                    ?.cancelOrder(orderDetails.orderNo)
                    ?.subscribeOn(Schedulers.io())
                    ?.doOnSubscribe { (activity as BaseLoadingView<*>).showLoadingView() }
                    ?.subscribeOn(AndroidSchedulers.mainThread())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.doFinally { (activity as BaseLoadingView<*>).dismissLoadingView() }
                    ?.subscribe(object : CommonObserver<BaseResponse>() {
                        // Hands the subscription to the inherited disposables collection instead
                        // of keeping it locally.
                        override fun onSubscribe(d: Disposable) { disposables.add(d) }
                        override fun onSuccess(baseResponse: BaseResponse?) {

                            // Only status 200 counts as canceled. Any other status, including a
                            // null response, passes the server message to the activity's
                            // inflateView.
                            if (baseResponse?.status == 200) {
                                activity?.let { currentActivity ->
                                    val intent=Intent()
                                    // Opens a fresh OrderDetailsActivity for the same order number
                                    // with orderShowStatus set to "CANCELED", then finishes the
                                    // current activity, so the user lands on the canceled view
                                    // instead of returning to this one.
                                    intent.setClass(currentActivity, OrderDetailsActivity::class.java)
                                    intent.putExtra("orderNo",orderDetails.orderNo)
                                    intent.putExtra("orderShowStatus","CANCELED")
                                    activity?.startActivity(intent)
                                    ActivityHelper.anim(activity, 1)
                                    activity?.finish()
                                }
                            } else {
                                (activity as BaseLoadingView<String>).inflateView(baseResponse?.message)
                            }
                        }

                        // Network or parsing failures go to the same inflateView path as a non-200
                        // response, with the observer's error message.
                        override fun onFailure(errorMsg: String?) {
                            (activity as BaseLoadingView<String>).inflateView(errorMsg)
                        }
                    })

            }

        }
    }

}
