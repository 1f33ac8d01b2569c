// Stand-in for Tiny (com.zxy.tiny): re-encodes an image file as a JPEG of the given quality, in java.io.tmpdir (the app's cache dir on Android).
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zxy.tiny.common.FileResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Tiny {
    private static final Tiny INSTANCE = new Tiny();

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public FileJob source(String path) {
        return new FileJob(path);
    }

    public static class FileCompressOptions {
        public int quality = 76;
    }

    public static class FileJob {
        private final String path;
        private FileCompressOptions options = new FileCompressOptions();

        FileJob(String path) {
            this.path = path;
        }

        public FileJob asFile() {
            return this;
        }

        public FileJob withOptions(FileCompressOptions options) {
            if (options != null) this.options = options;
            return this;
        }

        /** success is false when the source cannot be decoded or the copy cannot be written. */
        public FileResult compressSync() {
            FileResult result = new FileResult();
            Bitmap bitmap = path == null || !new File(path).isFile() ? null : BitmapFactory.decodeFile(path);
            if (bitmap == null) return result;
            File out = new File(System.getProperty("java.io.tmpdir"), "tiny-" + System.nanoTime() + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                result.success = bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, options.quality)), stream);
                if (result.success) result.outfile = out.getAbsolutePath();
            } catch (IOException e) {
                result.success = false;
            } finally {
                bitmap.recycle();
            }
            return result;
        }
    }
}
