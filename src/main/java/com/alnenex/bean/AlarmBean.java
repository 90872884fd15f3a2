/*
 * A plain holder with a getter and setter per field; nothing validates or converts a value, so
 * each field keeps its default, 0 for sensorId and null for the strings, until its setter runs.
 */
package com.alnenex.bean;

/**
 * One alarm of the alarm list or the alarm detail.
 */
public class AlarmBean {

    /**
     * sensorId is the only numeric field; sourceId is kept as text, so the two ids are compared in
     * different ways, int equality versus String.equals.
     */
    private int sensorId;
    private String sourceId;
    private String siteName;
    private String sensorName;
    /**
     * The times are plain strings and nothing here parses them; a server time in the form
     * yyyy-MM-dd HH:mm:ss can be shown in the user's zone with Utils.covertedDate.
     */
    private String assertTime;
    private String endTime;
    private String severity;
    private String flag;
    private String notification;
    private String message;
    /**
     * dismissed is text rather than a boolean, so a caller decides which strings count as
     * dismissed; it stays null until set.
     */
    private String dismissed;
    private String dismissedBy;
    private String comment;

    public int getSensorId() {
        return sensorId;
    }

    public void setSensorId(int sensorId) {
        this.sensorId = sensorId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public String getAssertTime() {
        return assertTime;
    }

    public void setAssertTime(String assertTime) {
        this.assertTime = assertTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDismissed() {
        return dismissed;
    }

    public void setDismissed(String dismissed) {
        this.dismissed = dismissed;
    }

    public String getDismissedBy() {
        return dismissedBy;
    }

    public void setDismissedBy(String dismissedBy) {
        this.dismissedBy = dismissedBy;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
