/*
 * Lets the user pick a place on a map and hands it back to the caller as a PoiItem under the "poi"
 * extra with RESULT_CODE. A one-shot location fix moves the camera. Each finished camera move, or
 * a tap on the map, starts a reverse geocode of that point. Its formatted address is written into
 * the search box and used as the keyword for a POI search, whose results replace the rows of the
 * list. Pressing the search key in the box runs the same POI search directly. initView must run
 * before initData, because initData reads the map from mMapView; the MapView is driven from the
 * activity's lifecycle callbacks.
 */
package top.garsanex.www.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.gardalix.base.base.BaseAdapter
import com.gardalix.base.utils.SoftInputUtils
import top.garsanex.www.R
import top.garsanex.www.adapter.MapAdapter
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.mvp.model.imodel.IMapModel
import top.garsanex.www.mvp.presenter.MapPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IMapPresenter
import top.garsanex.www.mvp.view.IMapView

/**
 * Registers itself as the location, reverse-geocode, map-click and POI listener. The
 * forward-geocode and single-POI callbacks are left empty, so only reverse-geocode and
 * keyword-search results change the screen.
 */
class MapActivity : MotorBaseActivity<IMapView, IMapModel, IMapPresenter>(), IMapView,
    AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener,
    AMap.OnMapClickListener, PoiSearch.OnPoiSearchListener {
    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
    }

    override fun onPoiItemSearched(item: PoiItem?, rCode: Int) {
    }

    private var aMap: AMap? = null
    private var mMapView: MapView? = null
    private var animatorSet: AnimatorSet? = null
    private var mlocationClient: AMapLocationClient? = null
    private var amapLocation: AMapLocation? = null
    private var rv: RecyclerView? = null
    /**
     * Backing list shared with mAdapter; it is cleared and refilled in place, so the adapter keeps
     * reading the same list object.
     */
    private var data: MutableList<PoiItem>? = null
    private var mAdapter: MapAdapter? = null
    /**
     * Last tapped row; when it is non-null, a back press returns it instead of closing normally.
     */
    private var poiItem: PoiItem? = null
    private var tvLocation: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        // setContentView has run initView, so mMapView is assigned here.
        mMapView?.onCreate(savedInstanceState)
    }

    override fun createPresenter(): IMapPresenter = MapPresenter()
    override fun initView() {
        super.initView()
        mMapView = findViewById(R.id.mapView)
        rv = findViewById(R.id.rv)
        rv?.layoutManager = LinearLayoutManager(this)
        data = mutableListOf()
        mAdapter = MapAdapter(data).apply {
            setMOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // position indexes data directly, because the adapter was built on this same
                    // list.
                    poiItem = data?.get(position)
                    tvLocation?.let {
                        val title = data?.get(position)?.title
                        val snippet = data?.get(position)?.snippet
                        tvLocation?.text = "当前位置：${title}（${snippet}）"
                    }

                    // The result is set on the first tap and the screen closes at once, so only
                    // one POI is ever returned.
                    setResult(RESULT_CODE, Intent().putExtra("poi", poiItem))
                    finish()
                }

            })
        }
        rv?.adapter = mAdapter
        // Only the IME search action is consumed; any other action returns false so the EditText
        // handles it as usual.
        findViewById<EditText>(R.id.editText).setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                SoftInputUtils.closeKeybord(
                    findViewById<EditText>(R.id.editText)
                )
                searchAddress(findViewById<EditText>(R.id.editText).text.toString())
                return@OnEditorActionListener true
            }
            false
        })

    }

    override fun initData() {
        aMap = mMapView?.map
        aMap?.let {
            val myLocationStyle = MyLocationStyle()//初始化定位蓝点样式类
            myLocationStyle.myLocationType(5)//连续定位、蓝点不会移动到地图中心点，并且蓝点会跟随设备移动。
            myLocationStyle.interval(2000) //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
            myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
            myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
            it.myLocationStyle = myLocationStyle
            it.isMyLocationEnabled = true// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

            it.moveCamera(CameraUpdateFactory.zoomTo(15f))// 设置地图的显示级别
            val uiSettings = it.uiSettings
            uiSettings.isZoomControlsEnabled = false// 隐藏缩放按钮
            uiSettings.isMyLocationButtonEnabled = true// 设置定位小图标
            uiSettings.isScaleControlsEnabled = true// 设置控制比例尺控件
            uiSettings.logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT// 设置logo显示位置
        }
        // A separate client with isOnceLocation set asks for a single fix, which onLocationChanged
        // uses to centre the camera.
        mlocationClient = AMapLocationClient(this)
        val mLocationOption = AMapLocationClientOption()
        mlocationClient?.setLocationListener(this)
        //设置定位模式为高精度模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mLocationOption.interval = -1000//设置定位间隔
        //设置定位参数
        mLocationOption.isOnceLocation=true
        mlocationClient?.setLocationOption(mLocationOption)
        mlocationClient?.startLocation()// 开启定位

        aMap?.setOnMapClickListener(this)
        aMap?.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(position: CameraPosition) {
                // Pulses the centre marker each time the camera settles.
                animTranslate()
                // geocoderSearch is created on first use and shared with onMapClick; its listener
                // is set again each time before a query.
                if (geocoderSearch == null)
                    geocoderSearch = GeocodeSearch(this@MapActivity)
                geocoderSearch?.apply {
                    setOnGeocodeSearchListener(this@MapActivity)
                    //latLonPoint参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                    val query = RegeocodeQuery(
                        LatLonPoint(
                            position.target.latitude,
                            position.target.longitude
                        ), 1000f, GeocodeSearch.AMAP
                    )
                    getFromLocationAsyn(query)
                }
            }

            override fun onCameraChange(position: CameraPosition?) {
            }
        })

    }
    override fun onMapClick(latLng: LatLng) {
        // Clears any overlays drawn on the map before handling the new point.
        aMap?.clear()
        val latLonPoint = LatLonPoint(latLng.latitude, latLng.longitude)
        val query = RegeocodeQuery(latLonPoint, 1000f, GeocodeSearch.AMAP)
        if (geocoderSearch == null)
            geocoderSearch = GeocodeSearch(this)
        geocoderSearch?.setOnGeocodeSearchListener(this)
        geocoderSearch?.getFromLocationAsyn(query)
        // Centres the camera on the tapped point after the geocode for that point has been
        // started.
        aMap?.moveCamera(CameraUpdateFactory.changeLatLng(latLng))


    }

    /**
     * Keyword search with no city filter, first page of up to 20 results; a new PoiSearch is built
     * for each call, and results arrive in onPoiSearched.
     */
    private fun searchAddress(key: String) {
        val query = PoiSearch.Query(key, null)
        query.pageSize = 20
        query.pageNum = 1
        val poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    private var geocoderSearch: GeocodeSearch? = null

    /**
     * 逆地理编码回调
     */
    override fun onRegeocodeSearched(result: RegeocodeResult, rCode: Int) {
        // Only rCode 1000 updates the box and the list; any other code leaves both unchanged.
        if (rCode == 1000) {
            findViewById<EditText>(R.id.editText)?.apply {
                setText(result.regeocodeAddress.formatAddress)
            }
            // The whole formatted address becomes the POI keyword, so the list shows places that
            // match that address.
            searchAddress(result.regeocodeAddress.formatAddress)


        }

    }

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        // A null result or a null pois list leaves the current rows in place; an empty list clears
        // them.
        result?.pois?.let {
            data?.clear()
            data?.addAll(it)
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 定位回调
     */
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        // A fix counts as usable only when it is non-null and its errorCode is 0.
        if (aMapLocation != null
            && aMapLocation.errorCode == 0
        ) {
            //定位成功回调信息，设置相关消息
            amapLocation = aMapLocation
            // Animates over 300 ms to the fix at zoom 15 with tilt 0 and bearing 0; the finished
            // move then leads into onCameraChangeFinish and its reverse geocode.
            aMap?.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition(
                        LatLng(
                            aMapLocation.latitude,
                            aMapLocation.longitude
                        ), 15f, 0f, 0f
                    )
                ), 300, null
            )

        } else {
            //显示错误信息ErrCode是错误码，errInfo是错误信息
            Log.e(
                "AmapError", "location Error, ErrCode:"
                        + aMapLocation?.errorCode + ", errInfo:"
                        + (aMapLocation?.errorInfo ?: null)
            );
        }
        // Reached on both success and failure, so the one-shot client is stopped and released
        // after its first callback.
        mlocationClient?.stopLocation()//停止定位后，本地定位服务并不会被销毁
        mlocationClient?.onDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen left before the first fix still holds a running client.
        mlocationClient?.onDestroy()
        mMapView?.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mMapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView?.onSaveInstanceState(outState)
    }

    /**
     * The AnimatorSet is built on the first call and only restarted afterwards. Both scale axes of
     * iv_location go 1 → 0.5 → 1 over 300 ms, a shrink-and-return pulse.
     */
    fun animTranslate() {
        if (animatorSet == null) {
            animatorSet =
                AnimatorSet()
            animatorSet?.playTogether(
                ObjectAnimator.ofFloat(
                    findViewById<AppCompatImageView>(R.id.iv_location),
                    "scaleX",
                    1f,
                    0.5f,
                    1f
                )
                    .setDuration(300),
                ObjectAnimator.ofFloat(
                    findViewById<AppCompatImageView>(R.id.iv_location),
                    "scaleY",
                    1f,
                    0.5f,
                    1f
                )
                    .setDuration(300)
            )

        }
        animatorSet?.start()
    }

    /**
     * Returns the chosen POI if one is set; otherwise the default back handling runs and no result
     * is set here.
     */
    override fun onBackPressed() {
        poiItem?.let {
            setResult(RESULT_CODE, Intent().putExtra("poi", poiItem))
            finish()
        } ?: run {
            super.onBackPressed()
        }

    }

    companion object {
        /**
         * Passed to setResult with every POI this screen returns.
         */
        const val RESULT_CODE = 200
    }
}
