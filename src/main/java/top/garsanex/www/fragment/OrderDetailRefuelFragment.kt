/*
 * Shows one refuelling order's details in a fragment. The layout is inflated in onCreateView and
 * filled in initData from the fragment's arguments. initData reads a display status, a real status
 * and a serialized OrderDetails, hides either the pay-type line or the pay button depending on the
 * display status, then writes the order fields into the views. The pay button opens a ZhifuDialog
 * for the order amount and shows a toast when the dialog reports result code 0.
 */
package top.garsanex.www.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.gardalix.base.base.BaseMvpFragment
import com.gardalix.base.utils.DateUtils
import com.gardalix.base.utils.ToastUtils
import com.gardalix.payutil.widget.ZhifuDialog

import kotlinx.android.synthetic.main.fragment_orderdetailrefuel.*

import top.garsanex.www.R
import top.garsanex.www.http.entity.OrderDetails
import top.garsanex.www.mvp.model.imodel.IOrderDetailRefuelModel
import top.garsanex.www.mvp.presenter.OrderDetailRefuelPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IOrderDetailRefuelPresenter
import top.garsanex.www.mvp.view.IOrderDetailRefuelView
import top.garsanex.www.utils.GlideImageLoader

class OrderDetailRefuelFragment : BaseMvpFragment<IOrderDetailRefuelView, IOrderDetailRefuelModel, IOrderDetailRefuelPresenter>(), IOrderDetailRefuelView {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_orderdetailrefuel, container, false)
    }

    override fun createPresenter(): IOrderDetailRefuelPresenter {
        return OrderDetailRefuelPresenter()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
    }

    private var orderShowStatus: String? = null//显示订单转状态
    private var orderStatus: String? = null//真实订单状态
    /**
     * The arguments must hold a Serializable under "data". A missing value makes the cast throw,
     * and null arguments leave every view unfilled.
     */
    override fun initData(savedInstanceState: Bundle?) {
        arguments?.apply {
            orderShowStatus = getString("orderShowStatus")
            orderStatus = getString("orderStatus")
            val data = getSerializable("data") as OrderDetails
            // Only "UNPAID" keeps the pay button visible. Every other value, including null, keeps
            // the pay-type line and hides the pay button instead.
            if (orderShowStatus == "UNPAID") {//待付款
                tv_order_payType.visibility = View.GONE
            } else {
                tv_order_pay.visibility = View.GONE
            }

            //**************数据填充********************
            GlideImageLoader().loadImage(context, iv_order_icon, R.mipmap.icon_moren, data.icoUrl)
            tv_order_title.text = data.title
            // When createTime is null, the let yields null and the template prints "null" after
            // the label.
            tv_order_time.text = "下单日期：${data.createTime?.let { DateUtils.getTime(it.toLong(), DateUtils.FORMAT_YMD) }}"
            tv_order_price.text = "¥ ${data.amount}元"
            tv_order_no.text = "订单编号：${data.orderNo}"
            tv_order_payType.text = "支付方式：${data.payMethod}"
            tv_order_status.text = "订单状态：${data.orderStatusName}"
            // A null refuelItem makes the safe call yield null, which the concatenation renders as
            // "¥null". The same applies to the discount line below.
            tv_order_newPrice.text = "¥" + data.refuelItem?.refuelAmount
            tv_order_dPrice.text = "-¥" + data.refuelItem?.discountsAmount
            tv_order_payPrice.text = "¥${data.amount}"
            tv_order_pay.setOnClickListener {
                activity?.let {
                    // A null amount means the dialog is never opened. A non-numeric amount makes
                    // toFloat throw inside the click handler.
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
        }
    }
}
