/*
 * Home screen of the app: four navigation buttons, a settings icon that edits the stored service
 * base URL, and a logout icon. Each time the screen is created it shows a non-cancelable spinner
 * and starts a ProgressThread that fetches the current alarms on a worker thread. The thread
 * stores the result in the shared serviceResponse field and then posts a message to
 * responseHandler. The handler reads that field on the UI thread, turns the alarm button red when
 * alarms exist, and dismisses the spinner. Settings and logout both rewrite the "hydra_base_url"
 * preference and then call WSUtils.isBaseURLChanged so the new value takes effect.
 */
package com.alnenex;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnenex.Util.Utility;
import com.alnenex.activity.CustomGraphActivity;
import com.alnenex.common.AppConstant;
import com.alnenex.common.ErrorReporter;
import com.alnenex.common.Preferences;
import com.alnenex.services.utils.JSONParser;
import com.alnenex.services.utils.WSUtils;
import com.galrorio.library.APIRequest;
import com.galrorio.library.ServiceResponse;

public class HomeActivity extends Activity implements View.OnClickListener {
	Button btnDashboard,btnStation,btnAlarm,btnContactUs;

	private EditText edtBaseUrl;
	private Button btnCancel,btnOk;
	private ProgressDialog proDialog;
	private ProgressThread progressThread;
	private ServiceResponse serviceResponse;
    private ImageView ivSetting,ivHeaderLogout;

