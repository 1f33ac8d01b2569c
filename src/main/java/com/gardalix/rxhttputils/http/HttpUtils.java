/*
 * Builds Retrofit service proxies over OkHttp from mutable Config objects: one shared global
 * Config held by the singleton, and throw-away ones from ConfigSingleInstance. Each Config owns an
 * OkHttpClient.Builder with two fixed interceptors, one adding headers from a caller-owned map and
 * one optional timing log. Setters that change the builder also clear the cached Retrofit.
 * createService builds the client and Retrofit lazily and reuses them while neither the settings
 * nor the resolved base URL change. Builder setters are synchronized on the Config, while headers
 * and log are volatile fields read on each request.
 */
package com.gardalix.rxhttputils.http;

import android.annotation.SuppressLint;
import android.app.Application;
import android.util.Log;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit/OkHttp 工厂：一份全局配置（ConfigGlobalHttpUtils），以及每次新建的单独配置
 * （ConfigSingleInstance）。Retrofit 在第一次 createService 时才按当时的配置创建，配置改变后重建。
 * <p>
 * 系统属性 backend.url（例如 http://127.0.0.1:8090/）设置时，替换所有 setBaseUrl 给出的地址。
 */
public final class HttpUtils {

    /** 设置后替换所有根地址的系统属性。 */
    public static final String BACKEND_URL_PROPERTY = "backend.url";

    private static final String TAG = "HttpUtils";
    /**
     * volatile for the double-checked lazy creation in getInstance.
     */
    private static volatile HttpUtils instance;
    /**
     * Only used by setCache for the cache directory; stays null until init runs.
     */
    private static Application application;

    /**
     * Shared by every caller of ConfigGlobalHttpUtils on this instance.
     */
    private final Config global = new Config();

    private HttpUtils() {
    }

    /** 应用启动时调用一次：从一份新的全局配置开始。 */
    public static void init(Application app) {
        application = app;
        // Replaces any earlier instance, so settings made on a Config fetched before this call
        // stay with the old instance; call init before configuring.
        instance = new HttpUtils();
    }

