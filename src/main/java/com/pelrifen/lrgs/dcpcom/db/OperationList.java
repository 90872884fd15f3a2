/*
 * Backs a web form for editing named lists of queued operations, and also serves as the stored
 * list object that the DAO returns. prepare loads every stored list into operationList and, in the
 * same order, its names into operationNamesList; display and delete find a list by looking up its
 * name there. selectOperation builds the help text and one blank property row per property of the
 * chosen type. addOperation folds those filled rows into a single "name=value;" row per operation,
 * kept in operationPropMap under keys "0", "1", and so on. saveOrUpdate parses each row back into
 * a QueuedOperation with its properties and saves the whole list.
 */
package com.pelrifen.lrgs.dcpcom.db;

import com.pelrifen.lrgs.dcpcom.QueuedOperationType;
import com.pelrifen.lrgs.dcpcom.dao.OperationListDao;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.Preparable;

import ilex.util.Logger;
import ilex.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.hibernate.exception.ConstraintViolationException;

public class OperationList extends ActionSupport implements Preparable{
	private Date lastModified = null;
	private String lastModifiedDate;
	/**
	 * Formats lastModified for lastModifiedDate as day, abbreviated month and four-digit year with
	 * no separators, then a space and 24-hour time; each instance has its own formatter.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HH:mm:ss");

	private Set<ScheduleEntry> scheduleEntries = new HashSet<ScheduleEntry>(0);
	private Set<ListenSocketConfig> listenSocketConfigs = new HashSet<ListenSocketConfig>(0);
	private Set<QueuedOperation> queuedOperationEntries = new HashSet<QueuedOperation>(0);
	/**
	 * Scratch list that getQueuedOperations refills from queuedOperationEntries; nothing written
	 * to it reaches the set.
	 */
	private ArrayList<QueuedOperation> queuedOperationsList = new ArrayList<QueuedOperation>();
	private Set<PlatformRef> platformRefs = new HashSet<PlatformRef>(0);

	private ArrayList<OperationList> operationList = new ArrayList<OperationList>();
	private ArrayList<String> operationNamesList = new ArrayList<String>();
	public OperationListDao operationDao = new OperationListDao();
	private ArrayList<String> opTypeList = new ArrayList<String>();
	
	private Set<QueuedOperationProperty> operationListProperties = new HashSet<QueuedOperationProperty>(0);
	private ArrayList<QueuedOperationProperty> opTypeProp = new ArrayList<QueuedOperationProperty>();
	private ArrayList<QueuedOperationProperty> operationProp = new ArrayList<QueuedOperationProperty>();
	private ArrayList<HashMap<String,String>> opProp = new ArrayList<HashMap<String, String>>();
	private HashMap<String, Enumvalue> enumValueMap = new HashMap<String, Enumvalue>();
	private String helpMsg = "";
	

	/**
	 * Rows for the operation type now being added, keyed by each property's index as a string;
	 * null until a type has first been selected.
	 */
	private Map<String, QueuedOperationProperty> opTypePropMap;
	/**
	 * Rows already on the list, one per operation: the key is a string index, the name is the
	 * operation type and the value is in the "name=value;" form that saveOrUpdate parses.
	 */
	private Map<String, QueuedOperationProperty> operationPropMap;

	/**
	 * Next key that addOperation uses when it appends a row to operationPropMap.
	 */
	private int  count = 0;
	private final String DISPLAY_OPERATION ="DISPLAY_OPERATION";
	private int operationListId;
	private String operationListName;
	/**
	 * "0" means no operation type is chosen; selectOperation and addOperation both test for it.
	 */
	private String opType = "0";

	public OperationList(){};
	public OperationList(int operationListId)
	{
		this.operationListId = operationListId;
	}

	public String getHelpMsg() {
		return helpMsg;
	}

	public void setHelpMsg(String helpMsg) {
		this.helpMsg = helpMsg;
	}

	public String getOpType() {
		return opType;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}	

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
		// A null date leaves the previous lastModifiedDate in place instead of formatting null.
		if(lastModified!=null)
			setLastModifiedDate(sdf.format(lastModified));
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public Set<ScheduleEntry> getScheduleEntries() {
		return scheduleEntries;
	}

