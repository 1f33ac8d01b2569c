/*
 * Holds seven optional fields: newbie is a nullable Boolean and the rest are Strings.
 */
package top.garsanex.www.http.entity

data class VipBean(
    val effectivityMonths: String?,
    val marketPrice: String?,
    val name: String?,
    val price: String?,
    val skuNo: String?,
    val newbie: Boolean?,
    val newbiePrice: String?
)
