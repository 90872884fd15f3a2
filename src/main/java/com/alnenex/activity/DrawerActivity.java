/*
 * Hosts the main menu screen: on creation it reschedules the notification alarm when notifications
 * are on, wires the header buttons and a slide-out drawer, and starts a background thread that
 * fetches current alarms while a spinner blocks the screen. The thread stores its reply in the
 * shared serviceResponse field and posts one message to responseHandler, which recolours the alarm
 * button and dismisses the spinner. Each resume asks the server for its compatibility version and
 * shows an update prompt when it differs. Header clicks go through onClick (navigation, a base-URL
 * popup, a location-permission gate), and drawer rows go through onSMenuItemSelected, including
 * logout.
 */
package com.alnenex.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnenex.AlarmActivity;
import com.alnenex.ContactUsActivity;
import com.alnenex.LoginActivity;
import com.alnenex.R;
import com.alnenex.StationActivity;
import com.alnenex.Util.AlarmSchedule;
import com.alnenex.Util.Utility;
import com.alnenex.adapter.SlideMenuListAdapter;
import com.alnenex.bean.SMenuItemBean;
import com.alnenex.common.AppConstant;
import com.alnenex.common.Preferences;
import com.alnenex.languages.LocalizationActivity;
import com.alnenex.services.utils.APIRequestAsyncTask;
import com.alnenex.services.utils.AsyncTaskCompleteListener;
import com.alnenex.services.utils.Connectivity;
import com.alnenex.services.utils.JSONParser;
import com.alnenex.services.utils.WSUtils;
import com.galrorio.library.APIRequest;
import com.galrorio.library.ServiceResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the header views and the popup buttons, and as the drawer
 * adapter's selection listener, so both dispatchers below are keyed on view ids or row indexes.
 */
public class DrawerActivity extends LocalizationActivity implements View.OnClickListener, SlideMenuListAdapter.SlideMenuSelectionListener
{
    private DrawerLayout drawer_layout;
    private TextView tvUserName,buildNumber;

    private Button btnDashboard, btnStation, btnAlarm, btnContactUs;
    private ImageView ivSetting, ivHeaderLogout;

    private ListView listViewDrawer;
    private SlideMenuListAdapter slideMenuAdapter;

    private ProgressDialog proDialog;
    private ProgressThread progressThread;
    /**
     * Identifies the background job; its ordinal travels in the message Bundle under
     * "OperationType" and is compared back in responseHandler, so both sides agree only because
     * both use ordinal().
     */
    private enum OperationType {NONE, LOADCURRENTALARM}

    ;
    /**
     * Written by ProgressThread on its own thread and read in responseHandler after the message
     * arrives; null marks a failed request.
     */
    private  ServiceResponse serviceResponse;

    /**
     * The server version this build expects; checkLatestVersion trims the returned value and
     * compares it case-insensitively against this, and any difference raises the update prompt.
     */
    private String webServiceComptiableVersion = "1.11";
    private Button btnOk, btnCancel;
    private EditText edtBaseUrl;

