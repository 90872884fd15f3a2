/*
 * Turns an alarm assertion into a text-to-speech phone call. prepareForExec reads the server
 * settings and the Contact-Number, TZ and TZName properties, normalizes the number and stores it
 * in voiceProps with the server token, URL and caller id. assertAlarm builds the spoken text, and
 * postData sends it as a form-encoded POST using only what voiceProps holds. prepareForExec must
 * therefore run before assertAlarm. A dismissal is logged and places no call.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import decodes.util.DecodesSettings;

import ilex.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * 
 * Method
 *	  assertAlarm
 *	  Send voice  msg to contact number to place a voice call from sensor site.
 *
 *	Property
 *	   Contact-Number - The phone numbers to be called for alarm .
 *    
 *	Msg  To be played in voice call
 *	   1. SiteName To be played in msg    
 *	   2. DateTime When alarm asserted.
 *	   3. Assert msg to be played in call.
 * 
 */

public class VoiceAlarm extends AlarmActionExec {

	private Vector vctPhone;
	/**
	 * Holds the four values posted with each call: token, server URL and caller id from the
	 * settings, plus the normalized ContactNumber.
	 */
	private Properties voiceProps=new Properties();
	private String voxeoTokenId=null;
	private String callerId=null;
	private String calledNum=null;
	private String voxeoUrl=null;
	private String strVoxeoProps=null;
	private StringTokenizer strToken=null;
	private String calledNoList=null;
    /**
     * assertAlarm cuts fixed character positions from this layout, so changing the pattern breaks
     * the spoken time and date.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(
	"MM/dd/yyyy HH:mm:ss");
    private String tzname = null;
    private int count=0;
    
    
    /**
     * Each entry is "name - description"; prepareForExec reads these same three property names.
     */
    private String validProperties[] = 
	{
		"Contact-Number - The phone numbers to be called .",
		"TZ - Timezone for formatting date/time in the message",
		"TZName - How to denote the timezone in the message",
	};
    
   
    public void assertAlarm(DataDescriptor dd, String message, Date assertedDate)
	    throws AlarmActionException
	{
		// A diagnostic notification has no series; its detail is "platform:::text".
		String thissite = dd == null ? null : dd.getPhoneticName();
		// Example: "plat:::low battery" becomes "Diagnostics - plat: low battery". With no site,
		// the lead-in below is "Diagnostics -" and the body is "plat: low battery".
		if (dd == null)
			message = "Diagnostics - " + message.replace(":::", ": ");
		String date_time = sdf.format(assertedDate);
		// Characters 11-19 are the time and 0-10 the date, giving "HH:mm:ss : on : MM/dd/yyyy" so
		// the time is spoken first.
		String msg_date_time = date_time.substring(11, 19)
			+ " : on : " + date_time.substring(0, 10);
		String finalMsg = "";
		// With a site name, the lead-in is the text up to and including the first ':' followed by
		// the name, so "Level:" with site "Pine Creek" gives "Level: Pine Creek-". Otherwise it is
		// the text up to and including the first '-', which is empty when there is no '-'.
		if (thissite != null && thissite.length() > 0)
		    finalMsg = message.substring(0, message.indexOf(":") + 1) + " " + thissite +
		    "-" ;
		else
		    finalMsg = message.substring(0, message.indexOf("-") + 1);
		// The body skips the first '-' and the character after it, so "Level: High - above 12"
		// contributes "above 12".
		String msg2 = " The value at " + msg_date_time + " : "
		+ (tzname != null ? " " + tzname : " ") + "caused the following alarm to be asserted:\r\n"		
		+ message.substring(message.indexOf("-")+2);
	
		String strMsg = finalMsg + msg2;
		Logger.instance().info("Voice Alarm : " + strMsg);
		
		// A send failure reaches the caller as the AlarmActionException thrown by postData.
		sendVoiceMsg(strMsg);
		
	}
	
