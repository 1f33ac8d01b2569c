/*
 * Collects a roadside rescue request (battery jump, tire change or tow), shows the device position
 * on an AMap map, lets the user pick service points through MapActivity and attach up to four
 * photos, then uploads the photos and posts the order. A successful post stores the returned order
 * number and opens a waiting dialog with a countdown. When that countdown reaches zero the order
 * status is fetched, and the status picks the next dialog: confirmed with payment, in service,
 * failed or cancelled. The request methods, the status handler and the dialog builders share
 * poiStart, poiEnd, the picker codes, orderNo, orderStatusBean, orderTime, dialog and
 * countDownTimer. The lifecycle overrides pass each callback on to the map view and stop or
 * restart the active timer.
 */
package top.garsanex.www.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.PoiItem
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.AntiShakeUtils
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.base.utils.ScreenUtils
import com.gardalix.base.utils.SoftInputUtils
import com.gardalix.imagepicker.bean.ImageInfo
import com.gardalix.imagepicker.callback.IHandlerCallBack
import com.gardalix.payutil.widget.ZhifuDialog
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_applyrescue.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import top.garsanex.www.R
import top.garsanex.www.adapter.PublishAdapter
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.Location
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.OrderStatusBean
import top.garsanex.www.http.entity.OrderStatusExtraFeeItem
import top.garsanex.www.http.entity.RescueItemBean
import top.garsanex.www.mvp.model.imodel.IApplyRescueModel
import top.garsanex.www.mvp.presenter.ApplyRescuePresenter
import top.garsanex.www.mvp.presenter.ipresenter.IApplyRescuePresenter
import top.garsanex.www.mvp.view.IApplyRescueView
import top.garsanex.www.utils.CountDownTimer
import top.garsanex.www.utils.OssService
import top.garsanex.www.utils.PickerUtil
import top.garsanex.www.utils.UserUtil
import top.garsanex.www.widget.LinearSpacingItemDecoration

/**
 * Implements IApplyRescueView for the presenter built in createPresenter, and AMapLocationListener
 * so the location client started in initView reports to onLocationChanged.
 */
