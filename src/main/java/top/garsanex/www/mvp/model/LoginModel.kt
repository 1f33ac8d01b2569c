/*
 * Builds the login-related network calls and returns each one as an Observable from an Api
 * service. The SMS-code and user-info calls build their service from the global HttpUtils
 * configuration. Login first makes sure the global client has a MotorInterceptor. It then builds a
 * separate single-instance service that carries the device, app-version and SMS-ticket headers.
 * The class keeps no state between calls.
 */
package top.garsanex.www.mvp.model

import com.gardalix.base.mvp.base.BaseModel
import com.gardalix.rxhttputils.http.HttpUtils

import io.reactivex.Observable

import okhttp3.RequestBody

import top.garsanex.www.http.Api
import top.garsanex.www.http.MotorInterceptor
import top.garsanex.www.http.entity.LoginResult
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.SmsCode
import top.garsanex.www.http.entity.TokenEntity
import top.garsanex.www.mvp.model.imodel.ILoginModel

/**
 *每个自定义的Model都可以继承父类BaseModel也可以实现IModel接口
 *这里继承BaseModel
 */
class LoginModel : BaseModel(), ILoginModel {

    /**
     * 发送验证码
     */
    override fun smsSend(requestBody: RequestBody): Observable<MotorResponse<SmsCode>> {
        // Uses the global configuration rather than the separate one that login builds.
        return HttpUtils
                .getInstance()
                .ConfigGlobalHttpUtils()
                .createService(Api::class.java)
                .smsSend(requestBody)
    }

    /**
     * 登录
     */
    override fun login(androidId: String, ticket: String, requestBody: RequestBody): Observable<MotorResponse<TokenEntity>> {
        // This adds MotorInterceptor to the global client builder unless it already has one (app
        // start adds it), before the separate service below is built.
        val globalBuilder = HttpUtils
                .getInstance()
                .ConfigGlobalHttpUtils()
                .getOkHttpClientBuilder()
        // The check keeps repeated login calls from adding another MotorInterceptor each time.
        if (globalBuilder.interceptors().none { it is MotorInterceptor }) globalBuilder.addInterceptor(MotorInterceptor())

        //使用单独配置创建Service
        val map: MutableMap<String, Any> = HashMap()
        // The device id and SMS ticket come straight from the caller and are not checked here.
        map["x-device-id"] = androidId
        map["x-app-version"] = "1.2"
        map["sms-ticket"] = ticket

        // Unlike the other calls, login uses its own configuration: a fixed base URL, 15 for each
        // timeout, and logging, caching and cookies switched off.
        val api = HttpUtils
                .getInstance()
                .ConfigSingleInstance()
                .setBaseUrl("https://api.carservice.example/")
                .setHeaders(map) //添加头信息
                .setLog(false)
                .setCache(false)
                .setCookie(false)
                .setSslSocketFactory()
                .setReadTimeOut(15)
                .setWriteTimeOut(15)
                .setConnectionTimeOut(15)
                .createService(Api::class.java)

        // The request goes through the single-instance service, so it carries the three headers
        // set above.
        return api.login(requestBody)
    }

    /**
     * 登陆成功下获取用户信息
     */
    override fun getUserInfo(): Observable<MotorResponse<LoginResult>> {
        return HttpUtils
                .getInstance()
                .ConfigGlobalHttpUtils()
                .createService(Api::class.java)
                .getUserInfo()
    }


}
