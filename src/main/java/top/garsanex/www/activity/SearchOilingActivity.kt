/*
 * Lets the user search oiling stations by keyword, showing past keywords as tags and loading
 * results a page at a time into a list with pull-to-refresh and load-more. The search button or a
 * tapped tag sets `keyword`, hides the history panel and calls `onRefresh`; `onLoadMore` asks for
 * the next page. Both go through `queryOilingStation`, which clears `data` on a refresh or appends
 * to it on a load-more. `pageNum`, `isLoadMore`, `keyword` and `data` are shared by these methods,
 * and `initView` must run before any search because it creates `data` and `adapter`.
 */
package top.garsanex.www.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.gardalix.base.base.BaseAdapter
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.base.utils.SPUtils
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.UUID

import kotlinx.android.synthetic.main.activity_searchoiling.*

import top.garsanex.www.R
import top.garsanex.www.adapter.SearchOilingAdapter
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.http.Api
import top.garsanex.www.http.PageConfig
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.OilingStationBean
import top.garsanex.www.http.entity.PageBean
import top.garsanex.www.mvp.model.imodel.ISearchOilingModel
import top.garsanex.www.mvp.presenter.SearchOilingPresenter
import top.garsanex.www.mvp.presenter.ipresenter.ISearchOilingPresenter
import top.garsanex.www.mvp.view.ISearchOilingView

class SearchOilingActivity : MotorBaseActivity<ISearchOilingView, ISearchOilingModel, ISearchOilingPresenter>(), ISearchOilingView, OnRefreshLoadMoreListener {
    private var adapter: SearchOilingAdapter? = null
    /**
     * History keywords; this same instance is handed to `tagAdapter`, so clearing it and calling
     * `notifyDataChanged` empties the tag view.
     */
    private var list: MutableList<String>? = null
    private var tagAdapter: TagAdapter<String>? = null

