package com.norlelio.bridges.example;

import com.norlelio.bridges.BridgeAdapter;
import com.norlelio.bridges.beans.Attribute;
import com.norlelio.bridges.beans.AttributeMapping;
import com.norlelio.bridges.beans.Bridge;
import com.norlelio.bridges.beans.Model;
import com.norlelio.bridges.beans.ModelMapping;
import com.norlelio.bridges.beans.Parameter;
import com.norlelio.bridges.beans.Qualification;
import com.norlelio.bridges.beans.QualificationMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * A caller's BridgeAdapter that holds its bridge configuration in memory: a
 * Person model, mapped onto the People structure of the bridge whose URL is
 * the "bridgeUrl" property of the adapter configuration.
 */
public class ExampleBridgeAdapter extends BridgeAdapter {
    private static final String MODEL = "Person";
    private static final String MODEL_MAPPING = "Person - People";

    @Override
    public Bridge getBridge(String bridgeName) {
        if (!"People Bridge".equals(bridgeName)) {
            return null;
        }
        Bridge bridge = new Bridge() {};
        bridge.setName(bridgeName);
        bridge.setUrl(this.getProperties().get("bridgeUrl"));
        return bridge;
    }

    @Override
    public Model getModel(String modelName) {
        return MODEL.equals(modelName) ? new Model(MODEL, "Administrators") {} : null;
    }

    @Override
    public List<Qualification> getQualifications(String modelName) {
        List<Qualification> result = new ArrayList<Qualification>();
        if (MODEL.equals(modelName)) {
            result.add(qualification("By Login", Qualification.ResultType.SINGLE));
            result.add(qualification("All", Qualification.ResultType.MULTIPLE));
        }
        return result;
    }

    @Override
    public Qualification getQualification(String modelName, String qualificationName) {
        for (Qualification qualification : this.getQualifications(modelName)) {
            if (qualification.getName().equals(qualificationName)) {
                return qualification;
            }
        }
        return null;
    }

    @Override
    public List<Parameter> getParameters(String modelName, String qualificationName) {
        // As BridgeAdapter documents, a qualification without parameters gives null.
        if (!MODEL.equals(modelName) || !"By Login".equals(qualificationName)) {
            return null;
        }
        List<Parameter> result = new ArrayList<Parameter>();
        Parameter parameter = new Parameter() {};
        parameter.setName("Login");
        result.add(parameter);
        return result;
    }

    @Override
    public List<Attribute> getAttributes(String modelName) {
        List<Attribute> result = new ArrayList<Attribute>();
        for (AttributeMapping mapping : this.getAttributeMappings(MODEL_MAPPING)) {
            if (mapping.getModelName().equals(modelName)) {
                Attribute attribute = new Attribute() {};
                attribute.setName(mapping.getAttributeName());
                result.add(attribute);
            }
        }
        return result;
    }

    @Override
    public ModelMapping getModelMapping(String modelMappingName) {
        if (!MODEL_MAPPING.equals(modelMappingName)) {
            return null;
        }
        ModelMapping modelMapping = new ModelMapping() {};
        modelMapping.setName(MODEL_MAPPING);
        modelMapping.setModelName(MODEL);
        modelMapping.setStructure("People");
        modelMapping.setBridgeName("People Bridge");
        return modelMapping;
    }

    @Override
    public ModelMapping getActiveModelMapping(String modelName) {
        return MODEL.equals(modelName) ? this.getModelMapping(MODEL_MAPPING) : null;
    }

    @Override
    public List<ModelMapping> getModelMappings(String modelName) {
        List<ModelMapping> result = new ArrayList<ModelMapping>();
        if (MODEL.equals(modelName)) {
            result.add(this.getModelMapping(MODEL_MAPPING));
        }
        return result;
    }

    @Override
    public List<QualificationMapping> getQualificationMappings(String modelMappingName) {
        List<QualificationMapping> result = new ArrayList<QualificationMapping>();
        if (MODEL_MAPPING.equals(modelMappingName)) {
            result.add(qualificationMapping("By Login", "Login=<%=parameter[\"Login\"]%>"));
            result.add(qualificationMapping("All", ""));
        }
        return result;
    }

    @Override
    public QualificationMapping getQualificationMapping(String modelMappingName, String qualificationName) {
        for (QualificationMapping mapping : this.getQualificationMappings(modelMappingName)) {
            if (mapping.getQualificationName().equals(qualificationName)) {
                return mapping;
            }
        }
        return null;
    }

    @Override
    public List<AttributeMapping> getAttributeMappings(String modelMappingName) {
        List<AttributeMapping> result = new ArrayList<AttributeMapping>();
        if (MODEL_MAPPING.equals(modelMappingName)) {
            result.add(attributeMapping("Login", "<%=field[\"Login\"]%>"));
            result.add(attributeMapping("Full Name", "<%=field[\"FirstName\"]%> <%=field[\"LastName\"]%>"));
            result.add(attributeMapping("Department", "<%=field[\"Department\"]%>"));
        }
        return result;
    }

    private static Qualification qualification(String name, Qualification.ResultType resultType) {
        Qualification qualification = new Qualification() {};
        qualification.setName(name);
        qualification.setResultType(resultType);
        return qualification;
    }

    private static QualificationMapping qualificationMapping(String qualificationName, String query) {
        QualificationMapping mapping = new QualificationMapping() {};
        mapping.setModelMappingName(MODEL_MAPPING);
        mapping.setQualificationName(qualificationName);
        mapping.setQuery(query);
        return mapping;
    }

    private static AttributeMapping attributeMapping(String attributeName, String structureField) {
        AttributeMapping mapping = new AttributeMapping() {};
        mapping.setAttributeName(attributeName);
        mapping.setModelMappingName(MODEL_MAPPING);
        mapping.setModelName(MODEL);
        mapping.setStructureField(structureField);
        return mapping;
    }
}
