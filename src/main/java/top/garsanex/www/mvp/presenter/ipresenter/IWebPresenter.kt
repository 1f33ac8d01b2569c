/*
 * Declares the presenter contract pairing IWebView with IWebModel, adding no members.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter

import top.garsanex.www.mvp.model.imodel.IWebModel
import top.garsanex.www.mvp.view.IWebView

interface IWebPresenter : IPresenter<IWebView, IWebModel> {

}
