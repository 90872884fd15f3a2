/*
 * Holds one name/value property of a device configuration, with a link to its owning DeviceConfig.
 * The class defines no equals or hashCode, so sets of these, such as DeviceConfig's, compare by
 * object identity.
 */
package com.pelrifen.lrgs.dcpcom.db;

import java.io.Serializable;

/**
 * This bean represents a device configuration property.
 *
 */
@SuppressWarnings("serial")
public class DeviceConfigProperty implements Serializable{

    private String propName;
    private String propValue;

	/**
	 * A plain field, set only through its setter; neither constructor derives it from
	 * deviceConfig.
	 */
	private int deviceCfgId;
	private DeviceConfig deviceConfig;
	private Integer devicePropId;
    
    public DeviceConfigProperty() {
    	
    }

	public DeviceConfigProperty(DeviceConfig deviceConfig, String propName2,
			String propValue2) {

		this.propName = propName2;
		this.propValue = propValue2;
		this.deviceConfig = deviceConfig;

	}
	
	/**
	 * Leaves deviceConfig null. DeviceConfig.saveOrUpdate attaches the owner with setDeviceConfig
	 * before saving.
	 */
	public DeviceConfigProperty(String propName2, String propValue2) {
		this.propName = propName2;
		this.propValue = propValue2;
		this.deviceConfig = deviceConfig;
	}

	public DeviceConfig getDeviceConfig() {
		return deviceConfig;
	}

	public void setDeviceConfig(DeviceConfig deviceConfig) {
		this.deviceConfig = deviceConfig;
	}

    public int getDeviceCfgId() {
		return this.deviceCfgId;
	}

	public void setDeviceCfgId(int deviceCfgId) {
		this.deviceCfgId = deviceCfgId;
	}
    
    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public String getPropValue() {
        return propValue;
    }

    public void setPropValue(String propValue) {
        this.propValue = propValue;
    }

	public Integer getDevicePropId() {
		return this.devicePropId;
	}

	public void setDevicePropId(Integer devicePropId) {
		this.devicePropId = devicePropId;
	}
}
