/*
 * Declares a model contract that only inherits IModel, adding nothing.
 */
package top.garsanex.www.mvp.model.imodel

import com.gardalix.base.mvp.base.IModel

interface IMyInviteModel : IModel {
}
