/*
 * Spinner adapter over PanelDbBean items whose final list entry serves as a hint. getCount hides
 * that entry from the spinner, and getView shows its name as hint text only when asked for that
 * hidden index, which happens when the spinner's selection is set to it.
 */
package com.alnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnenex.R;
import com.alnenex.dbBean.PanelDbBean;

import java.util.List;

public class MyGraphSpinnerAdapterDb extends ArrayAdapter<PanelDbBean> {
	private List<PanelDbBean> listPanelInfo;
	private Context context;
	private LayoutInflater inflater;
	private boolean isEmpty;
	
	public MyGraphSpinnerAdapterDb(Context context, int textViewResourceId, List<PanelDbBean> objects, boolean isEmpty) {
		super(context, textViewResourceId, objects);
		this.listPanelInfo = objects;
		this.context = context;
		this.isEmpty = isEmpty;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View viewRow = inflater.inflate(R.layout.sprn_textview, parent, false);
		TextView title = (TextView)viewRow.findViewById(R.id.spinnerTarget);
		PanelDbBean panelDbBean = listPanelInfo.get(position);
		
		// The name is set first so every ordinary row shows it; the branch below replaces it with
		// empty text only for the hint row.
		title.setText(listPanelInfo.get(position).getPanelName());
		// The last item is not counted and serves as the hint
		if(position == getCount()) {
			title.setText("");
			title.setHint(panelDbBean.getPanelName());
		}
		
		return viewRow;
	}
	
	@Override
	public int getCount() { 
		// Example: four panels plus one hint entry make five items, so the spinner sees 4 and uses
		// positions 0 to 3, and position 4 is reached only through the hint branch in getView.
		return super.getCount() - 1;
	}

	@Override
	public View getDropDownView(final int position, View convertView, ViewGroup parent) {
		View viewRow = inflater.inflate(R.layout.sprn_drop_textview, parent, false);
		TextView title = (TextView)viewRow.findViewById(R.id.spinnerTarget);
		// Drop-down rows are built only for positions below getCount, so the hint entry never
		// appears in the open list.
		title.setText(listPanelInfo.get(position).getPanelName());
		return viewRow;
	}
}
