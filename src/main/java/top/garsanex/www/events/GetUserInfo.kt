/*
 * An empty class with no fields or members; only its type is defined.
 */
package top.garsanex.www.events

class GetUserInfo
