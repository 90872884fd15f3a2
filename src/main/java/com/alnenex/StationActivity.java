/*
 * An Android screen that lists weather stations and their sensors in an expandable list, filtered
 * by a search box, and slides up a detail panel with station-info pages, live images and
 * per-sensor graph and report pages. On create it fetches the station list asynchronously;
 * onTaskComplete builds the parallel parent and child lists with setListData, expands the first
 * group and starts a chain of three blocking requests, each run on a ProgressThread. The chain
 * loads station info, then the latest sensor readings, then live images; responseHandler processes
 * each result on the main thread and starts the next step. The shared serviceResponse field
 * carries each result from the worker thread to the handler, and siteId, groupClicked and stName
 * identify the station being loaded. A timer started in onResume repeats the chain every five
 * minutes with isReloded set so no dialog shows, while sensor clicks from the list adapter post a
 * chart request for a chosen time range.
 */
package com.alnenex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alnenex.ResponseBean.ChartResponseBean;
import com.alnenex.Util.Utility;
import com.alnenex.adapter.GraphPagerAdapter;
import com.alnenex.adapter.StationInfoPagerAdapter;
import com.alnenex.adapter.StationSensorExpandableListAdapter;
import com.alnenex.bean.ChartDataBean;
import com.alnenex.bean.GraphDataBean;
import com.alnenex.bean.LiveImageBean;
import com.alnenex.bean.SensorDataBean;
import com.alnenex.bean.StationBean;
import com.alnenex.bean.StationSensorDataBean;
import com.alnenex.common.AppConstant;
import com.alnenex.common.DateUtils;
import com.alnenex.common.Preferences;
import com.alnenex.common.StationCheckedCallBack;
import com.alnenex.common.Utils;
import com.alnenex.location.GoogleLocation;
import com.alnenex.location.GoogleLocation.GoogleLocationCallback;
import com.alnenex.services.utils.APIRequestAsyncTask;
import com.alnenex.services.utils.AsyncTaskCompleteListener;
import com.alnenex.services.utils.Connectivity;
import com.alnenex.services.utils.JSONParser;
import com.alnenex.services.utils.WSUtils;
import com.galrorio.library.APIRequest;
import com.galrorio.library.APIRequest.RequestMethod;
import com.galrorio.library.AndroidLog;
import com.galrorio.library.ServiceResponse;
import com.galrorio.library.ServiceResponse.ResponseExceptionType;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener in several roles: clicks on the header icons, range buttons and
 * date text; station and sensor clicks reported back by the list adapter; the station-list
 * response; press feedback on the header icons; and location updates.
 */
