/*
 * ArrayAdapter that renders TabularBean rows as a date-time column and a value column, reusing
 * convertView when one is given and striping rows by even and odd position. Dates after the first
 * three rows go through Utils.covertedDate with the time zone from Preferences. Values that
 * contain letters are shown as they are, and others are formatted through DecimalFormatter.
 */
package com.alnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnenex.R;
import com.alnenex.Util.DecimalFormatter;
import com.alnenex.bean.TabularBean;
import com.alnenex.common.Preferences;
import com.alnenex.common.Utils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class SensorTabularAdapter extends ArrayAdapter<TabularBean> {
	private ArrayList<TabularBean> dataList;
	private Context context;
	private LayoutInflater inflater;
	private View rowView = null;
	
	public SensorTabularAdapter(Context context, int textViewResourceId, ArrayList<TabularBean> objects) {
		super(context, textViewResourceId, objects);
		this.dataList = objects;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		rowView = convertView;
		
		if (rowView == null) {
			// Inflated without a parent. Since convertView is reused when present, the text and
			// background below are set on every call so no stale data remains.
			rowView = inflater.inflate(R.layout.row_sensor_table_detail, null);
		}
		
		TextView txtSensorDateTime = (TextView)rowView.findViewById(R.id.txtSensorDateTime);
		TextView txtSensorValue = (TextView)rowView.findViewById(R.id.txtSensorValue);
		// The first three rows are shown as they are, the rest converted to the user's time zone
		if(position == 0 || position == 1 || position==2) {
			txtSensorDateTime.setText(dataList.get(position).getDateTime());
		}else{
			// The raw text is set first so that, if conversion throws, the row still shows the
			// unconverted date.
			txtSensorDateTime.setText(dataList.get(position).getDateTime());
			try {
				txtSensorDateTime.setText(Utils.covertedDate(dataList.get(position).getDateTime(),
						Preferences.getUserDetail().getTimeZone()));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String value = dataList.get(position).getValue();
		
		if(Utils.isContainAtoZChar(value)) {
			txtSensorValue.setText(value);
		} else {
			// An exact "0.0" string becomes "0.00" without going through the formatter; any
			// formatter exception also falls back to "0.00".
			if(value.equalsIgnoreCase("0.0")) {
				value="0.00";
				txtSensorValue.setText(value);
			} else {
				DecimalFormat df = new DecimalFormat("####.00");
				try {
					txtSensorValue.setText("" + DecimalFormatter.appFormat(value));
				} catch (Exception e) {
					value = "0.00";
					txtSensorValue.setText(value);
				}
			}
		}

		// Example: positions 0 and 2 get station_blue, and positions 1 and 3 get station_dark.
		if((position%2) == 0){
			rowView.setBackgroundResource(R.color.station_blue);
		}else{
			rowView.setBackgroundResource(R.color.station_dark);
		}
		return rowView;

	}
}
