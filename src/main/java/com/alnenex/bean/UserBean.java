/*
 * A plain holder of account values, filled through setters. Being Serializable lets Preferences
 * store the whole bean, and its fields are primitives and strings, which need no extra work. No
 * serialVersionUID is declared, so Java derives one from the class shape, and adding, removing or
 * retyping a field can make a stored copy fail to load.
 */
package com.alnenex.bean;

import java.io.Serializable;

/**
 * The signed-in user as the login service returns it. Serializable, because Preferences stores it.
 */
public class UserBean implements Serializable {

    private boolean active;
    private int userId;
    private int clientId;
    private int groupId;
    private String groupType;
    /**
     * timeZone is the zone id that Utils passes to TimeZone.getTimeZone when it shows server times
     * in the user's zone.
     */
    private String timeZone;
    /**
     * admin is text, and isAdmin returns that String rather than a boolean, so a caller compares
     * its content itself.
     */
    private String admin;
    private String email;
    private int linkAccess;
    private String organizationName;
    private String dbserver;
    private String username;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String isAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLinkAccess(int linkAccess) {
        this.linkAccess = linkAccess;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getDbserver() {
        return dbserver;
    }

    public void setDbserver(String dbserver) {
        this.dbserver = dbserver;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
