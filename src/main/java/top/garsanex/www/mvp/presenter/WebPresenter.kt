/*
 * Binds IWebView and IWebModel to BasePresenter and implements IWebPresenter with no added
 * members.
 */
package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IWebModel
import top.garsanex.www.mvp.presenter.ipresenter.IWebPresenter
import top.garsanex.www.mvp.view.IWebView

class WebPresenter : BasePresenter<IWebView, IWebModel>(), IWebPresenter
