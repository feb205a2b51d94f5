/*
 * Sends HTTP requests to a web service and returns the replies as strings. doPost posts a JSON
 * body to url + "/" + method through Apache HttpClient; a 200 reply body is read by readResult,
 * then Base64-decoded and gunzipped by convertStreamToString, while any failure becomes ERROR
 * followed by a number equal to a MessageCode value. uploadAttachFile and uploadMultFile write
 * multipart/form-data bodies by hand over HttpURLConnection, with query parameters joined by
 * appendActionUrl. getInputStream opens a raw stream for a URL and reads the shared static
 * DATA_CENTER to decide whether to drop the query string.
 */
package com.alvivia.edu345.os.util.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alvivia.edu345.os.util.Base64Utils;
import com.alvivia.edu345.os.util.GzipUtils;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.callback.HttpCallback;
import com.alvivia.edu345.os.util.file.FileUtils;
import com.alvivia.edu345.os.util.file.FormFile;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public final class HttpUtil {

    private static final String TAG = "httpUtil";

    /** WebService地址 */
    public static final String IP = "203.0.113.10";
    public static final String APP_CENTER = "app.service.example";
    public static final String WSUrl = "http://" + IP + "/AppSrv.asmx";

    /**
     * Connect timeout for doPost in milliseconds (15000); SOTIMEOUT below is its socket read
     * timeout (60000).
     */
    public static final int TIMEOUT = 15 * 1000;
    public static final int SOTIMEOUT = 60 * 1000;
    private static final String CHARSET = "utf-8";
    private static final String CONTENT_TYPE = "application/json";
    /**
     * Prefix that marks a failed result, so callers can tell an error string from data, e.g.
     * "##10003" after a timeout in doPost.
     */
    public static final String ERROR = "##";

    public static String SERVER_URL = "http://xxx/WebSrv.asmx";
    /**
     * Public and mutable; while empty, getInputStream leaves every URL's query string in place.
     */
    public static String DATA_CENTER = "";
    public static String MSG_URL = "";
    public static String ATTACH_URL = "";

    /**
     * Shared callback whose result method does nothing with the string it receives.
     */
    public static final HttpCallback callback = new HttpCallback() {
        @Override
        public void result(String result) {
        }
    };

    /**
     * 得到InputStream
     * 
     * @param imgUrl
     * @return
     * @throws IOException
     */
    public static InputStream getInputStream(String imgUrl) throws IOException {
        // Null or empty input gives null, not an exception; a returned stream is left for the
        // caller to close.
        if (TextUtils.isEmpty(imgUrl))
            return null;
        // 将URL里面的一些特殊字符进行转换
        imgUrl = StringHelper.encodeURL(imgUrl);

        if (!TextUtils.isEmpty(DATA_CENTER) && imgUrl != null
                && imgUrl.contains(DATA_CENTER) && imgUrl.indexOf("?") > -1) {
            int cut = imgUrl.indexOf("?");
            imgUrl = imgUrl.substring(0, cut);
        }
        URL url = new URL(imgUrl);
        URLConnection con = url.openConnection();
        // Only a 1000 ms connect timeout is set; reads use the connection's default timeout.
        con.setConnectTimeout(1000);
        return con.getInputStream();
    }

    /**
     * HttpPost方法
     * 
     * @param url
     * @param method
     * @param jsonObj
     * @return
     */
    public static String doPost(String url, String method, JSONObject jsonObj) {
        // A null object returns null without any request; otherwise the object is serialized and
        // sent through the String overload.
        if (jsonObj == null)
            return null;
        return doPost(url, method, jsonObj.toString());
    }

    /**
     * HttpPost方法
     * 
     * @param url
     * @param method
     * @param json
     * @return
     */
    public static String doPost(String url, String method, String json) {
        String result;
        long start = 0;
        try {
            String actionUrl = url + "/" + method;
            // HttpClient
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, SOTIMEOUT);
            // A new client is built for each call, so no connection state carries over between
            // calls.
            HttpClient client = new DefaultHttpClient(httpParams);
            HttpPost post = new HttpPost(actionUrl);
            // 传入参数 json
            if (!StringHelper.isEmpty(json)) {
                // getBytes() without a charset uses the platform default encoding.
                HttpEntity entity = new ByteArrayEntity(json.getBytes());
                post.setEntity(entity);
            }

            post.setHeader("Content-Type", CONTENT_TYPE);
            post.setHeader("Accept", CONTENT_TYPE);
            // Elapsed time in the logs is measured from here, just before the request runs.
            start = System.currentTimeMillis();
            // 获取服务器响应数据
            HttpResponse response = null;
            response = client.execute(post);
            // 判断返回是否成功 200
            int code = response.getStatusLine().getStatusCode();
            HttpEntity result_entity = response.getEntity();
            InputStream is = result_entity.getContent();
            // On 200 the body goes through Base64 and gzip decoding; on any other status
            // readResult reads and closes the body, and the thrown Exception lands in the last
            // catch, so the caller gets ERROR + 10005 and the server message appears only in the
            // log.
            if (code == 200) {
                Log.d(TAG,
                        (System.currentTimeMillis() - start) + "===" + method);
                return convertStreamToString(is);
            } else {
                // 该方法中包含了对 inputstream的关闭操作
                String msg = readResult(is);
                throw new Exception(ERROR + msg);
            }
        } catch (ClientProtocolException e) {
            Log.d(TAG, (System.currentTimeMillis() - start) + "=error==" + method);
            e.printStackTrace();
            result = ERROR + 10004;
        } catch (ConnectTimeoutException e) {
            Log.d(TAG, (System.currentTimeMillis() - start) + "==error=" + method);
            e.printStackTrace();
            result = ERROR + 10003;
        } catch (SocketTimeoutException e) {
            Log.d(TAG, (System.currentTimeMillis() - start) + "==error=" + method);
            e.printStackTrace();
            result = ERROR + 10003;
        } catch (UnknownHostException e) {
            Log.d(TAG, (System.currentTimeMillis() - start) + "=error==" + method);
            e.printStackTrace();
            result = ERROR + 10004;
        } catch (IOException e) {
            Log.d(TAG, (System.currentTimeMillis() - start) + "==error=" + method);
            e.printStackTrace();
            result = ERROR + 10004;
        } catch (Exception e) {
            Log.d(TAG, (System.currentTimeMillis() - start) + "=error==" + method
                    + "===" + e.getLocalizedMessage());
            e.printStackTrace();
            result = ERROR + 10005;
        }
        return result;
    }

    /**
     * 将流信息转化为字符串
     * 
     * @param is
     * @return
     */
    private static String convertStreamToString(InputStream is) {
        // The body is expected to be Base64 text of gzip-compressed bytes; null or "" is returned
        // unchanged without decoding.
        String res = null;
        try {
            res = readResult(is);
            if (res != null && !"".equals(res)) {
                byte[] buff = Base64Utils.decode(res);
                buff = GzipUtils.decompress(buff);
                // new String(buff) decodes with the platform default charset.
                res = new String(buff);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            res = null;
        } catch (Exception e) {
            e.printStackTrace();
            // A bad Base64 or gzip payload gives ERROR + 10005, while an
            // UnsupportedEncodingException gives null.
            res = ERROR + 10005;
        }
        return res;
    }

    /**
     * 获取返回信息
     * 
     * @param is
     * @return
     */
    public static String readResult(InputStream is) {
        // Lines are joined with no separator, so a body "a\nb" comes back as "ab"; the stream is
        // decoded with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        String result;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure returns null; the finally block still closes the stream, so the
            // caller must not reuse it.
            result = null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public interface HttpConnectionCallback {
        public void execute(String stringBuffer, int n);
    }

    /**
     * 上传单个附件
     * 
     * @param mContext
     * @param actionUrl
     * @param newName
     * @param srcPath
     * @param keys
     *            URL参数
     * @return
     */
    public static String uploadAttachFile(Context mContext, String actionUrl,
            String newName, String srcPath, Map<String, String> keys) {
        // Returns null without any request when srcPath is empty; an empty newName falls back to
        // the file name taken from srcPath.
        if (StringHelper.isEmpty(srcPath)) {
            return null;
        }
        if (StringHelper.isEmpty(newName)) {
            newName = FileUtils.getFileName(srcPath);
        }
        FormFile formfile = FileUtils.getFormFile(mContext, srcPath);
        // A FormFile with no stream means nothing can be sent, so null is returned before any
        // connection opens.
        if (formfile.inStream == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            /*
             * 附件只支持单个上传
             */
            String BOUNDARY = (UUID.randomUUID()).toString();// 边界标识 随机生成
            String PREFIX = "--";
            String LINE_END = "\r\n";
            String CONTENT_TYPE = "multipart/form-data"; // 内容类型

            // The keys map is copied because appendActionUrl clears the map it is given; the copy
            // keeps the caller's map intact.
            String aurl = appendActionUrl(actionUrl,
                    keys == null ? null : new HashMap<String, String>(keys));

            URL url = new URL(aurl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);// 允许输入流
            conn.setDoOutput(true);// 允许输出流
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE
                    + ";boundary=" + BOUNDARY);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            StringBuffer sb = new StringBuffer();

            {
                // The part is written as "--BOUNDARY\r\n", the Content-Disposition line with the
                // fixed field name "afile", the Content-Type line, a blank line, the raw file
                // bytes and "\r\n".
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"afile\"; filename=\"");
                sb.append(newName).append("\"").append(LINE_END);
                sb.append("Content-Type: ").append(formfile.contentType);
                sb.append(" charset=").append(CHARSET).append(LINE_END);
                sb.append(LINE_END);
                dos.write(sb.toString().getBytes());
                InputStream is = formfile.inStream;
                byte[] bytes = new byte[4096];
                int len = 0;
                try {
                    while ((len = is.read(bytes)) != -1) {
                        dos.write(bytes, 0, len);
                    }
                } finally {
                    // The file stream is closed here even if copying fails partway.
                    is.close();
                }
                dos.write(LINE_END.getBytes());
                // The closing boundary ends with an extra "--", which marks the end of the
                // multipart body.
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
                        .getBytes();
                dos.write(end_data);
                dos.flush();
            }

            /**
             * 获取响应码 200=成功 当响应成功，获取响应的流
             */
            int res = conn.getResponseCode();
            if (res == 200) {
                return readResult(conn.getInputStream());
            } else {
                // For status 400 or above, HttpURLConnection.getInputStream throws, so that path
                // ends in the IOException catch; either way a non-200 reply yields null.
                String error = readResult(conn.getInputStream());
                Log.d(TAG, error + "==upload");
                return null;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is released on every path, including the returns inside the try.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 上传多附件
     * 
     * @param mContext
     *            应用上下文
     * @param actionUrl
     *            上传地址
     * @param sid
     *            会话ID
     * @param tid
     *            请求参数id
     * @param websrv
     *            后台Type
     * @param files
     *            formName ,formfile
     * @return
     */
    public static String uploadMultFile(Context mContext, String actionUrl,
            String sid, String tid, String websrv,
            Map<String, Map<String, FormFile>> files) {
        // A null or empty map returns null without opening a connection.
        if (files == null || files.isEmpty()) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            long start = System.currentTimeMillis();
            String BOUNDARY = (UUID.randomUUID()).toString();// 边界标识 随机生成
            String PREFIX = "--";
            String LINE_END = "\r\n";
            String CONTENT_TYPE = "multipart/form-data"; // 内容类型

            Map<String, String> keys = new HashMap<String, String>();
            // tid is added only when non-empty, while sid and websrv are always present; this map
            // is local, so clearing it in appendActionUrl has no outside effect.
            keys.put("sid", sid);
            keys.put("websrv", StringHelper.stressCode(websrv));
            if (!StringHelper.isEmpty(tid)) {
                keys.put("tid", tid);
            }

            String aurl = appendActionUrl(actionUrl, keys);

            URL url = new URL(aurl);

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);// 允许输入流
            conn.setDoOutput(true);// 允许输出流
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE
                    + ";boundary=" + BOUNDARY);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            StringBuffer sb = new StringBuffer();

            // Each outer key becomes one form field; only the first entry of its inner map, in
            // iteration order, supplies the file name and FormFile, and further entries are
            // ignored.
            String[] formnames = files.keySet().toArray(new String[] {});
            for (String formname : formnames) {
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                Map<String, FormFile> map2 = files.get(formname);
                String[] filenames = map2.keySet().toArray(new String[] {});
                // An empty inner map makes this index throw, which ends in the last catch and
                // returns ERROR plus the exception message.
                String filename = filenames[0];
                FormFile formfile = map2.get(filename);
                sb.append("Content-Disposition: form-data;");
                sb.append(" name=\"").append(formname).append("\";");
                sb.append(" filename=\"").append(filename).append("\"")
                        .append(LINE_END);
                sb.append("Content-Type: ").append(formfile.contentType);
                sb.append(" charset=").append(CHARSET).append(LINE_END);
                sb.append(LINE_END);
                dos.write(sb.toString().getBytes());
                InputStream is = formfile.inStream;
                byte[] bytes = new byte[4096];
                int len = 0;
                try {
                    while ((len = is.read(bytes)) != -1) {
                        dos.write(bytes, 0, len);
                    }
                } finally {
                    is.close();
                }
                dos.write(LINE_END.getBytes());
                // The buffer is replaced after each part; otherwise the next dos.write would
                // resend every earlier part's headers.
                sb = new StringBuffer();
            }

            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
                    .getBytes();
            dos.write(end_data);
            dos.flush();
            /**
             * 获取响应码 200=成功 当响应成功，获取响应的流
             */
            int res = conn.getResponseCode();
            if (res == 200) {
                Log.d(TAG,
                        (System.currentTimeMillis() - start)
                                + "===uploadMultFile");
                return readResult(conn.getInputStream());
            } else {
                // getErrorStream can be null when there is no error body, hence the check before
                // reading.
                InputStream es = conn.getErrorStream();
                String error = es != null ? readResult(es) : null;
                Log.d(TAG, error + "==upload fail---");
                return null;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return ERROR + e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            return ERROR + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR + e.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 拼接附件上传URL
     * 
     * @param actionUrl
     *            上传地址
     * @param keys
     *            参数key
     * @return
     */
    private static String appendActionUrl(String actionUrl,
            Map<String, String> keys) {
        StringBuilder parambuilder = new StringBuilder(actionUrl);
        if (keys != null && !keys.isEmpty()) {
            parambuilder.append("?");
            for (Map.Entry<String, String> entry : keys.entrySet()) {
                try {
                    parambuilder.append(entry.getKey()).append("=");
                    parambuilder.append(
                            URLEncoder.encode(entry.getValue(), CHARSET))
                            .append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // The caller's map is emptied here, so callers that still need their map must pass a
            // copy.
            keys.clear();
            // Removes the "&" left after the last parameter.
            parambuilder.deleteCharAt(parambuilder.length() - 1);
        }
        return parambuilder.toString();
    }
}
