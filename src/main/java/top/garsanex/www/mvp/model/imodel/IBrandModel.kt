/*
 * Declares a model contract extending IModel with no members of its own.
 */
package top.garsanex.www.mvp.model.imodel

import com.gardalix.base.mvp.base.IModel

interface IBrandModel : IModel {
}
