package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IMyInviteModel
import top.garsanex.www.mvp.presenter.ipresenter.IMyInvitePresenter
import top.garsanex.www.mvp.view.IMyInviteView

/**
 * 我的邀请码
 */
class MyInvitePresenter : BasePresenter<IMyInviteView, IMyInviteModel>(), IMyInvitePresenter {}
