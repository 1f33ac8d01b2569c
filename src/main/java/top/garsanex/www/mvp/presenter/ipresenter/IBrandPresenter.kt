package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter

import top.garsanex.www.mvp.model.imodel.IBrandModel
import top.garsanex.www.mvp.view.IBrandView

/**
 * @title 车品牌列表
 */

interface IBrandPresenter : IPresenter<IBrandView, IBrandModel>
