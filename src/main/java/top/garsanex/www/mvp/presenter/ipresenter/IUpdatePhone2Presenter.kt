/*
 * Binds IUpdatePhone2View and IUpdatePhone2Model as IPresenter's type arguments, declaring no
 * members of its own.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter
import top.garsanex.www.mvp.model.imodel.IUpdatePhone2Model
import top.garsanex.www.mvp.view.IUpdatePhone2View

interface IUpdatePhone2Presenter : IPresenter<IUpdatePhone2View, IUpdatePhone2Model>
