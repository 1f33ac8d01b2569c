/*
 * Holds one listed item's name, prices, distance, phone, note, skus and location. Every field may
 * be null except vip.
 */
package top.garsanex.www.http.entity

data class HomeItem(
    val distance: String?,
    val id: String?,
    val location: Location?,
    val marketPrice: String?,
    val name: String?,
    val note: String?,
    val phone: String?,
    val price: String?,
    val rescueType: String?,
    val skuNo: String?,
    val vip: Boolean,
    val icon:String?
) {
    override fun toString(): String {
        // The location is printed through Location's own toString.
        return "HomeItem(distance=$distance, id=$id, location=$location, marketPrice=$marketPrice, name=$name, note=$note, phone=$phone, price=$price, rescueType=$rescueType, skuNo=$skuNo, vip=$vip, icon=$icon)"
    }
}
