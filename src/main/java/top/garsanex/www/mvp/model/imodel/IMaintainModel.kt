/*
 * Declares a model contract that inherits IModel and adds no members.
 */
package top.garsanex.www.mvp.model.imodel

import com.gardalix.base.mvp.base.IModel

interface IMaintainModel : IModel {
}
