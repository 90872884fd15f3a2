/*
 * Login screen. It checks the username and password, posts them through APIRequestAsyncTask, and
 * handles the reply in onTaskComplete, which tells requests apart by the URL key each task was
 * started with. A successful login stores the user's data in Preferences and opens DrawerActivity.
 * The same screen runs a forgot-password request from a popup, and lets the user choose one of two
 * servers, which rewrites the stored base URL. On create it also copies the bundled terms PDF to
 * external storage, retries that copy after the permission request returns, and opens the PDF
 * through a FileProvider URI.
 */
package com.alnenex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.alnenex.Util.Utility;
import com.alnenex.activity.DrawerActivity;
import com.alnenex.bean.UserBean;
import com.alnenex.common.AppConstant;
import com.alnenex.common.Preferences;
import com.alnenex.common.Utils;
import com.alnenex.services.utils.APIRequestAsyncTask;
import com.alnenex.services.utils.AsyncTaskCompleteListener;
import com.alnenex.services.utils.Connectivity;
import com.alnenex.services.utils.JSONParser;
import com.alnenex.services.utils.WSUtils;
import com.galrorio.library.APIRequest;
import com.galrorio.library.ServiceResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, AsyncTaskCompleteListener<ServiceResponse> {
    private EditText etUserName, etPassword;
    private TextView tvForgotPassword, tv_Login_Term, tvTcText;
    private Button btnLogin;
    private CheckBox cbRememberMe;
    private ImageView ivSettingLogin;
    GenerateTokenListener listener = new GenerateTokenListener() {
        @Override
        public void getToken() {
        }
    };
    /**
     * Holds the server index picked in the server dialog between tapping an item and pressing OK.
     * The index is 0 or 1, matching the dialog's items array.
     */
    private int serverID;
    private Button btnCancel, btnOk;
    private Dialog forgotPasswordDialog = null;
    private EditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        // Registers the device for cloud messaging each time the screen is created.
        com.google.android.gcm.GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        // The boolean result is ignored here. When permissions are missing, the PDF copy is
        // attempted again in onRequestPermissionsResult.
        checkPermissions();

        tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        tv_Login_Term = (TextView) findViewById(R.id.tv_Login_Term);
        tvTcText = (TextView) findViewById(R.id.tvTcText);
        tvForgotPassword.setOnClickListener(this);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        ivSettingLogin = (ImageView) findViewById(R.id.ivSettingLogin);

        ivSettingLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateDialogSingleChoice().show();
            }
        });

        cbRememberMe = (CheckBox) findViewById(R.id.cbRememberMe);
        btnLogin.setOnClickListener(this);
        tv_Login_Term.setOnClickListener(this);

        // This copy can run before storage permission is granted. Opening the output file then
        // throws an IOException, which is caught and printed, and the copy is repeated after the
        // permission result.
        try {
            copyDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The username field is prefilled from the stored user name, which every successful login
        // writes.
        etUserName.setText(Preferences.getUserName());
        Typeface myTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "HELVETICANEUELTSTD-LT.OTF");
        tvTcText.setTypeface(myTypeface);

        // Returns false so the touch still reaches the click handling. The button dims on press
        // and brightens again on release or cancel.
        btnLogin.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btnLogin.startAnimation(AppConstant.increaseAlpha());
                        break;
                    case MotionEvent.ACTION_DOWN:
                        btnLogin.startAnimation(AppConstant.decreaseAlpha());
                        break;
                }
                return false;
            }
        });
    }

    interface GenerateTokenListener {
         void getToken();
    }

    /**
     * Checks the username first, so at most one toast is shown. A value that is only whitespace
     * counts as empty, but the untrimmed text is what gets sent.
     */
    private boolean checkValidations() {
        if (etUserName.getText().toString().trim().length() > 0) {
            if (etPassword.getText().toString().trim().length() > 0) {
                return true;
            } else {
                Toast.makeText(this, getResources().getString(R.string.please_enter_password), Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.please_enter_username), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                if (checkValidations()) {
                    // Login requires a fast connection check, while forgot-password below only
                    // requires any connection.
                    if (Connectivity.isConnectedFast(this)) {
                        APIRequest apiRequest = new APIRequest(WSUtils.GET_LOGIN_ID_URL);
                        apiRequest.addParam("username", etUserName.getText().toString());
                        apiRequest.addParam("password", etPassword.getText().toString());
                        apiRequest.addParam("os_type", "Android");
                        apiRequest.addParam("access_token", "");
                        apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
                        // The URL passed here is the key onTaskComplete compares against to know
                        // that a login reply arrived.
                        APIRequestAsyncTask apiRequestAsynchTask = new APIRequestAsyncTask(LoginActivity.this,
                                WSUtils.GET_LOGIN_ID_URL, this);
                        apiRequestAsynchTask.execute(apiRequest);
                    } else {
                        Toast.makeText(this, "" + getString(R.string.str_no_internet),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.tvForgotPassword:
                // The popup's Cancel and OK buttons are routed back into this onClick as the
                // btnCancel and btnOk cases.
                forgotPasswordDialog = new Dialog(this, R.style.NewDialog);
                forgotPasswordDialog.getWindow();
                forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = LayoutInflater.from(this);
                View v1 = inflater.inflate(R.layout.popup_forgotpsw, null, false);

                etEmail = (EditText) v1.findViewById(R.id.edtEmail);
                btnCancel = (Button) v1.findViewById(R.id.btnCancel);
                btnOk = (Button) v1.findViewById(R.id.btnOk);

                forgotPasswordDialog.setContentView(v1);
                forgotPasswordDialog.show();
                btnCancel.setOnClickListener(this);
                btnOk.setOnClickListener(this);
                break;

            case R.id.tv_Login_Term:

                Intent i = new Intent(Intent.ACTION_VIEW);

                // The URI points at the same external-storage file that copyDataBase writes,
                // exposed through the "<package>.provider" authority. The read-grant flag below
                // lets the viewer app open it.
                Uri apkURI = FileProvider.getUriForFile(
                        LoginActivity.this,
                        getApplicationContext()
                                .getPackageName() + ".provider", new File(Environment
                                .getExternalStorageDirectory().getAbsoluteFile(), "alnenex.pdf"));

                i.setDataAndType(apkURI, "application/pdf");
                // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                i.putExtra(Intent.EXTRA_STREAM, apkURI);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(i);

                break;

            case R.id.btnCancel:
                // forgotPasswordDialog is set because these buttons exist only inside the popup
                // created in the tvForgotPassword case.
                forgotPasswordDialog.dismiss();
                break;

            case R.id.btnOk:
                if (etEmail.getText().toString().trim().length() > 0) {
                    if (Utils.isValidEmailId(etEmail.getText().toString())) {
                        if (Connectivity.isConnected(this)) {
                            // The email is appended to the request URL, but the task is keyed by
                            // the bare FORGOT_PASSWORD_URL, so onTaskComplete can match the reply.
                            APIRequest apiRequest = new APIRequest(WSUtils.FORGOT_PASSWORD_URL + etEmail.getText().toString());
                            apiRequest.setRequestMethod(APIRequest.RequestMethod.GET);
                            APIRequestAsyncTask apiRequestAsynchTask = new APIRequestAsyncTask(LoginActivity.this, WSUtils.FORGOT_PASSWORD_URL, this);
                            apiRequestAsynchTask.execute(apiRequest);
                        } else {
                            Toast.makeText(this, "" + getString(R.string.str_no_internet), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.str_valid_emali_msg), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.please_enter_emali), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Copies the terms PDF from the assets folder to external storage.
     *
     * @throws (IOException)
     */
    private void copyDataBase() throws IOException {
        // Open the bundled PDF as the input stream
        InputStream assetsFile = getAssets().open("alnenex.pdf");
        // The nested try blocks ensure each stream is closed even if the other one fails. The
        // output file is overwritten on each call.
        try {
            // Target path on external storage
            String outFileName = Environment.getExternalStorageDirectory()+ "/alnenex.pdf";

            // Open the target file as the output stream
            OutputStream output = new FileOutputStream(outFileName);
            try {
                // Transfer bytes from input file to output file
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop. For example, a 2500-byte
                // asset is written as 1024, 1024 and then 452 bytes.
                while ((length = assetsFile.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }

                output.flush();
            } finally {
                // Close the streams
                output.close();
            }
        } finally {
            assetsFile.close();
        }
    }

    /**
     * A null response is ignored without any message. A response with an exception shows its
     * message as a toast. Otherwise the reply is handled by whichever request URL it matches,
     * compared case-insensitively.
     */
    @Override
    public void onTaskComplete(ServiceResponse serviceResponse, String webUrl) {
        if (serviceResponse != null) {
            try {
                if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
                    if (webUrl.equalsIgnoreCase(WSUtils.GET_LOGIN_ID_URL)) {

                        // When the parser returns null, nothing further happens and the user stays
                        // on this screen.
                        UserBean userBean = JSONParser.parseLoginResponse(this, serviceResponse.getData().toString());

                        if (userBean != null) {
                            try {
                                // With remember-me unchecked, the stored login user is overwritten
                                // with an empty string.
                                if (cbRememberMe.isChecked()) {
                                    Preferences.setLoginUser(etUserName.getText().toString());
                                } else {
                                    Preferences.setLoginUser("");
                                }
                                // Session choices are reset only when the user id differs from the
                                // stored one. For example, a stored id of 12 and a returned id of
                                // 12 keep the selected station and sensor, while 12 then 15 clears
                                // them and stores the new time zone and database server.
                                if (Preferences.getUserId() != userBean.getUserId()) {
                                    Preferences.setUserId(userBean.getUserId());
                                    Preferences.setTimeZone(userBean.getTimeZone());
                                    Preferences.setSelectedSensor(null);
                                    Preferences.setSelectedStation(null);
                                    Preferences.setDbServer(userBean.getDbserver());
                                }
                                Preferences.setAdmin(userBean.isAdmin());
                                Preferences.setUserDetail(userBean);
                                Preferences.setUserName(userBean.getUsername());
                                Preferences.setLogin(true);
                                // This activity finishes after starting the drawer, so Back does
                                // not return to the login screen.
                                startActivity(new Intent(LoginActivity.this, DrawerActivity.class));
                                finish();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    if (webUrl.equalsIgnoreCase(WSUtils.FORGOT_PASSWORD_URL)) {

                        // The email field is cleared as soon as a successful reply arrives, before
                        // its content is checked.
                        etEmail.setText("");
                        try {
                            JSONObject jsonObject = new JSONObject(serviceResponse.getData().toString());
                            if (jsonObject.has("Request") && !jsonObject.isNull("Request")) {
                                JSONObject jsonObject2 = jsonObject.getJSONObject("Request");
                                // The status is compared case-insensitively with the app's OK
                                // string resource. On a match the dialog closes and the server's
                                // mail status is shown. Otherwise the server's message is shown
                                // and the dialog stays open.
                                if (jsonObject2.optString("status").equalsIgnoreCase(getString(R.string.str_ok))) {
                                    forgotPasswordDialog.dismiss();
                                    if (jsonObject.has("Data") && !jsonObject.isNull("Data")) {
                                        JSONObject dataArray = jsonObject.getJSONObject("Data");
                                        Toast.makeText(this, dataArray.optString("mailstatus"), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, jsonObject2.optString("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(this, "" + serviceResponse.getExceptionMessage(),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Builds a fresh dialog on each call, preselecting the stored server index. Tapping an item
     * only updates serverID. OK saves it and writes the base URL: index 1 selects one host and any
     * other value selects the other. Cancel leaves everything unchanged.
     */
    public Dialog onCreateDialogSingleChoice() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final CharSequence[] items = {"Sterling, USA", "Kempten, DE"};
        serverID = Preferences.getServer();
        builder.setTitle(getResources().getString(R.string.app_name))
                .setSingleChoiceItems(items, serverID, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        serverID = whichButton;
                    }
                })
                .setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Preferences.setServer(serverID);

                        if (serverID == 1) {
                            Utility.writeSharedPreferences(LoginActivity.this,
                                    "hydra_base_url",
                                    "https://www.cloud-de.example/HCWebService/resources/");
                            WSUtils.isBaseURLChanged(LoginActivity.this);
                        } else {
                            Utility.writeSharedPreferences(LoginActivity.this,
                                    "hydra_base_url",
                                    "https://www.cloud-us.example/HCWebService/resources/");
                            WSUtils.isBaseURLChanged(LoginActivity.this);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });
        return builder.create();
    }


    /**
     * Permissions checked together on create. Storage access is needed for the PDF copy.
     */
    String[] permissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION"};

    /**
     * Collects every permission not yet granted and requests them all in one dialog under
     * MULTIPLE_PERMISSIONS. It returns false when a request was made and true when nothing was
     * missing.
     */
    private  boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    public static final int MULTIPLE_PERMISSIONS = 10;

    /**
     * The PDF copy is retried whatever the user answered. If writing is still denied, the
     * IOException is caught and printed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0) {
                    String permissionsDenied = "";
                    for (String per : permissions) {
                        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                            permissionsDenied += "\n" + per;

                        }

                    }
                }
                try {
                    copyDataBase();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

}
