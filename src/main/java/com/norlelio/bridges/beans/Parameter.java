package com.norlelio.bridges.beans;

public abstract class Parameter {
    private String name;
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
