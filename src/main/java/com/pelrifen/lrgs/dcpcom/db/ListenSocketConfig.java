package com.pelrifen.lrgs.dcpcom.db;

import com.pelrifen.lrgs.dcpcom.AuthenticationType;
import com.pelrifen.lrgs.dcpcom.ProtocolType;
import com.pelrifen.lrgs.dcpcom.dao.ListenSocketDao;
import com.pelrifen.lrgs.dcpcom.dao.OperationListDao;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.Preparable;

import ilex.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

import org.hibernate.exception.ConstraintViolationException;

/**
 * ListenSocketConfig class maps the data from the listen socket Configuration
 * table of the database to their respective fields/variables Consists of
 * Getters and setters for each field/variables along with other routing methods
 */
public class ListenSocketConfig extends ActionSupport implements Preparable 
{
	private int listenSocketId;
	private int operationId;
	private String listenSocketName = null;
	private String ipAddr = null;
	private int port = 0;
	/**
	 * Represents the authentication type selected by the user
	 */
	private String authenticationType = null;
	private int priority = 0;
	private Boolean enabled = false;
	private boolean oneTimeOnly = false;
	private Date lastModified = null;
	SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HH:mm:ss");
	private String lastModifiedDate = "";
	private OperationList operationList = new OperationList();
	private ArrayList<String> socketNamesList= new ArrayList<String>();
	private ArrayList<ListenSocketConfig> socketList = new ArrayList<ListenSocketConfig>();
	private String protocol =null;
	private HashMap<Integer,OperationList> operationMap = new HashMap<Integer,OperationList>();
	/**
	 * Map for storing the authentication types from the enum AuthenticationType
	 */
	TreeMap<String,String> authenticationMap = new TreeMap<String,String>();
	private HashMap<Integer,String> operationNamesList = new HashMap<Integer,String>();
	ListenSocketDao socketDao = new ListenSocketDao();

	private ArrayList<String> protocolList = new ArrayList<String>();

	/**
	 * List of queued operations
	 */
	ArrayList<QueuedOperation> queuedOperations = 
			new ArrayList<QueuedOperation>();
	
	public ListenSocketConfig()
	{
	}
	
	/**
	 * returns the name of the socket which is selected out user
	 * @return listenSocketName String
	 */
	public String getListenSocketName()
	{
		return listenSocketName;
	}
	
	/**
	 * sets the name of the socket for which user want to configure
	 * @param listenSocketName String
	 */
	public void setListenSocketName(String listenSocketName)
	{
		this.listenSocketName = listenSocketName;
	}
	
	/**
	 * returns the IP Address entered by the user
	 * @return ipAddr String
	 */
	public String getIpAddr() 
	{
		return ipAddr;
	}

	/**
	 * sets the IP Address of the socket which has been entered by the user
	 * @param ipAddr String
	 */
	public void setIpAddr(String ipAddr) 
	{
		this.ipAddr = ipAddr;
	}

	/**
	 * returns the port entered by the user
	 * @return port int
	 */
	public int getPort() 
	{
		return port;
	}

	/**
	 * sets the port which has been entered by the user
	 * @param port int
	 */
	public void setPort(int port) 
	{
		this.port = port;
	}

	/**
	 * returns true if the socket is enabled otherwise false
	 * @return enabled boolean
	 */
	public boolean getEnabled() 
	{
		return enabled;
	}
	
	/**
	 * sets the enabled to true or false depending upon the checkbox selection
	 * @param enabled boolean
	 */
	public void setEnabled(boolean enabled) 
	{
		this.enabled = enabled;
	}

	/**
	 * returns the list of QueuedOperation class
	 * @return queuedOperations ArrayList
	 */
	public ArrayList<QueuedOperation> getQueuedOperations() {
		return queuedOperations;
	}
	
	/**
	 * Sets the list of QueuedOperation class
	 * @param queuedOperations ArrayList
	 */
	public void setQueuedOperations(
			ArrayList<QueuedOperation> queuedOperations) 
	{
		this.queuedOperations = queuedOperations;
	}

	/**
	 * returns the priority entered by the user
	 * @return priority int
	 */
	public int getPriority() 
	{
		return priority;
	}
	
