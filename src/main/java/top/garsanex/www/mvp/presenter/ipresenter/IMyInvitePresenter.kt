/*
 * Binds IMyInviteView and IMyInviteModel to IPresenter; it declares no members beyond the
 * inherited ones.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter
import top.garsanex.www.mvp.model.imodel.IMyInviteModel
import top.garsanex.www.mvp.view.IMyInviteView

interface IMyInvitePresenter : IPresenter<IMyInviteView,IMyInviteModel>
