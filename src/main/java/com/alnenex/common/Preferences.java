/*
 * Stores the app's settings and session data in one private SharedPreferences file, which get()
 * fetches anew on every call. Each setter commits synchronously and returns whether the write
 * reached storage, and each getter supplies its own default when a key is absent. Lists and the
 * user bean go through ObjectSerializer as letter strings, so an absent key decodes to null.
 * ClearData wipes every key at once.
 */
package com.alnenex.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnenex.application.GalroRioApplication;
import com.alnenex.bean.UserBean;

import java.io.IOException;
import java.util.ArrayList;

public class Preferences {
	private final static String APPLICATION = "GALRORIO_APPLICATION";
	
	/**
	 * Takes minutes and stores milliseconds: 5 becomes 300000, which getTimeInverval reads back.
	 */
	public static boolean setTimeInterval(int timeInterval) {
		return get().edit().putInt(TIME_INTERVAL, timeInterval*60*1000).commit();
		}

	public static synchronized int getTimeInverval() {
		// Returns milliseconds, the unit setTimeInterval writes, not minutes.
		return get().getInt(TIME_INTERVAL, 15*60*1000); // by default 15 minutes
	}
	
	public static boolean setUserId(int userId) {
		return get().edit().putInt(USER_ID, userId).commit();
		}
	
	public static boolean setNotificationId(int notificationID) {
		return get().edit().putInt(NOTIFICATIONID, notificationID).commit();
		}
	
	public static synchronized int getNotificationId() {
		return get().getInt(NOTIFICATIONID, 100);
	}
	
	public static boolean setServer(int serverId) {
		return get().edit().putInt(SERVER, serverId).commit();
		}
	
	public static synchronized int getServer() {
		return get().getInt(SERVER, 0);
	}

	public static synchronized int getUserId() {
		return get().getInt(USER_ID, 0);
	}
	
	public static boolean setTimeZone(String timezone) {
		return get().edit().putString(USERTIMEZONE, timezone).commit();
		}

	public static synchronized String getTimeZone() {
		return get().getString(USERTIMEZONE, "");
	}
	
	public static boolean setUserDetail(UserBean user) throws IOException {
		// A null user is stored as the empty string, which getUserDetail turns back into null.
		return get().edit().putString(USER_DETAIL, ObjectSerializer.serialize(user)).commit();
		}
	
	public static UserBean getUserDetail() throws IOException, ClassNotFoundException{
		// The default is serialize(null), the empty string, so a missing key yields null rather
		// than an exception; a stored value of another class fails at the cast.
		return (UserBean) ObjectSerializer.deserialize(get().getString(USER_DETAIL, ObjectSerializer.serialize(null)) ) ;
	}
	
	public static boolean setLogin(boolean isLogin) {
		return get().edit().putBoolean(IS_LOGIN, isLogin).commit();
		}
	
	public static boolean setAdmin(String isAdmin) {
		return get().edit().putString(IS_ADMIN, isAdmin).commit();
		}

	/**
	 * Writes the login_userName key read by getUserName; setUserName writes a separate key read by
	 * getUserNameParam.
	 */
	public static boolean setLoginUser(String settingName) {
		return get().edit().putString(USERNAME, settingName).commit();
		}
	
	public static synchronized boolean getIsLogin() {
		return get().getBoolean(IS_LOGIN, false);
	}
	
	public static synchronized String getIsAdmin() {
		return get().getString(IS_ADMIN, "N");
	}

	public static synchronized String getUserName() {
		return get().getString(USERNAME, "");
	}
	 
	public static boolean setSelectedStation(ArrayList<Integer> stationNameList) throws IOException { 
		return get().edit().putString(SELECTED_STATION, ObjectSerializer.serialize(stationNameList))
				.commit();
	}

	public static ArrayList<Integer> getSelectedStation() throws IOException, ClassNotFoundException {
		// The cast is unchecked, so the element type is not verified until an element is used as
		// an Integer.
		return (ArrayList<Integer>) ObjectSerializer
				.deserialize(get().getString(SELECTED_STATION, ObjectSerializer.serialize(null)));
	}

	public static boolean setSelectedSensor(ArrayList<Integer> stationNameList) throws IOException { 
		return get().edit().putString(SELECTED_SENSOR, ObjectSerializer.serialize(stationNameList))
				.commit();
	}

