package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IBuyVipModel
import top.garsanex.www.mvp.presenter.ipresenter.IBuyVipPresenter
import top.garsanex.www.mvp.view.IBuyVipView

/**
 * 购买会员
 */
class BuyVipPresenter : BasePresenter<IBuyVipView, IBuyVipModel>(), IBuyVipPresenter {}
