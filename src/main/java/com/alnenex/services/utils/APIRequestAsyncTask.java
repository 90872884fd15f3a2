/*
 * As in any AsyncTask, onPreExecute and onPostExecute run on the UI thread and doInBackground runs
 * on a worker thread. The tag from the constructor is handed back with the response, so one
 * listener can tell several calls apart.
 */
package com.alnenex.services.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.alnenex.R;
import com.galrorio.library.APIRequest;
import com.galrorio.library.AndroidLog;
import com.galrorio.library.ServiceResponse;

/**
 * Runs one APIRequest off the UI thread and hands its ServiceResponse, never null, to the listener
 * with the given tag. A failure of the request itself comes back as an OTHER response. While it
 * runs, a progress dialog shows over the calling activity.
 */
public class APIRequestAsyncTask extends AsyncTask<APIRequest, Void, ServiceResponse> {
    private static final String TAG = APIRequestAsyncTask.class.getSimpleName();
    private final Context context;
    private final String tag;
    private final AsyncTaskCompleteListener<ServiceResponse> listener;
    private ProgressDialog progressDialog;

    public APIRequestAsyncTask(Context context, String tag, AsyncTaskCompleteListener<ServiceResponse> listener) {
        this.context = context;
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Only a live Activity gets the dialog, since a dialog needs an activity window; the
        // dialog is indeterminate and the user cannot cancel it.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = ProgressDialog.show(context, null, context.getString(R.string.please_wait), true, false);
        }
    }

    @Override
    protected ServiceResponse doInBackground(APIRequest... requests) {
        ServiceResponse response = null;
        try {
            // Only requests[0] runs and further requests are ignored; calling execute with none
            // throws ArrayIndexOutOfBoundsException, which the catch turns into an OTHER response.
            response = requests[0].execute(context);
        } catch (Exception e) {
            AndroidLog.printStackTrace(TAG, e);
            response = new ServiceResponse();
            response.setExceptionMessage(e.toString());
            response.setResponseExceptionType(ServiceResponse.ResponseExceptionType.OTHER);
        }
        // A null result is also mapped to OTHER, so the listener never has to check for null.
        if (response == null) {
            response = new ServiceResponse();
            response.setResponseExceptionType(ServiceResponse.ResponseExceptionType.OTHER);
        }
        return response;
    }

    @Override
    protected void onPostExecute(ServiceResponse response) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                // dismiss can throw IllegalArgumentException once the activity's window is gone;
                // catching it lets the listener still get the response.
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                AndroidLog.printStackTrace(TAG, e);
            }
        }
        if (listener != null) {
            listener.onTaskComplete(response, tag);
        }
    }
}
