/*
 * Fixes IPresenter's type arguments to IOrderDetailsView and IOrderDetailsModel, with no members
 * of its own.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter
import top.garsanex.www.mvp.model.imodel.IOrderDetailsModel
import top.garsanex.www.mvp.view.IOrderDetailsView

interface IOrderDetailsPresenter : IPresenter<IOrderDetailsView,IOrderDetailsModel>
