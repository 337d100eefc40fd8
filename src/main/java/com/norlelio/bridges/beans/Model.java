/*
 * Holds a model's name and management group as two plain string properties with no validation.
 */
package com.norlelio.bridges.beans;

public abstract class Model {
    private String managementGroup;
    private String name;
    
    /**
     * Leaves both properties null, to be filled through the setters.
     */
    public Model() {}
    
    /**
     * Constructor for the model class.
     * @param name
     * @param managementGroup
     */
    public Model(String name, String managementGroup) {
        // The constructor takes name first and managementGroup second, the reverse of the field
        // order.
        this.managementGroup = managementGroup;
        this.name = name;
    }
    
    public String getManagementGroup() {
        return managementGroup;
    }

    public void setManagementGroup(String managementGroup) {
        this.managementGroup = managementGroup;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
