/*
 * Sets up location tracking and global HTTP settings for the app when the module starts. A
 * location listener turns each successful fix into a Base64 JSON string, then saves it through
 * UserUtil and puts it in the shared headers map. The same map is filled with device, version,
 * token and saved-location headers and passed to HttpUtils. The location client is configured but
 * left stopped, so fixes arrive only after startLocation is called.
 */
package top.garsanex.www

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.provider.Settings
import android.util.Log
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.gardalix.payutil.PayApplication
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.utils.Base64Utils
import top.garsanex.www.http.MotorInterceptor
import top.garsanex.www.utils.UserUtil

class MotorApplication : PayApplication() {
    /*定位对象*/
    var mLocationClient: AMapLocationClient? = null

    /*固定头信息*/
    var headers = HashMap<String, Any?>()

    /**
     * When false, successful fixes are ignored and the saved location and header keep their last
     * value.
     */
    var autoLocation = true

    override fun initModuleApp(application: Application) {
        super.initModuleApp(application)
        //接收定位
        val mLocationListener = AMapLocationListener { aMapLocation ->
            if (aMapLocation != null) {
                // A nonzero error code is only logged, and nothing stored changes.
                if (aMapLocation.errorCode == 0) {
                    if (autoLocation) {
                        // City, district and province are quoted in the JSON while latitude and
                        // longitude are raw numbers; newlines are stripped so the Base64 text fits
                        // on one header line.
                        val location = Base64Utils.encode("{\"city\":\"${aMapLocation.city}\",\"district\":\"${aMapLocation.district}\",\"latitude\":${aMapLocation.latitude},\"longitude\":${aMapLocation.longitude},\"province\":\"${aMapLocation.province}\"}").replace("\n", "")
                        // Saving it lets a later launch read it back when the headers are built
                        // below.
                        UserUtil.setLocation(this@MotorApplication, location)
                        headers["x-location"] = location
                    }
                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.errorCode + ", errInfo:"
                            + aMapLocation.errorInfo)
                }
            }
        }
        //初始化定位
        mLocationClient = AMapLocationClient(applicationContext)
        //设置定位回调监听
        mLocationClient?.setLocationListener(mLocationListener)
        //初始化定位参数
        var mLocationOption: AMapLocationClientOption? = AMapLocationClientOption()
        //设置定位场景
        mLocationOption?.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.Sport
        //设置定位模式为高精度模式
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位间隔,单位毫秒
        mLocationOption?.interval = 1000 * 60L
        //设置定位参数
        mLocationClient?.setLocationOption(mLocationOption)
        // Fixes come at 60000 ms intervals only after startLocation runs.
        stopLocation()


        // HttpUtils must be initialised before its global configuration is used.
        HttpUtils.init(this)
        HttpUtils.getInstance()
                .ConfigGlobalHttpUtils()
                .getOkHttpClientBuilder()
                .addInterceptor(MotorInterceptor())


        /*添加请求头*/
        headers["x-device-id"] = getAndroidId(this)//设备ID
        headers["x-app-version"] = "1.2"//app版本

        val token = UserUtil.getAccessToken(this)
        // With no stored token, no Authorization header is sent.
        if (token!=null && token.isNotEmpty())
        {
            headers["Authorization"] = token//令牌
        }
        // This is whatever location was saved earlier, not a fix from this launch.
        headers["x-location"] = UserUtil.getLocation(this)            //定位信息
        HttpUtils.getInstance()
                .ConfigGlobalHttpUtils()//全局配置
                .setBaseUrl("https://api.motorapp.example:8090/")//设置请求的根目录
                .setHeaders(headers)//设置请求头
                .setLog(false)//关闭日志
                .setCache(true)//开启缓存
                .setCookie(false)//关闭cooikie
                .setSslSocketFactory()//设置证书
                .setReadTimeOut(15)
                .setWriteTimeOut(15)
                .setConnectionTimeOut(15)
    }

    /**
     * On the first entry this returns an empty string; after that it returns the system
     * ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String {
        //判断是不是第一次进入
        return if (UserUtil.isFirst(this)) {
            ""
        } else {
            Settings.Secure.getString(context.contentResolver,
                    Settings.Secure.ANDROID_ID)
        }
    }

    fun stopLocation() {
        // Does nothing if the client was never created.
        mLocationClient?.stopLocation()
    }

    fun startLocation() {
        mLocationClient?.startLocation()
    }
}
