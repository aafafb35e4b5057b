/*
 * Holds order params as a map that keeps insertion order, and writes them as one XML params
 * element with a param element per entry, in that same order.
 */
package com.jalsavex.scheduler.model.objects;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The params of an order, by name, in the order they were put.
 */
public class Params extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 1L;

    /**
     * E.g. &lt;params&gt;&lt;param name="a" value="1"/&gt;&lt;/params&gt;.
     */
    public String toXMLString() {
        final StringBuilder xml = new StringBuilder("<params>");
        for (final Map.Entry<String, String> param : entrySet()) {
            xml.append("<param name=\"").append(escape(param.getKey())).append("\" value=\"").append(escape(param.getValue())).append("\"/>");
        }
        return xml.append("</params>").toString();
    }

    private static String escape(final String value) {
        // Escapes the four characters that would break a quoted attribute; a null key or value
        // becomes an empty string, so "1 < 2" gives "1 &lt; 2". The & is replaced first, otherwise
        // the & of each entity added later would be escaped a second time.
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
