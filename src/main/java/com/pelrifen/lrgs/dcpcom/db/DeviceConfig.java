/*
 * Backs a device configuration page; the same class is both the persisted device bean and the
 * XWork action that edits it. prepare loads every stored device into deviceList with a parallel
 * deviceNamesList and builds display labels from the DeviceType and ConnectType enums. display and
 * delete find the chosen device by name through those lists, so they rely on prepare having run.
 * saveOrUpdate strips spaces from the type fields, folds the form's devicepropMap rows into
 * deviceConfigProperties, deletes the old property rows and saves, then reloads and redisplays.
 * Properties live both in that entity set and in a Properties cache refreshed from it.
 */
package com.pelrifen.lrgs.dcpcom.db;

import com.pelrifen.lrgs.dcpcom.ConnectType;
import com.pelrifen.lrgs.dcpcom.Device;
import com.pelrifen.lrgs.dcpcom.DeviceType;
import com.pelrifen.lrgs.dcpcom.QueuedOperationType;
import com.pelrifen.lrgs.dcpcom.dao.DeviceConfigDao;
import com.pelrifen.lrgs.dcpcom.dao.DeviceConfigPropertyDao;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.Preparable;

import ilex.util.HasProperties;
import ilex.util.Logger;
import ilex.util.PropertiesUtil;
import ilex.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.hibernate.exception.ConstraintViolationException;

/**
 * This bean represents a device configuration entry.
 *
 */
@SuppressWarnings("serial")
public class DeviceConfig extends ActionSupport implements Preparable, HasProperties {
	private String deviceName;

	/**
	 * The persisted form of the properties; deviceProperties is a cache copied from it on read.
	 * Duplicates are decided by DeviceConfigProperty object identity, because that class defines
	 * no equals.
	 */
	private Set<DeviceConfigProperty> deviceConfigProperties = new HashSet<DeviceConfigProperty>();
	/**
	 * Rows shown on the page. display and deviceTypeSelected append to this list, and only
	 * selectDeviceType with type "0" clears it.
	 */
	private ArrayList<DeviceConfigProperty> deviceprop = new ArrayList<DeviceConfigProperty>();

	private String deviceType = null;
	/**
	 * A cache filled from deviceConfigProperties by getProperty and getDeviceProperties.
	 * setProperty and rmProperty also update it directly, and setDeviceProperties resets it to
	 * empty.
	 */
	private Properties deviceProperties = new Properties();
	private String connectType = null;

	private DeviceConfigDao deviceDao = new DeviceConfigDao();
	private DeviceConfigPropertyDao devicePropDao = new DeviceConfigPropertyDao();
	/**
	 * Parallel to deviceNamesList: the name at index i belongs to the device at index i.
	 * selectDeviceList rebuilds both together, and lookups use indexOf, so a repeated name
	 * resolves to its first device.
	 */
	private ArrayList<DeviceConfig> deviceList = new ArrayList<DeviceConfig>();
	private ArrayList<String> deviceNamesList = new ArrayList<String>();
	private ArrayList<String> deviceTypeList = new ArrayList<String>();
	private ArrayList<String> deviceConnectorList = new ArrayList<String>();
	private Date lastModified = null;
	/**
	 * Formats lastModified into lastModifiedDate as day, abbreviated month and year, followed by
	 * the 24-hour time.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HH:mm:ss");
	private String lastModifiedDate = "";
	private String helpMsg = "";
	private String buttonName;
	private boolean exclusive;
	/**
	 * Form rows keyed by position as the strings "0", "1" and so on. display and
	 * deviceTypeSelected rebuild this map, and saveOrUpdate reads it back.
	 */
	private Map<String, DeviceConfigProperty> devicepropMap;
	/**
	 * The result name that selectDeviceType returns.
	 */
	private final String DISPLAY_OPERATION = "DISPLAY_OPERATION";	

    private int deviceCfgId;

	private Set<PlatformRef> platformRefs = new HashSet<PlatformRef>(0);

