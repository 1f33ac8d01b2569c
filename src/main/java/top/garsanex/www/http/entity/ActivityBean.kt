/*
 * Holds one activity entry parsed from JSON by Gson, with each field bound to its key through
 * @SerializedName.
 */
package top.garsanex.www.http.entity

import com.google.gson.annotations.SerializedName

/**
 * All six fields are non-null types, so callers read them without null checks.
 */
data class ActivityBean(@SerializedName("activityId") val activityId: Int,
                        @SerializedName("bindCart") val bindCart: Boolean,
                        @SerializedName("image") val image: String,
                        @SerializedName("name") val name: String,
                        @SerializedName("note") val note: String,
                        @SerializedName("url") val url: String) {
}
