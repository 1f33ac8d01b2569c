package top.garsanex.www.mvp.model

import com.gardalix.base.mvp.base.BaseModel

import top.garsanex.www.mvp.contract.OrderDetailMaintainContract

/**
 *每个自定义的Model都可以继承父类BaseModel也可以实现IModel接口
 *这里继承BaseModel
 */
class OrderDetailMaintainModel : BaseModel(), OrderDetailMaintainContract.IOrderDetailMaintainModel
