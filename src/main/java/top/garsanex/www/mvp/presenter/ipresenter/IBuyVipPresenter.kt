/*
 * Declares the presenter contract for IBuyVipView and IBuyVipModel and adds no methods beyond
 * IPresenter.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter

import top.garsanex.www.mvp.model.imodel.IBuyVipModel
import top.garsanex.www.mvp.view.IBuyVipView

interface IBuyVipPresenter : IPresenter<IBuyVipView, IBuyVipModel> {
}
