/*
 * Binds IOrderDetailVipView and IOrderDetailVipModel to BasePresenter and implements
 * IOrderDetailVipPresenter without adding members or assigning a model.
 */
package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IOrderDetailVipModel
import top.garsanex.www.mvp.presenter.ipresenter.IOrderDetailVipPresenter
import top.garsanex.www.mvp.view.IOrderDetailVipView

class OrderDetailVipPresenter : BasePresenter<IOrderDetailVipView, IOrderDetailVipModel>(), IOrderDetailVipPresenter