    /**
     * Created anew each time the header logout icon is tapped; btnOk and btnCancel dismiss
     * whichever instance was created last.
     */
    private Dialog settingDialog = null;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_FINE_LOCATION = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        // Runs before any view is bound; it only touches the scheduled alarm, not the UI.
        setAlarm();
        buildNumber = (TextView) findViewById(R.id.buildNumber);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvUserName.setText(Preferences.getUserNameParam());

        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);

        btnDashboard = (Button) findViewById(R.id.btnDashboard);
        btnStation = (Button) findViewById(R.id.btnStation);
        btnAlarm = (Button) findViewById(R.id.btnAlarm);
        btnContactUs = (Button) findViewById(R.id.btnContactUs);
        ivSetting = (ImageView) findViewById(R.id.ivSetting);
        ivHeaderLogout = (ImageView) findViewById(R.id.ivHeaderLogout);

        ivHeaderLogout.setOnClickListener(this);

        btnDashboard.setOnClickListener(this);
        btnStation.setOnClickListener(this);
        btnAlarm.setOnClickListener(this);
        ivSetting.setOnClickListener(this);

        listViewDrawer = (ListView) findViewById(R.id.listView);

        slideMenuAdapter = new SlideMenuListAdapter(this);
        // Drawer row taps come back to onSMenuItemSelected.
        slideMenuAdapter.setSlideMenuSelectionListener(this);

        listViewDrawer.setAdapter(slideMenuAdapter);

        // Starts the alarm fetch at once; the non-cancelable spinner stays until responseHandler
        // dismisses it.
        ShowProgressDialog(OperationType.LOADCURRENTALARM);

        String version = "1.06";
        // The label shows the version string resource directly followed by the fixed value set
        // above.
        buildNumber.setText(getString(R.string.version)+""+version);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to this screen repeats the server
        // check.
        checkLatestVersion();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving the window; nulling it also makes
        // a late responseHandler message skip the dismissal.
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
        proDialog = null;
        super.onDestroy();
    }

    private void checkLatestVersion() {
        // When the connection is absent or too slow, no request is sent and a toast is shown
        // instead.
        if(Connectivity.isConnectedFast(this))
        {
            APIRequest request = new APIRequest(WSUtils.GET_MOBILE_COMPATIBILITY_VERSION);
            request.setRequestMethod(APIRequest.RequestMethod.GET);
            new APIRequestAsyncTask(this, WSUtils.GET_MOBILE_COMPATIBILITY_VERSION, new AsyncTaskCompleteListener<ServiceResponse>() {
                @Override
                public void onTaskComplete(ServiceResponse serviceResponse, String errorMessage) {
                    try {
                        // A body that is not a JSON object throws JSONException, which is only
                        // logged, so no prompt appears.
                        JSONObject jsonObject =new JSONObject(serviceResponse.getData().toString());
                        // A missing key does not throw; optString returns its default and the
                        // comparison below still runs.
                        String version=jsonObject.optString("mobilecompatibilityversion").trim();
                        if(!version.equalsIgnoreCase(webServiceComptiableVersion)){
                            try{
                                AlertDialog.Builder builder = new AlertDialog.Builder(DrawerActivity.this);
                                // The prompt cannot be closed by back or an outside tap and offers
                                // only the update button, which opens the store listing built from
                                // this app's package name.
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.update_avaiable));
                                builder.setMessage(getString(R.string.update_version));
                                builder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                        startActivity(i);
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }catch (Exception e){}
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }).execute(request);
        }
        else {
            Toast.makeText(this,""+getString(R.string.str_no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes the drawer on the left edge; called first whenever a drawer row is acted on.
     */
    public void closeMenu() {
        drawer_layout.closeDrawer(Gravity.LEFT);
    }

    private Handler responseHandler = new Handler() {

        // handlemessage() defines the operations to perform when the

        // Handler receives a new Message to process.

        @Override

        public void handleMessage(Message msg) {

            // The ordinal put by ProgressThread.run picks the branch; NONE skips the button update
            // and only dismisses the spinner.
            int operationType = msg.getData().getInt("OperationType");
            if(operationType==OperationType.LOADCURRENTALARM.ordinal())
            {
                // A null or failed response leaves the alarm button's background as it was.
                if (serviceResponse != null && serviceResponse.getResponseExceptionType()== ServiceResponse.ResponseExceptionType.NONE)
                {
                    int alarmCount = JSONParser.getAlarmCount(serviceResponse.getData().toString());
                    // For example, a count of 3 selects the red background and a count of 0 the
                    // normal one.
                    if (alarmCount > 0)
                    {
                        btnAlarm.setBackgroundResource(R.drawable.bg_alarm_red);
                    }
                    else
                    {
                        btnAlarm.setBackgroundResource(R.drawable.bg_alarm);
                    }
                }
            }

            // To dismiss the dialog
            if (proDialog != null)
            {
                // The dialog is nulled only after it was dismissed while showing, so a repeated
                // message finds null and does nothing.
                if (proDialog.isShowing())
                {
                    proDialog.dismiss();
                    proDialog = null;
                }
            }
        }
    };

    /**
     * Shows the blocking spinner first, then starts the worker; the worker's single message is
     * what ends the spinner.
     */
    public void ShowProgressDialog(OperationType operation)
    {
        proDialog = new ProgressDialog(this);
        proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        proDialog.setCancelable(false);
        proDialog.setMessage(getString(R.string.please_wait));
        proDialog.show();
        progressThread = new ProgressThread(responseHandler, operation);
        progressThread.setState(ProgressThread.STATE_RUNNING);
        progressThread.start();
    }

    /**
     * Worker that performs one network operation off the UI thread and reports back through
     * mHandler with one message.
     */
    public class ProgressThread extends Thread {
        Handler mHandler;

        OperationType mOperationType;

        public final static int STATE_DONE = 0;

        public final static int STATE_RUNNING = 1;

        int mState;

        int total;

        public ProgressThread(Handler h, OperationType operationType) {

            mHandler = h;
            mOperationType = operationType;
        }

        public void run()
        {
            // Prepares a Looper on this worker thread before any request code runs on it.
            Looper.prepare();
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();

            // A null operation is treated as NONE and falls to the default branch.
            if (mOperationType == null)
            {
                mOperationType = OperationType.NONE;
            }
            switch (mOperationType)
            {

                case LOADCURRENTALARM:
                    b.putInt("OperationType", OperationType.LOADCURRENTALARM.ordinal());
                    try
                    {
                        // Builds a GET for current alarms, scoped by the saved group id, database
                        // server, admin flag and user id.
                        APIRequest request = new APIRequest(WSUtils.GET_ALARM_URL);
                        request.addParam("groupid", Integer.toString(Preferences.getUserDetail().getGroupId()));
                        request.addParam("iscurrentdata", "true");
                        request.addParam("dbserver",Preferences.getDbServer());
                        request.addParam(WSUtils.PARAM_ADMIN, Preferences.getIsAdmin());
                        request.addParam(WSUtils.PARAM_USERID, "" + Preferences.getUserId());
                        request.setRequestMethod(APIRequest.RequestMethod.GET);
                        // Blocks this thread until the reply arrives; the result is handed over
                        // through the shared field that responseHandler reads.
                        serviceResponse = request.execute(DrawerActivity.this);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        // Any failure leaves null, which responseHandler treats as a failed load.
                        serviceResponse = null;
                    }
                    break;
                default:
                    b.putInt("OperationType", OperationType.NONE.ordinal());

            }
            msg.setData(b);
            // Sent after either branch, including a failed request, so the spinner is dismissed
            // even when loading fails.
            mHandler.sendMessage(msg);// Send message "msg" to the Handler "mHandler"
        }

        public void setState(int state) {
            mState = state;
        }

    }
    /**
     * Single dispatcher for the header views and the settings popup's buttons, matched by view id.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnDashboard:
            {
                CustomGraphActivity.openActivity(this);
                break;
            }
            case R.id.btnStation:
            {
                // From API 23 fine location is a runtime permission: when granted the station
                // screen opens directly, otherwise the system prompt appears and
                // onRequestPermissionsResult continues. Older versions grant it at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheckLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permissionCheckLocation == PackageManager.PERMISSION_GRANTED) {
                        gotoStation();
                    } else {
                        requestStoragePermission();
                    }
                }else {
                    gotoStation();
                }
                break;
            }

            case R.id.btnAlarm:
            {
                startActivity(new Intent(this, AlarmActivity.class));
                break;
            }
            case R.id.ivSetting:
            {
                drawer_layout.openDrawer(Gravity.START);
                break;
            }
            case R.id.btnContactUs:
            {
                // A user id of 0, the value logout writes, sends the user to login and finishes
                // this screen.
                if (Preferences.getUserId()!=0) {
                    startActivity(new Intent(this, ContactUsActivity.class));
                }else {
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
                break;
            }
            case R.id.ivHeaderLogout:
            {
                // The popup shows the stored base URL for editing; its buttons are wired to this
                // same onClick and arrive as btnOk and btnCancel.
                settingDialog = new Dialog(this, R.style.NewDialog);
                settingDialog.getWindow();
                settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.popup_setting, null, false);
                edtBaseUrl = (EditText) dialogView.findViewById(R.id.edtBaseUrl);
                edtBaseUrl.setText(Utility.getAppPrefString(this, "hydra_base_url"));
                btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                btnOk = (Button) dialogView.findViewById(R.id.btnOk);
                settingDialog.setContentView(dialogView);
                settingDialog.show();

                btnCancel.setOnClickListener(this);
                btnOk.setOnClickListener(this);
                break;
            }
            case R.id.btnOk: {
                // Empty or whitespace-only input is rejected. Otherwise the trimmed text is
                // stored.
                if (edtBaseUrl.getText().toString().trim().length() > 0) {
                    Utility.writeSharedPreferences(this, "hydra_base_url", edtBaseUrl.getText().toString().trim());
                    WSUtils.isBaseURLChanged(this);
                    settingDialog.dismiss();
                } else {
                    Toast.makeText(this, getString(R.string.please_enter_baseUrl), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.btnCancel: {
                settingDialog.dismiss();
                break;
            }
            default:
                break;
        }

    }
    /**
     * Shared by the station button and the permission callback; with a user id of 0 it opens login
     * and finishes this screen instead.
     */
    private void gotoStation() {
        if (Preferences.getUserId()!=0) {
            startActivity(new Intent(this, StationActivity.class));
        }else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Rows are matched by position: 0 opens settings, 1 opens contact, 2 asks for logout
     * confirmation through positiveClick and negativeClick; any other index only closes the
     * drawer.
     */
    @Override
    public void onSMenuItemSelected(SMenuItemBean bean, int index)
    {
        closeMenu();

        if (index == 2) {
            AppConstant.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.str_logout_message), getString(R.string.str_ok), getString(R.string.str_cancel), positiveClick, negativeClick);
        } else if (index == 1) {
            startActivity(new Intent(this, ContactUsActivity.class));
        } else if (index == 0) {
            startActivity(new Intent(this, SettingActivity.class));
        }
    }

    /**
     * Logout clears the login flag, user id and details, cancels the scheduled alarm, turns
     * notifications off and resets the polling preferences (first-time flag, last call time,
     * interval of 15) before returning to login.
     */
    DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            try
            {
                Preferences.setLogin(false);
                Preferences.setUserId(0);
                Preferences.setUserDetail(null);
                AlarmSchedule.cancelAlarm(DrawerActivity.this);
                Preferences.setNotificationOn(false);
                Preferences.setServiceIsFirstTime(true);
                Preferences.setServiceCallLastTime(null);
                Preferences.setTimeInterval(15);

                Intent in = new Intent(DrawerActivity.this, LoginActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Finishing before starting login removes this screen, so back does not return to
                // it after logout.
                finish();
                startActivity(in);

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
        }
    };
    /**
     * Only when notifications are enabled, cancels and then re-creates the alarm schedule each
     * time this screen is created.
     */
    private void setAlarm()
    {
        if (Preferences.getNotificationOn())
        {
            AlarmSchedule.cancelAlarm(this);
            AlarmSchedule.alarm(this);
        }
    }

    /**
     * Asks the system for fine location under REQUEST_FINE_LOCATION; below API 23 it does nothing.
     */
    private void requestStoragePermission() {
        // Permission has not been granted and must be requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
        }
    }
    /**
     * Request codes other than REQUEST_FINE_LOCATION are passed on to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_FINE_LOCATION) {
            // Request for location permission.
            if (verifyPermissions(grantResults)) {
                // Permission has been granted. Open the station screen.
                gotoStation();
            }else {
                Toast.makeText(this, R.string.location_permission, Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns true only for a non-empty array in which every entry is granted. For example,
     * {GRANTED, DENIED} gives false, and so does the empty array that Android delivers when the
     * prompt is cancelled.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if(grantResults.length < 1){
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
