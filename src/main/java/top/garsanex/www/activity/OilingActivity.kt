/*
 * Shows a paged list of fuel stations under an image banner, with three filter chips for energy
 * model, brand and sort order. The banner and the first page load in initData. Pull-to-refresh,
 * load-more and every filter choice all end in queryOilingStation, which reads the shared fields
 * pageNum, isLoadMore and the three selected filter beans to build its request. A filter popup
 * stores its pick, relabels its chip and calls onRefresh, so the list restarts at page 1 and its
 * rows are replaced. Tapping a row opens OilingOrderActivity for that station.
 */
package top.garsanex.www.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.gardalix.base.base.BaseAdapter
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_oiling.*
import top.garsanex.www.R
import top.garsanex.www.adapter.OilingSpinnerAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import top.garsanex.www.adapter.ImageAdapter
import top.garsanex.www.adapter.OilingAdapter
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.http.Api
import top.garsanex.www.http.PageConfig
import top.garsanex.www.http.entity.BannerBean
import top.garsanex.www.http.entity.EnergyModel
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.OilingBrandBean
import top.garsanex.www.http.entity.OilingCompositeBean
import top.garsanex.www.http.entity.OilingModelBean
import top.garsanex.www.http.entity.OilingStationBean
import top.garsanex.www.http.entity.PageBean
import top.garsanex.www.mvp.model.imodel.IOilingModel
import top.garsanex.www.mvp.presenter.OilingPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IOilingPresenter
import top.garsanex.www.mvp.view.IOilingView
import top.garsanex.www.widget.CustomPartShadowPopupView
import top.garsanex.www.widget.BrandPartShadowPopupView
import top.garsanex.www.widget.CompositePartShadowPopupView

/**
 * 优惠加油
 */
class OilingActivity : MotorBaseActivity<IOilingView, IOilingModel, IOilingPresenter>(), IOilingView, OnRefreshLoadMoreListener {

    /**
     * Rows behind OilingAdapter. They are created in initView and handed to the adapter there, and
     * only queryOilingStation clears or fills them, notifying the adapter after each change.
     */
    private var data: MutableList<OilingStationBean>? = null
    private var adapter: OilingAdapter? = null
    /**
     * One-based page sent to the server. onRefresh sets it back to 1, and onLoadMore raises it.
     */
    private var pageNum = 1

    /**
     * On success, false means the response replaces the current rows and true means it is
     * appended. It keeps its last value until the next refresh or load-more.
     */
    private var isLoadMore = false
    /**
     * These stay null until the user picks from a popup. Their ids, or null when nothing is
     * picked, go to oilingStations as filter arguments.
     */
    private var energyModel: EnergyModel? = null
    private var oilingBrandBean: OilingBrandBean? = null
    private var oilingCompositeBean: OilingCompositeBean? = null



    /**
     * Assigned only in the success callback before show(). The tag listener reads it to dismiss
     * the popup, and that listener can only fire after show(), so it is set by then.
     */
    lateinit var popupViewEnergyModel: CustomPartShadowPopupView