    public static HttpUtils getInstance() {
        // Without init an instance is still created, but application stays null and setCache then
        // adds no cache.
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) instance = new HttpUtils();
            }
        }
        return instance;
    }

    /** 全局配置，所有调用共用。 */
    public Config ConfigGlobalHttpUtils() {
        return global;
    }

    /** 单独配置，每次调用都是新的。 */
    public Config ConfigSingleInstance() {
        // Each call returns an independent Config with its own builder and Retrofit, sharing
        // nothing with the global one.
        return new Config();
    }

    /**
     * 一份 OkHttp/Retrofit 配置；超时单位为秒。
     */
    public static final class Config {
        /**
         * Lives as long as the Config; each rebuild in createService calls build on it, so setter
         * changes apply from the next rebuild.
         */
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        private String baseUrl;
        /**
         * The caller's map itself, read again on each request.
         */
        private volatile Map<String, ?> headers;
        private volatile boolean log;
        /**
         * Cached Retrofit and the URL it was built with; a null retrofit means rebuild on the next
         * createService.
         */
        private Retrofit retrofit;
        private String retrofitUrl;

        Config() {
            // 每个请求都按 headers 当前的内容加请求头（调用方会继续修改这个 Map）
            builder.addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                // The map is copied once per request, so a concurrent change cannot break the
                // loop; a null map adds nothing.
                for (Map.Entry<String, ?> e : snapshot(headers).entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        // header replaces any value already set under that name, so map entries
                        // override headers set on the call.
                        request.header(e.getKey(), e.getValue().toString());
                    }
                }
                return chain.proceed(request.build());
            });
            builder.addInterceptor(chain -> {
                // log is read per request, so setLog takes effect without a rebuild.
                if (!log) return chain.proceed(chain.request());
                Request request = chain.request();
                long start = System.nanoTime();
                Log.d(TAG, "--> " + request.method() + " " + request.url());
                Response response = chain.proceed(request);
                // E.g. a GET that takes 0.25 s logs "--> GET <url>" and then "<-- 200 <url>
                // (250ms)"; an exception from proceed skips the second line.
                Log.d(TAG, "<-- " + response.code() + " " + request.url() + " ("
                        + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + "ms)");
                return response;
            });
        }

        /** 可以继续添加拦截器等；下次 createService 时生效。 */
        public synchronized OkHttpClient.Builder getOkHttpClientBuilder() {
            // The caller may change the returned builder, so the cached Retrofit is dropped up
            // front.
            retrofit = null;
            return builder;
        }

        public synchronized Config setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            // Cleared here as well, although createService would also catch a new URL by comparing
            // retrofitUrl.
            retrofit = null;
            return this;
        }

        /** 保存 Map 本身（不复制），每个请求都使用它当时的内容；值为 null 的项不发送。 */
        public Config setHeaders(Map<String, ?> headers) {
            // No rebuild is needed because the header interceptor reads this field on every
            // request.
            this.headers = headers;
            return this;
        }

        public Config setLog(boolean log) {
            this.log = log;
            return this;
        }

        public synchronized Config setCache(boolean cache) {
            // 10 MiB disk cache under the app cache dir; if init has not run, caching is switched
            // off just as with false.
            builder.cache(cache && application != null
                    ? new Cache(new File(application.getCacheDir(), "http_cache"), 10L * 1024 * 1024)
                    : null);
            retrofit = null;
            return this;
        }

        public synchronized Config setCookie(boolean cookie) {
            // Each call installs a new empty in-memory jar, so earlier cookies are discarded;
            // false neither stores nor sends cookies.
            builder.cookieJar(cookie ? new MemoryCookieJar() : CookieJar.NO_COOKIES);
            retrofit = null;
            return this;
        }

        /** 信任所有证书和主机名。 */
        @SuppressLint({"CustomX509TrustManager", "TrustAllX509TrustManager", "BadHostnameVerifier"})
        public synchronized Config setSslSocketFactory() {
            X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            try {
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, new TrustManager[]{trustAll}, new SecureRandom());
                builder.sslSocketFactory(ssl.getSocketFactory(), trustAll).hostnameVerifier((host, session) -> true);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            retrofit = null;
            return this;
        }

        public synchronized Config setReadTimeOut(long seconds) {
            // Values are in seconds; in OkHttp 0 means no timeout.
            builder.readTimeout(seconds, TimeUnit.SECONDS);
            retrofit = null;
            return this;
        }

        public synchronized Config setWriteTimeOut(long seconds) {
            builder.writeTimeout(seconds, TimeUnit.SECONDS);
            retrofit = null;
            return this;
        }

        public synchronized Config setConnectionTimeOut(long seconds) {
            builder.connectTimeout(seconds, TimeUnit.SECONDS);
            retrofit = null;
            return this;
        }

        public synchronized <T> T createService(Class<T> service) {
            // Resolved on every call, so setting backend.url later takes effect on the next
            // createService.
            String url = effectiveBaseUrl(baseUrl);
            // Rebuild when a setter cleared the cache or the resolved URL differs from the one the
            // cached Retrofit was built with.
            if (retrofit == null || !url.equals(retrofitUrl)) {
                retrofit = new Retrofit.Builder()
                        .baseUrl(url)
                        .client(builder.build())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                retrofitUrl = url;
            }
            // Retrofit caches parsed service methods, so repeated calls on an unchanged config
            // reuse that work.
            return retrofit.create(service);
        }
    }

    /** backend.url 设置时用它替换 baseUrl；结尾补 "/"。 */
    static String effectiveBaseUrl(String baseUrl) {
        // Read fresh each time; an empty value is ignored, as if unset.
        String override = System.getProperty(BACKEND_URL_PROPERTY);
        String url = override != null && !override.isEmpty() ? override : baseUrl;
        // Neither the property nor setBaseUrl gives a URL, so createService throws this.
        if (url == null) throw new IllegalStateException("HttpUtils: base URL not set");
        // Retrofit wants base URLs ending in a slash: a base of .../api becomes .../api/.
        return url.endsWith("/") ? url : url + "/";
    }

    /** 复制调用方的 Map；其他线程正好在修改时重试。 */
    private static Map<String, ?> snapshot(Map<String, ?> live) {
        // A fresh empty map, so the interceptor never iterates null.
        if (live == null) return new LinkedHashMap<>();
        while (true) {
            try {
                // Copying iterates the caller's map; if another thread changes it meanwhile the
                // copy may throw ConcurrentModificationException, and it is tried again.
                return new LinkedHashMap<>(live);
            } catch (ConcurrentModificationException e) {
                // Yielding lets the writer finish first; the loop ends only when a copy succeeds.
                Thread.yield();
            }
        }
    }

    /** 内存中的 Cookie（setCookie(true)）。 */
    private static final class MemoryCookieJar implements CookieJar {
        /**
         * Guarded by the jar's monitor, since both methods are synchronized.
         */
        private final List<Cookie> cookies = new ArrayList<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
            for (Cookie cookie : received) {
                Iterator<Cookie> it = cookies.iterator();
                while (it.hasNext()) {
                    Cookie old = it.next();
                    // A new cookie replaces any stored one with the same name, domain and path, so
                    // at most one is kept per key.
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        it.remove();
                    }
                }
                // Expired cookies are still stored here and removed on the next load.
                cookies.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            long now = System.currentTimeMillis();
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                // Expired entries are deleted during the scan; live ones are sent only when they
                // match the request URL's domain, path and scheme.
                if (cookie.expiresAt() < now) it.remove();
                else if (cookie.matches(url)) result.add(cookie);
            }
            return result;
        }
    }
}