public class StationActivity extends Activity implements OnClickListener,
		StationCheckedCallBack, AsyncTaskCompleteListener<ServiceResponse>,
		OnTouchListener, GoogleLocationCallback {

	private ImageView ivHeaderBack;
	private ImageView ivHeaderLogout;
	private Button btnSlidingGraph;
	private EditText edtSearch;
	private ExpandableListView elStations;
	private TextView tvExpand;
	private LinearLayout llStationDetail;
	private LinearLayout llStationInfo;
	private LinearLayout llSSensorGraph;
	private TextView txtSelectedStation;
	private TextView txtSelectedStationDate;
	private TextView txtSensorName;
	private Animation animationSlideup;
	protected boolean isGroupClicked;
	private TextView txtNoRecord;
	private TextView txtNoRecord1;
	private ImageView ivSorting;
	private ViewPager viewPager;
	private ViewPager vpPager;
	private LinearLayout llDots;
	private RelativeLayout rlSorting;
	private TextView tvOneDay;
	private TextView tvTwoDay;
	private TextView tvThreeDay;
	private TextView tvFiveDay;
	private TextView tvWeek;
	private TextView tvTwoWeek;
	private TextView txtDetailTitle;
	/**
	 * Filled by the live-image step and handed to StationInfoPagerAdapter as the same list object,
	 * so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<LiveImageBean> liveImageList = new ArrayList<LiveImageBean>();

	/**
	 * Used only by callGraphDataService, which sets its time zone to the user's zone before each
	 * format; the 24-hour pattern puts the date and a trailing space in the first 11 characters.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat spStart = new SimpleDateFormat("yyyy/MM/dd");

	/**
	 * Full station list parsed from the station-list response; the info and sensor-data steps
	 * update its beans in place, and it is static, so every instance of this activity shares it.
	 */
	public static ArrayList<StationSensorDataBean> alListData;

	private TextView txtSName;
	/**
	 * Replaced in onResume, because a cancelled Timer cannot schedule new tasks, and cancelled in
	 * onDestroy.
	 */
	private Timer timer;
	private ProgressThread progressThread;

	private ProgressDialog proDialog;

	/**
	 * Logs the user out by clearing the stored login state and user detail, writing a default
	 * value back into the "hydra_base_url" preference that the live-image step reads, and opening
	 * LoginActivity on a cleared task so Back cannot return here.
	 */
	DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				Preferences.setLogin(false);
				Preferences.setUserId(0);
				Preferences.setUserDetail(null);
				Utility.writeSharedPreferences(StationActivity.this,
						"hydra_base_url",
						"http://www.weatherdata.example/TempestWebServiceDesignTest/resources/");
				WSUtils.isBaseURLChanged(StationActivity.this);
				Intent i = new Intent(StationActivity.this, LoginActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				finish();
				startActivity(i);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Posted by SlideToDown when its animation ends. dispatchMessage is overridden, so every
	 * message, whatever its content, hides the panel. GONE rather than INVISIBLE matters because
	 * several callers slide the panel up only when its visibility is GONE.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			btnSlidingGraph.clearAnimation();
			llStationDetail.clearAnimation();
			llStationDetail.setVisibility(View.GONE);
		}
	};

	/**
	 * parentItems and childItems are parallel lists: childItems at index i holds the sensor rows
	 * of the station at parentItems index i. The temp lists are the same pair after filtering by
	 * the search text.
	 */
	private ArrayList<StationBean> parentItems = null;
	private ArrayList<StationBean> tempParentItems = new ArrayList<StationBean>();
	private ArrayList<Object> childItems = null;
	private ArrayList<Object> tempChildItems = new ArrayList<Object>();

	private StationSensorExpandableListAdapter ssExpandAdapter = null;
	/**
	 * Graph data keyed by sensor id; the entry for currentSelectedSensor feeds the graph pager and
	 * the expanded screen.
	 */
	private HashMap<Integer, GraphDataBean> graphDataBeanList = null;
	/**
	 * Station whose info, readings and live images the ProgressThread steps request; it must be
	 * set before ShowProgressDialog starts a step.
	 */
	private int siteId;
	/**
	 * Sensor id taken from the clicked child row in callBackSensorClick; it stays 0 until a sensor
	 * is clicked.
	 */
	private int currentSelectedSensor = 0;

	/**
	 * Written by a ProgressThread on its own thread and read by responseHandler once the message
	 * arrives; because there is only one field, the steps run one after another and never overlap.
	 */
	private ServiceResponse serviceResponse = null;

	/**
	 * Range code of the selected range button, sent to the expanded screen as "type".
	 */
	private String selectedType = "1D";
	/**
	 * Group id read from the stored user detail in onCreate and added to every station request; it
	 * stays 0 if that read fails.
	 */
	private int groupId = 0;
	/**
	 * endDateM is built by DateUtils.getDateMMDDYYYY and split on "/" by openDatePicker; endTimeM
	 * is zero-padded hours and minutes joined by ":". Both go into the live-image query.
	 */
	private String endDateM = "";
	private String endTimeM = "";

	/**
	 * Pieces of the chosen date and time as strings; month1 is one-based, while Calendar and
	 * DatePicker use zero-based months.
	 */
	private String year1 = "";
	private String month1 = "";
	private String day1 = "";
	private String hour = "";
	private String minute = "";
	private SimpleDateFormat mFormatter = new SimpleDateFormat(
			"yyyy-MM-dd hh:mm:ss");
	private SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd");
	private GoogleLocation googleLocation;
	private double currentLatitude;

	private double currentLongitude;

	/**
	 * Created as a field, so it is bound to the main thread's Looper, and runs each ProgressThread
	 * result on the UI thread. The "OperationType" ordinal in the bundle selects which response to
	 * parse, and the block at the end starts the next step or closes the chain.
	 */
	Handler responseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Station-info result: the parsed bean's image title, description and medium data are
			// copied onto the entry of alListData whose id equals siteId; if no entry matches,
			// nothing changes.
			if (msg.getData().getInt("OperationType") == OperationType.LOADSTATIONINFO
					.ordinal()) {
				if (serviceResponse != null
						&& serviceResponse.getResponseExceptionType() == ResponseExceptionType.NONE) {
					StationSensorDataBean infoBean = JSONParser
							.parseStationInfo(StationActivity.this,
									serviceResponse.getData().toString());
					for (int i = 0; i < alListData.size(); i++) {
						if (alListData.get(i).getId() == siteId) {
							// A missing bean or image title blanks the title and leaves the
							// description as it was; the description is copied only when a title
							// is present.
							if (infoBean != null
									&& infoBean.getImgTitle() != null) {
								alListData.get(i).setImgTitle(
										infoBean.getImgTitle());
								alListData.get(i).setSiteDescription(
										infoBean.getSiteDescription());
							} else {
								// Sets an empty title, so the info page never receives a null
								// title.
								alListData.get(i).setImgTitle("");
							}
							if (infoBean != null) {
								alListData.get(i).setMeadiumData(
										infoBean.getMeadiumData());
							}
							// During a timer refresh the panel is not rebuilt, so the page the
							// user is viewing stays in place.
							if (!isReloded) {
								callBackStationClick(alListData.get(i)
										.getSiteName1(), alListData.get(i));
							}
							break;
						}
					}
				}
			} else if (msg.getData().getInt("OperationType") == OperationType.LOADSENSORDATA
					.ordinal()) {
				// Sensor-data result: the response may carry its status under a "Request" object
				// or at the top level, and only an "ok" status in any letter case with a non-null
				// "Data" array changes the model.
				if (serviceResponse != null) {
					if (serviceResponse.getResponseExceptionType() == ResponseExceptionType.NONE
							&& serviceResponse.getData().toString().trim()
									.length() > 0) {
						try {
							JSONObject jsonObj = new JSONObject(
									serviceResponse.getData().toString());
							String sts = "";
							if (jsonObj.has("Request")) {
								sts = jsonObj.getJSONObject("Request").optString(
										"status");
							} else {
								sts = jsonObj.optString("status");
							}
							if (sts.equalsIgnoreCase("ok")) {
								if (jsonObj.has("Data")) {
									if (!jsonObj.isNull("Data")) {
										// Each station's sensors are matched against every item in
										// "Data" by "dataid", so a reading updates any station
										// holding a sensor with that id, not only siteId. The work
										// is stations times items times sensors.
										for (int i = 0; i < alListData.size(); i++) {
											JSONArray jsonDataArray = jsonObj
													.getJSONArray("Data");
											for (int j = 0; j < jsonDataArray
													.length(); j++) {
												JSONObject innerJSONObj = jsonDataArray
														.getJSONObject(j);
												for (int k = 0; k < alListData
														.get(i)
														.getSensorData().size(); k++) {
													if (innerJSONObj
															.optInt("dataid") == alListData
															.get(i)
															.getSensorData()
															.get(k)
															.getsensorId()) {
														alListData
																.get(i)
																.getSensorData()
																.get(k)
																.setDate(
																		innerJSONObj
																				.optString("samptime"));

														// The value is rounded to two decimals when it
														// parses as a double; text that does not parse, such
														// as an empty string, throws and is stored unchanged
														// by the catch blocks.
														try {
															alListData
																	.get(i)
																	.getSensorData()
																	.get(k)
																	.setSensorValue(
																			""
																					+ Utils.roundTo2Decimal(Double
																							.parseDouble(innerJSONObj.optString("value"))));
														} catch (NullPointerException e) {
															alListData
																	.get(i)
																	.getSensorData()
																	.get(k)
																	.setSensorValue(
																			innerJSONObj
																					.optString("value"));
														} catch (Exception e) {
															alListData
																	.get(i)
																	.getSensorData()
																	.get(k)
																	.setSensorValue(
																			innerJSONObj
																					.optString("value"));
														}

														// optInt gives 0 when "flag" is missing; the flags
														// later choose each station's status through
														// flagMobileStation.
														alListData
																.get(i)
																.getSensorData()
																.get(k)
																.setFlag(
																		innerJSONObj
																				.optInt("flag"));

														alListData
																.get(i)
																.getSensorData()
																.get(k)
																.setUnit(
																		innerJSONObj
																				.optString("unit"));
													}
												}
											}
										}
										// The full model is rebuilt from alListData first; an active
										// search then filters it again and the adapter is built from
										// the filtered lists. In both cases the clicked group is
										// re-expanded and scrolled into view.
										if (tempParentItems != null
												&& tempParentItems.size() > 0
												&& edtSearch.getText()
														.toString().trim()
														.length() > 0) {
											setListData();
											// Setting the same text again fires the TextWatcher,
											// which rebuilds tempParentItems and tempChildItems
											// from the fresh parentItems before the adapter below
											// is built from them.
											edtSearch.setText(edtSearch.getText());
											ssExpandAdapter = new StationSensorExpandableListAdapter(
													StationActivity.this,
													tempParentItems,
													tempChildItems, true);
											ssExpandAdapter
													.setInflater(
															(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
															StationActivity.this);
											elStations
													.setAdapter(ssExpandAdapter);
											// Expanding the group on the new adapter runs the
											// group-expand listener, which resets the live-image
											// date and time to the current moment before the
											// live-image step that follows.
											elStations
													.expandGroup(groupClicked);
											elStations
													.smoothScrollToPosition(groupClicked);
										} else {
											setListData();
											ssExpandAdapter = new StationSensorExpandableListAdapter(
													StationActivity.this,
													parentItems, childItems,
													true);
											ssExpandAdapter
													.setInflater(
															(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
															StationActivity.this);
											elStations
													.setAdapter(ssExpandAdapter);
											elStations
													.expandGroup(groupClicked);
											elStations
													.smoothScrollToPosition(groupClicked);
										}
									}
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			} else if (msg.getData().getInt("OperationType") == OperationType.LOADLIVEIMAGES
					.ordinal()) {
				// Live-image result: a JSON array whose objects each carry an "image" and a "path"
				// value.
				if (serviceResponse != null) {
					if (serviceResponse.getResponseExceptionType() == ResponseExceptionType.NONE
							&& serviceResponse.getData().toString().trim()
									.length() > 0) {
						try {
							JSONArray jArray = new JSONArray(serviceResponse
									.getData().toString());
							liveImageList.clear();
							for (int i = 0; i < jArray.length(); i++) {
								LiveImageBean liveBean = new LiveImageBean();
								JSONObject job = jArray.getJSONObject(i);
								liveBean.setImage(job.optString("image"));
								liveBean.setPath(job.optString("path"));
								liveImageList.add(liveBean);
							}
							// The station panel is refreshed only once an info pager has been set
							// up, and not on a timer refresh. isFromDate is cleared whether or not
							// the images loaded.
							if (pagerAdapter != null && !isReloded) {
								callBackStationClick(clickedStation().getSiteName1(),
										clickedStation());
								if (isFromDate) {
									if (vpPager != null) {
										vpPager.setCurrentItem(3);
									}
								}
							}
							isFromDate = false;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						// An empty body or failed request leaves no images, yet the panel is still
						// refreshed, so stale images do not remain on screen.
						liveImageList.clear();
						if (pagerAdapter != null && !isReloded) {
							callBackStationClick(
									clickedStation()
											.getSiteName1(), clickedStation());
							if (isFromDate) {
								if (vpPager != null) {
									vpPager.setCurrentItem(3);
								}
							}
						}
						isFromDate = false;
					}

				}
			}
			// Fixes the order of the chain: station info, then sensor data, then live images, and
			// then the dialog is closed. A step starts even when the previous one failed, because
			// the message is sent whatever the outcome.
			if (msg.getData().getInt("OperationType") == OperationType.LOADSTATIONINFO
					.ordinal()) {
				ShowProgressDialog(OperationType.LOADSENSORDATA);
			} else if (msg.getData().getInt("OperationType") == OperationType.LOADSENSORDATA
					.ordinal()) {
				ShowProgressDialog(OperationType.LOADLIVEIMAGES);
			} else {
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
					proDialog = null;
				}
				// Cleared once the last step is handled. Only a timer-driven refresh runs with the
				// flag set; any later user action shows the dialog and re-renders the panel again.
				isReloded = false;
			}
		}
	};
	/**
	 * Display name of the clicked station. It is set when a group is clicked; callBackStationClick
	 * uses the name it is passed only while this is empty.
	 */
	private String stName = "";
	/**
	 * Sort order of the report page, toggled by the sort control and sent to the expanded screen
	 * as "isDesecding".
	 */
	private boolean isAsc = false;
	/**
	 * Set by the refresh timer before it restarts the chain. While it is true, no dialog is shown
	 * and the panel is not rebuilt; the last step of the chain clears it.
	 */
	protected boolean isReloded;
	/**
	 * Group position in the list as currently shown, which is the filtered list while a search is
	 * active.
	 */
	private int groupClicked;
	/**
	 * Holds whichever pager adapter was built last, station info or graph. The live-image step
	 * refreshes the panel only once this is non-null.
	 */
	private PagerAdapter pagerAdapter;
	/**
	 * Set when the user picks a live-image date; once the images arrive, the info pager is moved
	 * to a fixed page and the flag is cleared.
	 */
	private boolean isFromDate;
	/**
	 * DatePicker months are zero-based, hence the +1. For example, picking the fifth of March
	 * gives selectedMonth 2, so month1 is "3" and day1 is "5"; endDateM is then formatted, and the
	 * time picker opens next.
	 */
	private OnDateSetListener datePickerListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year1 = String.valueOf(selectedYear);
			month1 = String.valueOf(selectedMonth + 1);
			day1 = String.valueOf(selectedDay);

			endDateM = DateUtils.getDateMMDDYYYY(Integer.parseInt(day1),
					Integer.parseInt(month1), Integer.parseInt(year1));
			txtSelectedStationDate.setText(endDateM + " " + hour + ":" + minute);

			openTimePicker();
		}
	};

	/**
	 * The handler and ProgressThread exchange these constants as ordinals in a Bundle; the chain
	 * order comes from the handler, not from the order of the constants.
	 */
	private enum OperationType {
		NONE, LOADSTATIONINFO, LOADSENSORDATA,LOADLIVEIMAGES
	}

	/**
	 * Hour and minute are zero-padded, so 7:05 becomes "07" and "05". A chosen time later than now
	 * is rejected only when the picked date is today; otherwise the live-image step starts.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			if (hourOfDay < 10) {
				hour = "0" + String.valueOf(hourOfDay);
			} else {
				hour = String.valueOf(hourOfDay);
			}

			if (minute < 10) {
				StationActivity.this.minute = "0" + String.valueOf(minute);
			} else {
				StationActivity.this.minute = String.valueOf(minute);
			}

			endTimeM = hour + ":" + StationActivity.this.minute;

			txtSelectedStationDate.setText(endDateM + " " + endTimeM);

			Calendar c = Calendar.getInstance();
			// month1 is 1-based here, so 1 is subtracted when setting c.MONTH. For example,
			// choosing March gives month1 "3"; c.MONTH becomes 2, which equals Calendar.MARCH.
			c.set(c.YEAR, Integer.parseInt(year1));
			c.set(c.MONTH, Integer.parseInt(month1) - 1);
			c.set(c.DATE, Integer.parseInt(day1));

			// The comparison uses the device's default time zone. For example, at 14:30 today a
			// pick of 14:45 shows the toast, while 14:30 itself is accepted because equal minutes
			// are not greater.
			Calendar cal = Calendar.getInstance();

			int currentMonth = cal.get(Calendar.MONTH);

			if ((c.get(c.YEAR) == cal.get(cal.YEAR))
					&& (c.get(c.MONTH) == currentMonth)
					&& (c.get(c.DATE) == cal.get(cal.DATE))
					&& ((Integer.parseInt(hour) > cal.getTime().getHours()) || (Integer
							.parseInt(hour) == cal.getTime().getHours() && Integer
							.parseInt(StationActivity.this.minute) > cal
							.getTime().getMinutes()))) {
				Toast.makeText(StationActivity.this,
						R.string.live_date_validation_msg, Toast.LENGTH_LONG)
						.show();
			} else {
				// The flag is set after the thread starts, but the result is handled on this same
				// main thread only after this method returns, so the handler always sees the flag
				// set.
				ShowProgressDialog(OperationType.LOADLIVEIMAGES);
				isFromDate = true;
			}

		}
	};

	/**
	 * The station-list request starts before the views are looked up; its result arrives in
	 * onTaskComplete on the main thread after onCreate returns, by which time elStations exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_layout);
		googleLocation = new GoogleLocation(this);
		googleLocation.setGoogleLocationCallback(this);
		Preferences.setSelectedDetailView(true);
		timer = new Timer();
		try {
			// The group id feeds every station request; if the stored user detail cannot be read,
			// it stays 0.
			groupId = Preferences.getUserDetail().getGroupId();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (Connectivity.isConnected(StationActivity.this)) {
			callStationSensorDataService();
		} else {
			Toast.makeText(StationActivity.this,
					"" + getString(R.string.str_no_internet), Toast.LENGTH_LONG)
					.show();
		}
		rlSorting = (RelativeLayout) findViewById(R.id.rlSorting);
		ivSorting = (ImageView) findViewById(R.id.ivSorting);
		llDots = (LinearLayout) findViewById(R.id.llDots);
		viewPager = (ViewPager) findViewById(R.id.pager);
		txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle);
		txtSelectedStation = (TextView) findViewById(R.id.txtSelectedStation);
		txtSName = (TextView) findViewById(R.id.txtSName);
		txtSensorName = (TextView) findViewById(R.id.txtSensorName);
		txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
		txtNoRecord1 = (TextView) findViewById(R.id.txtNoRecord1);
		llStationDetail = (LinearLayout) findViewById(R.id.llStationDetail);
		llStationInfo = (LinearLayout) findViewById(R.id.llStationInfo);
		llSSensorGraph = (LinearLayout) findViewById(R.id.llSSensorGraph);
		btnSlidingGraph = (Button) findViewById(R.id.btnSlidingGraph);

		elStations = (ExpandableListView) findViewById(R.id.elStations);
		// Removing the group indicator leaves the expand and collapse look entirely to the
		// adapter's row views.
		elStations.setGroupIndicator(null);
		elStations.setClickable(true);

		txtSelectedStationDate = (TextView) findViewById(R.id.txtSelectedStationDate);
		txtSelectedStationDate.setOnClickListener(this);

		edtSearch = (EditText) findViewById(R.id.edtSearch);
		// Rebuilds the filtered lists on every keystroke with a case-insensitive substring match.
		// For example, "riv" keeps a station named "North River", and an empty query keeps every
		// station because indexOf("") is 0.
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int len = s.toString().length();
				tempParentItems.clear();
				tempChildItems.clear();

				// Before the first station list arrives, parentItems is null, so nothing matches
				// and the no-record text is shown.
				for (int i = 0; parentItems != null && i < parentItems.size(); i++) {
					StationBean sb = parentItems.get(i);
					String tempStationName = s.toString();
					if (len <= sb.getStationName().length()) {
						if (sb.getStationName()
								.toLowerCase()
								.indexOf(tempStationName.toLowerCase()) != -1) {
							tempParentItems.add(parentItems.get(i));
							// Takes the child list at the same index, which relies on the two
							// lists being parallel.
							tempChildItems.add(childItems.get(i));
						}
					}
				}
				if (tempParentItems != null && tempParentItems.size() > 0) {
					elStations.setVisibility(View.VISIBLE);
					txtNoRecord.setVisibility(View.GONE);
					ssExpandAdapter = new StationSensorExpandableListAdapter(
							StationActivity.this, tempParentItems,
							tempChildItems, true);
					ssExpandAdapter.setInflater(
							(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
							StationActivity.this);
					elStations.setAdapter(ssExpandAdapter);
				} else {
					elStations.setVisibility(View.GONE);
					txtNoRecord.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Tapping the search box while the detail panel is open slides the panel away.
		edtSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (llStationDetail.getVisibility() == View.VISIBLE) {
					SlideToDown();
				}
			}
		});
		findViewById(R.id.ivHeaderAdd).setVisibility(View.GONE);

		findViewById(R.id.ivHeaderChecked).setVisibility(View.GONE);

		ivHeaderBack = (ImageView) findViewById(R.id.ivHeaderBack);
		ivHeaderBack.setVisibility(View.VISIBLE);
		ivHeaderBack.setOnClickListener(this);

		ivHeaderLogout = (ImageView) findViewById(R.id.ivHeaderLogout);
		// The logout icon shows a filter-settings image and opens StationsSettingActivity from
		// onClick.
		ivHeaderLogout.setImageResource(R.drawable.filter_setting);
		ivHeaderLogout.setVisibility(View.VISIBLE);
		ivHeaderLogout.setOnClickListener(this);

		ivHeaderLogout.setOnTouchListener(this);
		ivHeaderBack.setOnTouchListener(this);

		// Keeps only one group open by collapsing the previously expanded one; previousItem starts
		// at -1 before any group has opened. Each expansion also resets the live-image date and
		// time to the current moment.
		elStations.setOnGroupExpandListener(new OnGroupExpandListener() {
			int previousItem = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				endTimeM = "";
				endDateM = "";
				setCurrentDateTime();
				if (groupPosition != previousItem) {
					elStations.collapseGroup(previousItem);
				}
				previousItem = groupPosition;

				groupClicked = groupPosition;
			}
		});

		// Loads data only when the clicked group is about to expand, not when it collapses.
		// Returning false lets the list toggle the group itself, which then runs the expand
		// listener.
		elStations.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				groupClicked = groupPosition;

				isGroupClicked = true;
				if (!elStations.isGroupExpanded(groupPosition)) {
					getGroupExpandData();
				}
				Utils.hideSoftkeyboard(StationActivity.this, v);
				return false;
			}

		});
	}

	/**
	 * Location updates start here and stop in onDestroy.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		googleLocation.googleClientConnect();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/** The clicked station (siteId) in the full list; the displayed list may be filtered. */
	private StationSensorDataBean clickedStation() {
		for (StationSensorDataBean bean : alListData) {
			if (bean.getId() == siteId) {
				return bean;
			}
		}
		return alListData.get(groupClicked);
	}

	/**
	 * Skipped while a dialog is showing, so a user click cannot start a second chain over the
	 * shared serviceResponse. While a search is active, the station is read from the filtered
	 * list, because groupClicked indexes what is displayed.
	 */
	private void getGroupExpandData() {
		if (proDialog == null || !proDialog.isShowing()) {
			try {

				if (tempParentItems != null
						&& tempParentItems.size() > 0
						&& edtSearch.getText().toString().trim().length() > 0) {
					callBackStationClick(tempParentItems.get(groupClicked)
							.getStationName(), null);
					// siteId and stName are both set before the chain starts; the threads read
					// siteId, and stName keeps the panel title.
					siteId = tempParentItems.get(groupClicked).getStationId();
					stName = tempParentItems.get(groupClicked).getStationName();
					ShowProgressDialog(OperationType.LOADSTATIONINFO);
				} else {
					callBackStationClick(parentItems.get(groupClicked)
							.getStationName(), null);
					siteId = parentItems.get(groupClicked).getStationId();
					stName = parentItems.get(groupClicked).getStationName();
					ShowProgressDialog(OperationType.LOADSTATIONINFO);
				}
			} catch (Exception exp) {

			}
		}
	}

	/**
	 * The result returns to onTaskComplete tagged with GET_STATION_SENSOR_DATA_URL, which selects
	 * the list-building branch there.
	 */
	private void callStationSensorDataService() {
		try {
			if (Connectivity.isConnected(StationActivity.this)) {

				int clientId = Preferences.getUserDetail().getClientId();
				int userId = Preferences.getUserId();

				APIRequest request;

				request = new APIRequest(WSUtils.GET_STATION_SENSOR_DATA_URL
						+ "/mob?" + WSUtils.PARM_LOGIN_ID + "=" + clientId
						+ "&" + WSUtils.PARM_USER_ID + "=" + userId
						+ "&groupid=" + groupId + "&dbserver="
						+ Preferences.getDbServer());
				request.setRequestMethod(RequestMethod.GET);
				new APIRequestAsyncTask(StationActivity.this,
						WSUtils.GET_STATION_SENSOR_DATA_URL, this)
						.execute(request);
			} else {
				Toast.makeText(StationActivity.this,
						"" + getString(R.string.str_no_internet),
						Toast.LENGTH_LONG).show();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Builds a start and end time for the chosen range and posts a chart request for the selected
	 * sensor. The end is now; the start is midnight of the day N days earlier, with N being 1, 2,
	 * 3, 5, 7 or 14. Any code not matched, such as "2WK", falls to 14 days.
	 */
	private void callGraphDataService(int siteId, String type) {

		String startDate = "";
		String endDate = "";
		// The sort control is hidden while a range is loading; selecting a report page shows it
		// again.
		rlSorting.setVisibility(View.GONE);
		String timeZone = "";
		try {
			timeZone = Preferences.getUserDetail().getTimeZone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		AndroidLog.e("timezone", "" + timeZone);

		if (Connectivity.isConnected(StationActivity.this)) {

			if (type.equalsIgnoreCase("1D")) {
				Calendar cal = Calendar.getInstance();

				sp.setTimeZone(TimeZone.getTimeZone(timeZone));

				// Example for "2D": at 15:20 on day 10, the end is day 10 at 15:20:00. The day
				// field becomes 8, and the substring keeps the date and space, giving day 8 at
				// 00:00:00. Calendar is lenient, so day 1 minus 2 rolls back into the previous
				// month.
				endDate = sp.format(cal.getTimeInMillis());
				cal.set(Calendar.DAY_OF_MONTH,
						(cal.get(Calendar.DAY_OF_MONTH) - 1));
				startDate = sp.format(cal.getTimeInMillis()).substring(0, 11) + "00:00:00";
				AndroidLog.e("1D startDate", "" + startDate);
				AndroidLog.e("1D endDate", "" + endDate);
			} else if (type.equalsIgnoreCase("2D")) {
				Calendar cal = Calendar.getInstance();
				sp.setTimeZone(TimeZone.getTimeZone(timeZone));

				endDate = sp.format(cal.getTimeInMillis());
				cal.set(Calendar.DAY_OF_MONTH,
						(cal.get(Calendar.DAY_OF_MONTH) - 2));
				startDate = sp.format(cal.getTimeInMillis()).substring(0, 11) + "00:00:00";
				AndroidLog.e("2D startDate", "" + startDate);
				AndroidLog.e("2D endDate", "" + endDate);
			} else if (type.equalsIgnoreCase("3D")) {
				Calendar cal = Calendar.getInstance();

				sp.setTimeZone(TimeZone.getTimeZone(timeZone));
				endDate = sp.format(cal.getTimeInMillis());
				cal.set(Calendar.DAY_OF_MONTH,
						(cal.get(Calendar.DAY_OF_MONTH) - 3));
				startDate = sp.format(cal.getTimeInMillis()).substring(0, 11) + "00:00:00";
				AndroidLog.e("3D startDate", "" + startDate);
				AndroidLog.e("3D endDate", "" + endDate);
			} else if (type.equalsIgnoreCase("5D")) {
				Calendar cal = Calendar.getInstance();

				sp.setTimeZone(TimeZone.getTimeZone(timeZone));
				endDate = sp.format(cal.getTimeInMillis());

				cal.set(Calendar.DAY_OF_MONTH,
						(cal.get(Calendar.DAY_OF_MONTH) - 5));
				startDate = sp.format(cal.getTimeInMillis()).substring(0, 11) + "00:00:00";
				AndroidLog.e("5D startDate", "" + startDate);
				AndroidLog.e("5D endDate", "" + endDate);
			} else if (type.equalsIgnoreCase("WK")) {
				Calendar cal = Calendar.getInstance();

				sp.setTimeZone(TimeZone.getTimeZone(timeZone));
				endDate = sp.format(cal.getTimeInMillis());
				int day1 = cal.get(Calendar.DAY_OF_WEEK);
				cal.set(Calendar.DAY_OF_MONTH,
						(cal.get(Calendar.DAY_OF_MONTH) - 7));
				startDate = sp.format(cal.getTimeInMillis()).substring(0, 11) + "00:00:00";
				AndroidLog.e("WK startDate", "" + startDate);
				AndroidLog.e("WK endDate", "" + endDate);
			} else {
				Calendar cal = Calendar.getInstance();
				sp.setTimeZone(TimeZone.getTimeZone(timeZone));

				endDate = sp.format(cal.getTimeInMillis());
				int day2 = cal.get(Calendar.DAY_OF_WEEK);
				cal.set(Calendar.DAY_OF_MONTH,
						(cal.get(Calendar.DAY_OF_MONTH) - 14));
				startDate = sp.format(cal.getTimeInMillis()).substring(0, 11) + "00:00:00";
				AndroidLog.e("2WK startDate", "" + startDate);
				AndroidLog.e("2WK endDate", "" + endDate);
			}

			int clientId = 0;
			String timeZoneValue = "";
			try {
				clientId = Preferences.getUserDetail().getClientId();
				timeZoneValue = Preferences.getUserDetail().getTimeZone();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Sent as a POST. The sensor is currentSelectedSensor, and the user's time zone and
			// the device's GMT offset go with it.
			APIRequest request = new APIRequest(WSUtils.GET_SITE_SENSOR_CHART_DATA);
			request.addParam("ischartdata", "1");
			request.addParam("browsername", "FF");
			request.addParam("graphtype", "multiplegraph");
			request.addParam("offset", "2");
			request.addParam("graphStyle", "1");
			request.addParam("loginid", String.valueOf(clientId));
			request.addParam("userId", String.valueOf(Preferences.getUserId()));
			request.addParam("siteid", String.valueOf(siteId));
			request.addParam("sensorid",
					String.valueOf(currentSelectedSensor));
			request.addParam("startdate", startDate);
			request.addParam("enddate", endDate);
			request.addParam("dbserver", Preferences.getDbServer());
			request.addParam("timezone", timeZoneValue);
			request.addParam("browsertz", Utils.getGMTOffset());
			request.setRequestMethod(RequestMethod.POST);

			// Gson reads the chart list only to take the first chart's limit array, which
			// JSONParser then uses while building the map keyed by sensor id. A response with null
			// data changes nothing.
			new APIRequestAsyncTask(StationActivity.this,WSUtils.GET_SITE_SENSOR_CHART_DATA,new AsyncTaskCompleteListener<ServiceResponse>() {

						@Override
						public void onTaskComplete(ServiceResponse result, String from) {
							if (result.getData() != null) {
								Gson gson = new Gson();

								ChartResponseBean mResponseBean = gson.fromJson(
										result.getData().toString(),
										ChartResponseBean.class);

								List<ChartDataBean> graphChartList = mResponseBean.getListChart();

								List limitArray = null;

								if (graphChartList != null
										&& graphChartList.size() > 0) {
									final ChartDataBean currentSensorDataBean = graphChartList
											.get(0);

									if (currentSensorDataBean != null) {
										limitArray = currentSensorDataBean
												.getLimitArray();
									}

									if (graphDataBeanList != null) {
										graphDataBeanList.clear();
										graphDataBeanList = null;
									}
									graphDataBeanList = JSONParser
											.parseGraphData(
													result.getData().toString(),
													limitArray);

									txtNoRecord1.setVisibility(View.GONE);
									llDots.setVisibility(View.VISIBLE);
									// The pager is built only when the map parsed and the list
									// model has rows. The expand link appears only when the
									// selected sensor has at least one time point.
									if (graphDataBeanList != null
											&& childItems.size() > 0) {
										setDymanicPager(graphDataBeanList);
										if (graphDataBeanList
												.containsKey(currentSelectedSensor)
												&& graphDataBeanList.get(
														currentSelectedSensor)
														.getAlDateTime() != null
												&& graphDataBeanList.get(
														currentSelectedSensor)
														.getAlDateTime().size() > 0) {
											tvExpand.setVisibility(View.VISIBLE);
										} else {
											tvExpand.setVisibility(View.GONE);
										}
									}
								} else {
									// An empty or missing chart list shows the no-record text in
									// place of the pager dots.
									txtNoRecord1.setVisibility(View.VISIBLE);
									llDots.setVisibility(View.GONE);
								}
							}
						}

					}).execute(request);
		} else {
			Toast.makeText(StationActivity.this,
					"" + getString(R.string.str_no_internet), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Returns the highest flag present among 0, 1 and 2; other values are ignored, and a null or
	 * empty list gives 0. For example, flags 0,1,0 give 1, flags 1,2 give 2, and a single flag of
	 * 5 gives 0.
	 */
	private int flagMobileStation(ArrayList<SensorDataBean> alSensorData) {
		ArrayList<Integer> alFlagZero = new ArrayList<Integer>();
		ArrayList<Integer> alFlagOne = new ArrayList<Integer>();
		ArrayList<Integer> alFlagTwo = new ArrayList<Integer>();
		if (alSensorData != null && alSensorData.size() > 0) {
			for (int i = 0; i < alSensorData.size(); i++) {
				int flagValue = alSensorData.get(i).getFlag();
				if (flagValue == 0) {
					alFlagZero.add(flagValue);
				} else if (flagValue == 1) {
					alFlagOne.add(flagValue);
				} else if (flagValue == 2) {
					alFlagTwo.add(flagValue);
				}
			}
		}
		if (alFlagTwo.size() > 0) {
			return 2;
		} else if (alFlagOne.size() > 0) {
			return 1;
		} else if (alFlagZero.size() > 0) {
			return 0;
		} else {
			return 0;
		}
	}

	/**
	 * Rebuilds parentItems and childItems from alListData. When some stations are selected in
	 * preferences, only those are added; otherwise every station is added with a fixed date text.
	 * Sensors are limited the same way by the selected-sensor set.
	 */
	private void setListData() {
		parentItems = new ArrayList<StationBean>();
		childItems = new ArrayList<Object>();

		boolean IsFavorite;

		try {
			for (int i = 0; i < alListData.size(); i++) {
				IsFavorite = true;
				int mflag = flagMobileStation(alListData.get(i).getSensorData());
				if (Preferences.getSelectedStation() != null
						&& Preferences.getSelectedStation().size() > 0) {
					if (Preferences.getSelectedStation().contains(
							alListData.get(i).getId())) {
						parentItems.add(new StationBean(IsFavorite,
								alListData.get(i).getId(), alListData.get(i)
										.getSiteName1(), "", "", mflag,
								alListData.get(i).getGroupName()));
					} else {
						// A station that is not selected adds neither a parent nor a child entry,
						// which keeps index i of both lists pointing to the same station.
						IsFavorite = false;
					}
				} else {
					parentItems.add(new StationBean(IsFavorite, alListData
							.get(i).getId(),
							alListData.get(i).getSiteName1(),
							"2014-11-01 5:00", "", mflag, alListData.get(i)
									.getGroupName()));
				}
				ArrayList<StationBean> childData = new ArrayList<StationBean>();
				for (int j = 0; j < alListData.get(i).getSensorData().size(); j++) {

					if (Preferences.getSelectedSensor() != null
							&& Preferences.getSelectedSensor().size() > 0) {
						if (Preferences.getSelectedSensor().contains(
								alListData.get(i).getSensorData().get(j)
										.getsensorId())) {
							// Child rows put the sensor id where parents put the station id, so
							// callBackSensorClick reads the sensor id through getStationId.
							childData
									.add(new StationBean(
											IsFavorite,
											alListData.get(i).getSensorData()
													.get(j).getsensorId(),
											alListData.get(i).getSensorData()
													.get(j).getSensorName(),
											alListData.get(i).getSensorData()
													.get(j).getDate(),
											alListData.get(i).getSensorData()
													.get(j).getSensorValue(),
											alListData.get(i).getSensorData()
													.get(j).getFlag(),
											alListData.get(i).getGroupName()));
						}
					} else {
						childData
								.add(new StationBean(
										IsFavorite,
										alListData.get(i).getSensorData()
												.get(j).getsensorId(),
										alListData.get(i).getSensorData()
												.get(j).getSensorName(),
										alListData.get(i).getSensorData()
												.get(j).getDate(),
										alListData.get(i).getSensorData()
												.get(j).getSensorValue(),
										alListData.get(i).getSensorData()
												.get(j).getFlag(), alListData
												.get(i).getGroupName()));
					}
				}
				// A child list is added for every station that was added as a parent, even when it
				// has no sensors, which keeps the two lists parallel.
				if (IsFavorite && childData.size() >= 0) {
					childItems.add(childData);
				}
			}
		} catch (Exception ex) {
			// An exception stops the rebuild and leaves the lists partly filled.
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on every sensor click: it looks up the range buttons, selects one day, and attaches the
	 * listeners again. The expand link opens StationSensorExpandedActivity with the selected
	 * sensor's graph data and marks whether the graph page or a report page was showing.
	 */
	private void initGraphFilters() {
		tvOneDay = (TextView) findViewById(R.id.tvOneDay);
		tvOneDay.setSelected(true);
		tvTwoDay = (TextView) findViewById(R.id.tvTwoDay);
		tvThreeDay = (TextView) findViewById(R.id.tvThreeDay);
		tvFiveDay = (TextView) findViewById(R.id.tvFiveDay);
		tvWeek = (TextView) findViewById(R.id.tvWeek);
		tvTwoWeek = (TextView) findViewById(R.id.tvTwoWeek);
		tvExpand = (TextView) findViewById(R.id.tvExpand);
		tvExpand.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (graphDataBeanList != null && graphDataBeanList.size() > 0) {
					if (viewPager.getCurrentItem() == 0) {
						Preferences.setSelectedDetailView(true);
						Intent intent = new Intent(StationActivity.this,
								StationSensorExpandedActivity.class);
						intent.putExtra("StationInfo",
								txtSensorName.getText().toString());
						intent.putExtra("GraphDataBean", (Serializable) graphDataBeanList
								.get(currentSelectedSensor));
						intent.putExtra("siteid", siteId);
						intent.putExtra("sensorid", currentSelectedSensor);
						intent.putExtra("type", selectedType);
						intent.putExtra("isDesecding", isAsc);
						startActivity(intent);
					} else {
						Preferences.setSelectedDetailView(false);
						Intent intent = new Intent(StationActivity.this,
								StationSensorExpandedActivity.class);
						intent.putExtra("StationInfo",
								txtSensorName.getText().toString());
						intent.putExtra("GraphDataBean", (Serializable) graphDataBeanList
								.get(currentSelectedSensor));
						intent.putExtra("type", selectedType);
						intent.putExtra("sensorid", currentSelectedSensor);
						intent.putExtra("siteid", siteId);
						intent.putExtra("isDesecding", isAsc);
						startActivity(intent);
					}
				}
			}
		});
		tvOneDay.setOnClickListener(this);
		tvTwoDay.setOnClickListener(this);
		tvThreeDay.setOnClickListener(this);
		tvFiveDay.setOnClickListener(this);
		tvWeek.setOnClickListener(this);
		tvTwoWeek.setOnClickListener(this);
	}

	/**
	 * Request code 5 is the settings screen opened from the header. Clearing the search makes the
	 * TextWatcher run on the old lists, and the lists and adapter are then rebuilt under the new
	 * preferences.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 5) {
			edtSearch.setText("");
			setListData();
			ssExpandAdapter = new StationSensorExpandableListAdapter(this,
					parentItems, childItems, true);
			ssExpandAdapter.setInflater(
					(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
					this);
			elStations.setAdapter(ssExpandAdapter);
		}
	}

	/**
	 * The panel becomes visible when the animation starts, so it is on screen while sliding in.
	 * Both views share one animation object.
	 */
	public void SlideToAbove() {
		animationSlideup = AnimationUtils.loadAnimation(this, R.anim.slide_up);
		animationSlideup.setDuration(700);
		animationSlideup.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				llStationDetail.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				btnSlidingGraph.clearAnimation();
				llStationDetail.clearAnimation();
			}
		});

		btnSlidingGraph.startAnimation(animationSlideup);
		llStationDetail.startAnimation(animationSlideup);
	}

	/**
	 * When the animation ends, the panel is made invisible, and the handler then clears the
	 * animations and sets it to GONE.
	 */
	public void SlideToDown() {
		animationSlideup = AnimationUtils
				.loadAnimation(this, R.anim.slide_down);
		animationSlideup.setDuration(700);
		animationSlideup.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				llStationDetail.setVisibility(View.INVISIBLE);
				handler.sendEmptyMessage(0);
			}
		});

		btnSlidingGraph.startAnimation(animationSlideup);
		llStationDetail.startAnimation(animationSlideup);
	}

	/**
	 * If the panel is open, it slides down; otherwise it slides up only when some group is
	 * expanded. With an empty list, nothing happens.
	 */
	public void onItemClick(View v) {
		if (v.getId() == R.id.btnSlidingGraph) {

			for (int i = 0; i < elStations.getCount(); i++) {
				if (llStationDetail.getVisibility() == View.VISIBLE) {
					llStationDetail.setAnimation(animationSlideup);
					btnSlidingGraph.setAnimation(animationSlideup);

					SlideToDown();
				} else {
					if (elStations.isGroupExpanded(i)) {
						llStationDetail.setAnimation(animationSlideup);
						btnSlidingGraph.setAnimation(animationSlideup);
						if (txtSName != null
								&& txtSName.getText().toString().trim()
										.length() == 0) {
						}
						SlideToAbove();
						break;
					}
				}
			}
		}
	}

	/**
	 * Switches the panel from station info to the graph section and removes "#...#" tokens from
	 * the sensor name; for example, "Rain #mm# total" becomes "Rain  total".
	 */
	private void EnableGraphInfo(final String sensorname) {
		if (llStationDetail.getVisibility() == View.GONE) {
			SlideToAbove();
		}
		llStationInfo.setVisibility(View.GONE);
		llSSensorGraph.setVisibility(View.VISIBLE);
		txtDetailTitle.setText("" + getString(R.string.str_graph));
		txtSensorName.setText(""+sensorname.replaceAll("#\\w*#", ""));

	}

	/**
	 * tvOneDay is null until initGraphFilters has run once, so the reset is skipped before the
	 * first sensor click.
	 */
	private void resetButtons() {
		if (tvOneDay != null) {
			tvOneDay.setSelected(true);
			tvTwoDay.setSelected(false);
			tvThreeDay.setSelected(false);
			tvFiveDay.setSelected(false);
			tvWeek.setSelected(false);
			tvTwoWeek.setSelected(false);
		}
	}

	/**
	 * Each range button selects itself, deselects the others, stores the range code and requests
	 * that range. The date text opens the date picker, then the time picker, and then loads live
	 * images.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivHeaderBack:
			finish();
			break;

		case R.id.ivHeaderLogout:
			if (Connectivity.isConnected(StationActivity.this)) {
				Intent intent = new Intent(StationActivity.this,
						StationsSettingActivity.class);
				// Request code 5 is the one onActivityResult reacts to.
				startActivityForResult(intent, 5);
			} else {
				Toast.makeText(StationActivity.this,
						"" + getString(R.string.str_no_internet),
						Toast.LENGTH_LONG).show();
			}

			break;

		case R.id.tvOneDay:
			tvOneDay.setSelected(true);
			tvTwoDay.setSelected(false);
			tvThreeDay.setSelected(false);
			tvFiveDay.setSelected(false);
			tvWeek.setSelected(false);
			tvTwoWeek.setSelected(false);
			selectedType = "1D";

			callGraphDataService(siteId, "1D");

			break;
		case R.id.tvTwoDay:
			tvOneDay.setSelected(false);
			tvTwoDay.setSelected(true);
			tvThreeDay.setSelected(false);
			tvFiveDay.setSelected(false);
			tvWeek.setSelected(false);
			tvTwoWeek.setSelected(false);
			selectedType = "2D";

			callGraphDataService(siteId, "2D");

			break;
		case R.id.tvThreeDay:
			tvOneDay.setSelected(false);
			tvTwoDay.setSelected(false);
			tvThreeDay.setSelected(true);
			tvFiveDay.setSelected(false);
			tvWeek.setSelected(false);
			tvTwoWeek.setSelected(false);
			selectedType = "3D";

			callGraphDataService(siteId, "3D");
			break;

		case R.id.tvFiveDay:
			tvOneDay.setSelected(false);
			tvTwoDay.setSelected(false);
			tvThreeDay.setSelected(false);
			tvFiveDay.setSelected(true);
			tvWeek.setSelected(false);
			tvTwoWeek.setSelected(false);
			selectedType = "5D";
			callGraphDataService(siteId, "5D");

			break;

		case R.id.tvWeek:
			tvOneDay.setSelected(false);
			tvTwoDay.setSelected(false);
			tvThreeDay.setSelected(false);
			tvFiveDay.setSelected(false);
			tvWeek.setSelected(true);
			tvTwoWeek.setSelected(false);
			selectedType = "WK";
			callGraphDataService(siteId, "WK");
			break;

		case R.id.tvTwoWeek:
			tvOneDay.setSelected(false);
			tvTwoDay.setSelected(false);
			tvThreeDay.setSelected(false);
			tvFiveDay.setSelected(false);
			tvWeek.setSelected(false);
			tvTwoWeek.setSelected(true);
			selectedType = "2WK";
			callGraphDataService(siteId, "2WK");
			break;

		case R.id.txtSelectedStationDate:
			openDatePicker();
			break;
		default:
			break;
		}
	}

	/**
	 * Cancelling the timer stops further refreshes from running after the activity is gone; the
	 * location client is disconnected and its callback dropped.
	 */
	@Override
	protected void onDestroy() {

		timer.cancel();
		btnSlidingGraph.clearAnimation();
		llStationDetail.clearAnimation();
		
		googleLocation.googleClientDisConnect();
		googleLocation.setGoogleLocationCallback(null);

		super.onDestroy();
	}

	/**
	 * The first run and each repeat come every 300000 ms, which is five minutes. The timer thread
	 * only posts to the UI thread, and a refresh runs only for an expanded, clicked group while no
	 * dialog is showing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		timer.cancel();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							if (elStations.isGroupExpanded(groupClicked)
									&& isGroupClicked
									&& (proDialog == null || !proDialog.isShowing())) {
								// The flag must be set before getGroupExpandData, so
								// ShowProgressDialog skips the dialog and the handler skips
								// rebuilding the panel.
								isReloded = true;
								getGroupExpandData();
							}
						} catch (Exception ex) {
							Log.e("TEST", "" + ex);
						}
					}
				});
			}

		}, 1000 * 60 * 5, 1000 * 60 * 5);

	}

	/**
	 * Builds the graph and report pager for the selected sensor. The sort state carries over from
	 * earlier toggles, and a row of dots has one per page, tagged with its page index. Page 0 is
	 * the graph; other pages are reports and show the sort control.
	 */
	private void setDymanicPager(final HashMap<Integer, GraphDataBean> map) {
		ivSorting.setBackgroundResource(R.drawable.ic_descending);
		pagerAdapter = null;
		pagerAdapter = new GraphPagerAdapter(StationActivity.this,
				map.get(currentSelectedSensor));
		viewPager.setAdapter(pagerAdapter);
		((GraphPagerAdapter) pagerAdapter).sorting(isAsc);
		rlSorting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isAsc = !isAsc;
				((GraphPagerAdapter) pagerAdapter).sorting(isAsc);
				if (isAsc) {
					ivSorting.setBackgroundResource(R.drawable.ic_ascending);
				} else {
					ivSorting.setBackgroundResource(R.drawable.ic_descending);
				}
			}
		});

		if (llDots != null) {
			llDots.removeAllViews();
		}
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Dots are found by their Integer tag, which findViewWithTag matches with equals,
				// so the boxed position finds the dot added in the loop below.
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					if (i != position) {
						ImageView imageView = (ImageView) llDots
								.findViewWithTag(i);
						imageView.setSelected(false);
					}
				}
				ImageView imageView = (ImageView) llDots
						.findViewWithTag(position);
				imageView.setSelected(true);
				if (position == 0) {
					txtDetailTitle.setText(R.string.graph);
					rlSorting.setVisibility(View.GONE);
					Preferences.setSelectedDetailView(true);
				} else {
					txtDetailTitle.setText(R.string.report);
					rlSorting.setVisibility(View.VISIBLE);
					Preferences.setSelectedDetailView(false);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			ImageButton imgBtn = new ImageButton(this);
			imgBtn.setTag(i);
			imgBtn.setImageResource(R.drawable.dot_selector);
			imgBtn.setBackgroundResource(0);
			imgBtn.setPadding(5, 5, 5, 5);
			// Each dot is 20 by 20 pixels with 5 pixels of padding.
			imgBtn.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
			if (i == 0) {
				imgBtn.setSelected(true);
			}
			llDots.addView(imgBtn);
		}
		// The starting page comes from the stored graph or report choice.
		if (Preferences.isSelectedGraph()) {
			viewPager.setCurrentItem(0);
		} else {
			viewPager.setCurrentItem(1);
		}
	}

	/**
	 * Builds the station-info pager around the shared live-image list and fills in a default date.
	 * The date text is shown only on page 2, where the title becomes the live-images text.
	 */
	private void setDymanicPager(final StationSensorDataBean stInfo) {
		pagerAdapter = null;
		pagerAdapter = new StationInfoPagerAdapter(StationActivity.this,
				stInfo, liveImageList);
		vpPager = (ViewPager) findViewById(R.id.vpStationInfo);
		vpPager.setAdapter(pagerAdapter);
		setCurrentDateTime();
		txtSelectedStationDate.setVisibility(View.GONE);
		// This local row of dots belongs to the info pager and hides the graph pager's field of
		// the same name.
		final LinearLayout llDots = (LinearLayout) findViewById(R.id.llInfoDots);
		vpPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					if (i != position) {
						ImageView imageView = (ImageView) llDots
								.findViewWithTag(i);
						imageView.setSelected(false);
					}
				}
				if(position==2){
					txtSelectedStation.setText(R.string.live_images_text);
					txtSelectedStationDate.setVisibility(View.VISIBLE);
				} else {
					txtSelectedStation.setText(""+stName.replaceAll("#\\w*#", ""));
					txtSelectedStationDate.setVisibility(View.GONE);
				}
				ImageView imageView = (ImageView) llDots
						.findViewWithTag(position);
				imageView.setSelected(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		if (llDots != null) {
			llDots.removeAllViews();
		}
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			ImageButton imgBtn = new ImageButton(this);
			imgBtn.setTag(i);
			imgBtn.setImageResource(R.drawable.dot_selector);
			imgBtn.setBackgroundResource(0);
			imgBtn.setPadding(5, 5, 5, 5);
			imgBtn.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
			if (i == 0) {
				imgBtn.setSelected(true);
			}
			llDots.addView(imgBtn);
		}
	}

	/**
	 * Acts only when a bean is given: it opens the panel if hidden, drops any graph data and shows
	 * the station pages. A name stored earlier in stName takes priority over stationName.
	 */
	@Override
	public void callBackStationClick(String stationName, StationSensorDataBean stInfo) {
		if(stInfo!=null){
			if (llStationDetail.getVisibility() == View.GONE) {
				SlideToAbove();
			}
			graphDataBeanList = null;
			setDymanicPager(stInfo);
			llSSensorGraph.setVisibility(View.GONE);
			llStationInfo.setVisibility(View.VISIBLE);
			txtDetailTitle.setText(""+getString(R.string.str_station));
			if(stName.equalsIgnoreCase("")){
				stName=stationName;
			}
			txtSelectedStation.setText(""+stName.replaceAll("#\\w*#", ""));
		}
		
	}

	/**
	 * The order of steps matters: the graph section is shown, the sensor is stored, and the
	 * asynchronous request starts before initGraphFilters. The response is handled on the main
	 * thread after this method returns, by which time tvExpand has been looked up.
	 */
	@Override
	public void callBackSensorClick(String sensorName, StationBean sEntity) {
		EnableGraphInfo(sensorName);
		currentSelectedSensor = sEntity.getStationId();
		selectedType = "1D";
		callGraphDataService(siteId, "1D");
		initGraphFilters();
		resetButtons();
	}

	/**
	 * Handles the station-list response only when it succeeded; any failure leaves the screen
	 * empty. The list is built, the first group is expanded, and the chain starts for the first
	 * station. An empty list throws on get(0), which the catch absorbs.
	 */
	@Override
	public void onTaskComplete(ServiceResponse response, String from) {
		try {

			if (response != null
					&& response.getResponseExceptionType() == ResponseExceptionType.NONE) {
				if (from.equalsIgnoreCase(WSUtils.GET_STATION_SENSOR_DATA_URL)) {
					alListData = JSONParser.parseStationSensorData(response
							.getData().toString());
					setListData();
					ssExpandAdapter = new StationSensorExpandableListAdapter(
							StationActivity.this, parentItems, childItems, true);
					ssExpandAdapter.setInflater(
							(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
							StationActivity.this);
					elStations.setAdapter(ssExpandAdapter);
					elStations.expandGroup(0);
					isGroupClicked = true;
					callBackStationClick(parentItems.get(0).getStationName(), null);
					// stName is not set here, so callBackStationClick later takes the name from
					// the station bean.
					siteId = parentItems.get(0).getStationId();
					ShowProgressDialog(OperationType.LOADSTATIONINFO);

				} else if (from.equalsIgnoreCase(WSUtils.GET_GRAPH_DATA_URL)) {

					if (graphDataBeanList != null) {
						graphDataBeanList.clear();
						graphDataBeanList = null;
					}
					graphDataBeanList = JSONParser.parseGraphData(response
							.getData().toString(), null);

					// This branch parses graph data without a limit array, unlike the chart
					// request's own listener.
					if (graphDataBeanList != null && childItems.size() > 0) {
						setDymanicPager(graphDataBeanList);
						if (graphDataBeanList.containsKey(currentSelectedSensor)
								&& graphDataBeanList.get(currentSelectedSensor)
										.getAlDateTime() != null
								&& graphDataBeanList.get(currentSelectedSensor)
										.getAlDateTime().size() > 0) {
							tvExpand.setVisibility(View.VISIBLE);
						} else {
							tvExpand.setVisibility(View.GONE);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Creates the non-cancelable spinner on first use, and shows it unless this is a silent timer
	 * refresh. Every call starts a new ProgressThread for the given step.
	 */
	public void ShowProgressDialog(OperationType operationType) {
		if (proDialog == null) {
			proDialog = new ProgressDialog(StationActivity.this);
			proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			proDialog.setCancelable(false);
			proDialog.setMessage(getString(R.string.please_wait));
		}
		if (!isReloded) {
			proDialog.show();
		}
		// The thread reads siteId, groupId, endDateM and endTimeM when it runs, so callers must
		// set them before calling this method.
		progressThread = new ProgressThread(responseHandler, operationType);
		progressThread.setState(ProgressThread.STATE_RUNNING);
		progressThread.start();
	}

	/**
	 * Runs one blocking request for its step on its own thread, stores the result in
	 * serviceResponse, and sends responseHandler a message whose bundle names the step. Any
	 * exception sets the response to null, and the message is sent in every case.
	 */
	public class ProgressThread extends Thread {
		// Class constants defining state of the thread
		public static final int STATE_DONE = 0;
		public static final int STATE_RUNNING = 1;

		// Handler of the parent Activity
		Handler mHandler;
		// Operation Type
		OperationType mOperationType;
		int total;

		int mState;

		// We have to pass the handler from the parent
		public ProgressThread(Handler h, OperationType OperationType) {
			mHandler = h;
			mOperationType = OperationType;
		}

		/**
		 * Looper.prepare gives this worker thread a Looper; loop() is never called, so run ends
		 * once the message is sent.
		 */
		@Override
		public void run() {
			Looper.prepare();
			// The method of setting the state message and other information
			// used to update the dialog status
			Message msg = mHandler.obtainMessage();
			// the data that we pass and can further access
			Bundle b = new Bundle();
			// A null step becomes NONE, which the handler treats as the last step and closes the
			// dialog.
			if (mOperationType == null) {
				mOperationType = OperationType.NONE;
			}
			switch (mOperationType) {
			case LOADSTATIONINFO:
				b.putInt("OperationType",
						OperationType.LOADSTATIONINFO.ordinal());
				try {

					int clientId = Preferences.getUserDetail().getClientId();
					APIRequest request;
					request = new APIRequest(
							WSUtils.GET_STATION_DATA_URL + "?"
									+ WSUtils.PARM_LOGIN_ID + "=" + clientId
									+ "&siteId=" + siteId + "&groupid="
									+ groupId + "&dbserver="
									+ Preferences.getDbServer());
					request.setRequestMethod(RequestMethod.GET);
					// The response is written here on the worker thread and read on the main
					// thread only after the message below is delivered.
					serviceResponse = request.execute(StationActivity.this);

				} catch (Exception e) {
					e.printStackTrace();
					serviceResponse = null;
				}
				break;
			case LOADSENSORDATA:
				b.putInt("OperationType",
						OperationType.LOADSENSORDATA.ordinal());
				try {

					int clientId = Preferences.getUserDetail().getClientId();
					APIRequest request;
					request = new APIRequest(
							WSUtils.GET_SENSOR_DATA_URL + "?"
									+ WSUtils.PARM_LOGIN_ID + "=" + clientId
									+ "&siteId=" + siteId + "&groupid="
									+ groupId + "&dbserver="
									+ Preferences.getDbServer());
					request.setRequestMethod(RequestMethod.GET);
					serviceResponse = request.execute(StationActivity.this);

				} catch (Exception e) {
					e.printStackTrace();
					serviceResponse = null;
				}
				break;
			case LOADLIVEIMAGES:
				b.putInt("OperationType",
						OperationType.LOADLIVEIMAGES.ordinal());
				try {
					String baseUrl="";
					baseUrl=Utility.getAppPrefString(StationActivity.this, "hydra_base_url");
					APIRequest request;
					// End date and time are joined with an encoded space, and seconds are
					// appended. For example, time 07:05 is sent as 07:05:00 after the date. The
					// site is the clicked station, and the base URL comes from
					// the stored "hydra_base_url" preference.
					request = new APIRequest(
							baseUrl + WSUtils.GET_LIVE_IMAGE_DATA_URL + "?siteName="
									+ clickedStation().getMediumId()
									+ "&"
									+ WSUtils.PARM_END_DATE
									+ "="
									+ endDateM
									+ "%20"
									+ endTimeM
									+ ":00&"
									+ WSUtils.PARM_DB_SERVER
									+"="+Preferences.getDbServer());
					request.setRequestMethod(RequestMethod.GET);
					serviceResponse = request.execute(StationActivity.this);

				} catch (Exception e) {
					e.printStackTrace();
					serviceResponse = null;
				}
				break;
			default:
				b.putInt("OperationType", OperationType.NONE.ordinal());
				break;
			}
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

		void setState(int state) {
			mState = state;
		}
	}

	/**
	 * Fades the pressed view and restores it on release or cancel. Returning false lets the click
	 * listener still receive the tap.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.startAnimation(AppConstant.decreaseAlpha());
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			view.startAnimation(AppConstant.increaseAlpha());
			break;
		}
		return false;
	}

	@Override
	public void updateLocationListner(double latitude, double longitude) {
		currentLatitude = latitude;
		currentLongitude = longitude;
	}

	public double getCurrentLongitude() {
		return currentLongitude;
	}

	public double getCurrentLatitude() {
		return currentLatitude;
	}

	/**
	 * Fills the live-image date and time with the current moment in the user's stored time zone,
	 * or the device zone if that lookup fails, but only while no date is set. Parts are
	 * zero-padded, so 9:07 becomes "09" and "07".
	 */
	private void setCurrentDateTime() {
		if (endDateM == null || endDateM.equalsIgnoreCase("")) {
			TimeZone currentTimeZone = TimeZone.getDefault();
			try {
				currentTimeZone = TimeZone.getTimeZone(Preferences
						.getUserDetail().getTimeZone());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Calendar c = Calendar.getInstance(currentTimeZone);
			year1 = String.valueOf(c.get(Calendar.YEAR));
			month1 = String.valueOf(c.get(Calendar.MONTH) + 1);
			day1 = String.valueOf(c.get(Calendar.DAY_OF_MONTH));

			hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
			minute = String.valueOf(c.get(Calendar.MINUTE));

			if (Integer.parseInt(hour) < 10) {
				hour = ("0" + hour);
			} else {
				hour = (String.valueOf(hour));
			}

			if (Integer.parseInt(minute) < 10) {
				minute = ("0" + minute);
			} else {
				minute = (String.valueOf(minute));
			}
			endDateM = DateUtils.getDateMMDDYYYY(Integer.parseInt(day1),
					Integer.parseInt(month1), Integer.parseInt(year1));
			endTimeM = hour + ":" + minute;

			txtSelectedStationDate.setText(endDateM + " " + endTimeM);
		}
	}

	/**
	 * Opens on the date already chosen, or on today when none is set. Dates after now cannot be
	 * picked, and the dialog cannot be dismissed by tapping outside it.
	 */
	private void openDatePicker() {
		int mYear;
		int mMonth;
		int mDay;
		if (endDateM.length() > 0) {
			// Expects endDateM to be slash-separated as month/day/year. Index 0 is read as the
			// month (one-based there, zero-based for the picker) and index 2 as the year.
			String[] saved_date_array = endDateM.split("/");
			mMonth = Integer.parseInt(saved_date_array[0]) - 1;
			mDay = Integer.parseInt(saved_date_array[1]);
			mYear = Integer.parseInt(saved_date_array[2]);
		} else {
			Calendar c = Calendar.getInstance(TimeZone.getDefault());
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
		}
		final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				0, datePickerListener, mYear,
				mMonth, mDay);
		datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		datePickerDialog.setCancelable(false);
		datePickerDialog.setTitle(getString(R.string.select_date));
		datePickerDialog.show();
	}

	/**
	 * Opens on the saved time, or on the current time, in 12-hour display mode.
	 */
	private void openTimePicker() {

		int mHour;
		int mMinute;

		if (endTimeM.length() > 0) {
			String[] saved_date_array = endTimeM.split(":");
			mHour = Integer.parseInt(saved_date_array[0]);
			mMinute = Integer.parseInt(saved_date_array[1]);
		} else {
			Calendar c = Calendar.getInstance(TimeZone.getDefault());
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);
		}
		final TimePickerDialog timePickerDialog = new TimePickerDialog(this,
				0, timePickerListener, mHour,
				mMinute, false);
		timePickerDialog.setCancelable(false);
		timePickerDialog.setTitle(getString(R.string.select_time));
		timePickerDialog.show();
		// Cancelling the time picker still loads live images, using the newly picked date and the
		// earlier time.
		timePickerDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				ShowProgressDialog(OperationType.LOADLIVEIMAGES);
				isFromDate = true;
			}
		});
	}
}
