package top.garsanex.www.mvp.model

import com.gardalix.base.mvp.base.BaseModel

import top.garsanex.www.mvp.model.imodel.IOrderListModel

/**
 * 订单页面--Model
 */
class OrderListModel : BaseModel(), IOrderListModel
