/*
 * Serializable brand record whose three fields are all nullable.
 */
package top.garsanex.www.http.entity

import java.io.Serializable

data class Brand(val brandId: Long?, val iconUrl: String?, val name: String?):Serializable {
}
