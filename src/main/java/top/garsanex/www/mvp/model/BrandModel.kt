/*
 * Adds no members of its own to BaseModel while declaring it implements IBrandModel.
 */
package top.garsanex.www.mvp.model

import com.gardalix.base.mvp.base.BaseModel

import top.garsanex.www.mvp.model.imodel.IBrandModel

class BrandModel : BaseModel(), IBrandModel{
}
