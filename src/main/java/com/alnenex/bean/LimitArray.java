/*
 * A serializable name/value pair of strings for one limit property. GraphDataBean keeps these in a
 * list, and both fields stay null until set.
 */
package com.alnenex.bean;

import java.io.Serializable;

public class LimitArray implements Serializable{

    private String limitPropName;
    private String limitPropValue;

    public String getLimitPropName() {
        return limitPropName;
    }

    public void setLimitPropName(String limitPropName) {
        this.limitPropName = limitPropName;
    }
    public String getLimitPropValue() {
        return limitPropValue;
    }

    public void setLimitPropValue(String limitPropValue) {
        this.limitPropValue = limitPropValue;
    }
}
