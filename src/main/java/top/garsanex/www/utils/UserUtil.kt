/*
 * Reads and writes the signed-in user's data (tokens with expiry times, the user record as JSON,
 * location values) and app-wide first-launch and login flags through SPUtils, and asks for the
 * coarse location permission. saveToken and clearToken also add or remove the Authorization entry
 * in MotorApplication's headers and flip the login flag, so login state, stored tokens and the
 * request header change together. clearUser combines both resets: the user record becomes "{}" and
 * the tokens are cleared.
 */
package top.garsanex.www.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.gardalix.androidpermission.AndroidPermission
import com.gardalix.androidpermission.callback.Callback
import com.gardalix.base.base.BaseApplication
import com.gardalix.base.utils.SPUtils
import com.gardalix.base.utils.ToastUtils
import top.garsanex.www.MotorApplication
import top.garsanex.www.http.entity.AreaBean
import top.garsanex.www.http.entity.LoginResult
import top.garsanex.www.http.entity.TokenEntity

object UserUtil {

    /**
     * Holds the app-wide flags: first launch and login state.
     */
    private const val FILE_NAME = "motor_file"

    /**
     * Groups the per-user values: both tokens, their expiry times, the user JSON and both location
     * entries.
     */
    private const val CURRENTUSER = "current_user"//当前用户

    /**
     * Keys are mutable vars, so reassigning one makes later reads look under a different key and
     * miss what was stored before.
     */
    var ACCESS_TOKEN = "ACCESS_TOKEN"
    var ACCESS_TOKEN_ExpiresTime = "ACCESS_TOKEN_ExpiresTime"

    var REFRESH_TOKEN = "REFRESH_TOKEN"
    var REFRESH_TOKEN_ExpiresTime = "REFRESH_TOKEN_ExpiresTime"

    var IS_FIRST = "IS_FIRST"

    var IS_LOGIN = "IS_LOGIN"
    var USER = "user"
    var LOCATION = "location"
    var LOCATION_ = "location_"


    /**
     * 保存用户信息
     */
    fun saveUser(context: Context?, result: LoginResult?) {
        // Null input returns without writing, so existing data stays; only clearUser wipes the
        // stored user.
        if (null == context || null == result) return

        setUser(context, result)
    }

    /**
     * 清理用户数据
     */
    fun clearUser(context: Context?) {
        // Passing null stores "{}" rather than removing the key, so getUser still parses an empty
        // LoginResult afterwards.
        setUser(context, null)

        clearToken(context)
    }

    /**
     * 保存token信息
     */
    fun saveToken(context: Context?, tokenEntity: TokenEntity?) {
        // Safe calls mean a missing token or refresh token is passed on as null.
        setAccessToken(context, tokenEntity?.token?.token)
        setAccessTokenExpiresTime(context, tokenEntity?.token?.expiresTime)

        setRefreshToken(context, tokenEntity?.refreshToken?.token)
        setRefreshTokenExpiresTime(context, tokenEntity?.refreshToken?.expiresTime)

        (BaseApplication.getInstance() as MotorApplication).headers["Authorization"] = tokenEntity?.token?.token
        // Sets the flag that isLogin reads, in the FILE_NAME store rather than the per-user one.
        setIsLogin(context, true)

    }

    fun clearToken(context: Context?) {
        setAccessToken(context, "")
        // The stored expiry becomes the moment of clearing, not a future time.
        setAccessTokenExpiresTime(context, System.currentTimeMillis())

        setRefreshToken(context, "")
        setRefreshTokenExpiresTime(context, System.currentTimeMillis())

        (BaseApplication.getInstance() as MotorApplication).headers.remove("Authorization")
        setIsLogin(context, false)
    }

    /**
     * 获取ACCESS_TOKEN
     */
    fun getAccessToken(context: Context?): String? {
        return SPUtils.get(context, CURRENTUSER, ACCESS_TOKEN, "") as String?
    }

    fun setAccessToken(context: Context?, token: String?) {
        SPUtils.put(context, CURRENTUSER, ACCESS_TOKEN, token)
    }

    /**
     * 获取ACCESS_TOKEN的过期时间
     */
    fun getAccessTokenExpiresTime(context: Context?): Long {
        // A missing key falls back to the current time, so an unsaved token reads as expiring now;
        // the cast needs the stored value to be a Long.
        return SPUtils.get(context, CURRENTUSER, ACCESS_TOKEN_ExpiresTime, System.currentTimeMillis()) as Long

    }

    fun setAccessTokenExpiresTime(context: Context?, time: Long?) {
        SPUtils.put(context, CURRENTUSER, ACCESS_TOKEN_ExpiresTime, time)
    }

    fun getRefreshToken(context: Context?): String? {
        return SPUtils.get(context, CURRENTUSER, REFRESH_TOKEN, "") as String?
    }

    fun setRefreshToken(context: Context?, token: String?) {
        SPUtils.put(context, CURRENTUSER, REFRESH_TOKEN, token)
    }

    fun getRefreshTokenExpiresTime(context: Context?): Long {
        return SPUtils.get(context, CURRENTUSER, REFRESH_TOKEN_ExpiresTime, System.currentTimeMillis()) as Long
    }

