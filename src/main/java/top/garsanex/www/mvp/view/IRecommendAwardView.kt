/*
 * Declares a view contract that is BaseLoadingView<String> with nothing added.
 */
package top.garsanex.www.mvp.view

import com.gardalix.base.mvp.base.BaseLoadingView

interface IRecommendAwardView : BaseLoadingView<String> {

}
