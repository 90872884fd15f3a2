/*
 * Holds the web-service endpoint URLs and key strings the app uses. The endpoint URLs are mutable
 * statics built from one base URL. isBaseURLChanged reads a stored base URL through Utility, using
 * the PREFS_BASE_URL key, and falls back to LIVE_STERLING when none comes back. It then has
 * reInitializeUrls rebuild every derived endpoint and the image URL from that base. The field
 * initializers run at class load, before any base is chosen, so that method must be called before
 * the endpoint fields are read, and again whenever the stored base changes.
 */
package com.alnenex.services.utils;

import android.content.Context;

import com.alnenex.Util.Utility;

/**
 * All members are static, so the URL fields are process-wide shared state and a rebuild is seen by
 * every later reader.
 */
public class WSUtils {
	public static final String PREFS_NAME = "hydra_pref";
	/**
	 * The stored value should end in a slash, because each endpoint name is appended to it
	 * directly.
	 */
	public static final String PREFS_BASE_URL = "hydra_base_url";

	/**
	 * Matches what reInitializeUrls derives for IMAGE_LOAD_URL from LIVE_STERLING: swapping
	 * /resources/ for /temp/ turns .../WebService/resources/ into .../WebService/temp/.
	 */
	public static final String LIVE_STERLING_IMAGE = "https://www.service-a.example/WebService/temp/";
	public static final String LIVE_KEMPTEN_IMAGE = "https://www.service-b.example/WebService/temp/";

	// access token
	public static final String ACCESS_TOKEN = "access_token";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String OS_TYPE = "os_type";
	public static final String USER_ID = "userid";
	public static final String SITEID = "siteId";
	public static final String FROM = "from";
	public static final String TO = "to";
	public static final String DATA_ID = "dataid";
	public static final String ISCURRENTDATA = "iscurrentdata";
	public static final String GROUP_ID = "groupId";

	public static final String STATUS = "status";
	public static final String DATA = "Data";
	public static final String SITEDATA = "SiteData";
	public static final String REQUEST = "Request";
	public static final String MESSAGE = "message";

	/**
	 * Neither field has an initializer; both are set only through isBaseURLChanged, which derives
	 * IMAGE_LOAD_URL from BASE_URL in reInitializeUrls.
	 */
	public static String BASE_URL, IMAGE_LOAD_URL;

	/**
	 * Rebuilds each BASE_URL-based field by plain concatenation; for example, a base of
	 * .../WebService/resources/ gives .../WebService/resources/getAlarmList for GET_ALARM_URL. The
	 * PARM_ names are reset to the same literals their initializers hold. BASE_URL must be
	 * non-null here, since replace is called on it at the end.
	 */
	private static void reInitializeUrls() {

		FORGOT_PASSWORD_URL = BASE_URL + "forgotPassword?email=";
		GET_ALARM_DETAIL_URL = BASE_URL + "getAlarmHistoryDetail";
		GET_ALARM_URL = BASE_URL + "getAlarmList";
		GET_LOGIN_ID_URL = BASE_URL + "getLoginId";
		GET_STATION_SENSOR_DATA_URL = BASE_URL + "getAllSiteData";
		GET_STATION_DATA_URL = BASE_URL + "getStationInfo";
		GET_SENSOR_DATA_URL = BASE_URL + "getSiteDetail";
		GET_GRAPH_DATA_URL = BASE_URL + "getChartData/ofsensor";

		SAVE_SENSOR = BASE_URL + "panel/insert";
		UPDATE_SENSOR = BASE_URL + "panel/update";
		MY_GRAPH = BASE_URL + "panel/retrievelist";
		SELECT_GRAPH = BASE_URL + "panel/retrieve";
		DELETE_GRAPH = BASE_URL + "panel/delete";

		GET_SENSOR_STATION = BASE_URL + "getSensorFromRegion/getSensorStation";

		MY_PLOT_DATA = BASE_URL + "panel/retrieve";
		GET_SITE_SENSOR_CHART_DATA = BASE_URL + "getSiteSensorChartData/mobileplot";
		WSUtils.PARM_LOGIN_ID = "loginid";
		WSUtils.PARM_USER_ID = "userid";
		WSUtils.PARM_SITE_ID = "siteid";
		WSUtils.PARM_START_DATE = "startdate";
		WSUtils.PARM_END_DATE = "enddate";

		DISMISS_ALARM = BASE_URL + "getAlarmList/currenttohistory";
		NOTIFICATION_ALARM = BASE_URL + "getAlarmList/getAlarmListForPush";
		GET_MOBILE_COMPATIBILITY_VERSION = BASE_URL + "getMobileCompatibilityVersion";
		// Station images sit beside the resources, under temp/, on the host of BASE_URL, so
		// images and data follow the same server setting.
		IMAGE_LOAD_URL = BASE_URL.replace("/resources/", "/temp/");

	}

	// live url
	public static final String LIVE_STERLING = "https://www.service-a.example/WebService/resources/";
	public static final String LIVE_KEMPTEN = "https://www.service-b.example/WebService/resources/";

	public static final String TEST_STERLING = "username";

	public static final String TEST_KEMPTEN = "username";