    lateinit var popupViewBrand: BrandPartShadowPopupView
    private lateinit var popupViewComposite: CompositePartShadowPopupView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oiling)
    }

    override fun createPresenter(): IOilingPresenter? {

        return OilingPresenter()
    }

    override fun initView() {
        super.initView()
        // Every loading, no-data and no-network call goes through this helper with safe calls.
        // Until this line runs, those calls do nothing.
        mLoadViewHelper = LoadViewHelper()
        titleBar.leftImageButton?.setOnClickListener { finish() }
        titleBar.centerTextView?.text = "优惠加油"
        // The search field only acts as a button here: tapping it opens SearchOilingActivity
        // instead of taking input.
        editText.setOnClickListener {
            ActivityHelper.jumpToActivity(this, SearchOilingActivity::class.java, 1)
        }
        tv_number.setOnClickListener { v ->
            showPartShadowForNumber(v)
        }
        tv_brand.setOnClickListener { v -> showPartShadowForBrand(v) }

        tv_all.setOnClickListener { v -> showPartShadowForComposite(v) }

        smartRefreshLayout.setOnRefreshLoadMoreListener(this)

        // The list is built before the adapter so that the adapter is given this same instance to
        // display.
        data = ArrayList<OilingStationBean>()
        adapter = OilingAdapter(data)

        adapter?.mOnItemClickListener = object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                val intent = Intent(this@OilingActivity, OilingOrderActivity::class.java)
                // The clicked position indexes straight into data, which matches the rows because
                // every change to data is followed by notifyDataSetChanged. A station with no id
                // puts a null extra.
                intent.putExtra("refuelStationId", data?.get(position)?.id)
                startActivity(intent)
                ActivityHelper.anim(this@OilingActivity, 1)
            }

        }
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(this)

    }

    override fun initData() {

        // The first subscribeOn sends the HTTP call to the io scheduler. The later
        // subscribeOn(mainThread) sits below doOnSubscribe, so showLoadingView runs on the main
        // thread. observeOn delivers the result on the main thread, and doFinally closes the
        // dialog after either success or failure.
        HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java).oilingBanners()
                ?.subscribeOn(Schedulers.io())?.doOnSubscribe { showLoadingView() }
                ?.subscribeOn(AndroidSchedulers.mainThread())?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally { dismissLoadingView() }
                ?.subscribe(object : CommonObserver<MotorResponse<List<BannerBean>>>() {
                    override fun onSuccess(response: MotorResponse<List<BannerBean>>?) {
                        // Only status 200 fills the banner, with an ImageAdapter over the result,
                        // tied to this activity's lifecycle and given a circle indicator. Any
                        // other status shows the server message as a toast.
                        if (response?.status == 200) {
                            val result = response.result
                            (banner as Banner<BannerBean?, ImageAdapter>).setAdapter(ImageAdapter(this@OilingActivity, result as ArrayList<BannerBean>?)).addBannerLifecycleObserver(this@OilingActivity).setIndicator(CircleIndicator(this@OilingActivity))
                        } else {
                            inflateView(response?.message)
                        }

                    }

                    override fun onFailure(errorMsg: String?) {
                        inflateView(errorMsg)

                    }
                })


        // Started right after the banner request is subscribed, without waiting for it, so the two
        // requests run at the same time.
        queryOilingStation()
    }


    /**
     * The filter listeners also call this, passing smartRefreshLayout. The argument isn't used,
     * and resetting isLoadMore to false makes the new results replace the old ones.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        isLoadMore = false
        queryOilingStation()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page number goes up before the request, so the next page is fetched and, with
        // isLoadMore set, added after the current rows. A failed request takes it back.
        pageNum++
        isLoadMore = true
        queryOilingStation()
    }


    override fun dismissLoadingView() {
        mLoadViewHelper?.dismissProgressDialog()
    }

    /**
     * Both are called so that one routine ends whichever gesture started the request, refresh or
     * load-more.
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
     * Every non-200 status and every failure in this screen ends here as a toast.
     */
    override fun inflateView(data: String?) {
        showToast(data)
    }

    override fun showLoadingView() {
        mLoadViewHelper?.showProgressDialog(this, "")

    }

    override fun showNoDataView() {
        mLoadViewHelper?.showContentNodataView(smartRefreshLayout)
    }

    override fun showNoNetwork() {
        mLoadViewHelper?.showNetNodataView(smartRefreshLayout)
    }


    /**
     * Fetches the model groups again on each tap and builds a new popup below the tapped view. The
     * listener picks group position, then tag tagPosition inside that group. For example, position
     * 1 and tagPosition 0 select the first energy model of the second group. It then relabels the
     * chip, closes the popup and refreshes page 1.
     */
    private fun showPartShadowForNumber(v: View) {
        HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java).oilingModels()
                ?.subscribeOn(Schedulers.io())?.doOnSubscribe { showLoadingView() }
                ?.subscribeOn(AndroidSchedulers.mainThread())?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally { dismissLoadingView() }
                ?.subscribe(object : CommonObserver<MotorResponse<List<OilingModelBean>>>() {
                    override fun onSuccess(response: MotorResponse<List<OilingModelBean>>?) {
                        if (response?.status == 200) {
                            val result = response.result as MutableList<OilingModelBean>?
                            popupViewEnergyModel = XPopup.Builder(this@OilingActivity).atView(v).popupPosition(PopupPosition.Bottom)
                                    .asCustom(CustomPartShadowPopupView(this@OilingActivity, result).apply {
                                        onTagClickListener = OilingSpinnerAdapter.OnItemTagClickListener { view, position, tagPosition, parent ->

                                            energyModel = result?.get(position)?.energyModels?.get(tagPosition)
                                            tv_number.text = energyModel?.name
                                            popupViewEnergyModel.dismiss()
                                            onRefresh(smartRefreshLayout)
                                            return@OnItemTagClickListener true

                                        }
                                    }) as CustomPartShadowPopupView
                            // Passes the current choice to the new popup before showing it. This
                            // is null before the first pick.
                            popupViewEnergyModel.setSelectedEnergyModel(energyModel)
                            popupViewEnergyModel.show()

                        } else {
                            inflateView(response?.message)
                        }

                    }

                    override fun onFailure(errorMsg: String?) {
                        inflateView(errorMsg)

                    }
                })


    }


    /**
     * Same flow as the model filter, but the brand list is flat, so the tag position indexes
     * result directly.
     */
    private fun showPartShadowForBrand(v: View) {
        HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java).oilingBrands()
                ?.subscribeOn(Schedulers.io())?.doOnSubscribe { showLoadingView() }
                ?.subscribeOn(AndroidSchedulers.mainThread())?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally { dismissLoadingView() }
                ?.subscribe(object : CommonObserver<MotorResponse<List<OilingBrandBean>>>() {
                    override fun onSuccess(response: MotorResponse<List<OilingBrandBean>>?) {
                        if (response?.status == 200) {
                            val result = response.result as MutableList<OilingBrandBean>?
                            popupViewBrand = XPopup.Builder(this@OilingActivity).atView(v).popupPosition(PopupPosition.Bottom)
                                    .asCustom(BrandPartShadowPopupView(this@OilingActivity, result).apply {
                                        onTagClickListener = TagFlowLayout.OnTagClickListener { view, position, parent ->
                                            oilingBrandBean = result?.get(position)
                                            tv_brand.text = oilingBrandBean?.name
                                            popupViewBrand.dismiss()
                                            onRefresh(smartRefreshLayout)
                                            return@OnTagClickListener true

                                        }
                                    }) as BrandPartShadowPopupView
                            popupViewBrand.setSelected(oilingBrandBean)
                            popupViewBrand.show()

                        } else {
                            inflateView(response?.message)
                        }

                    }

                    override fun onFailure(errorMsg: String?) {
                        inflateView(errorMsg)

                    }
                })


    }


    /**
     * The sort options are a fixed local list with ids 1 to 4, so no request is made. The chosen
     * bean's id is sent as the sort argument of the station query.
     */
    private fun showPartShadowForComposite(v: View) {
        val items = arrayListOf(
                OilingCompositeBean(1, "综合排序"),
                OilingCompositeBean(2, "距离最近"),
                OilingCompositeBean(3, "价格最低"),
                OilingCompositeBean(4, "人气最旺")
        )
        popupViewComposite = XPopup.Builder(this).atView(v).popupPosition(PopupPosition.Bottom)
                .asCustom(CompositePartShadowPopupView(this, items).apply {
                    onTagClickListener = TagFlowLayout.OnTagClickListener { view, position, parent ->
                        oilingCompositeBean = items[position]
                        tv_all.text = oilingCompositeBean?.name
                        popupViewComposite.dismiss()
                        onRefresh(smartRefreshLayout)
                        return@OnTagClickListener true

                    }
                }) as CompositePartShadowPopupView
        // The kept choice comes from an earlier items list, since each tap builds a new one.
        popupViewComposite.setSelected(oilingCompositeBean)
        popupViewComposite.show()
    }


    /**
     * Requests page pageNum with PageConfig.pageSize rows, the three filter ids and a null last
     * argument. For example, after two load-mores with only a brand chosen, it sends page 3, the
     * page size, null, the brand id, null and null.
     */
    internal fun queryOilingStation() {
        HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java).oilingStations(pageNum, PageConfig.pageSize, energyModel?.id, oilingBrandBean?.id, oilingCompositeBean?.id, null)
                ?.subscribeOn(Schedulers.io())?.doOnSubscribe { showLoadingView() }
                ?.subscribeOn(AndroidSchedulers.mainThread())?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally { dismissLoadingView() }
                ?.subscribe(object : CommonObserver<MotorResponse<PageBean<OilingStationBean>>>() {
                    override fun onSuccess(response: MotorResponse<PageBean<OilingStationBean>>?) {
                        if (response?.status == 200) {
                            val result = response.result
                            // Only a fresh load decides whether to show the no-data view. A first
                            // page with zero rows shows it and empties the list, while an empty
                            // load-more page leaves the view and the existing rows alone.
                            if (!isLoadMore) {
                                val data = result?.data
                                if (data.isNullOrEmpty()) {
                                    showNoDataView()
                                } else {
                                    hideNoDataView()
                                }
                                // Clearing and notifying happen before the append. If result.data
                                // is null, the old rows are still removed.
                                this@OilingActivity.data?.clear()
                                adapter?.notifyDataSetChanged()
                            }
                            // The new rows go after whatever data holds. For example, a load-more
                            // that returns 5 rows after 20 leaves 25 rows.
                            result?.data?.let {
                                this@OilingActivity.data?.addAll(it)
                                adapter?.notifyDataSetChanged()

                            }


                            // Each of the three outcomes calls this, so the refresh or load-more
                            // indicator always stops.
                            finishRefreshOrLoadMore()
                        } else {
                            // A failed load-more gives its page back, so the next one asks again.
                            if (isLoadMore) pageNum--
                            inflateView(response?.message)
                            finishRefreshOrLoadMore()

                        }


                    }

                    override fun onFailure(errorMsg: String?) {
                        // A network or parse failure takes back the page counter just as a non-200
                        // status does, so a repeated load-more asks for the same page.
                        if (isLoadMore) pageNum--
                        inflateView(errorMsg)
                        finishRefreshOrLoadMore()

                    }
                })
    }





}
