/*
 * Wraps a single nullable url that Gson reads from the JSON key "url".
 */
package top.garsanex.www.http.entity

import com.google.gson.annotations.SerializedName

data class NewsBean(
        @SerializedName("url")
        val url: String?)
