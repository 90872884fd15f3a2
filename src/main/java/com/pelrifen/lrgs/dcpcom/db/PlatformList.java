/*
 * Backs a web form for editing named platform lists and also serves as the stored list object.
 * prepare loads every stored list and every platform ref through static DAOs into parallel name
 * lists and a map from name to ref. display and delete find a list by name in those lists, and
 * display copies the list's fields and platform names into selectedPlatforms. saveOrUpdate turns
 * the selected names back into PlatformListEntry objects through allPlatMap, deletes the list's
 * stored entries by id, stamps the time and saves. addPlatformRef and getPlatformRefs let other
 * code build up a list of refs without the form.
 */
package com.pelrifen.lrgs.dcpcom.db;

import com.pelrifen.lrgs.dcpcom.dao.PlatformListDao;
import com.pelrifen.lrgs.dcpcom.dao.PlatformListEntryDao;
import com.pelrifen.lrgs.dcpcom.dao.PlatformRefDao;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.Preparable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.hibernate.exception.ConstraintViolationException;

public class PlatformList extends ActionSupport implements Preparable {
	
	/**
	 * Static, so every instance shares the same two DAO objects.
	 */
	public static PlatformListDao platformListDao = new PlatformListDao();
	public static PlatformRefDao platformDao = new PlatformRefDao();
	private Set<XTermUser> xtermUsers = new HashSet<XTermUser>();
	private ArrayList<PlatformRef> allPlatformRefs = new ArrayList<PlatformRef>();
	private ArrayList<PlatformRef> platformRefs = new ArrayList<PlatformRef>();
	private Set<ScheduleEntry> scheduleEntries = new HashSet<ScheduleEntry>(0);
	private Set<PlatformListEntry> platformListEntries = new HashSet<PlatformListEntry>(0);
	private ArrayList<String> platformNamesList = new ArrayList<String>();
	/**
	 * A TreeSet keeps the selected platform names sorted and drops duplicates.
	 */
	Set<String> selectedPlatforms = new TreeSet<String>();
	public ArrayList<String> platListNamesList = new ArrayList<String>();
	private ArrayList<PlatformList> platformLists = new ArrayList<PlatformList>();
	/**
	 * Maps each platform name to its ref; selectPlatforms fills it, and saveOrUpdate resolves the
	 * selected names through it.
	 */
	public Map<String, PlatformRef> allPlatMap = new HashMap<String, PlatformRef>();
	private Map<String, PlatformRef> listPlatMap = new HashMap<String, PlatformRef>();
	private Date lastModified = null;
	SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HH:mm:ss");
	private String lastModifiedDate = "";
	private PlatformListEntryDao listEntryDao = new PlatformListEntryDao();
	private int  platformListId;
	private String  platformListName;

	public PlatformList() {
	}

	public PlatformList(int platformListId) {
		this.platformListId = platformListId;
	}
	public PlatformList(String pl) {
		this.platformListName = pl;
	}	
	
	public String getPlatformListName() {
		return platformListName;
	}

	public void setPlatformListName(String platformListName) {
		this.platformListName = platformListName;
	}

	public int getPlatformListId() {
		return platformListId;
	}

	public void setPlatformListId(int platformListId) {
		this.platformListId = platformListId;
	}

	public Set<ScheduleEntry> getScheduleEntries() {
		return scheduleEntries;
	}

	public void setScheduleEntries(Set<ScheduleEntry> scheduleEntries) {
		this.scheduleEntries = scheduleEntries;
	}

	public ArrayList<String> getPlatformNamesList() {
		return platformNamesList;
	}

	public void setPlatformNamesList(ArrayList<String> platformNamesList) {
		this.platformNamesList = platformNamesList;
	}

	public Map<String, PlatformRef> getListPlatMap() {
		return listPlatMap;
	}

	public void setListPlatMap(Map<String, PlatformRef> listPlatMap) {
		this.listPlatMap = listPlatMap;
	}

	public Set<String> getSelectedPlatforms() {
		return selectedPlatforms;
	}

	public void setSelectedPlatforms(Set<String> selectedPlatforms) {
		this.selectedPlatforms = selectedPlatforms;
	}

	public Set<PlatformListEntry> getPlatformListEntries() {
		return platformListEntries;
	}

	public void setPlatformListEntries(Set<PlatformListEntry> platformListEntries) {
		this.platformListEntries = platformListEntries;
	}

	public ArrayList<String> getPlatListNamesList() {
		return platListNamesList;
	}

	public void setPlatListNamesList(ArrayList<String> platListNamesList) {
		this.platListNamesList = platListNamesList;
	}

	public ArrayList<PlatformList> getPlatformLists() {
		return platformLists;
	}

	public void setPlatformLists(ArrayList<PlatformList> platformLists) {
		this.platformLists = platformLists;
	}

	public Map<String, PlatformRef> getAllPlatMap() {
		return allPlatMap;
	}

