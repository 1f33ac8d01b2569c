/*
 * Uploads local image and video files to an OSS bucket and returns their public URLs through a
 * Result callback. The first instance builds one shared OSS client, whose credential provider
 * fetches temporary STS tokens from the app's backend. Each upload method compresses still images
 * with Tiny, then uploads the files one at a time on a new worker thread. Each object key is built
 * from the media type, the pixel size and a random UUID. Outcomes arrive on the main thread: the
 * full URL list after the last file, or an error at the first failure.
 */
package top.garsanex.www.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.gardalix.base.base.BaseApplication;
import com.gardalix.base.utils.FileUtils;
import com.gardalix.base.utils.LoadViewHelper;
import com.gardalix.imagepicker.bean.ImageInfo;
import com.gardalix.imagepicker.utils.NullUtill;
import com.gardalix.imagepicker.utils.ToastUtil;
import com.gardalix.rxhttputils.http.HttpUtils;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.common.FileResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

import top.garsanex.www.R;
import top.garsanex.www.http.Api;
import top.garsanex.www.http.entity.MotorResponse;
import top.garsanex.www.http.entity.StsBean;

/**
 * 功   能: oss上传图片和视频控制类
 */
public class OssService {
    /**
     * Shared by every instance. The first constructor call creates it and later calls reuse it, so
     * the endpoint and credential settings are fixed once it is built.
     */
    private static OSS mOss;
    /**
     * Read once at class load. The system property named by HttpUtils.BACKEND_URL_PROPERTY
     * overrides the built-in endpoint, so setting that property later has no effect on the client.
     */
    private static String OSS_ENDPOINT = System.getProperty(HttpUtils.BACKEND_URL_PROPERTY, "https://oss-cn-beijing.aliyuncs.com");
    private static String mBucket = "car-lovely";
    /**
     * Prefix for the returned URLs. Its trailing slash joins directly with the object keys, which
     * start with "garsanex/".
     */
    private static String oss_host = "https://car-lovely.oss-accelerate.aliyuncs.com/";
    /**
     * Progress dialog helper for this instance. The constructor creates it, and every outcome
     * reported to Result dismisses it on the main thread.
     */
    private LoadViewHelper loadViewHelper;

    public OssService() {
        // Only the first instance builds the client; this null check is what keeps the shared
        // client from being replaced.
        if (mOss == null) {
            OSSFederationCredentialProvider credentialProvider =
                    new OSSFederationCredentialProvider() {
                        // Retrofit's execute() below is a blocking call, so this token fetch must
                        // not be reached from the main thread.
                        @Override
                        public OSSFederationToken getFederationToken() throws ClientException {
                            //从服务器获取一个有时效的身份token，返回OSSFederationToken对象
                            try {
                                // Passes "garsanex/", the same prefix that every object key built
                                // below starts with.
                                Call<MotorResponse<StsBean>> stsCall = HttpUtils.getInstance()
                                        .ConfigGlobalHttpUtils()
                                        .createService(Api.class)
                                        .sts("garsanex/");

                                Response<MotorResponse<StsBean>> response = stsCall.execute();

                                // Two checks must pass: the HTTP status must be 200, and the
                                // body's own status field must also be 200 with a non-null result;
                                // anything else throws ClientException.
                                if (response.code() == HttpURLConnection.HTTP_OK) {
                                    MotorResponse<StsBean> body = response.body();
                                    if (body != null && body.getStatus() != null && body.getStatus() == HttpURLConnection.HTTP_OK && body.getResult() != null) {
                                        return new OSSFederationToken(body.getResult().getAccessKeyId(),
                                                body.getResult().getAccessKeySecret(),
                                                body.getResult().getSecurityToken(),
                                                body.getResult().getExpiration());
                                    } else {
                                        throw new ClientException("Can not get a federation token!");
                                    }
                                } else {
                                    throw new ClientException("Can not get a federation token!");
                                }
                            } catch (IOException e) {
                                // An IOException is only logged; control then falls through to the
                                // throw below, so the caller still gets a ClientException.
                                e.printStackTrace();
                            }
                            throw new ClientException("Can not get a federation token!");
                        }
                    };

            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
            conf.setSocketTimeout(15 * 1000); // socket超时15秒
            conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
            conf.setMaxErrorRetry(2); // 失败后重试的次数2次
            // getAuthority() keeps only the host and port of the endpoint URL and drops the scheme
            // and path, which is the form a Host header takes.
            conf.setIpWithHeader(java.net.URI.create(OSS_ENDPOINT).getAuthority()); // 终端节点为IP时的Host头

            mOss = new OSSClient(BaseApplication.Companion.getInstance(), OSS_ENDPOINT, credentialProvider, conf);
        }

        if (loadViewHelper == null) {
            loadViewHelper = new LoadViewHelper();
        }
    }

