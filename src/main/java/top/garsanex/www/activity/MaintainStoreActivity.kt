/*
 * Shows the stores that can service a maintenance or car-wash card and lets the user pay for that
 * card. Setup reads the order extras, builds the sort picker and the region picker (the region
 * lists come from a bundled province file), seeds the region from the saved location, and wires
 * the list and the pay button. initData fetches the card by skuNo, shows its member or regular
 * price, and only then requests the first store page. Refresh, load-more and each picker choice
 * run queryStore again, using the shared pageNum, type and region fields. The pay button posts an
 * order for the stored card and opens the payment dialog with the order id the server returns.
 */
package top.garsanex.www.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.gardalix.base.base.BaseAdapter
import com.gardalix.base.utils.AntiShakeUtils
import com.gardalix.base.utils.FileUtils
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.payutil.widget.ZhifuDialog
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver
import com.gardalix.rxhttputils.utils.Base64Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_maintainstore.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import top.garsanex.www.R
import top.garsanex.www.adapter.MaintainAdapter
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.http.Api
import top.garsanex.www.http.PageConfig
import top.garsanex.www.http.entity.MaintainBean
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.PageBean
import top.garsanex.www.http.entity.ProvinceBean
import top.garsanex.www.http.entity.Store
import top.garsanex.www.mvp.model.imodel.IMaintainStoreModel
import top.garsanex.www.mvp.presenter.MaintainStorePresenter
import top.garsanex.www.mvp.presenter.ipresenter.IMaintainStorePresenter
import top.garsanex.www.mvp.view.IMaintainStoreView
import top.garsanex.www.utils.PickerUtil
import top.garsanex.www.utils.UserUtil

/**
 * Acts as its own view for the presenter and as the listener of smartRefreshLayout, so pull and
 * scroll gestures land in onRefresh and onLoadMore below.
 */
