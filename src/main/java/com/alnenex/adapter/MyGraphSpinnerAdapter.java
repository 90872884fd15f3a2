/*
 * Spinner adapter that shows each PanelInfoBean's panel title, with one layout for the closed
 * spinner and another for the rows of its open list. Both views read the list the base
 * ArrayAdapter was given.
 */
package com.alnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnenex.R;
import com.alnenex.bean.PanelInfoBean;

import java.util.List;

public class MyGraphSpinnerAdapter extends ArrayAdapter<PanelInfoBean> {
	private List<PanelInfoBean> listPanelInfo;
	private Context context;
	private LayoutInflater inflater;
	
	
	public MyGraphSpinnerAdapter(Context context, int textViewResourceId, List<PanelInfoBean> objects) {
		super(context, textViewResourceId, objects);
		this.listPanelInfo = objects;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is ignored, so nothing from a
		// recycled view can carry over.
		View viewRow = inflater.inflate(R.layout.sprn_textview, parent, false);
		TextView title = (TextView)viewRow.findViewById(R.id.spinnerTarget);
		title.setText(listPanelInfo.get(position).getPanelTitle());
		
		return viewRow;
	}

	@Override
	public View getDropDownView(final int position, View convertView, ViewGroup parent) {
		// Drop-down rows use a separate layout but the same spinnerTarget text id, so the title
		// lookup matches getView.
		View viewRow = inflater.inflate(R.layout.sprn_drop_textview, parent, false);
		
		TextView title = (TextView)viewRow.findViewById(R.id.spinnerTarget);
		title.setText(listPanelInfo.get(position).getPanelTitle());
		return viewRow;
	}
}
