/*
 * Bundles nine required String values into one immutable value that is compared field by field.
 */
package top.garsanex.www.http.entity

data class StsBean(
    val accessKeyId: String,
    val accessKeySecret: String,
    val bucket: String,
    val domain: String,
    val endpoint: String,
    val expiration: String,
    val fileName: String,
    val regionId: String,
    val securityToken: String
)
