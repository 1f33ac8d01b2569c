/*
 * Declares a view contract that is BaseRefreshView<String> with nothing added.
 */
package top.garsanex.www.mvp.view

import com.gardalix.base.mvp.base.BaseRefreshView

interface ISearchOilingView : BaseRefreshView<String> {

}
