// Plain stand-in for the Umeng share service (com.umeng.socialize), which cannot be reached here: nothing is ever shared.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
