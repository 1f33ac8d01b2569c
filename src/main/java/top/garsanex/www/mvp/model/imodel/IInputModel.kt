/*
 * Declares a model contract extending IModel without adding any members.
 */
package top.garsanex.www.mvp.model.imodel

import com.gardalix.base.mvp.base.IModel

interface IInputModel : IModel {
}
