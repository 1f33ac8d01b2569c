/*
 * Gives models an open onDestroy that calls IModel's empty default.
 */
package com.gardalix.base.mvp.base

/**
 * Model基类
 */
open class BaseModel : IModel {

    override fun onDestroy() {
        super.onDestroy()
    }
}
