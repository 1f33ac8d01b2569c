/*
 * Empty subclass that reuses ShareCallbackActivity unchanged under this app's package.
 */
package top.garsanex.www.apshare;

import com.umeng.socialize.media.ShareCallbackActivity;

public class ShareEntryActivity extends ShareCallbackActivity {

}
