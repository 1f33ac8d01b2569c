/*
 * Pairs an SMS code with its ticket, and unlike the other entities both values are non-null.
 */
package top.garsanex.www.http.entity

data class SmsCode(val code: String, val ticket: String)
