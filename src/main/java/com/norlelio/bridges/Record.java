package com.norlelio.bridges;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.simple.JSONValue;

/**
 * This class represents a record returned from a bridge request.
 */
public class Record {
    private static Logger logger = Logger.getLogger(Record.class);
    
    /**
     * A map of the attributes in this record.
     */
    private Map<String,String> attributes = null;
    
    /**
     * A map of the metadata for the record.
     */
    private Map<String,String> metadata = new LinkedHashMap();
    
    /**
     * Constructor for the Record class.
     */
    public Record() {
      this(null,null);
    }
    
    /**
     * Constructor for the Record class.
     */
    public Record(Map<String,String> attributes) {
      this(attributes,null);
    }
    
    /**
     * Constructor for the Record class.
     */
    public Record(Map<String,String> attributes, Map<String,String> metadata) {
      this.attributes = attributes;
      if (metadata != null) {
          this.metadata = metadata;
      }
    }
    
    /**
     * Returns a Map of the fields in this record.
     * @return
     */
    public Map<String,String> attributes() {
        // Returns the held map itself, so changes made through it change this record.
        return attributes;
    }
    
    /**
     * Returns a List of all the fields in this record.
     * @return
     */
    public List<String> attributeNames() {
        List result;
        if (attributes != null) {
            result = new ArrayList<String>(attributes.keySet());
        } else {
            result = new ArrayList<String>();
        }
        return result;
    }
    
    /**
     * Returns the value of attribute.  If the attribute does not exist then 
     * null is returned.
     * @param attributeName
     * @return
     */
    public String get(String attributeName) {
        // Returns null both for a missing name and for a record without attributes.
        String result = null;
        if (attributes != null) {
            result = attributes.get(attributeName);
        }
        return result;
    }
    
    /**
     * Returns true if this record contains a list of attributes.
     * @return
     */
    public boolean exists() {
        return (attributes != null);
    }
    
    /**
     * Returns the value of a metadata field.  Returns null if the field does not exist.
     * @param key
     * @return
     */
    public String meta(String key) {
        String result = null;
        if (metadata != null) {
            result = metadata.get(key);
        }
        return result;
    }
    
    /**
     * Returns a map of the metadata for this record.
     * @return
     */
    public Map<String,String> metadata() {
        return metadata;
    }
    
    /**
     * Returns a list of the metadata keys.
     * @return
     */
    public List<String> metadataKeys() {
        List result;
        if (metadata != null) {
            result = new ArrayList<String>(metadata.keySet());
        } else {
            result = new ArrayList<String>();
        }
        return result;
    }
    
    /**
     * Returns a JSON string representation of this record.
     * @return
     */
    public String toJson() {
        return JSONValue.toJSONString(toJsonObject());
    }
    
    /**
     * Returns a map of the attributes, plus the metadata when there is any.
     * @return
     */
    public Object toJsonObject() {
        Map<String,Object> data = new LinkedHashMap();
        // Written even when attributes is null, giving "attributes":null in the JSON. The metadata
        // key is left out when the map is empty.
        data.put("attributes", attributes);
        if (metadata.size() > 0) {
            data.put("metadata", metadata);
        }
        return data;
    }
    
    public String toXml() {
        // The attributes element is always present, and empty when attributes is null. Metadata
        // follows only when there is at least one entry.
        StringBuilder xml = new StringBuilder("<record><attributes>");
        if (attributes != null) {
            for (Map.Entry<String,String> attribute : attributes.entrySet()) {
                xml.append("<attribute name=\"").append(Xml.escape(attribute.getKey())).append("\">")
                    .append(Xml.escape(attribute.getValue())).append("</attribute>");
            }
        }
        xml.append("</attributes>");
        if (metadata.size() > 0) {
            xml.append(Xml.metadata(metadata));
        }
        return xml.append("</record>").toString();
    }
}
