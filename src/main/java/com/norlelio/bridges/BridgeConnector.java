package com.norlelio.bridges;

import com.norlelio.adapter.AdapterConfiguration;
import com.norlelio.adapter.AdapterConfigurationException;
import com.norlelio.adapter.AdapterException;
import com.norlelio.bridges.beans.Attribute;
import com.norlelio.bridges.beans.Bridge;
import com.norlelio.bridges.beans.Model;
import com.norlelio.bridges.beans.ModelMapping;
import com.norlelio.bridges.beans.Qualification;
import com.norlelio.bridges.beans.QualificationMapping;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * The BridgeConnector is responsible for communicating with the BridgeService
 * in order to retrieve either counts, records (singular) or records (multiple).
 * This class is responsible for managing the interaction with the bridge;
 * building the request, accepting the response, parsing it and returning the
 * results.
 * 
 */
public class BridgeConnector {
    private static Logger logger = Logger.getLogger(BridgeConnector.class);
    // Regular expression pattern to locate the <%= application[/"(.+?)/"] %>
    // pattern and capture the contents of the quote.
    private static final String APPLICATION_PATTERN = "<%=\\s*application\\[\\\"(.+?)\\\"\\]\\s*%>";
    // Regular expression pattern to locate the <%= attribute[/"(.+?)/"] %>
    // pattern and capture the contents of the quote.
    private static final String ATTRIBUTE_PATTERN = "<%=\\s*attribute\\[\\\"(.+?)\\\"\\]\\s*%>";
    // Regular expression pattern to locate the <%= field[/"(.+?)/"] %>
    // pattern and capture the contents of the quote.
    private static final String FIELD_PATTERN = "<%=\\s*field\\[\\\"(.+?)\\\"\\]\\s*%>";
    /**
     * Left null by the protected no-argument constructor. Every operation reads it through
     * getBridgeAdapter, so a subclass using that constructor must set the field or override the
     * getter before calling count, retrieve or search.
     */
    protected BridgeAdapter bridgeAdapter;
    /**
     * Nothing in this class adds to this map. By default, any application placeholder in a
     * metadata value therefore fails translation unless a subclass overrides
     * getApplicationParameters.
     */
    private Map<String, String> applicationParameters = new LinkedHashMap<String, String>();

    /**
     * Basic constructor that takes in the bridge adapter and wires that into
     * the bridgeAdapter field.
     * 
     * @param bridgeAdapter
     *            The bridge adapter for the bridge you would like to manage
     *            records for.
     */
    public BridgeConnector(BridgeAdapter bridgeAdapter) {
        this.bridgeAdapter = bridgeAdapter;
    }

    /**
     * Create a new BridgeConnector by creating an Adapter from the provided
     * AdapterConfiguration object and wiring it to the bridgeAdapter field.
     * 
     * @param adapterConfiguration
     *            The AdapterConfiguration, containing the properties to
     *            instantiate your adapter, for the desired bridge.
     * @throws AdapterConfigurationException
     * @throws AdapterException
     */
    public BridgeConnector(AdapterConfiguration adapterConfiguration) throws AdapterConfigurationException, AdapterException {
        // Failures to build the adapter propagate from here, including a configured class that
        // does not extend BridgeAdapter.
        this.bridgeAdapter = BridgeAdapter.createAdapter(adapterConfiguration);
    }

    /**
     * Basic constructor that leaves the bridge adapter unset.
     */
    protected BridgeConnector() {

    }

    /**
     * Returns the names inside every field placeholder of a mapping, in order of appearance and
     * with duplicates kept. The lazy capture keeps adjacent placeholders apart: '<%=
     * field["First"] %> <%= field["Last"] %>' yields [First, Last]. A mapping with no placeholders
     * yields an empty list, so it adds no fields to the request.
     */
    private static List<String> parseForFields(String attributeMapping) {
        List<String> fields = new ArrayList();
        Pattern pattern = Pattern.compile(FIELD_PATTERN);
        Matcher matcher = pattern.matcher(attributeMapping);
        while (matcher.find()) {
            fields.add(matcher.group(1));
        }
        return fields;
    }

