/*
 * Holds one enumeration row: its integer id, its name, its description and the set of its
 * Enumvalue rows, all reached through plain getters and setters.
 */
package com.pelrifen.lrgs.dcpcom.db;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * This is a bean for enum table information: a named enumeration and its
 * values (Enumvalue rows).
 */
public class Enum implements Serializable {

    private int id;
    private String enumName;
    private String description;
    /**
     * Starts as an empty HashSet, so getEnumValues returns an empty set rather than null until
     * setEnumValues replaces it; the setter keeps the given set itself, null included.
     */
    private Set<Enumvalue> enumValues = new HashSet<Enumvalue>(0);

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEnumName() {
        return enumName;
    }

    public void setEnumName(String enumName) {
        this.enumName = enumName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Set<Enumvalue> getEnumValues() {
        return enumValues;
    }

    public void setEnumValues(Set<Enumvalue> enumValues) {
        this.enumValues = enumValues;
    }
}