	// user info keys
	public static final String PARAM_DBSERVER = "dbserver";
	public static final String PARAM_GROUP_ID = "groupid";

	/**
	 * check and update base url
	 */
	public static void isBaseURLChanged(Context context) {
		// A non-null stored string is used as is, and only a null result falls back to
		// LIVE_STERLING. Both branches rebuild the endpoints, so they are reset whether or not the
		// value changed.
		String baseUrl = Utility.getAppPrefString(context, PREFS_BASE_URL);

		if (baseUrl != null) {
			BASE_URL = baseUrl;
			reInitializeUrls();
		} else {
			BASE_URL = LIVE_STERLING;
			reInitializeUrls();
		}
	}

	/**
	 * This and the other BASE_URL-based initializers run once at class load, before a base is
	 * chosen, and are only meaningful after isBaseURLChanged has reassigned them.
	 */
	public static String GET_ALARM_DETAIL_URL = BASE_URL + "getAlarmHistoryDetail";

	public static String GET_ALARM_URL = BASE_URL + "getAlarmList";

	public static String GET_LOGIN_ID_URL = BASE_URL + "getLoginId";

	/**
	 * Holds only a path with no base prepended, and reInitializeUrls leaves it untouched.
	 */
	public static String GET_UPDATE_VERSION = "getAppVersion";

	public static String GET_STATION_SENSOR_DATA_URL = BASE_URL + "getAllSiteData";

	public static String GET_STATION_DATA_URL = BASE_URL + "getStationInfo";
	public static String GET_SENSOR_DATA_URL = BASE_URL + "getSiteDetail";

	public static String GET_GRAPH_DATA_URL = BASE_URL + "getChartData/ofsensor";

	public static String SAVE_SENSOR = BASE_URL + "panel/insert";

	public static String UPDATE_SENSOR = BASE_URL + "panel/update";

	public static String MY_GRAPH = BASE_URL + "panel/retrievelist";

	public static String SELECT_GRAPH = BASE_URL + "panel/retrieve";
	public static String DISMISS_ALARM = BASE_URL + "getAlarmList/currenttohistory";

	public static String NOTIFICATION_ALARM = BASE_URL + "getAlarmList/getAlarmListForPush";

	/**
	 * Ends in an open email= query parameter, so the address goes directly after it.
	 */
	public static String FORGOT_PASSWORD_URL = BASE_URL + "forgotPassword?email=";

	/**
	 * Like GET_UPDATE_VERSION, a bare path that reInitializeUrls does not rebuild.
	 */
	public static String GET_LIVE_IMAGE_DATA_URL = "getStationImages/getLatestImages";
	public static String GET_MOBILE_COMPATIBILITY_VERSION = BASE_URL + "getMobileCompatibilityVersion";

	public static String DELETE_GRAPH = BASE_URL + "panel/delete";
	public static String GET_SENSOR_STATION = BASE_URL + "getSensorFromRegion/getSensorStation";

	/**
	 * Points at the same panel/retrieve endpoint as SELECT_GRAPH.
	 */
	public static String MY_PLOT_DATA = BASE_URL + "panel/retrieve";

	public static String GET_SITE_SENSOR_CHART_DATA = BASE_URL
			+ "getSiteSensorChartData/mobileplot";

	public static String PARM_LOGIN_ID = "loginid";

	public static String PARM_USER_ID = "userid";

	public static String PARM_SITE_ID = "siteid";

	public static String PARM_START_DATE = "startdate";

	public static String PARM_DB_SERVER = "dbserver";

	public static String PARAM_ADMIN = "admin";

	public static String PARAM_USERID = "userId";

	public static String PARM_END_DATE = "enddate";




	/**
	 * user info
	 * 
	 * 
	 */

	public static class UserInfo {

		/**
		 * DBSERVER and ADMIN repeat the values of PARM_DB_SERVER and PARAM_ADMIN in the outer
		 * class.
		 */
		public static final String USERID = "userid";
		public static final String GROUPID = "groupid";
		public static final String GROUPTYPE = "grouptype";
		public static final String EMAIL = "email";
		public static final String ADMIN = "admin";
		public static final String DBSERVER = "dbserver";
		public static final String TIMEZONE = "timezone";
		public static final String CLIENTID = "clientid";
		public static final String ACTIVE = "active";
		public static final String ORGANIZATIONNAME = "organizationname";
		public static final String LINKACCESS = "linkAccess";

	}

	/**
	 * Key names are case-sensitive as written: siteName and SensorData mix cases, while most
	 * others are lowercase.
	 */
	public static class StationSensorData {
		public static final String SITETYPE = "sitetype";
		public static final String SITENAME = "siteName";
		public static final String ID = "id";
		public static final String FLAG_MOBILE = "flagmobile";

		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String IMGTITLE = "imgtitle";
		public static final String SENSORDATA = "SensorData";
		public static final String SENSORID = "sensorid";
		public static final String MEDIUM = "medium";
		public static final String MEDIUMID = "mediumid";
		public static final String MEDIUMTYPE = "mediumtype";
		public static final String SENSORNAME = "sensorname";
		public static final String SITENAME1 = "sitename1";
		public static final String SITEDESCRIPTION = "sitedescription";

	}

}
