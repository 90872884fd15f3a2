/*
 * Holds a medium's id and type as strings, both null until set. Every accessor is synchronized on
 * the instance, so a value set on one thread is visible to others.
 */
package com.alnenex.bean;

public class MediumBean {

    private String mediumId = null;
    private String mediumType = null;

    public synchronized String getMediumId() {
        return mediumId;
    }

    public synchronized void setMediumId(String mediumId) {
        this.mediumId = mediumId;
    }

    public synchronized String getMediumType() {
        return mediumType;
    }

    public synchronized void setMediumType(String mediumType) {
        this.mediumType = mediumType;
    }

}
