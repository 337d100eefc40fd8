package com.norlelio.bridges;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.simple.JSONValue;

/**
 * This class represents the data returned from a bridge request.
 */
public class RecordList extends ArrayList<Record> {
    private static Logger logger = Logger.getLogger(RecordList.class);
    
    /**
     * An array of the field names in this RecordList.
     */
    private String[] fields;
    
    /**
     * A map of the metadata for the records.
     */
    private Map<String,String> metadata;
    
    
    /**
     * Contructor for the RecordList class.
     * @param fields
     * @param records
     * @param metadata
     */
    public RecordList(String[] fields, List<Record> records, Map<String,String> metadata) {
      // ArrayList copies the given list, so later changes to records do not reach this list.
      super(records);
      this.fields = fields;
      this.metadata = metadata;
    }
    
    /**
     * Returns the first item in the record list.  If 
     * there are no records, then return null.
     * @return
     */
    public Record first() {
        Record record = null;
        if (!this.isEmpty()) {
            record = this.get(0);
        }
        return record;
    }
    
    /**
     * Returns the record specified by the index.  If the list is empty
     * then return null.
     * @param index
     * @return
     */
    @Override
    public Record get(int index) {
        // Returns null only for an empty list. On a non-empty list an out-of-range index still
        // throws as ArrayList does.
        Record record = null;
        if (!this.isEmpty()) {
            record = super.get(index);
        }
        return record;
    }
    
    /**
     * Returns the last record in the list.  If the list is empty, then
     * return null.
     * @return
     */
    public Record last() {
        Record record = null;
        if (!this.isEmpty()) {
            // Index size()-1 is valid because the list was checked to be non-empty.
            record = this.get(this.size()-1);
        }
        return record;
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
     * Returns the fields in the RecordList.
     * @return
     */
    public String[] fields() {
        return fields;
    }
    
    /**
     * Returns a map of the metadata for this record list.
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
     * Returns a JSON string representation of the RecordList.
     * @return
     */
    public String toJson() {
        return JSONValue.toJSONString(toJsonObject());
    }
    
    /**
     * Returns a map of the metadata, the field names and the records, each
     * record given as a list of its values in field order.
     * @return
     */
    public Object toJsonObject() {
        // Each record becomes a list of values in fields order, so a reader matches values to
        // names by position. With fields [id, name] and a record holding only name=x, the entry is
        // [null, x].
        List records = new ArrayList();
        
        for (Record record : this) {
            List<String> recordValues = new ArrayList();
            
            // Attributes not named in fields are left out of the output.
            for (String field : fields) {
                recordValues.add(record.get(field));
            }
            
            records.add(recordValues);
        }
        
        Map<String,Object> data = new LinkedHashMap();
        // Metadata is written as given, so null metadata gives "metadata":null.
        data.put("metadata", metadata);
        data.put("fields", Arrays.asList(fields));
        data.put("records", records);
        
        return data;
    }
    
    public String toXml() {
        StringBuilder xml = new StringBuilder("<recordList>");
        // The XML uses the same positional layout as the JSON: one value element per field, in
        // fields order, for every record.
        xml.append(Xml.metadata(metadata)).append("<fields>");
        for (String field : fields) {
            xml.append("<field>").append(Xml.escape(field)).append("</field>");
        }
        xml.append("</fields><records>");
        for (Record record : this) {
            xml.append("<record>");
            for (String field : fields) {
                xml.append("<value>").append(Xml.escape(record.get(field))).append("</value>");
            }
            xml.append("</record>");
        }
        return xml.append("</records></recordList>").toString();
    }
}
