/*
 * Turns JSON response strings from the server into the app's bean objects: the logged-in user,
 * sites with their sensors, one site's image and medium details, graph series keyed by data id,
 * and alarm lists, counts and details. Every method is static and keeps no state. Each one parses
 * its own string with org.json and catches the parse failure itself, so callers get whatever the
 * method held at that point: null, an empty or partly filled list, or zero. The methods that take
 * a Context show a non-ok status to the user, through an alert dialog or a Toast, before returning
 * null.
 */
package com.alnenex.services.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.alnenex.R;
import com.alnenex.bean.AlarmBean;
import com.alnenex.bean.GraphDataBean;
import com.alnenex.bean.LimitArray;
import com.alnenex.bean.MediumBean;
import com.alnenex.bean.SensorDataBean;
import com.alnenex.bean.StationSensorDataBean;
import com.alnenex.bean.UserBean;
import com.alnenex.common.AppConstant;
import com.alnenex.common.DataFlag;
import com.alnenex.common.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONParser class provide all function to parse all JSON related entity 
 *
 */
@SuppressLint("UseSparseArrays")
public class JSONParser {
	
	
	/**
	 * method to parse Login Response
	 * 
	 * @param jsonString
	 * 
	 * @return UserBean
	 */
	public static UserBean parseLoginResponse(Context context, String jsonString) {		
		// Stays null unless the top-level "Request" object has status "ok" in any letter case. A
		// missing or null "Request", a non-ok status and invalid JSON all return null.
		UserBean userBean = null;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonString);
			if(jsonObject.has("Request") && !jsonObject.isNull("Request")){
				JSONObject requestObj = jsonObject.getJSONObject("Request");
				String statusResult=requestObj.optString("status");
				if(statusResult.equalsIgnoreCase("ok")) {
					// The bean is created as soon as the status is ok, even when "Data" is missing
					// or null, so the caller can receive a UserBean that holds only default
					// values.
					userBean = new UserBean();
					if(jsonObject.has("Data") && !jsonObject.isNull("Data")){
						JSONObject dataObj = jsonObject.getJSONObject("Data");
						// The optX reads fall back to false, 0 or an empty string when a key is
						// missing, so a partial "Data" object still yields a bean.
						userBean.setActive(dataObj.optBoolean("active"));
						userBean.setUserId(dataObj.optInt("userid"));
						userBean.setClientId(dataObj.optInt("clientid"));
						userBean.setGroupId(dataObj.optInt("groupid"));
						userBean.setGroupType(dataObj.optString("grouptype"));
						userBean.setTimeZone(dataObj.optString("timezone"));
						userBean.setAdmin(dataObj.optString("admin"));
						userBean.setEmail(dataObj.optString("email"));
						userBean.setLinkAccess(dataObj.optInt("linkAccess"));
						userBean.setOrganizationName(dataObj.optString("organizationname"));
						userBean.setDbserver(dataObj.optString("dbserver"));
						userBean.setUsername(dataObj.optString("username"));
					}
				}else{
					// getString throws when "message" is missing. The JSONException is caught
					// below, so no dialog appears and null is still returned.
					String status_not_ok=requestObj.getString("message");
					AppConstant.displayAlertDialog(context, context.getString(R.string.app_name), status_not_ok);
					userBean=null;
				}
			} else {
				userBean=null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userBean;
	}

	
	/**
	 * method to parse StationSensor Data JSON
	 * 
	 * @param jsonString
	 * 
	 * @return ArrayList<StationSensorDataBean>
	 */
	public static ArrayList<StationSensorDataBean> parseStationSensorData(String jsonString) {
		JSONObject jsonObject = null;
		ArrayList<StationSensorDataBean> stationSensorDataList = null;
		try {
			// The list exists before parsing starts, so invalid JSON or a missing "Data" array
			// gives an empty list, not null. An exception partway through the loop returns the
			// sites added so far, unsorted.
			stationSensorDataList = new ArrayList<StationSensorDataBean>();			
			jsonObject = new JSONObject(jsonString);
			if(jsonObject.has("Data") && !jsonObject.isNull("Data")){
				JSONArray dataArray = jsonObject.getJSONArray("Data");				
				for(int k = 0; k < dataArray.length(); k++) {
					JSONObject dataObj = dataArray.getJSONObject(k);
					StationSensorDataBean stationSensorData = new StationSensorDataBean();
					// "id" is read with getInt, unlike the optional fields, so a site without a
					// numeric id stops the whole parse here.
					stationSensorData.setId(dataObj.getInt("id"));
					stationSensorData.setLatitude(dataObj.optString("latitude"));
					stationSensorData.setLongitude(dataObj.optString("longitude"));
					stationSensorData.setSiteName(dataObj.optString("siteName"));
					stationSensorData.setSiteName1(dataObj.optString("sitename1"));
					stationSensorData.setSiteDescription(dataObj.optString("sitedescription"));
					stationSensorData.setMediumId(dataObj.optString("mediumid"));
					stationSensorData.setSiteType(dataObj.optString("sitetype"));
					stationSensorData.setGroupName(dataObj.optString("groupname"));
					// A site without "SensorData" keeps the bean's own default sensor list,
					// because no empty list is set for it here.
					if(dataObj.has("SensorData") && !dataObj.isNull("SensorData")){
						ArrayList<SensorDataBean> sensorDataList =new ArrayList<SensorDataBean>();
						JSONArray sensorArray=dataObj.getJSONArray("SensorData");
						for(int i=0;i<sensorArray.length();i++){								
							JSONObject sensorObj = sensorArray.getJSONObject(i);
							SensorDataBean sensorData = new SensorDataBean();
							sensorData.setsensorId(sensorObj.optInt("sensorid"));
							sensorData.setSensorName(sensorObj.optString("sensorname"));
							sensorData.setFlag(sensorObj.optInt("flagmobile"));
							sensorDataList.add(sensorData);
						}
						// Sorting by sensorName 
						Collections.sort(sensorDataList, new Comparator<SensorDataBean>() {
				            @Override
				            public int compare(SensorDataBean lhs, SensorDataBean rhs) {
				                // String.compareTo is case-sensitive, so uppercase names sort
				                // before lowercase ones. For example, "Zinc" comes before "flow".
				                return lhs.getSensorName().compareTo(rhs.getSensorName());
				            }
				        });					
						stationSensorData.setSensorData(sensorDataList);
					}					
					stationSensorDataList.add(stationSensorData);
					
				}
				// The size check only skips sorting an empty list. Sites are ordered by siteName1,
				// which is read from the "sitename1" key, not by siteName.
				if(stationSensorDataList.size() > 0) {
			    	// Sorting by siteName1 
					Collections.sort(stationSensorDataList, new Comparator<StationSensorDataBean>() {
			            @Override
			            public int compare(StationSensorDataBean lhs, StationSensorDataBean rhs) {
			                return lhs.getSiteName1().compareTo(rhs.getSiteName1());
			            }
			        });
			    }
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stationSensorDataList;		
	}
	
	/**
	 * method to parse Site Data
	 * 
	 * @param jsonString
	 * 
	 * @return StationSensorDataBean
	 */
	public static StationSensorDataBean parseStationInfo(Context context,String jsonString) {
		JSONObject jsonObject = null;
		StationSensorDataBean stationSensorDataBean=null;
		try {
			jsonObject = new JSONObject(jsonString);
			String statusResult="";
			// The status comes from "Request.status" when a "Request" key exists, and otherwise
			// from a top-level "status". With neither key it is an empty string, which counts as
			// not ok and leads to the Toast.
			if(jsonObject.has("Request")){
				JSONObject requestObj = jsonObject.getJSONObject("Request");
				statusResult=requestObj.optString("status");				
			}else{
				statusResult=jsonObject.optString("status");
			}
			if(statusResult.equalsIgnoreCase("ok")) {
				if(jsonObject.has("SiteData") && !jsonObject.isNull("SiteData")){
					JSONObject dataObj = jsonObject.getJSONObject("SiteData");
					// The bean is created from "SiteData", or from "medium" when "SiteData" is
					// absent. A non-ok status or malformed JSON returns null.
					stationSensorDataBean = new StationSensorDataBean();
					stationSensorDataBean.setImgTitle(dataObj.optString("imgtitle"));
					stationSensorDataBean.setSiteDescription(dataObj.optString("sitedescription"));
				}
				// The "medium" array is parsed whether or not "SiteData" was present. When both
				// exist, their data ends up on the same bean.
				if(jsonObject.has("medium") && !jsonObject.isNull("medium")){
					JSONArray meadiumArray = jsonObject.getJSONArray("medium");
					if(stationSensorDataBean == null){
						stationSensorDataBean = new StationSensorDataBean();
					}
					ArrayList<MediumBean> mediumDataList = new ArrayList<MediumBean>();
					for(int i=0;i<meadiumArray.length();i++){
						MediumBean mediumBean = new MediumBean();
						JSONObject mediumObj=meadiumArray.getJSONObject(i);
						mediumBean.setMediumId(mediumObj.optString("mediumid"));
						mediumBean.setMediumType(mediumObj.optString("mediumtype"));
						mediumDataList.add(mediumBean);
					}
					stationSensorDataBean.setMeadiumData(mediumDataList);
				}				
			}				
			else{
				// The Toast shows a fixed string resource rather than the server's message, and
				// null is returned.
				Toast.makeText(context, R.string.status_not_ok, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stationSensorDataBean;		
	}
	
	/**
	 * method to parse JSON Graph Data
	 * 
	 * @param jsonString
	 * 
	 * @return HashMap<Integer,GraphDataBean>
	 */
	public static HashMap<Integer,GraphDataBean> parseGraphData(String jsonString,List<LimitArray> limitArray) {
		JSONObject jsonObject = null;
		// Stays null when the JSON is invalid or has no non-null "Data" array. Otherwise the map
		// holds one GraphDataBean per entry.
		HashMap<Integer,GraphDataBean> graphMap=null;
		try {			
			jsonObject = new JSONObject(jsonString);
			if(jsonObject.has("Data") && !jsonObject.isNull("Data")){				
				JSONArray graphArray=jsonObject.getJSONArray("Data");				
				graphMap=new HashMap<Integer, GraphDataBean>();
				
				ArrayList<String> alDateTime=null;
				ArrayList<Double> alGraphValues =null;
				ArrayList<String> alGraphValuesString=null;
				
				for(int i=0;i<graphArray.length();i++){
					GraphDataBean graphDataBean=new GraphDataBean();					
					// These are reset for every entry, so an entry without "datetime" or "value"
					// gets null lists instead of the previous entry's lists.
					alDateTime=null;
					alGraphValues=null;
					alGraphValuesString=null;
						JSONObject graphObj=graphArray.getJSONObject(i);						
						if(graphObj.has("datetime") && !graphObj.isNull("datetime"))
						{
							JSONArray arrayDatetime=graphObj.getJSONArray("datetime");
							alDateTime=new ArrayList<String>();
							for(int countdate = 0; countdate < arrayDatetime.length(); countdate++) {
								alDateTime.add(arrayDatetime.getString(countdate));
	                        }
						}
						
						if(graphObj.has("value") && !graphObj.isNull("value"))
						{							
							JSONArray arrayValue=graphObj.getJSONArray("value");
							alGraphValues =new ArrayList<Double>();
							alGraphValuesString=new ArrayList<String>();
						   	for(int countvalue = 0; countvalue < arrayValue.length(); countvalue++) {
						   		
				                // values containing letters are kept as text
				                if(arrayValue.getString(countvalue).matches(".*[a-zA-Z]+.*")){
				                	alGraphValuesString.add(arrayValue.optString(countvalue));
				                }else{
				                	alGraphValues.add(Utils.roundTo2Decimal(arrayValue.getDouble(countvalue)));
				                }
				            }
						}						
						graphDataBean.setAlDateTime(alDateTime);
						graphDataBean.setAlGraphValues(alGraphValues);
						graphDataBean.setAlGraphValuesString(alGraphValuesString);
						// The same limitArray argument is handed to every bean in the map.
						graphDataBean.setLimitArray(limitArray);						
						// optInt gives 0 for a missing "dataid". HashMap.put replaces an earlier
						// entry with the same key, so when ids repeat only the last entry is kept.
						graphMap.put(graphObj.optInt("dataid"), graphDataBean);						
				}				
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return graphMap;		
	}
	
	/**
	 * Builds one AlarmBean per "Data" element, taking severity and flag from the mobile-specific
	 * keys. Any exception, including a missing "Data" array, is caught, so the result is an empty
	 * or partly filled list and never null.
	 */
	public static ArrayList<AlarmBean> parseAlarm(String data){
		ArrayList<AlarmBean> bean=new ArrayList<AlarmBean>();
		try{
			JSONObject jsonObject= new JSONObject(data);
			JSONArray dataAray=jsonObject.getJSONArray("Data");
			for(int i=0;i<dataAray.length();i++){
				AlarmBean alarmBean = new AlarmBean();
				JSONObject dataObj=dataAray.getJSONObject(i);
				alarmBean.setSensorId(dataObj.optInt("sensorid"));
				alarmBean.setSourceId(dataObj.optString("sourceid"));
				alarmBean.setSiteName(dataObj.optString("sitename"));
				alarmBean.setSensorName(dataObj.optString("sensorname"));
				alarmBean.setAssertTime(dataObj.optString("asserttime"));
				alarmBean.setEndTime(dataObj.optString("endtime"));
				alarmBean.setSeverity(dataObj.optString("severitymobile"));
				alarmBean.setFlag(dataObj.optString("flagmobile"));
				bean.add(alarmBean);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return bean;
	}
	
	/**
	 * Returns the length of the "Data" array. An empty array, a missing array and invalid JSON all
	 * give 0.
	 */
	public static int getAlarmCount(String data){
		try{
			JSONObject jsonObject= new JSONObject(data);
			JSONArray dataAray=jsonObject.getJSONArray("Data");
			if(dataAray.length()>0){
				return	dataAray.length();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		} 
		return 0;
		
	}
	
	/**
	 * "Request" and "Data" are both read with throwing getters before the status check, so a
	 * response missing either one returns null, even when its status would be ok.
	 */
	public static AlarmBean parseAlarmDetail(Context context, String data){
		AlarmBean bean=new AlarmBean();
		try{
			JSONObject jsonObject= new JSONObject(data);
			JSONObject reqObj=jsonObject.getJSONObject("Request");
			JSONArray dataAray=jsonObject.getJSONArray("Data");
			String statuRes=reqObj.getString("status");
			if(statuRes.equalsIgnoreCase("OK")){
			
				// Every element writes into the same bean, so with several entries the last one's
				// values are returned. An empty "Data" array returns a bean that holds only
				// default values.
				for(int i=0;i<dataAray.length();i++){
					
					JSONObject dataObj=dataAray.getJSONObject(i);
					// Integer.parseInt of an empty string, which is what optString gives for a
					// missing key, throws NumberFormatException. The broad catch below turns that
					// into a null result.
					bean.setSensorId(Integer.parseInt(dataObj.optString("sensorid")));
					bean.setSourceId(dataObj.optString("sourceid"));
					bean.setSiteName(dataObj.optString("sitename"));
					bean.setSensorName(dataObj.optString("sensorname"));
					bean.setAssertTime(dataObj.optString("asserttime"));
					// Severity is derived from the numeric "flag" through
					// DataFlag.getLimitToDisplay, while the server's own "severity" value is
					// stored as the notification field.
					bean.setSeverity(DataFlag.getLimitToDisplay(Integer.parseInt(dataObj.optString("flag"))));
					bean.setNotification(dataObj.optString("severity"));
					bean.setFlag(dataObj.optString("flag"));
					bean.setMessage(dataObj.optString("message"));
					bean.setEndTime(dataObj.optString("endtime"));
					bean.setDismissed(dataObj.optString("dismissed"));
					bean.setDismissedBy(dataObj.optString("dismissedby"));
					bean.setComment(dataObj.optString("comment"));
					
				}
			
			}else{
				// The server's message is shown in a Toast and null is returned. A missing
				// "message" throws instead, and the catch also returns null.
				String err=reqObj.getString("message");
				Toast.makeText(context, err, Toast.LENGTH_LONG).show();
				bean=null;
			}
		}catch(Exception e){
			e.printStackTrace();
			bean=null;
		}
		return bean;
		
	}
	
	
}
