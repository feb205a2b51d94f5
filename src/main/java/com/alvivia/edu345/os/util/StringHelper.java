package com.alvivia.edu345.os.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.network.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Text helpers. A text starting with "##" marks an error in every layer of the app.
 */
public final class StringHelper {

    private static final String ERROR = "##";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(String[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isError(String s) {
        return s != null && s.startsWith(ERROR);
    }

    /** True when the text IS a decimal integer (callers then parse it). */
    public static boolean isInteger(String s) {
        return !isEmpty(s) && s.matches("-?\\d{1,18}");
    }

    public static int CastToInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A person photo path: absolute URLs pass, a relative path goes on the data host. */
    public static String disposeImg(String path) {
        if (isEmpty(path) || path.contains("://") || isEmpty(HttpUtil.DATA_CENTER)) {
            return path == null ? "" : path;
        }
        return disposeImg("http://" + HttpUtil.DATA_CENTER, path);
    }

    /** host + relative path; "" for an empty path, an absolute path unchanged. */
    public static String disposeImg(String host, String path) {
        if (isEmpty(path)) {
            return "";
        }
        if (path.contains("://") || isEmpty(host)) {
            return path;
        }
        path = path.replace('\\', '/');
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + (path.startsWith("/") ? "" : "/") + path;
    }

    public static String appendHead(String path) {
        return disposeImg(path);
    }

    /** A new array: the given one with value appended at the end. */
    public static String[] arrayInsertValue(String[] array, String value) {
        if (array == null) {
            return new String[] { value };
        }
        String[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = value;
        return result;
    }

    /**
     * Request-side encoding of parameters for the servers (login, jsonParamters, websrv):
     * the UTF-8 bytes of the text, compressed as one gzip stream (RFC 1952), written as Base64
     * (RFC 4648 standard alphabet "A-Za-z0-9+/", "=" padding, no line breaks).
     * The reverse is Base64 decode, gunzip, UTF-8 decode. null gives "".
     */
    public static String stressCode(String text) {
        if (text == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(text.getBytes("UTF-8"));
            gzip.close();
            return Base64Utils.encode(bos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decodeURL(String url) {
        if (isEmpty(url)) {
            return "";
        }
        try {
            return URLDecoder.decode(url.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    /** Escapes the characters new URL(..) refuses, keeping the URL structure. */
    public static String encodeURL(String url) {
        if (isEmpty(url)) {
            return url;
        }
        try {
            String decoded = decodeURL(url);
            int schemeEnd = decoded.indexOf("://");
            if (schemeEnd < 0) {
                return url;
            }
            String scheme = decoded.substring(0, schemeEnd);
            String rest = decoded.substring(schemeEnd + 3);
            int slash = rest.indexOf('/');
            String authority = slash < 0 ? rest : rest.substring(0, slash);
            String pathAndQuery = slash < 0 ? "" : rest.substring(slash);
            String query = null;
            String fragment = null;
            int hash = pathAndQuery.indexOf('#');
            if (hash >= 0) {
                fragment = pathAndQuery.substring(hash + 1);
                pathAndQuery = pathAndQuery.substring(0, hash);
            }
            int q = pathAndQuery.indexOf('?');
            if (q >= 0) {
                query = pathAndQuery.substring(q + 1);
                pathAndQuery = pathAndQuery.substring(0, q);
            }
            return new URI(scheme, authority, pathAndQuery, query, fragment).toASCIIString();
        } catch (Exception e) {
            return url;
        }
    }

    /** Value of attrName on the first tagName tag of the html, or "". */
    public static String getTagAttribute(String html, String tagName, String attrName) {
        if (isEmpty(html)) {
            return "";
        }
        Matcher tag = Pattern.compile("<" + tagName + "\\b[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
        if (tag.find()) {
            Matcher attr = Pattern.compile("\\b" + attrName + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
                    Pattern.CASE_INSENSITIVE).matcher(tag.group());
            if (attr.find()) {
                return attr.group(2) != null ? attr.group(2) : attr.group(3) != null ? attr.group(3) : attr.group(4);
            }
        }
        return "";
    }

    /** Removes script/style blocks, event handler attributes and javascript: links. */
    public static String delHtmlScript(String html) {
        if (isEmpty(html)) {
            return "";
        }
        html = html.replaceAll("(?is)<script[^>]*>.*?</script>", "");
        html = html.replaceAll("(?is)<style[^>]*>.*?</style>", "");
        html = html.replaceAll("(?is)\\son\\w+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", "");
        return html.replaceAll("(?i)javascript:", "");
    }

    /**
     * The editor page: tapping a paragraph hands its text to report.editText, modifyResult(text,
     * type) writes the edited text back (type 1, other types keep it), saveBody() hands the html
     * and the plain text to report.saveText, delFile() removes the tapped block, images and links
     * go to report.openUrl / report.openWin.
     */
    public static String addWrapHtml(String body, String host, int maxWidth, int maxHeight) {
        return "<html><head><meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width\"/><style>img{max-width:" + maxWidth
                + "px;max-height:" + maxHeight + "px;}</style></head><body><div id=\"content\">"
                + (body == null ? "" : body) + "</div><script>"
                + "var cur=null;"
                + "document.addEventListener('click',function(e){var t=e.target;"
                + "if(t.tagName=='IMG'){e.preventDefault();report.openUrl(t.src);return;}"
                + "if(t.tagName=='A'){e.preventDefault();report.openWin(t.href);return;}"
                + "var c=document.getElementById('content');while(t&&t.parentNode!=c&&t!=c)t=t.parentNode;"
                + "cur=(t&&t!=c)?t:null;report.editText(cur?cur.innerHTML:'');});"
                + "function modifyResult(txt,type){if(type!='1')return;"
                + "if(!cur){cur=document.createElement('p');document.getElementById('content').appendChild(cur);}"
                + "cur.innerHTML=txt;}"
                + "function delFile(){if(cur){cur.parentNode.removeChild(cur);cur=null;}}"
                + "function saveBody(){var c=document.getElementById('content');report.saveText(c.innerHTML,c.innerText);}"
                + "</script></body></html>";
    }

    /** The read-only article page; info is an optional header block. */
    public static String addWrapInfoHtml(String body, String info, String host, int width, int height) {
        return "<html><head><meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width\"/><style>img{max-width:" + width
                + "px;max-height:" + height + "px;}</style></head><body>" + (info == null ? "" : info)
                + (body == null ? "" : body) + "</body></html>";
    }

    /** Escapes text for a double-quoted JavaScript string literal. */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
                .replace("\r", "\\r").replace("\n", "\\n");
    }

    public static String repLineToBr(String s) {
        return s == null ? null : s.replace("\r\n", "<br/>").replace("\n", "<br/>");
    }

    public static String repBrtoLine(String s) {
        return s == null ? null : s.replaceAll("(?i)<br\\s*/?>", "\n");
    }

    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase(java.util.Locale.getDefault());
    }

    public static String subStr(String s, int length) {
        if (s == null || s.length() <= length) {
            return s;
        }
        return s.substring(0, length);
    }

    public static int[] sort(int[] array) {
        int[] result = array.clone();
        Arrays.sort(result);
        return result;
    }

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static SpannableStringBuilder highlight(Context context, int start, int end, String text, int colorId) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), start,
                Math.min(end, text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /** True when userId is the signed-in user and that user is an administrator. */
    public static boolean isAdmin(String userId) {
        UserEntity user = PreferencesUtil.lastUser;
        return user != null && userId != null && userId.equals(user.userID)
                && DataTypeEnum.AdminIdentity.YES.getName().equals(user.userIsAdmin);
    }

    /** An 11-digit mobile number starting with 1. */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static String unicodeToString(String s) {
        if (s == null) {
            return null;
        }
        Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Smiley keys of the expression panel -> the Unicode emoji they stand for. */
    public static String convertEmojiToStr(String s) {
        if (isEmpty(s)) {
            return s;
        }
        Matcher m = Pattern.compile("\\[ee_(\\d+)\\]").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int n = CastToInt(m.group(1));
            String rep = n >= 1 && n <= SmileUtil.COUNT ? new String(Character.toChars(SmileUtil.FIRST_EMOJI + n - 1)) : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Unicode emoji -> the smiley keys SmileUtil shows as images. */
    public static String replaceEmojis(String s) {
        if (isEmpty(s)) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (cp >= SmileUtil.FIRST_EMOJI && cp < SmileUtil.FIRST_EMOJI + SmileUtil.COUNT) {
                sb.append("[ee_").append(cp - SmileUtil.FIRST_EMOJI + 1).append("]");
            } else {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
