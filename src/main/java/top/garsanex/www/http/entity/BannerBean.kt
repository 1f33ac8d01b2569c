/*
 * Banner data in which every field is nullable, so any may be absent.
 */
package top.garsanex.www.http.entity

data class BannerBean(val id: Long?, val image: String?, val jumpType: Int?, val url: String?) {
}
