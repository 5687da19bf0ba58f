/*
 * Fills the detail screen for one selected analysis result of a member cloud service. Depending on
 * the entry's display name, it shows either a list of remote-sensing images or a layout with a
 * picture on the left and an area table on the right. Approval-filing and land-grade rows are
 * loaded through CloudDbManager into the shared list fields and padded with a remainder row
 * measured against the service's total area mj. They are then sorted by the mjSortType of
 * analyzeList at selAnalyzeTypeIndex and bound to lv_table_detail. The loader calls write error
 * text into mStrErr, which is then shown in toasts.
 */
package com.garralin.cloudquery_leader.cloud;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailSpbaAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailZrbhqAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipImageAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.github.chrisbanes.photoview.PhotoView;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 云检索会员服务详情 管理器
 */
public class CloudVipDetailNewMgr extends BaseUIMgr {
	//顶部
	private ListView lv_gddb_label;
	private TextView tv_gddb_label_source;
	private View view_table_total;

	//表格
	private View line_table_total;
	private ListView lv_table_detail;
	private ImageView iv_table_top_right;
	private View table_top_right;
	private View table_top_divider_first;
	private View table_top_divider_second;
	private TextView tv_table_mj;
	private TextView tv_table_mj_name;
	private TextView tv_table_top_left;
	private TextView tv_table_top_mid;
	private TextView tv_table_top_right;

	private LinearLayout view_yellow_icon;
	private TextView cloud_detail_empty_text;

	//影像展示
	private PhotoView photoview_layer;
	private View map_cloud_detail_pic_content;

	private ScrollView imagesLayout;

	private RecyclerView recyclerView_images;

	private CloudVipImageAdapter imageAdapter;

	//dataItem 数据项
	private List<CloudAnalyseEntity> analyzeList;

	private CloudService mBasicCloudService;

	/**
	 * Index into analyzeList that both table comparators read at sort time to pick ascending or
	 * descending order, so it must point at a valid entry whenever a table is refreshed.
	 */
	private int selAnalyzeTypeIndex;

	/**
	 * Analysis mode. Value 2 hides the picture area entirely, while 0 and 1 show the screenshot
	 * whose imageType matches the requested one.
	 */
	private int selAnalyzeModelIndex;

	private List<SpbaEntity> spbaEntities;//1、审批备案表格信息

	private List<LandGradeEntity> landGrades;//3、耕地等别表格信息

	private List<ImageEntity> imageList;//各项分析的结果截图

	/**
	 * Error buffer passed to every CloudDbManager call here; its contents are appended to the
	 * toast or log message when a call returns false.
	 */
	StringBuffer mStrErr;


	/**
	 * Acts only for the "latest image" entry. It downloads that entry's images into the entity's
	 * own imageList and hands them to imageAdapter. On failure it logs and toasts, then empties
	 * both the list and the adapter so images from an earlier load are not left on screen.
	 */
	private void refreshRemoteWithoutHlv(CloudAnalyseEntity analyseEntity) {
		if (!analyseEntity.showAnalyseName.equals("最新影像")){
			return;
		}

		imagesLayout.setVisibility(View.VISIBLE);

		if (!CloudDbManager.getInstance(mContext).getCloudRemoteImageFromCloud(analyseEntity.cloudId,false,
				analyseEntity.analyseName,analyseEntity.imageList,mStrErr)){
			Log.e("haha", "refreshRemoteWithoutHlv: " + mStrErr);
			ToastUtil.showMsg(mContext,"未获取到遥感影像数据：" + mStrErr);
			analyseEntity.imageList.clear();
			imageAdapter.clearData();
			return;
		}

		imageAdapter.updateData("最新影像",analyseEntity.imageList,analyseEntity.showAnalyseName);
		// The adapter is attached again after updateData so the RecyclerView shows the new data.
		recyclerView_images.setAdapter(imageAdapter);
	}