    /**
     * Builds each requested attribute's value by filling the field placeholders of its mapping
     * with values from one result row. Output keys follow the order of attributeNames. For
     * example, mapping '<%= field["Last"] %>, <%= field["First"] %>' with Last=Lee and First=Ann
     * gives 'Lee, Ann'. Every name is expected to have a mapping, because buildRequest has already
     * rejected names without one through retrieveStructureFields.
     */
    private static Map<String, String> translateAttributes(String[] attributeNames, Map<String, String> attributeMappings, Map<String, String> fieldValues) {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        Pattern pattern = Pattern.compile(FIELD_PATTERN);
        for (String attributeName : attributeNames) {
            String attributeMapping = attributeMappings.get(attributeName);
            Matcher matcher = pattern.matcher(attributeMapping);
            StringBuffer buffer = new StringBuffer();
            while (matcher.find()) {
                String fieldName = matcher.group(1);
                String fieldValue = fieldValues.get(fieldName);
                // containsKey separates two cases that get alone cannot tell apart. A field the
                // bridge did not return is an error, while a field returned with a null value
                // becomes empty text.
                if (!fieldValues.containsKey(fieldName)) {
                    throw new RuntimeException("Unable to retrieve the field value for the '"+fieldName+"' field.");
                } else if (fieldValue != null) {
                    // quoteReplacement keeps dollar signs and backslashes in field values literal.
                    // Without it, they would be read as group references or escapes.
                    matcher.appendReplacement(buffer, Matcher.quoteReplacement(fieldValue));
                } else {
                    matcher.appendReplacement(buffer, "");
                }
            }
            // appendTail copies the text after the last placeholder. A mapping without
            // placeholders therefore passes through whole as a constant value.
            matcher.appendTail(buffer);
            attributes.put(attributeName, buffer.toString());
        }
        return attributes;
    }

    /**
     * Expands metadata placeholders in two passes: application placeholders first, then attribute
     * placeholders in the result. Because of this order, an application parameter value may itself
     * hold an attribute placeholder and be expanded. Attribute mapping text is never scanned for
     * application placeholders. An attribute placeholder becomes the attribute's mapping text, not
     * a record value. For example, 'sort=<%= attribute["Name"] %>' with Name mapped to '<%=
     * field["Full Name"] %>' becomes 'sort=<%= field["Full Name"] %>'. An unknown name in either
     * pass throws an unchecked RuntimeException.
     */
    private static String translateMetadataValue(String value, Map<String, String> applicationParameters, Map<String, String> attributeMappings) {
        // Search the provided value to determine how it needs to be translated.

        // Search for application patterns such as: <%= application["Name"] %>
        // and attribute patterns such as: <%= attribute["Field Name"] %>
        Pattern applicationPattern = Pattern.compile(APPLICATION_PATTERN);
        Pattern attributePattern = Pattern.compile(ATTRIBUTE_PATTERN);

        // Create the application parameter matcher, then get the buffer
        // containing the tails correctly appended.
        Matcher applicationMatcher = applicationPattern.matcher(value);
        StringBuffer buffer = new StringBuffer();
        while (applicationMatcher.find()) {
            String parameterName = applicationMatcher.group(1);
            String parameterValue = applicationParameters.get(parameterName);
            // A parameter mapped to null is treated the same as an absent one.
            if (parameterValue == null) {
                throw new RuntimeException("Unable to retrieve the application parameter value for: " + parameterName);
            }
            applicationMatcher.appendReplacement(buffer, Matcher.quoteReplacement(parameterValue));
        }
        applicationMatcher.appendTail(buffer);

        // Create the attribute mapping matcher based on the buffer, and continue
        // to append the tails correctly.
        Matcher attributeMatcher = attributePattern.matcher(buffer.toString());
        // A fresh buffer is needed because the second matcher reads the first pass's output;
        // appending to the old buffer would repeat that text.
        buffer = new StringBuffer();
        while (attributeMatcher.find()) {
            String attributeName = attributeMatcher.group(1);
            String attributeMapping = attributeMappings.get(attributeName);
            if (attributeMapping == null) {
                throw new RuntimeException("Unable to retrieve the attribute mapping value for: " + attributeName);
            }
            attributeMatcher.appendReplacement(buffer, Matcher.quoteReplacement(attributeMapping));
        }
        attributeMatcher.appendTail(buffer);

        return buffer.toString();
    }

    /**
     * Returns the bridge adapter that was either provided or created at
     * construction time.
     * 
     * @return the bridge adapter instantiation
     */
    protected BridgeAdapter getBridgeAdapter() {
        return this.bridgeAdapter;
    }

