/*
 * Shows a list of alarms fetched from a server, in either current mode or historical mode, where
 * the period is a preset picked from a popup or a custom from/to range set with date and time
 * pickers. Every load goes through ShowProgressDialog, which shows a spinner, records the
 * operation and starts a ProgressThread. That thread sends a GET request with the group, user,
 * admin and database-server parameters, plus the period bounds in historical mode, and then posts
 * a Message to responseHandler. The handler parses the JSON into AlarmBean rows, fills the list or
 * shows the no-record text, and closes the spinner. The UI thread writes selectedStartDate and
 * selectedEndDate before each thread starts, and the thread reads them. Tapping a row opens
 * AlarmDetailActivity for that alarm.
 */
package com.alnenex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alnenex.Util.Utility;
import com.alnenex.adapter.AlarmAdapter;
import com.alnenex.bean.AlarmBean;
import com.alnenex.common.AppConstant;
import com.alnenex.common.Preferences;
import com.alnenex.services.utils.JSONParser;
import com.alnenex.services.utils.WSUtils;
import com.galrorio.library.APIRequest;
import com.galrorio.library.ServiceResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AlarmActivity extends Activity implements OnClickListener
{

	/**
	 * Minute-precision pattern used both for the text shown in the from/to fields and for the
	 * period bounds sent to the server, so a pick of 2:05 pm appears with hour field 14 and minute
	 * field 05.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Day-only pattern; callers append a midnight time of their own to mark the start of a period.
	 */
	SimpleDateFormat spStart = new SimpleDateFormat("yyyy-MM-dd");
	private ListView lstAlarm;
	private ArrayList<AlarmBean> alarmList;
	private ImageView ivHeaderBack;
	private ImageView ivHeaderLogout;
	private ToggleButton swControl;
	private LinearLayout lnrHistoricalSelection;
	private TextView txtHistorical;
	private TextView txtCurrent;
	/**
	 * Set from the launching intent in onCreate or from onNewIntent; when true, onResume clears
	 * every notification of the app.
	 */
	private boolean isFromNotification;
	private TextView txtNoRecord;

	// custom dialog
	private String selectedStartDate;
	/**
	 * Bounds sent as the "from" and "to" parameters of a historical load; they are written on the
	 * UI thread before the thread starts, and the thread reads them.
	 */
	private String selectedEndDate;
	private EditText edtFrom;
	private EditText edtTo;
	private ImageButton imgBtnFrom;
	private ImageButton imgBtnTo;
	private Button btnView;
	/**
	 * Raw values of the last "from" pick; the month is zero-based, as DatePicker returns it.
	 */
	private int fromyear;
	private int frommonth;
	private int fromday;
	private int fromhours;
	private int fromminuts;
	private int toyear;
	private int tomonth;
	private int today;
	private int tohours;
	private int tominuts;
	/**
	 * Both stay null until the matching picker's Set button is pressed; the View button compares
	 * them.
	 */
	private Calendar fromDate;
	private Calendar toDate;

	private LinearLayout lnrCustomView;
	/**
	 * Period labels from resources; genrateData acts on indexes 0 to 4, and the popup treats
	 * position 5 as the custom range.
	 */
	private String[] arrHisotrical;
	private TextView txtSelectionPeriod;
	/**
	 * Mirrors the toggle state and is passed to the detail screen.
	 */
	private boolean isHistorical;

	// Progress
	private ProgressDialog proDialog;
	/**
	 * The most recently started loader; the handler compares each reply against it, so replies
	 * from threads that were replaced are dropped.
	 */
	private ProgressThread progressThread;

	private ServiceResponse serviceResponse;
	/**
	 * Only the ordinal travels to the handler, stored in the Message bundle under "OperationType".
	 */
	private enum OperationType
	{
		NONE, LOADCURRENTALARM, LOADHISTORICALALARM
	}
	/**
	 * Remembered so that onResume can run the same load again.
	 */
	private OperationType lastOType;
	/**
	 * Handler for waiting response from thread
	 */
	Handler responseHandler = new Handler()
	{
		// Runs on the main thread, because the Handler is created while the activity is being
		// built, so it can touch views directly.
		public void handleMessage(Message msg)
		{

			// Drops stale replies, e.g. when onResume has started a new thread before the one from
			// onCreate finished.
			if (msg.obj != progressThread)
				return;
			serviceResponse = progressThread.mResponse;

			// Counts as a success only when the reply is for an alarm load, the response is
			// non-null and its exception type is NONE.
			if ((msg.getData().getInt("OperationType") == OperationType.LOADCURRENTALARM.ordinal() || msg.getData().getInt("OperationType") == OperationType.LOADHISTORICALALARM.ordinal())
					&& serviceResponse != null && serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE)
			{
				alarmList = JSONParser.parseAlarm(serviceResponse.getData().toString());

				// A null or empty parse result falls into the no-record branch instead of showing
				// an empty list.
				if (alarmList != null && alarmList.size() > 0)
				{
					lstAlarm.setVisibility(View.VISIBLE);
					AlarmAdapter alaramAdapter = new AlarmAdapter(AlarmActivity.this, 0, alarmList);
					lstAlarm.setAdapter(alaramAdapter);
					txtNoRecord.setVisibility(View.GONE);
				}
				else
				{
					lstAlarm.setVisibility(View.GONE);
					txtNoRecord.setVisibility(View.VISIBLE);
				}

			}
			else if (msg.getData().getInt("OperationType") == OperationType.LOADCURRENTALARM.ordinal() || msg.getData().getInt("OperationType") == OperationType.LOADHISTORICALALARM.ordinal())
			{
				lstAlarm.setVisibility(View.GONE);
				txtNoRecord.setVisibility(View.GONE);
				Toast.makeText(AlarmActivity.this, "Unable to load alarms", Toast.LENGTH_LONG).show();
			}

			// The field is cleared so that the next ShowProgressDialog builds a fresh spinner
			// instead of reusing a dismissed one.
			if (proDialog != null)
			{
				if (proDialog.isShowing())
				{
					proDialog.dismiss();
					proDialog = null;
				}
			}

		}// handleMessage
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_layout);

		// Starts the first load before the views are looked up; this works because the reply is
		// handled on the main looper only after onCreate has returned.
		ShowProgressDialog(OperationType.LOADCURRENTALARM);

		lstAlarm = (ListView)findViewById(R.id.lstAlarm);

		if (getIntent().getExtras() != null)
			isFromNotification = getIntent().getExtras().getBoolean("isFromNotification", false);

		findViewById(R.id.ivHeaderAdd).setVisibility(View.GONE);
		findViewById(R.id.ivHeaderChecked).setVisibility(View.GONE);

		ivHeaderBack = (ImageView)findViewById(R.id.ivHeaderBack);
		ivHeaderBack.setVisibility(View.VISIBLE);
		ivHeaderBack.setOnClickListener(this);

		ivHeaderLogout = (ImageView)findViewById(R.id.ivHeaderLogout);
		ivHeaderLogout.setOnClickListener(this);

		txtNoRecord = (TextView)findViewById(R.id.txtNoRecord);
		txtCurrent = (TextView)findViewById(R.id.txtCurrent);
		txtHistorical = (TextView)findViewById(R.id.txtHistorical);
		txtSelectionPeriod = (TextView)findViewById(R.id.txtSelectionPeriod);

		// Default label that matches the preset the toggle loads first, arrHisotrical[0].
		txtSelectionPeriod.setText(getString(R.string.last_two_days));

		lnrHistoricalSelection = (LinearLayout)findViewById(R.id.lnrHistoricalSelection);
		lnrHistoricalSelection.setOnClickListener(this);

		lnrCustomView = (LinearLayout)findViewById(R.id.lnrCustomView);
		edtFrom = (EditText)findViewById(R.id.edtFrom);
		edtTo = (EditText)findViewById(R.id.edtTo);
		imgBtnFrom = (ImageButton)findViewById(R.id.imgBtnFrom);
		imgBtnFrom.setOnClickListener(this);
		imgBtnTo = (ImageButton)findViewById(R.id.imgBtnTo);
		imgBtnTo.setOnClickListener(this);
		btnView = (Button)findViewById(R.id.btnView);
		btnView.setOnClickListener(this);

		arrHisotrical = getResources().getStringArray(R.array.arr_historical_selection);

		swControl = (ToggleButton)findViewById(R.id.toggleBtnControl);

		// Checked means historical mode: it highlights the Historical label and loads the first
		// preset. Unchecked hides the custom panel and reloads current alarms.
		swControl.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				isHistorical = isChecked;

				if (isChecked)
				{
					txtHistorical.setTextColor(getResources().getColor(R.color.blue));
					txtCurrent.setTextColor(Color.BLACK);
					lnrHistoricalSelection.setVisibility(View.VISIBLE);
					txtSelectionPeriod.setText(getString(R.string.last_two_days));
					genrateData(arrHisotrical[0]);
				}
				else
				{
					lnrCustomView.setVisibility(View.GONE);
					txtHistorical.setTextColor(Color.BLACK);
					// INVISIBLE rather than GONE keeps the selector's space in the layout, so the
					// list does not shift when modes change.
					lnrHistoricalSelection.setVisibility(View.INVISIBLE);
					txtCurrent.setTextColor(getResources().getColor(R.color.blue));
					ShowProgressDialog(OperationType.LOADCURRENTALARM);
				}

			}
		});

		lstAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// Passes the sensor and source ids, plus the alarm's start and end times, as the range
			// for the detail screen.
			public void onItemClick(AdapterView<?> parant, View view, int position, long id)
			{
				AlarmBean bean = (AlarmBean)parant.getItemAtPosition(position);
				Intent detIntent = new Intent(AlarmActivity.this, AlarmDetailActivity.class);
				detIntent.putExtra("SensorId", bean.getSensorId());
				detIntent.putExtra("SourceId", bean.getSourceId());
				detIntent.putExtra("From", bean.getAssertTime());
				detIntent.putExtra("To", bean.getEndTime());
				detIntent.putExtra("isHistorical", isHistorical);

				// Sets isCurrentData as follows: true in historical mode when the alarm has no end
				// time, false in historical mode when it has one, and always true in current mode.
				if (swControl.isChecked() && bean.getEndTime().equals(""))
				{
					detIntent.putExtra("isCurrentData", true);
				}
				else if (swControl.isChecked())
				{
					detIntent.putExtra("isCurrentData", false);
				}
				else
				{
					detIntent.putExtra("isCurrentData", true);
				}

				startActivity(detIntent);
			}
		});

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (isFromNotification)
		{
			// Clears every notification of the app once the user has arrived from one.
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		}
		// Re-runs the last load on every resume; on first launch this starts a second current load
		// after onCreate's, and only the newer thread's reply is applied.
		ShowProgressDialog(lastOType);
	}

	@Override
	protected void onDestroy()
	{
		// Dismisses the spinner before the window goes away so that no dialog stays attached to a
		// destroyed activity.
		if (proDialog != null && proDialog.isShowing())
		{
			proDialog.dismiss();
		}
		proDialog = null;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Only updates the flag; the onResume that follows acts on it.
		if (intent != null)
			isFromNotification = intent.getBooleanExtra("isFromNotification", false);
	}

	/**
	 * Sets the start and end dates for the selected period and loads the historical alarms
	 */
	private void genrateData(String period)
	{
		// Works on a java.util.Date, and setDate lets the day roll over, so on day 1 of a month
		// going back 2 days gives day -1, which normalizes to the second-to-last day of the
		// previous month.
		Date currentCuldate = new Date();

		// Index 0 goes back 2 days and index 1 goes back 5 days from now; indexes 2, 3 and 4 start
		// at the first day of the current week, month and year. In every case the end bound is
		// now.
		if (period.equalsIgnoreCase(arrHisotrical[0]))
		{
			selectedEndDate = sp.format(currentCuldate);
			currentCuldate.setDate(currentCuldate.getDate() - 2);
			selectedStartDate = sp.format(currentCuldate);
		}
		else if (period.equalsIgnoreCase(arrHisotrical[1]))
		{
			selectedEndDate = sp.format(currentCuldate);
			currentCuldate.setDate(currentCuldate.getDate() - 5);
			selectedStartDate = sp.format(currentCuldate);
		}
		else if (period.equalsIgnoreCase(arrHisotrical[2]))
		{
			selectedEndDate = sp.format(currentCuldate);

			Calendar cal = Calendar.getInstance();
			// Moves back to the locale's first weekday within the current week, e.g. from a
			// Wednesday to that week's Sunday when weeks start on Sunday.
			cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
			// The start bound is the day part followed by " 00:00:00", so it carries seconds while
			// the end bound, formatted with sp, stops at minutes.
			selectedStartDate = spStart.format(cal.getTimeInMillis()) + " 00:00:00";
		}
		else if (period.equalsIgnoreCase(arrHisotrical[3]))
		{
			selectedEndDate = sp.format(currentCuldate);

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DATE, 1);
			selectedStartDate = spStart.format(cal.getTimeInMillis()) + " 00:00:00";
		}
		else if (period.equalsIgnoreCase(arrHisotrical[4]))
		{
			selectedEndDate = sp.format(currentCuldate);

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_YEAR, 1);
			selectedStartDate = spStart.format(cal.getTimeInMillis()) + " 00:00:00";
		}
		// A label that matches none of the five presets leaves the previous bounds in place and
		// still starts a historical load.
		ShowProgressDialog(OperationType.LOADHISTORICALALARM);
	}

	/**
	 * Reuses a spinner that is still open, or otherwise shows a new one the user cannot cancel,
	 * then always starts a new loader thread for the given operation.
	 */
	public void ShowProgressDialog(OperationType oType)
	{
		if (proDialog == null)
		{
			proDialog = new ProgressDialog(this);
			proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			proDialog.setCancelable(false);
			proDialog.setMessage(getString(R.string.please_wait));
			proDialog.show();
		}
		lastOType = oType;

		// Replacing the field makes any thread still running stale in responseHandler's eyes.
		progressThread = new ProgressThread(responseHandler, oType);

		// Only stores the state value on the thread; run does not read it.
		progressThread.setState(ProgressThread.STATE_RUNNING);
		progressThread.start();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnView:
				// Checks run in this order: the from text is non-empty, the to text is non-empty,
				// and toDate is strictly later than fromDate; equal instants are rejected with the
				// same toast as a reversed range.
				if (edtFrom.getText().toString().trim().length() > 0)
				{
					if (edtTo.getText().toString().trim().length() > 0)
					{
						if (toDate.compareTo(fromDate) > 0)
						{
							// The field texts are sent unchanged, already in sp's minute-precision
							// format.
							selectedEndDate = edtTo.getText().toString();
							selectedStartDate = edtFrom.getText().toString();
							ShowProgressDialog(OperationType.LOADHISTORICALALARM);
						}
						else
						{
							Toast.makeText(this, getString(R.string.txt_from_date_grater_to_date), Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(this, getString(R.string.txt_enter_to_date_and_time), Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, getString(R.string.txt_enter_from_date_and_time), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.imgBtnFrom:
				showDateTimePickerFrom();
				break;
			case R.id.imgBtnTo:
				showDateTimePickerTo();
				break;
			case R.id.lnrHistoricalSelection:
				OpenPopupWindowUser(v);
				break;
			case R.id.ivHeaderBack:
				finish();
				break;
			case R.id.ivHeaderLogout:
				// Asks for confirmation first; positiveClick performs the logout and negativeClick
				// just closes the dialog.
				AppConstant.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.str_logout_message), getString(R.string.str_ok),
						getString(R.string.str_cancel), positiveClick, negativeClick);
				break;
			default:
				break;
		}
	}

	/**
	 * Positive button dialog listener
	 */
	DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			try
			{
				// Clears the login flag, the user id and the user detail, and resets the stored
				// base URL before telling WSUtils to reread it.
				Preferences.setLogin(false);
				Preferences.setUserId(0);
				Preferences.setUserDetail(null);
				Utility.writeSharedPreferences(AlarmActivity.this, "hydra_base_url", "http://www.service-host.example/TempestWebServiceDesignTest/resources/");
				WSUtils.isBaseURLChanged(AlarmActivity.this);
				Intent loginintent = new Intent(AlarmActivity.this, LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK removes every activity of the task, so Back
				// cannot return to this screen after logout.
				loginintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(loginintent);
				finish();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Negative button dialog listener
	 */
	DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	};

	private void showDateTimePickerFrom()
	{
		final Dialog datetimePickerFrom = new Dialog(this);
		datetimePickerFrom.setContentView(R.layout.dialog_datetime);
		datetimePickerFrom.setTitle("Select Date & Time");

		Button btnSet = (Button)datetimePickerFrom.findViewById(R.id.btnSet);
		Button btnCancel = (Button)datetimePickerFrom.findViewById(R.id.btnCancel);

		final TimePicker tpTime = (TimePicker)datetimePickerFrom.findViewById(R.id.tpTime);
		final DatePicker dpDate = (DatePicker)datetimePickerFrom.findViewById(R.id.dpDate);

		// The picker shows a 12-hour clock, but getCurrentHour still returns 0 to 23, which is
		// what HOUR_OF_DAY expects.
		tpTime.setIs24HourView(false);

		btnSet.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{

				fromday = dpDate.getDayOfMonth();
				frommonth = dpDate.getMonth();
				fromyear = dpDate.getYear();

				fromhours = tpTime.getCurrentHour();
				fromminuts = tpTime.getCurrentMinute();

				// Starts from the current instant and overwrites only the date, hour and minute;
				// seconds and milliseconds keep the values of the moment of picking, and the later
				// compareTo includes them.
				fromDate = Calendar.getInstance();
				fromDate.set(Calendar.YEAR, fromyear);
				fromDate.set(Calendar.MONTH, frommonth);
				fromDate.set(Calendar.DAY_OF_MONTH, fromday);
				fromDate.set(Calendar.HOUR_OF_DAY, fromhours);
				fromDate.set(Calendar.MINUTE, fromminuts);

				edtFrom.setText(sp.format(fromDate.getTime()));

				datetimePickerFrom.dismiss();

			}
		});

		btnCancel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				datetimePickerFrom.dismiss();
			}

		});

		datetimePickerFrom.show();

	}

	private void showDateTimePickerTo()
	{
		final Dialog datetimePickerTo = new Dialog(this);
		datetimePickerTo.setContentView(R.layout.dialog_datetime);
		datetimePickerTo.setTitle(R.string.select_datetime);

		Button btnSet = (Button)datetimePickerTo.findViewById(R.id.btnSet);
		Button btnCancel = (Button)datetimePickerTo.findViewById(R.id.btnCancel);

		final TimePicker tpTime = (TimePicker)datetimePickerTo.findViewById(R.id.tpTime);
		final DatePicker dpDate = (DatePicker)datetimePickerTo.findViewById(R.id.dpDate);

		tpTime.setIs24HourView(false);

		btnSet.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{

				today = dpDate.getDayOfMonth();
				tomonth = dpDate.getMonth();
				toyear = dpDate.getYear();

				tohours = tpTime.getCurrentHour();
				tominuts = tpTime.getCurrentMinute();

				toDate = Calendar.getInstance();
				toDate.set(Calendar.YEAR, toyear);
				toDate.set(Calendar.MONTH, tomonth);
				toDate.set(Calendar.DAY_OF_MONTH, today);
				toDate.set(Calendar.HOUR_OF_DAY, tohours);
				toDate.set(Calendar.MINUTE, tominuts);

				// A "to" earlier than an existing "from" shows a toast and leaves the to field
				// unchanged; with no "from" picked yet, any value is accepted.
				if (fromDate != null && fromDate.compareTo(toDate) > 0)
				{
					Toast.makeText(AlarmActivity.this, R.string.txt_from_date_grater_to_date, Toast.LENGTH_SHORT).show();
				}
				else
				{
					edtTo.setText(sp.format(toDate.getTime()));
				}
				datetimePickerTo.dismiss();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				datetimePickerTo.dismiss();
			}

		});

		datetimePickerTo.show();
	}

	/**
	 * Opens a dropdown of period presets just below the tapped selector.
	 */
	public void OpenPopupWindowUser(View anchorView)
	{
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		Point anchorPoint = new Point();
		anchorPoint.x = location[0];
		anchorPoint.y = location[1];
		int anchorHeight = anchorView.getHeight();

		// Inflate the popup_layout.xml
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		final View popupView = layoutInflater.inflate(R.layout.spinner_popup, null);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final int width = metrics.widthPixels;

		final PopupWindow popupWindow = new PopupWindow(this);

		popupWindow.setContentView(popupView);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width1 = size.x;
		// The width is a third of the screen width, e.g. 360 px on a display 1080 px wide.
		popupWindow.setWidth(width1 / 3);

		// set height depends on the device size
		if (arrHisotrical.length > 5)
			popupWindow.setHeight(width / 2);
		else
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);
		ListView lstProbeList = (ListView)popupView.findViewById(R.id.List);

		lstProbeList.setAdapter(new ArrayAdapter<String>(this, R.layout.row_alarm_historical_selection, arrHisotrical));
		lstProbeList.invalidate();

		lstProbeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parant, View view, int position, long id)
			{
				String period = (String)parant.getItemAtPosition(position);
				txtSelectionPeriod.setText("" + period);

				// Position 5 only reveals the custom range panel, and no load starts until View is
				// pressed; every other position loads at once.
				if (position == 5)
				{
					lnrCustomView.setVisibility(View.VISIBLE);
				}
				else
				{
					lnrCustomView.setVisibility(View.GONE);
					genrateData(period);
				}

				popupWindow.dismiss();
			}
		});

		// Gives the popup a background, which lets outside touches and the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Placed 2 px to the right of the anchor's left edge, with its top at the anchor's bottom
		// edge.
		popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, anchorPoint.x + 2, anchorPoint.y + anchorHeight);
	}

	/**
	 * Thread to load alarm data from server
	 */
	public class ProgressThread extends Thread
	{
		/**
		 * Handler that receives the result; the reply is built with its obtainMessage, so it is
		 * delivered to the main thread.
		 */
		Handler mHandler;
		public final static int STATE_DONE = 0;
		public final static int STATE_RUNNING = 1;
		int mState;
		int total;
		OperationType mOperationType;
		/**
		 * Written on this thread and read by the handler after the message arrives; null means the
		 * request threw.
		 */
		ServiceResponse mResponse;

		public ProgressThread(Handler h, OperationType oType)
		{
			mHandler = h;
			mOperationType = oType;
		}

		public void run()
		{
			Looper.prepare();
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();

			// A null type becomes NONE, which sends no request and replies at once, so the handler
			// only closes the spinner.
			if (mOperationType == null)
				mOperationType = OperationType.NONE;
			switch (mOperationType)
			{
				case LOADCURRENTALARM:
					b.putInt("OperationType", OperationType.LOADCURRENTALARM.ordinal());
					try
					{
						// A current load sends iscurrentdata=true and no period bounds.
						APIRequest webRequest = new APIRequest(WSUtils.GET_ALARM_URL);
						webRequest.addParam("groupid", Integer.toString(Preferences.getUserDetail().getGroupId()));
						webRequest.addParam("iscurrentdata", "true");
						webRequest.addParam("dbserver", Preferences.getDbServer());
						webRequest.addParam(WSUtils.PARAM_ADMIN, Preferences.getIsAdmin());
						webRequest.addParam(WSUtils.PARAM_USERID, "" + Preferences.getUserId());
						webRequest.setRequestMethod(APIRequest.RequestMethod.GET);
						mResponse = webRequest.execute(AlarmActivity.this);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// A null response sends the handler to its failure branch, which shows the
						// "Unable to load alarms" toast.
						mResponse = null;
					}
					break;
				case LOADHISTORICALALARM:
					b.putInt("OperationType", OperationType.LOADHISTORICALALARM.ordinal());
					try
					{
						APIRequest webRequest = new APIRequest(WSUtils.GET_ALARM_URL);
						webRequest.addParam("groupid", Integer.toString(Preferences.getUserDetail().getGroupId()));
						webRequest.addParam("iscurrentdata", "false");
						// These bounds are read when the thread runs, so a change made on the UI
						// thread before that moment is what gets sent.
						webRequest.addParam("from", selectedStartDate);
						webRequest.addParam("to", selectedEndDate);
						webRequest.addParam("dbserver", Preferences.getDbServer());
						webRequest.addParam(WSUtils.PARAM_ADMIN, Preferences.getIsAdmin());
						webRequest.addParam(WSUtils.PARAM_USERID, "" + Preferences.getUserId());
						webRequest.setRequestMethod(APIRequest.RequestMethod.GET);
						mResponse = webRequest.execute(AlarmActivity.this);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						mResponse = null;
					}
					break;
				default:
					b.putInt("OperationType", OperationType.NONE.ordinal());
					break;
			}

			msg.setData(b);
			// Tags the reply with this thread so that the handler can tell whether it is still the
			// current loader.
			msg.obj = this;
			mHandler.sendMessage(msg);
		}

		/**
		 * Set the current state for the thread
		 */
		public void setState(int state)
		{
			mState = state;
		}
	}

}
