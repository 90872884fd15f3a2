/*
 * Serves as both the persisted platform record and the web action that edits it. prepare fills the
 * lookup lists and maps: time zones, protocol labels, authentication choices, all stored
 * platforms, devices, operation lists and medium types. display and delete find the chosen
 * platform by name through platformNamesList and platformList, which hold the same platforms in
 * the same order. saveOrUpdate gathers the submitted properties and resolves the device and
 * operation list from the ids the user picked. It then saves this object through the shared static
 * DAO, re-runs prepare and display, and so needs prepare to have filled deviceMap and operationMap
 * first.
 */
package com.pelrifen.lrgs.dcpcom.db;

import com.pelrifen.lrgs.dcpcom.AuthenticationType;
import com.pelrifen.lrgs.dcpcom.ProtocolType;
import com.pelrifen.lrgs.dcpcom.dao.DeviceConfigDao;
import com.pelrifen.lrgs.dcpcom.dao.EnumDao;
import com.pelrifen.lrgs.dcpcom.dao.OperationListDao;
import com.pelrifen.lrgs.dcpcom.dao.PlatformRefDao;
import com.pelrifen.lrgs.dcpcom.dao.PlatformRefPropertyDao;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.Preparable;

import ilex.util.HasProperties;
import ilex.util.PropertiesUtil;
import ilex.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.hibernate.exception.ConstraintViolationException;

/**
 * Platform Reference: Persist Platform Reference
 * 
 * 
 */
