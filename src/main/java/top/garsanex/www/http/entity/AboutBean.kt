package top.garsanex.www.http.entity

import com.google.gson.annotations.SerializedName

/**
 * 关于我们
 */
data class AboutBean(@SerializedName("info") val info: String,
                     @SerializedName("logoUrl") val logoUrl: String,
                     @SerializedName("serviceTel") val serviceTel: String,
                     @SerializedName("wechatOfficial") val wechatOfficial: String) {
}
