/*
 * Pairs a panel id with its title, both kept as strings that stay null until set.
 */
package com.alnenex.bean;

public class PanelInfoBean {

    private String panelid;
    private String panelTitle;

    public String getPanelTitle() {
	return panelTitle;
    }

    public void setPanelTitle(String panelTitle) {
	this.panelTitle = panelTitle;
    }

    public String getPanelid() {
	return panelid;
    }

    public void setPanelid(String panelid) {
	this.panelid = panelid;
    }

}