	public Set<PlatformRef> getPlatformRefs() {
		return platformRefs;
	}

	public void setPlatformRefs(Set<PlatformRef> platformRefs) {
		this.platformRefs = platformRefs;
	}

	public DeviceConfig() {
	}

	public DeviceConfig(int deviceCfgId) {
		this.deviceCfgId = deviceCfgId;
	}

	public int getDeviceCfgId() {
		return this.deviceCfgId;
	}

	public void setDeviceCfgId(int deviceCfgId) {
		this.deviceCfgId = deviceCfgId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public Set<DeviceConfigProperty> getDeviceConfigProperties() {
		return deviceConfigProperties;
	}

	public void setDeviceConfigProperties(Set<DeviceConfigProperty> deviceConfigProperties) {
		this.deviceConfigProperties = deviceConfigProperties;
	}

	@Override
	public String getProperty(String name) {
		// Copies every entity into the cache before the case-insensitive lookup, so values set on
		// the entities since the last read are seen.
		Iterator<DeviceConfigProperty> it = deviceConfigProperties.iterator();
		while (it.hasNext()) {
			DeviceConfigProperty pp = it.next();
			deviceProperties.setProperty(pp.getPropName(), pp.getPropValue());
		}
		return PropertiesUtil.getIgnoreCase(deviceProperties, name);
	}
	
	@Override
	public Enumeration getPropertyNames() {
		// Goes through getDeviceProperties so the cache is refreshed from the entity set before
		// the names are listed.
		return getDeviceProperties().propertyNames();
	}
	
	@Override
	public void rmProperty(String name) {
		PropertiesUtil.rmIgnoreCase(deviceProperties, name);
		// Removes every entity whose name matches case-insensitively. Using the iterator's own
		// remove avoids a ConcurrentModificationException during the walk.
		Iterator<DeviceConfigProperty> it = deviceConfigProperties.iterator();
		while (it.hasNext()) {
			DeviceConfigProperty pp = it.next();
			if (pp.getPropName().equalsIgnoreCase(name))
				it.remove();
		}
		
	}

	@Override
	public void setProperty(String name, String value) {
		// Removing first keeps one entry per name regardless of case: setting "Port" after "port"
		// replaces the old entity instead of adding a second one.
		rmProperty(name);
		DeviceConfigProperty pp = new DeviceConfigProperty(this, name, value);
		deviceConfigProperties.add(pp);
		deviceProperties.setProperty(name, value);
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public ArrayList<String> getDeviceTypeList() {
		return deviceTypeList;
	}

	/**
	 * Builds display labels by applying capsExpand to each enum name, then uppercasing the first
	 * character. Each call appends; saveOrUpdate and deviceTypeSelected strip spaces from the
	 * chosen label before using it.
	 */
	public void setDeviceTypeList() {
		DeviceType [] deviceTypes = DeviceType.values();
		String item = null;
		String value= "";
		for (DeviceType devType : deviceTypes) {
			item = TextUtil.capsExpand(devType.name());
			value = Character.toUpperCase(item.charAt(0)) + item.substring(1);
			deviceTypeList.add(value);
		}
	}

	public ArrayList<String> getDeviceConnectorList() {
		return deviceConnectorList;
	}

	/**
	 * Applies the same labelling as setDeviceTypeList, over ConnectType.
	 */
	public void setDeviceConnectorList() {
		ConnectType [] connectTypes = ConnectType.values();
		String item = null;
		String value= "";
		
		for (ConnectType connType : connectTypes) {
			item = TextUtil.capsExpand(connType.name());
			value = Character.toUpperCase(item.charAt(0)) + item.substring(1);
			deviceConnectorList.add(value);
		}
	}

	public Properties getDeviceProperties() {
		Iterator<DeviceConfigProperty> it = getDeviceConfigProperties().iterator();
		while (it.hasNext()) {
			DeviceConfigProperty pp = it.next();
			deviceProperties.put(pp.getPropName(), pp.getPropValue());
		}
		return deviceProperties;
	}

	/**
	 * Clears the existing set in place rather than replacing it, then adds one owned entity per
	 * key. The cache is left empty and refills on the next getDeviceProperties or getProperty
	 * call.
	 */
	public void setDeviceProperties(Properties deviceProperties) {
		deviceConfigProperties.clear();
		this.deviceProperties = new Properties();
		Iterator pit = deviceProperties.keySet().iterator();
		while (pit.hasNext()) {
			String propName = (String) pit.next();
			DeviceConfigProperty pp = new DeviceConfigProperty(this, propName, deviceProperties.getProperty(propName));
			deviceConfigProperties.add(pp);	
		}
	}


	public String getConnectType() {
		return connectType;
	}

	public void setConnectType(String connectType) {
		this.connectType = connectType;
	}

	public String getHelpMsg() {
		return helpMsg;
	}

	public void setHelpMsg(String helpMsg) {
		this.helpMsg = helpMsg;
	}

	public ArrayList<DeviceConfig> getDeviceList() {
		return deviceList;
	}

	public void setDeviceList(ArrayList<DeviceConfig> deviceList) {
		this.deviceList = deviceList;
	}

	public ArrayList<String> getDeviceNamesList() {
		return deviceNamesList;
	}

	public void setDeviceNamesList(ArrayList<String> deviceNamesList) {
		this.deviceNamesList = deviceNamesList;
	}

	public String getButtonName() {
		return buttonName;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}

	public ArrayList<DeviceConfigProperty> getDeviceprop() {
		return deviceprop;
	}

	public void setDeviceprop(ArrayList<DeviceConfigProperty> deviceprop) {
		this.deviceprop = deviceprop;
	}

	public Map<String, DeviceConfigProperty> getDevicepropMap() {
		return devicepropMap;
	}

	public void setDevicepropMap(Map<String, DeviceConfigProperty> devicepropMap) {
		this.devicepropMap = devicepropMap;
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
		// A null date leaves lastModifiedDate at its previous text.
		if (lastModified != null) {
			this.setLastModifiedDate(sdf.format(lastModified));
		}

	}
	public boolean isExclusive() {
		return exclusive;
	}
	
	/**
	 * Returns the same value as isExclusive; loadDevice reads the flag through this form.
	 */
	public boolean getExclusive() {
		return this.exclusive;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	/**
	 * This method is called to either update or <b>create</b> a new Device
	 * configuration entry in the database.
	 *
	 * @throws Exception
	 */
	public String saveOrUpdate() throws Exception {

		// Both type fields must be non-null here, or this throws NullPointerException. Removing
		// spaces undoes any spaces a display label contains.
		setDeviceType(deviceType.replace(" ",""));
		setConnectType(connectType.replace(" ",""));

		if (devicepropMap != null
				&& devicepropMap.size() > 0) {
			for (String key : devicepropMap.keySet()) {
				DeviceConfigProperty devProp = devicepropMap.get(key);
				// Rows with a null or empty name are skipped, so blank form lines are not saved.
				// Each kept row is attached to this device first.
				if (devProp.getPropName() != null
						&& devProp.getPropName().length() > 0) {

					devProp.setDeviceConfig(this);
					deviceConfigProperties.add(devProp);
				}
			}
		}
		
		// Stamped before the save, so the stored row carries this time.
		setLastModified(Calendar.getInstance().getTime());
		
		// The old property rows for this id are deleted before saving, so the save writes the
		// current set instead of merging it with earlier rows.
		devicePropDao.deletedeviceProp(this.getDeviceCfgId());

        try
        {
            deviceDao.saveOrUpdateDevice(this);
        }
        catch (ConstraintViolationException cve)
        {
            addActionError(getText("Device_Cfg.constraintError1"));
        }
		// Reloads the list so display can find this device by name and refill the page rows.
		// display's ERROR result is ignored, and SUCCESS is returned.
		selectDeviceList();
		display();
		return SUCCESS;
	}
		
	/**
	 * Finds the named device through the parallel lists filled by prepare, copies it into this
	 * action and rebuilds the page rows. Returns ERROR on every path: missing or unknown names add
	 * action errors, and exceptions are printed and swallowed.
	 */
	public String display() {
		try {

			String name = this.getDeviceName();
			if (name != null && name.length() > 0) {

				if (deviceNamesList.contains(name)) {
					DeviceConfig device = deviceList.get(deviceNamesList
							.indexOf(name));
					loadDevice(device);
					int i = 0;
					// Snapshots the set, so rows get indices 0 to n-1 in the HashSet's iteration
					// order; that order decides which key each property gets.
					DeviceConfigProperty[] devProps = new DeviceConfigProperty[deviceConfigProperties.size()];
					deviceConfigProperties.toArray(devProps);
					devicepropMap = new HashMap<String, DeviceConfigProperty>();
					for (DeviceConfigProperty devProp : devProps) {
						deviceprop.add(devProp);
						devicepropMap.put(String.valueOf(i), devProp);
						i++;
					}
				}
				else {
					addActionError(getText("Device_Cfg.wrongdevice"));
				}
			} else {
				addActionError(getText("Device_Cfg.deviceRqd"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ERROR;	
	}
	
	

	/**
	 * Copies the settings of the given device configuration into this one.
	 *
	 * @param o the device configuration to copy from
	 */
	public void loadDevice(DeviceConfig o) {
		// Properties are taken by reference, so this action and the source share one Set. The two
		// type fields are then rewritten as display labels, and each must be non-null and
		// non-empty or charAt(0) throws.
		setDeviceName(o.getDeviceName());
		setExclusive(o.getExclusive());
		setConnectType(o.getConnectType());
		setDeviceCfgId(o.getDeviceCfgId());
		setDeviceConfigProperties(o.getDeviceConfigProperties());
		setLastModified(o.getLastModified());
		String deviceTypeRepl = TextUtil.capsExpand(o.getDeviceType());
		setDeviceType(Character.toUpperCase(deviceTypeRepl.charAt(0)) + deviceTypeRepl.substring(1));
		// Replaces the raw connectType set above with its label form.
		String connectTypeRepl = TextUtil.capsExpand(o.getConnectType());
		setConnectType(Character.toUpperCase(connectTypeRepl.charAt(0)) + connectTypeRepl.substring(1));

	}

	/**
	 * Deletes the listed device matching deviceName by its id, then reloads the list and resets
	 * the form fields. Always returns SUCCESS; problems are reported only as action errors.
	 */
	public String delete() {
		String name = this.getDeviceName();
		
		if (name != null && name.length() > 0) {
			if (deviceNamesList.contains(name)) {
				DeviceConfig device = deviceList.get(deviceNamesList
						.indexOf(name));
                try
                {
                    this.deviceDao.deletedevice(device.getDeviceCfgId());
                }
                catch (ConstraintViolationException cve)
                {
                    addActionError(getText("Device_Cfg.constraintError"));
                }
				selectDeviceList();
                // Runs even after a constraint error, so the form is emptied either way.
                clear();
			}
			else {
				addActionError(getText("Device_Cfg.wrongdevice"));
			}
		} else {
			addActionError(getText("Device_Cfg.deviceRqd"));
		}

		return SUCCESS;
	}

	public void selectDeviceList() {
		// The cast requires listdevices to return an ArrayList. The name list is cleared and
		// rebuilt in step with it, which keeps the index pairing.
		deviceList = (ArrayList<DeviceConfig>) DeviceConfigDao.listdevices();
		deviceNamesList.clear();
		for (DeviceConfig dconfig : deviceList) {
			deviceNamesList.add(dconfig.getDeviceName());
		}
	}

	/**
	 * This method gets called internally (not from the JSP). It is part of the
	 * Preparable Interface and will "prepare" the controller to be called to
	 * saveOrUpdate.
	 *
	 * @throws Exception
	 */
	public void prepare() throws Exception {
		// Each list builder appends, so a given instance should be prepared only once.
		selectDeviceList();
		setDeviceTypeList();
		setDeviceConnectorList();
	}

	public void setDeviceName(String name) {
		this.deviceName = name;
	}
	
	private void selectDeviceProperties(String deviceType) {
		DeviceType.getByName(this.getDeviceType().replace(" ","")).getExecClass();
	}
	
	@Override
	public String input() throws Exception {
		// Empties the form fields before returning the default input result, so the page opens
		// blank.
		this.clear();
		return super.input();
	}

    /**
     * Resets only the scalar fields; the property rows, the property set and the lists keep their
     * contents.
     */
    private void clear() {

		this.setDeviceName("");
		exclusive = false;
		this.setConnectType("");
		this.setDeviceType("");
		this.setDeviceCfgId(0);
		this.setLastModifiedDate("");
    }
    
    public String selectDeviceType()
    {
    	// The value "0" means no type is chosen, so the rows and help text are cleared. A null
    	// deviceType throws NullPointerException here.
    	if (this.getDeviceType().equalsIgnoreCase("0")) {
    		deviceprop.clear();
    		if (devicepropMap != null)
    			devicepropMap.clear();
    		this.setHelpMsg("");
    	} else {
    		deviceTypeSelected(this.getDeviceType());
    	}
    	return DISPLAY_OPERATION;
    }
    
	/** Called when user selects a device type. */
	private void deviceTypeSelected(String type)
	{
		QueuedOperationType.fromString(type.replace(" ",""));

		try
		{
			// For a name with no matching type, devtype and c are null, so newInstance fails
			// inside the inner catch and device becomes null. The next call then throws into the
			// outer catch, which logs a warning and leaves the help text and rows unchanged.
			DeviceType devtype = DeviceType.getByName(type.replace(" ",""));
			Class c = (devtype != null ? devtype.getExecClass() : null);			
			Device device;
			try {
				device = (Device) c.newInstance();
			} catch (Exception ex) {
				ex.printStackTrace();
				device = null;
			}
			StringBuilder sb = new StringBuilder("");
			if (device.getHelpText() != null) {
				sb.append(device.getHelpText());
			}
			// Each supported-property string feeds the help text and, after the name extraction
			// below, one blank page row.
			String sa[] = device.listValidProperties();
			if (sa.length > 0) {
				sb.append("\nSupported Properties: ");
				for (int n = 0; n < sa.length; n++) {
					sb.append("\n  " + sa[n]);
				}
			}
			setHelpMsg(sb.toString());
			String[] dynvars = new String[sa.length];
			String spltvar = "";
			int sindex = -1;
			String tidspltvar = null;
			// For an entry with a '-' after its first character, only the name before the first
			// '-' is kept, as the device reads it. So "x - y" gives "x". An empty entry makes
			// charAt(0) throw, which the outer catch handles.
			for (int i = 0; i < sa.length; i++) {
				spltvar = sa[i].trim();
				sindex = spltvar.indexOf('-');
				if (sindex > 0) {
					spltvar = spltvar.substring(0, sindex);
					tidspltvar = spltvar.trim();
					dynvars[i] = tidspltvar;
				} else {
					dynvars[i] = spltvar;
				}
				// Capitalizes the first letter, so "port" becomes "Port".
				dynvars[i] = Character.toUpperCase(dynvars[i].charAt(0)) + dynvars[i].substring(1);
			}
			DeviceConfigProperty[] devProps = new DeviceConfigProperty[sa.length];
			int i = 0;
			// A fresh map holds only this type's rows, keyed from "0" upward with empty values,
			// while deviceprop keeps any rows appended earlier.
			devicepropMap = new HashMap<String, DeviceConfigProperty>();
			for (int j = 0; j < sa.length; j++) {
				DeviceConfigProperty devProp = new DeviceConfigProperty(dynvars[j], "");
						deviceprop.add(devProp);
						devicepropMap.put(String.valueOf(i), devProp);
						i++;
			}

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Any failure while building the help text or rows is logged as an invalid exec class
			// and not rethrown.
			Logger.instance().warning("Invalid exec class selected: " + ex);
		}
	}


}
