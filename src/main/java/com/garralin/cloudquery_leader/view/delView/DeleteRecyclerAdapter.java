/*
 * Binds a list of CloudService records to swipe-to-delete rows and widens each row's content view
 * to the display width, so the delete view is reached by sliding the row. Each row's root is a
 * DelViewGroup that reports to this adapter, and the adapter keeps the one row whose menu is open
 * in mMenu. It closes that row when another row is touched or when content is tapped. Content and
 * delete taps go to IonSlidingViewClickListener, and favorite taps go to OnCloudClickListener. The
 * list is held by reference, so removeItem also changes the caller's list.
 */
package com.garralin.cloudquery_leader.view.delView;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;

import java.util.ArrayList;
import java.util.List;

/**
 * 可侧滑删除的Adapter
 */
public class DeleteRecyclerAdapter extends RecyclerView.Adapter<DeleteRecyclerAdapter.SimpleHolder> implements DelViewGroup.IonSlidingButtonListener {

	/**
	 * The constructor and updateData replace this empty list with the caller's list; getItemCount
	 * reports 0 when it is null.
	 */
	private List<CloudService> listCloudService = new ArrayList<CloudService>();
	private LayoutInflater mInflater;
	/**
	 * The row whose sliding menu is open, or null when none is; menuIsOpen derives open state only
	 * from this field.
	 */
	private DelViewGroup mMenu;
	private Context mContext;
	private IonSlidingViewClickListener mIDeleteBtnClickListener;
	private OnCloudClickListener mOnCloudClickListener;

	public DeleteRecyclerAdapter(Context context, List<CloudService> listCloudService) {
		this.mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		this.listCloudService = listCloudService;
	}

	@Override
	public SimpleHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_cloudservice2, viewGroup, false);
		return new SimpleHolder(view);
	}

	@Override
	public void onBindViewHolder(final SimpleHolder holder, final int position) {

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); //为获取屏幕宽、高
		// Stretching the content to the full screen width means the delete view only comes into
		// view when the row slides.
		holder.contentView.getLayoutParams().width = display.getWidth();

		//content item
		holder.tv_num.setText(listCloudService.get(position).bh);
		holder.tv_time.setText(listCloudService.get(position).requestTime == null ? "" : listCloudService.get(position).requestTime);
		holder.iv_favorite.setImageResource(listCloudService.get(position).isFavorite ? R.drawable.icon_favorite : R.drawable.icon_favorite_none);
		// State 1 shows finished in red, state 3 shows re-request on a blue button background, and
		// any other value shows analysing in blue. Each branch sets the background again because
		// holders are recycled, so a reused state-3 row would otherwise keep the button look.
		if (listCloudService.get(position).state == 1) {
			holder.tv_state.setText("完成");
			holder.tv_state.setTextColor(0xfff23030);
			holder.tv_state.setBackgroundColor(0x00000000);
		} else if (listCloudService.get(position).state == 3) {//重新请求
			holder.tv_state.setText("重新请求");
			holder.tv_state.setTextColor(0xffffffff);
			holder.tv_state.setBackgroundResource(R.drawable.button_blue_bg);
		} else {
			holder.tv_state.setText("分析中");
			holder.tv_state.setTextColor(mContext.getResources().getColor(R.color.blue2));
			holder.tv_state.setBackgroundColor(0x00000000);
		}
		// Like the content and delete clicks, this callback reads the position at click time.
		holder.iv_favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int n = holder.getLayoutPosition();
				if (mOnCloudClickListener != null)
					mOnCloudClickListener.changeFavoriteState(listCloudService.get(n), n);
			}
		});

		holder.contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//如果菜单打开
				if (menuIsOpen()) {
					closeMenu();
				} else {//如果菜单关闭
					int n = holder.getLayoutPosition();
					mIDeleteBtnClickListener.onItemClick(v, n);
				}
			}
		});
		holder.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int n = holder.getLayoutPosition();
				mIDeleteBtnClickListener.onDeleteBtnCilck(v, n);
			}
		});
	}

	@Override
	public int getItemCount() {
		return listCloudService != null ? listCloudService.size() : 0;
	}

	class SimpleHolder extends RecyclerView.ViewHolder {
		TextView tv_num;
		TextView tv_time;
		TextView tv_state;
		ImageView iv_favorite;
		View contentView;
		View deleteView;

		public SimpleHolder(View itemView) {
			super(itemView);
			tv_num = itemView.findViewById(R.id.item_cloudservice_num);
			tv_time = itemView.findViewById(R.id.item_cloudservice_time);
			tv_state = itemView.findViewById(R.id.item_cloudservice_state);
			iv_favorite = itemView.findViewById(R.id.item_cloudservice_favorite);
			contentView = itemView.findViewById(R.id.item_cloudservice_content);
			deleteView = itemView.findViewById(R.id.item_cloudservice_delete);
			((DelViewGroup) itemView).setSlidingButtonListener(DeleteRecyclerAdapter.this);
		}

	}

	/**
	 * 更新数据
	 */
	public void updateData(List<CloudService> list) {
		// Later removals change the list passed here, and every row is rebound.
		listCloudService = list;
		notifyDataSetChanged();
	}

	/**
	 * 删除Item
	 *
	 * @param position
	 */
	public void removeItem(int position) {
		// Removing index 2 from five items moves the item at 3 to index 2; notifyItemRemoved
		// updates only that row, and click handlers read the shifted positions.
		listCloudService.remove(position);
		notifyItemRemoved(position);
	}
	/**
	 * 删除Item
	 *
	 * @param cloudService
	 */
	public void removeItem(CloudService cloudService) {
		// remove(Object) drops only the first equal element; if nothing matches, the list is
		// unchanged but all rows still rebind.
		listCloudService.remove(cloudService);
		notifyDataSetChanged();
	}

	public void setOnSlidListener(IonSlidingViewClickListener m) {
		mIDeleteBtnClickListener = m;
	}

	public void setOnRecyclerCloudClickListener(OnCloudClickListener onCloudClickListener) {
		mOnCloudClickListener = onCloudClickListener;
	}

	@Override
	public void onDownOrMove(DelViewGroup slidingButtonView) {
		// Touching a different row closes the open one, which keeps at most one menu open;
		// touching the open row leaves it alone.
		if (menuIsOpen()) {
			if (mMenu != slidingButtonView) {
				closeMenu();
			}
		}

	}

	@Override
	public void onMenuIsOpen(View view) {
		// Overwrites any earlier row without closing it; onDownOrMove is what closes that one.
		mMenu = (DelViewGroup) view;
	}

	/**
	 * 关闭Menu
	 */
	public void closeMenu() {
		// Call only while menuIsOpen is true; clearing the field afterwards makes menuIsOpen
		// report false.
		mMenu.closeMenu();
		mMenu = null;
	}

	public Boolean menuIsOpen() {
		if (mMenu != null) {
			return true;
		}
		return false;
	}

	/**
	 * Receives content and delete taps with the row's layout position at tap time.
	 */
	public interface IonSlidingViewClickListener {
		/**
		 * 删除按钮点击
		 *
		 * @param view
		 * @param position
		 */
		void onDeleteBtnCilck(View view, int position);

		/**
		 * item被点击
		 */
		void onItemClick(View view, int position);
	}

	/**
	 * changeFavoriteState gets the tapped item and its position from the favorite icon.
	 */
	public interface OnCloudClickListener {
		void changeFavoriteState(CloudService cloudService, int position);

		void request(CloudService cloudService, int position);
	}

}