    /**
     * Page to request; reset to 1 by a refresh, raised before each load-more and lowered again
     * when that load-more fails.
     */
    private var pageNum = 1
    /**
     * Decides whether a successful response replaces the list (false) or appends to it (true).
     */
    private var isLoadMore = false
    /**
     * Stays null until a search or a tag click, and is sent as the last query argument.
     */
    private var keyword: String? = null
    /**
     * Item clicks read the station id from this list by position, so it must stay in step with
     * what the adapter shows.
     */
    private var data: MutableList<OilingStationBean>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_searchoiling)
    }

    override fun createPresenter(): ISearchOilingPresenter = SearchOilingPresenter()
    override fun initData() {
    }

    override fun initView() {
        super.initView()
        // The loading and no-data methods below use safe calls on this helper, so before this line
        // they do nothing.
        mLoadViewHelper = LoadViewHelper()
        titleBar.getLeftImageButton()?.setOnClickListener { finish() }
        titleBar.getCenterTextView()?.setText("优惠加油")
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only emptying the field brings the history back; typing new text does not hide
                // it again until the search button is pressed.
                if (s.isNullOrBlank()) {
                    smartRefreshLayout.visibility = View.GONE
                    ll_history.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        search.setOnClickListener {
            smartRefreshLayout.visibility = View.VISIBLE
            ll_history.visibility = View.GONE
            // A blank keyword is not saved, but the search below still runs with it. A repeated
            // keyword is saved again under a new key, so it shows twice the next time the history
            // loads.
            keyword = editText.text.toString()
            if (!keyword.isNullOrBlank()) {
                // each history entry is stored under its own random key
                SPUtils.put(this, "Search_Oiling", UUID.randomUUID().toString(), keyword.toString())
            }
            // The new keyword is not added to `list` here, so the tags only show it after the
            // screen is created again.
            onRefresh(smartRefreshLayout)

        }

        smartRefreshLayout.setOnRefreshLoadMoreListener(this)
        data = mutableListOf<OilingStationBean>()
        adapter = SearchOilingAdapter(data).apply {
            setMOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    var intent = Intent(this@SearchOilingActivity, OilingOrderActivity::class.java)
                    // If `data` is null the extra is put as null.
                    intent.putExtra("refuelStationId", this@SearchOilingActivity.data?.get(position)?.id)
                    startActivity(intent)
                    ActivityHelper.anim(this@SearchOilingActivity, 1);
                }
            })
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)

        tv_delete.setOnClickListener {
            // Clears both the stored history and the in-memory copy, so the tags and storage
            // agree.
            SPUtils.clear(this, "Search_Oiling")
            list?.clear()
            tagAdapter?.notifyDataChanged()
        }

        tfl_tag.isClickable = true
        // Limits tag selection to one at a time.
        tfl_tag.setMaxSelectCount(1)
        tfl_tag.setOnTagClickListener { view, position, parent ->
            smartRefreshLayout.visibility = View.VISIBLE
            ll_history.visibility = View.GONE
            // The tag's position indexes `list` directly, which matches because `tagAdapter` was
            // built on that same list.
            keyword = list?.get(position)
            onRefresh(smartRefreshLayout)
            true
        }

        list = ArrayList()
        // Each stored value becomes one tag through `toString`; the random keys are dropped.
        var all = SPUtils.getAll(this, "Search_Oiling")
        if (all != null) {
            for (mutableEntry in all) {
                list?.add(mutableEntry.value.toString())
            }
        }
        tagAdapter = object : TagAdapter<String>(list) {
            override fun getView(parent: FlowLayout, position: Int, t: String?): View {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_search_oiling_tag, parent, false)
                view.findViewById<TextView>(R.id.tv_item).setText(t)
                return view
            }

        }
        tfl_tag.adapter = tagAdapter
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Starts again from page 1, so the next success replaces the list.
        pageNum = 1
        isLoadMore = false
        queryOilingStation()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Example: after page 3 has loaded this asks for page 4; if that fails the count drops
        // back to 3 and the next load-more asks for 4 again.
        pageNum++
        isLoadMore = true
        queryOilingStation()
    }

    override fun showLoadingView() {
        mLoadViewHelper?.showProgressDialog(this, "")
    }

    override fun dismissLoadingView() {
        mLoadViewHelper?.dismissProgressDialog()
    }

    override fun showNoNetwork() {
        mLoadViewHelper?.showNetNodataView(smartRefreshLayout)
    }

    override fun hideNoNetwork() {
        mLoadViewHelper?.hiddenNetNodataView(smartRefreshLayout)
    }

    override fun showNoDataView() {
        mLoadViewHelper?.showContentNodataView(smartRefreshLayout)
    }

    override fun hideNoDataView() {
        mLoadViewHelper?.hiddenContentNodataView(smartRefreshLayout)
    }

    override fun finishRefreshOrLoadMore() {
        // Both are called because the same callback ends either kind of load.
        smartRefreshLayout?.finishRefresh()
        smartRefreshLayout?.finishLoadMore()
    }

    override fun inflateView(data: String?) {
        showToast(data)
    }

    private fun queryOilingStation() {
        // The first `subscribeOn` runs the request on the io scheduler, while the later
        // main-thread `subscribeOn` makes `doOnSubscribe` show the progress dialog on the main
        // thread; `doFinally` closes it however the stream ends.
        HttpUtils.getInstance()
                .ConfigGlobalHttpUtils()
                .createService(Api::class.java)
                .oilingStations(pageNum, PageConfig.pageSize, null, null, null, keyword)
                ?.subscribeOn(Schedulers.io())
                ?.doOnSubscribe {
                    showLoadingView()
                }
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally {
                    dismissLoadingView()
                }?.subscribe(
                        object : CommonObserver<MotorResponse<PageBean<OilingStationBean>>>() {
                            override fun onSuccess(response: MotorResponse<PageBean<OilingStationBean>>?) {
                                // Any status other than 200 is handled as an error, and its
                                // message is shown as a toast.
                                if (response?.status == 200) {
                                    val pageBean = response.result
                                    // On a refresh the no-data view is chosen before clearing.
                                    // Example: if a refresh returns an empty page, the no-data
                                    // view shows and the list ends up empty.
                                    if (!isLoadMore) {
                                        if (pageBean?.data.isNullOrEmpty()) {
                                            showNoDataView()
                                        } else {
                                            hideNoDataView()
                                        }
                                        data?.clear()
                                        adapter?.notifyDataSetChanged()
                                    }
                                    // An empty load-more page adds nothing and keeps the raised
                                    // `pageNum`, so the next load-more asks for the page after it.
                                    pageBean?.data?.let {
                                        data?.addAll(it)
                                        adapter?.notifyDataSetChanged()
                                    }
                                    finishRefreshOrLoadMore()
                                } else {
                                    // A failed load-more gives its page back, so the next one
                                    // asks again.
                                    if (isLoadMore) pageNum--
                                    inflateView(response?.message)
                                    finishRefreshOrLoadMore()
                                }
                            }

                            override fun onFailure(errorMsg: String?) {
                                // Network-level failures give the page back the same way as a
                                // non-200 status.
                                if (isLoadMore) pageNum--
                                inflateView(errorMsg)
                                finishRefreshOrLoadMore()
                            }
                        }
                )
    }
}
