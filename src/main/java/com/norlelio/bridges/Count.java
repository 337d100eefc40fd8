package com.norlelio.bridges;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.simple.JSONValue;

/**
 * The Count object represents the data which is returned by the Bridge
 * Connector during a Bridge count action.  It also provides methods on the
 * object to aid in extracting data from the object including metadata
 * access and conversion of the bean into a JSON string.
 * 
 */
public class Count {

    private static Logger logger = Logger.getLogger(Record.class);
    private Integer value;
    /**
     * The constructor always replaces this initial map, so metadata is null whenever the caller
     * passes null.
     */
    private Map<String, String> metadata = new LinkedHashMap<String, String>();

    public Count(Integer value, Map<String, String> metadata) {
        this.value = value;
        // Keeps the caller's map itself, so later changes to it show through metadata().
        this.metadata = metadata;
    }

    /**
     * Returns null both for an absent key and when there is no metadata.
     */
    public String meta(String key) {
        String result = null;
        if (this.metadata != null) {
            result = this.metadata.get(key);
        }
        return result;
    }

    public Map<String, String> metadata() {
        return this.metadata;
    }

    public List<String> metadataKeys() {
        List<String> result;
        if (this.metadata != null) {
            // A new list is built, so changing the returned list does not alter the metadata.
            result = new ArrayList<String>(this.metadata.keySet());
        }
        else {
            result = new ArrayList<String>();
        }
        return result;
    }

    public Integer value() {
        return this.value;
    }

    public String toJson() {
        return JSONValue.toJSONString(this.toJsonObject());
    }
    
    public Object toJsonObject() {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("value", this.value);
        // When there is no metadata, the key is left out rather than written as null.
        if (this.metadata != null) {
            data.put("metadata", this.metadata);
        }
        return data;
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder("<count><value>");
        // A null value produces an empty value element.
        xml.append((this.value == null) ? "" : this.value).append("</value>");
        if (this.metadata != null) {
            xml.append(Xml.metadata(this.metadata));
        }
        return xml.append("</count>").toString();
    }
}