	/**
	 * sets the priority entered by the user
	 * @param priority int
	 */
	public void setPriority(int priority) 
	{
		this.priority = priority;
	}

	/**
	 * returns the object of OperationList class
	 * @return operationList OperationList
	 */
	public OperationList getOperationList() 
	{
		return operationList;
	}

	/**
	 * sets the object of OperationList class
	 * @param operationList OperationList
	 */
	public void setOperationList(OperationList operationList) 
	{
		this.operationList = operationList;
	}

	/**
	 * returns the lastModified date in Date format
	 * @return lastModified Date
	 */
	public Date getLastModified() 
	{
		return lastModified;
	}

	/**
	 * sets the date and time of last modified 
	 * @param lastModified Date
	 */
	public void setLastModified(Date lastModified) 
	{
		this.lastModified = lastModified;
		this.setLastModifiedDate(sdf.format(lastModified));
	}
	
	/**
	 * returns the title for the screen
	 * @return String
	 */
	public String getTitle()
	{
		String title = getText("ListenSocketConfig.title");
		if (title != null)
			return title;
		return "Listening Socket Configuration";
	}

	/**
	 * returns the heading for the screen
	 * @return String
	 */
	public String getHeading()
	{
		String heading = getText("ListenSocketConfig.heading");
		if (heading != null)
			return heading;
		return "Listening Socket Details";
	}
	
	/**
	 * returns the text value for the field property
	 * @return String
	 */
	public String getPropName()
	{
		return getText("Table.name");
	}
	
	/**
	 * returns the text value for the field properties
	 * @return String
	 */
	public String getPropValue()
	{
		return getText("Table.value");
	}
	
	/**
	 * returns the ListenSocketConfig object from the database table 
	 * to the user interface
	 * @return ArrayList
	 */
	public ArrayList<ListenSocketConfig> getSocketList() 
	{
		return socketList;
	}

	/**
	 * sets the list of socket of ListenSocketConfig type
	 * @param socketList ArrayList
	 */
	public void setSocketList(
			ArrayList<ListenSocketConfig> socketList) 
	{
		this.socketList = socketList;
	}

	/**
	 * returns protocol type selected by the user
	 * @return protocol String
	 */	
	public String getProtocol() 
	{
		return protocol;
	}

	/**
	 * sets the protocol type
	 * @param protocol String
	 */
	public void setProtocol(String protocol) 
	{
		this.protocol = protocol;
	}

	/**
	 * returns the listenSocketId associated with the socket selected 
	 * by the user
	 * @return listenSocketId int
	 */
	public int getListenSocketId() 
	{
		return listenSocketId;
	}

	/**
	 * sets the listenSocketId associated with the selected socket
	 * @param listenSocketId int
	 */
	public void setListenSocketId(int listenSocketId) 
	{
		this.listenSocketId = listenSocketId;
	}

	/**
	 * returns map of operationList object type
	 * @return operationMap HashMap
	 */
	public HashMap<Integer,OperationList> getOperationMap() 
	{
		return operationMap;
	}

	/**
	 * sets the value of operation map
	 * @param operationMap HashMap
	 */
	public void setOperationMap(
			HashMap<Integer,OperationList> operationMap) 
	{
		this.operationMap = operationMap;
	}

	/**
	 * returns the authentication map of String type
	 * @return authenticationMap TreeMap
	 */
	public TreeMap<String,String> getAuthenticationMap() 
	{
		return authenticationMap;
	}

	/**
	 * sets the authentication map of String type
	 * @param authenticationMap TreeMap
	 */
	public void setAuthenticationMap(
			TreeMap<String,String> authenticationMap) 
	{
		this.authenticationMap = authenticationMap;
	}

	/**
	 * returns the lastModifiedDate in the form of String by formatting 
	 * date type
	 * @return lastModifiedDate String
	 */
	public String getLastModifiedDate() 
	{
		return lastModifiedDate;
	}

	/**
	 * sets the lastModifiedDate
	 * @param lastModifiedDate String
	 */
	public void setLastModifiedDate(String lastModifiedDate) 
	{
		this.lastModifiedDate = lastModifiedDate;
	}

	/**
	 * returns the operationId associated with the operationName
	 * @return operationId int
	 */
	public int getOperationId() 
	{
		return operationId;
	}

