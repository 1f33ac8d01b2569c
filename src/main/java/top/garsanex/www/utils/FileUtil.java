/*
 * Two small file helpers: a fixed picture file in app-private storage, and a GIF check on the text
 * after a path's last dot.
 */
package top.garsanex.www.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class FileUtil {

    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "motor_pic.jpg");
    }

    public static boolean isGifFile(String url) {

        if(TextUtils.isEmpty(url)) return false;
        int index = url.lastIndexOf(".");
        if (index == -1) return false;

        String suffix = url.substring(index);
        // The match is case-sensitive and looks only after the last dot, so "a.gif?x=1" is true
        // but "a.GIF" is false.
        if (suffix.contains("gif")) {
            return true;
        }
        return false;
    }
}
