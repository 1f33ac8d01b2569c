/*
 * Binds IUpdatePhone2View and IUpdatePhone2Model to BasePresenter and implements
 * IUpdatePhone2Presenter without adding members or setting a model.
 */
package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IUpdatePhone2Model
import top.garsanex.www.mvp.presenter.ipresenter.IUpdatePhone2Presenter
import top.garsanex.www.mvp.view.IUpdatePhone2View

class UpdatePhone2Presenter : BasePresenter<IUpdatePhone2View, IUpdatePhone2Model>(), IUpdatePhone2Presenter
