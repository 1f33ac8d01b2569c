/*
 * Declares a model contract extending IModel that declares no members.
 */
package top.garsanex.www.mvp.model.imodel

import com.gardalix.base.mvp.base.IModel

interface IVehicleModelModel : IModel {
}
