/*
 * Builds signed asynchronous OkHttp requests and hands each response to an OkHttpCallBack. Every
 * sending path (get, post and the three postFormData overloads) takes a timestamp in seconds and
 * shifts it by a stored offset. It sets ns_sign to the MD5 of (two path segments after "php/" +
 * timestamp + KEY) and sends the timestamp as ns_time. It can add a cookie header, and it tags the
 * request with a fresh object pushed on a shared stack. deliveryResult may redirect the request to
 * the host in the shop.server property, then enqueues it. The body string reaches the callback
 * either through the main-looper Handler or directly on OkHttp's callback thread. The client, the
 * handler and the tag stack are static and shared by all requests; cancelThisRequest pops the most
 * recent tag.
 */
package com.garsalin.xianjisong.http;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.garsalin.xianjisong.application.ShopApplication;
import com.garsalin.xianjisong.http.Bean.GoodsPingJia;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.exception.CipherException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import net.sourceforge.simcpux.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http 异步请求工具类，请求自动附加 ns_sign / ns_time 签名参数
 */
public class ShopHttpClient {
    private static final String TAG = ShopHttpClient.class.getSimpleName();
    /**
     * Appended last to every signature input, so the server must use the same value to recompute
     * ns_sign.
     */
    private static final String KEY = "YOUR_SIGN_KEY";
    private static final String CHARSET_NAME = "UTF-8";
    /**
     * threadState value that makes the send*Callback methods post through mHandler; every other
     * value calls the callback on the thread OkHttp delivers on.
     */
    private static final int ON_UI_THREAD = 0;
    private static final int NOT_UI_THREAD = 1;

    /**
     * One client for all requests, so cancel(tag) in cancelThisRequest can reach any call made
     * here; only the connect timeout is configured.
     */
    private static OkHttpClient sHttpClient;
    private static Handler mHandler;
    private static final int TIME_OUT_SECONDS = 20;
    /**
     * Holds one tag per request in send order; pushed by addCancelTag and popped by
     * cancelThisRequest.
     */
    private static Stack<Object> sTagStack;

    static {
        sTagStack = new Stack<>();
        sHttpClient = new OkHttpClient();
        sHttpClient.setConnectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS);
        // Bound to the main looper, so posted callbacks run on the UI thread whichever thread
        // first loads this class.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The four get wrappers only fix threadState and addHeader; the "Header" variants also send
     * the stored cookie.
     */
    public static void getOnUi(String url, JSONObject params, OkHttpCallBack callBack) throws IOException, CipherException {
        get(url, params, callBack, ON_UI_THREAD, false);
    }

    public static void getOnUiHeader(String url, JSONObject params, OkHttpCallBack callBack) throws IOException, CipherException {
        get(url, params, callBack, ON_UI_THREAD, true);
    }

    public static void getNotUi(String url, JSONObject params, OkHttpCallBack callBack) throws IOException, CipherException {
        get(url, params, callBack, NOT_UI_THREAD, false);
    }

    public static void getNotUiHeader(String url, JSONObject params, OkHttpCallBack callBack) throws IOException, CipherException {
        get(url, params, callBack, NOT_UI_THREAD, true);
    }


