package com.alnenex.treeview.bean;

/**
 * A middle node of the plot tree: a site, or a station under a sensor (then sensorParentId is the site).
 */
public class SubHeaderBean {

    private String siteId;
    private String siteName;
    private String sensorParentId;

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSensorParentId() {
        return sensorParentId;
    }

    public void setSensorParentId(String sensorParentId) {
        this.sensorParentId = sensorParentId;
    }
}