class ApplyRescueActivity : MotorBaseActivity<IApplyRescueView, IApplyRescueModel, IApplyRescuePresenter>(),
    IApplyRescueView, AMapLocationListener {
    /**
     * Taken from the map view in initView and null before that, which is why every use goes
     * through ?.
     */
    private var aMap: AMap? = null
    /**
     * Set only by onActivityResult for request code 200; each add method refuses to submit while
     * it is null.
     */
    private var poiStart: PoiItem? = null
    /**
     * Set only by onActivityResult for request code 201; only addTrailer requires it.
     */
    private var poiEnd: PoiItem? = null
    /**
     * The same list instance is handed to PublishAdapter in initData, so photos appended by the
     * picker callback appear in the adapter after notifyDataSetChanged.
     */
    var data: ArrayList<ImageInfo>? = null
    var publishAdapter: PublishAdapter? = null
    /**
     * Sent unchanged as the "images" field by each add method, holding whatever value it has at
     * call time.
     */
    var dataUrl: List<String>? = null
    /**
     * Picker choices are stored as numeric strings: wheelType and wheelsNotTurnType are 1-based,
     * undergroundFloor is 0-based. addTrailer converts them with toInt.
     */
    var wheelType: String? = null
    var undergroundFloor: String? = null
    var wheelsNotTurnType: String? = null
    var rescueItemBean: RescueItemBean? = null
    /**
     * Holds only the latest timer. Each dialog method overwrites it, so the previous timer has to
     * be cancelled first, as every orderStatus branch does.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * Order number returned by a successful add request. It is read when the waiting countdown
     * ends and when a payment dialog opens.
     */
    private var orderNo: String? = null
    /**
     * The latest popup from every order dialog method except orderDialogCancel. The status handler
     * and the timer callbacks dismiss it before replacing it.
     */
    var dialog: BasePopupView? = null
    /**
     * Passed as the first argument of CountDownTimer (with a 1000 ms step). Its seconds are also
     * put into the dialog's initial "s" text before the first tick replaces it.
     */
    private var orderTime: String = "300000"
    /**
     * Latest status result. The payment buttons read its amount when they are tapped, not when the
     * dialog is built.
     */
    private var orderStatusBean: OrderStatusBean? = null
    /**
     * Compared with the fetched orderStatus to choose orderTime.
     */
    private var orderType = "NEW"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_applyrescue)
        // The map view comes from the layout, so setContentView must run first; the saved bundle
        // is passed on so the map can restore its state.
        map.onCreate(savedInstanceState)
    }

    override fun createPresenter(): IApplyRescuePresenter {
        return ApplyRescuePresenter()
    }

    override fun initView() {
        super.initView()
        // Every later aMap call is skipped while the map view or its map is missing.
        aMap = map?.map
        val myLocationStyle = MyLocationStyle() //初始化定位蓝点样式类
        myLocationStyle.myLocationType(5) //连续定位、蓝点不会移动到地图中心点，并且蓝点会跟随设备移动。
        myLocationStyle.interval(2000) //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0)) // 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0)) // 设置圆形的填充颜色
        aMap?.setMyLocationStyle(myLocationStyle)
        // Turns on the blue-dot layer configured just above. It keeps following the device
        // independently of the one-shot client below.
        aMap?.isMyLocationEnabled = true

        // Same zoom level that onLocationChanged animates to, so the first fix does not change the
        // scale.
        aMap?.moveCamera(CameraUpdateFactory.zoomTo(15f))
        val mUiSettings = aMap?.uiSettings //定义一个UiSettings对象
        mUiSettings?.isZoomControlsEnabled = false
        //显示定位按钮
        mUiSettings?.isMyLocationButtonEnabled = true
        //比例尺是否显示
        mUiSettings?.isScaleControlsEnabled = true
        //设置Logo位置
        mUiSettings?.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT)

        //获取位置
        mlocationClient = AMapLocationClient(this)
        // isOnceLocation is true, so the client delivers a single fix and onLocationChanged
        // centers the camera once.
        var option: AMapLocationClientOption? = null
        //设置定位回调监听
        mlocationClient?.setLocationListener(this)
        //初始化定位参数
        option = AMapLocationClientOption()
        //设置高精度定位模式
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位间隔,单位毫秒
        option.interval = 2000
        //设置单次定位
        option.isOnceLocation = true
        mlocationClient?.setLocationOption(option)
        mlocationClient?.startLocation()

        // The back button only finishes the screen; any running timer is cancelled in onPause and
        // onDestroy.
        titleBar.getLeftImageButton()?.setOnClickListener {
            finish()
        }
        titleBar.getCenterTextView()?.text = "搭电申请"
        // With no extra, the type switch below is skipped, so every row stays visible and the
        // default title remains.
        rescueItemBean = intent.getSerializableExtra("rescueItemBean") as RescueItemBean?
        val loginResult = UserUtil.getUser(
            this@ApplyRescueActivity
        )
        // Requires a stored user: a null result from UserUtil.getUser throws at the !! before any
        // view below is filled.
        tv_rescue_carNumber.setText(loginResult!!.licensePlate)
        tv_rescue_phone.setText(loginResult.phone)
        // VIP users see the market price, others see the regular price. For example, vip true and
        // marketPrice 50 shows "¥ 50元起".
        tv_rescue_price.text =
            if (loginResult.vip == true) "¥ " + rescueItemBean?.marketPrice + "元起" else "¥ " + rescueItemBean?.price + "元起"
        // A null bean or type leaves the layout as inflated.
        val type = if (rescueItemBean == null) null else rescueItemBean!!.type
        if (type != null) {
            when (type) {
                "BATTERY" -> {
                    // Battery jumps only need a start point, so the end point and the trailer-only
                    // rows are hidden. Only addTrailer checks poiEnd.
                    cl_rescue_serviceEnd.setVisibility(View.GONE)
                    ll_rescue_2.setVisibility(View.GONE)
                    textView70.visibility = View.GONE
                    titleBar.getCenterTextView()?.text = "搭电申请"
                }
                "TIRE" -> {
                    cl_rescue_serviceEnd.setVisibility(View.GONE)
                    ll_rescue_2.setVisibility(View.GONE)
                    textView70.visibility = View.GONE
                    titleBar.getCenterTextView()?.text = "换胎申请"
                }
                "TRAILE" -> {
                    titleBar.getCenterTextView()?.text = "拖车申请"
                }
            }
        }
        //服务起点选择
        cl_rescue_serviceStart.setOnClickListener { //打开搜索页面
            // Request code 200 marks the start point in onActivityResult; the end point below uses
            // 201.
            ActivityHelper.jumpActivityResult(
                this@ApplyRescueActivity,
                MapActivity::class.java,
                200,
                1
            )
        }
        //服务终点选择
        cl_rescue_serviceEnd.setOnClickListener { //打开搜索页面
            ActivityHelper.jumpActivityResult(
                this@ApplyRescueActivity,
                MapActivity::class.java,
                201,
                1
            )
        }
        //驱动方式
        cl_rescue_qdfs.setOnClickListener { //关闭软键盘
            SoftInputUtils.closeKeybord(this@ApplyRescueActivity)
            val choose_item_array = resources.getStringArray(R.array.drive_mode)
            val list = choose_item_array.toList()
            val pickerUtil = PickerUtil<String?>()
            // options1 is the 0-based position in the list. Picking the first drive mode stores
            // wheelType "1" and shows that item's text.
            pickerUtil.initConditionPicker(this@ApplyRescueActivity, "", list) { options1: Int, _: Int, _: Int?, _: View? ->
                wheelType = (options1 + 1).toString()
                tv_rescue_qdfs.text = list[options1]
            }.show()
        }
        //轮胎情况
        cl_rescue_ltqk.setOnClickListener { //关闭软键盘
            SoftInputUtils.closeKeybord(this@ApplyRescueActivity)
            val choose_item_array = resources.getStringArray(R.array.tyre_situation)
            val list = choose_item_array.toList()
            val pickerUtil = PickerUtil<String?>()
            // Same 1-based coding: the third tyre option stores "3".
            pickerUtil.initConditionPicker(this@ApplyRescueActivity, "", list) { options1: Int, _: Int, _: Int?, _: View? ->
                wheelsNotTurnType = (options1 + 1).toString()
                tv_rescue_ltqk.text = list[options1]
            }.show()
        }
        //位置情况
        cl_rescue_wzqk.setOnClickListener { //关闭软键盘
            SoftInputUtils.closeKeybord(this@ApplyRescueActivity)
            val choose_item_array = resources.getStringArray(R.array.location_situation)
            val list = choose_item_array.toList()
            val pickerUtil = PickerUtil<String?>()
            // Unlike the other two pickers this code is 0-based. The first item stores "0", which
            // still passes the non-empty check in addTrailer.
            pickerUtil.initConditionPicker(this@ApplyRescueActivity, "", list) { options1: Int, _: Int, _: Int?, _: View? ->
                undergroundFloor = options1.toString()
                tv_rescue_wzqk.text = list[options1]
            }.show()
        }
        //提交申请
        btn_rescue_commit.setOnClickListener { v ->
            if (AntiShakeUtils.isInvalidClick(v, 2000)) {
                return@setOnClickListener
            }
            // At least one photo is required. The list is then passed to OssService together with
            // an ApplyRescueOssResult bound to this activity.
            if (data == null || data!!.isEmpty()) {
                showToast("请上传照片")
                return@setOnClickListener
            }
            // 图片上传完成后按救援类型提交申请
            OssService().asyncPutImageOfImageInfo(this, true, data, ApplyRescueOssResult(this))
        }
    }

    override fun initData() {
        //数据初始化开始
        recyclerView4!!.setLayoutManager(LinearLayoutManager(this))
        data = ArrayList()
        publishAdapter = PublishAdapter(this, recyclerView4, data)
        // The add tile opens the image picker with a callback that appends the chosen photos to
        // the shared list.
        publishAdapter?.setOnAddItemClickListener {
            val iHandlerCallBack = object : IHandlerCallBack {
                override fun onStart() {}

                // A null photo list adds nothing, but the adapter is still refreshed.
                override fun onSuccess(photoList: List<ImageInfo>?) {
                    if (photoList != null) {
                        data?.addAll(photoList)
                    }
                    publishAdapter?.notifyDataSetChanged()
                }

                override fun onCancel() {}

                override fun onFinish(photoList: List<ImageInfo>?) {}

                override fun onError() {}
            }
            // The picker limit is four minus the photos already attached. With 3 attached only 1
            // more may be chosen; with none, 4.
            PublishAdapter.initPicker(
                this,
                iHandlerCallBack,
                4 - (if (data == null || data!!.isEmpty()) 0 else data!!.size),
                false
            )
        }
        recyclerView4?.adapter = publishAdapter
        recyclerView4?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Adds spacing between the horizontally laid out photo tiles.
        recyclerView4?.addItemDecoration(
            LinearSpacingItemDecoration(
                this
            )
        )
    }

    /**
     * Releases the map view and the location client, and stops the timer so its ticks no longer
     * write into the dialog view.
     */
    override fun onDestroy() {
        super.onDestroy()
        map.onDestroy()
        mlocationClient?.onDestroy()
        countDownTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        map.onResume()
        // The timer stops while paused and starts again here (from its full time) while its dialog
        // is still up; a timer that was cancelled or ran out has closed its dialog and stays stopped.
        if (countDownTimer?.textView?.isAttachedToWindow == true) countDownTimer?.start()
    }

    /**
     * Stops the countdown while the screen is hidden; onResume decides whether to start it again.
     */
    override fun onPause() {
        super.onPause()
        map.onPause()
        countDownTimer?.cancel()
    }

    /**
     * The map view keeps its own state in the bundle that onCreate hands back to it.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map.onSaveInstanceState(outState)
    }

    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        // An errorCode of 0 means a valid fix. The camera then animates over 300 ms to zoom 15
        // with no tilt or bearing.
        if (aMapLocation != null && aMapLocation.errorCode == 0) {
            val latLng = LatLng(
                aMapLocation.latitude,
                aMapLocation.longitude
            )
            aMap?.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(latLng, 15f, 0f, 0f)), 300, null)
        } else {
            //定位失败
            Log.e("定位AmapErr", "定位失败," + aMapLocation?.errorCode + ": " + aMapLocation?.errorInfo)
        }
    }

    //声明AMapLocationClient类对象
    var mlocationClient: AMapLocationClient? = null
    /**
     * Both request codes also require MapActivity.RESULT_CODE; any other result, such as backing
     * out of the picker, keeps the previously chosen point.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == MapActivity.RESULT_CODE) {
            poiStart = data?.getParcelableExtra<PoiItem>("poi")
            tv_rescue_serviceStart.setText(poiStart?.getTitle())
        } else if (requestCode == 201 && resultCode == MapActivity.RESULT_CODE) {
            poiEnd = data?.getParcelableExtra<PoiItem>("poi")
            tv_rescue_serviceEnd.setText(poiEnd?.getTitle())
        }
    }

    /**
     * Uses the helper from the base class. If mLoadViewHelper is null, no spinner appears.
     */
    override fun showLoadingView() {
        mLoadViewHelper?.showProgressDialog(this, "")
    }

    override fun dismissLoadingView() {
        mLoadViewHelper?.dismissProgressDialog()
    }

    /**
     * Server messages and network errors are shown as toasts.
     */
    override fun inflateView(data: String?) {
        showToast(data)
    }

    //电池预约
    fun addBattery(licensePlate: String, name: String, phone: String) {
        // Checks run in order and stop at the first failure, so only one toast shows per tap.
        if (TextUtils.isEmpty(licensePlate)) {
            showToast("请输入车牌号")
            return
        }
        if (TextUtils.isEmpty(name)) {
            showToast("请输入用户名")
            return
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号")
            return
        }
        if (poiStart == null) {
            showToast("请选择服务起点")
            return
        }
        // Body keys: licensePlate, name, phone, skuNo, images and a single location built from
        // poiStart's city, district, latitude, title, longitude and province.
        val map = HashMap<String, Any?>()
        map["licensePlate"] = licensePlate
        map["name"] = name
        map["phone"] = phone
        map["skuNo"] = rescueItemBean?.skuNo
        map["images"] = dataUrl
        map["location"] = Location(
            poiStart?.getCityName(),
            poiStart?.getAdName(),
            poiStart?.latLonPoint?.getLatitude(),
            poiStart?.getTitle(),
            poiStart?.latLonPoint?.getLongitude(),
            poiStart?.getProvinceName()
        )
        // The map is serialized to JSON and sent with the application/json media type.
        val toJson = Gson().toJson(map)
        val rxBody = toJson.toRequestBody("application/json".toMediaType())
        // Creates the helper if the base class has not, so the progress calls here and in
        // showLoadingView have an instance.
        if (mLoadViewHelper == null) {
            mLoadViewHelper = LoadViewHelper()
        }
        mLoadViewHelper?.showProgressDialog(this)
        // The first subscribeOn runs the request on the io scheduler. The later
        // subscribeOn(mainThread) makes doOnSubscribe show the spinner on the UI thread, and
        // observeOn returns the result there.
        HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(
            Api::class.java
        ).addBattery(rxBody)?.subscribeOn(Schedulers.io())
            ?.doOnSubscribe { showLoadingView() }?.subscribeOn(AndroidSchedulers.mainThread())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doFinally { dismissLoadingView() } //不管onSuccess还是onFailure最后都会执行这里
            ?.subscribe(object : CommonObserver<MotorResponse<String?>>() {
                override fun onSuccess(response: MotorResponse<String?>?) {
                    // Only status 200 counts as success. Its result is the order number, and the
                    // waiting dialog starts with the current orderTime.
                    if (response != null && response.status == 200) {
                        orderNo = response.result
                        orderDialogNew(orderTime)
                    } else {
                        // Any other status shows the server's message; a null response shows a
                        // null message.
                        inflateView(response?.message)
                    }
                }

                override fun onFailure(errorMsg: String?) {
                    inflateView(errorMsg)
                }
            })
    }

    //换胎预约
    fun addTire(licensePlate: String, name: String, phone: String) {
        if (TextUtils.isEmpty(licensePlate)) {
            showToast("请输入车牌号")
            return
        }
        if (TextUtils.isEmpty(name)) {
            showToast("请输入用户名")
            return
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号")
            return
        }
        if (poiStart == null) {
            showToast("请选择服务起点")
            return
        }
        // Same checks and body as addBattery; only the Api endpoint differs.
        val map = HashMap<String, Any?>()
        map["licensePlate"] = licensePlate
        map["name"] = name
        map["phone"] = phone
        map["skuNo"] = rescueItemBean?.skuNo
        map["images"] = dataUrl
        map["location"] = Location(
            poiStart?.getCityName(),
            poiStart?.getAdName(),
            poiStart?.latLonPoint?.getLatitude(),
            poiStart?.getTitle(),
            poiStart?.latLonPoint?.getLongitude(),
            poiStart?.getProvinceName()
        )
        val toJson = Gson().toJson(map)
        val rxBody = toJson.toRequestBody("application/json".toMediaType())
        if (mLoadViewHelper == null) {
            mLoadViewHelper = LoadViewHelper()
        }
        mLoadViewHelper?.showProgressDialog(this)
        // Same threading and success handling as addBattery: a successful post opens the waiting
        // dialog for the returned order.
        HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(
            Api::class.java
        ).addTire(rxBody)?.subscribeOn(Schedulers.io())?.doOnSubscribe { showLoadingView() }
            ?.subscribeOn(AndroidSchedulers.mainThread())?.observeOn(AndroidSchedulers.mainThread())
            ?.doFinally { dismissLoadingView() } //不管onSuccess还是onFailure最后都会执行这里
            ?.subscribe(object : CommonObserver<MotorResponse<String?>>() {
                override fun onSuccess(response: MotorResponse<String?>?) {
                    if (response != null && response.status == 200) {
                        orderNo = response.result
                        orderDialogNew(orderTime)
                    } else {
                        inflateView(response?.message)
                    }
                }

                override fun onFailure(errorMsg: String?) {
                    inflateView(errorMsg)
                }
            })
    }

    //拖车预约
    fun addTrailer(
        licensePlate: String,
        name: String,
        phone: String,
        wheelType: String?,
        undergroundFloor: String?,
        wheelsNotTurnType: String?
    ) {
        // Validates the picker codes passed as parameters, which shadow the fields of the same
        // names.
        if (TextUtils.isEmpty(licensePlate)) {
            showToast("请输入车牌号")
            return
        }
        if (TextUtils.isEmpty(name)) {
            showToast("请输入用户名")
            return
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号")
            return
        }
        if (TextUtils.isEmpty(wheelType)) {
            showToast("请输入驱动方式")
            return
        }
        if (TextUtils.isEmpty(undergroundFloor)) {
            showToast("请输入位置情况")
            return
        }
        if (TextUtils.isEmpty(wheelsNotTurnType)) {
            showToast("请输入轮胎情况")
            return
        }
        if (poiStart == null) {
            showToast("请选择服务起点")
            return
        }
        // Towing is the only request that needs an end point.
        if (poiEnd == null) {
            showToast("请选择服务终点")
            return
        }
        val map = HashMap<String, Any?>()
        map["licensePlate"] = licensePlate
        map["name"] = name
        map["phone"] = phone
        // Codes are sent as numbers: a wheelType of "2" is sent as 2.
        map["wheelType"] = wheelType?.toInt()
        map["undergroundFloor"] = undergroundFloor?.toInt()
        map["wheelsNotTurnType"] = wheelsNotTurnType?.toInt()
        map["skuNo"] = rescueItemBean?.skuNo
        map["images"] = dataUrl
        // Towing sends the start and end points under their own keys instead of a single
        // "location".
        map["start"] = Location(
            poiStart?.getCityName(),
            poiStart?.getAdName(),
            poiStart?.latLonPoint?.getLatitude(),
            poiStart?.getTitle(),
            poiStart?.latLonPoint?.getLongitude(),
            poiStart?.getProvinceName()
        )
        map["end"] = Location(
            poiEnd?.getCityName(),
            poiEnd?.getAdName(),
            poiEnd?.latLonPoint?.getLatitude(),
            poiEnd?.getTitle(),
            poiEnd?.latLonPoint?.getLongitude(),
            poiEnd?.getProvinceName()
        )
        val toJson = Gson().toJson(map)
        val rxBody = toJson.toRequestBody("application/json".toMediaType())
        if (mLoadViewHelper == null) {
            mLoadViewHelper = LoadViewHelper()
        }
        mLoadViewHelper?.showProgressDialog(this)
        HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(
            Api::class.java
        ).addTrailer(rxBody)?.subscribeOn(Schedulers.io())
            ?.doOnSubscribe { showLoadingView() }?.subscribeOn(AndroidSchedulers.mainThread())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doFinally { dismissLoadingView() } //不管onSuccess还是onFailure最后都会执行这里
            ?.subscribe(object : CommonObserver<MotorResponse<String?>>() {
                override fun onSuccess(response: MotorResponse<String?>?) {
                    if (response != null && response.status == 200) {
                        orderNo = response.result
                        orderDialogNew(orderTime)
                    } else {
                        inflateView(response?.message)
                    }
                }

                override fun onFailure(errorMsg: String?) {
                    inflateView(errorMsg)
                }
            })
    }

    //订单状态获取
    fun orderStatus(orderNo: String?) {
        // Called when the waiting countdown ends. It does not create mLoadViewHelper, so the
        // spinner appears only if an earlier add request created it.
        HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(
            Api::class.java
        ).orderStatus(orderNo)?.subscribeOn(Schedulers.io())
            ?.doOnSubscribe { showLoadingView() }?.subscribeOn(AndroidSchedulers.mainThread())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doFinally { dismissLoadingView() } //不管onSuccess还是onFailure最后都会执行这里
            ?.subscribe(object : CommonObserver<MotorResponse<OrderStatusBean?>>() {
                override fun onSuccess(response: MotorResponse<OrderStatusBean?>?) {
                    if (response != null && response.status == 200) {
                        orderStatusBean = response.result
                        // A status equal to orderType ("NEW") gets "0", so the waiting dialog
                        // counts from zero and then shows failure. Any other status gets "300000",
                        // which is 300 s.
                        orderTime = if (orderType == orderStatusBean?.orderStatus) "0" else "300000"
                        // Each listed status closes the current dialog and timer before opening
                        // the next one. A status not listed here leaves the current dialog as it
                        // is.
                        when (orderStatusBean?.orderStatus) {
                            "FAILURE" -> {
                                dialog?.dismiss()
                                countDownTimer?.cancel()
                                orderDialogFail()
                                return
                            }
                            "CANCELED" -> {
                                dialog?.dismiss()
                                countDownTimer?.cancel()
                                orderDialogCancel()
                                return
                            }
                            "NEW" -> {
                                dialog?.dismiss()
                                countDownTimer?.cancel()
                                orderDialogNew(orderTime)
                                return
                            }
                            "CONFIRMED" -> {
                                dialog?.dismiss()
                                countDownTimer?.cancel()
                                // BATTERY and TIRE get the plain confirmation. TRAILE gets the one
                                // listing extra fees and the total. Any other type shows nothing
                                // after the dismiss.
                                when (rescueItemBean?.type) {
                                    "BATTERY", "TIRE" -> orderDialogConfirmed1(orderTime)
                                    "TRAILE" -> orderDialogConfirmed2(
                                        orderTime,
                                        orderStatusBean?.extraFeeItem,
                                        orderStatusBean?.amount.toString()
                                    )
                                }
                                return
                            }
                            "FINISHED" -> {
                                dialog?.dismiss()
                                countDownTimer?.cancel()
                                return
                            }
                            "PAID", "IN_SERVICE" -> {
                                dialog?.dismiss()
                                countDownTimer?.cancel()
                                orderDialogPaid(orderTime)
                                return
                            }
                        }
                    } else {
                        inflateView(response?.message)
                    }
                }

                override fun onFailure(errorMsg: String?) {
                    inflateView(errorMsg)
                }
            })
    }

    //订单等待确定弹窗
    fun orderDialogNew(time: String?) {
        // Every dialog here is limited to 70% of the screen width, for example 756 px on a 1080 px
        // wide screen. Both buttons of this dialog only stop the timer.
        dialog = XPopup.Builder(this)
            .maxWidth((ScreenUtils.getScreenWidth(this) * 0.7).toInt())
            .asConfirm("等待确认订单", Html.fromHtml(
                "<font color=\"#3276FC\">剩余确定时间 " + time?.toLong()?.div(1000) + "s</font>\n" +
                        "稍后会有服务人员与您联系\n" +
                        "确认服务订单信息，请您耐心等待"
            ), "取消", "取消", {
                countDownTimer?.cancel()
            }, {
                //取消按钮
                countDownTimer?.cancel()
            }, true, R.layout.layout_dialog_common1).apply {
                show()
            }
        // With a null time no timer is created, so the dialog stays open until the user closes it.
        if (time != null) {
            // Counts down from time in 1000 ms steps. Each tick rewrites the dialog's tv_content
            // view with the seconds left.
            countDownTimer =
                CountDownTimer(time.toLong(), 1000L, dialog?.rootView?.findViewById<TextView>(R.id.tv_content)) { secondsLeft, view ->
                    view?.setText(
                        Html.fromHtml(
                            "<font color=\"#3276FC\">剩余确定时间 " + secondsLeft + "s</font>\n" +
                                    "稍后会有服务人员与您联系\n" +
                                    "确认服务订单信息，请您耐心等待"
                        )
                    )
                    // When the waiting countdown reaches 0, the order's status picks the next
                    // dialog; an order still waiting comes back with time "0" and is shown as
                    // failed. The confirmed and in-service dialogs only close at 0.
                    if (secondsLeft != null && secondsLeft.toLong() == 0L) {
                        dialog?.dismiss()
                        countDownTimer?.cancel()
                        if (time == "0") orderDialogFail() else orderStatus(orderNo)
                    }
                }
            countDownTimer?.start()
        }
    }

    //订单已确定弹窗（电池，换胎）
    fun orderDialogConfirmed1(time: String?) {
        // The confirm button opens payment. The countdown only closes the dialog at zero and
        // fetches no status.
        dialog = XPopup.Builder(this)
            .maxWidth((ScreenUtils.getScreenWidth(this) * 0.7).toInt())
            .asConfirm("订单已确认", Html.fromHtml(
                "<font color=\"#3276FC\">剩余确定时间 " + time?.toLong()?.div(1000) + "s</font>\n" +
                        "无其他附加收费项 请在5分钟内付款\n" +
                        "否则会订单会自动取消"
            ), "取消", "去支付", {
                // Payment opens only when the latest status carried an amount; otherwise the tap
                // does nothing.
                if (orderStatusBean?.amount?.toFloat()!=null) {
                    dialog?.dismiss()
                    countDownTimer?.cancel()
                    // The payment dialog receives the amount as a Float and the stored orderNo.
                    ZhifuDialog(this)
                        .setPaymentAmount(orderStatusBean?.amount!!.toFloat())
                        .setOrderId(orderNo)
                        .setOnPayResultListener { resultCode: Int, msg: String? ->
                            if (resultCode == 0) {
                                // A result code of 0 opens the in-service dialog. After a
                                // CONFIRMED status orderTime is "300000", so it counts from 300 s.
                                orderDialogPaid(orderTime)
                            }
                        }
                        .show()
                }
            }, {
                //取消按钮
                countDownTimer?.cancel()
            }, true, R.layout.layout_dialog_common1).apply { show() }
        if (time != null) {
            countDownTimer = CountDownTimer(time.toLong(), 1000L, dialog?.rootView?.findViewById<TextView>(R.id.tv_content)) { secondsLeft, view ->
                view?.setText(
                    Html.fromHtml(
                        "<font color=\"#3276FC\">剩余确定时间 " + secondsLeft + "s</font>\n" +
                                "无其他附加收费项 请在5分钟内付款\n" +
                                "否则会订单会自动取消"
                    )
                )
                // Reaching zero here only closes the dialog.
                if (secondsLeft != null && secondsLeft.toLong() == 0L) {
                    dialog?.dismiss()
                    countDownTimer?.cancel()
                }
            }
            countDownTimer?.start()
        }
    }

    //订单已确定弹窗（拖车）
    fun orderDialogConfirmed2(time: String?, extraFeeItem: List<OrderStatusExtraFeeItem?>?, totalPrice: String?) {
        // Builds one line per extra fee as name, "X", quantity, " = ¥", amount. For example, a fee
        // with quantity 2 and amount 100 becomes "…X2 = ¥100". A null list adds no lines.
        val builder = StringBuilder()
        if (extraFeeItem != null) {
            for (i in extraFeeItem.indices) {
                builder.append(extraFeeItem[i]?.name)
                builder.append("X")
                builder.append(extraFeeItem[i]?.quantity)
                builder.append(" = ¥")
                builder.append(extraFeeItem[i]?.amount)
                builder.append("\n")
            }
        }
        // The fee lines and the total sit between the countdown text and the buttons; the tick
        // callback below rebuilds the same text each second.
        dialog = XPopup.Builder(this)
            .maxWidth((ScreenUtils.getScreenWidth(this) * 0.7).toInt())
            .asConfirm("订单已确认", Html.fromHtml(
                "<font color=\"#3276FC\">剩余确定时间 " + time?.toLong()?.div(1000) + "s</font>\n" + builder + "<font color=\"#000000\">合计：" + totalPrice + "元</font>\n"
            ), "取消", "去支付", {
                if (orderStatusBean?.amount?.toFloat()!=null) {
                    dialog?.dismiss()
                    countDownTimer?.cancel()
                    // The payment result is ignored here, so no in-service dialog follows a tow
                    // payment.
                    ZhifuDialog(this)
                        .setPaymentAmount(orderStatusBean?.amount!!.toFloat())
                        .setOrderId(orderNo)
                        .setOnPayResultListener { resultCode: Int, msg: String? -> }
                        .show()
                }
            }, {
                //取消按钮
                countDownTimer?.cancel()
            }, true, R.layout.layout_dialog_common1).apply { show() }
        if (time != null) {
            countDownTimer = CountDownTimer(time.toLong(), 1000L, dialog?.rootView?.findViewById<TextView>(R.id.tv_content)) { secondsLeft, view ->
                view?.setText(
                    Html.fromHtml(
                        "<font color=\"#3276FC\">剩余确定时间 " + secondsLeft + "s</font>\n" + builder + "<font color=\"#000000\">合计：" + totalPrice + "元</font>\n"
                    )
                )
                if (secondsLeft != null && secondsLeft.toLong() == 0L) {
                    dialog?.dismiss()
                    countDownTimer?.cancel()
                }
            }
            countDownTimer?.start()
        }
    }

    //订单服务中
    fun orderDialogPaid(time: String?) {
        // Same layout as the others, but the blue line counts the service time that is left.
        dialog = XPopup.Builder(this)
            .maxWidth((ScreenUtils.getScreenWidth(this) * 0.7).toInt())
            .asConfirm("订单服务中", Html.fromHtml(
                "<font color=\"#3276FC\">服务已开始 " + time?.toLong()?.div(1000) + "s</font>\n" +
                        "您可在5分钟内免费取消，5-10分钟内取消\n" +
                        "讲收取订单金额的50%作为空驾驶费，超出10分钟取消订单不退费"
            ), "取消", "取消订单", {
                countDownTimer?.cancel()
            }, {
                //取消按钮
                countDownTimer?.cancel()
            }, true, R.layout.layout_dialog_common1).apply { show() }
        if (time != null) {
            // At zero the dialog closes; no further status is fetched.
            countDownTimer = CountDownTimer(time.toLong(), 1000L, dialog?.rootView?.findViewById<TextView>(R.id.tv_content)) { secondsLeft, view ->
                view?.setText(
                    Html.fromHtml(
                        "<font color=\"#3276FC\">服务已开始 " + secondsLeft + "s</font>\n" +
                                "您可在5分钟内免费取消，5-10分钟内取消\n" +
                                "讲收取订单金额的50%作为空驾驶费，超出10分钟取消订单不退费"
                    )
                )
                if (secondsLeft != null && secondsLeft.toLong() == 0L) {
                    dialog?.dismiss()
                    countDownTimer?.cancel()
                }
            }
            countDownTimer?.start()
        }
    }

    //订单失败弹窗
    fun orderDialogFail() {
        // Has no timer. The confirm button cancels any timer that is still held, and the cancel
        // button also closes this dialog.
        dialog = XPopup.Builder(this)
            .maxWidth((ScreenUtils.getScreenWidth(this) * 0.7).toInt())
            .asConfirm("订单失败", Html.fromHtml(
                "<font color=\"#3276FC\">剩余确定时间 0s</font>\n" +
                        "您所处位置暂无服务人员\n" +
                        "无法为您提供服务"
            ), "取消", "返回", {
                countDownTimer?.cancel()
            }, {
                //取消按钮
                dialog?.dismiss()
                countDownTimer?.cancel()
            }, true, R.layout.layout_dialog_common1).apply { show() }
    }

    //订单取消弹窗
    fun orderDialogCancel() {
        // This popup is not stored in dialog, so its cancel button dismisses whatever dialog last
        // referenced, an earlier popup. It is limited to 50% of the screen width.
        XPopup.Builder(this)
            .maxWidth((ScreenUtils.getScreenWidth(this) * 0.5).toInt())
            .asConfirm("", "订单已取消", "", "", {
                countDownTimer?.cancel()
            }, {
                //取消按钮
                dialog?.dismiss()
                countDownTimer?.cancel()
            }, true, R.layout.layout_dialog_order_cancel).apply { show() }
    }
}
