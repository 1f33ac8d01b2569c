package top.garsanex.www.http.entity

import java.math.BigDecimal

/**
 * 油站列表中的每个对象
 *
 */
data class OilingStationBean(
        val distance: Double?,
        val id: String?,
        val location: Location?,
        val marketPrice: BigDecimal?,
        val name: String?,
        val price: BigDecimal?,
        val productKind: Int?,
        val stationPrice: BigDecimal?
)
