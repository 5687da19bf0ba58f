/*
 * Binds ConfigLayer items into item_offline_layer rows through the SimpleAdapter/SimpleHolder
 * base, which supplies the layout via getLayout and calls bindData for each position. Each row
 * shows a 1-based number, the layer's name, year and publisher, and a state area that reflects its
 * download state. Taps on the whole row and on the state area go to one registered
 * OnItemClickListener through separate callbacks.
 */
package com.garralin.cloudquery_leader.offline.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.entity.ConfigLayer;
import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

public class OfflineLayerAdapter extends SimpleAdapter<ConfigLayer> {

	private OnItemClickListener onItemClickListener;

	@Override
	public void bindData(final ConfigLayer data, SimpleHolder holder,
			final int position) {
		TextView tv_num = (TextView) holder.getView(R.id.tv_item_layer_num);
		TextView tv_name = (TextView) holder.getView(R.id.tv_item_layer_name);
		TextView tv_date = (TextView) holder.getView(R.id.tv_item_layer_date);
		TextView tv_publisher = (TextView) holder
				.getView(R.id.tv_item_layer_publisher);
		View ly_state = holder.getView(R.id.ly_state);
		ImageView iv_state = (ImageView) holder.getView(R.id.iv_state);
		TextView tv_state = (TextView) holder.getView(R.id.tv_state);

		// Positions start at 0, so the first row is labelled 1.
		int num = position + 1;

		tv_num.setText(String.valueOf(num));
		tv_name.setText(data.getName());
		tv_date.setText(data.getYear());
		tv_publisher.setText(data.getPublisher_rname());

		// 设置下载状态（0：未下载 1：下载中 2：等待下载 3：暂停 4：已下载）
		int downloadState = data.getDownloadState();
		// Only state 0 shows the download icon; states 1 to 4 show text with the icon hidden. A
		// value outside 0 to 4 matches no case, so the state views keep whatever they last showed.
		switch (downloadState) {
			case 0: //下载
				tv_state.setText("下载");
				tv_state.setTextColor(Color.parseColor("#2f86fa"));
				iv_state.setImageResource(R.drawable.icon_offlinemap_download);

				tv_state.setVisibility(View.GONE);
				iv_state.setVisibility(View.VISIBLE);
				break;
			case 1: //下载中
				tv_state.setText("下载中");
				tv_state.setTextColor(Color.parseColor("#2f86fa"));
				iv_state.setImageResource(R.drawable.icon_offlinemap_downloading);

				tv_state.setVisibility(View.VISIBLE);
				iv_state.setVisibility(View.GONE);
				break;
			case 2: //等待下载
				tv_state.setText("等待");
				tv_state.setTextColor(Color.parseColor("#e60012"));

				tv_state.setVisibility(View.VISIBLE);
				iv_state.setVisibility(View.GONE);
				break;
			case 3: //暂停下载
				tv_state.setText("暂停");
				tv_state.setTextColor(Color.parseColor("#e60012"));
				iv_state.setImageResource(R.drawable.icon_offlinemap_download);

				tv_state.setVisibility(View.VISIBLE);
				iv_state.setVisibility(View.GONE);
				break;
			case 4:  //已下载
				tv_state.setText("已下载");
				tv_state.setTextColor(Color.parseColor("#666666"));
				iv_state.setImageResource(R.drawable.icon_offlinemap_downloaded);

				tv_state.setVisibility(View.VISIBLE);
				iv_state.setVisibility(View.GONE);
				break;
		}


		// Both listeners capture this row's data and position, so a reused holder reports the
		// current item.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onClick(data, position);
				}
			}
		});

		ly_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onStateClick(data, position);
				}
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public int getLayout() {
		return R.layout.item_offline_layer;
	}

	/**
	 * onClick is called for a tap on the row, and onStateClick for a tap on the state area.
	 */
	public interface OnItemClickListener {

		void onClick(ConfigLayer data, int position);

		void onStateClick(ConfigLayer data, int position);
	}
}
