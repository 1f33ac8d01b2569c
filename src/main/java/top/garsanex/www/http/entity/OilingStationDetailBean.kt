package top.garsanex.www.http.entity

/**
 * 油站详情的对象
 *
 */
data class OilingStationDetailBean(
        val distance: Double?,
        val energyModels: List<EnergyModel>?,
        val greaseGunVos: List<GreaseGun>?,
        val id: Long?,
        val location: Location?,
        val marketPrices: List<MarketPrice>?,
        val name: String?
)
