/*
 * Shows stations as groups and their sensors as children in an expandable list, with two modes
 * chosen at construction. In dashboard mode the selection checkboxes are hidden, and tapping a
 * sensor forwards it to the callback. Otherwise tapping toggles selection, and the station's
 * selected flag is kept in line with its sensors in both directions. Selection lives on the
 * StationBean objects themselves, and each selection click calls notifyDataSetChanged so that all
 * rows redraw from those flags. setInflater must be called before the list draws any row.
 */
package com.alnenex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnenex.R;
import com.alnenex.bean.StationBean;
import com.alnenex.common.Preferences;
import com.alnenex.common.StationCheckedCallBack;
import com.alnenex.common.Utils;

import java.util.ArrayList;

public class StationSensorExpandableListAdapter extends BaseExpandableListAdapter {

	private Activity activity;
	/**
	 * Holds one ArrayList<StationBean> per group, indexed in step with parentItems; getChildView
	 * and getChildrenCount cast each entry to that type.
	 */
	private ArrayList<Object> childtems;
	/**
	 * child is reassigned on every child draw and click to the list of the group in use, so its
	 * value does not persist between calls.
	 */
	private ArrayList<StationBean> parentItems, child;
	private LayoutInflater inflater;

	StationCheckedCallBack stationCheckedCallBack = null;
	int prevExpandedGroup = 0;
	/**
	 * When true, selection is disabled and sensor taps only report to the callback.
	 */
	private boolean isFromDashboard = false;

	public StationSensorExpandableListAdapter(StationCheckedCallBack listener, ArrayList<StationBean> parents, ArrayList<Object> childern, boolean isFromDashboard) {
		this.stationCheckedCallBack = listener;
		this.parentItems = parents;
		this.childtems = childern;
		this.isFromDashboard = isFromDashboard;
	}

