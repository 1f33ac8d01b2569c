/*
 * Lets the user choose images, or images and videos, through the system content picker. It copies
 * each chosen item into a folder under the app cache and reports the local paths with their pixel
 * sizes. pick registers a one-off result launcher under a unique key and launches the picker; on
 * the result it keeps at most maxSize URIs and copies them on a worker thread. Every exit runs
 * through finish, which sends one of success, cancel or error and then onFinish. The background
 * path hops back to the main looper before calling it.
 */
package com.gardalix.imagepicker

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.gardalix.imagepicker.bean.ImageInfo
import com.gardalix.imagepicker.callback.IHandlerCallBack
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * 选图：打开系统的 ACTION_GET_CONTENT，把选中的文件复制到应用缓存目录，
 * 以 ImageInfo（本地路径与宽高）回调 IHandlerCallBack（在主线程）。
 * 需要 androidx 的 ComponentActivity（AppCompatActivity 即可），否则回调 onError。
 */
object ImagePicker {

    /**
     * Makes each registry key unique, so several pick calls can hold launchers at the same time
     * without clashing; the first call gets key suffix 1.
     */
    private val requests = AtomicInteger()

    /**
     * @param maxSize 最多选几个（多选时超出的部分丢弃）；不大于 0 时直接取消
     * @param includeVideo true 时图片和视频都可以选，false 时只能选图片
     */
    @JvmStatic
    fun pick(activity: Activity, maxSize: Int, includeVideo: Boolean, callback: IHandlerCallBack) {
        callback.onStart()
        // A non-positive limit is reported as a cancellation, not an error; onStart has already
        // been sent.
        if (maxSize <= 0) return finish(callback, null, cancelled = true)
        // activityResultRegistry exists only on ComponentActivity; a plain Activity ends in
        // onError.
        val owner = activity as? ComponentActivity ?: return finish(callback, null, cancelled = false)
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).apply {
            if (includeVideo) {
                type = "*/*"
                putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
            } else {
                type = "image/*"
            }
            // Multiple selection is only requested when more than one item may be kept; with
            // maxSize 1 a single item is asked for.
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSize > 1)
        }
        // Declared before register so the result lambda can unregister its own launcher; this
        // register overload takes no lifecycle owner, so the lambda and the launch-failure path
        // unregister it themselves.
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = owner.activityResultRegistry.register(
            "com.gardalix.imagepicker#" + requests.incrementAndGet(),
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher?.unregister()
            // Picks beyond the limit are dropped: with maxSize 3 and five files chosen, only the
            // first three URIs are copied. A non-OK result code gives an empty list.
            val uris = if (result.resultCode == Activity.RESULT_OK) uris(result.data).take(maxSize) else emptyList()
            // Nothing chosen, or the picker backed out of, counts as cancel.
            if (uris.isEmpty()) return@register finish(callback, null, cancelled = true)
            // The worker uses the application context for the content resolver and the cache dir.
            val context = owner.applicationContext
            val main = Handler(Looper.getMainLooper())
            // Copying runs off the main thread; an exception on any file makes the whole batch
            // null, which finish reports as onError, and files copied before it stay in the cache.
            Thread {
                val infos = try {
                    uris.mapIndexed { i, uri -> copy(context, uri, i) }
                } catch (e: Exception) {
                    null
                }
                // Results are posted to the main looper, so on this path the callback also runs on
                // the main thread.
                main.post { finish(callback, infos, cancelled = false) }
            }.start()
        }
        try {
            launcher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            // No app can handle GET_CONTENT: drop the registration and report an error.
            launcher.unregister()
            finish(callback, null, cancelled = false)
        }
    }

    /** infos 不为空时成功；否则取消或出错。最后都调用 onFinish。 */
    private fun finish(callback: IHandlerCallBack, infos: List<ImageInfo>?, cancelled: Boolean) {
        when {
            infos != null -> callback.onSuccess(infos)
            cancelled -> callback.onCancel()
            else -> callback.onError()
        }
        // onFinish comes last in every branch and gets an empty list, never null, when nothing
        // succeeded.
        callback.onFinish(infos ?: emptyList())
    }

    private fun uris(data: Intent?): List<Uri> {
        data ?: return emptyList()
        val clip = data.clipData
        // Multi-select results arrive in clipData, and items without a URI are skipped; without
        // clipData the single data URI is used if present.
        if (clip != null) return (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri }
        return listOfNotNull(data.data)
    }

    /** 把 uri 的内容复制到缓存目录，并读出宽高。 */
    private fun copy(context: Context, uri: Uri, index: Int): ImageInfo {
        val resolver = context.contentResolver
        val mime = resolver.getType(uri)
        // The extension comes from the resolver's MIME type; a missing or unmapped MIME type falls
        // back to jpg.
        val ext = mime?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) } ?: "jpg"
        val dir = File(context.cacheDir, "imagepicker").apply { mkdirs() }
        // Millisecond time plus the item index keeps names apart within one batch, e.g.
        // <millis>_0.png and <millis>_1.png for two items copied in the same millisecond.
        val file = File(dir, "${System.currentTimeMillis()}_$index.$ext")
        (resolver.openInputStream(uri) ?: throw IllegalStateException("cannot open $uri")).use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        // Only MIME types starting with video/ are measured from media metadata; everything else,
        // including an unknown type, is measured as a bitmap.
        return if (mime?.startsWith("video/") == true) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.absolutePath)
                // Missing or non-numeric metadata gives 0; if the file cannot be opened at all,
                // the catch below still returns the path with 0 by 0.
                val w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0
                val h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
                ImageInfo(file.absolutePath, w, h)
            } catch (e: RuntimeException) {
                ImageInfo(file.absolutePath, 0, 0)
            } finally {
                retriever.release()
            }
        } else {
            // inJustDecodeBounds reads only the header, so no pixels are allocated; decodeFile
            // returns null here and the size lands in options.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, options)
            // outWidth and outHeight are -1 when the file cannot be decoded; clamping turns that
            // into 0, the unknown size.
            ImageInfo(file.absolutePath, maxOf(options.outWidth, 0), maxOf(options.outHeight, 0))
        }
    }
}
