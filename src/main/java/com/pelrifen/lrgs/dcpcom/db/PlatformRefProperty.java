package com.pelrifen.lrgs.dcpcom.db;

import java.io.Serializable;

/**
 * Platform Reference Property: Persist Platform Reference Property
 * 
 * 
 */
public class PlatformRefProperty implements Serializable {
	private Integer platformPropId;
	private int platformRefId;
	private String propName;
	private String propValue;
	private PlatformRef platformRef;

	public PlatformRefProperty() {
	}

	/**
	 * @param platRef
	 * @param propName
	 * @param propValue
	 */
	public PlatformRefProperty(PlatformRef platRef, String propName,
			String propValue) {
		this.propName = propName;
		this.propValue = propValue;
		this.platformRef = platRef;
	}

	/**
	 * @return the platformRef
	 */
	public PlatformRef getPlatformRef() {
		return platformRef;
	}

	/**
	 * @param platformRef
	 *            the platformRef to set
	 */
	public void setPlatformRef(PlatformRef platformRef) {
		this.platformRef = platformRef;
	}

	public Integer getPlatformPropId() {
		return platformPropId;
	}

	public void setPlatformPropId(Integer platformPropId) {
		this.platformPropId = platformPropId;
	}

	public int getPlatformRefId() {
		return platformRefId;
	}

	public void setPlatformRefId(int platformRefId) {
		this.platformRefId = platformRefId;
	}

	/**
	 * @return the propName
	 */
	public String getPropName() {
		return propName;
	}

	/**
	 * @param propName
	 *            the propName to set
	 */
	public void setPropName(String propName) {
		this.propName = propName;
	}

	/**
	 * @return the propValue
	 */
	public String getPropValue() {
		return propValue;
	}

	/**
	 * @param propValue
	 *            the propValue to set
	 */
	public void setPropValue(String propValue) {
		this.propValue = propValue;
	}
}
