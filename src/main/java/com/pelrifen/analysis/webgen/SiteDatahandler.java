package com.pelrifen.analysis.webgen;

class SiteDatahandler {

    public String TSName;
    public String lastUpdated;
    public String dataValue;

    public SiteDatahandler() {
    }

    public SiteDatahandler(String TSName, String lastUpdate, String dataValue) {
        this.TSName = TSName;
        this.lastUpdated = lastUpdate;
        this.dataValue = dataValue;
    }

    /**
     * @return the TSName
     */
    public String getTSName() {
        return TSName;
    }

    /**
     * @param TSName the TSName to set
     */
    public void setTSName(String TSName) {
        this.TSName = TSName;
    }

    /**
     * @return the dataValue
     */
    public String getDataValue() {
        return dataValue;
    }

    /**
     * @param dataValue the dataValue to set
     */
    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    /**
     * @return the lastUpdated
     */
    public String getLastUpdated() {
        return lastUpdated;
    }

    /**
     * @param lastUpdated the lastUpdated to set
     */
    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