	/**
	 * Switches from the image list to the table layout, draws the screenshot, then builds the
	 * table for the entry's display name. The total-area footer is written last from
	 * mBasicCloudService.mj, whichever branch ran.
	 */
	private void refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(CloudAnalyseEntity analyseEntity,int imageType) {
		imagesLayout.setVisibility(View.GONE);
		view_table_total.setVisibility(View.VISIBLE);

		// The header arrow reflects the entry's current sort direction: drop for Desc, rise for
		// any other value.
		if (analyseEntity.mjSortType == SortType.Desc) {
			iv_table_top_right.setImageResource(R.mipmap.drop);
		} else {
			iv_table_top_right.setImageResource(R.mipmap.rise);
		}

		//截图
		refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(analyseEntity,imageType);

		//topLayout
		LinearLayout.LayoutParams layoutParamsTopLeft = (LinearLayout.LayoutParams) tv_table_top_left.getLayoutParams();
		layoutParamsTopLeft.weight = 1.0f;
		tv_table_top_left.setLayoutParams(layoutParamsTopLeft);

		// Stays empty when cloudQueryItem is null, and an empty source hides the data-source
		// label.
		String dataSource = "";
		
		if (analyseEntity.cloudQueryItem != null) {
			dataSource = analyseEntity.cloudQueryItem.getDatasource();
		}
		
		if (TextUtils.isEmpty(dataSource)) {
			tv_gddb_label_source.setVisibility(View.GONE);
		} else {
			tv_gddb_label_source.setVisibility(View.VISIBLE);
			tv_gddb_label_source.setText("数据来源：" + dataSource);
		}

		// Only approval filing and land grade build their tables here; the natural reserve and
		// national protection area entries are delegated to refreshCommonTypeView.
		if (analyseEntity.showAnalyseName.equals("审批备案")) {
			//1、表格展示
			//审批备案
			view_table_total.setVisibility(View.VISIBLE);
			line_table_total.setVisibility(View.VISIBLE);

			lv_gddb_label.setVisibility(View.GONE);

			iv_table_top_right.setVisibility(View.VISIBLE);

			//名字固定
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
			layoutParams.weight = 1.0f;
			tv_table_mj_name.setLayoutParams(layoutParams);

			tv_table_top_left.setText("备案情况");
			tv_table_top_right.setText("面积(亩)");
			tv_table_top_left.setVisibility(View.VISIBLE);
			tv_table_top_mid.setVisibility(View.GONE);
			table_top_right.setVisibility(View.VISIBLE);

			table_top_divider_first.setVisibility(View.GONE);
			table_top_divider_second.setVisibility(View.VISIBLE);


			// On a failed load the list is cleared, so the table shows only the padding rows that
			// refreshSpbaTable adds.
			if (!CloudDbManager.getInstance(mContext).getCloudSpbaValueDetailFromCloud(analyseEntity.cloudQueryItem,analyseEntity.cloudId,spbaEntities,mStrErr)) {
				ToastUtil.showMsg(mContext,"从数据库中获取审批备案分析结果失败！" + "\n" + mStrErr);
				spbaEntities.clear();
			}

			refreshSpbaTable(spbaEntities);
		} else if (analyseEntity.showAnalyseName.equals("自然保护地")) {
			refreshCommonTypeView(analyseEntity);
		} else if (analyseEntity.showAnalyseName.equals("耕地等别")) {
			//1、表格展示
			//耕地等别
			view_table_total.setVisibility(View.VISIBLE);
			line_table_total.setVisibility(View.VISIBLE);

			iv_table_top_right.setVisibility(View.VISIBLE);

			//名字固定
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
			layoutParams.weight = 1.0f;
			tv_table_mj_name.setLayoutParams(layoutParams);

			tv_table_top_left.setText("耕地等别");
			tv_table_top_right.setText("面积(亩)");
			tv_table_top_left.setVisibility(View.VISIBLE);
			tv_table_top_mid.setVisibility(View.GONE);
			table_top_right.setVisibility(View.VISIBLE);

			table_top_divider_first.setVisibility(View.GONE);
			table_top_divider_second.setVisibility(View.VISIBLE);

			if (!CloudDbManager.getInstance(mContext).getCloudLandGradeValueDetailFromCloud(analyseEntity.cloudQueryItem,analyseEntity.cloudId,landGrades,mStrErr)) {
				ToastUtil.showMsg(mContext,"从数据库中获取耕地等别分析结果失败！" + "\n" + mStrErr);
				landGrades.clear();
			}

			// Sums the graded areas so the ungraded part of the service area can be shown as its
			// own row.
			double landGradeTotalMj = 0;

			for (LandGradeEntity gradeEntity : landGrades) {
				landGradeTotalMj += gradeEntity.value;
			}

			//如果有差额且不为0，新增非耕地
			if (mBasicCloudService.mj - landGradeTotalMj > 0 &&
					!Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj - landGradeTotalMj).equals("0.0")) {
				// The non-cultivated row is added only when the remainder is positive and does not
				// format as "0.0". For example, mj 12.5 with grades summing to 10.0 adds a row of
				// 2.5.
				LandGradeEntity emptyLandCrade = new LandGradeEntity();
				emptyLandCrade.landGrade = "非耕地";
				emptyLandCrade.value = mBasicCloudService.mj - landGradeTotalMj;

				landGrades.add(emptyLandCrade);
			}

			// The padded list feeds both the table and the label list.
			refreshLandGradeTable(landGrades);

			refreshLandGradeLabel(landGrades);
		} else if (analyseEntity.showAnalyseName.equals("保护区(国情)")) {
			refreshCommonTypeView(analyseEntity);
		}

		tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
	}

	//左图右系列的，影像展示与否需要重新bind数据
	private void refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(CloudAnalyseEntity analyseEntity,int imageType) {
		// The picture area starts visible on every call and is hidden only for mode 2, so a
		// previous hide does not carry over.
		map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

		if (selAnalyzeModelIndex == 2) {
			//空间分析时不显示图片
			map_cloud_detail_pic_content.setVisibility(View.GONE);
			return;
		}


		// Screenshots are fetched only when the entity has none yet. They are stored in its
		// imageList, so later redraws of the same entry reuse them without another download.
		if (analyseEntity.imageList.size() == 0) {
			//如果没获取到截图，从网络端取
			String layerName = "";
			// The layer name falls back to an empty string when any link of the cloudQueryItem
			// chain is null.
			if (analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContentApp() != null &&
					analyseEntity.cloudQueryItem.getTableContentApp().getImageTable() != null && analyseEntity.cloudQueryItem.getTableContentApp().getImageTable().getName() != null) {
				layerName = analyseEntity.cloudQueryItem.getTableContentApp().getImageTable().getName();
			}

			// A failed fetch only toasts; the still-empty list then falls through to the
			// placeholder branch below.
			if (!CloudDbManager.getInstance(mContext).getCloudImageFromCloud(analyseEntity.cloudId,layerName,analyseEntity.imageList,mStrErr)) {
				ToastUtil.showMsg(mContext,"获取" + analyseEntity.showAnalyseName + "结果截图失败：" + mStrErr);
			}
		}

		if (analyseEntity.imageList != null && analyseEntity.imageList.size() > 0) {
			photoview_layer.setVisibility(View.VISIBLE);
			view_yellow_icon.setVisibility(View.GONE);

			if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
				//图斑分析、周边分析显示
				ImageEntity imageResult = null;
				// Takes the first screenshot whose imageType equals the requested type.
				for (ImageEntity imageEntity : analyseEntity.imageList) {
					if (imageEntity.imageType == imageType) {
						imageResult = imageEntity;
						break;
					}
				}
				if (imageResult != null) {
					// Embedded layerPic bytes take priority; the imgPath is loaded through Glide
					// only when there are no bytes.
					if (imageResult.layerPic != null && imageResult.layerPic.length > 0) {
						Bitmap bitmap = ImageUtil.decodeByteArray(imageResult.layerPic);
						photoview_layer.setImageBitmap(bitmap);
					} else if (!TextUtils.isEmpty(imageResult.imgPath)) {
						Glide.with(mContext).asBitmap().load(imageResult.imgPath).into(photoview_layer);
					}

				} else {
					// No screenshot of the requested type: the yellow placeholder is shown
					// instead. The natural reserve entry gets "not involved" wording, and other
					// entries get "no … information".
					photoview_layer.setVisibility(View.GONE);
					view_yellow_icon.setVisibility(View.VISIBLE);

					if (TextUtils.isEmpty(analyseEntity.showAnalyseName)) {
						cloud_detail_empty_text.setText("无");
					} else {
						if (analyseEntity.showAnalyseName.equals("自然保护地")){
							cloud_detail_empty_text.setText("查询范围内不涉及" + analyseEntity.showAnalyseName);
						}else {
							cloud_detail_empty_text.setText("查询范围内无" + analyseEntity.showAnalyseName + "信息");
						}
					}
				}
			}
		} else {
			// Same placeholder text as above, used when no screenshots exist at all.
			photoview_layer.setVisibility(View.GONE);
			view_yellow_icon.setVisibility(View.VISIBLE);

			if (TextUtils.isEmpty(analyseEntity.showAnalyseName)) {
				cloud_detail_empty_text.setText("无");
			} else {
				if (analyseEntity.showAnalyseName.equals("自然保护地")){
					cloud_detail_empty_text.setText("查询范围内不涉及" + analyseEntity.showAnalyseName);
				}else {
					cloud_detail_empty_text.setText("查询范围内无" + analyseEntity.showAnalyseName + "信息");
				}
			}
		}
	}

	/**
	 * Modifies the passed list in place. If the total approved area is not positive, it appends a
	 * zero-area "filed" row. It then appends a "no filing info" row for any remainder of mj and
	 * sorts by approvalMj. For example, with mj 8.0 and an empty list, the rows become "filed" 0
	 * and "no filing info" 8.0; descending order puts 8.0 first.
	 */
	private void refreshSpbaTable(List<SpbaEntity> list) {
		table_top_right.setClickable(true);

		double have = 0.0;

		for (SpbaEntity spbaEntity : list) {
			have += spbaEntity.approvalMj;
		}

		// Written as !(have > 0), so a NaN total also gets the zero-area row.
		if (!(have > 0)) {
			SpbaEntity spbaEntity = new SpbaEntity();
			spbaEntity.licenseNumber = "已备案";
			spbaEntity.approvalMj = 0;

			list.add(spbaEntity);
		}

		//如果有差额且不为0，新增无备案信息
		if (mBasicCloudService.mj - have > 0 &&
				!Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj - have).equals("0.0")) {
			SpbaEntity emptyZrbhq = new SpbaEntity();
			emptyZrbhq.licenseNumber = "无备案信息";
			emptyZrbhq.approvalMj = mBasicCloudService.mj - have;

			list.add(emptyZrbhq);
		}

		// The sort direction is read from the selected analyzeList entry each time the comparator
		// runs. Equal areas return 0, and Collections.sort is stable, so equal rows keep their
		// load order.
		Collections.sort(list, new Comparator<SpbaEntity>() {
			@Override
			public int compare(SpbaEntity o1, SpbaEntity o2) {
				if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
					return (o1.approvalMj > o2.approvalMj) ? -1 : ((o1.approvalMj < o2.approvalMj) ? 1 : 0);
				} else {
					return (o1.approvalMj > o2.approvalMj) ? 1 : ((o1.approvalMj < o2.approvalMj) ? -1 : 0);
				}
			}
		});

		// A new adapter is built on every refresh, so the ListView always shows the freshly sorted
		// list.
		CloudServiceDetailSpbaAnalyzeAdapter adapter = new CloudServiceDetailSpbaAnalyzeAdapter(list);
		lv_table_detail.setAdapter(adapter);
	}

	/**
	 * Sorts the rows by value in the selected direction with no padding rows, then binds a new
	 * adapter. Making the header clickable allows the direction to be toggled.
	 */
	private void refreshZrbhqTable(List<ZrbhqEntity> zrbhqEntities) {
		table_top_right.setClickable(true);

		Collections.sort(zrbhqEntities, new Comparator<ZrbhqEntity>() {
			@Override
			public int compare(ZrbhqEntity o1, ZrbhqEntity o2) {
				if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
					return (o1.value > o2.value) ? -1 : ((o1.value < o2.value) ? 1 : 0);
				} else {
					return (o1.value > o2.value) ? 1 : ((o1.value < o2.value) ? -1 : 0);
				}
			}
		});

		CloudServiceDetailZrbhqAnalyzeAdapter adapter = new CloudServiceDetailZrbhqAnalyzeAdapter(zrbhqEntities);
		lv_table_detail.setAdapter(adapter);
	}
	
}
