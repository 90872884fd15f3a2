/*
 * RecyclerView adapter that lists saved panels (PanelDbBean), each row with a name and a delete
 * control. A tap on the name passes the row position to the onItemClick listener. A tap on the
 * delete icon or its layout opens a confirmation dialog, and confirming deletes the panel from the
 * local database through DBhelper before the row is removed. The caller supplies the list with
 * setListSensors, and the listener is told through emptyView once the last row is gone.
 */
package com.alnenex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnenex.R;
import com.alnenex.dbBean.PanelDbBean;
import com.alnenex.dbHelper.DBhelper;
import com.alnenex.interfaces.onItemClick;
import com.alnenex.services.utils.APIRequestAsyncTask;
import com.alnenex.services.utils.AsyncTaskCompleteListener;
import com.alnenex.services.utils.Connectivity;
import com.alnenex.services.utils.WSUtils;
import com.galrorio.library.APIRequest;
import com.galrorio.library.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPlotAdapter extends RecyclerView.Adapter<MyPlotAdapter.ViewHolder> {

    private Activity activity;
    private LayoutInflater layoutInflater;
    private String dbServer;

    private int loginId;
    private int userId;
    private int groupId;

    private List<String> daySelection = new ArrayList<>();
    private List<Integer> day = new ArrayList<>();
    private List<PanelDbBean> listSensors = new ArrayList<>();
    /**
     * Local database handle used by the confirm button of the delete dialog.
     */
    private DBhelper dBhelper;

    /**
     * Receives row taps, the webview visibility change made before the delete dialog, and the
     * empty-list signal.
     */
    private onItemClick listner;

    public MyPlotAdapter(Activity activity, onItemClick listner) {
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);
        daySelection.add("1-day");
        daySelection.add("2-day");
        daySelection.add("3-day");
        daySelection.add("5-day");
        daySelection.add("7-day");
        daySelection.add("15-day");
        day.add(1); day.add(2);day.add(3);day.add(5);day.add(7); day.add(15);

        this.listner = listner;
        dBhelper = new DBhelper(activity);

    }

    public void setDbServer(String dbServer) {
        this.dbServer = dbServer;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * The list is kept by reference, not copied, so rows removed after a confirmed delete also
     * disappear from the caller's list; notifyDataSetChanged redraws every row.
     */
    public void setListSensors(List<PanelDbBean> listSensors) {
        this.listSensors = listSensors;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // viewType is ignored, so every row shares the row_my_plot layout.
        View view = layoutInflater.inflate(R.layout.row_my_plot, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // position is captured as final by the listeners below, so it stays correct only because
        // rows after a removal are rebound; askOption's notifyItemRangeChanged does that
        // rebinding.
        final PanelDbBean sensor = listSensors.get(position);
        viewHolder.tvSensor.setText(sensor.getPanelName());
        viewHolder.tvSensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the index is passed; it matches the caller's list because setListSensors
                // keeps the same list object.
                listner.itemClickPosition(position);
            }
        });

        viewHolder.ibDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told to hide its webview before the dialog is shown, on both
                // delete targets.
                listner.isVisibleWebView(false);
                AlertDialog alertDialog = askOption(position);
                alertDialog.show();
            }
        });

        // The surrounding llDelete layout repeats the ibDelete behavior, so a tap on either area
        // opens the same confirmation.
        viewHolder.llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listner.isVisibleWebView(false);
                AlertDialog alertDialog = askOption(position);
                alertDialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return listSensors.size();
    }

    /**
     * Looks up the row views once per inflated row so onBindViewHolder can reuse them when rows
     * are recycled.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public  View itemView;
        public TextView tvSensor;
        public TextView tvCount;
        private RelativeLayout rlGraphLyt;
        public ImageButton ibDelete;
        public LinearLayout llDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvSensor = (TextView) itemView.findViewById(R.id.tvSensor);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);
            rlGraphLyt = (RelativeLayout) itemView.findViewById(R.id.rlGraphLyt);
            ibDelete = (ImageButton) itemView.findViewById(R.id.ibDelete);
            llDelete = (LinearLayout) itemView.findViewById(R.id.llDelete);

        }
    }

    /**
     * Builds, but does not show, a confirmation dialog for the row at position; callers call
     * show(). The positive button deletes by panel id, passed as a string. It changes the list
     * only when deletePanel returns 1 or more, so a delete that affects nothing leaves the row in
     * place.
     */
    private AlertDialog askOption(final int position) {
        return new AlertDialog.Builder(this.activity).setTitle(R.string.delete)
                .setMessage(R.string.sure_to_delete)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        int receivedId = dBhelper.deletePanel(String.valueOf(listSensors.get(position).getPanelId()));
                        // Example: with rows A, B and C, deleting B at position 1 removes it from
                        // the list, animates row 1 out and rebinds rows from 1 onward, so C's
                        // listeners now capture 1 instead of 2.
                        if(receivedId>=1) {
                            listSensors.remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, listSensors.size());
                            // Fires only when this delete empties the list, so the caller can
                            // switch to its empty state.
                            if (listSensors != null && listSensors.size() == 0) {
                                listner.emptyView(true);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.str_cancel_small, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel only closes the dialog; the list and the database are unchanged.
                        dialogInterface.dismiss();
                    }
                })
                .create();
    }


    private void deleteApi(String panelId, final int position) {
        if(Connectivity.isConnected(activity)) {
            APIRequest apiRequest = new APIRequest(WSUtils.DELETE_GRAPH + "?panelid=" + panelId +
                                            "&dbserver=" + dbServer);
            apiRequest.setRequestMethod(APIRequest.RequestMethod.GET);
            new APIRequestAsyncTask(activity, WSUtils.GET_SITE_SENSOR_CHART_DATA,
                    new AsyncTaskCompleteListener<ServiceResponse>() {
                        @Override
                        public void onTaskComplete(ServiceResponse result, String methodName) {
                            try {
                                JSONObject jObject = new JSONObject(result.getData().toString());
                                if(jObject.optString("status").equalsIgnoreCase("done")){
                                    listSensors.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, listSensors.size());
                                }else{
                                    Toast.makeText(activity, "Something went wrong.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).
                    execute(apiRequest);
        }else{
            Toast.makeText(activity, ""+activity.getString(R.string.str_no_internet),Toast.LENGTH_LONG).show();
        }
    }
}
