/*
 * Pairs IOrderListView with IOrderListModel through BasePresenter and implements
 * IOrderListPresenter with no members of its own.
 */
package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IOrderListModel
import top.garsanex.www.mvp.presenter.ipresenter.IOrderListPresenter
import top.garsanex.www.mvp.view.IOrderListView

class OrderListPresenter : BasePresenter<IOrderListView, IOrderListModel>(), IOrderListPresenter
