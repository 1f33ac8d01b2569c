/*
 * Shows one maintenance order's details and a paged list of stores where it can be used, with
 * actions to navigate, call, show a store QR code, pay or cancel. initView reads the saved
 * location first. initData then takes the order from the fragment arguments, hides views according
 * to the display status, fills the text fields and wires the click listeners. The store list pages
 * through the maintainStore API four stores at a time. pageNum and isLoadMore are shared by
 * onRefresh, onLoadMore and the callbacks in queryStore, which use them to decide whether to
 * replace the list or append to it. Requests go straight through HttpUtils, their subscriptions
 * are kept in the inherited disposables, and errors are shown as toasts through inflateView.
 */
package top.garsanex.www.fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.JsonParser
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.gardalix.base.base.BaseAdapter
import com.gardalix.base.base.BaseMvpFragment
import com.gardalix.base.mvp.base.BaseLoadingView
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.DateUtils
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.base.utils.ToastUtils
import com.gardalix.payutil.widget.ZhifuDialog
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver
import com.gardalix.rxhttputils.utils.Base64Utils
import com.gardalix.zxing.WriterException
import com.gardalix.zxing.client.decode.FinishListener
import com.gardalix.zxing.client.encode.QRCodeEncoder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.android.synthetic.main.fragment_orderdetailmaintain.*

import top.garsanex.www.R
import top.garsanex.www.activity.MaintainStoreActivity
import top.garsanex.www.activity.OrderDetailsActivity
import top.garsanex.www.adapter.MaintainAdapter
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.BaseResponse
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.OrderDetails
import top.garsanex.www.http.entity.PageBean
import top.garsanex.www.http.entity.SettleQrCode
import top.garsanex.www.http.entity.Store
import top.garsanex.www.mvp.contract.OrderDetailMaintainContract
import top.garsanex.www.mvp.contract.OrderDetailMaintainContract.IOrderDetailMaintainPresenter
import top.garsanex.www.mvp.contract.OrderDetailMaintainContract.IOrderDetailMaintainView
import top.garsanex.www.mvp.presenter.OrderDetailMaintainPresenter
import top.garsanex.www.utils.GlideImageLoader
import top.garsanex.www.utils.UserUtil
import top.garsanex.www.widget.StoreQrDialog

import top.garsanex.www.utils.MapUtil

/**
 * Acts as its own view contract and as the refresh/load-more listener of smartRefreshLayout, so
 * the pull gestures call back into onRefresh and onLoadMore here.
 */
class OrderDetailMaintainFragment : BaseMvpFragment<IOrderDetailMaintainView, OrderDetailMaintainContract.IOrderDetailMaintainModel, IOrderDetailMaintainPresenter>(), IOrderDetailMaintainView, OnRefreshLoadMoreListener {

    /**
     * The same list instance is handed to MaintainAdapter, so queryStore changes it in place and
     * then calls notifyDataSetChanged to redraw.
     */
    private var data: MutableList<Store>? = null
    private var adapter: MaintainAdapter? = null
    /**
     * One-based page index sent to maintainStore. It is reset to 1 on refresh and moved forward on
     * load-more.
     */
    private var pageNum: Int = 1
    /**
     * Tells queryStore's success path whether to clear the list first (false) or append (true),
     * and its failure paths whether to give a page back.
     */
    private var isLoadMore: Boolean = false
    private var qrCodeEncoder: QRCodeEncoder? = null
    private var orderShowStatus: String? = null
    private var orderStatus: String? = null
    private var mLoadViewHelper: LoadViewHelper? = null
    private var province: String? = null
    private var city: String? = null
    private var district: String? = null
    /**
     * Assigned only inside initData from the "data" argument. Every listener and queryStore read
     * it, so the arguments must carry a serialized OrderDetails under that key.
     */
    internal lateinit var orderDetails: OrderDetails