    /**
     * The count operation runs a qualification and returns the number of
     * records.
     * 
     * The metadata values may be leveraged for example in reducing the
     * set that is checked, for example by indicating the last range of
     * dates that have been checked.
     * 
     * @param modelName
     *            model to run the qualification against
     * @param qualificationName
     *            identifier of the qualification to run
     * @param parameters
     *            parameter name/value pairs for the qualification
     * @param metadata
     *            metadata name/value pairs
     * @return the count and metadata for this request
     * @throws AdapterException
     *             if an adapter error occurs
     * @throws BridgeConnectorException
     *             if a connector error occurs
     * @throws BridgeException
     *             if a bridge error occurs
     */
    public Count count(String modelName, String qualificationName, Map<String, String> parameters, Map<String, String> metadata) throws AdapterException, BridgeConnectorException, BridgeException {
        // Verify the appropriate pieces exist within the bridge configuration.
        this.validate("count", modelName, qualificationName);
        // Retrieve the model mapping.
        ModelMapping modelMapping = this.retrieveModelMapping(modelName);
        // Build the request.
        Request request = this.buildRequest("count", modelMapping, qualificationName, parameters, metadata, new String[0]);
        // Send the request
        Response response = request.send();
        // count passes an empty attribute array to buildRequest, so no attribute mappings are
        // required and the fields value sent is empty. The count arrives as a Long, and intValue
        // keeps only its low 32 bits, so counts must fit in an int.
        try {
            // Return the resulting count
            Integer count = ((Long) response.getData("count")).intValue();
            // Store the response metadata values.
            Map<String, String> responseMetadata = (Map) response.getData("metadata");
            Count result = new Count(count, responseMetadata);
            // Return the count object.
            return result;
        }
        catch (ClassCastException e) {
            // A count that is not a Long, or metadata that is not a Map, is caught here. Entries
            // inside the metadata map are not type-checked by the raw cast.
            throw new BridgeConnectorException("Unable to parse the bridge results.", e);
        }
    }

    /**
     * The retrieve operation runs a qualification and returns a single
     * record. The contents of a given record are a map of attribute
     * name/value pairs.
     * 
     * The metadata values can be used as required by the bridge and
     * include both request and response data values. For example the
     * request could have values such as the last time things were
     * retrieved and during the query the retrieve time for the record
     * returned.
     * 
     * @param modelName
     *            model to run the qualification against
     * @param qualificationName
     *            identifier of the qualification to run
     * @param parameters
     *            parameter name/value pairs for the qualification
     * @param metadata
     *            metadata name/value pairs
     * @param attributeNames
     *            attributes to be returned
     * @return the record matching the qualification given request metadata
     * @throws AdapterException
     *             if an adapter error occurs
     * @throws BridgeConnectorException
     *             if a connector error occurs
     * @throws BridgeException
     *             if a bridge error occurs
     */
    public Record retrieve(String modelName, String qualificationName, Map<String, String> parameters, Map<String, String> metadata, String[] attributeNames) throws AdapterException, BridgeConnectorException, BridgeException {
        BridgeAdapter adapter = this.getBridgeAdapter();
        // Verify the appropriate pieces exist within the bridge configuration.
        this.validate("retrieve", modelName, qualificationName);
        // Retrieve the model mapping.
        ModelMapping modelMapping = this.retrieveModelMapping(modelName);
        // If a list of attribute names was not provided then create a list of
        // attribute names based on the model.
        if (attributeNames == null) {
            // A null attributeNames means every model attribute, in the order getAttributes
            // returns them. An empty array is kept as given, which requests no fields and yields a
            // record with no attributes.
            List<Attribute> attributes = adapter.getAttributes(modelName);
            attributeNames = new String[attributes.size()];
            for (int i = 0; i < attributes.size(); i++) {
                attributeNames[i] = attributes.get(i).getName();
            }
        }
        // Build the request.
        Request request = this.buildRequest("retrieve", modelMapping, qualificationName, parameters, metadata, attributeNames);
        // Send the request
        Response response = request.send();
        Record result = null;
        try {
            // Parse the resulting record set.
            Map<String, String> responseMetadata = (Map) response.getData("metadata");
            // A null record means the qualification matched nothing. The result then carries null
            // attributes but keeps the response metadata.
            Map<String, String> record = (Map) response.getData("record");
            // The mappings are fetched again here rather than reused from buildRequest, so they
            // come from a second adapter call.
            Map<String, String> attributeMappings = adapter.getAttributeMappingsMap(modelMapping.getName());
            if (record != null) {
                // A field referenced by a mapping but absent from the record raises a
                // RuntimeException, which the catch below does not wrap.
                Map<String, String> attributes = this.translateAttributes(attributeNames, attributeMappings, record);
                result = new Record(attributes, responseMetadata);
            }
            else {
                result = new Record(null, responseMetadata);
            }
        }
        catch (ClassCastException e) {
            throw new BridgeConnectorException("Unable to parse the bridge results.", e);
        }
        return result;
    }