	/**
	 * Only logs the dismissal. Unlike assertAlarm, this method dereferences dd, so dd must be
	 * non-null.
	 */
	public void dismissAlarm(DataDescriptor dd, Date assertedDate,Date dismissedDate)
		    throws AlarmActionException
    {
	       String text = "At " + sdf.format(dismissedDate) +
		        " the alarm on " + dd.getDisplayName() +
		        " was dismissed:\r\n";

			text = text + "The alarm was previously asserted at "
				+ sdf.format(assertedDate) + "\r\n";
			Logger.instance().info(text);
    }
	
	public String[] listValidProperties()
	{
		return validProperties;
	}

	
	public void prepareForExec() throws AlarmActionException {
		
		try {
			
			// Properties rejects null values, so a missing token, URL or caller id in the settings
			// throws here and ends up in the catch below.
			readVoxeoProperties();			
			calledNum=action.getProperty("Contact-Number");
			String tz = action.getProperty("TZ");
			if (tz != null)
			{
				// Changes the shared formatter, so both assert and dismiss texts use this zone.
				// TimeZone.getTimeZone falls back to GMT for an unknown ID.
				sdf.setTimeZone(TimeZone.getTimeZone(tz));
			}
			tzname = action.getProperty("TZName");

			if(calledNum ==null || calledNum.length() ==0 )
			{
		    	Logger.instance().failure(" Invalid phone numeber :" + calledNum);
				throw new AlarmActionException("Invalid phone numeber :"+ calledNum );
			}
			// Besides checking, validTelnum replaces calledNum with its separator-free digits, and
			// the length checks below depend on that.
			if(!validTelnum(calledNum))
			{	
		    	Logger.instance().failure(" Invalid phone numeber :" + calledNum);
				throw new AlarmActionException("Invalid phone numeber :"+ calledNum );
			}
			// Example: "(555) 123-4567" strips to "5551234567" and becomes "15551234567". Any
			// length other than 11 after this step is rejected.
			if (calledNum.length() ==  10)
			{			
				calledNum="1"+calledNum;
			}
			if (calledNum.length() !=  11)
			{					
				Logger.instance().failure("Invalid phone numeber :" + calledNum);
				throw new AlarmActionException("Invalid phone numeber :" + calledNum );
			}
			// Set only after every check passes; postData reads the number from this key.
			voiceProps.setProperty("ContactNumber", calledNum);
			
		} 
		catch(Exception e)
		{
			// Every failure in the block, including the checks above, is rethrown with the same
			// phone-number text; the cause appears only in this log line.
			Logger.instance().failure("exception is " + e.getMessage());	
			throw new AlarmActionException("Invalid phone numeber :" + calledNum );
		}
	}

	/**
	 * Deletes '(', ')', space, '.' and '-' in place without advancing the index, and keeps digits.
	 * At the first other character it returns false and leaves calledNum unchanged. On success it
	 * writes the digits-only string to calledNum, so "--" passes as an empty string.
	 */
	public  boolean validTelnum(String calledNo)
			throws AlarmActionException
	{
		if ( calledNo !=null) 
		{
			StringBuilder str = new StringBuilder(calledNo);
		    int i=0;
		    while(i < str.length()) {
		        if(str.charAt(i) == '(' || str.charAt(i) == ')' ||
		        		str.charAt(i) == ' ' || str.charAt(i) == '.' ||
		        		str.charAt(i) == '-')
		            str.deleteCharAt(i);
		        else if(Character.isDigit(str.charAt(i)))
		            i++;
		        else
		        {
		        	Logger.instance().failure("Called phone number is not in correct format !");
		        	return false;
		        }
		    }
		    calledNum=str.toString();
            return true;			
		} 
	    return false;
		
	}

	/**
	 * Copies the shared decoding settings into voiceProps; prepareForExec calls it before reading
	 * the phone number.
	 */
	public void readVoxeoProperties() throws AlarmActionException   {	
		
		DecodesSettings settings = DecodesSettings.instance();		
		voxeoTokenId=settings.voxeoTokenId;
		voxeoUrl=settings.voxeoUrl;		
		callerId=settings.callerId;		
		voiceProps.setProperty("voxeoTokenId", voxeoTokenId);
		voiceProps.setProperty("voxeoUrl", voxeoUrl);
		voiceProps.setProperty("callerId", callerId);
		
	}
	