public class PlatformRef extends ActionSupport implements HasProperties,
		Preparable {

	private int platformRefId;
	private String platformRefName = null;
	private String mediumId = null;
	private String mediumType = null;
	private int deviceConfigId;
	private String authenticationType = null;
	private String authenticationTypeStr = null;
	private String loginName2Dcp = null;
	private String password2Dcp = null;
	private String passwordFromDcp = null;
	private Date lastModified = null;
	private boolean oneTimeOnly;
	private boolean enabled = false;
	private String protocol;
	private int priority;
	private int operationId;
	/**
	 * Filled from platformRefProperties by the constructor and by every getProperty call;
	 * setProperty and rmProperty change only this map, not the persisted set.
	 */
	private Properties properties = new Properties();
	private String timeZone = "UTC";
	/**
	 * A single array shared by every instance; setTimezoneList sorts it in place.
	 */
	static String ids[] = TimeZone.getAvailableIDs();
	private DeviceConfig deviceConfig = null;
	private String deviceName = null;
	private String description = null;
	private ArrayList<String> timezoneList = new ArrayList<String>();
	private ArrayList<String> protocolList = new ArrayList<String>();
	private ArrayList<String> priorityList = new ArrayList<String>();
	/**
	 * Kept index-aligned with platformNamesList by selectPlatformList, so a name's index in that
	 * list is the index of its platform here.
	 */
	private ArrayList<PlatformRef> platformList = new ArrayList<PlatformRef>();
	private ArrayList<String> platformNamesList = new ArrayList<String>();
	/**
	 * Keyed by device id; selectDeviceList puts entries without clearing, so a refill overwrites
	 * ids already present and keeps the rest.
	 */
	private HashMap<Integer, String> deviceNamesList = new HashMap<Integer, String>();
	private HashMap<Integer, String> operationNamesList = new HashMap<Integer, String>();
	private ArrayList<String> mediumTypeList = new ArrayList<String>();
	/**
	 * A TreeMap, so the choices iterate by key string: "0", "1", "2".
	 */
	TreeMap<String, String> authenticationMap = new TreeMap<String, String>();

	/**
	 * Static, so setPlatformDao swaps the DAO for every instance at once.
	 */
	public static PlatformRefDao platformDao = new PlatformRefDao();
	private Set<PlatformRefProperty> platformRefProperties = new HashSet<PlatformRefProperty>(0);
	private Set<PlatformListEntry> platformListEntries = new HashSet<PlatformListEntry>(0);
	private Set<PlatformStats> platformStats = new HashSet<PlatformStats>(0);

	private PlatformStats platstat = null;
	public static final String MESSAGE = "Platform_Ref.ssp";
	private PlatformRefPropertyDao platPropDao = new PlatformRefPropertyDao();
	/**
	 * Formats as two-digit day, abbreviated month, four-digit year and 24-hour time, using the
	 * JVM's default locale and time zone.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HH:mm:ss");
	private String lastModifiedDate = "";
	private ArrayList<PlatformRefProperty> platformProp = new ArrayList<PlatformRefProperty>();
	private OperationList operationList = new OperationList();
	private HashMap<Integer, OperationList> operationMap = new HashMap<Integer, OperationList>();
	private HashMap<Integer, DeviceConfig> deviceMap = new HashMap<Integer, DeviceConfig>();
	/**
	 * Null until set; display fills it with keys "0", "1", … and saveOrUpdate reads any submitted
	 * entries back from it.
	 */
	private Map<String, PlatformRefProperty> platformPropMap;
	ArrayList<QueuedOperation> queuedOperations = new ArrayList<QueuedOperation>();
	

	/**
	 * IMPLICIT, DCP_LOGIN, SSP_LOGIN and DCP_ASSERT correspond to slot strings "0" to "3" in
	 * setAuthentication and setAuthenticationTypeValue.
	 */
	public static final String IMPLICIT = AuthenticationType.Implicit
			.toString();
	public static final String DCP_LOGIN = AuthenticationType.LoginToDcp
			.toString();
	public static final String SSP_LOGIN = "SspLogin";
	public static final String DCP_ASSERT = "DcpAssertIdentity";

	public PlatformRef() {
		// platformRefProperties is still the empty initial set here, so this copies nothing unless
		// that field's initializer changes.
		setPlatformRefProperty();
	}

	/**
	 * Platform List
	 * 
	 * @param platformRefId
	 * @param priority
	 * @param deviceConfigId
	 *            not used
	 */
	public PlatformRef(int platformRefId, int priority, int deviceConfigId) {
		this.platformRefId = platformRefId;
		this.priority = priority;
	}

	/**
	 * @param platformRefName
	 */
	public PlatformRef(String platformRefName) {
		this.platformRefName = platformRefName;
	}

	/**
	 * @param platformRefName
	 * @param mediumId
	 * @param mediumType
	 */
	public PlatformRef(String platformRefName, String mediumId,
			String mediumType) {
		this(platformRefName);
		this.mediumId = mediumId;
		this.mediumType = mediumType;
	}

	/**
	 * @return the platform ref name
	 */
	public String getPlatformRefName() {
		return platformRefName;
	}

	/**
	 * @param platformRefName
	 *            the platform ref name to set
	 */
	public void setPlatformRefName(String platformRefName) {
		this.platformRefName = platformRefName;
	}

	/**
	 * @return the medium Id
	 */
	public String getMediumId() {
		return mediumId;
	}

	/**
	 * @param mediumId
	 *            the medium Id to set like(goes.18)
	 */
	public void setMediumId(String mediumId) {
		this.mediumId = mediumId;
	}

	/**
	 * @return the mediumTypeList
	 */
	public ArrayList<String> getMediumTypeList() {
		return mediumTypeList;
	}

	/**
	 * @param mediumTypeList
	 *            the mediumTypeList to set
	 */
	public void setMediumTypeList(ArrayList<String> mediumTypeList) {
		this.mediumTypeList = mediumTypeList;
	}

	/**
	 * @return the medium type
	 */
	public String getMediumType() {
		return mediumType;
	}

	/**
	 * @param mediumType
	 *            to set
	 */
	public void setMediumType(String mediumType) {
		this.mediumType = mediumType;
	}

	/**
	 * @return the device Config Id
	 */
	public int getDeviceConfigId() {
		return deviceConfigId;
	}

	/**
	 * @param deviceConfigId
	 *            the device Config Id to set
	 */
	public void setDeviceConfigId(int deviceConfigId) {
		this.deviceConfigId = deviceConfigId;
	}

	/**
	 * @return the loginName2Dcp
	 */
	public String getLoginName2Dcp() {
		return loginName2Dcp;
	}

	/**
	 * @param loginName2Dcp
	 *            the loginName2Dcp to set
	 */
	public void setLoginName2Dcp(String loginName2Dcp) {
		this.loginName2Dcp = loginName2Dcp;
	}

	/**
	 * @return the password2Dcp
	 */
	public String getPassword2Dcp() {
		return password2Dcp;
	}

	/**
	 * @param password2Dcp
	 *            the password2Dcp to set
	 */
	public void setPassword2Dcp(String password2Dcp) {
		this.password2Dcp = password2Dcp;
	}

	/**
	 * @return the passwordFromDcp
	 */
	public String getPasswordFromDcp() {
		return passwordFromDcp;
	}

	/**
	 * @param passwordFromDcp
	 *            the passwordFromDcp to set
	 */
	public void setPasswordFromDcp(String passwordFromDcp) {
		this.passwordFromDcp = passwordFromDcp;
	}

	/**
	 * @return the lastModified
	 */
	public Date getLastModified() {
		return lastModified;
	}

	/**
	 * @param lastModified
	 *            the lastModified to set
	 */
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
		// lastModified must not be null, because SimpleDateFormat.format rejects null; this keeps
		// lastModifiedDate matching the Date on every call.
		this.setLastModifiedDate(sdf.format(lastModified));
	}

	/**
	 * @return the oneTimeOnly
	 */
	public boolean getOneTimeOnly() {
		return oneTimeOnly;
	}

	/**
	 * @param oneTimeOnly
	 *            the oneTimeOnly to set
	 */
	public void setOneTimeOnly(boolean oneTimeOnly) {
		this.oneTimeOnly = oneTimeOnly;
	}

	/**
	 * return property Value.
	 * 
	 * @param name
	 * @return
	 */
	@Override
	public String getProperty(String name) {
		// Persisted properties are copied in again on each call, so they overwrite any same-named
		// value from setProperty. Properties.setProperty rejects a null name or value, so each
		// persisted entry needs both.
		for (PlatformRefProperty platformRefProperty : platformRefProperties) {
			properties.setProperty(platformRefProperty.getPropName(),
					platformRefProperty.getPropValue());
		}
		// The lookup itself is delegated to PropertiesUtil.getIgnoreCase.
		return PropertiesUtil.getIgnoreCase(properties, name);
	}

	/**
	 * return property enumeration
	 * 
	 * @return
	 */
	@Override
	public Enumeration getPropertyNames() {
		// Lists only names already in properties; persisted ones appear only after the constructor
		// or a getProperty call has copied them in.
		return properties.propertyNames();
	}

	/**
	 * Remove the property
	 * 
	 * @param name
	 *            Property name to remove
	 */
	@Override
	public void rmProperty(String name) {
		// The persisted set is untouched, so a removed persisted name comes back on the next
		// getProperty call.
		PropertiesUtil.rmIgnoreCase(properties, name);
	}

	/**
	 * Set the property
	 * 
	 * @param name
	 * @param value
	 */
	@Override
	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}

	public DeviceConfig getDeviceConfig() {
		return deviceConfig;
	}

	public void setDeviceConfig(DeviceConfig deviceConfig) {
		this.deviceConfig = deviceConfig;
	}

	public ArrayList<QueuedOperation> getQueuedOperations() {
		return queuedOperations;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public ArrayList<PlatformRef> getPlatformList() {
		return platformList;
	}

	public Set<PlatformStats> getPlatformStats() {
		return platformStats;
	}

	public void setPlatformStats(Set<PlatformStats> platformStats) {
		this.platformStats = platformStats;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * @return the deviceName
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * @param deviceName
	 *            the deviceName to set
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * @param priority
	 *            the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public OperationList getOperationList() {
		return operationList;
	}

	public void setOperationList(OperationList operationList) {
		this.operationList = operationList;
	}

	public void setPlatformRefProperty() {
		for (PlatformRefProperty platformRefProperty : platformRefProperties) {
			properties.put(platformRefProperty.getPropName(),
					platformRefProperty.getPropValue());
		}

	}

	/**
	 * @return the timezoneList
	 */
	public ArrayList<String> getTimezoneList() {
		return timezoneList;
	}

	/**
	 * Fills the timezoneList with all available time zone IDs, sorted.
	 */
	public void setTimezoneList() {
		// Clearing first lets repeated prepare calls rebuild the list instead of appending
		// duplicates.
		timezoneList.clear();
		Arrays.sort(ids);
		for (int i = 0; i < ids.length; i++) {
			timezoneList.add(ids[i]);
		}
	}

	/**
	 * @return the protocolList
	 */
	public ArrayList<String> getProtocolList() {
		return protocolList;
	}

	/**
	 * Fills the protocolList with readable names of all protocol types.
	 */
	public void setProtocolList() {
		protocolList.clear();
		// Each enum name passes through TextUtil.capsExpand and then gets an upper-case first
		// character; loadPlatform applies the same conversion to a stored protocol.
		for (ProtocolType protocolType : ProtocolType.values()) {
			String protocol = protocolType.name();
			protocol = TextUtil.capsExpand(protocol);
			protocol = Character.toUpperCase(protocol.charAt(0))
					+ protocol.substring(1);
			protocolList.add(protocol);
		}
	}

	/**
	 * @return the deviceNamesList
	 */
	public HashMap<Integer, String> getDeviceNamesList() {
		return deviceNamesList;
	}

	/**
	 * @param deviceNamesList
	 *            the deviceNamesList to set
	 */
	public void setDeviceNamesList(HashMap<Integer, String> deviceNamesList) {
		this.deviceNamesList = deviceNamesList;
	}

	/**
	 * @return the operationNamesList
	 */
	public HashMap<Integer, String> getOperationNamesList() {
		return operationNamesList;
	}

	/**
	 * @param operationNamesList
	 *            the operationNamesList to set
	 */
	public void setOperationNamesList(
			HashMap<Integer, String> operationNamesList) {
		this.operationNamesList = operationNamesList;
	}

	/**
	 * @return the priorityList
	 */
	public ArrayList<String> getPriorityList() {
		return priorityList;
	}

	public void setAuthenticationTypeList() {
		// The keys are the slot strings that setAuthentication produces and
		// setAuthenticationTypeStr consumes; the labels come from the action's resource bundle.
		authenticationMap.put("0", getText("Platform_Ref.nologin"));
		authenticationMap.put("1", getText("Platform_Ref.loginrqd"));
		authenticationMap.put("2", getText("Platform_Ref.sspLogin"));
	}

	public TreeMap<String, String> getAuthenticationTypeList() {
		return authenticationMap;
	}

	public int getPlatformRefId() {
		return platformRefId;
	}

	public void setPlatformRefId(int platformRefId) {
		this.platformRefId = platformRefId;
	}

	public ArrayList<String> getPlatformNamesList() {
		return platformNamesList;
	}

	public void setPlatformNamesList(ArrayList<String> platformNamesList) {
		this.platformNamesList = platformNamesList;
	}

	public int getOperationId() {
		return operationId;
	}

	public void setOperationId(int operationId) {
		this.operationId = operationId;
	}

	public ArrayList<PlatformRefProperty> getPlatformProp() {
		return platformProp;
	}

	public void setPlatformProp(ArrayList<PlatformRefProperty> platformProp) {
		this.platformProp = platformProp;
	}

	public Map<String, PlatformRefProperty> getPlatformPropMap() {
		return platformPropMap;
	}

	public void setPlatformPropMap(
			Map<String, PlatformRefProperty> platformPropMap) {
		this.platformPropMap = platformPropMap;
	}

	public void setPlatformList(ArrayList<PlatformRef> platformList) {
		this.platformList = platformList;
	}

	public static PlatformRefDao getPlatformDao() {
		return platformDao;
	}

	public static void setPlatformDao(PlatformRefDao platformDao) {
		PlatformRef.platformDao = platformDao;
	}

	public Set<PlatformRefProperty> getPlatformRefProperties() {
		return platformRefProperties;
	}

	public void setPlatformRefProperties(
			Set<PlatformRefProperty> platformRefProperties) {
		this.platformRefProperties = platformRefProperties;
	}

	public Set<PlatformListEntry> getPlatformListEntries() {
		return platformListEntries;
	}

	public void setPlatformListEntries(
			Set<PlatformListEntry> platformListEntries) {
		this.platformListEntries = platformListEntries;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String saveOrUpdate() throws Exception {
		// Requires protocol to be non-null. Every space is stripped from the submitted label
		// before it is stored.
		protocol = protocol.replace(" ", ""); // remove space
		// Entries with a null or empty name are dropped. Each kept entry is pointed back at this
		// platform and added to the set to be saved; with no equals override shown, the HashSet
		// only dedupes the very same object.
		if (getPlatformPropMap() != null && getPlatformPropMap().size() > 0) {
			Set<String> keys = getPlatformPropMap().keySet();
			for (String key : keys) {
				PlatformRefProperty platformProp = getPlatformPropMap()
						.get(key);
				if (platformProp.getPropName() != null
						&& platformProp.getPropName().length() > 0) {
					platformProp.setPlatformRef(this);
					platformRefProperties.add(platformProp);
				}
			}
		}
		// Deletes the stored properties for this platform id before the save writes the object
		// with the set built above.
		platPropDao.deletePlatformProp(this.getPlatformRefId());
		// Stamps the current time, which also refreshes lastModifiedDate through setLastModified.
		setLastModified(Calendar.getInstance().getTime());
		try {

			// Both lookups use maps filled by prepare; an id with no entry, such as the 0 that
			// clear sets, yields null.
			setDeviceConfig(deviceMap.get(deviceConfigId));
			setOperationList((operationMap.get(operationId)));
			platformDao.saveOrUpdatePlatform(this);
		} catch (ConstraintViolationException cve) {
			addActionError(getText("Platform_Ref.constraintError1"));
		}
		// Reloading the lists puts a newly saved name into platformNamesList, so display can find
		// it and reload the stored values.
		prepare();
		display();
		return SUCCESS;
	}

	public String display() {
		String platformRefName = getPlatformRefName();
		// A platform name is required; null or empty only records an error.
		if (platformRefName == null || platformRefName.length() <= 0) {
			addActionError(getText("Platform_Ref.platformRqd"));
		} else {
			if (platformNamesList.contains(platformRefName)) {
				// With duplicate names, indexOf picks the first one, which is the first platform
				// of that name in DAO order.
				PlatformRef platformRef = platformList
						.get(platformNamesList.indexOf(platformRefName));
				loadPlatform(platformRef);
				// The array is filled in HashSet iteration order. Keys follow that order, so three
				// properties get keys "0", "1", "2"; platformProp is appended to, not cleared.
				PlatformRefProperty[] props = new PlatformRefProperty[platformRefProperties
						.size()];
				platformRefProperties.toArray(props);
				setPlatformPropMap(new HashMap<String, PlatformRefProperty>());
				int index = 0;
				for (int i = 0; i < props.length; i++) {
					PlatformRefProperty platformRefProperty = props[i];
					platformProp.add(platformRefProperty);
					getPlatformPropMap().put("" + index, platformRefProperty);
					index++;
				}
			} else {
				addActionError(getText("Platform_Ref.wrongplatform"));
			}
		}
		return SUCCESS;
	}

	public void loadPlatform(PlatformRef platformRef) {
		setPlatformRefName(platformRef.getPlatformRefName());
		setEnabled(platformRef.getEnabled());
		setMediumId(platformRef.getMediumId());
		setMediumType(platformRef.getMediumType());
		setTimeZone(platformRef.getTimeZone());
		setProtocol(platformRef.getProtocol());
		setPriority(platformRef.getPriority());
		// The stored type becomes a slot string in authenticationTypeStr; authenticationType
		// itself is not copied.
		setAuthentication(platformRef.getAuthenticationType());
		setLoginName2Dcp(platformRef.getLoginName2Dcp());
		setPassword2Dcp(platformRef.getPassword2Dcp());
		setPasswordFromDcp(platformRef.getPasswordFromDcp());
		setDeviceConfigId(platformRef.getDeviceConfigId());
		// Throws if the source platform has no lastModified, since setLastModified formats it.
		setLastModified(platformRef.getLastModified());
		setPlatformRefId(platformRef.getPlatformRefId());
		setDescription(platformRef.getDescription());
		setOneTimeOnly(platformRef.getOneTimeOnly());
		// Shares the source platform's Set object rather than copying its entries.
		setPlatformRefProperties(platformRef.getPlatformRefProperties());
		// Operation and device ids come from the related objects; a missing relation gives 0. This
		// overrides the raw deviceConfigId copied a few lines above.
		if (platformRef.getOperationList() != null) {
			setOperationId(platformRef.getOperationList().getOperationListId());
		} else {
			setOperationId(0);
		}
		if (platformRef.getDeviceConfig() != null) {
			setDeviceConfigId(platformRef.getDeviceConfig().getDeviceCfgId());
		} else {
			setDeviceConfigId(0);
		}
		// Converts the stored protocol to the same display label that setProtocolList builds, so
		// the form can match it against protocolList.
		String protocolType = platformRef.getProtocol();
		protocolType = TextUtil.capsExpand(protocolType);
		protocolType = Character.toUpperCase(protocolType.charAt(0))
				+ protocolType.substring(1);
		setProtocol(protocolType);

	}

	public void setAuthentication(String authentication) {

		// Name matching ignores case, so "SSPLOGIN" gives "2". Null gives "0". A name that matches
		// none leaves the previous slot string unchanged, and authenticationType is never set
		// here.
		if (authentication != null) {
			if (authentication.equalsIgnoreCase(IMPLICIT))
				authenticationTypeStr = "0";
			else if (authentication.equalsIgnoreCase(DCP_LOGIN))
				authenticationTypeStr = "1";
			else if (authentication.equalsIgnoreCase(SSP_LOGIN))
				authenticationTypeStr = "2";
			else if (authentication.equalsIgnoreCase(DCP_ASSERT))
				authenticationTypeStr = "3";
		} else {
			authenticationTypeStr = "0";
		}
	}

	/**
	 * @return the authenticationTypeStr
	 */
	public String getAuthenticationTypeStr() {
		return authenticationTypeStr;
	}

	/**
	 * @param authenticationTypeStr
	 *            the authenticationTypeStr to set
	 */
	public void setAuthenticationTypeStr(String authenticationTypeStr) {
		this.authenticationTypeStr = authenticationTypeStr;
		// Keeps authenticationType in step with the slot string; for example "1" sets DCP_LOGIN.
		this.setAuthenticationTypeValue(authenticationTypeStr);
	}

	/**
	 * @return the authenticationType
	 */
	public String getAuthenticationType() {
		return authenticationType;
	}

	/**
	 * Sets the authenticationType from the current authenticationTypeStr;
	 * the argument is not used.
	 */
	public void setAuthenticationTypeValue(String authenticationType) {
		// A null slot string leaves authenticationType unchanged. A non-numeric string prints a
		// stack trace and falls back to slot 0. Any number outside 0 to 3, such as "7", also gives
		// IMPLICIT.
		if (this.authenticationTypeStr != null) {
			int slot = 0;
			try {
				slot = Integer.parseInt(this.getAuthenticationTypeStr());
			} catch (Exception ex) {
				ex.printStackTrace();
				slot = 0;
			}

			switch (slot) {
			case 0:
				this.authenticationType = IMPLICIT;
				break;
			case 1:
				this.authenticationType = DCP_LOGIN;
				break;
			case 2:
				this.authenticationType = SSP_LOGIN;
				break;
			case 3:
				this.authenticationType = DCP_ASSERT;
				break;
			default:
				this.authenticationType = IMPLICIT;
				break;
			}
		}
	}

	/**
	 * @param authenticationType
	 *            the authenticationType to set
	 */
	public void setAuthenticationType(String authenticationType) {
		this.authenticationType = authenticationType;
	}

	/**
	 * Returns ERROR only for a missing or unknown name. After a delete attempt it returns SUCCESS,
	 * even when a constraint violation only added an error.
	 */
	public String delete() {
		String platformRefName = getPlatformRefName();
		if (platformRefName == null || platformRefName.length() <= 0) {
			addActionError(getText("Platform_Ref.platformRqd"));
		} else {
			if (platformNamesList.contains(platformRefName)) {
				try {
					PlatformRef platformRef = platformList
							.get(platformNamesList.indexOf(platformRefName));
					// Deletes by the id of the platform found in the loaded list, not by this
					// form's platformRefId.
					platformDao.deletePlatform(platformRef
							.getPlatformRefId());
				} catch (ConstraintViolationException cve) {
					addActionError(getText("Platform_Ref.constraintError"));
				}
				// Reloads the list so the deleted name disappears, then blanks the form fields.
				selectPlatformList();
				clear();
				return SUCCESS;
			} else {
				addActionError(getText("Platform_Ref.wrongplatform"));
			}
		}
		return ERROR;
	}

	public void selectPlatformList() {
		platformNamesList.clear();
		// Replaces the list with the DAO result through a raw cast, which needs the DAO to return
		// an ArrayList at run time. Names are rebuilt in the same order so indexes stay aligned.
		platformList = (ArrayList) platformDao.listPlatforms();
		for (PlatformRef platform : platformList)
			platformNamesList.add(platform.getPlatformRefName());
	}

	public void selectOperationList() {
		// The double cast needs listoperations to return an ArrayList at run time, or a
		// ClassCastException follows. operationMap feeds the id lookup in saveOrUpdate.
		ArrayList<OperationList> list = (ArrayList<OperationList>) (ArrayList) OperationListDao
				.listoperations();
		for (OperationList s : list) {
			operationNamesList.put(s.getOperationListId(),
					s.getOperationListName());
			operationMap.put(s.getOperationListId(), s);
		}
	}

	/**
	 * Preparable lets the framework call this before the action method, so display, delete and
	 * saveOrUpdate see filled lists and maps.
	 */
	@Override
	public void prepare() throws Exception {
		setTimezoneList();
		setProtocolList();
		setAuthenticationTypeList();
		selectPlatformList();
		selectDeviceList();
		selectOperationList();
		this.selectMediumTypeList();
	}

	/**
	 * Leaves authenticationTypeStr, passwordFromDcp, the property collections and the lookup lists
	 * as they are.
	 */
	private void clear() {
		setPlatformRefName("");
		setEnabled(false);
		setMediumId("");
		setMediumType("");
		setTimeZone("");
		setProtocol("");
		setPriority(0);
		setAuthenticationType("");
		setLoginName2Dcp("");
		setPassword2Dcp("");
		setLastModifiedDate("");
		setPlatformRefId(0);
		setOperationId(0);
		setDeviceConfigId(0);
		setDescription("");
		setOneTimeOnly(false);
	}

	@Override
	public String input() throws Exception {
		// Blanks the form before ActionSupport's input result is returned.
		clear();
		return super.input();
	}

	public void selectDeviceList() {
		for (DeviceConfig s : DeviceConfigDao.listdevices()) {
			deviceNamesList.put(s.getDeviceCfgId(), s.getDeviceName());
			deviceMap.put(s.getDeviceCfgId(), s);
		}
	}

	/**
	 * Takes the values of the first enum whose name equals "TransportMediumType", ignoring case;
	 * if none matches, the list stays empty.
	 */
	public void selectMediumTypeList() {
		mediumTypeList.clear();
		for (Enum E : EnumDao.listenums()) {
			if (E.getEnumName().equalsIgnoreCase("TransportMediumType")) {
				for (Enumvalue s : E.getEnumValues())
					mediumTypeList.add(s.getEnumvalue());
				break;
			}
		}
	}

	@Override
	public String execute() throws Exception {
		// Submitting the form without naming a method saves the platform.
		return saveOrUpdate();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.opensymphony.xwork2.ActionSupport#validate()
	 */
	@Override
	public void validate() {
		// Adds no checks of its own; errors are recorded inside display, delete and saveOrUpdate
		// instead.
		super.validate();

	}

	public PlatformStats getPlatstat() {
		return platstat;
	}

	public void setPlatstat(PlatformStats platstat) {
		this.platstat = platstat;
	}

	public void setQueuedOperations(ArrayList<QueuedOperation> queuedOperations) {
		this.queuedOperations = queuedOperations;
	}

}