    /**
     * The search operation runs a qualification and returns a list of
     * records. In general any bridge that supports the retrieve
     * operation can support the search operation. The search method
     * should be used for qualifications which return results sets or
     * qualifications where restults are not required to be checked for
     * uniqueness or non-existance.
     * 
     * The metadata value may hold state such as next and previous, to
     * control pagination.
     * 
     * @param modelName
     *            model to run the qualification against
     * @param qualificationName
     *            identifier of the qualification to run
     * @param parameters
     *            parameter name/value pairs for the qualification
     * @param metadata
     *            metadata name/value pairs
     * @param attributeNames
     *            attributes to be returned
     * @return record list containing the records matching the qualification
     *  given request metadata
     * @throws AdapterException
     *             if an adapter error occurs
     * @throws BridgeConnectorException
     *             if a connector error occurs
     * @throws BridgeException
     *             if a bridge error occurs
     */
    public RecordList search(String modelName, String qualificationName, Map<String, String> parameters, Map<String, String> metadata, String[] attributeNames) throws AdapterException, BridgeConnectorException, BridgeException {
        BridgeAdapter adapter = this.getBridgeAdapter();
        // Verify the appropriate pieces exist within the bridge configuration.
        this.validate("search", modelName, qualificationName);
        // Retrieve the model mapping.
        ModelMapping modelMapping = this.retrieveModelMapping(modelName);
        // If a list of attribute names was not provided then create a list of
        // attribute names based on the model.
        if (attributeNames == null) {
            // As in retrieve, null means all model attributes and an empty array requests no
            // fields.
            List<Attribute> attributes = adapter.getAttributes(modelName);
            attributeNames = new String[attributes.size()];
            for (int i = 0; i < attributes.size(); i++) {
                attributeNames[i] = attributes.get(i).getName();
            }
        }
        // Build the request.
        Request request = this.buildRequest("search", modelMapping, qualificationName, parameters, metadata, attributeNames);
        // Send the request
        Response response = request.send();
        try {
            // Parse the resulting record set.
            Map<String, String> responseMetadata = (Map) response.getData("metadata");
            // Rows arrive by position. fields names each column, and each entry of records is one
            // row in that column order.
            List<String> fields = (List) response.getData("fields");
            List<List<String>> records = (List) response.getData("records");
            Map<String, String> attributeMappings = adapter.getAttributeMappingsMap(modelMapping.getName());
            List<Record> recordList = new ArrayList();
            for (List<String> record : records) {
                Map<String, String> recordValues = new LinkedHashMap<String, String>();
                // Each row must have at least as many entries as fields; extra entries are
                // ignored. With fields [First, Last] and row [Ann, Lee], recordValues becomes
                // {First=Ann, Last=Lee}.
                for (int i = 0; i < fields.size(); i++) {
                    recordValues.put(fields.get(i), record.get(i));
                }
                Map<String, String> attributes = this.translateAttributes(attributeNames, attributeMappings, recordValues);
                // Individual records carry no metadata; the response metadata is attached once, to
                // the list.
                recordList.add(new Record(attributes, null));
            }
            // The list holds attributeNames after defaulting, so it names the model attributes
            // when the caller passed null.
            RecordList result = new RecordList(attributeNames, recordList, responseMetadata);
            return result;
        }
        catch (ClassCastException e) {
            throw new BridgeConnectorException("Unable to parse the bridge results.", e);
        }
    }