	public static ArrayList<Integer> getSelectedSensor() throws IOException, ClassNotFoundException {
		return (ArrayList<Integer>) ObjectSerializer
				.deserialize(get().getString(SELECTED_SENSOR, ObjectSerializer.serialize(null)));
	}

	public static boolean setSelectedDetailView(boolean isSelectedDetail) { 
		return get().edit().putBoolean(SELECTED_DETAIL, isSelectedDetail).commit();
	}

	public static boolean isSelectedGraph() {
		// Shares the SELECTED_DETAIL key with setSelectedDetailView and reads true when nothing
		// was saved.
		return get().getBoolean(SELECTED_DETAIL, true);
	}

	public static boolean setAccessToken(String token) { 
		return get().edit().putString(ACCESS_TOKEN, token).commit();
	}

	public static boolean setDbServer(String dbServer) { 
		return get().edit().putString(DB_SERVER, dbServer).commit();
	}
	

	public static boolean setUserName(String userName) { 
		return get().edit().putString(PARAM_USERNAME, userName).commit();
	}

	public static boolean setBaseUrl(String baseUrl) { 
		// The key is a literal here and in getBaseUrl, so both must change together.
		return get().edit().putString("hydra_base_url", baseUrl).commit();
	}

	public static String getBaseUrl() {
		return get().getString("hydra_base_url", null);
	}

	public static String getAccessToken() {
		return get().getString(ACCESS_TOKEN, null);
	}

	public static String getDbServer() {
		return get().getString(DB_SERVER, null);
	}

	public static String getUserNameParam() {
		return get().getString(PARAM_USERNAME, null);
	}

	public static boolean setNotificationOn(boolean isNotificationOn) {
		return get().edit().putBoolean(IS_NOTIFICATION_ON, isNotificationOn).commit();
		}
	
	public static boolean getNotificationOn() {
		return get().getBoolean(IS_NOTIFICATION_ON, false);
	}

	public static boolean setServiceIsFirstTime(boolean isFirstTime) { 
		return get().edit().putBoolean(IS_FIRST_TIME_SERVICE_CALL, isFirstTime).commit();
	}

	public static boolean getServiceCallTime() {
		// Reads true until setServiceIsFirstTime stores a value.
		return get().getBoolean(IS_FIRST_TIME_SERVICE_CALL, true);
	}
	

	public static boolean setServiceCallLastTime(String time) { 
		return get().edit().putString(LAST_CALL_TIME, time).commit();
	}

	public static String getLastStoreTime() {
		// When no time was saved, the current date from DateUtils is returned instead, so a first
		// run sees the current date.
		return get().getString(LAST_CALL_TIME, DateUtils.getCurrentDate());
	}
				
	private static SharedPreferences get() {
		// Uses the application context, so callers need no Activity; every method here goes
		// through this lookup.
		return GalroRioApplication.getAppContext().getSharedPreferences(APPLICATION,
		Context.MODE_PRIVATE);
	}
	
	public static boolean ClearData() {
		// Removes every key, including login state, tokens and the user bean, so afterwards each
		// getter returns its default.
		return get().edit().clear().commit();
	}

	private static final String NOTIFICATIONID = "notification_id";
	
	private final static String IS_LOGIN = "isLogin";
	private final static String IS_ADMIN = "isAdmin";
	private final static String USER_ID = "UserId";
	private final static String USER_DETAIL = "UserDetail";
	private final static String USERTIMEZONE = "UserTimeZone";
	private static final String SELECTED_STATION = "SelectedStation";
	private static final String SELECTED_SENSOR = "SelectedSensor";
	private static final String TIME_INTERVAL = "update_time_interval";
	private static final String SELECTED_DETAIL = "SelectedDetail";
	private static final String USERNAME = "login_userName";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String DB_SERVER = "db_server";
	private static final String PARAM_USERNAME = "param_userName";
	private static final String IS_NOTIFICATION_ON = "is_notification_on";
	/**
	 * The key string ends with a space, so any code reading this flag must go through this
	 * constant.
	 */
	private static final String IS_FIRST_TIME_SERVICE_CALL = "is_first_time_service_call ";
	private static final String LAST_CALL_TIME = "last_call_time";
	private final static String SERVER = "selected_server";

}
