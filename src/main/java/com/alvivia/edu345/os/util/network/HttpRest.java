/*
 * Sends GET, POST, PUT, DELETE and multipart file requests through RestingBuilder and returns the
 * reply as text, normally a BaseEntity serialized to JSON. Every public overload ends in doRequest
 * or the five-argument doPostFile. Both start from getBaseBuilder's shared timeouts, charset, port
 * and JSON content type, and both finish in request. request passes a 200 reply through decompress
 * and turns any other status or thrown exception into an error entity whose resultText begins with
 * ERROR. All members are static, and no state carries over between calls.
 */
package com.alvivia.edu345.os.util.network;

import android.net.Uri;

import com.google.resting.RestingBuilder;
import com.google.resting.component.EncodingTypes;
import com.google.resting.component.RequestParams;
import com.google.resting.component.Verb;
import com.google.resting.component.impl.ServiceResponse;
import com.alvivia.edu345.os.entity.BaseEntity;
import com.alvivia.edu345.os.util.Base64Utils;
import com.alvivia.edu345.os.util.GzipUtils;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicHeader;

public class HttpRest {

    /**
     * Passed to setSocketTimeout in getBaseBuilder; a reply that stalls past it throws
     * SocketTimeoutException, which request maps to code 10014.
     */
    private static final int TIMEOUT = 15000; // 读写超时
    /**
     * Passed to setConnectionTimeout; a connect that exceeds it throws ConnectTimeoutException,
     * which request maps to code 10003.
     */
    private static final int SOTIMEOUT = 60000; // 连接超时
    public static final String HOST = "app.example"; // host
    public static final String LOGIN = "http://app.example/api/authors/v1/"; // 登陆地址
    public static final String BASE_URI = "http://app.example/api/"; // 基地址
    /**
     * Needs one value for its %s placeholder, for example via String.format, before it is a usable
     * address.
     */
    public static final String LOGIC_URI = "http://app.example/api/grown345/%s/v1/";
    public static final String HOST_PORT = "http://app.example:345"; // 基地址
    private static final EncodingTypes CHARSET = EncodingTypes.UTF8; // 默认编码方式
    private static final ContentType CONTENT_TYPE = ContentType.APPLICATION_JSON;
    /**
     * getBaseBuilder puts this on every builder; only doPostFile replaces it, with the port parsed
     * from its uri.
     */
    public static final int PORT = 345; // 端口
    /**
     * Prefix for resultText on every error entity built here, e.g. "##10004", so callers can spot
     * a failure from the text alone.
     */
    public static final String ERROR = "##";
    public static final String UPLOAD = "%s/";

    public static String doGet(String uri) {
        return doRequest(uri, null, null, Verb.GET, null);
    }

    public static String doGet(String uri, RequestParams requestParams) {
        return doRequest(uri, null, requestParams, Verb.GET, null);
    }

    public static String doGet(String uri, List<Header> additionalHeaders,
            RequestParams requestParams) {
        return doRequest(uri, additionalHeaders, requestParams, Verb.GET, null);
    }

    /**
     * Adds no Content-Type header of its own, unlike the two-argument POST overloads, which add
     * postHeader.
     */
    public static String doPost(String uri) {
        return doRequest(uri, null, null, Verb.POST, null);
    }

    public static String doPost(String uri, RequestParams requestParams) {
        return doRequest(uri, postHeader(), requestParams, Verb.POST, null);
    }

    /**
     * Uses only the given headers and does not add postHeader, so pass a Content-Type here if the
     * server needs one.
     */
    public static String doPost(String uri, List<Header> additionalHeaders,
            RequestParams requestParams) {
        return doRequest(uri, additionalHeaders, requestParams, Verb.POST, null);
    }

    /**
     * Posts message as the raw body with the JSON Content-Type header; an empty message sends no
     * body, because doRequest skips it.
     */
    public static String doPost(String uri, String message) {
        return doRequest(uri, postHeader(), null, Verb.POST, message);
    }

