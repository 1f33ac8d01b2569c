// Plain stand-in for the Umeng share service (com.umeng.socialize), which cannot be reached here: nothing is ever shared.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/** Share-callback entry Activity: there is never a callback to handle, so it just closes. */
public class ShareCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