    /**
     * Builds the appropriate request parameters to be sent to the bridge
     * service controller. This included the structure (which should be the
     * structure name from the model mapping), the query (which comes from the
     * qualification mapping), any metadata values which are provided, any
     * parameter values which are provided, and the application parameters which
     * can be retrieved from the override method getApplicationParameters.
     * 
     * @param method
     *            one of the following bridge methods: count, retrieve, search
     * @param modelMapping
     *            the model mapping instance
     * @param qualificationName
     *            identifier of the qualification to run
     * @param parameters
     *            parameter name/value pairs for the qualification
     * @param metadata
     *            metadata name/value pairs
     * @param attributeNames
     *            attributes to use in the request
     * @return a request instance containing all of the appropirate values to be
     *         sent to the bridge service controller
     * @throws AdapterException
     *             if an adapter exception occurs.
     * @throws BridgeConnectorException
     *             if a connector error occurs
     */
    protected Request buildRequest(String method, ModelMapping modelMapping, String qualificationName, Map<String, String> parameters, Map<String, String> metadata, String[] attributeNames) throws AdapterException, BridgeConnectorException, BridgeException {
        // The lookups below run in this order, and each throws before any request parameter is
        // assembled. First the qualification mapping, then the bridge, then the structure fields,
        // which fail when any requested attribute has no mapping.
        BridgeAdapter adapter = this.getBridgeAdapter();
        // Retrieve the qualification mapping.
        QualificationMapping qualificationMapping = this.retrieveQualificationMapping(modelMapping, qualificationName);
        // Retrieve the bridge object related to the model mapping.
        Bridge bridge = this.retrieveBridge(modelMapping);
        // Retrieve all of the structure fields necessary to fullfill the
        // request; this will be necessary in all bridge requests to control the
        // amount of data being returned.
        List<String> structureFields = this.retrieveStructureFields(modelMapping, attributeNames);
        // Ensure that all of the parameters are correct
        List<String> parameterNames = adapter.getParameterNames(modelMapping.getModelName(), qualificationName);
        // All unknown parameter names are collected first, so a single exception lists every one
        // of them. parameterNames is never null, so contains needs no check.
        List<String> illegalParameters = new ArrayList<String>();
        if (parameters != null) {
            for (String parameterName : parameters.keySet()) {
                if (!parameterNames.contains(parameterName)) {
                    illegalParameters.add(parameterName);
                }
            }
        }
        if (illegalParameters.size() > 0) {
            throw new BridgeConnectorException("The following are not parameters for the '" + modelMapping.getName() + "' model mapping '" + qualificationName + "' qualification: " + StringUtils.join(illegalParameters, ", "));
        }
        // Create a map to hold all of the request parameter values.
        Map<String, String> requestParameters = new LinkedHashMap<String, String>();
        // Add the basic request parameter values.
        requestParameters.put("structure", modelMapping.getStructure());
        requestParameters.put("query", qualificationMapping.getQuery());
        // Structure fields are joined with commas, duplicates included. For example, attributes
        // Name using First and Last plus Greeting using First produce 'First,Last,First'.
        requestParameters.put("fields", StringUtils.join(structureFields, ","));
        // Add any of the provided metadata values.
        if (metadata != null) {
            // Application parameters and attribute mappings are fetched only when metadata is
            // given. Requests without metadata never call getApplicationParameters.
            Map<String, String> applicationParameters = this.getApplicationParameters();
            Map<String, String> attributeMappings = adapter.getAttributeMappingsMap(modelMapping.getName());
            for (String key : metadata.keySet()) {
                String value = metadata.get(key);
                // Treat a null metadata value as an empty string.
                if (value == null) {
                    value = "";
                }

                // Each metadata entry is sent as 'metadata[key]' after placeholder expansion. An
                // expansion failure aborts the whole request with a RuntimeException.
                requestParameters.put("metadata[" + key + "]", this.translateMetadataValue(value, applicationParameters, attributeMappings));
            }
        }
        // Add any of the provided parameter values.
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                // Parameter values are sent as 'parameter[key]' without placeholder expansion; a
                // null value is passed through as null.
                requestParameters.put("parameter[" + key + "]", parameters.get(key));
            }
        }
        // Create the request object then return it.
        Request request = new Request(method, bridge, requestParameters);
        return request;
    }

    /**
     * By default an empty map of application parameters is returned.
     * Subclasses may override this method to supply application parameters
     * used when translating metadata values.
     * 
     * @return a map of application parameters and their values
     * @throws AdapterException
     *             if an adapter exception occurs
     * @throws BridgeConnectorException
     *             if a connector error occurs
     */
    protected Map<String, String> getApplicationParameters() throws AdapterException, BridgeConnectorException {
        // Returns the field's own map, so changes made to it by a caller persist across requests.
        return this.applicationParameters;
    }
    
    /**
     * Validates whether the appropriate model and qualification exist.
     * 
     * @param method
     *            one of the following bridge methods: count, retrieve, search
     * @param modelName
     *            model to run the qualification against
     * @param qualificationName
     *            identifier of the qualification to run
     * @throws BridgeConnectorException
     *             if a connector error occurs
     */
    protected void validate(String method, String modelName, String qualificationName) throws BridgeConnectorException {
        // Adapter failures here are wrapped in BridgeConnectorException, while the other lookups
        // in this class let AdapterException propagate. A BridgeConnectorException thrown inside a
        // try is not an AdapterException, so it passes through the catch unwrapped.
        BridgeAdapter adapter = this.getBridgeAdapter();
        // Retrieve the model from the adapter based on the model name
        try {
            Model model = adapter.getModel(modelName);
            // Throw an exception if the model was not found.
            if (model == null) {
                throw new BridgeConnectorException("The '" + modelName + "' model does not exist.");
            }
        }
        catch (AdapterException e) {
            throw new BridgeConnectorException("Unable to verify the existance of the '" + modelName + "' model.", e);
        }
        // Retrieve the qualification from the adapter based on the model name
        // and the qualification name
        Qualification qualification;
        try {
            qualification = adapter.getQualification(modelName, qualificationName);
            // Throw an exception if the qualification was not found.
            if (qualification == null) {
                throw new BridgeConnectorException("The '" + qualificationName + "' qualification does not exist for the '" + modelName + "' model.");
            }
        }
        catch (AdapterException e) {
            throw new BridgeConnectorException("Unable to verify the existance of the '" + modelName + "' model '" + qualificationName + "' qualification.", e);
        }
        // Throw an exception if a retrieve is being performed and the
        // qualification doesn't have a result type of single.
        if ("retrieve".equals(method) && !qualification.returnsSingle()) {
            throw new BridgeConnectorException("Illegal request, bridge retrievals must use a qualification with a '" + Qualification.ResultType.SINGLE + "' result type and the '" + modelName + "' model '" + qualificationName + "' qualification has " + "a '" + qualification.getResultType() + "' result type.");
        }
        // Throw an exception if a search is being performed and the
        // qualification doesn't have a result type of multiple.
        if ("search".equals(method) && !qualification.returnsMultiple()) {
            throw new BridgeConnectorException("Illegal request, bridge searches must use a qualification with a '" + Qualification.ResultType.MULTIPLE + "' result type and the '" + modelName + "' model '" + qualificationName + "' qualification has " + "a '" + qualification.getResultType() + "' result type.");
        }
    }
    
    /**
     * Retrieve the appropriate bridge from the bridge adapter and if it doesn't
     * exist throw a bridge connector exception.
     * 
     * @param modelMapping
     * @return
     * @throws AdapterException
     * @throws BridgeConnectorException
     */
    private Bridge retrieveBridge(ModelMapping modelMapping) throws AdapterException, BridgeConnectorException {
        BridgeAdapter adapter = this.getBridgeAdapter();
        // The bridge is located by the name stored on the model mapping, not by the model name.
        Bridge bridge = adapter.getBridge(modelMapping.getBridgeName());
        if (bridge == null) {
            throw new BridgeConnectorException("Unable to locate the '" + modelMapping.getBridgeName() + "' bridge record.");
        }
        return bridge;
    }

    /**
     * Retrieve the appropraite active model mapping from the bridge adapter and
     * if it doesn't exist throw a bridge connector exception.
     * 
     * @param modelName
     * @return
     * @throws AdapterException
     * @throws BridgeConnectorException
     */
    private ModelMapping retrieveModelMapping(String modelName) throws AdapterException, BridgeConnectorException {
        // Only the active mapping of the model is used; any other mappings of the model are
        // ignored here.
        BridgeAdapter adapter = this.getBridgeAdapter();
        // Retrieve the model mapping from the adapter. If this breaks it will
        // be an adapter exception.
        ModelMapping modelMapping = adapter.getActiveModelMapping(modelName);
        // Verify that the model mapping is not null and return an appropriate
        // exception if it is legitimately null.
        if (modelMapping == null) {
            throw new BridgeConnectorException("Unable to locate the active model mapping record for the '" + modelName + "' model.");
        }
        // Return the model mapping
        return modelMapping;
    }

    private QualificationMapping retrieveQualificationMapping(ModelMapping modelMapping, String qualificationName) throws AdapterException, BridgeConnectorException {
        BridgeAdapter adapter = this.getBridgeAdapter();
        // Retrieve the qualification mapping from the adapter. If this breaks
        // it will be an adapter exception.
        QualificationMapping qualificationMapping = adapter.getQualificationMapping(modelMapping.getName(), qualificationName);
        // Verify that the qualification mapping is not null and return an
        // appropriate exception if it is legitimately null.
        if (qualificationMapping == null) {
            throw new BridgeConnectorException("Unable to locate the '" + modelMapping.getModelName() + "' model '" + qualificationName + "' qualification mapping record for the '" + modelMapping.getName() + "' model mapping.");
        }
        // Return the qualification mapping.
        return qualificationMapping;
    }

    /**
     * Returns the structure fields the requested attributes need, in attribute order with
     * duplicates kept. retrieve and search fill attributeNames, and count passes an empty array,
     * before calling buildRequest. The null branch therefore serves only other callers of
     * buildRequest.
     */
    private List<String> retrieveStructureFields(ModelMapping modelMapping, String[] attributeNames) throws AdapterException, BridgeConnectorException {
        BridgeAdapter adapter = this.getBridgeAdapter();
        List<String> fields = new ArrayList<String>();
        // Missing mappings are gathered rather than thrown at the first one, so the message lists
        // all of them.
        List<String> missingAttributeMappings = new ArrayList<String>();
        Map<String, String> attributeMappingsMap = adapter.getAttributeMappingsMap(modelMapping.getName());
        // If the attribute names haven't been populated then use the default
        // attribute names based on the model.
        if (attributeNames == null) {
            List<Attribute> attributes = adapter.getAttributes(modelMapping.getModelName());
            for (Attribute attribute : attributes) {
                String structureField = attributeMappingsMap.get(attribute.getName());
                if (structureField == null) {
                    missingAttributeMappings.add(attribute.getName());
                }
                else {
                    fields.addAll(this.parseForFields(structureField));
                }
            }
        }
        // If the attribute names have been populated the use these attribute
        // names as the basis of pulling the appropriate structure fields.
        else {
            for (String attributeName : attributeNames) {
                String structureField = attributeMappingsMap.get(attributeName);
                if (structureField == null) {
                    missingAttributeMappings.add(attributeName);
                }
                else {
                    fields.addAll(this.parseForFields(structureField));
                }
            }
        }
        // Check to ensure that any missing attribute mappings are handled
        // appropriately.
        if (missingAttributeMappings.size() > 0) {
            throw new BridgeConnectorException("The '" + modelMapping.getName() + "' model mapping does not define attribute mappings for the " + "following attributes: " + StringUtils.join(missingAttributeMappings, ", "));
        }
        return fields;
    }

    /**
     * See the documentation for the count method which takes all four
     * parameters.
     * 
     * @param modelName
     *            model to run the qualification against
     * @param qualificationName
     *            identifier of the qualification to run
     * @return the count and metadata for this request
     * @throws AdapterException
     *             if an adapter error occurs
     * @throws BridgeConnectorException
     *             if a connector error occurs
     * @throws BridgeException
     *             if a bridge error occurs
     */
    public Count count(String modelName, String qualificationName) throws AdapterException, BridgeConnectorException, BridgeException {
        // With null parameters and metadata, the request carries no parameter or metadata entries.
        return this.count(modelName, qualificationName, null, null);
    }

    /**
     * See the documentation for the count method which takes all four
     * parameters.
     * 
     * @param modelName
     *            model to run the qualification against
     * @param qualificationName
     *            identifier of the qualification to run
     * @param parameters
     *            parameter name/value pairs for the qualification
     * @return the count and metadata for this request
     * @throws AdapterException
     *             if an adapter error occurs
     * @throws BridgeConnectorException
     *             if a connector error occurs
     * @throws BridgeException
     *             if a bridge error occurs
     */
    public Count count(String modelName, String qualificationName, Map<String, String> parameters) throws AdapterException, BridgeConnectorException, BridgeException {
        return this.count(modelName, qualificationName, parameters, null);
    }

    /**
     * See the documentation for the retrieve method which takes all five
     * parameters.
     * 
     * @param modelName
     *            model to run the qualification against
     * @param qualificationName
     *            identifier of the qualification to run
     * @return the record matching the qualification
     * @throws AdapterException
     *             if an adapter error occurs
     * @throws BridgeConnectorException
     *             if a connector error occurs
     * @throws BridgeException
     *             if a bridge error occurs
     */
    public Record retrieve(String modelName, String qualificationName) throws AdapterException, BridgeConnectorException, BridgeException {
        // A null attribute array makes retrieve request every model attribute.
        return this.retrieve(modelName, qualificationName, null, null, null);
    }

    /**
     * See the documentation for the retrieve method which takes all five
     * parameters.
     * 
     * @param modelName
     *            model to run the qualification against
     * @param qualificationName
     *            identifier of the qualification to run
     * @param parameters
     *            parameter name/value pairs for the qualification
     * @return the record matching the qualification
     * @throws AdapterException
     *             if an adapter error occurs
     * @throws BridgeConnectorException
     *             if a connector error occurs
     * @throws BridgeException
     *             if a bridge error occurs
     */
    public Record retrieve(String modelName, String qualificationName, Map<String, String> parameters) throws AdapterException, BridgeConnectorException, BridgeException {
        return this.retrieve(modelName, qualificationName, parameters, null, null);
    }

    /**
     * See the documentation for the retrieve method which takes all five
     * parameters.
     * 
     * @param modelName
     *            model to run the qualification against
     * @param qualificationName
     *            identifier of the qualification to run
     * @param parameters
     *            parameter name/value pairs for the qualification
     * @param attributes
     *            attributes to be returned
     * @return the record matching the qualification
     * @throws AdapterException
     *             if an adapter error occurs
     * @throws BridgeConnectorException
     *             if a connector error occurs
     * @throws BridgeException
     *             if a bridge error occurs
     */
    public Record retrieve(String modelName, String qualificationName, Map<String, String> parameters, String[] attributes) throws AdapterException, BridgeConnectorException, BridgeException {
        return this.retrieve(modelName, qualificationName, parameters, null, attributes);
    }

    /**
     * See the documentation for the retrieve method which takes all five
     * parameters.
     * 
     * @param modelName
     *            model to run the qualification against
     * @param qualificationName
     *            identifier of the qualification to run
     * @param parameters
     *            parameter name/value pairs for the qualification
     * @param metadata
     *            metadata name/value pairs
     * @return the record matching the qualification
     * @throws AdapterException
     *             if an adapter error occurs
     * @throws BridgeConnectorException
     *             if a connector error occurs
     * @throws BridgeException
     *             if a bridge error occurs
     */
    public Record retrieve(String modelName, String qualificationName, Map<String, String> parameters, Map<String, String> metadata) throws AdapterException, BridgeConnectorException, BridgeException {
        return this.retrieve(modelName, qualificationName, parameters, metadata, null);
    }

    /**
     * See the documentation for the retrieve method which takes all five
     * parameters.
     * 
     * @param modelName
     *            model to run the qualification against
     * @param qualificationName
     *            identifier of the qualification to run
     * @param attributes
     *            attributes to be returned
     * @return the record matching the qualification
     * @throws AdapterException
     *             if an adapter error occurs
     * @throws BridgeConnectorException
     *             if a connector error occurs
     * @throws BridgeException
     *             if a bridge error occurs
     */
    public Record retrieve(String modelName, String qualificationName, String[] attributes) throws AdapterException, BridgeConnectorException, BridgeException {
        return this.retrieve(modelName, qualificationName, null, null, attributes);
    }

    /**
     * See the documentation for the search method which takes all five
     * parameters.
     * 
     * @param modelName
     *            model to run the qualification against
     * @param qualificationName
     *            identifier of the qualification to run
     * @return record list containing the records matching the qualification
     *  given request metadata
     * @throws AdapterException
     *             if an adapter error occurs
     * @throws BridgeConnectorException
     *             if a connector error occurs
     * @throws BridgeException
     *             if a bridge error occurs
     */
    public RecordList search(String modelName, String qualificationName) throws AdapterException, BridgeConnectorException, BridgeException {
        return this.search(modelName, qualificationName, null, null, null);
    }

    /**
     * See the documentation for the search method which takes all five
     * parameters.
     * 
     * @param modelName
     *            model to run the qualification against
     * @param qualificationName
     *            identifier of the qualification to run
     * @param parameters
     *            parameter name/value pairs for the qualification
     * @return record list containing the records matching the qualification
     *  given request metadata
     * @throws AdapterException
     *             if an adapter error occurs
     * @throws BridgeConnectorException
     *             if a connector error occurs
     * @throws BridgeException
     *             if a bridge error occurs
     */
    public RecordList search(String modelName, String qualificationName, Map<String, String> parameters) throws AdapterException, BridgeConnectorException, BridgeException {
        return this.search(modelName, qualificationName, parameters, null, null);
    }

    /**
     * See the documentation for the search method which takes all five
     * parameters.
     * 
     * @param modelName
     *            model to run the qualification against
     * @param qualificationName
     *            identifier of the qualification to run
     * @param parameters
     *            parameter name/value pairs for the qualification
     * @param attributes
     *            attributes to be returned
     * @return record list containing the records matching the qualification
     *  given request metadata
     * @throws AdapterException
     *             if an adapter error occurs
     * @throws BridgeConnectorException
     *             if a connector error occurs
     * @throws BridgeException
     *             if a bridge error occurs
     */
    public RecordList search(String modelName, String qualificationName, Map<String, String> parameters, String[] attributes) throws AdapterException, BridgeConnectorException, BridgeException {
        return this.search(modelName, qualificationName, parameters, null, attributes);
    }

    /**
     * See the documentation for the search method which takes all five
     * parameters.
     * 
     * @param modelName
     *            model to run the qualification against
     * @param qualificationName
     *            identifier of the qualification to run
     * @param parameters
     *            parameter name/value pairs for the qualification
     * @param metadata
     *            metadata name/value pairs
     * @return record list containing the records matching the qualification
     *  given request metadata
     * @throws AdapterException
     *             if an adapter error occurs
     * @throws BridgeConnectorException
     *             if a connector error occurs
     * @throws BridgeException
     *             if a bridge error occurs
     */
    public RecordList search(String modelName, String qualificationName, Map<String, String> parameters, Map<String, String> metadata) throws AdapterException, BridgeConnectorException, BridgeException {
        return this.search(modelName, qualificationName, parameters, metadata, null);
    }

    /**
     * See the documentation for the search method which takes all five
     * parameters.
     * 
     * @param modelName
     *            model to run the qualification against
     * @param qualificationName
     *            identifier of the qualification to run
     * @param attributes
     *            attributes to be returned
     * @return record list containing the records matching the qualification
     *  given request metadata
     * @throws AdapterException
     *             if an adapter error occurs
     * @throws BridgeConnectorException
     *             if a connector error occurs
     * @throws BridgeException
     *             if a bridge error occurs
     */
    public RecordList search(String modelName, String qualificationName, String[] attributes) throws AdapterException, BridgeConnectorException, BridgeException {
        // With attributes typed as String[], this resolves to the overload taking parameters and
        // attributes, which supplies the null metadata.
        return this.search(modelName, qualificationName, null, attributes);
    }
}
