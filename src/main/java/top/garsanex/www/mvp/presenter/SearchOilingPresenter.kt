/*
 * Ties ISearchOilingView and ISearchOilingModel to BasePresenter for ISearchOilingPresenter, with
 * no body and no model assigned.
 */
package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.ISearchOilingModel
import top.garsanex.www.mvp.presenter.ipresenter.ISearchOilingPresenter
import top.garsanex.www.mvp.view.ISearchOilingView

class SearchOilingPresenter : BasePresenter<ISearchOilingView, ISearchOilingModel>(), ISearchOilingPresenter