class MaintainStoreActivity : MotorBaseActivity<IMaintainStoreView, IMaintainStoreModel, IMaintainStorePresenter>(),
        IMaintainStoreView, OnRefreshLoadMoreListener {
    /**
     * Page requested by queryStore: it starts at 1, is reset by onRefresh, is raised by onLoadMore
     * and is lowered again when that load fails.
     */
    private var pageNum = 1

    //1 距离最近 2 随机
    private var type = "1"

    //排序选项及省市区选择
    private val optionsItems: MutableList<String> = ArrayList()
    /**
     * Province names from province_data.json; index p here matches index p in the two lists below.
     */
    private val options1Items: MutableList<String> = ArrayList()
    /**
     * Cities per province: options2Items[p][c] is city c of province p.
     */
    private val options2Items: MutableList<MutableList<String>> = ArrayList()
    /**
     * Areas per city as options3Items[p][c][a]; a city without areas holds a single empty string,
     * so the third index always has an entry.
     */
    private val options3Items: MutableList<MutableList<MutableList<String>>> = ArrayList()

    /**
     * Region filter sent with every store query; it is filled from the saved location in initView
     * and replaced by the region picker.
     */
    private var province: String? = null
    private var city: String? = null
    private var district: String? = null

    /**
     * Backing list shared with the adapter; queryStore clears it or appends to it and then
     * notifies the adapter.
     */
    private var data: MutableList<Store>? = null
    private var adapter: MaintainAdapter? = null
    /**
     * Tells queryStore whether a reply replaces the list (false) or is appended to it (true).
     */
    private var isLoadMore = false

    //订单编号
    private var orderNo: String? = null

    //商品编号
    private var skuNo: String? = null

    //保养卡信息
    private var maintainBean: MaintainBean? = null

    //订单类型，默认 MAINTAIN(保养)
    private var orderType = "MAINTAIN"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintainstore)
    }

    override fun createPresenter(): IMaintainStorePresenter? {
        return MaintainStorePresenter()
    }

    override fun initView() {
        super.initView()
        mLoadViewHelper = LoadViewHelper()
        titleBar.leftImageButton?.setOnClickListener { finish() }

        titleBar.centerTextView?.text = "保养门店"

        mLoadViewHelper = LoadViewHelper()

        // orderNo is passed only to the adapter; skuNo selects both the card fetched in initData
        // and the stores queried.
        orderNo = intent?.getStringExtra("orderNo")
        skuNo = intent?.getStringExtra("skuNo")

        // Any orderType other than MAINTAIN is titled as car wash; the same value is also sent
        // with the created order.
        if (intent?.hasExtra("orderType") == true) {
            intent?.getStringExtra("orderType")?.let {
                orderType = it
            }
        }

        if (orderType == "MAINTAIN") {
            titleBar.centerTextView?.text = "保养"
        } else {
            titleBar.centerTextView?.text = "洗车"
        }


        optionsItems.add("距离最近")
        optionsItems.add("随机")

        // The picker index becomes the type code: index 0 (nearest) gives "1" and index 1 (random)
        // gives "2". Choosing an option reloads from page 1.
        tv_maintainstore_type1.setOnClickListener {
            PickerUtil<Any>().initConditionPicker(it.context, "", optionsItems) { options1, option2, options3, v ->
                type = (options1 + 1).toString()
                tv_maintainstore_type1.text = optionsItems[options1]
                onRefresh(smartRefreshLayout)
            }.show()
        }

        // Must run before the region picker opens, because that picker reads the three option
        // lists filled here.
        initJsonData(this)

        val parser = JsonParser()
        // The saved location is Base64-decoded into a JSON object whose province and city strings
        // seed the filter. The district starts empty, so the first query covers the whole city.
        val js = String(Base64Utils.decode(UserUtil.getLocation(this)))
        val asJsonObject = parser.parse(js).asJsonObject


        province = asJsonObject["province"].asString
        city = asJsonObject["city"].asString
        district = ""

        tv_maintainstore_type2.text = province + city + district

        tv_maintainstore_type2.setOnClickListener {
            PickerUtil<Any>().initConditionPicker(it.context, "", options1Items, options2Items, options3Items) { options1, option2, options3, v ->
                province = options1Items[options1]
                // The three picker indexes address the nested lists directly; e.g. choices 2, 0, 3
                // read province 2, its first city and that city's fourth area, and the area may be
                // the empty placeholder.
                city = options2Items[options1][option2]
                district = options3Items[options1][option2][options3]
                tv_maintainstore_type2.text = province + city + district
                onRefresh(smartRefreshLayout)
            }.show()
        }


        // Registers this activity for both pull-to-refresh and load-more.
        smartRefreshLayout.setOnRefreshLoadMoreListener(this)

        data = ArrayList()
        adapter = MaintainAdapter(data, orderNo, R.layout.layout_item_maintain).apply {
            setMOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {

                }
            })
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)

        tv_maintain_bottom_commit.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it))//防止重复点击
                return@setOnClickListener
            // Does nothing until initData has stored a card with a price. Members pay marketPrice
            // and others pay price; the same value is later shown as the payment amount.
            val amount = (if (maintainBean?.vip == true) maintainBean?.marketPrice else maintainBean?.price) ?: return@setOnClickListener
            // Converted once here so the dialog shows the same figure that was sent as amount.
            val floatValue = amount.toFloat()
            // The request body is JSON with amount, orderType and an orderItems array holding one
            // entry with the stored card's skuNo.
            val params = HashMap<String, Any?>().apply {
                put("amount", amount)
                put("orderItems", arrayListOf(HashMap<String, Any?>().apply {
                    put("skuNo", maintainBean?.skuNo)
                }))
                put("orderType", orderType)
            }

            // doOnSubscribe sits under the main-thread subscribeOn, so the loading dialog is shown
            // on the UI thread while the request is subscribed on the io scheduler. Results return
            // on the main thread, and the other two requests below use the same chain.
            HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java)
                    .createOrder(Gson().toJson(params).toRequestBody("application/json".toMediaType()))
                    ?.subscribeOn(Schedulers.io())
                    ?.doOnSubscribe { showLoadingView() }
                    ?.subscribeOn(AndroidSchedulers.mainThread())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.doFinally { dismissLoadingView() }
                    ?.subscribe(object : CommonObserver<MotorResponse<String>>() {
                        override fun onSuccess(t: MotorResponse<String>?) {
                            if (t != null && t.status == 200) {
                                // Status 200 opens the payment dialog with the order id taken from
                                // result. Only resultCode 0 produces a toast; other codes show
                                // nothing here.
                                ZhifuDialog(this@MaintainStoreActivity)
                                        .setPaymentAmount(floatValue)
                                        .setOrderId(t.result)
                                        .setOnPayResultListener(object : ZhifuDialog.OnPayResultListener {
                                            override fun onResult(resultCode: Int, message: String?) {
                                                if (resultCode == 0) {
                                                    showToast("支付成功")
                                                }
                                            }
                                        }).show()
                            } else {
                                // A null response or a non-200 status shows the server message as
                                // a toast.
                                inflateView(t?.message)
                            }
                        }

                        override fun onFailure(errorMsg: String?) {
                            inflateView(errorMsg)
                        }
                    })
        }
    }

    /**
     * Fetches the card for skuNo. The first store page is requested only after a non-null card is
     * stored, so a failed or empty card reply leaves the list unloaded until the user refreshes or
     * picks a filter.
     */
    override fun initData() {
        HttpUtils.getInstance().ConfigGlobalHttpUtils()
                .createService(Api::class.java)
                .maintainCard(skuNo)
                ?.subscribeOn(Schedulers.io())
                ?.doOnSubscribe { showLoadingView() }
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally { dismissLoadingView() }
                ?.subscribe(object : CommonObserver<MotorResponse<MaintainBean>>() {
                    override fun onSuccess(t: MotorResponse<MaintainBean>?) {
                        if (t != null && t.status == 200) {
                            t.result?.let {
                                maintainBean = it
                                // Non-members see price, with a note offering marketPrice if they
                                // join; members see marketPrice labelled as the member price.
                                // Either way, this matches what the pay button charges.
                                if (it.vip != true) {
                                    tv_maintain_bottom_price.text = "¥${it.price}"
                                    tv_maintain_bottom_remake.text = "开通会员可以${it.marketPrice}元享有"
                                } else {
                                    tv_maintain_bottom_price.text = "¥${it.marketPrice}"
                                    tv_maintain_bottom_remake.text = "会员价"
                                }
                                queryStore()
                            }

                        } else {
                            inflateView(t?.message)
                        }
                    }

                    override fun onFailure(errorMsg: String?) {
                        inflateView(errorMsg)
                    }

                })
    }

    /**
     * 下拉
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Goes back to page 1 in replace mode; the pickers call this too, so a new filter never
        // appends to old results.
        pageNum = 1
        isLoadMore = false
        queryStore()
    }

    /**
     * 上拉
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Advances before querying; queryStore steps back if the load fails.
        pageNum++
        isLoadMore = true
        queryStore()
    }

    override fun dismissLoadingView() {
        mLoadViewHelper?.dismissProgressDialog()
    }

    /**
     * Both are finished because refresh and load-more replies share this call and only one of them
     * is running.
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
     * Every error path below ends here, shown as a toast.
     */
    override fun inflateView(data: String?) {
        showToast(data)
    }

    /**
     * The progress dialog is shown on subscribe and dismissed in each request's doFinally.
     */
    override fun showLoadingView() {
        mLoadViewHelper?.showProgressDialog(this, "")
    }

    /**
     * The helper draws the no-data and no-network views over smartRefreshLayout.
     */
    override fun showNoDataView() {
        mLoadViewHelper?.showContentNodataView(smartRefreshLayout)
    }

    override fun showNoNetwork() {
        mLoadViewHelper?.showNetNodataView(smartRefreshLayout)
    }

    /**
     * 查询门店列表
     */
    fun queryStore() {
        // Sends the current pageNum, page size, region, sort type and skuNo.
        HttpUtils.getInstance().ConfigGlobalHttpUtils()
                .createService(Api::class.java)
                .maintainStore(pageNum, PageConfig.pageSize, province, city, district, type, skuNo)
                ?.subscribeOn(Schedulers.io())
                ?.doOnSubscribe { showLoadingView() }
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally { dismissLoadingView() }
                ?.subscribe(object : CommonObserver<MotorResponse<PageBean<Store>>>() {
                    override fun onSuccess(t: MotorResponse<PageBean<Store>>?) {
                        if (t != null && t.status == 200) {
                            val queryShopBean = t.result
                            // Only a first-page reply decides the no-data view and clears old
                            // rows. A load-more reply with no rows leaves the list as it is.
                            if (!isLoadMore) {
                                //如果没有数据则显示无数据页面
                                if (queryShopBean?.data.isNullOrEmpty()) {
                                    showNoDataView()
                                } else {
                                    hideNoDataView()
                                }
                                data?.clear()
                                adapter?.notifyDataSetChanged()
                            }
                            // Appends the page; e.g. if page 1 held n rows, the rows of page 2
                            // start at position n.
                            queryShopBean?.data?.let {
                                data?.addAll(it)
                                adapter?.notifyDataSetChanged()
                            }
                            finishRefreshOrLoadMore()
                        } else {
                            // A failed load-more gives its page back, so the next one asks again.
                            if (isLoadMore) pageNum--
                            inflateView(t?.message)
                            finishRefreshOrLoadMore()
                        }
                    }

                    // Transport or parse failures take the same path as a non-200 status.
                    override fun onFailure(errorMsg: String?) {
                        if (isLoadMore) pageNum--
                        inflateView(errorMsg)
                        finishRefreshOrLoadMore()
                    }
                })
    }


    /**
     * Walks provinces and their cities in file order, adding one entry per province to each of the
     * three lists so their indexes stay aligned.
     */
    private fun initJsonData(mContext: Context) {//加载省市区数据

        val JsonData = FileUtils.getJsonFromAssets(mContext, "province_data.json")//获取assets目录下的json文件数据

        val jsonBean = parseData(JsonData)//用Gson 转成实体

        for (i in 0 until jsonBean.size) {//遍历省份
            val ProvinceName = jsonBean[i].name

            options1Items.add(ProvinceName)

            val CityList: ArrayList<String> = ArrayList()

            /**
             * 添加城市数据
             */

            val ProvinceAreaList = ArrayList<MutableList<String>>() //该省的地区列表（第三级）

            for (c in 0 until jsonBean[i].city.size) {//遍历该省份的所有城市
                val CityName = jsonBean[i].city[c].name

                CityList.add(CityName)//添加城市

                val AreaList = ArrayList<String>()

                //如果无地区数据，添加空字符串，防止数组越界
                if (jsonBean[i].city[c].area == null || jsonBean[i].city[c].area.isEmpty()) {
                    // The placeholder keeps options3Items[p][c] non-empty, so the picker's third
                    // column and the district lookup always have an index 0.
                    AreaList.add("")
                } else {
                    for (d in jsonBean[i].city[c].area.indices) { //遍历该城市的所有地区
                        val AreaName = jsonBean[i].city[c].area[d].name

                        AreaList.add(AreaName)//添加该城市所有地区数据
                    }
                }
                ProvinceAreaList.add(AreaList)//添加该省所有地区数据
            }
            options2Items.add(CityList)
            options3Items.add(ProvinceAreaList)
        }
    }

    /**
     * Converts each array element to a ProvinceBean. Any exception ends parsing and returns the
     * provinces read so far, which is an empty list if the text is not a JSON array.
     */
    private fun parseData(result: String): ArrayList<ProvinceBean> {//Gson 解析
        val detail = ArrayList<ProvinceBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson(data.optJSONObject(i).toString(), ProvinceBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return detail
    }
}
