package com.bririren.framework;

/**
 * The finding of a validator: level 1 warns, level 2 refuses, Integer.MIN_VALUE means the check
 * itself failed.
 */
public class Validation {

    private int resultLevel;
    private String resultDescription;

    public int getResultLevel() {
        return resultLevel;
    }

    public void setResultLevel(int resultLevel) {
        this.resultLevel = resultLevel;
    }

    public String getResultDescription() {
        return resultDescription;
    }

    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }
}
