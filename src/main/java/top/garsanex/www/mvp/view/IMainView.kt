/*
 * Extends BaseLoadingView<String> with one callback taking a non-null LoginResult.
 */
package top.garsanex.www.mvp.view

import com.gardalix.base.mvp.base.BaseLoadingView

import top.garsanex.www.http.entity.LoginResult

interface IMainView : BaseLoadingView<String> {
    fun getUserInfoSuccess(loginResult: LoginResult)
}
