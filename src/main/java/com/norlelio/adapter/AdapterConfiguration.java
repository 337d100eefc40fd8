package com.norlelio.adapter;

import java.util.Map;

/**
 * The configuration of an adapter: the name of the adapter class to create
 * and the properties that the new adapter is handed.
 */
public class AdapterConfiguration {
    private String adapterClass;
    private Map<String,String> properties;
    
    /**
     * Constructor for the AdapterConfiguration class.
     * @param adapterClass  the fully qualified name of the adapter class.
     * @param properties    the properties to instantiate the adapter with.
     */
    public AdapterConfiguration(String adapterClass, Map<String,String> properties) {
        this.adapterClass = adapterClass;
        this.properties = properties;
    }
    
    public String getAdapterClass() {
        return adapterClass;
    }

    public Map<String,String> getProperties() {
        return properties;
    }
}
