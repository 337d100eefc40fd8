package com.norlelio.bridges;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Response {
    private static Logger logger = Logger.getLogger(Response.class);
    private Long responseCode;
    private String responseMessage;
    /**
     * The constructor does not fill this field; it holds a value only after setResponseString.
     */
    private String responseString;
    private Map<String, Object> data;
    
    /**
     * Builds JSON objects as LinkedHashMap, so keys keep the order they had in the response text.
     * Arrays become LinkedList.
     */
    private static class LinkedContainerFactory implements ContainerFactory {
        @Override
        public List creatArrayContainer() {
            return new LinkedList();
        }
        
        @Override
        public Map createObjectContainer() {
            return new LinkedHashMap();
        }
    }
    
    /**
     * Parses a JSON bridge response string.
     * @param responseString
     * @throws BridgeConnectorException
     */
    public Response(String responseString) throws BridgeConnectorException {
        JSONParser parser = new JSONParser();
        Map<String, Object> response;
        
        // A top-level value that is not a JSON object parses, but fails the Map cast and raises
        // the ClassCastException caught below.
        try {
            // Parse the response into a map
            response = (Map)parser.parse(responseString, new LinkedContainerFactory());
        } catch(ClassCastException e) {
            throw new BridgeConnectorException("Unable to parse the bridge response.", e);
        } catch(ParseException e) {
            throw new BridgeConnectorException("Unable to parse the bridge response.", e);
        }
        
        // json-simple reads whole numbers as Long, so a code written as 200.0 or "200" fails this
        // cast. An absent key leaves responseCode null.
        try {
            // Get the responseCode from the map
            responseCode = (Long)response.get("responseCode");
        } catch(ClassCastException e) {
            throw new BridgeConnectorException("Unable to convert the responseCode "+response.get("responseCode") +" to a number value.",e);
        }        
        try {
            // Get the responseMessage from the map
            responseMessage = (String)response.get("responseMessage");
        } catch(ClassCastException e) {
            throw new BridgeConnectorException("Unable to convert the responseMessage "+response.get("responseMessage") +" to a String value.",e);
        }
        // Get data from the map
        data = (Map)response.get("data");
        
    }
    
    /**
     * Returns an object from the bridge response data found using the specified key.
     * @param key
     * @return
     */
    public Object getData(String key) {
        Object result = null;
        // Null when the response had no data, or when the key is missing.
        if (data != null) {
            result = data.get(key);
        }
        return result;
    }
    
    /**
     * Returns the complete data response.
     * @return
     */
    public Map<String, Object> getData() {
        // Returns the parsed map itself. It is null when the response had no data key.
        return data;
    }
    
    
    /**
     * Sets the response data.
     * @param data
     */
    public void setData(JSONObject data) {
        this.data = data;
    }
    
    
    /**
     * Returns the response code.
     * @return
     */
    public Long getResponseCode() {
        return responseCode;
    }
    
    
    /**
     * Sets the response code.
     * @param responseCode
     */
    public void setResponseCode(Long responseCode) {
        this.responseCode = responseCode;
    }
    
    
    /**
     * Returns the response's message.
     * @return
     */
    public String getResponseMessage() {
        return responseMessage;
    }
    
    
    /**
     * Sets the response message.
     * @param responseMessage
     */
    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }
    
    
    /**
     * Returns the response string.
     * @return
     */
    public String getResponseString() {
        return responseString;
    }
    
    
    /**
     * Sets the response string.
     * @param responseString
     */
    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }
    
    
    /**
     * Returns true if the response was successful.
     * @return
     */
    public boolean isSuccessful() {
        // Compares by value, so only a code of exactly 200 succeeds. 201 and 204 count as
        // failures.
        return this.responseCode.equals( new Long(200) );
    }
}
