/*
 * Shows a paged list of invites loaded from Api.recommends, with pull-to-refresh and load-more
 * through SmartRefreshLayout. initView reads the arguments (status, pageSize, row layout) and
 * wires the listeners and the adapter. The adapter shares the fragment's data list. initData then
 * makes the first request. onRefresh and onLoadMore set pageNum and isLoadMore before calling
 * requestInvites. On success that method either replaces the list or appends to it. Tapping a
 * child view in a row posts that row's id to receivePrize, and on success reloads from page 1.
 */
package top.garsanex.www.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lxj.xpopup.core.BasePopupView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.gardalix.base.base.BaseAdapter
import com.gardalix.base.base.BaseMvpFragment
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.base.utils.ToastUtils
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import top.garsanex.www.R
import top.garsanex.www.adapter.InviteListAdapter
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.BaseResponse
import top.garsanex.www.http.entity.InviteBean
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.mvp.model.imodel.IMyInviteModel
import top.garsanex.www.mvp.presenter.MyInvitePresenter
import top.garsanex.www.mvp.presenter.ipresenter.IMyInvitePresenter
import top.garsanex.www.mvp.view.IMyInviteView

/**
 * Description ${我的受邀列表}$
 */
class MyInviteFragment : BaseMvpFragment<IMyInviteView, IMyInviteModel, IMyInvitePresenter>(),
    IMyInviteView,
    OnRefreshLoadMoreListener {


    /**
     * 刷新
     */
    private var smartRefreshLayout: SmartRefreshLayout? = null

    /**
     * 邀请列表
     */
    private var recyclerView: RecyclerView? = null

    /**
     * 列表适配器
     */
    private var adapter: InviteListAdapter? = null

    /**
     * 网络加载过渡页
     */
    private var mLoadViewHelper: LoadViewHelper? = null


    /**
     * 订单状态
     */
    private var status: Int? = null


    override fun createPresenter(): IMyInvitePresenter {
        return MyInvitePresenter()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return LayoutInflater.from(context).inflate(
            R.layout.fragment_myinvite,
            container,
            false
        )
    }


    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // This is null when the fragment has no arguments, and 0 when the arguments lack the key.
        // The value goes to recommends unchanged.
        status = arguments?.getInt("status", 0)
        // Never left null, so the pageSize!! in requestInvites cannot throw once initView has run.
        pageSize = arguments?.getInt("pageSize", 10) ?: 10
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        mLoadViewHelper = LoadViewHelper()
        // A retry reuses the current pageNum and isLoadMore, so it repeats the request that was
        // last made.
        mLoadViewHelper?.setAgainRequestListener(object : LoadViewHelper.AgainRequestListener {
            override fun request() {
                requestInvites()
            }
        })
        smartRefreshLayout?.setOnRefreshLoadMoreListener(this)

        val res = arguments?.getInt("res", R.layout.layout_item_invite) ?: R.layout.layout_item_invite

        // With the second row layout, refresh and load-more are both off. Only the first page is
        // ever loaded, by initData or by the reload after a claim.
        if (res == R.layout.layout_item_invite2) {
            view.setBackgroundResource(R.drawable.shape_theme_white_bg)
            smartRefreshLayout?.setEnableLoadMore(false)
            smartRefreshLayout?.setEnableRefresh(false)
        }
        // The adapter is given the same list object as the data field. requestInvites changes that
        // list in place, so the field must not be reassigned.
        adapter = InviteListAdapter(res, data)
        adapter?.setMOnItemChildClickListener(object : BaseAdapter.OnItemChildClickListener() {
            override fun onItemChildClick(view: View, position: Int) {
                val map = hashMapOf<String, Any?>()
                map["id"] = data?.get(position)?.id//当前条目的id
                // For example, id 5 becomes {"id":5}, sent as an application/json request body.
                val json = Gson().toJson(map)
                val body = json.toRequestBody("application/json".toMediaType())

                HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java).receivePrize(body)
                    ?.subscribeOn(Schedulers.io())
                    ?.doOnSubscribe{
                        showLoadingView()
                    }
                    ?.subscribeOn(AndroidSchedulers.mainThread())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.doFinally {
                        // doFinally runs after success, failure or disposal, so the loading dialog
                        // closes in each case.
                        dismissLoadingView()
                    }
                    ?.subscribe(object : CommonObserver<BaseResponse>() {
                        override fun onSuccess(response: BaseResponse?) {
                            // Only status 200 counts as a claim. Any other status shows the server
                            // message as a toast.
                            if (response?.status == 200) {
                                ToastUtils.showShort(context, "已领取")
                                // Reloads from page 1, so the claimed row shows its new status.
                                pageNum = 1
                                isLoadMore = false
                                requestInvites()
                            } else
                                inflateView(response?.message)
                        }

                        override fun onFailure(errorMsg: String?) {
                            inflateView(errorMsg)
                        }
                    })

            }

        })
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(context)
    }


    /**
     * 当前页码
     */
    private var pageNum: Int = 1
    private var pageSize: Int? = 10
    /**
     * 是否是加载更多操作
     */
    private var isLoadMore: Boolean = false
    /**
     * This is the backing list for the adapter. It is cleared on a first-page load and appended to
     * on load-more.
     */
    private var data: MutableList<InviteBean>? = mutableListOf()

    /**
     * The first load runs with pageNum 1 and isLoadMore false, so it fills an empty list.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        requestInvites()
    }

    /**
     * The list is replaced only once the reload succeeds. Until then, the old rows stay visible.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        isLoadMore = false
        requestInvites()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page number goes up before the request. For example, after two load-mores, page 3 is
        // requested. requestInvites moves it back when the request fails.
        pageNum += 1
        isLoadMore = true
        requestInvites()
    }


    override fun dismissLoadingView() {
        mLoadViewHelper?.dismissProgressDialog()
    }

    /**
     * This is called after every response, good or bad, so whichever indicator is running stops.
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

    /**
     * Despite the name, this inflates no view; it shows the text as a short toast.
     */
    override fun inflateView(data: String?) {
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
     * UI界面弹框
     */
    internal var dialog: BasePopupView? = null



    /**
     * 获取列表
     */
    private fun requestInvites() {
        // The first subscribeOn runs the network call on the io thread. The later
        // subscribeOn(mainThread) makes the doOnSubscribe above it, and so showLoadingView, run on
        // the main thread. observeOn returns the results to the main thread for UI updates.
        HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java).recommends(pageNum,pageSize!!,status)
            ?.subscribeOn(Schedulers.io())
            ?.doOnSubscribe{
                showLoadingView()
            }
            ?.subscribeOn(AndroidSchedulers.mainThread())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doFinally {
                dismissLoadingView()
            }
            ?.subscribe(object : CommonObserver<MotorResponse<List<InviteBean>>>() {
                override fun onSuccess(response: MotorResponse<List<InviteBean>>?) {
                    // A null response and a non-200 status both go to the error branch.
                    if (response != null && response.status == 200) {
                        val data = response.result
                        if (!isLoadMore) {
                            // A null result with status 200 makes this test false. The no-data
                            // view is then hidden even though the list ends up empty.
                            if (data?.isEmpty() == true) {
                                showNoDataView()
                            } else {
                                hideNoDataView()
                            }
                            // On a first-page load, old rows are cleared before the new page is
                            // added.
                            this@MyInviteFragment.data?.clear()
                            adapter?.notifyDataSetChanged()
                        }
                        if (data != null) {
                            // For example, a second page of 10 rows takes the list from 10 to 20.
                            // An empty page adds nothing.
                            this@MyInviteFragment.data?.addAll(data)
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
                    // This is the same page rollback as the non-200 branch, for network or parse
                    // errors.
                    if (isLoadMore) pageNum -= 1
                    inflateView(errorMsg)
                    finishRefreshOrLoadMore()
                }
            })
    }
}