	public void setScheduleEntries(Set<ScheduleEntry> scheduleEntries) {
		this.scheduleEntries = scheduleEntries;
	}
	
	public Set<QueuedOperation> getQueuedOperationEntries() {
		return queuedOperationEntries;
	}

	public void setQueuedOperationEntries(
			Set<QueuedOperation> queuedOperationEntries) {
		this.queuedOperationEntries = queuedOperationEntries;
	}

	
	public ArrayList<QueuedOperation> getQueuedOperations() {
		// Clears the list and refills it from the set on every call, so anything added to the
		// returned list is gone by the next call; the order follows the set's iteration.
		queuedOperationsList.clear();
        for (QueuedOperation queuedOperation : getQueuedOperationEntries()) {
        	queuedOperationsList.add(queuedOperation);
		}
		return queuedOperationsList; 
	}
	

	public void setQueuedOperationsList(
			ArrayList<QueuedOperation> queuedOperationsList) {
		this.queuedOperationsList = queuedOperationsList;
	}

	public Set<PlatformRef> getPlatformRefs() {
		return platformRefs;
	}

	public void setPlatformRefs(Set<PlatformRef> platformRefs) {
		this.platformRefs = platformRefs;
	}

	public int getOperationListId(){
		return this.operationListId;
	}

	public void setOperationListId(int id){
		this.operationListId = id;
	}

	public String getOperationListName() {
		return operationListName;
	}

	public void setOperationListName(String operationListName) {
		this.operationListName = operationListName;
	}

	public Set<ListenSocketConfig> getListenSocketConfigs() {
		return listenSocketConfigs;
	}

	public void setListenSocketConfigs(
			Set<ListenSocketConfig> listenSocketConfigs) {
		this.listenSocketConfigs = listenSocketConfigs;
	}

	public ArrayList<OperationList> getOperationList() {
		return operationList;
	}

	public void setOperationList(ArrayList<OperationList> operationList) {
		this.operationList = operationList;
	}

	public ArrayList<String> getOperationNamesList() {
		return operationNamesList;
	}

	public void setOperationNamesList(ArrayList<String> operationNamesList) {
		this.operationNamesList = operationNamesList;
	}

	public Set<QueuedOperationProperty> getOperationListProperties() {
		return operationListProperties;
	}

	public void setOperationListProperties(
			Set<QueuedOperationProperty> operationListProperties) {
		this.operationListProperties = operationListProperties;
	}

	public ArrayList<String> getOpTypeList() {
		return opTypeList;
	}

	public void setOpTypeList(ArrayList<String> opTypeList) {
		this.opTypeList = opTypeList;
	}

	public OperationListDao getOperationDao() {
		return operationDao;
	}

	public void setOperationDao(OperationListDao operationDao) {
		this.operationDao = operationDao;
	}

	public HashMap<String, Enumvalue> getEnumValueMap() {
		return enumValueMap;
	}

	public void setEnumValueMap(HashMap<String, Enumvalue> enumValueMap) {
		this.enumValueMap = enumValueMap;
	}

	public ArrayList<QueuedOperationProperty> getOpTypeProp() {
		return opTypeProp;
	}

	public void setOpTypeProp(ArrayList<QueuedOperationProperty> opTypeProp) {
		this.opTypeProp = opTypeProp;
	}

	public Map<String, QueuedOperationProperty> getOpTypePropMap() {
		return opTypePropMap;
	}
	public ArrayList<HashMap<String, String>> getOpProp() {
		return opProp;
	}

	public void setOpProp(ArrayList<HashMap<String, String>> opProp) {
		this.opProp = opProp;
	}

	public void setOpTypePropMap(
			Map<String, QueuedOperationProperty> opTypePropMap) {
		this.opTypePropMap = opTypePropMap;
	}	

	public ArrayList<QueuedOperationProperty> getOperationProp() {
		return operationProp;
	}

	public void setOperationProp(ArrayList<QueuedOperationProperty> operationProp) {
		this.operationProp = operationProp;
	}

	public Map<String, QueuedOperationProperty> getOperationPropMap() {
		return operationPropMap;
	}