	/**
	 * Supplies the inflater and the activity used for resources; every view call uses both, so
	 * they must be set first.
	 */
	public void setInflater(LayoutInflater inflater, Activity activity) {
		this.inflater = inflater;
		this.activity = activity;
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("unchecked")
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		child = (ArrayList<StationBean>) childtems.get(groupPosition);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_expandable_layout, null);
		}

		LinearLayout ll = (LinearLayout) convertView;
		ll.setBackgroundColor(activity.getResources().getColor(R.color.expandable_item));

		// Child rows reuse the group layout, so the expand arrow is hidden here.
		convertView.findViewById(R.id.llExpandIndicator).setVisibility(View.GONE);

		try {
			String date_time = child.get(childPosition).getDate();
			// The date is converted to the user's saved time zone; if that throws, the date is
			// cleared instead.
			String converted_date_time = Utils.dateConvert(date_time, Preferences.getUserDetail().getTimeZone());
			((TextView) convertView.findViewById(R.id.tvDate)).setText(converted_date_time);
		} catch (Exception e) {
			e.printStackTrace();
			((TextView) convertView.findViewById(R.id.tvDate)).setText("");
		}

		LinearLayout lnrItemValue = (LinearLayout) convertView.findViewById(R.id.lnrItemValue);
		lnrItemValue.setVisibility(View.VISIBLE);

		// Flag 0 shows green, 1 orange, and any other value red.
		if (child.get(childPosition).getFlagValue() == 0) {
			lnrItemValue.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_level_green));
		} else if (child.get(childPosition).getFlagValue() == 1) {
			lnrItemValue.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_level_orange));
		} else {
			lnrItemValue.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_level_red));
		}

		// A null or empty reading is shown as "0.00".
		if (child.get(childPosition).getSensorValue() != null && child.get(childPosition).getSensorValue().length() > 0)
			((TextView) convertView.findViewById(R.id.txtItemValue)).setText(child.get(childPosition).getSensorValue());
		else
			((TextView) convertView.findViewById(R.id.txtItemValue)).setText("0.00");

		TextView tvStationName = (TextView) convertView.findViewById(R.id.tvStationName);
		tvStationName.setTypeface(null, Typeface.NORMAL);
		tvStationName.setText(child.get(childPosition).getStationName());

		final ImageView ivSelection = (ImageView) convertView.findViewById(R.id.cbBattery);

		// In selection mode the date and value box are hidden and the checkbox is indented,
		// leaving only the name and the checkbox.
		if (isFromDashboard) {
			ivSelection.setVisibility(View.GONE);
		} else {
			ivSelection.setVisibility(View.VISIBLE);
			if (child.get(childPosition).isSelected()) {
				ivSelection.setImageResource(R.drawable.ic_checked);
			} else {
				ivSelection.setImageResource(R.drawable.ic_unchecked);
			}

			ivSelection.setPadding(50, 0, 0, 0);
			((TextView) convertView.findViewById(R.id.tvDate)).setVisibility(View.GONE);
			lnrItemValue.setVisibility(View.GONE);
		}

		// The checkbox image is set again after the mode branch; in dashboard mode this sets it on
		// a hidden view.
		if (child.get(childPosition).isSelected()) {
			ivSelection.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_checked));
		} else {
			ivSelection.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_unchecked));
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View ver) {
				// The group's list is fetched again because the shared child field may point at
				// another group by the time this row is tapped.
				child = (ArrayList<StationBean>) childtems.get(groupPosition);
				if (isFromDashboard) {
					stationCheckedCallBack.callBackSensorClick(parentItems.get(groupPosition).getStationName() + " - " + child.get(childPosition).getStationName(),
							child.get(childPosition));
				} else {
					if (child.get(childPosition).isSelected()) {
						child.get(childPosition).setSelected(false);
						ivSelection.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_unchecked));

					} else {
						// Selecting any sensor also marks its station as selected.
						parentItems.get(groupPosition).setSelected(true);
						child.get(childPosition).setSelected(true);
						ivSelection.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_checked));
					}
					// Deselect the station when none of its sensors remain selected
					for (int j = 0; j < child.size(); j++) {
						// The loop stops at the first selected sensor and clears the station only
						// if it reaches the last index without finding one. With three unselected
						// sensors, j reaches 2 and the station is cleared. If sensor 1 is
						// selected, the loop breaks at j = 1 and the station keeps its flag.
						if (!child.get(j).isSelected()) {
							if (j == child.size() - 1) {
								parentItems.get(groupPosition).setSelected(false);
							}
						} else {
							break;
						}
					}
					// The callback label joins the station and sensor names with " - ", e.g. "Tank
					// - Level".
					stationCheckedCallBack.callBackSensorClick(parentItems.get(groupPosition).getStationName() + " - " + child.get(childPosition).getStationName(),
							child.get(childPosition));
					// Redraws every row so the group checkbox reflects any change to the station
					// flag.
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_expandable_layout, null);
		}

		// Expanded groups get the header colour and the open arrow; collapsed ones are set back to
		// white, which also resets a recycled row.
		if (isExpanded) {
			LinearLayout ll = (LinearLayout) convertView;
			ll.setBackgroundColor(activity.getResources().getColor(R.color.expandable_header));
			((ImageView) convertView.findViewById(R.id.ivExpandIndicator)).setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_drop_down_b));
		} else {
			LinearLayout ll = (LinearLayout) convertView;
			ll.setBackgroundColor(Color.WHITE);
			((ImageView) convertView.findViewById(R.id.ivExpandIndicator)).setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_drop_down_a));
		}

		final ImageView ivSelection = (ImageView) convertView.findViewById(R.id.cbBattery);

		if (isFromDashboard) {
			ivSelection.setVisibility(View.GONE);
		} else {
			ivSelection.setVisibility(View.VISIBLE);
			if (parentItems.get(groupPosition).isSelected()) {
				ivSelection.setImageResource(R.drawable.ic_checked);
			} else {
				ivSelection.setImageResource(R.drawable.ic_unchecked);
			}
		}

		if (parentItems.get(groupPosition).isSelected()) {
			ivSelection.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_checked));
		} else {
			ivSelection.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_unchecked));
		}

		// Tapping the station checkbox flips its flag and copies the new value to every sensor in
		// the group, then redraws. The station callback is sent with a null second argument.
		ivSelection.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View ver) {
				if (parentItems.get(groupPosition).isSelected()) {
					parentItems.get(groupPosition).setSelected(false);
					for (int j = 0; j < ((ArrayList<StationBean>) childtems.get(groupPosition)).size(); j++) {
						((ArrayList<StationBean>) childtems.get(groupPosition)).get(j).setSelected(false);
					}
					ivSelection.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_unchecked));
					notifyDataSetChanged();
				} else {
					parentItems.get(groupPosition).setSelected(true);
					for (int j = 0; j < ((ArrayList<StationBean>) childtems.get(groupPosition)).size(); j++) {
						((ArrayList<StationBean>) childtems.get(groupPosition)).get(j).setSelected(true);
					}
					ivSelection.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_checked));
					notifyDataSetChanged();
				}
				// The listener is attached in both modes, but in dashboard mode the checkbox is
				// hidden.
				if (!isFromDashboard)
					stationCheckedCallBack.callBackStationClick(parentItems.get(groupPosition).getStationName(), null);
			}

		});

		TextView txtItemKey = ((TextView) convertView.findViewById(R.id.tvStationName));
		// Segments wrapped in hashes are removed from the displayed name, e.g. "Pump #A1# North"
		// becomes "Pump  North".
		txtItemKey.setText((parentItems.get(groupPosition).getStationName().replaceAll("#\\w*#", "")));
		TextView txtItemValue = (TextView) convertView.findViewById(R.id.tvDate);

		// In group rows the date field shows the group name instead.
		txtItemValue.setText(parentItems.get(groupPosition).getGroupName());

		txtItemValue.setVisibility(View.VISIBLE);

		// The name colour depends on the flag: 0 black, 1 slate, 2 light red, anything else black.
		if (parentItems.get(groupPosition).getFlagValue() == 0) {
			txtItemKey.setTextColor(activity.getResources().getColor(R.color.black));
		} else if (parentItems.get(groupPosition).getFlagValue() == 1) {
			txtItemKey.setTextColor(activity.getResources().getColor(R.color.slate));
		} else if (parentItems.get(groupPosition).getFlagValue() == 2) {
			txtItemKey.setTextColor(activity.getResources().getColor(R.color.light_red));
		} else {
			txtItemKey.setTextColor(activity.getResources().getColor(R.color.black));
		}

		return convertView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int getChildrenCount(int i) {
		// Counts come from the per-group list, so childtems needs an entry for every parent index.
		return ((ArrayList<StationBean>) childtems.get(i)).size();
	}

	@Override
	public Object getChild(int i, int i1) {
		// Children and groups are returned as null; the backing lists are exposed through
		// getParents and getChilds instead.
		return null;
	}

	@Override
	public long getChildId(int i, int i1) {
		// All ids are 0 and hasStableIds is false, so rows cannot be tracked by id.
		return 0;
	}

	@Override
	public boolean isChildSelectable(int i, int i1) {
		return false;
	}

	@Override
	public int getGroupCount() {
		return parentItems.size();
	}

	@Override
	public Object getGroup(int i) {
		return null;
	}

	@Override
	public long getGroupId(int i) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	/**
	 * Returns the adapter's own list, so callers see the selection flags that clicks change.
	 */
	public ArrayList<StationBean> getParents() {
		return parentItems;
	}

	/**
	 * Returns the per-group sensor lists whose flags the click handlers update.
	 */
	public ArrayList<Object> getChilds() {
		return childtems;
	}
}