    /**
     * Builds a new one-element list on each call, with Content-Type set to the lowercased text of
     * CONTENT_TYPE.
     */
    private static List<Header> postHeader() {
        List<Header> additionalHeaders = new ArrayList<Header>();
        BasicHeader header = new BasicHeader("Content-Type",
                StringHelper.toLowerCase(CONTENT_TYPE.toString()));
        additionalHeaders.add(header);
        return additionalHeaders;
    }

    public static String doPostFile(String uri, Map<String, File> mHashMap) {
        return doPostFile(uri, null, mHashMap, null);
    }

    public static String doPostFile(String uri, RequestParams requestParams,
            Map<String, File> mHashMap) {
        return doPostFile(uri, null, requestParams, mHashMap, null);
    }

    public static String doPostFile(String uri, Map<String, File> mHashMap,
            Map<String, ContentType> types) {
        return doPostFile(uri, null, null, mHashMap, types);
    }

    public static String doPostFile(String uri, RequestParams requestParams,
            Map<String, File> mHashMap, Map<String, ContentType> types) {
        return doPostFile(uri, null, requestParams, mHashMap, types);
    }

    /**
     * Rebuilds the address from scheme, host, path and query, and sends the port separately
     * through setPort, where it replaces getBaseBuilder's PORT. Headers, params, files and MIME
     * types are each applied only when present, so null or empty maps leave the builder as
     * getBaseBuilder made it.
     */
    public static String doPostFile(String uri,
            List<Header> additionalHeaders, RequestParams requestParams,
            Map<String, File> mHashMap, Map<String, ContentType> types) {
        Uri mUri = Uri.parse(uri);
        String host = mUri.getHost();
        String path = mUri.getPath();
        String http = mUri.getScheme();
        int port = mUri.getPort();
        String query = mUri.getQuery();
        RestingBuilder builder = getBaseBuilder(http + "://" + host + path
                + (query != null ? "?" + query : ""));
        builder.setPort(port);
        builder.setVerb(Verb.POST);
        if (additionalHeaders != null && !additionalHeaders.isEmpty())
            builder.setAdditionalHeaders(additionalHeaders);
        if (requestParams != null)
            builder.setRequestParams(requestParams);
        if (mHashMap != null && !mHashMap.isEmpty())
            builder.setMultiFile(mHashMap);
        if (types != null && !types.isEmpty())
            builder.setMultiMineType(types);
        return request(builder);
    }

    public static String doDelete(String uri) {
        return doRequest(uri, null, null, Verb.DELETE, null);
    }

    public static String doDelete(String uri, RequestParams requestParams) {
        return doRequest(uri, null, requestParams, Verb.DELETE, null);
    }

    /**
     * Sends message as a body without the JSON header that the string overloads of PUT and POST
     * add.
     */
    public static String doDelete(String uri, String message) {
        return doRequest(uri, null, null, Verb.DELETE, message);
    }

    public static String doDelete(String uri,
            List<Header> additionalHeaders, RequestParams requestParams) {
        return doRequest(uri, additionalHeaders, requestParams, Verb.DELETE,
                null);
    }

    public static String doPut(String uri) {
        return doRequest(uri, null, null, Verb.PUT, null);
    }

    public static String doPut(String uri, RequestParams requestParams) {
        return doRequest(uri, null, requestParams, Verb.PUT, null);
    }

    public static String doPut(String uri, String jsonString) {
        return doRequest(uri, postHeader(), null, Verb.PUT, jsonString);
    }

    public static String doPut(String uri, List<Header> additionalHeaders,
            RequestParams requestParams) {
        return doRequest(uri, additionalHeaders, requestParams, Verb.PUT, null);
    }

    /**
     * Shared path for every non-file overload: it starts from getBaseBuilder and applies each
     * argument only when given. A null verb keeps the builder's default, and a message that
     * StringHelper.isEmpty rejects is not posted. Unlike doPostFile, this path never changes the
     * builder port, so it stays PORT.
     */
    private static String doRequest(String uri,
            List<Header> additionalHeaders, RequestParams requestParams,
            Verb verb, String message) {
        RestingBuilder builder = getBaseBuilder(uri);
        // 添加请求头
        if (additionalHeaders != null && !additionalHeaders.isEmpty())
            builder.setAdditionalHeaders(additionalHeaders);
        // 请求参数
        if (requestParams != null)
            builder.setRequestParams(requestParams);
        // 请求方式
        if (verb != null)
            builder.setVerb(verb);
        // post请求的字符串
        if (!StringHelper.isEmpty(message))
            builder.setMessageToPost(message);
        return request(builder);
    }

