/*
 * Declares presenter calls for requesting an SMS code, logging in with four nullable arguments,
 * and loading user info.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter

import top.garsanex.www.mvp.model.imodel.ILoginModel
import top.garsanex.www.mvp.view.ILoginView

interface ILoginPresenter : IPresenter<ILoginView, ILoginModel>{
    fun smsCode(phone: String?)
    fun login(androidId: String?, ticket: String?, phone: String?,code:String?)
    fun getUserInfo()
}
