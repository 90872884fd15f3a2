package com.alnenex.treeview.bean;

/**
 * A top node of the plot tree: a group, or a sensor name when the tree is by sensor.
 */
public class MainHeaderBean {

    private String groupId;
    private String groupName;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