	/**
	 * sets the operationId associated with the operation name
	 * @param operationId int
	 */
	public void setOperationId(int operationId) 
	{
		this.operationId = operationId;
	}

	/**
	 * returns the value of OneTimeOnly check box
	 * @return oneTimeOnly boolean
	 */
	public boolean getOneTimeOnly() 
	{
		return oneTimeOnly;
	}

	/**
	 * sets the value of the OneTimeOnly check box
	 * @param oneTimeOnly boolean
	 */
	public void setOneTimeOnly(boolean oneTimeOnly)
	{
		this.oneTimeOnly = oneTimeOnly;
	}

	/**
	 * returns the authentication type selected by the user
	 * @return authenticationType String
	 */
	public String getAuthenticationType() 
	{
		return authenticationType;
	}

	/**
	 * sets the authentication type selected by the user
	 * @param authenticationType String
	 * @return String
	 */
	public String setAuthenticationType(
			String authenticationType) 
	{
		this.authenticationType = authenticationType;
		return authenticationType;
	}

	/**
	 * returns the authentication type list retrieved from authenticationMap
	 * @return authenticationMap TreeMap
	 */
	public TreeMap<String,String> getAuthenticationTypeList() 
	{
		return authenticationMap;
	}
	
	/**
	 * sets the authentication type list in the authenticationMap
	 */
	public void setAuthenticationTypeList() 
	{

		for(AuthenticationType t : AuthenticationType.values())
		{
			String s = TextUtil.capsExpand(t.name());
			s = Character.toUpperCase(s.charAt(0)) + s.substring(1);
			authenticationMap.put(t.name(),s);
		}
		 
	}

	/**
	 * returns the operation name retrieved from 
	 * the operation list table
	 * @return operationNamesList HashMap
	 */
	public HashMap<Integer, String> getOperationNamesList() 
	{
		return operationNamesList;
	}
	
	/**
	 * sets the list of operationName retrieved from 
	 * the operation list table
	 * @param operationNamesList HashMap
	 */
	public void setOperationNamesList(
			HashMap<Integer, String> operationNamesList) 
	{
		this.operationNamesList = operationNamesList;
	}

	/**
	 * returns the list of socketName
	 * @return socketNamesList ArrayList
	 */
	public ArrayList<String> getSocketNamesList() 
	{
		return socketNamesList;
	}

	/**
	 * sets the list of socket name
	 * @param values ArrayList
	 */
	public void setSocketNamesList(
			ArrayList<String> values) 
	{
		this.socketNamesList = values;
	}
	
	/**
	 * executes the prepare method before the execute method is called by Struts2,
	 * in order to load data in fields
	 */
	@Override
	public void prepare() throws Exception 
	{
		setAuthenticationTypeList();
		selectSocketList();
		selectOperationList();
		setProtocolList();
	}
	
	/**
	 * selects the list of operationName and their 
	 * corresponding operationListID from the database 
	 * and sets them to the operationNamesList
	 */
	public void selectOperationList() 
	{
		
		ArrayList<OperationList> operationsList =
				(ArrayList<OperationList>) (ArrayList) OperationListDao.listoperations();
		for(OperationList list: operationsList)
		{
			operationNamesList.put(list.getOperationListId(),list.getOperationListName());
			operationMap.put(list.getOperationListId(), list);
		}
	}
	
	/**
	 * selects the list of ListenSocketConfig object and 
	 * their corresponding socketNames and sets them to the 
	 * socketNamesList
	 */
	public void selectSocketList() 
	{
		socketNamesList.clear();
		socketList.clear();
		socketList = (ArrayList<ListenSocketConfig>) ListenSocketDao.readListenSockets();
		for(ListenSocketConfig socket:socketList)
		{
			socketNamesList.add(socket.getListenSocketName());
		}
	}
	
	/**
	 * saves or updates the details entered by the user 
	 * in the database
	 * @return String
	 */
	public String saveOrUpdate() throws Exception
	{
		// The protocol is shown with spaces between words; strip them
		// to get the stored form back.
		setProtocol(protocol.replace(" ", ""));
		// Calendar method returns current time.
		setLastModified(Calendar.getInstance().getTime());
		setOperationList(operationMap.get(operationId));
		try
		{
			socketDao.saveOrUpdate(this);
		}
		catch(ConstraintViolationException e)
		{
			e.printStackTrace();
			addActionError(getText("Platform_Ref.constraintError1"));
		}
		prepare();
		display();
		return "success";
	}
	
