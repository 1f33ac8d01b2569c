/*
 * Empty subclass that reuses DingCallBack unchanged under this app's package.
 */
package top.garsanex.www.ddshare;

import com.umeng.socialize.media.DingCallBack;

public class DDShareActivity extends DingCallBack {
}
