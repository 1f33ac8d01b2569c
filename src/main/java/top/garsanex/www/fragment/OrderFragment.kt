/*
 * Shows one order status's orders as a paged list with pull-to-refresh and load-more, and opens a
 * details screen when a row is tapped. initView wires the views, and initData fires the first
 * request. onRefresh and onLoadMore set pageNum and isLoadMore before calling requestOrder. The
 * response callback reads those two fields to decide whether to replace or extend the shared data
 * list. A loading dialog is shown when each request subscribes and dismissed when it ends,
 * whatever the outcome.
 */
package top.garsanex.www.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.gardalix.base.base.BaseAdapter
import com.gardalix.base.base.BaseMvpFragment
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.base.utils.ToastUtils
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import top.garsanex.www.R
import top.garsanex.www.activity.OrderDetailsActivity
import top.garsanex.www.adapter.OrderListAdapter
import top.garsanex.www.http.Api
import top.garsanex.www.http.PageConfig
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.OrderBean
import top.garsanex.www.http.entity.PageBean
import top.garsanex.www.mvp.model.imodel.IOrderListModel
import top.garsanex.www.mvp.presenter.OrderListPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IOrderListPresenter
import top.garsanex.www.mvp.view.IOrderListView

/**
 * The fragment is its own MVP view and its own refresh listener, so the view-interface methods
 * below are called both by requestOrder and by the presenter base class.
 */
class OrderFragment : BaseMvpFragment<IOrderListView, IOrderListModel, IOrderListPresenter>(),
        IOrderListView, OnRefreshLoadMoreListener {
    /**
     * Page numbers are 1-based: refresh always goes back to 1, and each load-more asks for the
     * next page.
     */
    private var pageNum = 1
    /**
     * Set before every request and read later in onSuccess: false replaces the list, and true
     * appends to it.
     */
    private var isLoadMore = false
    /**
     * Cleared on refresh and appended on load-more. Item clicks index into it by adapter position,
     * so it must hold the rows the adapter shows.
     */
    private var data = ArrayList<OrderBean>()
    private var adapter: OrderListAdapter? = null
    private var smartRefreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var mLoadViewHelper: LoadViewHelper? = null

    /**
     * "ALL" only lasts until initView, which overwrites it from the arguments. If "currentStatus"
     * is absent, null is sent as the status.
     */
    private var orderStatus: String? = "ALL"

    /**
     * 加载视图
     * @param inflater 布局加载器
     * @param container 父视图
     * @param savedInstanceState 保存实例
     * @return 视图
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_order, container, false)
    }

    /**
     * 创建 presenter
     */
    override fun createPresenter(): IOrderListPresenter = OrderListPresenter()

    /**
     * 初始化控件
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        val bundle = arguments
        orderStatus = bundle?.getString("currentStatus")
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)

        mLoadViewHelper = LoadViewHelper()
        // Retry repeats the last request with the current pageNum and isLoadMore, so a retried
        // refresh still replaces the list.
        mLoadViewHelper?.setAgainRequestListener(object : LoadViewHelper.AgainRequestListener {
            override fun request() {
                requestOrder()
            }
        })

        smartRefreshLayout?.setOnRefreshLoadMoreListener(this)

        adapter = OrderListAdapter(data)
        adapter?.setMOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                activity?.let {
                    val intent = Intent()
                    intent.setClass(it, OrderDetailsActivity::class.java)
                    // The three extras are read from the same row, chosen by the clicked position.
                    intent.putExtra("orderNo", data?.get(position)?.orderNo)
                    intent.putExtra("orderShowStatus", data?.get(position)?.orderShowStatus)
                    intent.putExtra("orderStatus", data?.get(position)?.orderStatus)
                    activity?.startActivity(intent)
                    ActivityHelper.anim(activity,1)
                }
            }

        })
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(context)

    }


    /**
     * 订单数据
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The first load uses the field defaults, page 1 with isLoadMore false, so it behaves like
        // a refresh.
        requestOrder()
    }

    /**
     * 下拉刷新
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        // Both are reset before the request because onSuccess reads isLoadMore to clear the old
        // rows.
        isLoadMore = false
        requestOrder()
    }

    /**
     * 上拉加载
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page number advances before the request; requestOrder moves it back when the request
        // fails.
        pageNum += 1
        isLoadMore = true
        requestOrder()
    }


    //================================================================================
    // 视图接口方法
    //================================================================================

    override fun dismissLoadingView() {
        mLoadViewHelper?.dismissProgressDialog()
    }

    /**
     * Called for every outcome, so the indicator stops whichever gesture started the request.
     */
    override fun finishRefreshOrLoadMore() {
        smartRefreshLayout?.finishRefresh()
        smartRefreshLayout?.finishLoadMore()
    }

    override fun hideNoDataView() {
        mLoadViewHelper?.hiddenContentNodataView(smartRefreshLayout)
    }

    override fun hideNoNetwork() {
        mLoadViewHelper?.hiddenNetNodataView(smartRefreshLayout)
    }

    override fun inflateView(data: String?) {
        // Shows the server or error message as a short toast.
        ToastUtils.showShort(context, data)
    }

    override fun showLoadingView() {
        mLoadViewHelper?.showProgressDialog(context, "")
    }

    override fun showNoDataView() {
        mLoadViewHelper?.showContentNodataView(smartRefreshLayout)
    }

    override fun showNoNetwork() {
        mLoadViewHelper?.showNetNodataView(smartRefreshLayout)
    }

    /**
     * 请求订单数据
     */
    private fun requestOrder() {
        // The first subscribeOn runs the network call on the io scheduler. The second makes
        // doOnSubscribe, and so showLoadingView, run on the main thread. Results are observed on
        // the main thread, where the adapter is touched.
        HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java)
                .orders(pageNum, PageConfig.pageSize,orderStatus)
                ?.subscribeOn(Schedulers.io())
                ?.doOnSubscribe {
                    showLoadingView()
                }
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally {
                    dismissLoadingView()
                }
                ?.subscribe(object : CommonObserver<MotorResponse<PageBean<OrderBean>>>() {
                    override fun onSuccess(response: MotorResponse<PageBean<OrderBean>>?) {
                        // Only a non-null response with status 200 counts as success. Any other
                        // status goes to the else branch, which shows response.message.
                        if (response != null && response.status != null && response.status == 200) {
                            val result = response.result
                            if (!isLoadMore) {
                                // The empty view is only decided on refresh. A load-more that
                                // returns no rows leaves the list and the empty view as they were.
                                if (result?.data == null || result?.data?.isEmpty() == true) {
                                    showNoDataView()
                                } else {
                                    hideNoDataView()
                                }
                                // For example, a refresh returning 10 rows while 30 are shown
                                // leaves exactly those 10 after the append below.
                                data?.clear()
                                adapter?.notifyDataSetChanged()
                            }
                            // A null result or null data adds nothing. On refresh the list then
                            // stays empty behind the no-data view.
                            result?.data?.apply {
                                data?.addAll(this)
                                adapter?.notifyDataSetChanged()
                            }
                            finishRefreshOrLoadMore()
                        } else {
                            // A failed load-more gives its page back, so the next one asks again.
                            if (isLoadMore) pageNum -= 1
                            inflateView(response?.message)
                            finishRefreshOrLoadMore()
                        }
                    }

                    override fun onFailure(errorMsg: String?) {
                        // Transport errors reported by the observer arrive here rather than in
                        // onSuccess, so they get the same rollback and toast as a non-200
                        // response.
                        if (isLoadMore) pageNum -= 1
                        inflateView(errorMsg)
                        finishRefreshOrLoadMore()
                    }

                })
    }

}
