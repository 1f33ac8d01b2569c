/*
 * Extends BaseLoadingView<String> with three result callbacks for an SmsCode, a TokenEntity and a
 * LoginResult, each of which may arrive as null.
 */
package top.garsanex.www.mvp.view

import com.gardalix.base.mvp.base.BaseLoadingView

import top.garsanex.www.http.entity.LoginResult
import top.garsanex.www.http.entity.SmsCode
import top.garsanex.www.http.entity.TokenEntity

interface ILoginView : BaseLoadingView<String> {
    fun smsCodeSuccess(smsCode: SmsCode?)
    fun loginSuccess(token: TokenEntity?)
    fun getUserInfoSuccess(loginResult: LoginResult?)
}
