/*
 * Shows every station from StationActivity.alListData as an expandable group whose children are
 * its sensors, each with a check flag, and lets the user choose which ones are selected by
 * default. setListData builds parallel lists, parentItems and childItems, seeded from the ids
 * saved in Preferences, and hands them to StationSensorExpandableListAdapter. Row check changes
 * reach this activity through StationCheckedCallBack, which refreshes the header check icon, and
 * tapping that icon selects or clears everything. Tapping the add button while connected stores
 * the checked station and sensor ids through Preferences and finishes with RESULT_OK.
 */
package com.alnenex;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnenex.adapter.StationSensorExpandableListAdapter;
import com.alnenex.bean.StationBean;
import com.alnenex.bean.StationSensorDataBean;
import com.alnenex.common.AppConstant;
import com.alnenex.common.Preferences;
import com.alnenex.common.StationCheckedCallBack;
import com.alnenex.services.utils.Connectivity;
import com.galrorio.library.AndroidLog;

import java.util.ArrayList;

/**
 * StationsSettingActivity.java
 * Set the Stations as default
 * @ClassName StationsSettingActivity
 * @Description For set the stations and sensors which are selected by default
 */
public class StationsSettingActivity extends Activity implements View.OnClickListener, StationCheckedCallBack {
	public final String TAG = StationsSettingActivity.class.getSimpleName();
	/**
	 * Station ids gathered from checked groups when the add button is tapped, then saved through
	 * Preferences.
	 */
	private ArrayList<Integer> selectedStation = new ArrayList<Integer>();
	/**
	 * Sensor ids gathered the same way, but only from sensors whose station is also checked.
	 */
	private ArrayList<Integer> selectedSensor = new ArrayList<Integer>();
	/**
	 * One StationBean per station, in the order of StationActivity.alListData; null until
	 * setListData runs.
	 */
	private ArrayList<StationBean> parentItems = null;
	/**
	 * Holds one ArrayList<StationBean> per station at the same index as parentItems; the click
	 * handlers cast each entry and depend on this alignment.
	 */
	private ArrayList<Object> childItems = null;
	ExpandableListView elStations = null;
	StationSensorExpandableListAdapter adapter = null;
	Button tvHeaderAdd;
	ImageView ivHeaderBack, ivHeaderChecked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stations_setting_layout);
		elStations = (ExpandableListView) findViewById(R.id.elStations);
		// Passing null removes the default group expand indicator.
		elStations.setGroupIndicator(null);
		elStations.setClickable(true);
		// Must run before the adapter is built, since the adapter receives parentItems and
		// childItems.
		setListData();
		adapter = new StationSensorExpandableListAdapter(this, parentItems, childItems, false);
		// The activity is passed as the StationCheckedCallBack, so check changes in rows call back
		// into callBackStationClick and callBackSensorClick.
		adapter.setInflater((android.view.LayoutInflater) getSystemService(StationsSettingActivity.this.LAYOUT_INFLATER_SERVICE), this);
		elStations.setAdapter(adapter);
		tvHeaderAdd = (Button) findViewById(R.id.tvHeaderAdd);
		tvHeaderAdd.setVisibility(View.VISIBLE);
		findViewById(R.id.ivHeaderBack).setVisibility(View.VISIBLE);
		findViewById(R.id.ivHeaderLogout).setVisibility(View.GONE);
		ivHeaderChecked = (ImageView) findViewById(R.id.ivHeaderChecked);
		ivHeaderBack = (ImageView) findViewById(R.id.ivHeaderBack);
		ivHeaderBack.setOnClickListener(this);
		ivHeaderChecked.setVisibility(View.VISIBLE);
		ivHeaderChecked.setOnClickListener(this);
		// Runs only after ivHeaderChecked and the adapter are assigned, because it reads
		// adapter.getParents() and sets the icon.
		toggleSelectAll();
		// Keep only one station group expanded at a time
		elStations.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			// A value of -1 means no group has been expanded yet; for example, expanding group 2
			// and then group 5 collapses 2 and stores 5.
			int previousItem = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				if (previousItem != -1) {
					if (groupPosition != previousItem) {
						elStations.collapseGroup(previousItem);
					}
				}
				previousItem = groupPosition;
			}
		});
		tvHeaderAdd.setOnClickListener(this);
		// Fades the button while pressed and restores it on release or cancel; returning false
		// leaves the event unconsumed, so the click listener still fires.
		tvHeaderAdd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					view.startAnimation(AppConstant.decreaseAlpha());
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					view.startAnimation(AppConstant.increaseAlpha());
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Builds station groups and sensor children from StationActivity.alListData. If no station ids
	 * are saved in Preferences, or the saved list is empty, every station starts checked;
	 * otherwise only stations whose id is in the saved list do. Sensors follow the same rule
	 * against the saved sensor ids, independently of their station. Any exception ends the build
	 * quietly, leaving the lists with whatever was added so far.
	 */
	private void setListData() {
		parentItems = new ArrayList<StationBean>();
		childItems = new ArrayList<Object>();
		try {
			for (int i = 0; i < StationActivity.alListData.size(); i++) {
				if (Preferences.getSelectedStation() != null && Preferences.getSelectedStation().size() > 0) {
					if (Preferences.getSelectedStation().contains(StationActivity.alListData.get(i).getId()))
						parentItems.add(new StationBean(true, StationActivity.alListData.get(i).getId(), StationActivity.alListData.get(i).getSiteName1(), "2014-11-01 5:00", "", 0, ""));
					else
						parentItems.add(new StationBean(false, StationActivity.alListData.get(i).getId(), StationActivity.alListData.get(i).getSiteName1(), "2014-11-01 5:00", "", 0, ""));
				} else {
					parentItems.add(new StationBean(true, StationActivity.alListData.get(i).getId(), StationActivity.alListData.get(i).getSiteName1(), "2014-11-01 5:00", "", 0, ""));
				}
				ArrayList<StationBean> childItem = new ArrayList<StationBean>();
				for (int k = 0; k < StationActivity.alListData.get(i).getSensorData().size(); k++) {
					if (Preferences.getSelectedSensor() != null && Preferences.getSelectedSensor().size() > 0) {
						// Sensor beans store the sensor id in the StationBean id slot and carry
						// the sensor flag, while the time and value strings are fixed.
						if (Preferences.getSelectedSensor().contains(StationActivity.alListData.get(i).getSensorData().get(k).getsensorId()))
							childItem.add(new StationBean(true, StationActivity.alListData.get(i).getSensorData().get(k).getsensorId(), StationActivity.alListData.get(i).getSensorData().get(k).getSensorName(),
									"2014-11-01 5:00", "61.46", StationActivity.alListData.get(i).getSensorData().get(k).getFlag(), ""));
						else
							childItem.add(new StationBean(false, StationActivity.alListData.get(i).getSensorData().get(k).getsensorId(), StationActivity.alListData.get(i).getSensorData().get(k).getSensorName(),
									"2014-11-01 5:00", "61.46", StationActivity.alListData.get(i).getSensorData().get(k).getFlag(), ""));
					} else {
						childItem.add(new StationBean(true, StationActivity.alListData.get(i).getSensorData().get(k).getsensorId(), StationActivity.alListData.get(i).getSensorData().get(k).getSensorName(),
								"2014-11-01 5:00", "61.46", StationActivity.alListData.get(i).getSensorData().get(k).getFlag(), ""));
					}
				}
				// A size is never negative, so every station adds a child list, even an empty one,
				// which keeps childItems aligned with parentItems.
				if (childItem.size() >= 0)
					childItems.add(childItem);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Sets the same flag on every station and every sensor in the backing lists; the caller
	 * refreshes the adapter afterwards.
	 */
	private void setSelection(boolean isCheck) {
		for (int i = 0; i < parentItems.size(); i++) {
			parentItems.get(i).setSelected(isCheck);
		}
		for (int i = 0; i < childItems.size(); i++) {
			for (int j = 0; j < ((ArrayList<StationBean>) childItems.get(i)).size(); j++) {
				((ArrayList<StationBean>) childItems.get(i)).get(j).setSelected(isCheck);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivHeaderBack:
			finish();
			break;
		case R.id.ivHeaderChecked:
			// Counts stations and sensors. If any station or sensor is unchecked, all become
			// checked; otherwise all are cleared. For example, 3 of 5 checked selects all, while
			// 0 of 0 clears all.
			int checkCount = 0, checkedCount = 0;
			ArrayList<Object> childCheck = adapter.getChilds();
			for (int i = 0; i < parentItems.size(); i++) {
				checkCount++;
				if (parentItems.get(i).isSelected()) {
					checkedCount++;
				}
				// Indexes adapter.getChilds() by parentItems positions, so both lists must have
				// one entry per station.
				for (int j = 0; j < ((ArrayList<StationBean>) childCheck.get(i)).size(); j++) {
					checkCount++;
					if (((ArrayList<StationBean>) childCheck.get(i)).get(j).isSelected()) {
						checkedCount++;
					}
				}
			}
			if (checkedCount < checkCount) {
				setSelection(true);
				ivHeaderChecked.setImageResource(R.drawable.ic_checked);
			} else {
				setSelection(false);
				ivHeaderChecked.setImageResource(R.drawable.ic_unchecked);
			}
			// Redraws the rows so the changed flags show.
			adapter.notifyDataSetChanged();
			break;
		case R.id.tvHeaderAdd:
			// When Connectivity reports no connection, nothing is read or saved and only a message
			// is shown.
			if (Connectivity.isConnected(StationsSettingActivity.this)) {
				ArrayList childCheck1 = adapter.getParents();
				ArrayList<Object> childCheck2 = adapter.getChilds();
				for (int i = 0; i < childCheck1.size(); i++) {
					// Sensors are collected only under checked stations, so a checked sensor under
					// an unchecked station is skipped.
					if (((StationBean) childCheck1.get(i)).isSelected()) {
						selectedStation.add(((StationBean) childCheck1.get(i)).getStationId());
						AndroidLog.e(TAG, "Selected Station Id : " + ((StationBean) childCheck1.get(i)).getStationId());
						for (int j = 0; j < ((ArrayList<StationBean>) childCheck2.get(i)).size(); j++) {
							if (((ArrayList<StationBean>) childCheck2.get(i)).get(j).isSelected()) {
								// Sensor beans hold their sensor id in the station id field, as
								// set in setListData.
								selectedSensor.add(((ArrayList<StationBean>) childCheck2.get(i)).get(j).getStationId());
								AndroidLog.e(TAG, "Selected Sensor Id : " + ((ArrayList<StationBean>) childCheck2.get(i)).get(j).getStationId());
							}
						}
					}
				}
				// With no station checked, the screen stays open and shows a message.
				if (selectedStation.isEmpty()) {
					Toast.makeText(StationsSettingActivity.this, "" + getString(R.string.str_station_selection_message), Toast.LENGTH_LONG).show();
				} else {
					// A failure while saving is only printed; the activity still returns RESULT_OK
					// and closes.
					try {
						Preferences.setSelectedStation(selectedStation);
						Preferences.setSelectedSensor(selectedSensor);
					} catch (Exception e) {
						e.printStackTrace();
					}
					setResult(RESULT_OK);
					finish();
				}
			} else {
				Toast.makeText(StationsSettingActivity.this, "" + getString(R.string.str_no_internet), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Any station check change refreshes the header icon; the arguments are not used.
	 */
	@Override
	public void callBackStationClick(String stationId, StationSensorDataBean sensor) {
		toggleSelectAll();
	}

	/**
	 * Sensor check changes refresh the header icon the same way, and the arguments are ignored.
	 */
	@Override
	public void callBackSensorClick(String sensorId, StationBean sensor) {
		toggleSelectAll();
	}

	/**
	 * Shows the checked icon only when every station is selected. An empty list or any unselected
	 * station shows unchecked. This looks at stations, while the header tap counts stations and
	 * sensors.
	 */
	private void toggleSelectAll() {
		boolean check = false;
		// Each selected station sets check to true, and the first unselected one sets it to false
		// and stops the loop; for example, selected, selected, unselected ends false.
		for (int i = 0; i < adapter.getParents().size(); i++) {
			if (adapter.getParents().get(i).isSelected())
				check = true;
			else {
				check = false;
				break;
			}
		}
		if (!check)
			ivHeaderChecked.setImageResource(R.drawable.ic_unchecked);
		else
			ivHeaderChecked.setImageResource(R.drawable.ic_checked);
	}
}
