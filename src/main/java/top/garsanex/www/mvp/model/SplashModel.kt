/*
 * Exposes a token refresh request as an Observable, built from the Api service on the global
 * HttpUtils configuration.
 */
package top.garsanex.www.mvp.model

import com.gardalix.base.mvp.base.BaseModel
import com.gardalix.rxhttputils.http.HttpUtils

import io.reactivex.Observable

import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.TokenEntity
import top.garsanex.www.mvp.model.imodel.ISplashModel

/**
 *每个自定义的Model都可以继承父类BaseModel也可以实现IModel接口
 *这里继承BaseModel
 */
class SplashModel : BaseModel(),ISplashModel {

    /**
     * Passes the refresh token straight to Api.refreshToken, and the caller must subscribe and
     * handle the TokenEntity result.
     */
    override fun refreshToken(refreshToken: String): Observable<MotorResponse<TokenEntity>> {
        return HttpUtils
                .getInstance()
                .ConfigGlobalHttpUtils()
                .createService(Api::class.java)
                .refreshToken(refreshToken)
    }
}
