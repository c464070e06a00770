/*
 * Wraps Retrofit and OkHttp for GET, multipart POST and file downloads. The plain get and post
 * calls share one lazily built client, while download and getSync build a fresh client per call so
 * they can carry extra headers. Async results go to StringCallback objects: the body on a 2xx
 * response with a body, and the fixed text "failure" otherwise. Downloads enqueue the request,
 * then copy the body to disk on a new thread, reporting start, percentage progress, completion or
 * error to a DownloadListener2.
 */
package com.tormetra.publiccode.net.http;

import android.content.Context;

import com.tormetra.publiccode.net.http.callback.DownloadListener2;
import com.tormetra.publiccode.net.http.callback.HeaderInterceptor;
import com.tormetra.publiccode.util.StringCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 1、封装post get
 * 2、封装下载，（非服务下载）
 */

public class HttpClient {
    /**
     * Cached client for getAsync and postAsync, built once by getInstance and then reused.
     */
    private static HttpClient instance;

    /**
     * Last OkHttp client built by either getInstance or createClient; each build overwrites it.
     */
    private static OkHttpClient okHttpClient;

    /**
     * Retrofit proxy through which every request in this class is sent.
     */
    public ApiService api;

    private HttpClient(OkHttpClient client) {
        // Converters are tried in order, so the scalars converter comes first and String responses
        // arrive as raw text rather than being parsed as JSON.
        Retrofit.Builder retrofit = new Retrofit.Builder()
                .baseUrl("http://www.baidu.com") //统一域名
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client);

