/*
 * Adds no members of its own to BaseModel while declaring it implements IBrandModelModel.
 */
package top.garsanex.www.mvp.model

import com.gardalix.base.mvp.base.BaseModel

import top.garsanex.www.mvp.model.imodel.IBrandModelModel

class BrandModelModel : BaseModel(), IBrandModelModel{
}
