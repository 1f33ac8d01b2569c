/*
 * Binds IRecommendAwardView and IRecommendAwardModel to BasePresenter and fulfils
 * IRecommendAwardPresenter; it has no body, so it sets no model.
 */
package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IRecommendAwardModel
import top.garsanex.www.mvp.presenter.ipresenter.IRecommendAwardPresenter
import top.garsanex.www.mvp.view.IRecommendAwardView

class RecommendAwardPresenter : BasePresenter<IRecommendAwardView, IRecommendAwardModel>(), IRecommendAwardPresenter
