/*
 * Open base for responses; both fields start null and may stay so.
 */
package top.garsanex.www.http.entity

/**
 * 服务端返回的外层结构（无数据），status 为 200 表示成功
 */
open class BaseResponse {
    var status: Int? = null
    var message: String? = null
}