    override fun createPresenter(): IOrderDetailMaintainPresenter {
        return OrderDetailMaintainPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return LayoutInflater.from(context).inflate(R.layout.fragment_orderdetailmaintain, container, false)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        mLoadViewHelper = LoadViewHelper()
        var parser: JsonParser = JsonParser()
        // The stored location is Base64 text that decodes to a JSON object. The next three reads
        // expect the keys province, city and district to be present as strings; a missing key
        // leaves get returning null, and asString then throws.
        var result = parser.parse(String(Base64Utils.decode(UserUtil.getLocation(requireContext())))).asJsonObject
        province = result.get("province").asString
        city = result.get("city").asString
        district = result.get("district").asString
    }

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        // All setup runs only when arguments exist. Without them no listener is wired and
        // orderDetails stays uninitialised.
        arguments?.let {
            orderShowStatus = it.getString("orderShowStatus")
            orderStatus = it.getString("orderStatus")
            orderDetails = it.getSerializable("data") as OrderDetails

            // Each display status hides its own set of views. For example, UNPAID hides the store,
            // pay-type, refund and QR rows, while FINISHED also hides the price, cancel and pay
            // controls. Any other status, or null, leaves every view visible.
            when (orderShowStatus) {
                "UNPAID" -> {
                    tv_order_useStore.visibility = View.GONE
                    tv_order_payType.visibility = View.GONE
                    tv_order_refund.visibility = View.GONE
                    tv_order_refundStatus.visibility = View.GONE
                    cl_order_qr.visibility = View.GONE
                }
                "FINISHED" -> {
                    tv_order_price.visibility = View.GONE
                    tv_order_refund.visibility = View.GONE
                    tv_order_refundStatus.visibility = View.GONE
                    tv_order_cancle.visibility = View.GONE
                    cl_order_qr.visibility = View.GONE
                    cl_order_store.visibility = View.GONE
                    cl_order_ts.visibility = View.GONE
                    tv_order_pay.visibility = View.GONE
                }
                "NOT_USED" -> {
                    tv_order_price.visibility = View.GONE
                    tv_order_useStore.visibility = View.GONE
                    tv_order_refund.visibility = View.GONE
                    tv_order_refundStatus.visibility = View.GONE
                    tv_order_pay.visibility = View.GONE
                    tv_order_time.setTextColor(Color.parseColor("#ffd0021b"))
                }
                "CANCELED" -> {
                    tv_order_cancle.visibility = View.GONE
                    tv_order_useStore.visibility = View.GONE
                    cl_order_qr.visibility = View.GONE
                    cl_order_store.visibility = View.GONE
                    cl_order_ts.visibility = View.GONE
                    tv_order_pay.visibility = View.GONE
                }
            }
            // Captures the fragment's current context once, for the Glide loads below and for the
            // toast in the phone listener.
            var context = context
            // icon_moren is passed along with the icon URL so the image view gets that resource
            // when the URL gives no image.
            GlideImageLoader().loadImage(context, iv_order_icon, R.mipmap.icon_moren, orderDetails.icoUrl)
            tv_order_title.text = orderDetails.title
            tv_order_time.text = "下单日期：${orderDetails.createTime?.let { DateUtils.getTime(it.toLong(), DateUtils.FORMAT_YMD) }}"
            tv_order_price.text = "¥ " + orderDetails.amount + "元"
            tv_order_no.text = "订单编号：" + orderDetails.orderNo
            tv_order_useStore.text = "使用门店：" + orderDetails.maintainItem?.storeVo?.name
            tv_order_payType.text = "支付方式：" + orderDetails.payMethod
            tv_order_status.text = "订单状态：" + orderDetails.orderStatusName
            tv_order_refund.text = "退款金额：" + orderDetails.refundAmount + "元"
            // Only "0" and "3" get their own labels. Any other refund status, including null,
            // falls to the third label.
            tv_order_refundStatus.text = "退款状态：" + when (orderDetails.refundStatus) {
                "0" -> "正常"
                "3" -> "已退款"
                else -> "退款中"
            }

            // The QR image is loaded only for a non-empty code, so an empty string leaves
            // iv_order_qr unchanged.
            orderDetails.maintainItem?.qrCode?.let {
                if (it.isNotEmpty()) {
                    GlideImageLoader().loadImage(context, iv_order_qr, it)
                }
            }

            //高德地图 百度地图 腾讯地图
            iv_maintain_dz.setOnClickListener { view ->
                XPopup.Builder(view.context)
                        .asBottomList("", arrayOf("百度地图", "高德地图", "腾讯地图")) { position, _ ->
                            orderDetails.maintainItem?.storeVo?.location?.let {
                                val endLatitude = it.latitude
                                val endLongitude = it.longitude
                                val endAddress = it.location
                                // Navigation needs both end coordinates. When either is missing
                                // the list closes without opening any map app.
                                if (endLatitude == null || endLongitude == null) {
                                    return@asBottomList
                                }
                                val lat = 0.0
                                val lng = 0.0
                                val address = null

                                // The position matches the order of the three names in the bottom
                                // list: 0 opens Baidu, 1 opens Gaode and 2 opens Tencent.
                                when (position) {
                                    0 -> MapUtil.openBaiDuNavi(
                                            view.context,
                                            lat,
                                            lng,
                                            address,
                                            endLatitude,
                                            endLongitude,
                                            endAddress
                                    )
                                    1 -> MapUtil.openGaoDeNavi(
                                            view.context,
                                            lat,
                                            lng,
                                            address,
                                            endLatitude,
                                            endLongitude,
                                            endAddress
                                    )
                                    2 -> MapUtil.openTencentMap(
                                            view.context,
                                            lat,
                                            lng,
                                            address,
                                            endLatitude,
                                            endLongitude,
                                            endAddress
                                    )
                                    else -> {
                                    }
                                }
                            }
                        }
                        .show()

            }

            tv_maintain_name.text = orderDetails.maintainItem?.storeVo?.name
            // Rounds the distance to one decimal, half up: 1.25 becomes "1.3km". When distance is
            // null the text view is left as it is.
            orderDetails.maintainItem?.storeVo?.distance?.let { tv_maintain_distance.text="${BigDecimal(it).setScale(1, RoundingMode.HALF_UP).toString()}km" }
            tv_maintain_address.text = orderDetails.maintainItem?.storeVo?.location?.location
            //查看更多
            tv_order_more.setOnClickListener {
                activity?.let { currentActivity ->
                    var intent = Intent()
                    intent.setClass(currentActivity, MaintainStoreActivity::class.java)
                    // Unlike the module "more" link below, this link always passes the order
                    // number to MaintainStoreActivity.
                    intent.putExtra("orderNo", orderDetails.orderNo)
                    intent.putExtra("skuNo", orderDetails.maintainItem?.skuNo)
                    intent.putExtra("orderType", orderDetails.orderType)
                    currentActivity?.startActivity(intent)
                    ActivityHelper.anim(currentActivity, 1)
                }
            }



            iv_maintain_phone.setOnClickListener {
                val phone = orderDetails.maintainItem?.phone
                if (phone == null) {
                    ToastUtils.showShort(context, "无手机号")
                    return@setOnClickListener
                }
                callPhone(phone)
            }

            // Asks the server for a settlement QR code for this order and its store, then shows it
            // in StoreQrDialog.
            iv_maintain_qr.setOnClickListener {
                HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java)
                        .qrCode(orderDetails.orderNo, orderDetails.maintainItem?.storeVo?.id)
                        ?.subscribeOn(Schedulers.io())
                        ?.doOnSubscribe { }
                        ?.subscribeOn(AndroidSchedulers.mainThread())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.doFinally { }
                        ?.subscribe(object : CommonObserver<MotorResponse<SettleQrCode>>() {
                            // Kept in the disposables collection inherited from the base fragment,
                            // like every subscription in this class.
                            override fun onSubscribe(d: Disposable) { disposables.add(d) }
                            override fun onSuccess(value: MotorResponse<SettleQrCode>?) {
                                // The store QR dialog opens only for status 200. Any other
                                // status shows its message as a toast.
                                if (value?.status == 200) {
                                    val result = value?.result

                                    StoreQrDialog(requireContext(),
                                            orderDetails.maintainItem?.storeVo?.name.toString(), orderDetails.maintainItem?.storeVo?.location?.location.toString(),
                                            result?.qrCode.toString(), "提示商家使用" + result?.supplierName + "扫码核销").show()
                                } else {
                                    inflateView(value?.message)
                                }
                            }

                            override fun onFailure(errorMsg: String?) {
                                inflateView(errorMsg)
                            }

                        })
            }

