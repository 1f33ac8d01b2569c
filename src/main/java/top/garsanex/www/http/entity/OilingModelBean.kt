package top.garsanex.www.http.entity

/**
 * 价目表数据
 *
 */
data class OilingModelBean(
        val energyModels: List<EnergyModel>?,
        val energyType: String?
)
