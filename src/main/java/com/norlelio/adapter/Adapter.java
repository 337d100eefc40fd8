package com.norlelio.adapter;

import java.util.Map;

/**
 * The base class for all adapters; an adapter is created from an
 * AdapterConfiguration and holds the properties that the configuration
 * hands it.
 */
public abstract class Adapter {
    private Map<String,String> properties;
    
    /**
     * Creates a new instance of the class that the given adapter configuration
     * names, and hands it the configuration's properties.
     *
     * @param   configuration   An AdapterConfiguration bean.
     * @return                  A new Adapter instance.
     * @throws  AdapterException If class construction fails in anyway an
     *          AdapterException is thrown; otherwise an AdapterConfiguration
     *          exception is thrown with a more informative message.
     */
    public static Adapter createAdapter(AdapterConfiguration configuration)
        throws AdapterException, AdapterConfigurationException
    {
        String className = configuration.getAdapterClass();
        Class<?> adapterClass;
        try { adapterClass = Class.forName(className); }
        catch (ClassNotFoundException e) { throw new AdapterConfigurationException(
            "Unable to create the adapter, the '"+className+"' class could not be found.",e); }
        if (!Adapter.class.isAssignableFrom(adapterClass)) {
            throw new AdapterConfigurationException("Unable to create the adapter, the '"+
                className+"' class does not extend the '"+Adapter.class.getName()+"' class.");
        }
        Adapter adapter;
        try { adapter = (Adapter)adapterClass.getDeclaredConstructor().newInstance(); }
        catch (Exception e) { throw new AdapterException(
            "Unable to construct the '"+className+"' adapter.",e); }
        adapter.properties = configuration.getProperties();
        return adapter;
    }
    
    /**
     * Returns the properties that the adapter was created with.
     * @return
     */
    public Map<String,String> getProperties() {
        return properties;
    }
}
