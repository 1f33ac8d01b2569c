/*
 * Binds IOrderDetailVipView and IOrderDetailVipModel as IPresenter's view and model types, adding
 * no members.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter
import top.garsanex.www.mvp.model.imodel.IOrderDetailVipModel
import top.garsanex.www.mvp.view.IOrderDetailVipView

interface IOrderDetailVipPresenter : IPresenter<IOrderDetailVipView,IOrderDetailVipModel>