	public void setOperationPropMap(
			Map<String, QueuedOperationProperty> operationPropMap) {
		this.operationPropMap = operationPropMap;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Runs before the action method, so display and delete can look names up in lists that were
	 * just loaded.
	 */
	public void prepare() throws Exception {
		selectOperationList();
		selectOpTypeList();
	}
	
	public String input() throws Exception {
		clear();
		return super.input();
	}

	public void selectOperationList() {
		operationNamesList.clear();
		// The cast needs the DAO to return an ArrayList; names are added in that same order, so an
		// index in operationNamesList picks the matching entry in operationList.
		operationList = (ArrayList<OperationList>) operationDao.listoperations();
		for (OperationList list : operationList) 
		{
			operationNamesList.add(list.getOperationListName());
		}
	}

	public void selectOpTypeList() {
		opTypeList.clear();
		
		for (QueuedOperationType value: QueuedOperationType.values()) 
		{
			// Display name is the enum name passed through TextUtil.capsExpand, with its first
			// character then upper-cased; opTypeSelected strips spaces from this form before
			// QueuedOperationType.fromString.
			String s = TextUtil.capsExpand(value.name());
	        String op_type=Character.toUpperCase(s.charAt(0)) + s.substring(1);
			opTypeList.add(op_type);
		}
	}
	
	public String execute() throws Exception {
		return  selectOperation(); 
	}
	
	public String selectOperation(){
		// Choosing "0" empties the type rows and the help text instead of looking up a type.
		if(getOpType().equalsIgnoreCase("0"))
		{
			opTypeProp.clear();
			if(opTypePropMap != null)
				opTypePropMap.clear();
			setHelpMsg("");
		}
		else
			opTypeSelected(getOpType());
			
		
		return DISPLAY_OPERATION;
	}

	private void opTypeSelected(String opTypeName) 
	{		
		QueuedOperationType qot = QueuedOperationType.fromString(opTypeName.replace(" ", ""));
		String props[] = qot.getPropList();
		String propName[] = new String[props.length];
		StringBuilder sb = new StringBuilder();


		// The text before the first '-', without its surrounding blanks, becomes the property name,
		// with underscores turned into spaces; "MAX_TRY-limit" gives "MAX TRY". A '-' at index 0
		// does not count, so that entry keeps its full text.
		for(int i=0; i < props.length; i++)
		{
			String pn = props[i].trim();
			int delim = pn.indexOf('-');
			if (delim > 0) 
				propName[i] = pn.substring(0, delim).trim().replace("_", " ");
			else
				propName[i] = pn;
		}

		// Help text is the type's description, then a "Supported Properties:" header and each raw
		// property entry on its own line indented one space; the header is left out when the type
		// has no properties.
		sb.append(qot.getDescription()+"\n");

		if (props.length > 0) 
			sb.append("\nSupported Properties: ");
		
		for(int i=0; i < props.length; i++)
			sb.append("\n "+props[i]);

		try {
			QueuedOperationProperty[] execPropArray = new QueuedOperationProperty[props.length];				
			// A new map is built for each selection, with each row starting empty; a type with
			// properties MAX TRY and MODE gets keys "0" and "1".
			opTypePropMap = new HashMap<String, QueuedOperationProperty>();				
			// This local shadows the field count, so building these rows does not change the next
			// key addOperation uses.
			int count = 0;
			for(int i=0; i < props.length; i++) 
			{
				QueuedOperationProperty execProperty = new QueuedOperationProperty(propName[i],"");
				opTypeProp.add(execProperty);
				opTypePropMap.put(String.valueOf(count), execProperty);
				count++;
			}	
			// The help text is set only after the rows are built; if an exception occurs, the
			// previous text remains.
			setHelpMsg(sb.toString());
		}catch (Exception ex) { 
			ex.printStackTrace();
			Logger.instance().warning("Invalid exec class selected: " + ex); 
		}			
	}	

	/**
	 * Copies the existing rows into operationProp and into a new map, joins the type rows into one
	 * "name=value;" string and appends it under the next key; with two existing rows and MAX
	 * TRY=3, MODE=x filled in, the new row is key "2" with value "MAX TRY=3;MODE=x;" in the map's
	 * iteration order.
	 */
	public String addOperation() {
		Map<String, QueuedOperationProperty> tempMap = new HashMap<String, QueuedOperationProperty>();			
		if(operationPropMap != null)
		{
			// The next key starts at the number of existing rows, so the appended row follows
			// them.
			count = operationPropMap.size();
			for (Iterator<String> it = operationPropMap.keySet().iterator(); it.hasNext();) 
			{
				String key = it.next();
				QueuedOperationProperty xeProp = operationPropMap.get(key);
				operationProp.add(xeProp);
				tempMap.put(String.valueOf(key), xeProp);				
			}
		}
		StringBuilder sb = new StringBuilder();
		if(opTypePropMap != null && opTypePropMap.size()>0)
		{	
			for (Iterator<String> itr = opTypePropMap.keySet().iterator(); itr.hasNext();)
			{

				String key = itr.next();
				QueuedOperationProperty xeProp = opTypePropMap.get(key);						

				// A row with an empty name is left out of the joined string but is still added to
				// operationListProperties.
				if (xeProp.getPropName() != null && xeProp.getPropName().length()>0) 
					sb.append(xeProp.getPropName() + "=" + xeProp.getPropValue()+";" );

				operationListProperties.add(xeProp);
			}
		}

		operationPropMap = new HashMap<String,QueuedOperationProperty>();
		operationPropMap.putAll(tempMap);

		// The new row is only added when a type is chosen; its name is the display form of the
		// type, which saveOrUpdate strips of spaces.
		if((getOpType() != null && !getOpType().equalsIgnoreCase("0")))
		{

			QueuedOperationProperty operationProperty = new QueuedOperationProperty(getOpType() ,sb.toString());
			operationProp.add(operationProperty);			
			operationPropMap.put(String.valueOf(count), operationProperty);
			count++;
		}
	
		// Reloads the names and resets the type to "0" so the form comes back with no type
		// selected.
		selectOperationList();
		selectOpTypeList();
		setOpType("0");
		return SUCCESS;
	}
	
	/**
	 * Each map value is parsed back from the "name=value;" form. A ';'-separated token without
	 * '=' is skipped, and values cannot contain ';'. An empty value yields an operation with no
	 * properties.
	 */
	public String saveOrUpdate() throws Exception {		

		
		if(operationPropMap != null && operationPropMap.size() > 0)
		{
			for (Iterator<String> it = operationPropMap.keySet().iterator(); it.hasNext();) 
			{
				String key = it.next();
				QueuedOperationProperty xeProp = operationPropMap.get(key);		
				String opType = xeProp.getPropName();
				if(opType != null && opType.length()>0)
				{
					String str = xeProp.getPropValue();
					
					StringTokenizer strToken = new StringTokenizer(str, ";");
					// Spaces are removed from the row's name to get the stored operation type.
					QueuedOperation qo = new QueuedOperation(opType.replace(" ",""));
					qo.setOperationList(this);
					while(strToken.hasMoreTokens())
					{
						String s = strToken.nextToken();
						if (s.indexOf("=") < 0)
							continue;
						// Splits at the first '=', so "A=b=c" gives the name A and the value
						// "b=c".
						String propName = s.substring(0, s.indexOf("="));
						String propValue = s.substring(s.indexOf("=")+1);							
						QueuedOperationProperty qop = new QueuedOperationProperty(qo, propName, propValue);						
						qo.getQueuedOperationProperties().add(qop);
					}
					// Added to whatever entries this object already holds, which may be the set
					// that loadOperation took from a stored list.
					queuedOperationEntries.add(qo);
				}
			}
		}
		// The save deletes the stored operation types for this list id in its transaction, so the
		// saved set replaces the old one rather than merging with it.
		setLastModified(Calendar.getInstance().getTime());
		
		try {
			operationDao.saveOrUpdateOpList(this);
		} catch (ConstraintViolationException ex) {
			ex.printStackTrace();
			addActionError(getText("QueuedOperation.constraintError1"));
		}
		
		// Reloading the names and then the list by name makes the form show the stored state after
		// the save.
		prepare();
		display();
		return SUCCESS;
	}
	
	/**
	 * Finds operationListName among the names prepare loaded, copies that stored list into this
	 * object, and rebuilds operationProp and operationPropMap with one "name=value;" row per
	 * stored operation.
	 */
	public String display(){
		try 
		{
			try 
			{
				String str = getOperationListName();
				if(str == null || str.length() <= 0)
				{
					addActionError(getText("QueuedOperation.operationRqd"));
					return "error";
				}
				
				if(operationNamesList.contains(str))
				{
					// Uses the parallel name list to find the entry; if two lists share a name,
					// the first one is used.
					OperationList ol = operationList.get(operationNamesList.indexOf(str));
					loadOperation(ol);
										
					QueuedOperation[] arrExec = new QueuedOperation[queuedOperationEntries.size()];
					queuedOperationEntries.toArray(arrExec);
					// Cleared before rebuilding, so concatenatePropertyValues starts its keys at
					// "0".
					operationProp.clear();
					for (int i = 0; i < arrExec.length; i++) 
					{
						QueuedOperation qo = arrExec[i];	
						if(qo != null)
							concatenatePropertyValues(qo);
					}
				}
				else
					addActionError(getText("QueuedOperation.wrongOperation"));
					return "error";
			} catch (Exception e) { e.printStackTrace(); 
			}
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace();
		}									
		return "error";
	}
	
	private void concatenatePropertyValues(QueuedOperation qo)
	{
		String propName=qo.getOpType();
		StringBuilder sb = new StringBuilder();
		for (QueuedOperationProperty qop : qo.getQueuedOperationProperties()) 
		{
			sb.append(qop.getPropName()+"="+qop.getPropValue()+";");
		}
		QueuedOperationProperty operationProperty = new QueuedOperationProperty(propName ,sb.toString());
		operationProp.add(operationProperty);
		// The map is recreated when the first row goes in, which drops rows from any earlier load;
		// after that, keys follow operationProp's size, giving 0, 1, 2 and so on.
		if (operationPropMap == null || operationProp.size() == 1)
			operationPropMap = new HashMap<String,QueuedOperationProperty>();				
		operationPropMap.put(String.valueOf(operationProp.size()-1), operationProperty);
	}
	
	private void loadOperation(OperationList ol) 
	{
		
		
		this.setOperationListName(ol.getOperationListName());
		setLastModified(ol.getLastModified());
		this.setOperationListId(ol.getOperationListId());
		// Takes the loaded list's own set rather than a copy, so later additions to
		// queuedOperationEntries go into that set.
		setQueuedOperationEntries(ol.getQueuedOperationEntries());
	}
		
	private void clear() 
	{
		// Resets the name, id, formatted date and type, but leaves the operation rows and maps as
		// they are.
		this.setOperationListName("");
		this.setOperationListId(0);
		this.setLastModifiedDate("");
		setOpType("0");
	}
	
	public String delete() 
	{
		OperationList op;		
		String str = getOperationListName();
		if(str == null || str.length() <= 0)
		{
			addActionError(getText("QueuedOperation.operationRqd"));
			return "success";
		}
		
		if(operationNamesList.contains(str))
		{
			// The list is deleted by the stored id found through the name, not by this object's
			// own id.
			op = operationList.get(operationNamesList.indexOf(str));
			try {
				operationDao.deleteoperation(op.getOperationListId());
			} catch (ConstraintViolationException e) {
				e.printStackTrace();
				addActionError(getText("QueuedOperation.constraintError"));
			}
			// Reloads the names so the deleted list drops out of later lookups.
			selectOperationList();
			clear();
			return "success";
		}
		else
			addActionError(getText("QueuedOperation.wrongOperation"));

		return SUCCESS;
	}	
	
	public void addAll(ArrayList<QueuedOperation> queuedOperationsList) {
		for (QueuedOperation queuedOperation : queuedOperationsList)
			addQueuedOperation(queuedOperation);
	}	

	/**
	 * Links the operation back to this list before adding it to the entry set; the further add
	 * goes into the scratch list that the next getQueuedOperations call rebuilds from the set.
	 */
	public void addQueuedOperation(QueuedOperation queuedOperation) {
		queuedOperation.setOperationList(this);
		getQueuedOperationEntries().add(queuedOperation);
		getQueuedOperations().add(queuedOperation);
	}	
}
