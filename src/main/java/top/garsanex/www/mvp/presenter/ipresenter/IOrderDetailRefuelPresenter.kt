/*
 * Binds IOrderDetailRefuelView and IOrderDetailRefuelModel as IPresenter's view and model types,
 * adding no members.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter
import top.garsanex.www.mvp.model.imodel.IOrderDetailRefuelModel
import top.garsanex.www.mvp.view.IOrderDetailRefuelView

interface IOrderDetailRefuelPresenter : IPresenter<IOrderDetailRefuelView,IOrderDetailRefuelModel>