    /**
     * Uploads each path and, on the main thread, passes the URLs to result in input order through
     * get, or reports the first failure through onBusinessError, then calls onFinish. The caller's
     * list is modified, because compressed image paths replace the originals. A null or empty list
     * returns at once with no callback, so onFinish never fires in that case.
     */
    public void asyncPutImage(Context context, boolean isShowDialog, List<String> path, Result<MotorResponse<List<String>>> result) {

        if (NullUtill.isEmpty(path)) return;

        if (isShowDialog) {
            if (loadViewHelper == null) {
                loadViewHelper = new LoadViewHelper();
            }
            // Shown on the caller's thread before the worker starts, so when a dialog is requested
            // this method should be called from the main thread.
            loadViewHelper.showProgressDialog(context, "");
        }

        // A plain thread does the compression and the blocking uploads, and results are posted
        // back through RxJava, so this method returns immediately.
        new Thread(() -> {

            // Compression runs on the worker, before the uploads, so the caller's thread is not
            // held. Video and GIF files are skipped. On success the caller's list entry is
            // replaced with the compressed file path.
            if(!NullUtill.isEmpty(path)){
                for (int i = 0; i < path.size(); i++) {
                    if(!FileUtils.INSTANCE.isVideoFile(path.get(i))&& !FileUtil.isGifFile(path.get(i))) {
                        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                        options.quality = 88;
                        // compressSync blocks until it finishes. If fileResult.success is false,
                        // the original path stays in the list and is uploaded as is.
                        FileResult fileResult = Tiny.getInstance().source(path.get(i)).asFile().withOptions(options).compressSync();
                        if (fileResult.success) {
                            path.set(i, fileResult.outfile);
                        }
                    }
                }
            }

            List<String> list = new ArrayList<>(path.size());
            for (int index = 0; index < path.size(); index++) {

                String file_path = path.get(index);
                File file = new File(file_path);

                boolean isVideo = FileUtils.INSTANCE.isVideoFile(file.getAbsolutePath());

                String width = "";
                String height = "";

                // Only images get pixel sizes. Videos keep empty width and height strings, which
                // the key builder never uses for them.
                if (!isVideo) {
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    // decodeFile fills outWidth and outHeight in op, and the returned bitmap is
                    // not kept. If the file cannot be decoded, Android sets both to -1 and the
                    // folder becomes "-1--1".
                    BitmapFactory.decodeFile(file_path, op);// op中包含了图片的分辨率以及宽高信息
                    height = String.valueOf(op.outHeight);
                    width = String.valueOf(op.outWidth);
                }

                String fileName = file.getName();
                int dotIndex = fileName.lastIndexOf(".");
                // With no dot in the name, the suffix becomes the whole name, so "photo" yields a
                // key ending in "<uuid>photo".
                if (dotIndex == -1) {
                    dotIndex = 0;
                }

                String suffix = fileName.substring(dotIndex);
                // Key layout is width first, then height. For example, a 1080x1920 "a.jpg" gives
                // "garsanex/images/1080-1920/<uuid>.jpg", and videos get
                // "garsanex/video/<uuid>.mp4".
                StringBuilder builder = new StringBuilder();
                builder.append("garsanex").append("/");
                if (isVideo) {
                    builder.append("video/");
                } else {
                    builder.append("images/");
                    builder.append(width).append("-").append(height).append("/");
                }

                // The random UUID keeps keys distinct even when the same file, or two files of the
                // same size, are uploaded.
                builder.append(UUID.randomUUID().toString()).append(suffix);

                PutObjectRequest put = new PutObjectRequest(mBucket, builder.toString(), file.getAbsolutePath());
                put.setCRC64(OSSRequest.CRC64Config.YES); // 设置开启CRC校验

                try {
                    // putObject is synchronous, so files go up strictly one after another and the
                    // next upload starts only after this one returns.
                    mOss.putObject(put);
                    // Uploads are sequential and any failure returns, so list.size() equals index
                    // here; add(index, ...) therefore appends, and the URLs stay in input order.
                    list.add(index, oss_host + builder.toString());

                    // Results are delivered only after the last file succeeds; for three paths,
                    // that happens when index is 2.
                    if (index == path.size() - 1) {
                        // observeOn moves the subscriber onto the main thread, where the callbacks
                        // and the dialog dismissal run; subscribeOn only affects the emission of
                        // the already-built list.
                        Observable.just(list)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(strings -> {
                                    MotorResponse<List<String>> response = new MotorResponse<>();
                                    response.setStatus(200);
                                    response.setMessage("上传成功");
                                    response.setResult(list);
                                    // On success the caller sees get, then onFinish, and then the
                                    // dialog is dismissed.
                                    result.get(response);
                                    result.onFinish();
                                    loadViewHelper.dismissProgressDialog();
                                });
                        // Returns so that the failure report after the loop is not also sent.
                        return;
                    }
                } catch (ClientException | ServiceException e) {
                    // The first failed file stops the whole batch. Files already uploaded stay in
                    // the bucket but their URLs are dropped, and later files are not attempted.
                    e.printStackTrace();
                    Observable.just(e)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(throwable -> {
                                loadViewHelper.dismissProgressDialog();
                                // Local failures are reported with the fixed code 101, while
                                // service failures below carry the server's own status.
                                if (throwable instanceof ClientException) {
                                    // 本地异常如网络异常等
                                    result.onBusinessError(101, context.getString(R.string.upload_file_failure));
                                    ToastUtil.toastShort(context, context.getString(R.string.upload_file_failure));
                                }
                                if (throwable instanceof ServiceException) {
                                    // 服务异常
                                    ServiceException exception = (ServiceException) throwable;
                                    // Passes the OSS HTTP status code and raw response message
                                    // instead of 101, so callers can tell service errors apart
                                    // from local ones.
                                    result.onBusinessError(exception.getStatusCode(), exception.getRawMessage());
                                    ToastUtil.toastShort(context, context.getString(R.string.upload_file_failure));
                                }
                                // onFinish runs after onBusinessError for either exception type.
                                result.onFinish();
                            });
                    // Returns so that neither the remaining files nor the fallback report after
                    // the loop run.
                    return;
                }

            }
            // Reached only if the loop ends without returning, which happens when path has no
            // entries by the time the worker runs, for example when it was emptied after the early
            // check. It is reported like a local error with code 101.
            Observable.just(context.getString(R.string.upload_file_failure))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(message -> {
                        loadViewHelper.dismissProgressDialog();
                        result.onBusinessError(101, context.getString(R.string.upload_file_failure));
                        ToastUtil.toastShort(context, context.getString(R.string.upload_file_failure));
                        result.onFinish();
                    });


        }).start();

    }

