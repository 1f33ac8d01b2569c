/*
 * Holds the wx AppId as a package-private constant.
 */
package com.gardalix.payutil.utils;

class WxPayConfig {

    //移动应用 微信AppId
    static final String APP_ID = "YOUR_WX_APP_ID";
}
