// Plain stand-in for the Umeng share service (com.umeng.socialize), which cannot be reached here: nothing is ever shared.
package com.umeng.socialize;

import android.content.Context;

/** Initialisation of the share service: only remembers the app key. */
public final class UMShareAPI {
    private static String appKey;

    private UMShareAPI() {
    }

    public static void init(Context context, String key) {
        appKey = key;
    }
}
