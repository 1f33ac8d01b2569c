package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IApplyRescueModel
import top.garsanex.www.mvp.presenter.ipresenter.IApplyRescuePresenter
import top.garsanex.www.mvp.view.IApplyRescueView

/**
 * 申请救援
 */
class ApplyRescuePresenter : BasePresenter<IApplyRescueView, IApplyRescueModel>(), IApplyRescuePresenter {}
