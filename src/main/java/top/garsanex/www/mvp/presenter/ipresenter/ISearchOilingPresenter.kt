/*
 * Fixes IPresenter's view and model types to ISearchOilingView and ISearchOilingModel, with no
 * added members.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter
import top.garsanex.www.mvp.model.imodel.ISearchOilingModel
import top.garsanex.www.mvp.view.ISearchOilingView

interface ISearchOilingPresenter : IPresenter<ISearchOilingView,ISearchOilingModel>
