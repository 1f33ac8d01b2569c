/*
 * Declares the presenter contract for IInputView and IInputModel and adds no methods beyond
 * IPresenter.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter

import top.garsanex.www.mvp.model.imodel.IInputModel
import top.garsanex.www.mvp.view.IInputView

interface IInputPresenter : IPresenter<IInputView, IInputModel> {
}
