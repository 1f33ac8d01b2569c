/*
 * OkHttp interceptor that rewrites every HTTP 200 reply into the backend's status envelope and
 * reacts to expired sessions. It reads the body once as a string and parses it as BaseResponse. A
 * missing or non-object body becomes a synthetic status 201 network-failure message. A status 401
 * starts either a background token refresh through Api.refreshToken or a jump to LoginActivity.
 * The returned response is rebuilt with a fresh body, because reading the original consumes it.
 */
package top.garsanex.www.http

import android.app.Activity
import com.google.gson.Gson
import com.gardalix.base.base.BaseApplication
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.LogUtils
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Objects
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import top.garsanex.www.R
import top.garsanex.www.activity.LoginActivity
import top.garsanex.www.http.entity.BaseResponse
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.TokenEntity
import top.garsanex.www.utils.UserUtil

class MotorInterceptor : Interceptor {

    private val gson = Gson()

    /**
     * Runs on the OkHttp calling thread, and an IOException from proceed propagates to the caller.
     * The 401 refresh is started but not awaited, so this call still returns the 401 envelope.
     */
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // Non-200 codes pass through untouched, so their bodies are never rewritten.
        if (response.code != 200) return response
        var responseBody = response.body
        if (responseBody == null) {
            val tmp = BaseResponse()
            tmp.status = 201
            tmp.message = Objects.requireNonNull(BaseApplication.getInstance())?.getString(R.string.network_failure)
            val content: String = Gson().toJson(tmp)
            responseBody = content.toResponseBody("application/json;charset=UTF-8".toMediaTypeOrNull())
        }
        // string() consumes the body, so from here on only rawJsonString holds the content.
        val rawJsonString = responseBody!!.string()
        // only a JSON object body is parsed; anything else is reported as a network failure
        val bean =
            if (rawJsonString.startsWith("{") && rawJsonString.endsWith("}")) {
                gson.fromJson(
                    rawJsonString,
                    BaseResponse::class.java
                )
            } else {
                BaseResponse().apply {
                    status = 201
                    message =
                        Objects.requireNonNull(BaseApplication.getInstance())?.getString(R.string.network_failure)
                }
            }
        if (bean?.status == 401) {
            val refreshToken = UserUtil.getRefreshToken(BaseApplication.getInstance())
            val refreshTokenExpiresTime = UserUtil.getRefreshTokenExpiresTime(BaseApplication.getInstance())
            // Expiry is compared as epoch milliseconds. For example, a stored 1000 with a current
            // time of 2000 counts as expired, so login opens without a refresh attempt.
            if (refreshToken.isNullOrEmpty() || refreshTokenExpiresTime <= System.currentTimeMillis()) {
                toLoginActivity()
            } else {
                // The io subscribeOn is nearest the source, so it runs the request. Results arrive
                // on the main thread, where a non-200 status or a failure sends the user to login.
                HttpUtils.getInstance().ConfigGlobalHttpUtils()
                    .createService(Api::class.java)
                    .refreshToken(refreshToken)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(Consumer<Disposable?> { LogUtils.d("accessToken 失效，刷新token") })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(Action { LogUtils.d("刷新token，完成") })
                    .subscribe(object : CommonObserver<MotorResponse<TokenEntity>>() {
                        override fun onSuccess(bean: MotorResponse<TokenEntity>?) {
                            if (bean?.status == 200) {
                                UserUtil.saveToken(BaseApplication.getInstance(), bean.result as TokenEntity)
                            } else {
                                toLoginActivity()
                            }
                        }

                        override fun onFailure(e: String?) {
                            toLoginActivity()
                        }
                    })

            }

        }
        // Status 200 keeps the raw JSON. Any other status is re-serialised from BaseResponse, so
        // only what that class holds survives.
        return if (bean?.status == 200) {
            response.newBuilder().body(rawJsonString.toResponseBody(responseBody!!.contentType())).build()
        } else {
            response.newBuilder().body(gson.toJson(bean).toResponseBody(responseBody!!.contentType())).build()
        }
    }

    /**
     * Opens LoginActivity from the first activity in the list, then finishes every non-null
     * activity the list held.
     */
    private fun toLoginActivity() {
        var activities: List<Activity?>? = BaseApplication.getActivitiesByApplication()
        if (activities != null) {
            ActivityHelper.jumpActivity(activities[0], LoginActivity::class.java, 1)
        }
        if (activities != null) {
            for (activity in activities) {
                if (activity == null) {
                    continue
                }
                activity.finish()
            }
        }
    }
}
