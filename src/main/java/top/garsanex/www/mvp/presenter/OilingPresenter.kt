package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IOilingModel
import top.garsanex.www.mvp.presenter.ipresenter.IOilingPresenter
import top.garsanex.www.mvp.view.IOilingView

/**
 * 加油
 */
class OilingPresenter : BasePresenter<IOilingView, IOilingModel>(), IOilingPresenter {
}
