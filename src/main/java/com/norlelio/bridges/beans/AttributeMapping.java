/*
 * Holds the link between a named attribute and a model mapping, model name and structure field as
 * four plain string properties. Each one starts null and is read and written only through its
 * getter and setter pair, with no checks on the values.
 */
package com.norlelio.bridges.beans;

/**
 * Declared abstract though it has no abstract methods, so only a subclass can be created, and
 * subclasses inherit the four properties unchanged.
 */
public abstract class AttributeMapping {
    private String attributeName;
    private String modelMappingName;
    private String modelName;
    private String structureField;
    
    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getModelMappingName() {
        return modelMappingName;
    }

    public void setModelMappingName(String modelMappingName) {
        this.modelMappingName = modelMappingName;
    }
    
    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getStructureField() {
        return structureField;
    }

    public void setStructureField(String structureField) {
        this.structureField = structureField;
    }
}