    fun setRefreshTokenExpiresTime(context: Context?, time: Long?) {
        SPUtils.put(context, CURRENTUSER, REFRESH_TOKEN_ExpiresTime, time)
    }


    fun getLocation(context: Context?): String? {
        // With no saved location, the built-in encoded default string is returned.
        return SPUtils.get(context, CURRENTUSER, LOCATION, "eyJjaXR5Ijoi5rex5Zyz5biCIiwiZGlzdHJpY3QiOiLljZflsbHljLoiLCJsYXRpdHVkZSI6MjIuNTMxMjIxLCJsb25naXR1ZGUiOjExMy45Mjk0MywicHJvdmluY2UiOiLlub/kuJznnIEifQ==") as String?
    }

    fun setLocation(context: Context?, location: String?) {
        // Null or empty removes the key, so the next getLocation returns the default rather than
        // an empty string.
        if (location.isNullOrEmpty()) {
            SPUtils.remove(context, CURRENTUSER, LOCATION)
        } else {
            SPUtils.put(context, CURRENTUSER, LOCATION, location)
        }
    }

    fun getAreaBean(context: Context?): AreaBean? {
        var gson = Gson()
        // An absent key yields "", which Gson parses to null, so the result is null until
        // setAreaBean has stored a value.
        val str = SPUtils.get(context, CURRENTUSER, LOCATION_, "") as String//json转化为bean bean转化为json
        return gson.fromJson(str, AreaBean::class.java)
    }

    fun setAreaBean(context: Context?, location: AreaBean?) {
        if (location == null) {
            SPUtils.remove(context, CURRENTUSER, LOCATION_)
        } else {
            var gson = Gson()
            var json = gson.toJson(location)
            SPUtils.put(context, CURRENTUSER, LOCATION_, json)
        }
    }

    fun setUser(context: Context?, loginResult: LoginResult?) {
        if (loginResult == null) {
            SPUtils.put(context, CURRENTUSER, USER, "{}")
        } else {
            val tmp = Gson().toJson(loginResult)
            SPUtils.put(context, CURRENTUSER, USER, tmp)
        }
    }

    fun getUser(context: Context?): LoginResult {
        // The "{}" default makes the result a LoginResult with default fields when nothing was
        // saved.
        var ret = SPUtils.get(context, CURRENTUSER, USER, "{}") as String?
        return Gson().fromJson(ret, LoginResult::class.java)
    }

    fun setIsFirst(context: Context?, isFirst: Boolean) {
        SPUtils.put(context, FILE_NAME, IS_FIRST, isFirst)

    }
    fun isFirst(context: Context?): Boolean {
         // Reads true until setIsFirst stores false.
         return SPUtils.get(context, FILE_NAME, IS_FIRST,true) as Boolean
    }

    fun setIsLogin(context: Context?, isLogin: Boolean) {
        SPUtils.put(context, FILE_NAME, IS_LOGIN, isLogin)

    }
    fun isLogin(context: Context?): Boolean {
        return SPUtils.get(context, FILE_NAME, IS_LOGIN,false) as Boolean
    }

    fun requestLocationPermission(activity: Activity?, run: () -> Unit) {
        // failure and nonExecution both end by calling success, so location start and run happen
        // whatever the user decides.
        val androidPermission = AndroidPermission.Buidler().with(activity).permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(object : Callback {
                    override fun success(permissionActivity: Activity?) {
                        (BaseApplication.getInstance() as MotorApplication).startLocation()
                        // run is posted to the activity's UI thread; with a null activity,
                        // location still starts but run is skipped.
                        activity?.runOnUiThread {
                            run()
                        }
                    }

                    override fun failure(permissionActivity: Activity?) {
                        // 记录用户拒绝过定位权限
                        SPUtils.put(activity, SPUtils.FILE_NAME, Manifest.permission.ACCESS_COARSE_LOCATION, false)
                        success(permissionActivity)
                    }

                    override fun nonExecution(permissionActivity: Activity?) {
                        success(permissionActivity)
                    }
                }).build()
        // When checkPermission() returns true the request runs straight away.
        if (androidPermission.checkPermission()) {
            androidPermission.execute()
        } else {
            // A stored false means the user refused before: the toast is shown and run is called
            // without asking again.
            if (SPUtils.get(activity, SPUtils.FILE_NAME, Manifest.permission.ACCESS_COARSE_LOCATION, true) == false) {
                ToastUtils.showLong(activity, "\u5efa\u8bae\u60a8\u540e\u7eed\u524d\u5f80\u624b\u673a\u5e94\u7528\u6743\u9650\u8bbe\u7f6e\u529f\u80fd\uff0c\u5f00\u542f\u6c7d\u8f66\u5b9d\u5b9a\u4f4d\u6743\u9650\uff0c\u4ee5\u4fbf\u63d0\u4f9b\u60a8\u5f53\u524d\u5c31\u8fd1\u4f4d\u7f6e\u7684\u670d\u52a1")
                run()
                return
            }
            androidPermission.execute()
        }
    }



}
