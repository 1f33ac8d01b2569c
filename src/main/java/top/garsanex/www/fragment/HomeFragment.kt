/*
 * Builds the home screen: a city picker fed from a bundled province/city/district JSON asset, a
 * banner, a five-column icon grid and a list of product modules. initView parses the asset into
 * parallel index lists and wires the picker, the click routers and pull-to-refresh. The refresh
 * listener calls initLocationView and then initData, which sends three independent requests that
 * refill the shared lists in place and notify their adapters. Picking a city or tapping the
 * location hint changes the app-wide x-location header and autoLocation flag and then triggers a
 * refresh, so the reload runs against the new location. Every icon or module click needs a
 * logged-in user and location permission before it opens a screen.
 */
package top.garsanex.www.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.gardalix.base.base.BaseAdapter
import com.gardalix.base.base.BaseApplication
import com.gardalix.base.base.BaseFragment
import com.gardalix.base.mvp.base.BaseLoadingView
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.FileUtils
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver
import com.gardalix.rxhttputils.utils.Base64Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray

import top.garsanex.www.MotorApplication
import top.garsanex.www.R
import top.garsanex.www.activity.LoginActivity
import top.garsanex.www.activity.MaintainActivity
import top.garsanex.www.activity.OilingActivity
import top.garsanex.www.activity.OilingOrderActivity
import top.garsanex.www.activity.RescueActivity
import top.garsanex.www.activity.WebActivity
import top.garsanex.www.adapter.HomeIconAdapter
import top.garsanex.www.adapter.HomeModuleAdapter
import top.garsanex.www.adapter.ImageAdapter
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.AreaBean
import top.garsanex.www.http.entity.BannerBean
import top.garsanex.www.http.entity.HomeIconBean
import top.garsanex.www.http.entity.HomeModuleBean
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.utils.PickerUtil
import top.garsanex.www.utils.UserUtil

/**
 * Owns three parallel area lists for the picker and two mutable lists that initData fills and that
 * the adapters read, so the lists must keep their instances between refreshes.
 */
class HomeFragment : BaseFragment() {

    /*数据类型*/
    private val options1Items: MutableList<AreaBean> = ArrayList()
    /**
     * Cities per province, indexed as [province][city] and aligned one-to-one with options1Items.
     */
    private val options2Items: MutableList<List<AreaBean>> = ArrayList()
    /**
     * Districts indexed as [province][city][district]; a city with no districts holds one blank
     * AreaBean, so every inner list has at least one entry.
     */
    private val options3Items: MutableList<List<List<AreaBean>>> = ArrayList()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LayoutInflater.from(context).inflate(R.layout.fragment_home, container, false)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        //获取城市数据
        context?.let {
            // Parsing happens before the click listener exists, so the picker always indexes
            // filled lists; with no context neither the data nor the listener is set up.
            initJsonData(it)
            requireView().findViewById<LinearLayout>(R.id.cl_location).setOnClickListener { view ->

                val pickerUtil = PickerUtil<AreaBean?>()
                // Only the province and city levels are passed in, so the callback's third index
                // is not read and the selection is two-level.
                val conditionPicker = pickerUtil.initConditionPicker(
                    view.context,
                    "",
                    options1Items,
                    options2Items
                ) { options1: Int, options2: Int, options3: Int, v: View? ->
                    val province = options1Items[options1]
                    val selectBean = options2Items[options1][options2]
                    val centerStr = selectBean.center
                    // The center is "lng,lat", e.g. "116.40,39.90" gives lng "116.40", and
                    // removing "116.40," leaves lat "39.90"; a center without a comma makes
                    // indexOf return -1 and substring throws.
                    val lng = centerStr.substring(0, centerStr.indexOf(","))
                    val lat = selectBean.center.replace("$lng,", "")
                    // initLocationView later labels the service place with this stored city's name.
                    UserUtil.setAreaBean(context, selectBean)
                    (BaseApplication.getInstance() as MotorApplication).autoLocation = false
                    // Packs the picked province, city and coordinates into a JSON string and
                    // Base64-encodes it, so the location can travel as a header value.
                    val location = Base64Utils.encode("{\"city\":\"${selectBean}\",\"district\":\"\",\"latitude\":${lat},\"longitude\":${lng},\"province\":\"${province}\"}")
                    // Removes any newlines left by the encoding, so the value fits on a single
                    // HTTP header line.
                    val headLocation = location.replace("\n", "")
                    (BaseApplication.getInstance() as MotorApplication).headers["x-location"] = headLocation
                    // defaultCity is the automatically located city read by initLocationView, so
                    // the hint keeps showing it as the default while a manual city is active.
                    requireView().findViewById<TextView>(R.id.tv_location_info).text = "默认地址:$defaultCity"
                    // Shows the picked city's name, the same value just stored through
                    // setAreaBean.
                    requireView().findViewById<TextView>(R.id.tv_location).text = options2Items[options1][options2].name

                    //切换省份后自动重新请求数据
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
                }
                conditionPicker.show()
            }
        }


