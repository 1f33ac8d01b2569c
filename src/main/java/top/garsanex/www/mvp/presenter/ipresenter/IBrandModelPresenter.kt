package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter

import top.garsanex.www.mvp.model.imodel.IBrandModelModel
import top.garsanex.www.mvp.view.IBrandModelView

/**
 * @title 车品牌列表
 */

interface IBrandModelPresenter : IPresenter<IBrandModelView, IBrandModelModel>
