/*
 * Ties IOrderDetailsView and IOrderDetailsModel to BasePresenter for IOrderDetailsPresenter; with
 * no body, it assigns no model.
 */
package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IOrderDetailsModel
import top.garsanex.www.mvp.presenter.ipresenter.IOrderDetailsPresenter
import top.garsanex.www.mvp.view.IOrderDetailsView

class OrderDetailsPresenter : BasePresenter<IOrderDetailsView, IOrderDetailsModel>(), IOrderDetailsPresenter
