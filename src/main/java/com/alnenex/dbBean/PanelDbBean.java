/*
 * A plain holder of one saved plot, filled through setters: ids and dates are kept as text, and
 * panelId starts at 0 and both flags at false until set. Serializable lets the bean pass in an
 * Intent, and its fields are primitives and strings, so nothing extra is needed.
 */
package com.alnenex.dbBean;

import java.io.Serializable;

/**
 * A saved plot (table Panel). Serializable, because it goes to ChartActivity as the extra "Chart".
 */
public class PanelDbBean implements Serializable {

    private int panelId;
    private String panelName;
    /**
     * siteId and sensorId are strings here, while SensorDataBean and AlarmBean hold sensor ids as
     * int, so a caller converts between them.
     */
    private String siteId;
    private String sensorId;
    /**
     * startDate and endDate are stored as given, with no format check and no check of their order.
     */
    private String startDate;
    private String endDate;
    private boolean predefined;
    private boolean fromStationSensor;

    public int getPanelId() {
        return panelId;
    }

    public void setPanelId(int panelId) {
        this.panelId = panelId;
    }

    public String getPanelName() {
        return panelName;
    }

    public void setPanelName(String panelName) {
        this.panelName = panelName;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSensorId() {
        return sensorId;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public boolean isPredefined() {
        return predefined;
    }

    public void setPredefined(boolean predefined) {
        this.predefined = predefined;
    }

    public boolean isFromStationSensor() {
        return fromStationSensor;
    }

    public void setFromStationSensor(boolean fromStationSensor) {
        this.fromStationSensor = fromStationSensor;
    }
}
