/*
 * Carries one order's details with every field nullable, including optional nested items for
 * maintenance, refuelling, rescue and substitute driving.
 */
package top.garsanex.www.http.entity

import java.io.Serializable

/**
 * Implements Serializable, so any non-null nested item must also be serializable when the order is
 * written.
 */
data class OrderDetails(
    val amount: String?,
    val createTime: String?,
    val maintainItem: MaintainItem?,
    val orderNo: String?,
    val orderStatus: String?, //订单状态
    val orderStatusName: String?, //订单状态描述
    val orderType: String?,
    val payMethod: String?,
    val refuelItem: RefuelItem?,
    val rescueItem: RescueItem?,
    val substituteDrivingItem: SubstituteDrivingItem?,
    val title: String?,
    val refundAmount: String?, //退款金额
    val icoUrl: String?, //订单状态图标地址
    val refundStatus: String?
) : Serializable
