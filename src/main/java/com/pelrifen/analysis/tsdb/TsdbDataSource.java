package com.pelrifen.analysis.tsdb;

/**
 * This encapsulates a TSDB Data Source database row.
 */
public class TsdbDataSource
{
	/** The Source_ID (primary key) */
	private int sourceId; 
	/** The APP_ID mapped to this data source */
	private int appId; 
	/** The method code from CP_METHOD for this source */
	private char methodCode; 
	/** A short code mapping to a DECODES datasource name */
	private String subName;
	/** Component ID */
	private int compId;
	
	/**
	 * Not set by the constructor and left out of toString; starts as an empty string.
	 */
	private String appNameMethodCode;
	/**
	 * subName is what TsdbConsumer compares to the DECODES data source name to decide whether to
	 * reload this row.
	 */
	public TsdbDataSource(int srcId, int appId, char methodCode, String subName, int compId)
	{
		sourceId = srcId;
		this.appId = appId;
		this.methodCode = methodCode;
		this.subName = subName;
		this.compId = compId;
		this.appNameMethodCode = "";
	}
	/**
	 * @return the sourceId
	 */
	public int getSourceId() {
		return sourceId;
	}
	
	/**
	 * @return the appId
	 */
	public int getAppId() {
		return appId;
	}
	/**
	 * @return the methodCode
	 */
	public char getMethodCode() {
		return methodCode;
	}
	/**
	 * @return the subName
	 */
	public String getSubName() {
		return subName;
	}
	
	/**
	 * @return the compId
	 */
	public int getCompId() {
		return compId;
	}
	/**
	 * @param sourceId the sourceId to set
	 */
	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}
	/**
	 * @param appId the appId to set
	 */
	public void setAppId(int appId) {
		this.appId = appId;
	}
	/**
	 * @param methodCode the methodCode to set
	 */
	public void setMethodCode(char methodCode) {
		this.methodCode = methodCode;
	}
	/**
	 * @param subName the subName to set
	 */
	public void setSubName(String subName) {
		this.subName = subName;
	}
	/**
	 * @param compId the compId to set
	 */
	public void setcompId(int compId) {
		this.compId = compId;
	}
	
	@Override
	public String toString()
	{
		// Space-separated fields, e.g. source 12, app 3, method 'O', subName "goes", comp 0 gives
		// "12 3 O goes 0".
		return sourceId + " " + appId + " " + methodCode + " " + subName + " " + compId;
	}
	/**
	 * @return the appNameMethodCode
	 */
	public String getAppNameMethodCode() {
		return appNameMethodCode;
	}
	/**
	 * @param appNameMethodCode the appNameMethodCode to set
	 */
	public void setAppNameMethodCode(String appNameMethodCode) {
		this.appNameMethodCode = appNameMethodCode;
	}
}
