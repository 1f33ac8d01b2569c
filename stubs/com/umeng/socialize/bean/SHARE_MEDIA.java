// Plain stand-in for the Umeng share service (com.umeng.socialize), which cannot be reached here: nothing is ever shared.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, DINGTALK
}
