package com.norlelio.bridges.beans;

public abstract class Qualification {
    public enum ResultType { SINGLE, MULTIPLE }

    private String name;
    private ResultType resultType;
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public void setResultType(ResultType resultType) {
        this.resultType = resultType;
    }

    public boolean returnsSingle() {
        return resultType == ResultType.SINGLE;
    }

    public boolean returnsMultiple() {
        return resultType == ResultType.MULTIPLE;
    }
}
