/*
 * HTML processing hooks: supply a value per tag, then receive the rebuilt content.
 */
package com.alvivia.edu345.os.util.callback;

/**
 * 为html文本提供处理回调
 */
public interface HtmlListener {

    String tagAttribValue(String tag);

    void onComplate(StringBuffer newContent);

}
