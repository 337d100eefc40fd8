package com.norlelio.bridges;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Helpers for the toXml methods of Count, Record and RecordList.
 */
class Xml {
    
    /**
     * Returns the text escaped for XML; a null text gives an empty string.
     * @param text
     * @return
     */
    static String escape(String text) {
        return (text == null) ? "" : StringEscapeUtils.escapeXml10(text);
    }
    
    /**
     * Returns a metadata element holding an entry element for each key; a
     * null map gives an empty metadata element.
     * @param metadata
     * @return
     */
    static String metadata(Map<String,String> metadata) {
        StringBuilder xml = new StringBuilder("<metadata>");
        if (metadata != null) {
            for (Map.Entry<String,String> entry : metadata.entrySet()) {
                xml.append("<entry key=\"").append(escape(entry.getKey())).append("\">")
                    .append(escape(entry.getValue())).append("</entry>");
            }
        }
        return xml.append("</metadata>").toString();
    }
}
