package top.garsanex.www.http.entity

/**
 * 汽车保养中的，每个订单的数据对象
 *
 */
data class OrderBean(
        val amount: String?,
        val createTime: String?,
        val icoUrl: String?,
        val orderNo: String?,
        val orderShowStatus: String?,
        val orderStatus: String?,
        val orderStatusName: String?,
        val orderType: String?,
        val orderTypeName: String?,
        val title: String?
)
