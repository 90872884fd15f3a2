/*
 * List adapter that fills one row per AlarmBean with site, sensor, start and end times, and a
 * colour-coded severity. Both times pass through Utils.covertedDate with the time zone from the
 * stored user details before they are shown. The row widgets and converted times are held in
 * fields that each getView call overwrites, so they describe only the row being bound at that
 * moment.
 */
package com.alnenex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnenex.R;
import com.alnenex.bean.AlarmBean;
import com.alnenex.common.Preferences;
import com.alnenex.common.Utils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AlarmAdapter extends ArrayAdapter<AlarmBean> {
    private ArrayList<AlarmBean> items;
    private Context context;
    private LayoutInflater inflater;
    private TextView txtSiteName;
    private TextView txtSensorName;
    private TextView txtAssertTime;
    private TextView txtEndTime;
    private TextView txtSeverity;
    private View view;
    private String assertTime;
    private String endTime;
    DateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * items is the same list object given to ArrayAdapter, so getView reads the rows the
     * superclass counts.
     */
    public AlarmAdapter(Context context, int textViewResourceId, ArrayList<AlarmBean> sites) {
        super(context, textViewResourceId, sites);
        this.context = context;
        this.items = sites;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        view = convertView;

        // Inflates row_alarm_list only when no recycled row is offered; a recycled row is simply
        // refilled below.
        if (view == null) {

            view = inflater.inflate(R.layout.row_alarm_list, null);
        }

        txtSiteName = (TextView) view.findViewById(R.id.txtSiteName);
        txtSensorName = (TextView) view.findViewById(R.id.txtSensorName);
        txtAssertTime = (TextView) view.findViewById(R.id.txtAssertTime);
        txtEndTime = (TextView) view.findViewById(R.id.txtEndTime);
        txtSeverity = (TextView) view.findViewById(R.id.txtSeverity);

        txtSiteName.setText("" + items.get(position).getSiteName());
        txtSensorName.setText("" + items.get(position).getSensorName());

        Log.d("TEST", "BEFORE:" + assertTime);

        try {
            assertTime = Utils.covertedDate(items.get(position).getAssertTime(), Preferences.getUserDetail().getTimeZone());
            endTime = Utils.covertedDate(items.get(position).getEndTime(), Preferences.getUserDetail().getTimeZone());

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("TEST", "AFTER:" + assertTime);
        txtAssertTime.setText(assertTime);
        // An end time that is null or empty shows the placeholder "-- --" instead of a converted
        // value.
        if (items.get(position).getEndTime() != null && items.get(position).getEndTime().length() > 0) {
            txtEndTime.setText(endTime);
        } else {
            txtEndTime.setText("-- --");
        }

        txtSeverity.setText(items.get(position).getSeverity());

        // Flag "0" colours the severity green, "1" uses the orange colour resource, and any other
        // value shows red.
        if (items.get(position).getFlag().equalsIgnoreCase("0")) {
            txtSeverity.setTextColor(Color.GREEN);
        } else if (items.get(position).getFlag().equalsIgnoreCase("1")) {
            txtSeverity.setTextColor(context.getResources().getColor(R.color.orange));
        } else {
            txtSeverity.setTextColor(Color.RED);
        }

        return view;//returns the view for the current row
    }
}
