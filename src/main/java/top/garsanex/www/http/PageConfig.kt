/*
 * Holds a shared page size constant of 10.
 */
package top.garsanex.www.http

object PageConfig {
    const val pageSize = 10
}
