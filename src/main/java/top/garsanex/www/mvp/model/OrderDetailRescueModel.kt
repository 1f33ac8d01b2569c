package top.garsanex.www.mvp.model

import com.gardalix.base.mvp.base.BaseModel

import top.garsanex.www.mvp.contract.OrderDetailRescueContract

/**
 * 救援订单详情页面--Model
 */
class OrderDetailRescueModel : BaseModel(), OrderDetailRescueContract.IOrderDetailRescueModel
