/*
 * Wraps one page of results of type T with paging counts; data may be null.
 */
package top.garsanex.www.http.entity

data class PageBean<T>(
        val currentPage: Int,
        val data: List<T>?,
        val pageSize: Int,
        val totalPage: Int,
        val totalSize: Int
)
