/*
 * Holds one graph's data: lists of date-time strings, numeric values and string values, plus a
 * list of LimitArray entries. Every accessor is synchronized on the instance, but that guards only
 * the field references. The lists themselves are handed out and stored without copying.
 */
package com.alnenex.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GraphDataBean implements Serializable{

    /**
     * These lists stay null until their setters run, so callers must check before iterating.
     */
    private ArrayList<String> alDateTime = null;
    private ArrayList<Double> alGraphValues = null;
    private ArrayList<String> alGraphValuesString = null;
    /**
     * LimitArray is also Serializable, so a GraphDataBean can be serialized with its limits, as
     * long as the List implementation is serializable too.
     */
    private List<LimitArray> limitArray;
    

    public synchronized List<LimitArray> getLimitArray() {
        return limitArray;
    }

    public synchronized void setLimitArray(List<LimitArray> limitArray) {
        this.limitArray = limitArray;
    }

    public synchronized ArrayList<String> getAlDateTime() {
	return alDateTime;
    }

    public synchronized void setAlDateTime(ArrayList<String> alDateTime) {
	this.alDateTime = alDateTime;
    }

    public synchronized ArrayList<Double> getAlGraphValues() {
	return alGraphValues;
    }

    public synchronized void setAlGraphValues(ArrayList<Double> alGraphValues) {
	this.alGraphValues = alGraphValues;
    }

    public synchronized ArrayList<String> getAlGraphValuesString() {
	return alGraphValuesString;
    }

    public synchronized void setAlGraphValuesString(ArrayList<String> alGraphValuesString) {
	this.alGraphValuesString = alGraphValuesString;
    }

}
