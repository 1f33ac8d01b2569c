/*
 * Pairs IUpdatePhoneView with IUpdatePhoneModel through IPresenter; the interface adds no further
 * members.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter
import top.garsanex.www.mvp.model.imodel.IUpdatePhoneModel
import top.garsanex.www.mvp.view.IUpdatePhoneView

interface IUpdatePhonePresenter : IPresenter<IUpdatePhoneView,IUpdatePhoneModel>
