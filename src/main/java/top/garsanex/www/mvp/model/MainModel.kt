/*
 * Supplies the main screen's user-info request as an Observable, built from the Api service on the
 * global HttpUtils configuration.
 */
package top.garsanex.www.mvp.model

import com.gardalix.base.mvp.base.BaseModel
import com.gardalix.rxhttputils.http.HttpUtils

import io.reactivex.Observable

import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.LoginResult
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.mvp.model.imodel.IMainModel

/**
 *每个自定义的Model都可以继承父类BaseModel也可以实现IModel接口
 *这里继承BaseModel  获取数据的Model层，实现{@link IMainModel}
 */
class MainModel : BaseModel(), IMainModel {
    /**
     * Creates the service anew on each call through the global configuration, the same path that
     * LoginModel.getUserInfo takes.
     */
    override fun getUserInfo(): Observable<MotorResponse<LoginResult>> {
        return HttpUtils
                .getInstance()
                .ConfigGlobalHttpUtils()
                .createService(Api::class.java)
                .getUserInfo()
    }
}
