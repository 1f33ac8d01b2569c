/*
 * Declares a model contract that inherits IModel and declares no members.
 */
package top.garsanex.www.mvp.model.imodel

import com.gardalix.base.mvp.base.IModel

interface IBrandModelModel : IModel {
}
