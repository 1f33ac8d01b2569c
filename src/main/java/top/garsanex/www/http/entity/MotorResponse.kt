package top.garsanex.www.http.entity

/**
 * 服务端返回的外层结构，result 为数据；out 使 MotorResponse<X> 可作 MotorResponse<X?> 使用
 */
open class MotorResponse<out T> : BaseResponse() {
    var result: @UnsafeVariance T? = null
}
