/*
 * Shows one order's details. The order number and two status strings arrive as intent extras.
 * initData fetches the order through Api.orderDetails, and the result's orderType decides which
 * detail fragment is added into fl_root. The fetched OrderDetails and both status strings reach
 * that fragment through its arguments Bundle. A LoadViewHelper progress dialog wraps the request,
 * and a non-200 status or a failure is shown as a toast through inflateView. initData reads
 * orderNo, so it depends on initView having run first.
 */
package top.garsanex.www.activity

import android.os.Bundle
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_orderdetails.*
import top.garsanex.www.R
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.fragment.OrderDetailMaintainFragment
import top.garsanex.www.fragment.OrderDetailRefuelFragment
import top.garsanex.www.fragment.OrderDetailRescueFragment
import top.garsanex.www.fragment.OrderDetailVipFragment
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.OrderDetails
import top.garsanex.www.mvp.model.imodel.IOrderDetailsModel
import top.garsanex.www.mvp.presenter.OrderDetailsPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IOrderDetailsPresenter
import top.garsanex.www.mvp.view.IOrderDetailsView

class OrderDetailsActivity :
    MotorBaseActivity<IOrderDetailsView, IOrderDetailsModel, IOrderDetailsPresenter>(),
    IOrderDetailsView {
    /**
     * Order number from the intent extra, sent as the request parameter; it stays null if the
     * extra is absent.
     */
    private var orderNo: String? = null
    /**
     * This value and orderStatus are not read here. They are only forwarded unchanged to whichever
     * detail fragment gets shown.
     */
    private var orderShowStatus: String? = null
    private var orderStatus: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orderdetails)
    }

    override fun createPresenter(): IOrderDetailsPresenter {
        return OrderDetailsPresenter()
    }

    /**
     * Sets up the title bar, creates the loading helper and copies the three intent extras into
     * fields. showLoadingView and dismissLoadingView reach the helper through safe calls, so they
     * do nothing while it is still null.
     */
    override fun initView() {
        super.initView()

        with(titleBar) {
            leftImageButton?.setOnClickListener { finish() }
            centerTextView?.text = "订单详情"
        }

        mLoadViewHelper = LoadViewHelper()

        intent?.apply {
            orderNo = getStringExtra("orderNo")
            orderShowStatus = getStringExtra("orderShowStatus")
            orderStatus = getStringExtra("orderStatus")
        }
    }

    override fun showLoadingView() {
        mLoadViewHelper?.showProgressDialog(this, "")
    }

    override fun dismissLoadingView() {
        mLoadViewHelper?.dismissProgressDialog()
    }

    /**
     * The first subscribeOn puts the network call on an IO thread. The later
     * subscribeOn(mainThread) makes doOnSubscribe show the dialog on the main thread. Results and
     * doFinally's dismiss are observed on the main thread, so the dialog closes after success and
     * failure alike.
     */
    override fun initData() {
        HttpUtils.getInstance().ConfigGlobalHttpUtils()
            .createService(Api::class.java)
            .orderDetails(orderNo)
            ?.subscribeOn(Schedulers.io())
            ?.doOnSubscribe { showLoadingView() }
            ?.subscribeOn(AndroidSchedulers.mainThread())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doFinally { dismissLoadingView() }
            ?.subscribe(object : CommonObserver<MotorResponse<OrderDetails>>() {
                override fun onSuccess(t: MotorResponse<OrderDetails>?) {
                    // Only a non-null response with status 200 counts as success. Anything else
                    // goes to inflateView with the response message, which is null when the
                    // response itself is null.
                    if (t != null && t.status == 200) {
                        // The result label lets the Bundle blocks below refer to the OrderDetails
                        // receiver, because inside Bundle().apply a plain this is the Bundle. If
                        // result is null, no fragment is added and no message is shown.
                        t.result?.apply result@{
                            // Several types share a fragment: "RESCUE_TIRE" and "RESCUE" both get
                            // the rescue fragment, and "WASH_THE_CAR" shares the maintain
                            // fragment. An orderType outside the listed values matches no branch,
                            // so the screen stays empty and no toast appears. Each added fragment
                            // is tagged with its orderType.
                            when (orderType) {
                                "VIP_CARD" -> {
                                    supportFragmentManager.beginTransaction()
                                        .add(
                                            R.id.fl_root,
                                            OrderDetailVipFragment().apply {
                                                arguments = Bundle().apply {
                                                    // Every branch puts the same three keys: data,
                                                    // orderShowStatus and orderStatus. So each detail
                                                    // fragment receives identical arguments.
                                                    putSerializable("data", this@result)
                                                    putString("orderShowStatus", this@OrderDetailsActivity.orderShowStatus)
                                                    putString("orderStatus", this@OrderDetailsActivity.orderStatus)
                                                }
                                            },
                                            orderType
                                        )
                                        .commit()
                                }
                                "REFUEL" -> {
                                    supportFragmentManager.beginTransaction()
                                        .add(
                                            R.id.fl_root,
                                            OrderDetailRefuelFragment().apply {
                                                arguments = Bundle().apply {
                                                    putSerializable("data", this@result)
                                                    putString("orderShowStatus", this@OrderDetailsActivity.orderShowStatus)
                                                    putString("orderStatus", this@OrderDetailsActivity.orderStatus)
                                                }
                                            },
                                            orderType
                                        )
                                        .commit()
                                }
                                "RESCUE",
                                "RESCUE_BATTERY",
                                "RESCUE_TIRE",
                                "RESCUE_TRAILE" -> {
                                    supportFragmentManager.beginTransaction()
                                        .add(
                                            R.id.fl_root,
                                            OrderDetailRescueFragment().apply {
                                                arguments = Bundle().apply {
                                                    putSerializable("data", this@result)
                                                    putString("orderShowStatus", this@OrderDetailsActivity.orderShowStatus)
                                                    putString("orderStatus", this@OrderDetailsActivity.orderStatus)
                                                }
                                            },
                                            orderType
                                        )
                                        .commit()
                                }
                                "WASH_THE_CAR",
                                "MAINTAIN" -> {
                                    supportFragmentManager.beginTransaction()
                                        .add(
                                            R.id.fl_root,
                                            OrderDetailMaintainFragment().apply {
                                                arguments = Bundle().apply {
                                                    putSerializable("data", this@result)
                                                    putString("orderShowStatus", this@OrderDetailsActivity.orderShowStatus)
                                                    putString("orderStatus", this@OrderDetailsActivity.orderStatus)
                                                }
                                            },
                                            orderType
                                        )
                                        .commit()
                                }
                            }
                        }
                    } else {
                        inflateView(t?.message)
                    }
                }

                // Errors reported by CommonObserver end in the same toast as a non-200 response.
                override fun onFailure(errorMsg: String?) {
                    inflateView(errorMsg)
                }
            })
    }

    /**
     * Shows the given message as a toast, whether it came from a non-200 response or an error.
     */
    override fun inflateView(data: String?) {
        showToast(data)
    }

}