    public static void get(String url, JSONObject params, OkHttpCallBack callBack, int threadState, boolean addHeader) throws IOException, CipherException {
        // Device seconds plus the long stored under time_diffence (0 when absent); for example, a
        // clock at 1000 s with an offset of 5 gives 1005. The same value goes into the signature
        // and into ns_time.
        long time= (System.currentTimeMillis()/1000 + SharedPreferenceUtil.getLongData(ShopApplication.getContext(), "time_diffence", 0L));
        if (!url.contentEquals("ns_sign")) {
            // "?" when the URL has no query yet, "&" otherwise, so the parameters always form one
            // valid query string.
            url += url.contains("?") ? "&" : "?";
            TLog.e("SP_TIME", "SP_TIME: "+SharedPreferenceUtil.getLongData(ShopApplication.getContext(), "time_diffence", 0L));
            TLog.e("currentTimeMillis","currentTimeMillis: "+System.currentTimeMillis()/1000);
            TLog.e("TimeMillis","上传的: "+time);
            // The separator just added does not affect the signature, because getSignUserRegister
            // cuts at "?". For example, ".../php/user/register?" gives "userregister", and the
            // input becomes "userregister" + "1005" + KEY.
            String s = getSignUserRegister(url)+String.valueOf(time) +KEY;
            url += String.format("%s=%s",
                    URLEncoder.encode("ns_sign", CHARSET_NAME),
                    URLEncoder.encode(MD5Util.MD5Encode(s,CHARSET_NAME), CHARSET_NAME));
        }
        // Uses the same time as the signature; if the two values differed, the server could not
        // reproduce ns_sign.
        if (!url.contentEquals("ns_time")) {
            url += url.contains("?") ? "&" : "?";
            url += String.format("%s=%s",
                    URLEncoder.encode("ns_time", CHARSET_NAME),
                    URLEncoder.encode(String.valueOf(time), CHARSET_NAME));
        }
        // Caller parameters come after ns_sign and ns_time and take no part in the signature,
        // which covers only path, time and KEY. A null params object sends just those two fields.
        if (params != null) {
            for (Iterator<?> iterator = params.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                // If getString fails for a key, the exception is logged and that key's value is
                // left out, while the loop goes on with the remaining keys.
                try {
                    url += url.contains("?") ? "&" : "?";
                    url += String.format("%s=%s",
                            URLEncoder.encode(key, CHARSET_NAME),
                            URLEncoder.encode(params.getString(key), CHARSET_NAME));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        TLog.e("Http","url: "+url);
        builder.get();
        if (addHeader) {
            // Must run before build(), since the header is part of the built Request.
            addHeader(builder);
        }
        // Tag is attached before build() so that cancelThisRequest can later match this exact
        // call.
        addCancelTag(builder);
        deliveryResult(builder.build(), callBack, threadState);
    }

    public static void postOnUi(String url, JSONObject params, OkHttpCallBack callBack) throws IOException, CipherException, JSONException {
        post(url, params, callBack, ON_UI_THREAD, false);
    }

    public static void postOnUiHeader(String url, JSONObject params, OkHttpCallBack callBack) throws IOException, CipherException, JSONException {
        post(url, params, callBack, ON_UI_THREAD, true);
    }

    public static void postNotUi(String url, JSONObject params, OkHttpCallBack callBack) throws IOException, CipherException, JSONException {
        post(url, params, callBack, NOT_UI_THREAD, false);
    }

    public static void postNotUiHeader(String url, JSONObject params, OkHttpCallBack callBack) throws IOException, CipherException, JSONException {
        post(url, params, callBack, NOT_UI_THREAD, true);
    }

    /**
     * 向服务器传键值对参数
     */
    public static <T> void post(String url, JSONObject params, OkHttpCallBack callBack, int threadState, boolean addHeader) throws JSONException {
        // The caller can pre-sign by putting ns_sign in params; otherwise ns_sign and ns_time are
        // written into the caller's own JSONObject, which keeps them afterwards. A null params
        // throws NullPointerException here.
        if (params.isNull("ns_sign")) {
            long time= (System.currentTimeMillis()/1000 + SharedPreferenceUtil.getLongData(ShopApplication.getContext(), "time_diffence", 0L));
            String s = getSignUserRegister(url)+String.valueOf(time) +KEY;
            params.put("ns_sign",
                    MD5Util.MD5Encode(s,CHARSET_NAME));
            params.put("ns_time", String.valueOf(time));
            TLog.e("sign", "加密： "+MD5Util.MD5Encode(s,CHARSET_NAME));
        }
        FormEncodingBuilder paramBuilder = new FormEncodingBuilder();
        // Every key, including the signature fields just added, becomes a URL-encoded form field.
        for (Iterator<String> iterator = params.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            paramBuilder.add(key, params.getString(key));
        }

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(paramBuilder.build());
        TLog.e("sign", "body："+params.toString());
        if (addHeader) {
            addHeader(builder);
        }
        addCancelTag(builder);

        deliveryResult(builder.build(), callBack, threadState);
    }

    /**向服务器传多个键值对参数和多个文件
     *
     * @param imgName 文件的参数名
     * @param list    list里面是需要上传的图片文件
     * @param <T>
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    public static <T> void postFormData(String url, JSONObject params,String imgName, List<File> list, OkHttpCallBack callBack, int threadState, boolean addHeader) throws JSONException, UnsupportedEncodingException {
        // Holds the rewritten copies that are actually uploaded; the originals in list are never
        // sent.
        List<File> newFileList = new ArrayList<>();
        // Working directory for rewritten images on external storage; mkdir creates only this last
        // level.
        String rootURL = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "teaPhotoCache";
        File ownDir = new File(rootURL);
        String newFilePath = "";
        if(!ownDir.exists()){
            ownDir.mkdir();
        }
        // With null params nothing is built or sent, and the callback is never called.
        if (params != null) {
            for (int i = 0;i<list.size();i++){
                // Each source file goes through Utils.saveBitmapToFile with the target
                // temp{i}.jpg, and the returned path is the file uploaded. Names depend only on
                // the index, so every call writes to the same paths.
                newFilePath = rootURL+File.separator+"temp"+i+".jpg";
                newFileList.add(new File(Utils.saveBitmapToFile(list.get(i),newFilePath)));
            }
            MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
            // Fields are copied into the multipart body, and the signature is added as separate
            // parts, so unlike post the caller's params object is not changed.
            for (Iterator<String> iterator = params.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                builder.addFormDataPart(key, params.getString(key));
            }
            if (params.isNull("ns_sign")) {
                long time= (System.currentTimeMillis()/1000 + SharedPreferenceUtil.getLongData(ShopApplication.getContext(), "time_diffence", 0L));
                String s = getSignUserRegister(url)+String.valueOf(time) +KEY;
                builder.addFormDataPart("ns_sign",
                        MD5Util.MD5Encode(s,CHARSET_NAME));
                builder.addFormDataPart("ns_time", String.valueOf(time));
            }

            // Parts are named imgName plus the index, for example imgName "img" gives img0 and
            // img1. A missing file is skipped but the index still advances, so names can have
            // gaps.
            if (newFileList != null && newFileList.size() > 0) {
                for (int i = 0; i<newFileList.size(); i++) {
                    File file = newFileList.get(i);
                    if (file.exists()) {
                        builder.addFormDataPart(imgName+i, file.getName(), RequestBody.create(MediaType.parse(guessMimeType(file.getName())), file));
                    }

                    try {
                        // Builds a second body only to log its length, always labelled image/png
                        // whatever the real type is.
                        TLog.e("fileUp", imgName+i+"  ; "+ "file 大小："+ RequestBody.create(MediaType.parse("image/png"), file).contentLength());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Request.Builder builderRequest = new Request.Builder();
            builderRequest.url(url);
            builderRequest.post(builder.build());
            if (addHeader) {
                addHeader(builderRequest);
            }
            addCancelTag(builderRequest);
            deliveryResult(builderRequest.build(), callBack, threadState);
        }
    }

    /**
     * Uploads review photos grouped by goods: every photo path of every GoodsPingJia item, except
     * the "add" entries, is rewritten and sent as its own part next to the signed fields.
     */
    public static <T> void postFormData(String url, JSONObject params, List<GoodsPingJia> list, OkHttpCallBack callBack, int threadState, boolean addHeader) throws JSONException, UnsupportedEncodingException {
        List<File> newFileList = new ArrayList<>();
        String rootURL = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "teaPhotoCache";
        File ownDir = new File(rootURL);
        String newFilePath = "";
        if(!ownDir.exists()){
            TLog.e("mkdirmkdirmkdir", "mkdirmkdirmkdir");
            ownDir.mkdir();
        }
        if (params != null) {
            for (int i = 0;i<list.size();i++){
                // Items with a null or empty photos list add nothing, and the next item is read.
                if(list.get(i).photos!=null&&list.get(i).photos.size()>0){
                    for (int x = 0;x<list.get(i).photos.size()  ; x++){
                        // "add" 为添加图片的占位项，不上传
                        if(!"add".equals(list.get(i).photos.get(x))){
                            // Name joins goods_id and the photo index, for example goods_id 12 and
                            // photo 0 give back_image120.jpg, which also names the form part
                            // further down.
                            newFilePath = rootURL+File.separator+"back_image"+list.get(i).goods_id+x+".jpg";
                            TLog.e("file", ":"+list.get(i).photos.get(x));
                            newFileList.add(new File(Utils.saveBitmapToFile(new File(list.get(i).photos.get(x)),newFilePath)));
                        }
                    }
                }

            }
            MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
            for (Iterator<String> iterator = params.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                builder.addFormDataPart(key, params.getString(key));
            }
            if (params.isNull("ns_sign")) {
                long time= (System.currentTimeMillis()/1000 + SharedPreferenceUtil.getLongData(ShopApplication.getContext(), "time_diffence", 0L));
                String s = getSignUserRegister(url)+String.valueOf(time) +KEY;
                builder.addFormDataPart("ns_sign",
                        MD5Util.MD5Encode(s,CHARSET_NAME));
                builder.addFormDataPart("ns_time", String.valueOf(time));
            }

            if (newFileList != null && newFileList.size() > 0) {
                for (int i = 0; i<newFileList.size(); i++) {
                    File file = newFileList.get(i);
                    // 参数名为去掉 ".jpg" 后缀的文件名
                    if (file.exists()) {
                        // Removing the last four characters turns back_image120.jpg into the part
                        // name back_image120, while the full name is kept as the filename.
                        builder.addFormDataPart(file.getName().substring(0,file.getName().length()-4), file.getName(), RequestBody.create(MediaType.parse(guessMimeType(file.getName())), file));
                    }
                    try {
                        TLog.e("fileUp", file.getName().substring(0,file.getName().length()-4)+"  ; "+ "file 大小："+ RequestBody.create(MediaType.parse("image/png"), file).contentLength());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Request.Builder builderRequest = new Request.Builder();
            builderRequest.url(url);
            builderRequest.post(builder.build());
            if (addHeader) {
                addHeader(builderRequest);
            }
            addCancelTag(builderRequest);
            deliveryResult(builderRequest.build(), callBack, threadState);
        }
    }
    /**向服务器传多个键值对参数和一个文件
     *
     * @param imgName 文件的参数名
     * @param file     需要上传的图片文件
     * @param <T>
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    public static <T> void postFormData(String url, JSONObject params,String imgName, File file, OkHttpCallBack callBack, boolean addHeader) throws JSONException, UnsupportedEncodingException {
        // This overload has no threadState argument and always delivers on the UI thread; null
        // params sends nothing.
        if (params != null) {
            MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
            for (Iterator<String> iterator = params.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                builder.addFormDataPart(key, params.getString(key));
            }
            if (params.isNull("ns_sign")) {
                long time= (System.currentTimeMillis()/1000 + SharedPreferenceUtil.getLongData(ShopApplication.getContext(), "time_diffence", 0L));
                String s = getSignUserRegister(url)+String.valueOf(time) +KEY;
                builder.addFormDataPart("ns_sign",
                        MD5Util.MD5Encode(s,CHARSET_NAME));
                builder.addFormDataPart("ns_time", String.valueOf(time));
            }

            // A null file sends only the fields; a file that does not exist leaves out the part,
            // but the log line below still runs.
            if (file != null) {
                if (file.exists()) {
                    builder.addFormDataPart(imgName, file.getName(), RequestBody.create(MediaType.parse(guessMimeType(file.getName())), file));
                }
                    try {
                        TLog.e("fileUp", imgName+" "+file.exists()+" ; "+ "file 大小："+ RequestBody.create(MediaType.parse("image/png"), file).contentLength());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            Request.Builder builderRequest = new Request.Builder();
            builderRequest.url(url);
            builderRequest.post(builder.build());
            if (addHeader) {
                addHeader(builderRequest);
            }
            addCancelTag(builderRequest);
            deliveryResult(builderRequest.build(), callBack, ON_UI_THREAD);
        }
    }

    /**
     * 根据文件名猜测 MIME 类型，未知时为 application/octet-stream
     */
    private static String guessMimeType(String path) {
        // The JDK file-name map looks the type up by extension, for example ".jpg" gives
        // image/jpeg.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * Posts the list overload with results on the UI thread and without the cookie header.
     */
    public static void postFormDataOnUi(String url, JSONObject params,String imgName, List<File> list, OkHttpCallBack callBack) throws IOException, CipherException, JSONException {
        postFormData(url, params,imgName, list, callBack, ON_UI_THREAD, false);
    }

    private static <T> void deliveryResult(Request request, final OkHttpCallBack callback, final int threadState) {
        // Done here so that every sending path passes through the shop.server override before it
        // is enqueued.
        request = pointAtServer(request);
        sHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Any transport IOException becomes ApiException(100); the original exception is
                // not passed on.
                sendFailedCallback(request, new ApiException(100), callback, threadState);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read first, then replaced on a non-2xx status: a 404 becomes
                // {"code":404,"msg":"未知异常"}. HTTP errors therefore reach callers through
                // onResponse, not onFailure.
                String str = response.body().string();
                if (!response.isSuccessful()) {
                    str = " {\"code\":" + response.code() + ",\"msg\":" + "\"未知异常\"}";
                }
                         sendSuccessResultCallback(str, callback, threadState);

            }
        });
    }

    /**
     * 设置了系统属性 shop.server（如 http://127.0.0.1:8080）时，请求发往该地址，路径与参数不变
     */
    private static Request pointAtServer(Request request) {
        // When the property is unset or empty, the request is returned unchanged.
        String server = System.getProperty("shop.server");
        if (server == null || server.isEmpty()) {
            return request;
        }
        HttpUrl url = request.httpUrl();
        // Only scheme, host and port come from the property; path and query are copied in encoded
        // form so no re-escaping happens. newBuilder keeps the method, body, headers and the
        // cancel tag.
        return request.newBuilder().url(HttpUrl.parse(server).newBuilder()
                .encodedPath(url.encodedPath()).encodedQuery(url.encodedQuery()).build()).build();
    }

    private static void addHeader(Request.Builder builder) {
        // Sends whatever string is stored under "cookie", an empty value when none is stored.
        builder.addHeader("cookie",SharedPreferenceUtil.getStringData(ShopApplication.getContext(), "cookie", ""));
    }


    /**
     * 发送失败回调，ON_UI_THREAD 时切到主线程
     */
    private static <T> void sendFailedCallback(final Request request, final ApiException ex, final OkHttpCallBack callback, int threadState) {
        // Only ON_UI_THREAD hops threads; NOT_UI_THREAD and any other value run the callback on
        // OkHttp's worker thread, which must not touch views.
        if (threadState == ON_UI_THREAD) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null callback is allowed on both paths and simply drops the result.
                    if (callback != null) {
                        callback.onFailure(request, ex);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailure(request, ex);
            }
        }
    }

    /**
     * 发送成功回调，ON_UI_THREAD 时切到主线程
     */
    private static <T> void sendSuccessResultCallback(final String jsonString, final OkHttpCallBack callback, int threadState) {
        // Same thread rule as sendFailedCallback; responses with HTTP errors also come through
        // here with the synthesized JSON.
        if (threadState == ON_UI_THREAD) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResponse(jsonString);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResponse(jsonString);
            }
        }
    }

    private static void addCancelTag(Request.Builder builder) {
        // A new Object per request makes every tag unique, so cancel matches exactly one call by
        // identity.
        Object tag = new Object();
        builder.tag(tag);
        sTagStack.push(tag);
    }

    /**
     * 取消最近一次发出的请求
     */
    public static void cancelThisRequest() {
        // Stack order is LIFO: each call cancels the latest tagged request, even one that has
        // already finished, and repeated calls walk back to older ones. An empty stack does
        // nothing.
        if (!sTagStack.empty()) {
            sHttpClient.cancel(sTagStack.pop());
        }
    }

    /**取 url 中 "php/" 之后的两段路径（去掉查询参数）拼接，用于签名
     *
     * @param getString 请求 url
     * @return 拼接后的路径，不含 "php/" 时为空
     */
    public static StringBuffer getSignUserRegister(String getString) {
        // Signature prefix, built from the first two path segments after the first "php/":
        // "php/a/b/c" gives "ab".
        StringBuffer backString = new StringBuffer();
        if (getString.contains("php/")) {
            String[] j = getString.split("php/");
            // With no "/" after "php/", for example "php/login", the result stays empty and the
            // signature is time plus KEY only.
            if (j[1].contains("/")) {
                String[] back = j[1].split("/");
                backString.append(back[0]);
                // A query on the second segment is cut off, so "register?x=1" contributes
                // "register".
                if (back[1].contains("?")) {
                    backString.append(back[1].split("\\?")[0]);

                } else {
                    backString.append(back[1]);
                }
            }
        }
        TLog.e("sign", "getSignUserRegister："+backString);
        return backString;
    }
}