	/**
	 * Sends msg to  voice call .
	 * @param strMsg
	 * @throws AlarmActionException
	 */
	private  void sendVoiceMsg(String strMsg)
		throws AlarmActionException
	{		    			
	  // Makes a post request to the Voxeo server, passing voxeo tokenID, msg to be played and 
	  // phone number as parameters.  
		
	       postData(strMsg);			

	}   

	public static String sendGetRequest(String endpoint, String requestParameters) {
	
	    String result = null;
	    StringBuffer data=new StringBuffer();
	    if (endpoint.startsWith("http://")) {
	        try {
	
	            String urlStr = endpoint;
	            if (requestParameters != null && requestParameters.length () > 0) {
	                urlStr += "?" + requestParameters;
	            }
	            URL url = new URL(urlStr);
	            URLConnection conn = url.openConnection();
	          
	            // Get the response
	            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));            
	            String line;
	            
	            try {
	            while ((line = rd.readLine()) != null) {
	                data.append(line);
	            }
	            } finally {
	            rd.close();
	            }
	          
	            rd = null;
	            result = data.toString();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	    } 
		return result;
	    
	}


	 /**
	  * A voiceProps key that is missing, as before prepareForExec has run, makes URLEncoder.encode
	  * throw, which is reported below as AlarmActionException.
	  */
	 public void postData(String strMsg) throws AlarmActionException {
	        try {
	        	
	            // Construct data
	        	Logger.instance().debug3("Msg to be played in post request is : \n "+ strMsg +" \n Phone no  is :"+
	        	                             	voiceProps.getProperty("ContactNumber"));
	        	
	            // Builds a form body of tokenId, phonenum, cid and tts pairs, each name and value
	            // UTF-8 encoded and joined with '&'.
	            String data = URLEncoder.encode("tokenId", "UTF-8") + "=" + URLEncoder.encode(voiceProps.getProperty("voxeoTokenId"), "UTF-8");            
	            data += "&" + URLEncoder.encode("phonenum", "UTF-8") + "=" + URLEncoder.encode(voiceProps.getProperty("ContactNumber"), "UTF-8");
	            data += "&" + URLEncoder.encode("cid", "UTF-8") + "=" + URLEncoder.encode(voiceProps.getProperty("callerId"), "UTF-8");	            
	            data += "&" + URLEncoder.encode("tts", "UTF-8") + "=" + URLEncoder.encode(strMsg, "UTF-8");
	           
	          // Send data
	            URL url = new URL(voiceProps.getProperty("voxeoUrl"));
	            URLConnection conn = url.openConnection();
	            // Enabling output makes an HTTP connection send the body as a POST.
	            conn.setDoOutput(true);
	            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	            BufferedReader rd = null;
	            try {
	            wr.write(data);
	            // Flushes before reading because opening the input stream completes the request;
	            // an HTTP error status surfaces there as an IOException.
	            wr.flush();

	  // Get the response
	            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

	            String line; 
	            StringBuffer buf=new StringBuffer();
	            while ((line = rd.readLine()) != null) {
	                buf.append(line);
	            }
	            // The reply is only logged; its content does not decide success.
	            Logger.instance().debug3("Result from voxeo : post request is  : \'"+ buf+"'");	           
	            } finally {
	            // Both streams are closed even when a write or read fails; rd is still null if the
	            // input stream never opened.
	            wr.close();
	            if (rd != null)
	                rd.close();
	            }
	        } 
	        catch (Exception e) {
	        	Logger.instance().failure("exception is :"+e.getMessage());	
	            throw new AlarmActionException("Problem seding Post request to Voxeo Server: "+e.getMessage());
	              
	        }	       
	    }
	
	

		public String getHelpText()
		{
			return "A call for each alarm event is made to the specified phone number.";
		}

}
