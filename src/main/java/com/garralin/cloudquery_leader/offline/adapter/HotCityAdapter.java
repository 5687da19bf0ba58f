/*
 * Binds a list of SelfCity entries to offline-map rows, one per city, each showing its vector-map
 * and image-map sizes and status icons, its overall download state and an optional check box.
 * getView reads per-city state through CityMapUtil and the shared OfflineMapUtil, and reads the
 * static wait queue on OfflineMapActivity to mark queued cities. The display flags showCheck and
 * showProgressBar are set by the owner and are read on every bind. Taps on the download and check
 * icons are passed to listeners the owner registers, so the adapter holds no download logic of its
 * own.
 */
package com.garralin.cloudquery_leader.offline.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.offline.CityMapUtil;
import com.garralin.cloudquery_leader.offline.OfflineMapActivity;
import com.garralin.cloudquery_leader.util.OfflineMapUtil;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import garralin.tdtlibrary.util.CollectionUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HotCityAdapter extends BaseAdapter {
	/**
	 * Row source, swapped out by updateData; getView also writes check status back into these
	 * entries.
	 */
	private List<SelfCity> selfCities;
	/**
	 * Read only inside getView, so a change shows up on the next bind.
	 */
	private boolean showProgressBar = false;
	private OfflineMapUtil mapUtil;
	private OfflineMapActivity.onCheckListener onCheckListener;
	private OfflineMapActivity.OnDownloadListener onDownloadListener;
	private boolean showCheck = false;

	public HotCityAdapter(List<SelfCity> selfCities, OfflineMapUtil mapUtil) {
		super();
		this.selfCities = selfCities;
		this.mapUtil = mapUtil;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getView is not called for it.
		if (CollectionUtil.isEmpty(selfCities)) {
			return 0;
		} else {
			return selfCities.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// With no data there is no item to return, so the result is null.
		if (CollectionUtil.isEmpty(selfCities)) {
			return null;
		} else {
			return selfCities.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {


		final ViewHolder holder;
		// Inflates and looks up the child views only for a new row; a recycled row gets back the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_offlinemap, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The last row hides its divider so no line is drawn below the final city.
		if (position == selfCities.size() - 1) {
			holder.v_divider.setVisibility(View.GONE);
		} else {
			holder.v_divider.setVisibility(View.VISIBLE);
		}
		final TOfflineMapManager.City city = selfCities.get(position).getCity();
		holder.tv_areaName.setText(city.getName());
		boolean cityHasVectorMap = CityMapUtil.cityHasVectorMap(city);
		if (cityHasVectorMap) {
			TOfflineMapInfo mapVectorInfo = CityMapUtil.getVecMapInfo(city,
					mapUtil);
			// Divides getSize() by 1024*1024 so the label reads in M.
			holder.tv_vmap.setText("矢量地图"
					+ (mapVectorInfo.getSize() / (1024 * 1024)) + "M");
			holder.iv_vmap.setImageResource(CityMapUtil.getStatusResId(mapVectorInfo
					.getState()));
		} else {
			holder.tv_vmap.setText("无矢量地图");
			holder.iv_vmap.setImageResource(R.drawable.circle_gray);
		}
		boolean cityHasImageMap = CityMapUtil.cityHasImgMap(city);
		if (cityHasImageMap) {
			TOfflineMapInfo mapImgInfo = CityMapUtil.getImgMapInfo(city, mapUtil);
			holder.tv_imap.setText("影像地图"
					+ (mapImgInfo.getSize() / (1024 * 1024)) + "M");
			holder.iv_imap.setImageResource(CityMapUtil.getStatusResId(mapImgInfo
					.getState()));
		} else {
			holder.tv_imap.setText("无影像地图");
			holder.iv_imap.setImageResource(R.drawable.circle_gray);
		}
		// A state of -1 hides both the status text and the download icon, 0 shows only the
		// download icon, and any other value shows the text and colour from CityMapUtil; -1 and
		// the other values also mark the entry NOTCHECKABLE, while 0 leaves its check status as it
		// was.
		int downLoadState = CityMapUtil.getCityDownloadState(city, mapUtil);
		if (downLoadState == -1) {
			selfCities.get(position).setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECKABLE);
			holder.tv_status.setVisibility(View.GONE);
			holder.iv_download.setVisibility(View.GONE);
		} else if (downLoadState == 0) {
			holder.tv_status.setVisibility(View.GONE);
			holder.iv_download.setVisibility(View.VISIBLE);
		} else {
			selfCities.get(position).setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECKABLE);
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.iv_download.setVisibility(View.GONE);
			holder.tv_status.setText(CityMapUtil.getStrStatus(downLoadState));
			holder.tv_status.setTextColor(CityMapUtil.getStrStatusColor(downLoadState));
		}
		// 等待中
		LinkedList<Map<Integer, Object>> waitQueueMapList = OfflineMapActivity.waitQueueMapList;
		if (null != waitQueueMapList && waitQueueMapList.size() > 0) {
			// Each queued entry holds the city name under key 0; a match replaces the status text
			// with the waiting label in blue.
			for (Map<Integer, Object> mapTemp : OfflineMapActivity.waitQueueMapList) {
				String strName = (String) mapTemp.get(0);
				if (strName.equals(city.getName())) {
					holder.tv_status.setText("等待中");
					holder.tv_status.setTextColor(0xff3186fd);
				}
			}
		}
		if (showProgressBar) {
			if (downLoadState == 1 || downLoadState == 2) {
				holder.pb.setVisibility(View.VISIBLE);
				holder.tv_progress.setVisibility(View.VISIBLE);
				float percent = 0;
				// Resets the bar to 0% first, so a recycled row does not keep the previous city's
				// value when no progress figure is found below.
				setProgress((int) percent, holder.tv_progress, holder.pb);
				TOfflineMapInfo vecMapInfo = CityMapUtil.getVecMapInfo(city, mapUtil);
				TOfflineMapInfo imgMapInfo = CityMapUtil.getImgMapInfo(city, mapUtil);
				// The vector map wins: the image map's progress is used only when the city has no
				// vector map, or the vector info has no name or nothing downloaded yet.
				if (cityHasVectorMap && null != vecMapInfo.getMapName()
						&& 0 != vecMapInfo.getDownloadedSize()) {
					System.out.println("--->-->-type-->" + vecMapInfo);
					if (vecMapInfo.getState() == 1
							|| vecMapInfo.getState() == 2) {
						// The 100.0F factor forces float maths before dividing; for example 3 of 8
						// downloaded gives 37.5, which the int cast turns into 37.
						percent = vecMapInfo.getDownloadedSize() * 100.0F
								/ vecMapInfo.getSize();
						Log.i("haha", city.getName() + "已下载" + percent);
						setProgress((int) percent, holder.tv_progress, holder.pb);
					}
				} else if (cityHasImageMap
						&& null != imgMapInfo.getMapName()
						&& 0 != imgMapInfo.getDownloadedSize()) {
					System.out.println("--->-->-type-2->" + imgMapInfo);
					if (imgMapInfo.getState() == 1
							|| imgMapInfo.getState() == 2) {
						percent = imgMapInfo.getDownloadedSize() * 100.0F
								/ imgMapInfo.getSize();
						Log.i("haha", city.getName() + "已下载" + percent);
						setProgress((int) percent, holder.tv_progress, holder.pb);
					}
				}
			} else {
				holder.pb.setVisibility(View.GONE);
				holder.tv_progress.setVisibility(View.GONE);
			}
		}
		// The listener is set again on every bind and captures this row's city, so a recycled view
		// sends the current city.
		holder.iv_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDownloadListener != null) {
					onDownloadListener.onDownloadCity(city);
				}
			}
		});
		// In check mode the check icon takes the place of the left spacer view.
		if (showCheck) {
			holder.iv_check.setVisibility(View.VISIBLE);
			holder.v_left.setVisibility(View.GONE);
			holder.iv_check
					.setImageResource(CityMapUtil.getImgResIdByCheck(selfCities.get(position)
							.getCheckStatus()));
		} else {
			holder.v_left.setVisibility(View.VISIBLE);
			holder.iv_check.setVisibility(View.GONE);
		}
		holder.iv_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCheckListener != null) {
					// Looks up the entry by the captured position when clicked, so it reads the
					// list held at that moment.
					onCheckListener.onCheck(selfCities.get(position));
				}
			}
		});
		holder.iv_ar.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Sets the bar and its percent label together so the two always agree.
	 */
	private void setProgress(int progressPer, TextView tv_progress,
			ProgressBar pb) {
		pb.setProgress(progressPer);
		tv_progress.setText(progressPer + "%");
	}

	/**
	 * Holds the row's child views, found once per inflated row and kept in its tag.
	 */
	class ViewHolder {
		View v_left;
		ImageView iv_check;
		TextView tv_areaName;
		ImageView iv_ar;
		ImageView iv_vmap;
		TextView tv_vmap;
		ImageView iv_imap;
		TextView tv_imap;
		TextView tv_status;
		ImageView iv_download;
		View v_divider;
		ProgressBar pb;
		TextView tv_progress;

		public ViewHolder(View convertView) {
			v_left = convertView.findViewById(R.id.offlinemap_left_view);
			iv_check = (ImageView) convertView
					.findViewById(R.id.offlinemap_iv_check);
			tv_areaName = (TextView) convertView
					.findViewById(R.id.offlinemap_tv_area_name);
			iv_ar = (ImageView) convertView.findViewById(R.id.offlinemap_iv_ar);
			iv_vmap = (ImageView) convertView
					.findViewById(R.id.offlinemap_iv_vmap);
			tv_vmap = (TextView) convertView
					.findViewById(R.id.offlinemap_tv_vmap);
			iv_imap = (ImageView) convertView
					.findViewById(R.id.offlinemap_iv_imap);
			tv_imap = (TextView) convertView
					.findViewById(R.id.offlinemap_tv_imap);
			tv_status = (TextView) convertView
					.findViewById(R.id.offlinemap_tv_download_status);
			iv_download = (ImageView) convertView
					.findViewById(R.id.offlinemap_iv_download);
			v_divider = convertView.findViewById(R.id.offlinemap_divider);
			pb = (ProgressBar) convertView.findViewById(R.id.offlinemap_pb);
			tv_progress = (TextView) convertView
					.findViewById(R.id.offlinemap_tv_progress);
		}

	}

	public void setOnCheckListener(OfflineMapActivity.onCheckListener onCheckListener) {
		this.onCheckListener = onCheckListener;
	}

	public void setOnDownloadListener(OfflineMapActivity.OnDownloadListener onDownloadListener) {
		this.onDownloadListener = onDownloadListener;
	}

	/**
	 * Calls notifyDataSetChanged so visible rows redraw with or without the check icon at once.
	 */
	public void setShowCheck(boolean showCheck) {
		this.showCheck = showCheck;
		notifyDataSetChanged();
	}

	/**
	 * Does not redraw; the change takes effect when rows are next bound.
	 */
	public void setShowProgressBar(boolean showProgressBar) {
		this.showProgressBar = showProgressBar;
	}

	/**
	 * Replaces the list reference and redraws every row.
	 */
	public void updateData(List<SelfCity> selfCities) {
		this.selfCities = selfCities;
		notifyDataSetChanged();
	}
}
