package top.garsanex.www.http.entity

/**
 * 按首字母分组的品牌
 */
data class BrandListBean(val title: String?, val data: List<Brand?>?)
