package com.norlelio.bridges;

import com.norlelio.adapter.Adapter;
import com.norlelio.adapter.AdapterConfiguration;
import com.norlelio.adapter.AdapterConfigurationException;
import com.norlelio.adapter.AdapterException;
import com.norlelio.bridges.beans.Attribute;
import com.norlelio.bridges.beans.AttributeMapping;
import com.norlelio.bridges.beans.Bridge;
import com.norlelio.bridges.beans.Model;
import com.norlelio.bridges.beans.ModelMapping;
import com.norlelio.bridges.beans.Parameter;
import com.norlelio.bridges.beans.Qualification;
import com.norlelio.bridges.beans.QualificationMapping;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The base class for all bridges; defines the methods that are used by the
 * Bridge Connector.
 *
 */
public abstract class BridgeAdapter extends Adapter {

    /**
     * Creates an new BridgeAdapter based on the given adapter configuration.
     *
     * @param   configuration   An AdapterConfiguration bean.
     * @return                  A new BridgeAdapter instance.
     * @throws  AdapterException If class construction fails in anyway an
     *          AdapterException is thrown; otherwise an AdapterConfiguration
     *          exception is thrown with a more informative message.
     */
    public static BridgeAdapter createAdapter(AdapterConfiguration configuration)
        throws AdapterException, AdapterConfigurationException
    {
        Adapter adapter = Adapter.createAdapter(configuration);
        // The cast throws ClassCastException when the configured class is an Adapter but not a
        // BridgeAdapter. The catch turns that into a configuration error naming both classes.
        // Failures while building the adapter come from the line above, which is outside the try,
        // so they propagate unchanged.
        try { return (BridgeAdapter)adapter; }
        catch (Exception e) { throw new AdapterConfigurationException(
            "Unable to create the adapter, the '"+configuration.getAdapterClass()+
            "' class does not extend the '"+BridgeAdapter.class.getName()+"' class.",e); }
    }
    
    /**
     * Method that retrieves and returns the bridge for the given bridge name.
     *
     * @param   bridgeName  A string containing the bridge name.
     * @return              A Bridge object, if no Bridge exists for the given
     *                      bridgeName then null is returned.
     * @throws  AdapterException A bridge adapter exception, if for some
     *                      reason the connection to the bridge cannot be
     *                      established, a communication error occurred or the
     *                      bridge produces an exception.
     */
    public abstract Bridge getBridge(String bridgeName)
        throws AdapterException;

    /**
     * Method that retrieves and returns the model for the given model name.
     *
     * @param   modelName   A string containing the model name.
     * @return              A Model object, if no Model exists for the given
     * modelName then null is returned.
     * @throws  AdapterException A bridge adapter exception, if for some
     *                      reason the connection to the bridge cannot be
     *                      established, a communication error occurred or the
     *                      bridge produces an exception.
     */
    public abstract Model getModel(String modelName)
        throws AdapterException;

    /**
     * Method that retrieves and returns the list of qualifications for the
     * given model name.  If no Qualifications exists for the given modelName
     * then null is returned.
     *
     * @param   modelName   A string containing the model name.
     * @return              A List object where the elements are of type
     * Qualification.
     * @throws  AdapterException A bridge adapter exception, if for some
     *                      reason the connection to the bridge cannot be
     *                      established, a communication error occurred or the
     *                      bridge produces an exception.
     */
    public abstract List<Qualification> getQualifications(String modelName)
        throws AdapterException;

    /**
     * Method that retrieves and returns the qualification for the given model
     * name and qualification name.  If the qualification doesn't exist then
     * null is returned.
     *
     * @param   modelName   A string containing the model name.
     * @param   qualificationName A string that is used to identify a
     *                      qualification in a given model.
     * @return              A Qualification object, if no Qualification matches
     *                      the modelName and qualificationName then a null
     *                      value is returned.
     * @throws  AdapterException A bridge adapter exception, if for some
     *                      reason the connection to the bridge cannot be
     *                      established, a communication error occurred or the
     *                      bridge produces an exception.
     */
    public abstract Qualification getQualification(String modelName, String qualificationName)
        throws AdapterException;

    /**
     * Method that retrieves and returns the parameters for the given model
     * name and qualification name.  If no Parameters exist for the given
     * modelName and qualificationName then null is returned.
     *
     * @param   modelName   A string containing the model name.
     * @param   qualificationName A string that is used to identify a
     *                      qualification in a given model.
     * @return              A List object, where the elements are of type
     * Parameter.
     * @throws  AdapterException A bridge adapter exception, if for some
     *                      reason the connection to the bridge cannot be
     *                      established, a communication error occurred or the
     *                      bridge produces an exception.
     */
    public abstract List<Parameter> getParameters(String modelName, String qualificationName)
        throws AdapterException;

