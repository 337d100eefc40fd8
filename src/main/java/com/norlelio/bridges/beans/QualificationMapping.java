/*
 * Holds a named qualification, the model mapping it belongs to and its query text as three plain
 * string properties, each null until set.
 */
package com.norlelio.bridges.beans;

/**
 * Abstract with no abstract methods and no declared constructor, so only subclasses can be
 * instantiated, through the default constructor.
 */
public abstract class QualificationMapping {
    private String modelMappingName;
    private String qualificationName;
    private String query;

    public String getModelMappingName() {
        return modelMappingName;
    }

    public void setModelMappingName(String modelMappingName) {
        this.modelMappingName = modelMappingName;
    }
    
    public String getQualificationName() {
        return qualificationName;
    }

    public void setQualificationName(String qualificationName) {
        this.qualificationName = qualificationName;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
