package top.garsanex.www.http.entity

import com.google.gson.annotations.SerializedName

/**
 *
 * 协议
 */

data class AgreementsBean(@SerializedName("id") val id: Long,
                          @SerializedName("title") val title: String,
                          @SerializedName("url") val url: String) {
}
