package com.gardalix.payutil

import com.gardalix.base.base.BaseApplication

/**
 * 支付模块的 Application。支付 SDK 在每次支付时由 PaymentHelper 注册，这里不需要额外初始化。
 */
open class PayApplication : BaseApplication()
