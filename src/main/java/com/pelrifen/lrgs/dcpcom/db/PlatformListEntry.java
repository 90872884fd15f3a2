package com.pelrifen.lrgs.dcpcom.db;

import java.io.Serializable;

/**
 * Platform List Entry: Represent entry row of PlatformList corresponding to PlatformRef 
 * 
 */
public class PlatformListEntry implements Serializable{
    private Integer platListEntryId;
    private PlatformList platformList;
    private PlatformRef platformRef;
    private int platformListId;
    private int platformRefId;
    
	public PlatformListEntry() {
	}
    public PlatformListEntry(PlatformList platList, PlatformRef platRef) {
        this.platformList = platList;
        this.platformListId = platList.getPlatformListId();
        this.platformRef = platRef;
        this.platformRefId = platRef.getPlatformRefId();
    }

    public PlatformList getPlatformList() {
        return platformList;
    }

    public void setPlatformList(PlatformList platformList) {
        this.platformList = platformList;
    }

    public PlatformRef getPlatformRef() {
        return platformRef;
    }

    public void setPlatformRef(PlatformRef platformRef) {
        this.platformRef = platformRef;
    }
	
	/**
	 * @return the platformListId
	 */
	public int getPlatformListId() {
		return platformListId;
	}
	/**
	 * @param platListId the platformListId to set
	 */
	public void setPlatformListId(int platListId) {
		this.platformListId = platListId;
	}
	/**
	 * @return the platformRefId
	 */
	public int getPlatformRefId() {
		return platformRefId;
	}
	/**
	 * @param platformRefId the platformRefId to set
	 */
	public void setPlatformRefId(int platformRefId) {
		this.platformRefId = platformRefId;
	}
	/**
	 * @return the platListEntryId
	 */
	public Integer getPlatListEntryId() {
		return platListEntryId;
	}
	/**
	 * @param platListEntryId the platListEntryId to set
	 */
	public void setPlatListEntryId(Integer platListEntryId) {
		this.platListEntryId = platListEntryId;
	}
}
