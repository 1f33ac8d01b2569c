/*
 * Holds one invite record that Gson reads from JSON, with each property bound to the JSON key of
 * the same name.
 */
package top.garsanex.www.http.entity

import com.google.gson.annotations.SerializedName

/**
 * All six properties are non-null and immutable, and the generated equals, hashCode and copy use
 * every one of them.
 */
data class InviteBean(@SerializedName("id")
                      val id: Int,
                      @SerializedName("joinTime")
                      val joinTime: Long,
                      @SerializedName("phone")
                      val phone: String,
                      @SerializedName("profilePhoto")
                      val profilePhoto: String,
                      @SerializedName("status")
                      val status: String,
                      @SerializedName("statusName")
                      val statusName: String)