    /**
     * Same flow as asyncPutImage, but for ImageInfo entries. Compressed paths are written back
     * into each ImageInfo with setPath, and pixel sizes come from getWidth and getHeight instead
     * of decoding the file. Callback order and the silent return on empty input are the same.
     */
    public void asyncPutImageOfImageInfo(Context context, boolean isShowDialog, List<ImageInfo> path, Result<MotorResponse<List<String>>> result) {

        if (NullUtill.isEmpty(path)) return;

        if (isShowDialog) {
            if (loadViewHelper == null) {
                loadViewHelper = new LoadViewHelper();
            }
            loadViewHelper.showProgressDialog(context, "");
        }

        new Thread(() -> {

            if(!NullUtill.isEmpty(path)){
                for (int i = 0; i < path.size(); i++) {
                    boolean isVideo = FileUtils.INSTANCE.isVideoFile(path.get(i).getPath());
                    boolean isGif = FileUtil.isGifFile(path.get(i).getPath());
                    if(!isVideo && !isGif) {
                        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                        options.quality = 88;
                        FileResult fileResult = Tiny.getInstance().source(path.get(i).getPath()).asFile().withOptions(options).compressSync();
                        if (fileResult.success) {
                            // Changes the caller's ImageInfo objects, so after this runs they
                            // point at the compressed copies.
                            path.get(i).setPath(fileResult.outfile);
                        }
                    }
                }
            }

            List<String> list = new ArrayList<>(path.size());
            for (int index = 0; index < path.size(); index++) {

                ImageInfo imageInfo = path.get(index);
                String file_path = imageInfo.getPath();
                File file = new File(file_path);

                boolean isVideo = FileUtils.INSTANCE.isVideoFile(file.getAbsolutePath());

                // Taken as recorded in ImageInfo and used for both images and videos.
                String width = String.valueOf(imageInfo.getWidth());
                String height = String.valueOf(imageInfo.getHeight());


                String fileName = file.getName();
                int dotIndex = fileName.lastIndexOf(".");
                if (dotIndex == -1) {
                    dotIndex = 0;
                }

                String suffix = fileName.substring(dotIndex);
                StringBuilder builder = new StringBuilder();
                builder.append("garsanex").append("/");
                // Unlike asyncPutImage, videos here also get a width-height folder; a 720x1280
                // clip gives "garsanex/video/720-1280/<uuid>.mp4".
                if (isVideo) {
                    builder.append("video/");
                    builder.append(width).append("-").append(height).append("/");
                } else {
                    builder.append("images/");
                    builder.append(width).append("-").append(height).append("/");
                }

                builder.append(UUID.randomUUID().toString()).append(suffix);

                PutObjectRequest put = new PutObjectRequest(mBucket, builder.toString(), file.getAbsolutePath());
                put.setCRC64(OSSRequest.CRC64Config.YES); // 设置开启CRC校验

                try {
                    mOss.putObject(put);
                    // Appends in input order for the same reason as in asyncPutImage: every
                    // earlier file has already succeeded.
                    list.add(index, oss_host + builder.toString());

                    if (index == path.size() - 1) {
                        Observable.just(list)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(strings -> {
                                    MotorResponse<List<String>> response = new MotorResponse<>();
                                    response.setStatus(200);
                                    response.setMessage("上传成功");
                                    response.setResult(list);
                                    result.get(response);
                                    result.onFinish();
                                    loadViewHelper.dismissProgressDialog();
                                });
                        return;
                    }
                } catch (ClientException | ServiceException e) {
                    e.printStackTrace();
                    // The error path mirrors asyncPutImage: stop at the first failure, then on the
                    // main thread dismiss the dialog, report the error, and call onFinish.
                    Observable.just(e)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(throwable -> {
                                loadViewHelper.dismissProgressDialog();
                                if (throwable instanceof ClientException) {
                                    // 本地异常如网络异常等
                                    result.onBusinessError(101, context.getString(R.string.upload_file_failure));
                                    ToastUtil.toastShort(context, context.getString(R.string.upload_file_failure));
                                }
                                if (throwable instanceof ServiceException) {
                                    // 服务异常
                                    ServiceException exception = (ServiceException) throwable;
                                    result.onBusinessError(exception.getStatusCode(), exception.getRawMessage());
                                    ToastUtil.toastShort(context, context.getString(R.string.upload_file_failure));
                                }
                                result.onFinish();
                            });
                    return;
                }

            }
            // Emits an Exception rather than a String, but the subscriber ignores the value and
            // reports code 101 just as the fallback in asyncPutImage does.
            Observable.just(new Exception(context.getString(R.string.upload_file_failure)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(throwable -> {
                        loadViewHelper.dismissProgressDialog();
                        result.onBusinessError(101, context.getString(R.string.upload_file_failure));
                        ToastUtil.toastShort(context, context.getString(R.string.upload_file_failure));
                        result.onFinish();
                    });

        }).start();

    }


    /**
     * Callback for both upload methods, invoked on the main thread. Only get must be implemented.
     * A completed batch calls get then onFinish, a failed one calls onBusinessError then onFinish,
     * and empty input calls nothing.
     */
    public static abstract class Result<T> {

        public abstract void get(T t);

        /**
         * Ignores errors by default. The code is 101 for local failures, or the OSS HTTP status
         * for service failures.
         */
        public void onBusinessError(int code, String message) {
        }

        /**
         * Does nothing by default. It runs last on both success and failure, which makes it the
         * place to clear any loading state.
         */
        public void onFinish() {

        }
    }

}