    /**
     * The handler is created in a field initializer on the main thread, so handleMessage runs on
     * the UI thread. It reads serviceResponse, which ProgressThread writes before it sends the
     * message.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int operationType = msg.getData().getInt("OperationType");
            // The button is recolored only for the alarm load and only when the response carries
            // no exception. On a null or failed response the button keeps its current background.
            if (operationType == OperationType.LOADCURRENTALARM.ordinal() && serviceResponse != null
                    && serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
                // For example, an alarm count of 3 gives the red background, and a count of 0
                // restores the normal one.
                if (JSONParser.getAlarmCount(serviceResponse.getData().toString())>0){
                    btnAlarm.setBackgroundResource(R.drawable.bg_alarm_red);
                }else{
                    btnAlarm.setBackgroundResource(R.drawable.bg_alarm);
                }
            }
            // The spinner is dismissed whatever the outcome. The field is nulled so onDestroy does
            // not dismiss the same dialog again.
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
                proDialog = null;
            }
        };
    };
    private Dialog settingDialog = null;

    /**
     * Logout clears the login flag, the user id and the user details, and resets the base URL
     * preference to a fixed default. It then tells WSUtils the URL changed and returns to the
     * login screen with the back stack cleared.
     */
    DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                Preferences.setLogin(false);
                Preferences.setUserId(0);
                Preferences.setUserDetail(null);
                Utility.writeSharedPreferences(HomeActivity.this,
                        "hydra_base_url",
                        "http://www.vendor-service.example/TempestWebServiceDesignTest/resources/");
                WSUtils.isBaseURLChanged(HomeActivity.this);
                Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);

        // Init must run before CheckErrorAndSendMail, which acts on the reporter set up for this
        // activity.
        ErrorReporter reporter = new ErrorReporter();
        reporter.Init(HomeActivity.this);
        reporter.CheckErrorAndSendMail(HomeActivity.this);

		btnDashboard=(Button) findViewById(R.id.btnDashboard);
		btnStation=(Button)findViewById(R.id.btnStation);
		btnAlarm=(Button)findViewById(R.id.btnAlarm);
		btnContactUs=(Button)findViewById(R.id.btnContactUs);
        ivSetting = (ImageView) findViewById(R.id.ivSetting);
        ivHeaderLogout = (ImageView) findViewById(R.id.ivHeaderLogout);

        ivHeaderLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstant.displayAlertDialog(HomeActivity.this, getString(R.string.app_name),
                        getString(R.string.str_logout_message), getString(R.string.str_ok),
                        getString(R.string.str_cancel), positiveClick, negativeClick);
            }
        });
		
		btnDashboard.setOnClickListener(this);
		btnStation.setOnClickListener(this);
		btnAlarm.setOnClickListener(this);
		btnContactUs.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        // The spinner and the alarm request start again on every onCreate, including after a
        // configuration change.
        ShowProgressDialog(OperationType.LOADCURRENTALARM);
	}

    @Override
    protected void onDestroy() {
        // Dismissing here avoids leaving a dialog window attached to a destroyed activity while a
        // request is still in flight.
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
        proDialog = null;
        super.onDestroy();
    }

    /**
     * Replaces proDialog with a new spinner that the user cannot cancel. Only responseHandler or
     * onDestroy dismisses it.
     */
    public void ShowProgressDialog(OperationType mOperationType) {
        proDialog = new ProgressDialog(this);
        proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        proDialog.setCancelable(false);
        proDialog.setMessage(getString(R.string.please_wait));
        proDialog.show();
        progressThread = new ProgressThread(responseHandler, mOperationType);
        progressThread.setState(ProgressThread.STATE_RUNNING);
        progressThread.start();
    }

    /**
     * Constants travel through the message Bundle as ordinal() ints. Both the sender and the
     * handler use ordinal(), so they stay consistent if the order changes.
     */
    private enum OperationType {
        NONE, LOADCURRENTALARM
    }

    public class ProgressThread extends Thread {
        int mState;

        int total;
        Handler mHandler;
        OperationType mOperationType;

        public static final int STATE_DONE = 0;
        public static final int STATE_RUNNING = 1;

        public ProgressThread(Handler h, OperationType mOperationType) {
            mHandler = h;
            this.mOperationType = mOperationType;
        }

        /**
         * Builds and runs the request synchronously on this worker thread, so the network call
         * stays off the UI thread. It then always sends exactly one message back.
         */
        public void run() {
            Looper.prepare();
            android.os.Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();

            // A null operation falls through to the default branch. The handler then only
            // dismisses the spinner.
            if (mOperationType == null) {
                mOperationType = OperationType.NONE;
            }

            switch (mOperationType) {

                case LOADCURRENTALARM:
                    b.putInt("OperationType", OperationType.LOADCURRENTALARM.ordinal());
                    // Any exception while building or running the request, including one from
                    // reading the stored user details, leaves serviceResponse null. The handler
                    // then skips the recolor.
                    try {
                        APIRequest alarmAPIRequest = new APIRequest(
                                WSUtils.GET_ALARM_URL);
                        alarmAPIRequest.addParam("groupid", Integer.toString(Preferences.getUserDetail().getGroupId()));
                        alarmAPIRequest.addParam("iscurrentdata", "true");
                        alarmAPIRequest.addParam("dbserver", Preferences.getDbServer());
                        alarmAPIRequest.addParam(WSUtils.PARAM_ADMIN, Preferences.getIsAdmin());
                        alarmAPIRequest.addParam(WSUtils.PARAM_USERID, Preferences.getUserId() + "");
                        alarmAPIRequest.setRequestMethod(APIRequest.RequestMethod.GET);
                        serviceResponse = alarmAPIRequest.execute(HomeActivity.this);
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
            // The message is sent on every path, so the spinner is always dismissed.
            mHandler.sendMessage(msg);

        }

        /* sets the current state for the thread */
        public void setState(int state) {
            mState = state;
        }
    }
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btnStation:
			// A user id of 0 means no user is logged in, since logout stores 0. In that case the
			// app goes to the login screen and closes this one.
			if(Preferences.getUserId() != 0){
				startActivity(new Intent(HomeActivity.this, StationActivity.class));
			}else{
				startActivity(new Intent(HomeActivity.this, LoginActivity.class));
				finish();
			}
			break;
		case R.id.btnDashboard:
			CustomGraphActivity.openActivity(HomeActivity.this);
			break;

		case R.id.btnAlarm:
			startActivity(new Intent(HomeActivity.this, AlarmActivity.class));
			break;

		case R.id.btnContactUs:
			if(Preferences.getUserId() != 0){
				startActivity(new Intent(HomeActivity.this, ContactUsActivity.class));
			}else{
				startActivity(new Intent(HomeActivity.this, LoginActivity.class));
				finish();
			}
			break;

            // The popup's Cancel and OK buttons are registered with this same listener, so their
            // clicks arrive in the btnCancel and btnOk cases below.
            case R.id.ivSetting:
                settingDialog = new Dialog(this, R.style.NewDialog);
                settingDialog.getWindow();
                settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = LayoutInflater.from(this);
                View v1 = inflater.inflate(R.layout.popup_setting, null, false);

                edtBaseUrl = (EditText) v1.findViewById(R.id.edtBaseUrl);
                // The field is prefilled with the currently stored base URL so the user can edit
                // it in place.
                edtBaseUrl.setText(Utility.getAppPrefString(this, "hydra_base_url"));

                btnCancel = (Button) v1.findViewById(R.id.btnCancel);
                btnOk = (Button) v1.findViewById(R.id.btnOk);

                settingDialog.setContentView(v1);
                settingDialog.show();
                btnCancel.setOnClickListener(this);
                btnOk.setOnClickListener(this);

                break;

            case R.id.btnCancel:
                // settingDialog is non-null here because these buttons exist only inside the
                // dialog created in the ivSetting case.
                settingDialog.dismiss();
                break;

            case R.id.btnOk:
                // Input that is empty or only whitespace is rejected with a toast. Otherwise the
                // trimmed text is stored, WSUtils is notified, and the dialog closes.
                if (edtBaseUrl.getText().toString().trim().length() > 0) {
                    Utility.writeSharedPreferences(this, "hydra_base_url", edtBaseUrl.getText().toString().trim());
                    WSUtils.isBaseURLChanged(this);
                    settingDialog.dismiss();
                } else {
                    Toast.makeText(this, getString(R.string.please_enter_baseUrl), Toast.LENGTH_LONG).show();
                }
                break;


		default:

		}
	}
}