	/**
	 * loads the configuration fields with the details retrieved from 
	 * the database table
	 * @return String
	 */
	public String display()
	{
		String socketName = getListenSocketName();
        if (socketName != null && socketName.length() > 0) 
        {
            if (this.socketNamesList.contains(socketName)) 
            {
        		loadSocket(this.socketList.get(this.socketNamesList.indexOf(socketName)));

            }
            else 
            	addActionError(getText("ListenSocketConfig.wrongSocket"));
        } else 
        	addActionError(getText("ListenSocketConfig.socketRqd"));
        return SUCCESS;
	}
	
	/**
	 * loads configuration fields for the socket selected by 
	 * the user 
	 * @param socket ListenSocketConfig
	 */
	public void loadSocket(ListenSocketConfig socket)
	{
		setListenSocketName(socket.getListenSocketName());
		setListenSocketId(socket.getListenSocketId());
		setEnabled(socket.getEnabled());
		setIpAddr(socket.getIpAddr());
		setPort(socket.getPort());
		setPriority(socket.getPriority());
		setLastModified(socket.getLastModified());
		setOneTimeOnly(socket.getOneTimeOnly());
		setAuthenticationType(socket.getAuthenticationType());
		if(socket.getOperationList() != null)
			setOperationId(socket.getOperationList().getOperationListId());
		else{
			setOperationId(0);
		}
		String s = TextUtil.capsExpand(socket.getProtocol());
		s = Character.toUpperCase(s.charAt(0)) + s.substring(1);
		this.setProtocol(s);
	}
	
	/**
	 * deletes the configuration details of the socket 
	 * selected by the user
	 * @return String
	 */
	public String delete()
	{
		String SocketName = getListenSocketName();
        if (SocketName != null && SocketName.length() > 0) 
        {
            if (this.socketNamesList.contains(SocketName)) 
            {
            	try
            	{
            		socketDao.deleteSocket(this.getListenSocketId());
            	}catch(ConstraintViolationException e)
            	{
            		addActionError(getText("ListenSocketConfig.constraintError"));
            	}
				selectSocketList();
				clear();
        		return SUCCESS;
            }
            else 
            	addActionError(getText("ListenSocketConfig.wrongSocket"));
        } else 
        	addActionError(getText("ListenSocketConfig.socketRqd"));
        return ERROR;
	}
	
	/**
	 * clears out the socket configuration fields
	 */
	private void clear()
	{
		setListenSocketName("");
		setListenSocketId(0);
		setEnabled(false);
		setIpAddr("");
		setPort(0);
		setPriority(0);
		setLastModifiedDate("");
		setOneTimeOnly(false);
		setOperationId(0);
		setProtocol("");
		setAuthenticationType("");
	}
	
	@Override
	public String input() throws Exception {
		clear();
		return super.input();
	}
	
	/**
	 * returns true if the socket is enabled otherwise 
	 * false if the user unchecks the enabled checkbox
	 * @return Boolean
	 */
	public Boolean isEnabled() 
	{
		return enabled;
	}
	
	/**
	 * returns the list of protocolTypes
	 * @return protocolList ArrayList
	 */
	public ArrayList<String> getProtocolList() 
	{
		return protocolList;
	}
	
	/**
	 * sets the list of protocolTypes
	 * @param values ArrayList
	 */
	public void setProtocolList(ArrayList<String> values) 
	{
		this.protocolList = values;
	}
	
	/**
	 * retrieves the values from the protocolType enum and 
	 * puts them in the protocolList
	 */
	public void setProtocolList() 
	{
		protocolList.clear();
		ProtocolType[] p = ProtocolType.values();
		for(ProtocolType t : p)
		{
			String s = TextUtil.capsExpand(t.name());
			s = Character.toUpperCase(s.charAt(0)) + s.substring(1);
			protocolList.add(s);
		}
	}
	
	/**
	 * execute method of Struts2
	 * returns SUCCESS if the method is executed successfully
	 * @return SUCCESS String
	 */
	@Override
    public String execute() throws Exception 
    {
		return SUCCESS;
    }
	
}
