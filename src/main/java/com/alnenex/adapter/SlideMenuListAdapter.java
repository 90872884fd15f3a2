/*
 * BaseAdapter for the drawer menu: populate fills it with settings, contact us and logout items
 * from string resources, and getView binds each row through a cached ViewHolder. A row tap reports
 * the item and its position to the SlideMenuSelectionListener if one is set, resets
 * selectedPosition to 0, closes the drawer through DrawerActivity.closeMenu and refreshes the
 * list. Setting the listener rebuilds the items.
 */
package com.alnenex.adapter;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnenex.R;
import com.alnenex.activity.DrawerActivity;
import com.alnenex.bean.SMenuItemBean;

import java.util.ArrayList;

public class SlideMenuListAdapter extends BaseAdapter
{

	/**
	 * Callback for a tapped menu row, given the bean and its index in the current list.
	 */
	public interface SlideMenuSelectionListener
	{
		void onSMenuItemSelected(SMenuItemBean item, int position);
	}


	private final DrawerActivity DrawerActivity;
	/**
	 * Set to 0 on every row click and otherwise reached only through its getter and setter; row
	 * styling does not read it.
	 */
	private int selectedPosition;
	private LayoutInflater inflater;
	private ArrayList<SMenuItemBean> menuItems = new ArrayList<>();
	private SlideMenuSelectionListener slideMenuSelectionListener;




	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public SMenuItemBean getItem(int position) {

		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public SlideMenuListAdapter(DrawerActivity activity) {

		DrawerActivity = activity;
		inflater = LayoutInflater.from(activity);
		// Items are built at construction, so getCount is already 3 before any listener is set.
		populate();
	}

	/**
	 * Populate all menu items and add to adapter
	 */
	private void populate() {
		// We avoid duplicates of menu items
		menuItems.clear();

		DrawerActivity.getString(R.string.home);

		// Add settings option
		String SettingsMenuTitle = DrawerActivity.getString(R.string.setttings);
		// Both drawable arguments get the same resource; bindViewHolder reads only
		// getIconDrawable.
		menuItems.add(new SMenuItemBean(SettingsMenuTitle, R.drawable.settings_navi,
				R.drawable.settings_navi));

		// Add Contact Us option
		String ContactMenuTitle = DrawerActivity.getString(R.string.str_contactus);
		menuItems.add(new SMenuItemBean(ContactMenuTitle, R.drawable.contact_us_navi,
				R.drawable.contact_us_navi));


		// Add Logout option
		String logoutMenuTitle = DrawerActivity.getString(R.string.str_logout);
		menuItems.add(new SMenuItemBean(logoutMenuTitle, R.drawable.logout_navi,
				R.drawable.logout_navi));

		// Lets any list already bound to this adapter redraw after a rebuild, such as the one from
		// setSlideMenuSelectionListener.
		notifyDataSetChanged();
	}



	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder;

		if (view == null) {
			// The tag stores the holder so recycled rows skip the findViewById lookups.
			view = inflater.inflate(R.layout.row_slide_menu_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		bindViewHolder(holder, position);

		return view;
	}

	private class ViewHolder
	{
		View view;
		TextView textView;
		LinearLayout lytItemRow;

		ViewHolder(View view) {
			this.view = view;
			textView = (TextView) view.findViewById(R.id.tvName);
			lytItemRow =  (LinearLayout) view.findViewById(R.id.lytItemRow);

		}
	}


	private void bindViewHolder(ViewHolder holder, final int position) {
		final SMenuItemBean item =  getItem(position);

		holder.textView.setText(item.getName());

		// A new listener is set on each bind so it captures the item and position of the row being
		// bound now, not of the row the view showed before.
		holder.view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (slideMenuSelectionListener != null) {
					slideMenuSelectionListener.onSMenuItemSelected(item, position);
				}
				selectedPosition = 0;
				DrawerActivity.closeMenu();
				notifyDataSetChanged();
			}
		});

		Drawable leftDrawable = ContextCompat.getDrawable(DrawerActivity, item.getIconDrawable());
		holder.textView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);

		// Color, typeface and background are reset on every bind so a recycled row never keeps
		// another row's style.
		holder.textView.setTextColor(DrawerActivity.getResources().getColor(R.color.white));
		holder.textView.setTypeface(null, Typeface.NORMAL);
		holder.lytItemRow.setBackgroundColor(DrawerActivity.getResources().getColor(R.color.drawer_background));

	}


	public SlideMenuSelectionListener getSlideMenuSelectionListener() {
		return slideMenuSelectionListener;
	}

	public void setSlideMenuSelectionListener(SlideMenuSelectionListener slideMenuSelectionListener) {
		this.slideMenuSelectionListener = slideMenuSelectionListener;
		// Rebuilds the items; the clear in populate keeps the count at 3.
		populate();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

}
