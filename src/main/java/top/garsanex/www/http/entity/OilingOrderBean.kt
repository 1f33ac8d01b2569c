package top.garsanex.www.http.entity

/**
 * 创建加油订单返回的数据对象
 *
 */
data class OilingOrderBean(
        val url: String?,
        val orderNo: String?,
)
