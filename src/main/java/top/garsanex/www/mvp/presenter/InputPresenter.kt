/*
 * Binds the input screen's view and model types to the shared base presenter and adds no behaviour
 * of its own.
 */
package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IInputModel
import top.garsanex.www.mvp.presenter.ipresenter.IInputPresenter
import top.garsanex.www.mvp.view.IInputView

class InputPresenter : BasePresenter<IInputView, IInputModel>(), IInputPresenter {}
