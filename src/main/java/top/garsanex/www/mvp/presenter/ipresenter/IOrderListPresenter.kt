/*
 * Pairs IOrderListView with IOrderListModel through IPresenter; the interface adds no further
 * members.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter
import top.garsanex.www.mvp.model.imodel.IOrderListModel
import top.garsanex.www.mvp.view.IOrderListView

interface IOrderListPresenter : IPresenter<IOrderListView,IOrderListModel>