    /**
     * Method that returns a simple List of Parameter names for the given
     * model name and qualification name.
     *
     * @param   modelName   A string containing the model name.
     * @param   qualificationName A string that is used to identify a
     *                      qualification in a given model.
     * @return              A List object containing Strings.
     * @throws  AdapterException A bridge adapter exception, if for some
     *                      reason the connection to the bridge cannot be
     *                      established, a communication error occurred or the
     *                      bridge produces an exception.
     */
    public List<String> getParameterNames(String modelName, String qualificationName)
        throws AdapterException
    {
        // The result is never null. A null or empty list from getParameters yields an empty list,
        // so callers can call contains on it without a null check.
        List<String> result = new ArrayList<String>();
        
        List<Parameter> parameters = this.getParameters(modelName, qualificationName);
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                // Names keep the order and repetition in which getParameters returns them;
                // duplicates are not removed.
                result.add(parameter.getName());
            }
        }
        
        return result;
    }
    
    /**
     * Returns the attributes of the named model. BridgeConnector sizes and iterates the result
     * without a null check, so callers rely on a list being returned, empty when the model has no
     * attributes.
     */
    public abstract List<Attribute> getAttributes(String modelName)
        throws AdapterException;

    /**
     * Method that retrieves and returns the model mapping with the given
     * model mapping name, or null if it doesn't exist.
     *
     * @param   modelMappingName A string containing the model mapping name.
     * @return              An instance of a ModelMapping
     * @throws  AdapterException A bridge adapter exception, if for some
     *                      reason the connection to the bridge cannot be
     *                      established, a communication error occurred or the
     *                      bridge produces an exception.
     */
    public abstract ModelMapping getModelMapping(String modelMappingName)
        throws AdapterException;
    
    /**
     * Method that retrieves and returns the active model mapping for the
     * given model name.  If no ModelMapping exists for the given modelName
     * then null is returned.
     *
     * @param   modelName   A string containing the model name.
     * @return              The active ModelMapping for the model.
     * @throws  AdapterException A bridge adapter exception, if for some
     *                      reason the connection to the bridge cannot be
     *                      established, a communication error occurred or the
     *                      bridge produces an exception.
     */
    public abstract ModelMapping getActiveModelMapping(String modelName)
        throws AdapterException;

    /**
     * Method that returns the list of model mappings for a given model name.
     * If no model mappings exist with the given model name then null is
     * returned.
     *
     * @param   modelName   A string containing the model name.
     * @return              A List object, where the elements of the list
     * are of type ModelMapping.
     * @throws  AdapterException A bridge adapter exception, if for some
     *                      reason the connection to the bridge cannot be
     *                      established, a communication error occurred or the
     *                      bridge produces an exception.
     */
    public abstract List<ModelMapping> getModelMappings(String modelName)
        throws AdapterException;

    /**
     * Returns the qualification mappings defined for the named model mapping.
     */
    public abstract List<QualificationMapping> getQualificationMappings(String
            modelMappingName) throws AdapterException;

    /**
     * Returns one qualification's mapping within a model mapping. BridgeConnector treats a null
     * result as a missing mapping and raises a BridgeConnectorException.
     */
    public abstract QualificationMapping getQualificationMapping(String
            modelMappingName, String qualificationName) 
        throws AdapterException;

    /**
     * Returns the attribute mappings of the named model mapping. getAttributeMappingsMap iterates
     * the result without a null check, so a list is expected even when no mappings exist.
     */
    public abstract List<AttributeMapping> getAttributeMappings(String
            modelMappingName) throws AdapterException;
    
    /**
     * Analyzes a model mapping and creates a Map where the keys are the
     * attribute names and the values are the structure fields.
     *
     * @param   modelMappingName    A string containing the model mapping name.
     * @return                      A Map containing the mapping of the
     *                              structure to the model.
     * @throws  AdapterException    A bridge adapter exception, if for some
     *                              reason the connection to the bridge cannot
     *                              be established, a communication error
     *                              occurred or the bridge produces an
     *                              exception.
     */
    public Map<String,String> getAttributeMappingsMap(String modelMappingName)
        throws AdapterException
    {
        // A LinkedHashMap keeps entries in the order getAttributeMappings returns them.
        Map<String,String> result = new LinkedHashMap<String,String>();
        
        List<AttributeMapping> attributeMappings = this.getAttributeMappings(
                modelMappingName);
        for (AttributeMapping mapping : attributeMappings) {
            // If two mappings share an attribute name, the later one replaces the earlier. The
            // value is the mapping text itself, which BridgeConnector scans for field
            // placeholders; it may hold several placeholders or plain text.
            result.put(mapping.getAttributeName(),mapping.getStructureField());
        }
        
        return result;
    }
}