            // The title and the orderNo given to the store list and to the adapter all depend on
            // NOT_USED. Only in that status do the stores get the order number, with a title that
            // says tapping a store shows a QR code.
            tv_home_moduleTitle.text = if ("NOT_USED" == orderShowStatus) "适用门店（点击门店展示二维码）" else "适用门店"
            //查看更多
            tv_home_moduleMore.setOnClickListener {
                activity?.let { currentActivity ->
                    var intent = Intent()
                    intent.setClass(currentActivity, MaintainStoreActivity::class.java)
                    // Any status other than NOT_USED sends a null orderNo, so
                    // MaintainStoreActivity gets no order to tie the stores to.
                    intent.putExtra("orderNo", if ("NOT_USED" == orderShowStatus) orderDetails.orderNo else null)
                    intent.putExtra("skuNo", orderDetails.maintainItem?.skuNo)
                    intent.putExtra("orderType", orderDetails.orderType)
                    currentActivity?.startActivity(intent)
                    ActivityHelper.anim(currentActivity, 1)
                }
            }
            smartRefreshLayout.setOnRefreshLoadMoreListener(this)

            data = ArrayList()
            adapter = MaintainAdapter(data, if ("NOT_USED" == orderShowStatus) orderDetails.orderNo else null, R.layout.layout_item_maintain2)
            // Item taps are handled with an empty listener, so tapping a row in this list does
            // nothing here.
            adapter?.setMOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                }

            })
            rv_maintain.adapter = adapter
            rv_maintain.layoutManager = LinearLayoutManager(requireContext())

            // The first page is loaded directly. Later pages come from the refresh layout
            // callbacks.
            queryStore()

            etv_order_ts.text = orderDetails.maintainItem?.note
            tv_order_newPrice.text = "¥" + orderDetails?.maintainItem?.maintainAmount
            tv_order_payPrice.text = "¥" + orderDetails?.amount
            tv_order_pay.setOnClickListener {
                activity?.let { currentActivity ->
                    var payAmount = orderDetails.amount?.toFloat()
                    // A null amount ends the click without opening the payment dialog.
                    if (payAmount == null) {
                        return@setOnClickListener
                    }
                    ZhifuDialog(currentActivity)
                            .setPaymentAmount(payAmount)
                            .setOrderId(orderDetails.orderNo)
                            .setOnPayResultListener { resultCode, _ ->
                                if (0 == resultCode) {
                                    ToastUtils.showLong(currentActivity, "支付成功")
                                }
                            }
                            .show()
                }
            }

            tv_order_cancle.setOnClickListener {
                HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java)
                        .cancelOrder(orderDetails.orderNo)
                        ?.subscribeOn(Schedulers.io())
                        ?.doOnSubscribe { (activity as BaseLoadingView<*>).showLoadingView() }
                        ?.subscribeOn(AndroidSchedulers.mainThread())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.doFinally { (activity as BaseLoadingView<*>).dismissLoadingView() }
                        ?.subscribe(object : CommonObserver<BaseResponse>() {
                            override fun onSubscribe(d: Disposable) { disposables.add(d) }

                            override fun onSuccess(value: BaseResponse?) {
                                if (value?.status == 200) {
                                    // On success this opens a fresh details screen with status
                                    // CANCELED and finishes the current activity, so the back
                                    // stack holds the new screen and not the stale one.
                                    activity?.let { currentActivity ->
                                        var intent = Intent()
                                        intent.setClass(currentActivity, OrderDetailsActivity::class.java)
                                        intent.putExtra("orderNo", orderDetails.orderNo)
                                        intent.putExtra("orderShowStatus", "CANCELED")
                                        currentActivity.startActivity(intent)
                                        ActivityHelper.anim(currentActivity, 1)
                                        currentActivity.finish()
                                    }
                                } else {
                                    (activity as BaseLoadingView<String>).inflateView(value?.message)
                                }
                            }

                            override fun onFailure(errorMsg: String?) {
                                (activity as BaseLoadingView<String>).inflateView(errorMsg)
                            }

                        })
            }
        }
    }


    /**
     * Resetting both fields makes queryStore clear the list and start again from page 1.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        isLoadMore = false
        queryStore()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page number moves forward before the request is sent; queryStore moves it back when
        // the request fails.
        pageNum++
        isLoadMore = true
        // The moved page number is what queryStore sends.
        queryStore()
    }

    fun queryStore() {
        // Page size is fixed at 4. For example, a refresh loads stores 1–4, the first load-more
        // asks for page 2 and appends stores 5–8.
        HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java)
                .maintainStore(pageNum, 4, null, null, null, "1", orderDetails.maintainItem?.skuNo)
                ?.subscribeOn(Schedulers.io())
                ?.doOnSubscribe { showLoadingView() }
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally { dismissLoadingView() }
                ?.subscribe(object : CommonObserver<MotorResponse<PageBean<Store>>>() {
                    override fun onSubscribe(d: Disposable) { disposables.add(d) }

                    override fun onSuccess(value: MotorResponse<PageBean<Store>>?) {
                        if (value?.status == 200) {
                            var pageBean = value?.result
                            // A refresh empties the list and redraws before the new page is added,
                            // so rows from an earlier query do not remain.
                            if (!isLoadMore) {
                                data?.clear()
                                adapter?.notifyDataSetChanged()
                            }
                            pageBean?.data?.let {
                                data?.addAll(it)
                                adapter?.notifyDataSetChanged()
                            }
                            // Each path, success or failure, ends the refresh or load-more
                            // animation, so the layout never stays in its loading state.
                            finishRefreshOrLoadMore()
                        } else {
                            // A failed load-more gives its page back, so the next one asks again.
                            if (isLoadMore) pageNum--
                            inflateView(value?.message)
                            finishRefreshOrLoadMore()
                        }
                    }

                    override fun onFailure(errorMsg: String?) {
                        if (isLoadMore) pageNum--
                        inflateView(errorMsg)
                        finishRefreshOrLoadMore()
                    }

                })
    }

    override fun dismissLoadingView() {
        mLoadViewHelper?.dismissProgressDialog()
    }

    override fun finishRefreshOrLoadMore() {
        // Both are called because the caller does not track which gesture is active. Finishing the
        // idle one has no visible effect.
        smartRefreshLayout?.finishRefresh()
        smartRefreshLayout?.finishLoadMore()
    }

    override fun hideNoDataView() {
        // The no-data and no-network views are placed inside smartRefreshLayout through
        // LoadViewHelper.
        mLoadViewHelper?.hiddenContentNodataView(smartRefreshLayout)
    }

    override fun hideNoNetwork() {
        mLoadViewHelper?.hiddenNetNodataView(smartRefreshLayout)
    }

    override fun inflateView(data: String?) {
        // Used as the error reporter for every request here. A null message is passed to
        // ToastUtils as it is.
        ToastUtils.show(requireContext(), data, Toast.LENGTH_SHORT)
    }

    override fun showLoadingView() {
        // The progress dialog is shown with an empty message.
        mLoadViewHelper?.showProgressDialog(requireContext(), "")
    }

    override fun showNoDataView() {
        mLoadViewHelper?.showContentNodataView(smartRefreshLayout)
    }

    override fun showNoNetwork() {
        mLoadViewHelper?.showNetNodataView(smartRefreshLayout)
    }


    /**
     * Draws content as a QR bitmap into iv_order_qr, sized from the screen.
     */
    private fun encodeQrCode(content: String) {
        val manager: WindowManager = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = manager.defaultDisplay
        val displaySize: Point = Point()
        display.getSize(displaySize)

        val width = displaySize.x
        val height = displaySize.y
        // Multiplying before the integer division keeps precision: on a 1080×1920 display the
        // smaller side 1080 gives 1080*7/8 = 945 pixels.
        val smallerDimension = (if (width < height) width else height) * 7 / 8
        var intent = Intent()
        // QRCodeEncoder reads the content from this intent extra.
        intent.putExtra("ENCODE_DATA", content)

        try {
            qrCodeEncoder = QRCodeEncoder(activity, intent, smallerDimension)
            var bitmap: Bitmap = qrCodeEncoder!!.encodeAsBitmap()
            requireView().findViewById<ImageView>(R.id.iv_order_qr).setImageBitmap(bitmap)
        } catch (e: WriterException) {
            // A failed encode shows an error dialog and drops the encoder, so no half-built
            // encoder is kept.
            showErrorMessage(R.string.msg_encode_contents_failed)
            qrCodeEncoder = null
        }
    }

    private fun showErrorMessage(message: Int) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)
        // The same FinishListener type handles both the OK button and cancelling the dialog, so
        // both ways of closing it take the same action.
        builder.setPositiveButton(R.string.button_ok, FinishListener(activity))
        builder.setOnCancelListener(FinishListener(activity))
        builder.show()
    }


    fun callPhone(phoneNum: String) {
        // ACTION_DIAL only opens the dialer with the number filled in. The user still places the
        // call, so no call permission is involved.
        var intent = Intent(Intent.ACTION_DIAL)
        var data: Uri = Uri.parse("tel:" + phoneNum)
        intent.data = data
        startActivity(intent)
    }
}
