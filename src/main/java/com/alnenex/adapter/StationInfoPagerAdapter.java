/*
 * Builds a fixed three-page pager for one station. Page 0 shows the station description,
 * coordinates and first medium id, with a map button. Page 1 loads the station photo, and page 2
 * shows a five-column grid of live images. Every page inflates the same layout and hides the
 * sections that belong to the other pages. The view fields are overwritten on each instantiateItem
 * call, so they refer to the most recently created page, while the station bean and the image list
 * are shared by all pages.
 */
package com.alnenex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnenex.R;
import com.alnenex.StationActivity;
import com.alnenex.Util.Linker;
import com.alnenex.bean.LiveImageBean;
import com.alnenex.bean.StationSensorDataBean;
import com.alnenex.services.utils.WSUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StationInfoPagerAdapter extends PagerAdapter {

	private Context context;
	private LayoutInflater inflater;

	private StationSensorDataBean stationSensorDataBean;
	private TextView txtSName, txtSLocation, txtSTransport;
	private ImageView ivGoogleMap;
	@SuppressWarnings("unused")
	private LinearLayout lytTemperature, linear_live_images;
	private String name, loc, transport;

	private RecyclerView rvLiveImages;
	private RecyclerView.LayoutManager mLayoutManager;
	private LiveImageAdapter mAdapter;
	private ArrayList<LiveImageBean> liveImageList = new ArrayList<LiveImageBean>();

	private double currentLati, currentLoti;

	ImageLoader imageLoader;

	/**
	 * Stores the references as given; liveImageList replaces the empty default list, so page 2
	 * reads whatever the caller's list holds when that page is built.
	 */
	public StationInfoPagerAdapter(Context context, StationSensorDataBean stationSensorData, ArrayList<LiveImageBean> liveImageList) {
		this.context = context;
		this.stationSensorDataBean = stationSensorData;
		this.liveImageList = liveImageList;
	}

	@Override
	public int getCount() {
		// The count is fixed at three to match the three position branches in instantiateItem; any
		// higher position would leave every section as inflated.
		return 3;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are compared by identity, and the cast requires the layout root to be a
		// ScrollView, which destroyItem also relies on.
		return arg0 == ((ScrollView) arg1);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemView = null;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemView = inflater.inflate(R.layout.viewpager_station_info_item, container, false);

		txtSName = (TextView) itemView.findViewById(R.id.txtSName);
		txtSLocation = (TextView) itemView.findViewById(R.id.txtSLocation);
		txtSTransport = (TextView) itemView.findViewById(R.id.txtSTransport);
		
		linear_live_images = (LinearLayout) itemView.findViewById(R.id.linear_live_images);

		rvLiveImages = (RecyclerView) itemView.findViewById(R.id.rv_live_images);
		// Each page gets its own five-column grid and a new adapter over the shared image list,
		// even on the pages where the grid is then hidden.
		mLayoutManager = new GridLayoutManager(context, 5);
		rvLiveImages.setLayoutManager(mLayoutManager);
		mAdapter = new LiveImageAdapter(context, liveImageList);
		rvLiveImages.setAdapter(mAdapter);

		ImageView ivStation = (ImageView) itemView.findViewById(R.id.ivStation);

		ivGoogleMap = (ImageView) itemView.findViewById(R.id.ivGoogleMap);

		lytTemperature = (LinearLayout) itemView.findViewById(R.id.lytTemperature);

		// Page 0 shows the text block and hides the photo and live image sections.
		if (position == 0) {
			// Any exception while filling the text is swallowed, and the remaining fields keep
			// their inflated values. For example, a null station bean gets past the name check but
			// throws on the coordinate line.
			try {
				itemView.findViewById(R.id.ivStation).setVisibility(View.GONE);
				itemView.findViewById(R.id.llStationInfoItem).setVisibility(View.VISIBLE);
				linear_live_images.setVisibility(View.GONE);
				rvLiveImages.setVisibility(View.GONE);
				
				if (stationSensorDataBean != null && stationSensorDataBean.getSiteDescription() != null && stationSensorDataBean.getSiteDescription().trim().length() > 0) {
					txtSName.setText(stationSensorDataBean.getSiteDescription());
				} else {
					txtSName.setText("");
				}
				
				// Coordinates are shown as the raw strings, e.g. "12.5 / 77.3".
				txtSLocation.setText(stationSensorDataBean.getLatitude() + " / " + stationSensorDataBean.getLongitude());
				if (stationSensorDataBean.getMeadiumData() != null && stationSensorDataBean.getMeadiumData().size() > 0) {
					// Only the id of the first medium entry is shown.
					txtSTransport.setText(stationSensorDataBean.getMeadiumData().get(0).getMediumId());
				} else {
					txtSTransport.setText("");
				}
			} catch (Exception e) {
			}
			ivGoogleMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String lati = stationSensorDataBean.getLatitude();
					String loti = stationSensorDataBean.getLongitude();

					// Only open the map when both coordinates are present and contain no letters
					if (lati != null && loti != null && lati.length() > 0 && loti.length() > 0) {
						// An ASCII letter in either coordinate skips the map: "12.5" passes and
						// "N12.5" does not. The context must be a StationActivity for the
						// current-position casts.
						if (!lati.matches(".*[a-zA-Z]+.*") && !loti.matches(".*[a-zA-Z]+.*")) {
							Linker.openMapLatLong(context, ((StationActivity) context).getCurrentLatitude(), ((StationActivity) context).getCurrentLongitude(),
									Double.parseDouble(lati), Double.parseDouble(loti), stationSensorDataBean.getSiteName());
						}
					}
				}
			});
		}

		if (position == 1) {
			itemView.findViewById(R.id.llStationInfoItem).setVisibility(View.GONE);
			ivStation.setVisibility(View.VISIBLE);
			linear_live_images.setVisibility(View.GONE);
			rvLiveImages.setVisibility(View.GONE);

			imageLoader = ImageLoader.getInstance();
			// The photo URL is the fixed service prefix followed by the station's image title.
			imageLoader.displayImage(WSUtils.IMAGE_LOAD_URL + stationSensorDataBean.getImgTitle(), ivStation);
		}

		if (position == 2 ) {
			itemView.findViewById(R.id.llStationInfoItem).setVisibility(View.GONE);
			ivStation.setVisibility(View.GONE);
			linear_live_images.setVisibility(View.VISIBLE);
			// The live image section stays visible on page 2, but the grid is shown only when at
			// least one live image exists.
			if(liveImageList.size() > 0)
				rvLiveImages.setVisibility(View.VISIBLE);
			else
				rvLiveImages.setVisibility(View.GONE);
		}

		// The page is added to the container before it is returned, and destroyItem later removes
		// that same view.
		container.addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ScrollView) object);
	}
}
