/*
 * SAX handler that finds the mime-type text following an extension element whose text equals diff,
 * ignoring case. startElement records which of the two elements was opened last, characters marks
 * a match on extension text, and the next mime-type text after a match becomes the result and
 * clears the mark. Set diff before parsing; getMimeType returns null if nothing matched.
 */
package com.alvivia.edu345.os.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 下载图片MIME类型的Handler
 */
public class MimeTypeHandler extends DefaultHandler {

    private String mimeType;

    public String diff;

    int CURRENT_STATE = 0;

    int mimeTypeState = 0; //判断是否找到对应的mimeType

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        if ("extension".equals(localName)) {
            CURRENT_STATE = 1;
        } else if ("mime-type".equals(localName)) {
            CURRENT_STATE = 2;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String s = new String(ch, start, length);
        switch (CURRENT_STATE) {
            case 1:
                if (s.equalsIgnoreCase(diff)) {
                    mimeTypeState = 1;
                }
                break;
            case 2:
                if (mimeTypeState == 1) {
                    mimeType = s;
                    mimeTypeState = 0; //重置状态，防止重复设置
                }
                break;

        }

    }

    public String getMimeType() {
        return mimeType;
    }

}