    /**
     * Runs the built request and turns the outcome into a string. A 200 reply goes through
     * decompress. Any other status becomes a BaseEntity whose resultCode is the negated status and
     * whose resultText is the body after ERROR; for example, 404 with body "x" gives resultCode
     * -404 and resultText "##x".
     */
    private static String request(RestingBuilder builder) {
        String s = null;
        try {
            // ClientProtocolException, ConnectTimeoutException, SocketTimeoutException and
            // UnknownHostException all extend IOException, so they are caught before the
            // IOException clause. UnknownHostException and plain IOException share code 10004, and
            // any other exception gives 10005.
            ServiceResponse response = builder.invoke();
            int code = response.getStatusCode();
            if (code == 200) {
                String content = response.getResponseString();
                s = decompress(content);
            } else {
                BaseEntity msg = new BaseEntity();
                msg.setResultCode(-code);
                msg.resultText = ERROR + response.getResponseString();
                s = JsonUtil.toJson(msg);
            }
        } catch (ClientProtocolException e) {
            // 无效协议异常
            e.printStackTrace();
            s = errorMsg(10013);
        } catch (ConnectTimeoutException e) {
            // 连接超时
            e.printStackTrace();
            s = errorMsg(10003);
        } catch (SocketTimeoutException e) {
            // 读取数据超时
            e.printStackTrace();
            s = errorMsg(10014);
        } catch (UnknownHostException e) {
            // 未知主机异常
            e.printStackTrace();
            s = errorMsg(10004);
        } catch (IOException e) {
            // IO异常
            e.printStackTrace();
            s = errorMsg(10004);
        } catch (Exception e) {
            e.printStackTrace();
            s = errorMsg(10005);
        }
        return s;
    }

    /**
     * Common starting point for every request: connection timeout SOTIMEOUT, socket timeout
     * TIMEOUT, UTF-8 encoding, port PORT and JSON content type.
     */
    private static RestingBuilder getBaseBuilder(String uri) {
        return new RestingBuilder(uri).setConnectionTimeout(SOTIMEOUT)
                .setEncodingType(CHARSET).setPort(PORT).setSocketTimeout(TIMEOUT)
                .setContentType(CONTENT_TYPE);
    }

    /**
     * Rewrites a 200 reply. When resultCode is 0 or more and resultNote is non-empty, the note is
     * Base64-decoded, gunzipped and turned back into text, so callers get a readable resultNote. A
     * negative resultCode instead gets ERROR put before resultText. The entity is then serialized
     * again. Null or empty input comes back unchanged, an UnsupportedEncodingException gives null,
     * and any other failure gives errorMsg(10005).
     */
    private static String decompress(String result) {
        try {
            if (result != null && !"".equals(result)) {
                BaseEntity msg = JsonUtil.fromJson(result, BaseEntity.class);
                if (msg.resultCode > -1) {
                    if (msg.resultNote != null && !"".equals(msg.resultNote)) {
                        // Base64解码
                        byte[] bs = Base64Utils.decode(msg.resultNote);
                        // 解压
                        bs = GzipUtils.decompress(bs);
                        // new String(bs) decodes the decompressed bytes with the platform default
                        // charset.
                        msg.resultNote = new String(bs);
                    }
                } else {
                    msg.resultText = ERROR + msg.resultText;
                }
                result = JsonUtil.toJson(msg);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = null;
        } catch (Exception e) {
            e.printStackTrace();
            result = errorMsg(10005);
        }
        return result;
    }

    /**
     * Sets resultCode to -2 and puts the numeric code after ERROR; for example, errorMsg(10003)
     * gives resultText "##10003". A non-200 status in request instead carries its negated status
     * as resultCode.
     */
    private static String errorMsg(int errorCode) {
        BaseEntity msg = new BaseEntity();
        msg.setResultCode(-2);
        msg.resultText = ERROR + errorCode;
        return JsonUtil.toJson(msg);
    }

}
