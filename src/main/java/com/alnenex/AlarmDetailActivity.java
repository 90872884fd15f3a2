/*
 * Shows the details of one alarm and, for admin users viewing a non-historical alarm, lets them
 * dismiss it with a comment. onCreate reads preferences and intent extras, sets which controls are
 * visible, then shows a spinner and starts a ProgressThread. That thread requests the alarm detail
 * off the UI thread, stores the result in the shared serviceResponse field and posts a message to
 * responseHandler, which fills the views on the main thread and closes the spinner. Dismissing
 * goes through serviceDismissAlarm and an APIRequestAsyncTask, whose result reaches
 * onTaskComplete, which shows the returned status and closes the screen.
 */
package com.alnenex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnenex.bean.AlarmBean;
import com.alnenex.common.DataFlag;
import com.alnenex.common.Preferences;
import com.alnenex.common.Utils;
import com.alnenex.services.utils.APIRequestAsyncTask;
import com.alnenex.services.utils.AsyncTaskCompleteListener;
import com.alnenex.services.utils.Connectivity;
import com.alnenex.services.utils.JSONParser;
import com.alnenex.services.utils.WSUtils;
import com.galrorio.library.APIRequest;
import com.galrorio.library.APIRequest.RequestMethod;
import com.galrorio.library.ServiceResponse;
import com.galrorio.library.ServiceResponse.ResponseExceptionType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmDetailActivity extends Activity implements OnClickListener, AsyncTaskCompleteListener<ServiceResponse> {

	private ImageView ivHeaderBack;
	private TextView txtSiteName, txtSensorName, txtAssertTime, txtDismissed, txtNotification, txtSeverity, txtEndTime,
			txtDismissedBy;
	private EditText etxtMessage, etxtComment;
	private int sensorId, userId, loginId;
	/**
	 * Starts true and is replaced only when the intent carries extras; with no extras, sensorId
	 * stays 0 and from and to stay null.
	 */
	private boolean isCurrentData = true;
	private ProgressDialog proDialog;
	private ProgressThread progressThread;
	private String sourceID;
	private Button btnDismiss;
	/**
	 * Written by ProgressThread on its own thread and read by responseHandler only after the
	 * thread has sent its message.
	 */
	private ServiceResponse serviceResponse;
	private CheckBox ivHeaderChecked;
	private String to, from, timeZone, dbServer;
	/**
	 * isCheked mirrors the dismiss checkbox and is the value the dismiss button checks.
	 */
	private boolean isCheked, isHistorical;
	private LinearLayout lytComment;
	private int groupId = 0;
	private RelativeLayout rlytDismiss;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmdetail_layout);

		// get All value from pref
		getAllInfoFromPref();

		// The shared header icons are hidden because this screen uses its own checkbox,
		// ivHeaderCheckedAlaram, for confirming a dismissal.
		findViewById(R.id.ivHeaderAdd).setVisibility(View.GONE);
		findViewById(R.id.ivHeaderChecked).setVisibility(View.GONE);

		ivHeaderBack = (ImageView) findViewById(R.id.ivHeaderBack);
		ivHeaderChecked = (CheckBox) findViewById(R.id.ivHeaderCheckedAlaram);

		ivHeaderChecked.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The checkbox is set from the flag rather than from its own toggle, so the box
				// and isCheked always flip together: from false, a click leaves the box checked
				// and the flag true.
				if (isCheked) {
					ivHeaderChecked.setChecked(false);
				} else {
					ivHeaderChecked.setChecked(true);
				}
				isCheked = !isCheked;
			}
		});

		ivHeaderBack.setVisibility(View.VISIBLE);
		ivHeaderBack.setOnClickListener(this);
		lytComment = (LinearLayout) findViewById(R.id.lytComment);
		rlytDismiss = (RelativeLayout) findViewById(R.id.rlytDismiss);
		txtSiteName = (TextView) findViewById(R.id.txtSiteName);
		txtSensorName = (TextView) findViewById(R.id.txtSensorName);
		txtAssertTime = (TextView) findViewById(R.id.txtAssertTime);
		txtDismissed = (TextView) findViewById(R.id.txtDismissed);
		txtNotification = (TextView) findViewById(R.id.txtNotification);
		txtSeverity = (TextView) findViewById(R.id.txtSeverity);
		txtEndTime = (TextView) findViewById(R.id.txtEndTime);
		txtDismissedBy = (TextView) findViewById(R.id.txtDismissedBy);
		etxtMessage = (EditText) findViewById(R.id.etxtMessage);
		etxtComment = (EditText) findViewById(R.id.etxtComment);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sensorId = extras.getInt("SensorId");
			sourceID = extras.getString("SourceId");
			isCurrentData = extras.getBoolean("isCurrentData");
			from = extras.getString("From");
			to = extras.getString("To");
			isHistorical = extras.getBoolean("isHistorical");
		}

		btnDismiss = (Button) findViewById(R.id.btnDismiss);
		btnDismiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Both conditions are required: the box must be ticked and the trimmed comment
				// non-empty, so a comment of only spaces gets the enter-comment prompt.
				if (isCheked) {
					if (etxtComment.getText().toString().trim().length() > 0)
						serviceDismissAlarm();
					else
						Toast.makeText(AlarmDetailActivity.this, R.string.enter_comment, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AlarmDetailActivity.this, R.string.not_dismiss_alarm, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The admin flag is matched case-insensitively against "Y". Historical alarms show the
		// comment read-only with no dismiss controls, and non-admins see neither the comment nor
		// the dismiss controls.
		if (Preferences.getIsAdmin().equalsIgnoreCase("Y")) {
			lytComment.setVisibility(View.VISIBLE);
			if (isHistorical) {
				rlytDismiss.setVisibility(View.GONE);
				ivHeaderChecked.setVisibility(View.GONE);
				etxtComment.setEnabled(false);
			} else {
				rlytDismiss.setVisibility(View.VISIBLE);
				ivHeaderChecked.setVisibility(View.VISIBLE);
				etxtComment.setEnabled(true);
			}
		} else {
			lytComment.setVisibility(View.GONE);
			rlytDismiss.setVisibility(View.GONE);
			ivHeaderChecked.setVisibility(View.GONE);
		}

		// The detail load starts for every user, whichever visibility branch ran above.
		ShowProgressDialog(OperationType.LOADALARMDETAIL);
	}

	@Override
	protected void onDestroy() {
		// The spinner is closed here so it is not left attached to a window that is being
		// destroyed.
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
		proDialog = null;
		super.onDestroy();
	}

	@Override
	public void onTaskComplete(ServiceResponse response, String serviceName) {
		try {

			if (response != null) {
				if (response.getResponseExceptionType() == ResponseExceptionType.NONE) {
					if (serviceName.equalsIgnoreCase(WSUtils.DISMISS_ALARM)) {
						String strData = response.getData().toString();
						JSONObject jsonObj = new JSONObject(strData);

						// optString yields an empty string when "status" is absent, so the toast
						// can be blank before the screen closes.
						String message = jsonObj.optString("status");
						Toast.makeText(AlarmDetailActivity.this, message, Toast.LENGTH_SHORT).show();

						finish();
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivHeaderBack) {
			finish();
		}
	}

	/**
	 * A dialog is created only when none exists; responseHandler nulls the field after dismissing
	 * it, so the next call creates a fresh one. Each call starts a new thread.
	 */
	public void ShowProgressDialog(OperationType operationType) {
		if (proDialog == null) {
			proDialog = new ProgressDialog(this);
			proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			proDialog.setCancelable(false);
			proDialog.setMessage(getString(R.string.please_wait));
			proDialog.show();
		}
		progressThread = new ProgressThread(responseHandler, operationType);
		progressThread.setState(ProgressThread.STATE_RUNNING);
		progressThread.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	Handler responseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A NONE message, or a null serviceResponse after a failed request, skips filling the
			// views but still reaches the dialog dismissal below.
			if (msg.getData().getInt("OperationType") == OperationType.LOADALARMDETAIL.ordinal()) {
				if (serviceResponse != null) {
					if (serviceResponse.getResponseExceptionType() == ResponseExceptionType.NONE) {
						AlarmBean alarmBean = JSONParser.parseAlarmDetail(AlarmDetailActivity.this,
								serviceResponse.getData().toString());
						if (alarmBean != null) {

							if (alarmBean.getSiteName() != null)
								txtSiteName.setText("" + alarmBean.getSiteName());

							if (alarmBean.getSensorName() != null)
								txtSensorName.setText("" + alarmBean.getSensorName());

							if (alarmBean.getAssertTime() != null) {
								try {
									txtAssertTime.setText(""
											+ Utils.covertedDate(alarmBean.getAssertTime(), Preferences
													.getUserDetail().getTimeZone()));
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							if (alarmBean.getDismissed() != null)
								txtDismissed.setText("" + alarmBean.getDismissed());

							if (alarmBean.getNotification() != null)
								txtNotification.setText("" + alarmBean.getNotification());

							if (alarmBean.getSeverity() != null) {
								txtSeverity.setText("" + alarmBean.getSeverity());
								// The flag is parsed as an int and mapped to a colour: 0 gives
								// green, 1 gives orange and any other value gives red.
								if (DataFlag.getSeverityColor(Integer.parseInt(alarmBean.getFlag())) == 0) {
									txtSeverity.setTextColor(Color.GREEN);
								} else if (DataFlag.getSeverityColor(Integer.parseInt(alarmBean.getFlag())) == 1) {
									txtSeverity.setTextColor(getResources().getColor(R.color.orange));
								} else {
									txtSeverity.setTextColor(Color.RED);
								}
							}

							// A missing or empty end time shows the "-- --" placeholder instead of
							// a converted date.
							if (alarmBean.getEndTime() != null && alarmBean.getEndTime().length() > 0) {

								try {
									txtEndTime.setText(""
											+ Utils.covertedDate(alarmBean.getEndTime(), Preferences.getUserDetail()
													.getTimeZone()));
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								txtEndTime.setText("-- --");
							}

							if (alarmBean.getDismissedBy() != null)
								txtDismissedBy.setText("" + alarmBean.getDismissedBy());
							if (alarmBean.getMessage() != null)
								etxtMessage.setText("" + alarmBean.getMessage());
							if (alarmBean.getComment() != null)
								etxtComment.setText("" + alarmBean.getComment());
						} else {
							// If the parse returns no bean, the screen closes without showing
							// anything.
							finish();
						}

					} else {
						Toast.makeText(AlarmDetailActivity.this, "" + serviceResponse.getExceptionMessage(),
								Toast.LENGTH_LONG).show();
						finish();
					}
				}
			}
			// Runs for every message, so the spinner closes even when no detail was shown.
			if (proDialog != null) {
				if (proDialog.isShowing()) {
					proDialog.dismiss();
					proDialog = null;
				}
			}
		}
	};

	/**
	 * Performs the requested operation on a background thread and reports back through the handler
	 * it is given.
	 */
	public class ProgressThread extends Thread {

		// Class constants defining state of the thread
		public final static int STATE_DONE = 0;
		public final static int STATE_RUNNING = 1;

		// Message handler used by thread
		Handler mHandler;

		// Current state of the thread
		int mState;

		int total;

		OperationType mOperationType;

		// Constructor with an argument that specifies Handler on main thread
		// to which messages will be sent by this thread.

		public ProgressThread(Handler h, OperationType operationType) {
			mHandler = h;
			mOperationType = operationType;
		}

		// Runs the requested operation off the UI thread and reports back to the handler.
		@Override
		public void run() {
			Looper.prepare();
			// The message comes from the main-thread handler, so sending it delivers the bundle to
			// handleMessage.
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();

			// A null operation is treated as NONE and falls through to the default branch.
			if (mOperationType == null) {
				mOperationType = OperationType.NONE;
			}

			switch (mOperationType) {
			case LOADALARMDETAIL:
				b.putInt("OperationType", OperationType.LOADALARMDETAIL.ordinal());
				APIRequest apiRequest = null;
				try {

					apiRequest = new APIRequest(WSUtils.GET_ALARM_DETAIL_URL);
					apiRequest.addParam("iscurrentdata", isCurrentData + "");
					apiRequest.addParam("dataid", sensorId + "");
					apiRequest.addParam("from", from);
					apiRequest.addParam("dbserver", Preferences.getDbServer());
					apiRequest.addParam("to", to);
					apiRequest.setRequestMethod(RequestMethod.GET);
					serviceResponse = apiRequest.execute(AlarmDetailActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure clears the shared response so the handler shows nothing instead
					// of stale data.
					serviceResponse = null;
				}
				break;
			default:
				b.putInt("OperationType", OperationType.NONE.ordinal());
			}

			msg.setData(b);
			// Sent only after serviceResponse has been assigned, so the handler reads this
			// request's result.
			mHandler.sendMessage(msg);

		}

		// Set current state of thread
		public void setState(int state) {
			mState = state;
		}
	}

	private enum OperationType {
		NONE, LOADALARMDETAIL
	};

	/**
	 * If reading the user detail throws, groupId keeps 0 and loginId and timeZone keep their
	 * defaults, while userId and dbServer are still read.
	 */
	private void getAllInfoFromPref() {
		try {
			groupId = Preferences.getUserDetail().getGroupId();
			loginId = Preferences.getUserDetail().getClientId();
			timeZone = Preferences.getUserDetail().getTimeZone();
		} catch (ClassNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}

		userId = Preferences.getUserId();
		dbServer = Preferences.getDbServer();

	}

	private void serviceDismissAlarm() {
		if (Connectivity.isConnected(AlarmDetailActivity.this)) {
			String comment = etxtComment.getText().toString().trim();
			try {
				// percent-encode the whole comment so characters like '&' cannot alter the query
				comment = URLEncoder.encode(comment, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				// Fallback that only replaces spaces; Java always supports UTF-8, so this branch
				// does not run in practice.
				comment = comment.replace(" ", "%20");
			}
			// Only the comment is encoded; the other values are appended as they are, and a null
			// sourceID would appear as the text "null".
			APIRequest apiRequest = new APIRequest(WSUtils.DISMISS_ALARM + "?sensorid=" + sensorId + "&sourceid="
					+ sourceID + "&comment="
					+ comment
					+ "&username=" + Preferences.getUserNameParam()+"&dbserver="+dbServer);

			apiRequest.setRequestMethod(RequestMethod.GET);

			// Runs asynchronously; the service name passed here is what onTaskComplete compares to
			// recognise the result.
			new APIRequestAsyncTask(this, WSUtils.DISMISS_ALARM, this).execute(apiRequest);
		} else {
			// When offline no request is made, and the user only sees a toast.
			Toast.makeText(AlarmDetailActivity.this, "" + getString(R.string.str_no_internet), Toast.LENGTH_LONG)
					.show();
		}
	}
}
