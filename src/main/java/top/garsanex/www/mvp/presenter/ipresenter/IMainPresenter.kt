/*
 * Declares a presenter bound to IMainView and IMainModel that adds one call, getUserInfo.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter

import top.garsanex.www.mvp.model.imodel.IMainModel
import top.garsanex.www.mvp.view.IMainView

interface IMainPresenter : IPresenter<IMainView,IMainModel>{
    fun getUserInfo()
}
