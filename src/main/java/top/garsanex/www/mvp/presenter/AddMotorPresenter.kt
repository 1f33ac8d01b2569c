package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IAddMotorModel
import top.garsanex.www.mvp.presenter.ipresenter.IAddMotorPresenter
import top.garsanex.www.mvp.view.IAddMotorView

/**
 * 添加车辆
 */
class AddMotorPresenter : BasePresenter<IAddMotorView, IAddMotorModel>(), IAddMotorPresenter {}
