package com.pelrifen.lrgs.dcpcom.db;

import com.pelrifen.lrgs.dcpcom.dao.PlatformListDao;
import com.pelrifen.lrgs.dcpcom.dao.XTermUserDao;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.Preparable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.hibernate.exception.ConstraintViolationException;

/**
 * Represents a single user of the XTerm tool. Each user is authorized for a 
 * particular PlatformList.
*/

public class XTermUser extends ActionSupport implements Preparable
{
	private int userId;
	private String username = null;
	private String password = null;
	private PlatformList authorizedFor;
	private Date lastModified;
	SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HH:mm:ss");//create new SimpleDateFormat obj
	private String lastModifiedDate = "";
	private HashMap<String,XTermUser> userList = new HashMap<String,XTermUser>();
	private ArrayList<String> userNamesList = new ArrayList<String>();
	private PlatformList platformList = null;
	private transient String platformListName = null;
	private ArrayList<PlatformList> platList = new ArrayList<PlatformList>();
	private int  platformListId;
	private HashMap<Integer, String> platformNamesList = new HashMap<Integer,String>();
	private HashMap<Integer,PlatformList> platListMap = new HashMap<Integer,PlatformList>();
	public XTermUserDao userDao = new XTermUserDao();
	/** Default Constructor */
	public XTermUser()
	{
		super();
	}
	
	/** 
	 * Constructor.
	 * @param username the unique user name.
	 */
	public XTermUser(String username)
	{
		super();
		this.username = username;
	}
	
	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public PlatformList getAuthorizedFor()
	{
		return authorizedFor;
	}

	public void setAuthorizedFor(PlatformList authorizedFor)
	{
		this.authorizedFor = authorizedFor;
	}

	public Date getLastModified()
	{
		return lastModified;
	}