        // These instances are shared with the adapters; initData clears and refills them rather
        // than replacing them, so the adapters keep seeing the current data.
        homeIcons = ArrayList()
        mAdapter = HomeIconAdapter(homeIcons)
        mAdapter?.let {
            // Order matters here: the login check comes first, then the permission request, and
            // routing happens only inside the permission callback.
            it.setMOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    if (!UserUtil.isLogin(context)) {
                        ActivityHelper.jumpToActivity(activity, LoginActivity::class.java, 1)
                        return
                    }

                    UserUtil.requestLocationPermission(activity) {
                        // jumpType "0" does nothing, "1" routes by the url scheme to a native
                        // screen, "2" opens the url in WebActivity and "3" hands it to the system;
                        // any other value, or null, matches no branch.
                        when (homeIcons?.get(position)?.jumpType) {
                            "0" -> {
                                // 无跳转
                            }

                            "1" ->
                                when (homeIcons?.get(position)?.url) {
                                    "garsanex://jiu-yuan" -> {
                                        ActivityHelper.jumpToActivity(activity, RescueActivity::class.java, 1)
                                    }

                                    "garsanex://xi-che" -> {
                                        //洗车
                                        val intent = Intent(activity, MaintainActivity::class.java)
                                        // Wash orders use the same screen as maintenance and are
                                        // told apart only by this orderType extra.
                                        intent.putExtra("orderType", "WASH_THE_CAR")
                                        startActivity(intent)
                                        ActivityHelper.anim(activity, 1)
                                    }

                                    "garsanex://bao-yang" -> ActivityHelper.jumpToActivity(activity, MaintainActivity::class.java, 1)
                                    "garsanex://jia-you" -> {
                                        //加油
                                        ActivityHelper.jumpToActivity(activity, OilingActivity::class.java, 1)
                                    }

                                    "代驾" -> {
                                        // 无跳转
                                    }

                                    "年检" -> {
                                        // 无跳转
                                    }

                                    "https://jd.com" -> {
                                        //https://jd.com
                                        ActivityHelper.jumpToActivityForParams(
                                            activity,
                                            WebActivity::class.java,
                                            "url",
                                            homeIcons?.get(position)?.url,
                                            1
                                        )
                                    }
                                }

                            "2" -> {
                                // jumpType "2" keeps the user in the app and passes the url to
                                // WebActivity under the "url" key.
                                ActivityHelper.jumpToActivityForParams(activity, WebActivity::class.java, "url", homeIcons?.get(position)?.url, 1)
                            }

                            "3" -> {
                                // An implicit VIEW intent lets the system pick a handler for the
                                // url; if nothing can handle the URI, startActivity throws
                                // ActivityNotFoundException.
                                val intent = Intent()
                                intent.action = Intent.ACTION_VIEW
                                intent.data = Uri.parse(homeIcons?.get(position)?.url)
                                startActivity(intent)
                            }
                        }
                    }
                }

            }
            )
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Five icons per row.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, 5)



        homeModules = ArrayList()
        // The module list uses one click callback for the "more" header and another for single
        // child items.
        homeModuleAdapter = HomeModuleAdapter(homeModules)
        homeModuleAdapter?.let {
            it.onMoreClickListener = object : HomeModuleAdapter.OnMoreClickListener {
                // module is a product-kind code: "100" fuel, "200" maintenance, "300" rescue;
                // other codes open nothing.
                override fun onMoreClick(v: View, module: String?, position: Int) {
                    if (!UserUtil.isLogin(context)) {
                        ActivityHelper.jumpToActivity(activity, LoginActivity::class.java, 1)
                        return
                    }
                    UserUtil.requestLocationPermission(activity) {
                        //100=加油 200=保养维修 300=救援
                        when (module) {
                            "100" -> {
                                //加油
                                ActivityHelper.jumpToActivity(activity, OilingActivity::class.java, 1)
                            }

                            "200" -> {
                                //保养维修
                                ActivityHelper.jumpToActivity(activity, MaintainActivity::class.java, 1)
                            }

                            "300" -> {
                                //救援
                                ActivityHelper.jumpToActivity(activity, RescueActivity::class.java, 1)
                            }
                        }

                    }
                }

            }
        }

        // position picks the module in homeModules and childPosition picks the entry in that
        // module's items, and the module's productKind decides the target screen.
        homeModuleAdapter?.onChildItemClickListener = object : HomeModuleAdapter.OnChildItemClickListener {
            override fun onChildItem(v: View?, position: Int, childPosition: Int) {
                if (!UserUtil.isLogin(context)) {
                    ActivityHelper.jumpToActivity(activity, LoginActivity::class.java, 1)
                    return
                }

                UserUtil.requestLocationPermission(activity) {
                    //100=加油 200=保养维修 300=救援
                    when (homeModules?.get(position)?.productKind) {
                        "100" -> {
                            //加油
                            val intent = Intent(activity, OilingOrderActivity::class.java)
                            // For fuel modules, the child item's id is passed as the station id of
                            // the order screen.
                            val stationId = homeModules?.get(position)?.items?.get(childPosition)?.id
                            intent.putExtra("refuelStationId", stationId)
                            startActivity(intent)
                            ActivityHelper.anim(activity, 1)
                        }

                        "200" -> {
                            //保养维修
                            val skuNo = if (homeModules?.get(position)?.items.isNullOrEmpty()) null else homeModules?.get(position)?.items?.get(childPosition)?.skuNo
                            // When the module has no items, skuNo is null and the maintenance
                            // screen opens with no preselected SKU.
                            ActivityHelper.jumpToActivityForParams(activity, MaintainActivity::class.java, "skuNo", skuNo, 1)
                        }

                        "300" -> {
                            //救援
                            activity?.let { currentActivity ->
                                val intent = Intent()
                                // Rescue passes both the SKU and the rescue type of the tapped
                                // child item.
                                intent.setClass(currentActivity, RescueActivity::class.java)
                                intent.putExtra("skuNo", homeModules?.get(position)?.items?.get(childPosition)?.skuNo)
                                intent.putExtra("rescueType", homeModules?.get(position)?.items?.get(childPosition)?.rescueType)
                                activity?.startActivity(intent)
                                ActivityHelper.anim(activity, 1)
                            }
                        }
                    }
                }
            }
        }


        requireView().findViewById<RecyclerView>(R.id.rv_home_module).adapter = homeModuleAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_home_module).layoutManager = LinearLayoutManager(context)


        // The autoRefresh calls in this class also end up here, so every location change refreshes
        // the labels first and then reloads all three sections.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            //重新获取定位信息
            initLocationView()
            initData(savedInstanceState)
        }
    }

    /**
     * Sends the three home requests side by side; each one shows the host's loading view and then
     * dismisses it and calls finishRefresh, so the first request to finish ends the
     * pull-to-refresh. The host activity must implement BaseLoadingView or the casts throw.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The first subscribeOn runs the network call on io; the later subscribeOn(mainThread)
        // decides where doOnSubscribe runs, so the loading view is shown on the UI thread.
        HttpUtils.getInstance().ConfigGlobalHttpUtils()
            .createService(Api::class.java)
            .banners()
            ?.subscribeOn(Schedulers.io())
            ?.doOnSubscribe {
                (activity as BaseLoadingView<*>).showLoadingView()
            }
            ?.subscribeOn(AndroidSchedulers.mainThread())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doFinally {
                (activity as BaseLoadingView<*>).dismissLoadingView()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }
            ?.subscribe(object : CommonObserver<MotorResponse<List<BannerBean>>>() {
                // Adds the subscription to the inherited disposables collection instead of relying
                // on CommonObserver's own onSubscribe.
                override fun onSubscribe(d: Disposable) { disposables.add(d) }
                override fun onSuccess(t: MotorResponse<List<BannerBean>>?) {
                    // Only status 200 counts as success; any other status, or a null response,
                    // sends the server message to the host's error view.
                    if (t != null && t.status == 200) {
                        val result = t.result
                        // The banner gets a new ImageAdapter on each successful load, with the
                        // fragment registered as its lifecycle owner and a circle indicator added.
                        requireView().findViewById<Banner<BannerBean?, ImageAdapter>>(R.id.banner)
                            .setAdapter(ImageAdapter(activity, result as ArrayList<BannerBean>?))
                            .addBannerLifecycleObserver(this@HomeFragment)
                            .setIndicator(CircleIndicator(context))
                    } else {
                        (activity as BaseLoadingView<String>).inflateView(t?.message)
                    }
                }

                override fun onFailure(errorMsg: String?) {
                    (activity as BaseLoadingView<String>).inflateView(errorMsg);
                }
            })


        HttpUtils.getInstance().ConfigGlobalHttpUtils()
            .createService(Api::class.java)
            .homeIcon()
            ?.subscribeOn(Schedulers.io())
            ?.doOnSubscribe {
                (activity as BaseLoadingView<*>).showLoadingView()
            }
            ?.subscribeOn(AndroidSchedulers.mainThread())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doFinally {
                (activity as BaseLoadingView<*>).dismissLoadingView()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }?.subscribe(object : CommonObserver<MotorResponse<List<HomeIconBean>>>() {
                override fun onSubscribe(d: Disposable) { disposables.add(d) }
                override fun onSuccess(t: MotorResponse<List<HomeIconBean>>?) {
                    if (null != t && t.status == 200) {
                        // The response is cast to a nullable-element list so it matches the
                        // element type of homeIcons.
                        val result = t.result as List<HomeIconBean?>
                        // Clearing before addAll swaps the whole content on each refresh instead
                        // of appending duplicates.
                        homeIcons?.clear()
                        homeIcons?.addAll(result)
                        mAdapter?.notifyDataSetChanged()
                    } else {
                        (activity as BaseLoadingView<String>).inflateView(t?.message)
                    }
                }

                override fun onFailure(errorMsg: String?) {
                    (activity as BaseLoadingView<String>).inflateView(errorMsg);
                }
            })

        HttpUtils.getInstance().ConfigGlobalHttpUtils()
            .createService(Api::class.java)
            .homeModules()
            ?.subscribeOn(Schedulers.io())
            ?.doOnSubscribe {
                (activity as BaseLoadingView<*>).showLoadingView()
            }
            ?.subscribeOn(AndroidSchedulers.mainThread())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doFinally {
                (activity as BaseLoadingView<*>).dismissLoadingView()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }?.subscribe(object : CommonObserver<MotorResponse<List<HomeModuleBean>>>() {
                override fun onSubscribe(d: Disposable) { disposables.add(d) }
                override fun onSuccess(t: MotorResponse<List<HomeModuleBean>>?) {
                    if (t != null && t.status == 200) {
                        // Same in-place replacement as for the icons, so homeModuleAdapter sees
                        // the new modules after notifyDataSetChanged.
                        val result = t.result as List<HomeModuleBean?>
                        homeModules?.clear()
                        homeModules?.addAll(result)
                        homeModuleAdapter?.notifyDataSetChanged()
                    } else {
                        (activity as BaseLoadingView<String>).inflateView(t?.message)
                    }
                }

                override fun onFailure(errorMsg: String?) {
                    (activity as BaseLoadingView<String>).inflateView(errorMsg)
                }
            })
    }

    /**
     * City name from the stored automatic location, set on every initLocationView call and shown
     * as the default in the hints.
     */
    private var defaultCity: String? = null

    /**
     * Reloads the location labels each time the fragment comes back, for example after returning
     * from another screen.
     */
    override fun onResume() {
        super.onResume()
        initLocationView()
    }

    /**
     * 初始化地址
     */
    private fun initLocationView() {

        // The stored location is Base64-encoded JSON; it is decoded and parsed, and its "city"
        // field is read, so a stored value without a city makes the asString call throw.
        val parser = JsonParser()
        val asJsonObject = parser.parse(String(Base64Utils.decode(UserUtil.getLocation(context)))).asJsonObject
        defaultCity = asJsonObject["city"].asString

        // Tapping the hint goes back to automatic location: it shows defaultCity, sets
        // autoLocation to true, puts the stored, already encoded location back into the header and
        // refreshes.
        requireView().findViewById<TextView>(R.id.tv_location_info).setOnClickListener { view ->
            requireView().findViewById<TextView>(R.id.tv_location).text = defaultCity
            requireView().findViewById<TextView>(R.id.tv_location_info).text = "如当前服务位置过远，可下拉刷新当前定位"
            (BaseApplication.getInstance() as MotorApplication).autoLocation = true
            (BaseApplication.getInstance() as MotorApplication).headers["x-location"] = UserUtil.getLocation(context)
            //切换省份后自动重新请求数据
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        }

        // autoLocation is false only after a manual pick, in which case the saved AreaBean's name
        // is shown and the automatic city is offered as the default.
        if ((BaseApplication.getInstance() as MotorApplication).autoLocation) {
            requireView().findViewById<TextView>(R.id.tv_location).text = defaultCity
            requireView().findViewById<TextView>(R.id.tv_location_info).text = "如当前服务位置过远，可下拉刷新当前定位"
        } else {
            val areaBean = UserUtil.getAreaBean(context)
            // If the stored area is missing, string interpolation shows the text "null".
            requireView().findViewById<TextView>(R.id.tv_location).text = "${areaBean?.name}"
            // Tells the user which city the automatic location would use.
            requireView().findViewById<TextView>(R.id.tv_location_info).text = "默认地址:$defaultCity"
        }

    }

    /**
     * 解析数据
     */
    private fun initJsonData(context: Context) { //解析数据
        // Reads the bundled area asset; parseData returns an empty list for missing or malformed
        // JSON, and then the picker has no entries.
        val JsonData = FileUtils.getJsonFromAssets(context, "province_data.json")
        val jsonBeans = parseData(JsonData)
        /**
         * 添加省份数据
         */

        for (i in jsonBeans.indices) {
            // Province i, its cities at options2Items[i] and its districts at options3Items[i] are
            // added in the same pass, which keeps the three lists aligned by index.
            options1Items.add(jsonBeans[i])
            val cityList = ArrayList<AreaBean>() //该省的城市列表（第二级）
            val province_AreaList: MutableList<List<AreaBean>> = ArrayList() //该省的所有地区列表（第三级）
            for (c in jsonBeans[i].child.indices) {  //遍历该省份的所有城市
                val city = jsonBeans[i].child[c]
                cityList.add(city) //添加城市
                val city_AreaList: MutableList<AreaBean> = ArrayList() //该城市的所有地区列表
                //如果无地区数据，添加空对象，防止三个选项长度不匹配造成崩溃
                if (jsonBeans[i].child[c].child?.isEmpty() != false) {
                    city_AreaList.add(AreaBean())
                } else {
                    // This branch is reached only when child is non-null and non-empty, so the !!
                    // here cannot see null.
                    for (j in jsonBeans[i].child[c].child?.indices!!) {
                        val area = jsonBeans[i].child[c].child?.get(j)
                        city_AreaList.add(area!!) //添加该城市所有地区数据
                    }
                }
                province_AreaList.add(city_AreaList) //添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList)

            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList)
        }
    }

    /**
     * Turns each array element back into a string and maps it to AreaBean with Gson; any exception
     * stops the loop and returns the provinces parsed so far, so bad input gives a partial or
     * empty list and never an error.
     */
    private fun parseData(result: String?): ArrayList<AreaBean> { //Gson 解析
        val detail: ArrayList<AreaBean> = ArrayList<AreaBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                // optJSONObject returns null for an element that is not an object, and toString on
                // that null then throws into the catch.
                val entity = gson.fromJson(data.optJSONObject(i).toString(), AreaBean::class.java)
                detail.add(entity)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return detail
    }

    /**
     * Created in initView and filled through homeIcons; null until initView runs.
     */
    private var mAdapter: HomeIconAdapter? = null
    /**
     * Non-private and null until initView; the click handlers read items by adapter position from
     * this list.
     */
    var homeIcons: ArrayList<HomeIconBean?>? = null
    private var homeModuleAdapter: HomeModuleAdapter? = null
    /**
     * Filled by the homeModules request; the child-click handler reads productKind and items by
     * position from this list.
     */
    var homeModules: ArrayList<HomeModuleBean?>? = null

}