        api = retrofit.build().create(ApiService.class);
    }


    /**
     * 采用TLS传输层安全协议
     */
    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers and trust managers make the context use the platform defaults.
            sslContext.init(null, null, new SecureRandom());
            ssfFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
        }

        return ssfFactory;
    }

    /**
     * Builds a new client carrying the given headers for this one download. Any HTTP response,
     * even an error status, goes to saveToFileAsync, which reports a missing body as an error;
     * network failures report "failure" directly.
     */
    public static void download(Context context, String url, String fileName, Map<String, String> headers, final DownloadListener2 listener) {

        HttpClient client = createClient(context, headers);
        client.api.downloadFile(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                HttpClient.saveToFileAsync(fileName, response, listener);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onError("failure");
            }
        });

    }

    /**
     * Fire-and-forget GET: neither success nor failure is reported.
     */
    public static void get(Context context, String url) {
        getAsync(context, url, null, null);
    }

    public static void get(Context context, String url, StringCallback callback) {
        getAsync(context, url, callback, null);
    }

    /**
     * 十秒响应时间
     * 统一header
     *
     * @param context
     * @param url
     * @param callback
     * @param errorCallback
     */
    public static void getAsync(Context context, final String url, final StringCallback callback, final StringCallback errorCallback) {
        // Uses the shared client, so no per-call headers apply, only the User-Agent and the
        // configured server rerouting.
        getInstance(context).api
                .get(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // With a null callback, successful results are not reported; failures
                        // still reach the error callback.
                        if (response.isSuccessful() && response.body() != null) {
                            if (callback != null) {
                                callback.onResult(response.body());
                            }
                        } else {
                            // A non-2xx status or empty body is passed on as a failure with no
                            // Throwable, so the error callback gets the same text as for a network
                            // error.
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (errorCallback != null) {
                            errorCallback.onResult("failure");
                        }
                    }
                });
    }

    /**
     * Builds the shared client lazily on the first call. The Context passed then is the one its
     * interceptor keeps for all later requests.
     */
    private static HttpClient getInstance(Context context) {

        if (instance == null) {
            // HTTP/1.1 only, with 10-second connect, read and write timeouts.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                    .addInterceptor(new HeaderInterceptor(context));

            OkHttpClient client = builder.build();
            okHttpClient = client;
            instance = new HttpClient(client);
        }
        return instance;
    }

    /**
     * Unlike getInstance, this returns a new client on every call and leaves the cached instance
     * alone. Headers passed here affect only requests made through the returned client.
     */
    private static HttpClient createClient(Context context, Map<String, String> headers) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .addInterceptor(new HeaderInterceptor(context, headers));

        OkHttpClient client = builder.build();
        okHttpClient = client;
        return new HttpClient(client);
    }

    /**
     * Blocks the calling thread until the response arrives. Returns the body text. Returns null
     * for a non-2xx status, because body() is then null. Returns an empty string when the call
     * throws an IOException.
     */
    public static String getSync(Context context, String url, Map<String, String> headers) {
        String ret = "";
        HttpClient client = createClient(context, headers);
        Call<String> call = client.api.get(url);
        try {
            ret = call.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Multipart POST with no callbacks, so its outcome is not reported.
     */
    public static void post(Context context, final String url, Map<String, RequestBody> params) {
        postAsync(context, url, params, null, null);
    }

    /**
     * 带响应回调
     *
     * @param context
     * @param url
     * @param params
     * @param callback
     */
    public static void post(Context context, String url, Map<String, RequestBody> params,
                            StringCallback callback) {
        postAsync(context, url, params, callback, null);
    }

    /**
     * 带响应回调且有错误回调
     *
     * @param context
     * @param url
     * @param params
     * @param callback
     * @param errorCallback
     */
    public static void postAsync(Context context, final String url, Map<String, RequestBody> params,
                                 final StringCallback callback, final StringCallback errorCallback) {

        // Each entry of params becomes one multipart part, named by its map key.
        getInstance(context).api
                .postMultipart(url, params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Same rules as getAsync: success is not reported without a callback, and
                        // a non-2xx or empty body goes to onFailure.
                        if (response.isSuccessful() && response.body() != null) {
                            if (callback != null) {
                                callback.onResult(response.body());
                            }
                        } else {
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (errorCallback != null) {
                            errorCallback.onResult("failure");
                        }
                    }
                });
    }


    /**
     * Runs on the thread started by saveToFileAsync. It creates missing parent directories and the
     * file, then writes in 4 KB chunks. The input stream is closed on every path, including the
     * early return when the file cannot be created.
     */
    private static void writeStreamToFile(File file, InputStream inputStream, long contentLength, DownloadListener2 mListener) {
        //开始下载
        mListener.onStart();

        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                // The result of mkdirs is ignored. If it fails, createNewFile throws and the error
                // branch below reports it.
                file.getParentFile().mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                //创建目标文件异常
                mListener.onError("createNewFile IOException");
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return;
            }
        }

        int byteW = 0;
        long total = 0;
        byte[] buffer = new byte[1024 * 4];
        OutputStream outputStream = null;
        try {
            // FileOutputStream without append mode truncates, so an existing file is replaced
            // rather than extended.
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while ((byteW = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteW);
                total += byteW;
                //传递进度
                if (contentLength > 0) {
                    mListener.onProgress((int) ((total * 100) / contentLength));
                }
            }
            //完成下载: the whole file is on disk before the listener reads it
            outputStream.flush();
            mListener.onComplete(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            //下载错误
            mListener.onError("IOException");
        } finally {
            try {
                // 关闭输入流
                inputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Closing the buffered stream also closes the file stream beneath it.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 写文件
     *
     * @param fileName
     * @param response
     */
    private static void saveToFileAsync(final String fileName, final Response<ResponseBody> response, final DownloadListener2 listener) {
        // Reading the body is blocking I/O, so it runs on a new thread rather than on the Retrofit
        // callback thread, which on Android is the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(fileName);
                    // body() is null for a non-2xx response, which is reported to the listener
                    // as an error.
                    ResponseBody body = response.body();
                    if (body == null) {
                        listener.onError("failure");
                        return;
                    }
                    InputStream inputStream = body.byteStream();//取到文件流
                    long fileTotalLength = body.contentLength();//文件总大小
                    writeStreamToFile(file, inputStream, fileTotalLength, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