	public void setLastModified(Date lastModified)
	{
		this.lastModified = lastModified;
		if(lastModified !=null)
			 setLastModifiedDate(sdf.format(lastModified));
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	@Override
	public String execute() throws Exception	
	{
		return super.execute();
	}

	public String getTitle()	 
	{	 
		String s;	  
		s = getText("XTermUser.title"); 	  
		return s != null ? s: "XTerm User"; 
	}
	
	public String getHeading()	 
	{	 
		String s;	  
		s = getText("XTermUser.heading"); 	 
		return s != null ? s: "XTerm User Details"; 
	}

	public HashMap<String, XTermUser> getUserList() {
		return userList;
	}

	public void setUserList(HashMap<String, XTermUser> userList) {
		this.userList = userList;
	}

	public PlatformList getPlatformList() {
		return platformList;
	}

	public void setPlatformList(PlatformList platformList) {
		this.platformList = platformList;
	}

	public String getPlatformListName() {
		return platformListName;
	}

	public void setPlatformListName(String platformListName) {
		this.platformListName = platformListName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public ArrayList<String> getUserNamesList() {
		return userNamesList;
	}

	public void setUserNamesList(ArrayList<String> userNamesList) {
		this.userNamesList = userNamesList;
	}
	
	public ArrayList<PlatformList> getPlatList() {
		return platList;
	}

	public void setPlatList(ArrayList<PlatformList> platList) {
		this.platList = platList;
	}

	public HashMap<Integer, String> getPlatformNamesList() {
		return platformNamesList;
	}

	public void setPlatformNamesList(HashMap<Integer, String> platformNamesList) {
		this.platformNamesList = platformNamesList;
	}

	public HashMap<Integer, PlatformList> getPlatListMap() {
		return platListMap;
	}

	public void setPlatListMap(HashMap<Integer, PlatformList> platListMap) {
		this.platListMap = platListMap;
	}

	public int getPlatformListId() {
		return platformListId;
	}

	public void setPlatformListId(int platformListId) {
		this.platformListId = platformListId;
	}
	
	/**
	    * This method runs before the action 'execute' method and loads the relevant
	    * entries in the drop down list.
	    * @throws Exception
	    */
	   public void prepare() throws Exception
	   {
		   selectPlatformList();
		   selectXTermList(); 
	   }
	   
	   /**
	     * This method loads all the PlatformLists from the database into the DropDown
	     */
	     public void selectPlatformList() 
	        {
	            // Clear Previous Values if any.
	    	 	platformNamesList.clear();
	    	 	// From The Platform List Dao Get all The PlatformList
	            platList = (ArrayList) PlatformListDao.listPlatformList() ;
	            for (PlatformList list: platList)
	            {
		           // Key Platform List Id , Value Platform List Name
	                platformNamesList.put(list.getPlatformListId(),list.getPlatformListName());
	               
	                platListMap.put(list.getPlatformListId(),list);
	            }
	            
	        }
	       	
	     
	     /**
	     * This method loads all the UsernameList from the database into the DropDown
	     */
	     public void selectXTermList() 
	        {
	            // Clear Previous Values if any.
	    	 	userList.clear();
	    	 	userNamesList.clear();
	    	 	
	    	 //	From The XTermUser Dao Get all The XTermUser List
	            ArrayList<XTermUser> list = (ArrayList) XTermUserDao.listXTermUsers();
	            
	            
	            for (XTermUser xTermUser: list)
	            {
	            	// Key Username , Value  XTermUser
	            userNamesList.add(xTermUser.getUsername());
	              
	            userList.put(xTermUser.getUsername(), xTermUser);
	             
	              
	            }
	            
	        }	
	     
	    /** 
		 *  This Methods Save or Update the XTermUser Details
		 */ 
	    public String saveOrUpdate() throws Exception
	    {
	    	setLastModified(Calendar.getInstance().getTime());
	    	try {
			setPlatformList(platListMap.get(platformListId));
			userDao.saveOrUpdateXTermUser(this);
			} catch (ConstraintViolationException e) {
				addActionError(getText("XTermUser.constraintError1"));
			}
			
			prepare();
			display();
			return SUCCESS;
	    }
	   
	    /**
		 * This Method Displays the XTermUser Details.
		 * @return
		 */
	   public String display()
		{
			String useri = getUsername();
			if(useri != null && useri.length() >0)
			{
				if (userNamesList.contains(useri))
					loadUser(userList.get(useri));
				else
					addActionError(getText("XTermUser.wrongUser"));
			}
			else
				addActionError(getText("XTermUser.userRqd"));
			return SUCCESS;
		}
	   
	   /**
	    * This method loads a XTermUser into the GUI
	    * @param user User to load.
	    */
	   public void loadUser(XTermUser user)
	   {
		   userId = user.getUserId();
			username = user.getUsername();
			password = user.getPassword();
			setLastModified(user.getLastModified());
			if(user.getPlatformList() !=null)
			setPlatformListId(user.getPlatformList().getPlatformListId());
			else
				setPlatformListId(0);
	   }
	   
	   /**
		 * This Clears the XTermUser Details From GUI
		 */
		public void clear()
		{
			setUserId(0);
			setUsername("");
			setPassword("");
			setLastModified(null);
			setPlatformListId(0);
		}

		@Override
		public String input() throws Exception	 
		{	 
			clear();  
			return super.input();
		} 
		
		
		  /**
		     * This Method Deletes the selected XTermUser From The Database 
		     * and Updates the Dropdown list Used In The GUI
		     * @return
		     */
		    public String delete()
		    {
		    	String useri = getUsername();
		
		    	if(useri != null && useri.length() >0)
		    	{
		    		if (userNamesList.contains(useri))
		    		{
						XTermUser user = userList.get(useri);
						try {
		    			userDao.deleteXTermUser(user.getUserId());
		    		} catch (ConstraintViolationException e) {
						addActionError(getText("XTermUser.constraintError"));
		    		}
		    		selectXTermList();
		    		clear();
		    		return SUCCESS;
		    	}
		    	else
		    	{
		    		addActionError(getText("XTermUser.wrongUser"));
		    		
		    	}
		    	}
		    	 else
			    		addActionError(getText("XTermUser.userRqd"));
		    	return SUCCESS;
		    }
}