	public void setAllPlatMap(Map<String, PlatformRef> allPlatMap) {
		this.allPlatMap = allPlatMap;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
		setLastModifiedDate(sdf.format(lastModified));
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public ArrayList<PlatformRef> getAllPlatformRefs() {
		return allPlatformRefs;
	}

	public void setAllPlatformRefs(ArrayList<PlatformRef> allPlatformRefs) {
		this.allPlatformRefs = allPlatformRefs;
	}

	public Set<XTermUser> getXtermUsers() {
		return xtermUsers;
	}

	public void setXtermUsers(Set<XTermUser> xtermUsers) {
		this.xtermUsers = xtermUsers;
	}

	public String input() throws Exception {
		clear();
		return super.input();
	}

	public String saveOrUpdate() throws Exception {
		if(selectedPlatforms != null && selectedPlatforms.size()>0)
		{
			Iterator<String> iter = selectedPlatforms.iterator();
			while (iter.hasNext())
				try
			{
					String platName = iter.next();
					// A name missing from allPlatMap yields an entry whose ref is null; an
					// exception for one name is printed and the loop goes on to the next.
					PlatformListEntry ple = new PlatformListEntry(this, allPlatMap.get(platName));
					platformListEntries.add(ple);
			}catch (Exception e) { e.printStackTrace();}
		}
		// Deletes this id's stored entries before the save so that only the newly built entries
		// stay.
		listEntryDao.deletePlatformListEntry(getPlatformListId());
		setLastModified(Calendar.getInstance().getTime());		
		try {
			platformListDao.saveOrUpdate(this);
		} catch (ConstraintViolationException ex) {
			ex.printStackTrace();
			addActionError(getText("PlatformList.constraintError1"));
		}
		prepare();
		// Reloading the lists and then the list by name shows the stored state after the save.
		display();
		return SUCCESS;
	}
	
	public String display() 
	{				
		String str = getPlatformListName();
		if(str == null || str.length() <= 0)
		{
			addActionError(getText("PlatformList.listRqd"));
			return "success";
		}
		
		// The index in platListNamesList matches the index in platformLists because both are
		// filled in the same loop.
		if(platListNamesList.contains(str))
			loadList(platformLists.get(platListNamesList.indexOf(str)));
		else
			addActionError(getText("PlatformList.wrongList"));

		return SUCCESS;
	}
	
	public void loadList(PlatformList pl) 
	{
		
		this.setPlatformListName(pl.getPlatformListName());
		setLastModified(pl.getLastModified());
		this.setPlatformListId(pl.getPlatformListId());

		// Cleared first so that names from a previously shown list do not remain selected.
		selectedPlatforms.clear();
		for (PlatformListEntry platformListEntry : pl.getPlatformListEntries()) {
			selectedPlatforms.add(platformListEntry.getPlatformRef().getPlatformRefName());
		}
	}

	/**
	 * Resets the name, id, formatted date and selection for a blank form.
	 */
	private void clear() {
		this.setPlatformListName("");		
		this.setLastModifiedDate("");
		selectedPlatforms.clear();
		this.setPlatformListId(0);		
	}
	
	public String delete() throws Exception
	{
		PlatformList p;
		String str = getPlatformListName();
		if(str == null || str.length() <= 0)
		{
			addActionError(getText("PlatformList.listRqd"));
			return "success";
		}

		if(platListNamesList.contains(str))
		{
			p = platformLists.get(platListNamesList.indexOf(str));
			try {
				// Deletes by the stored id found through the name; a constraint violation becomes
				// an action error.
				platformListDao.deletePlatformList(p.getPlatformListId());
			} catch (ConstraintViolationException e) {
				addActionError(getText("PlatformList.constraintError"));
			}
			// Reloading the lists drops the deleted name before the form is cleared.
			prepare();
			clear();
			return "success";
		}
		else
		{
			addActionError(getText("PlatformList.wrongList"));
		}
		return SUCCESS;
	}
	
	public void prepare() throws Exception {
		selectPlatformLists();
		selectPlatforms();		
	}

	public void selectPlatformLists() {
		platListNamesList.clear();
		// The cast needs the DAO to return an ArrayList; names are added in that same order.
		platformLists = (ArrayList<PlatformList>) platformListDao.listPlatformList();
		for (PlatformList list : platformLists) {
			platListNamesList.add(list.getPlatformListName());
		}
	}

	public void selectPlatforms() {
		platformNamesList.clear();
		allPlatMap.clear();
		allPlatformRefs = (ArrayList<PlatformRef>) platformDao.listPlatforms();
		// If two refs share a name, both appear in platformNamesList, but the map keeps only the
		// later one.
		for (PlatformRef ref : allPlatformRefs) {
			platformNamesList.add(ref.getPlatformRefName());
			allPlatMap.put(ref.getPlatformRefName(), ref);
		}
	}	

	/**
	 * A list with entries (database store) is rebuilt from them on each call. A list without
	 * entries (platlist file) returns the refs added to it.
	 */
	public ArrayList<PlatformRef> getPlatformRefs() {
		if (!getPlatformListEntries().isEmpty()) {
			platformRefs.clear();
			for (PlatformListEntry ple : getPlatformListEntries()) {
				platformRefs.add(ple.getPlatformRef());
			}
		}
		return platformRefs;
	}

	public void addPlatformRef(PlatformRef platformRef) {
		// The ref goes both into a new entry linked to this list and into platformRefs, so
		// getPlatformRefs returns it whether or not the entry set is used.
		PlatformListEntry ple = new PlatformListEntry(this, platformRef);
		getPlatformListEntries().add(ple);
		platformRefs.add(platformRef);
	}		
}
