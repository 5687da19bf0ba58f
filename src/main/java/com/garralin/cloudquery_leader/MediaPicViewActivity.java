/*
 * Full-screen pager over a list of Media that lets the caller review one picture and answer with a
 * result. A caller starts it through one of the two activityStart overloads, which pack the start
 * index, display flags, the category code who and the media list into the Intent. initData unpacks
 * them, binds the list to a MediaPicAdapter and shows or hides the buttons. Each way out finishes
 * with a result: OK returns isDel false, delete returns isDel true with deleteMedia after a
 * confirm dialog, and a type change returns RESULT_CHANGE with changeMedia.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garralin.cloudquery_leader.adapter.MediaPicAdapter;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ActionSheetDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaPicViewActivity extends Activity implements ViewPager.OnPageChangeListener {

	public static final int PIC_DELETE = 1;
	/**
	 * Result code for a type change; 2 stays clear of the platform's RESULT_OK (-1),
	 * RESULT_CANCELED (0) and RESULT_FIRST_USER (1), so the caller can tell it from a plain OK.
	 */
	public static final int RESULT_CHANGE = 2;

	/**
	 * Flags read from the Intent in initData: hindDelete hides the delete button and showChange
	 * shows the change-type button; each is false when its extra is absent.
	 */
	private boolean isShowSingle = false, hindDelete = false, showChange = false;
	/**
	 * Category code passed by the caller; it is 0 when the extra is missing.
	 */
	private int who = 0;

	private List<Media> missionMediaList;
	private Media media ;
	private ViewPager viewpager;
	private MediaPicAdapter picAdapter;
	private int requestCode;
	private View btn_change,btn_ok, btn_del,  btn_save;
	private TextView tv_change;
	private int selected;
	private StringBuffer strErr = new StringBuffer();
	private boolean m_bResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_pic_view);
		// Registers with ActivityCollector; onDestroy removes it again, so the two calls must stay
		// paired.
		ActivityCollector.addActivity(this);
		((SurveyApp) getApplication()).setPreview(false);
		initData();
	}

	/**
	 * Activity-side launcher. It sends no hindDelete extra, so initData reads false and the delete
	 * button stays visible. The list is cast to Serializable, so the List passed in must be a
	 * serializable implementation such as ArrayList, or the cast throws ClassCastException.
	 */
	public static void activityStart(Activity activity,int position,Boolean isShowSingle,List<Media> missionMediaList, boolean showChange, int who,int requestCode){
        Intent intent = new Intent(activity, MediaPicViewActivity.class);
        intent.putExtra("index",position);
        intent.putExtra("isShowSingle",isShowSingle);
        intent.putExtra("hasChange",showChange);
        intent.putExtra("who",who);
        intent.putExtra("medias",(Serializable) missionMediaList);
        intent.putExtra("request_code",requestCode);
        activity.startActivityForResult(intent,requestCode);

	}

	/**
	 * Fragment-side launcher; calling fragment.startActivityForResult routes the result to the
	 * fragment's onActivityResult rather than its host activity's.
	 */
	public static void activityStart(Fragment fragment,int position,boolean hindDelete,Boolean isShowSingle,List<Media> missionMediaList, boolean showChange, int who,int requestCode){
        Intent intent = new Intent(fragment.getActivity(), MediaPicViewActivity.class);
        intent.putExtra("index",position);
        intent.putExtra("isShowSingle",isShowSingle);
		intent.putExtra("hindDelete",hindDelete);
		intent.putExtra("hasChange",showChange);
        intent.putExtra("who",who);
        intent.putExtra("medias",(Serializable) missionMediaList);
        intent.putExtra("request_code",requestCode);
        fragment.startActivityForResult(intent,requestCode);
	}
	/** 读取传入参数并初始化界面 */
	private void initData() {
		isShowSingle = getIntent().getBooleanExtra("isShowSingle", false);
		hindDelete = getIntent().getBooleanExtra("hindDelete", false);
		showChange = getIntent().getBooleanExtra("hasChange", false);
		who = getIntent().getIntExtra("who", 0);
		// -1 when no index extra is given.
		int position = getIntent().getIntExtra("index", -1);
		requestCode = getIntent().getIntExtra("request_code", -1);
		missionMediaList =(List<Media>) getIntent().getSerializableExtra("medias");
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		picAdapter = new MediaPicAdapter(missionMediaList);
		viewpager.setAdapter(picAdapter);
		// Page 0 is where the pager starts anyway, so only other values need a jump.
		if (position != 0)
			viewpager.setCurrentItem(position);

		btn_ok = findViewById(R.id.activity_picview_btn_ok);
		btn_del = findViewById(R.id.activity_picview_btn_del);
		btn_change = findViewById(R.id.activity_picview_btn_change);
		tv_change=(TextView)findViewById(R.id.activity_picview_tv_change);
		btn_save=findViewById(R.id.activity_picview_btn_save);

		// The save button is hidden whatever flags were passed.
		btn_save.setVisibility(View.GONE);

		if (hindDelete) {
			btn_del.setVisibility(View.GONE);
		}
		if(showChange){
			btn_change.setVisibility(View.VISIBLE);
		}else{
			btn_change.setVisibility(View.GONE);
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// isDel false tells the caller nothing was removed; the delete path returns the
				// same RESULT_OK, so the caller must read this flag.
				intent.putExtra("isDel", false);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delMedia();
			}
		});
		btn_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMediaTypetype();
			}
		});
	}

	/** 修改照片类型*/
	private void changeMediaTypetype() {
		// Takes the page being shown so the picked type is applied to that picture; without the
		// pager or adapter there is nothing to change, so it returns before building the sheet.
		if (viewpager != null&&picAdapter!=null) {
			int currentItem = viewpager.getCurrentItem();
			media=missionMediaList.get(currentItem);
		}else{
			return;
		}
		List<SelectBean> types=new ArrayList<>();
		types.clear();
		// Three choices: the attached-picture entry depends on who (0 gives code 203, any other
		// value 202), followed by 205 and 204. Each entry's id is the type code later written into
		// the Media.
		types.add(who==0?new SelectBean(203, "房屋附图", false):new SelectBean(202, "宗地附图", false));
		types.add(new SelectBean(205,"身份证照片",false));
		types.add(new SelectBean(204,"证书照片",false));
		ActionSheetDialog builder = new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true);
		builder.setTitle("请选择类型");
		for (int i = 0; i <types.size() ; i++) {
			builder.addSheetItem(types.get(i).name, types.get(i).id, ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(ActionSheetDialog.SheetItem item) {
							// media was fixed when the sheet was built, so the choice applies to
							// the page that was current when the change button was pressed.
							media.setTypeType(item.id);
							ToastUtil.showMsgInCenterLong(MediaPicViewActivity.this, "修改成功！");
							Intent intent = new Intent();
							intent.putExtra("isChange", true);
							intent.putExtra("changeMedia", media);
							// Finishes straight after the first pick, returning the updated Media
							// under changeMedia with isChange true.
							setResult(RESULT_CHANGE, intent);
							finish();
						}
					});
		}
		builder.show();

	}

	private void delMedia() {
		// Confirm dialog; only setConfirm ends the screen, while cancel just closes the dialog and
		// leaves the pager where it was.
		LogoffDialog dialog = new LogoffDialog(MediaPicViewActivity.this, null, "确定删除这张图片吗？", 2);
		dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
			@Override
			public void setConfirm(LogoffDialog dialog) {
				int currentItem;
				Media targetmedia = null;
				dialog.dismiss();
				if (viewpager != null) {
					currentItem = viewpager.getCurrentItem();
					// targetmedia stays null if the pager is missing, and that null is then sent
					// as deleteMedia.
					targetmedia=missionMediaList.get(currentItem);
				}

				Intent intent = new Intent();
				intent.putExtra("isDel", true);
				intent.putExtra("deleteMedia", targetmedia);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void setcancel(LogoffDialog dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setWH(0.85, 0.22);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		LogUtils.i("haha", "onPageScrollStateChanged: " + state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		LogUtils.i("haha", "onPageScrolled: " + position + ", " + positionOffset + ", " + positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		LogUtils.i("haha", "onPageSelected: " + position);
		// Records the last selected page; the delete and change paths read
		// viewpager.getCurrentItem() instead of this field.
		selected = position;
	}

	/**
	 * Entry for the change-type sheet: id is the type code written into Media and name is the
	 * label shown for it.
	 */
	public class SelectBean {
		public SelectBean(int id, String name, boolean select) {
			this.id = id;
			this.name = name;
			this.isSelect = select;
		}

		public int id;
		public String name;
		public boolean isSelect;
	}
}
