/*
 * Binds IRecommendAwardView and IRecommendAwardModel as IPresenter's view and model types,
 * declaring nothing more.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter
import top.garsanex.www.mvp.model.imodel.IRecommendAwardModel
import top.garsanex.www.mvp.view.IRecommendAwardView

interface IRecommendAwardPresenter : IPresenter<IRecommendAwardView,IRecommendAwardModel>
