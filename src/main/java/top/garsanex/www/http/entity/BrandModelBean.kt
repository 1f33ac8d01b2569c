/*
 * Serializable model record whose model id is a String, not a number.
 */
package top.garsanex.www.http.entity

import java.io.Serializable

data class BrandModelBean(val carModelId: String?,
                          val iconUrl: String?,
                          val name: String?):Serializable {
}
