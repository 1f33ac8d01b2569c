/*
 * Links an order number and its supplier details to a QR code string, all of them nullable.
 */
package top.garsanex.www.http.entity

data class SettleQrCode(
    val supplierId: String?,
    val orderNo: String?,
    val supplierName: String?,
    val supplierType: String?,
    val qrCode: String?
)
