/*
 * Java-serializable record in which only maintainAmount and storeVo may be null.
 */
package top.garsanex.www.http.entity

import java.io.Serializable

data class MaintainItem(
    val maintainAmount: String?,
    val note: String,
    val qrCode: String,
    val skuNo: String,
    val storeVo: Store?,
    val phone: String
) : Serializable
