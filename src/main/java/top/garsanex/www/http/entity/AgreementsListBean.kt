/*
 * Wraps the agreements JSON array, and that list may be null.
 */
package top.garsanex.www.http.entity

import com.google.gson.annotations.SerializedName

data class AgreementsListBean(@SerializedName("agreements") val agreements: List<AgreementsBean>?){

}
