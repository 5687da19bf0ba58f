/*
 * Renders the detail view for one cloud analysis result. refreshDetail picks a rendering path from
 * the display label of the selected entry in analyzeList. The aggregate path resets the mode
 * indices, loads a result image and a summary table through CloudDbManager, and fills the shared
 * table header and list. The common-type path builds the header from the vector table's fields,
 * then sorts and optionally totals the rows. The Gqzrbhq and land-grade helpers sort lists for
 * their own adapters. All paths write into the same header views, lv_table_detail and mStrErr, so
 * each refresh must fully set the visibility of the parts it uses.
 */
package com.garralin.cloudquery_leader.cloud;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudAggregateDetailAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailCommonAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailGqzrbhqAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailLandGradeLabelAdapter;
import com.garralin.cloudquery_leader.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.github.chrisbanes.photoview.PhotoView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * UI manager for the detail screen; mContext comes from BaseUIMgr and is used for database access,
 * toasts and Glide.
 */
public class CloudVipDetailNewMgr extends BaseUIMgr {
	/**
	 * Segment control kept in step with selAnalyzeModelIndex by refreshDetail.
	 */
	private SegmentControl map_cloud_detail_prof_segcontrol;
	private PhotoView photoview_layer;
	/**
	 * Shown in place of photoview_layer whenever no result image can be displayed.
	 */
	private LinearLayout view_yellow_icon;
	/**
	 * Picture area, hidden entirely when selAggrAnalyzeModelIndex is 2.
	 */
	private View map_cloud_detail_pic_content;

	private ImageView iv_table_top_right;
	private TextView tv_table_top_left;
	private TextView tv_table_top_mid;
	private TextView tv_table_top_right;
	private View line_table_total;
	private TextView tv_table_mj;
	private TextView tv_table_mj_name;
	private ListView lv_table_detail;
	private View view_table_total;
	private View table_top_divider_first;
	private View table_top_divider_second;
	/**
	 * Header cell made clickable only by refreshGqzrbhqTable; the aggregate path turns clicking
	 * off again.
	 */
	private View table_top_right;
	private ListView lv_gddb_label;
	private TextView tv_gddb_label_source;
	
	private ScrollView imagesLayout;
	private CloudService mBasicCloudService;
	/**
	 * Index into analyzeList; the Gqzrbhq comparator reads the sort direction of this entry.
	 */
	private int selAnalyzeTypeIndex;
	/**
	 * Picks the image mode in refreshAggregateImage: 0 matches imageType to the layer index, 1
	 * takes the second image, 2 hides the picture area.
	 */
	private int selAggrAnalyzeModelIndex;
	/**
	 * Values 0 and 1 are passed on as the layer index by refreshDetail; other values render
	 * nothing.
	 */
	private int selAnalyzeModelIndex;
	
	/**
	 * Copied into selAnalyzeModelIndex at the start of each refresh, so a new analysis always
	 * opens in this mode.
	 */
	private int initAnalyzeModelIndex;// 原始分析模型类型
	private int initAggrAnalyzeModelIndex;// 原始分析模型类型(按汇总表展示)
	
	/**
	 * Receives error text from CloudDbManager calls, and that text is appended to the failure
	 * toasts.
	 */
	StringBuffer mStrErr;
	private List<ImageEntity> imageList;

	/**
	 * The four multi-year lists are passed whole to their refresh methods, instead of the single
	 * entry at the selected index.
	 */
	private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList;
	private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList;
	private List<CloudAnalyseEntity> multiTemporalLandAnalyseList;
	private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList;
	private List<CloudAnalyseEntity> analyzeList;
	
	/**
	 * Shows the result image for an aggregate analysis. The entity's imageList doubles as a cache:
	 * it is filled from the database only while empty, so later calls reuse the loaded images.
	 */
	private void refreshAggregateImage(CloudAnalyseEntity cloudAnalyseEntity, int layerIndex){
		map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
		if(selAggrAnalyzeModelIndex == 2){
			map_cloud_detail_pic_content.setVisibility(View.GONE);
			return;
		}
		if (cloudAnalyseEntity.imageList.size() == 0) {
			// The lookup key is the text before the first '|' in analyseName; for "A|B" the key is
			// "A".
			if (!CloudDbManager.getInstance(mContext)
					.getCloudAggregateImageFromCloud(cloudAnalyseEntity.cloudId,
							cloudAnalyseEntity.analyseName.split("\\|") != null
									&& cloudAnalyseEntity.analyseName.split("\\|").length > 0 ? cloudAnalyseEntity.analyseName.split("\\|")[0] : cloudAnalyseEntity.showAnalyseName,
							cloudAnalyseEntity.imageList, mStrErr)) {
				// After a failed load the method still goes on, and the empty list leads to the
				// yellow-icon fallback below.
				ToastUtil.showMsg(mContext, "获取" + cloudAnalyseEntity.showAnalyseName + "结果截图失败：" + mStrErr);
			}
		}
		if (cloudAnalyseEntity.imageList != null
				&& cloudAnalyseEntity.imageList.size() > 0) {
			photoview_layer.setVisibility(View.VISIBLE);
			view_yellow_icon.setVisibility(View.GONE);
			// Mode 0 takes the first image whose imageType equals layerIndex; if none matches,
			// control falls through to the fallback at the end.
			if(this.selAggrAnalyzeModelIndex == 0){
				ImageEntity imageResource = null;
				for (ImageEntity iter : cloudAnalyseEntity.imageList) {
					if (iter.imageType == layerIndex) {
						imageResource = iter;
						break;
					}
				}
				if (imageResource != null) {
					// Decoded bytes take precedence over the path; Glide loads imgPath only when
					// layerPic is null or empty.
					if (imageResource.layerPic != null && imageResource.layerPic.length > 0) {
						Bitmap bitmap = ImageUtil.decodeByteArray(imageResource.layerPic);
						photoview_layer.setImageBitmap(bitmap);
					} else {
						if (TextUtils.isEmpty(imageResource.imgPath)) {
							// Returns with the photo view visible and the icon hidden, so the view
							// keeps whatever image it showed before.
							return;
						} else {
							Glide.with(mContext).asBitmap().load(imageResource.imgPath).into(photoview_layer);
						}
					}
					return;
				}
			}else if(this.selAggrAnalyzeModelIndex == 1){
				// Mode 1 needs at least two images and always shows the second; with fewer it
				// reaches the fallback.
				if(cloudAnalyseEntity.imageList.size() >= 2){
					map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
					ImageEntity imageResource = cloudAnalyseEntity.imageList.get(1);
					// Unlike mode 0, an empty byte array here is still passed to the decoder.
					if (imageResource.layerPic != null) {
						Bitmap bitmap = ImageUtil.decodeByteArray(imageResource.layerPic);
						photoview_layer.setImageBitmap(bitmap);
					} else {
						if (TextUtils.isEmpty(imageResource.imgPath)) {
							return;
						} else {
							Glide.with(mContext).asBitmap().load(imageResource.imgPath).into(photoview_layer);
						}
					}
					return;
				}
			} else {
				// Any other mode returns with the photo view visible; mode 2 never gets this far
				// because of the early return.
				return;
			}
		}
		// Reached when the list is empty or null, when mode 0 finds no matching layer, or when
		// mode 1 has fewer than two images.
		photoview_layer.setVisibility(View.GONE);
		view_yellow_icon.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the two-column aggregate layout (type, area in mu). It hides the image scroller, the
	 * totals row and the label list, then loads the image and the summary table.
	 */
	private void refreshAggregateWithoutHlv(CloudAnalyseEntity cloudAnalyseEntity, final int layerIndex) {
		imagesLayout.setVisibility(View.GONE);
		iv_table_top_right.setVisibility(View.GONE);
		view_table_total.setVisibility(View.GONE);
		lv_gddb_label.setVisibility(View.GONE);
		tv_gddb_label_source.setVisibility(View.GONE);
		table_top_right.setClickable(false);
		
		// This reset must come before refreshAggregateImage, which reads selAggrAnalyzeModelIndex
		// to choose the image.
		selAggrAnalyzeModelIndex = initAggrAnalyzeModelIndex;
		selAnalyzeModelIndex = initAnalyzeModelIndex;

		refreshAggregateImage(cloudAnalyseEntity, layerIndex);

		tv_table_top_left.setText("类型");
		tv_table_top_right.setText("面积(亩)");

		tv_table_top_left.setVisibility(View.VISIBLE);
		tv_table_top_mid.setVisibility(View.GONE);
		table_top_right.setVisibility(View.VISIBLE);
		table_top_divider_first.setVisibility(View.GONE);
		table_top_divider_second.setVisibility(View.VISIBLE);

		// The left header cell and the area label both get weight 2, so the label lines up with
		// the type column.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_table_top_left
				.getLayoutParams();
		params.weight = 2;
		tv_table_top_left.setLayoutParams(params);
		params = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
		params.weight = 2;
		tv_table_mj_name.setLayoutParams(params);

		// A fresh entity for each call, so rows from an earlier analysis never carry over.
		final AggregateEntity aggregateEntity = new AggregateEntity();
		// The key is taken the same way as in refreshAggregateImage, and rows are requested in
		// descending order.
		if (!CloudDbManager.getInstance(mContext).getCloudAggregateFromCloud(
				cloudAnalyseEntity.cloudId,
				cloudAnalyseEntity.analyseName.split("\\|") != null
						&& cloudAnalyseEntity.analyseName.split("\\|").length > 0 ? cloudAnalyseEntity.analyseName.split("\\|")[0] : cloudAnalyseEntity.showAnalyseName,
				aggregateEntity,
				SortType.Desc, mStrErr)) {
			ToastUtil.showMsg(mContext, "获取" + cloudAnalyseEntity.showAnalyseName + "结果失败：" + mStrErr);
		}
		// The adapter is built even after a failed load and then shows whatever contentDetails
		// holds.
		CloudAggregateDetailAdapter adapter = new CloudAggregateDetailAdapter(
				aggregateEntity.contentDetails);
		lv_table_detail.setAdapter(adapter);

		// The area shown is the base service's mj, formatted with the shared display format, not a
		// sum of the rows.
		tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
	}
	
	
	/**
	 * Lays out a generic result table. Fields decide the columns: two fields use the middle and
	 * right cells, three use all cells, and any other count leaves the header as it was. The table
	 * returns early when the item has no table content or no vector table.
	 */
	private void refreshCommonTypeView(final CloudAnalyseEntity analyseEntity) {
		CloudQueryItem.TableContentBean cloudQueryItem = analyseEntity.cloudQueryItem
				.getTableContentApp();
		if (cloudQueryItem == null) {
			return;
		}
		if (cloudQueryItem.getVectorTable() == null)
			return;
		List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fieldsList = cloudQueryItem
				.getVectorTable().getFields();
		// With two fields the left column is hidden, so the area label drops to weight 1.
		if (fieldsList.size() == 2) {
			tv_table_top_left.setVisibility(View.GONE);
			tv_table_top_mid.setVisibility(View.VISIBLE);
			table_top_right.setVisibility(View.VISIBLE);
			table_top_divider_first.setVisibility(View.GONE);
			table_top_divider_second.setVisibility(View.VISIBLE);
			tv_table_top_mid.setText(fieldsList.get(0).getDisplay());
			tv_table_top_right.setText(fieldsList.get(1).getDisplay());

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_table_mj_name
					.getLayoutParams();
			params.weight = 1;
			tv_table_mj_name.setLayoutParams(params);
		} else if (fieldsList.size() == 3) {
			tv_table_top_left.setVisibility(View.VISIBLE);
			tv_table_top_mid.setVisibility(View.VISIBLE);
			table_top_right.setVisibility(View.VISIBLE);
			table_top_divider_first.setVisibility(View.VISIBLE);
			table_top_divider_second.setVisibility(View.VISIBLE);
			tv_table_top_left.setText(fieldsList.get(0).getDisplay());
			tv_table_top_mid.setText(fieldsList.get(1).getDisplay());
			tv_table_top_right.setText(fieldsList.get(2).getDisplay());

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_table_mj_name
					.getLayoutParams();
			params.weight = 2;
			tv_table_mj_name.setLayoutParams(params);
		}
		// The land-grade label list belongs to other paths and is always hidden here.
		lv_gddb_label.setVisibility(View.GONE);

		final List<CommonValue> commonList = new ArrayList<CommonValue>();

		// On failure a toast is shown; commonList may stay empty and the table shows no rows.
		StringBuffer mStrError3 = new StringBuffer();
		if (!CloudDbManager.getInstance(mContext)
				.getCommonValueByCloudQueryItem(analyseEntity.cloudId, commonList,
						analyseEntity.cloudQueryItem, mStrError3)) {
			ToastUtil.showMsg(mContext, "获取" + analyseEntity.showAnalyseName + "结果失败：" + mStrError3);
		}

		// Copied into a final local so the anonymous comparator can branch on the column count.
		final int size = fieldsList.size();
		// Sorts rows by the last column, numerically when both values parse as doubles and as text
		// otherwise. Numeric ties return 0.
		Collections.sort(commonList, new Comparator<CommonValue>() {
			@Override
			public int compare(CommonValue lhs, CommonValue rhs) {
				if (size == 2) {
					if (analyseEntity.mjSortType == SortType.Asc) {
						String left = lhs.getFieldValue2().getValue();
						String right = rhs.getFieldValue2().getValue();
						try {
							// For ascending order, "10" against "9.5" gives de = 0.5 and returns
							// 1, so "9.5" sorts first.
							double de = Double.parseDouble(left)
									- Double.parseDouble(right);
							return de > 0 ? 1 : (de < 0 ? -1 : 0);
						} catch (Exception e) {
							e.printStackTrace();
							return lhs.getFieldValue2().getValue()
									.compareTo(rhs.getFieldValue2().getValue());
						}
					} else {
						String left = lhs.getFieldValue2().getValue();
						String right = rhs.getFieldValue2().getValue();
						try {
							double de = Double.parseDouble(left)
									- Double.parseDouble(right);
							// Descending flips both the numeric signs and the text comparison, so
							// "10" now sorts before "9.5".
							return de > 0 ? -1 : (de < 0 ? 1 : 0);
						} catch (Exception e) {
							e.printStackTrace();
							return rhs.getFieldValue2().getValue()
									.compareTo(lhs.getFieldValue2().getValue());
						}
					}
				} else if (size == 3) {
					if (analyseEntity.mjSortType == SortType.Asc) {
						String left = lhs.getFieldValue3().getValue();
						String right = rhs.getFieldValue3().getValue();
						try {
							double de = Double.parseDouble(left)
									- Double.parseDouble(right);
							return de > 0 ? 1 : (de < 0 ? -1 : 0);
						} catch (Exception e) {
							e.printStackTrace();
							return lhs.getFieldValue3().getValue()
									.compareTo(rhs.getFieldValue3().getValue());
						}
					} else {
						String left = lhs.getFieldValue3().getValue();
						String right = rhs.getFieldValue3().getValue();
						try {
							double de = Double.parseDouble(left)
									- Double.parseDouble(right);
							return de > 0 ? -1 : (de < 0 ? 1 : 0);
						} catch (Exception e) {
							e.printStackTrace();
							return rhs.getFieldValue3().getValue()
									.compareTo(lhs.getFieldValue3().getValue());
						}
					}
				}
				// Other field counts compare every pair as equal, and Collections.sort, being
				// stable, keeps the database order.
				return 0;
			}
		});

		// A total is summed only when the table is marked as a summary and its last field has type
		// "int".
		boolean hasIntNum = false;
		if (cloudQueryItem.getVectorTable().isSummery()) {
			view_table_total.setVisibility(View.VISIBLE);
			line_table_total.setVisibility(View.VISIBLE);

			// Only the last index can set the flag; earlier fields are never tested.
			for (int i = 0; i < fieldsList.size(); i++) {
				if (i == (size - 1) && fieldsList.get(i).getType().equals("int")) {
					hasIntNum = true;
					break;
				}
			}

			if (hasIntNum) {
				// Sums the last column as a long; rows "3" and "4" show "7". For non-int summaries
				// tv_table_mj keeps its previous text.
				long total = 0;
				for (CommonValue value : commonList) {
					if (size == 2) {
						total += Integer.parseInt(value.getFieldValue2().getValue());
					} else if (size == 3) {
						total += Integer.parseInt(value.getFieldValue3().getValue());
					}
				}
				tv_table_mj.setText("" + total);
			}
		} else {
			view_table_total.setVisibility(View.GONE);
			line_table_total.setVisibility(View.GONE);
		}

		CloudServiceDetailCommonAnalyzeAdapter adapter = new CloudServiceDetailCommonAnalyzeAdapter(
				commonList);
		lv_table_detail.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Dispatches on the display label of analyzeList[index]. Four labels go to the shared
	 * Spba/Zrbhq/land-grade/Gqzrbhq renderer, five go to the image and multi-year renderers, and
	 * all others go to the aggregate table.
	 */
	private void refreshDetail(int index) {
		String spbaLabel = "审批备案";
		String zrbhdLabel = "自然保护地";
		String landGradeLabel = "耕地等别";
		String gqzrbhqLabel = "保护区(国情)";
		String zxImageLabel = "最新影像";
		String gnyMultiImageLabel = "多年影像";
		String duonianxianzhuang = "多年现状";
		String duonianbaseFarmLabel = "多年基本农田";
		String duonianghdLabel = "多年土地规划";
		String displayName = analyzeList.get(index).showAnalyseName;
		if (displayName.equals(spbaLabel) || displayName.equals(zrbhdLabel) || displayName.equals(landGradeLabel) || displayName.equals(gqzrbhqLabel)) {// 审批备案或自然保护地或耕地等别或保护区(国情)
			// The mode is reset and the segment control is synced before rendering, so the control
			// always matches the layer shown.
			selAnalyzeModelIndex = initAnalyzeModelIndex;
			map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
			if(selAnalyzeModelIndex == 0){
				refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(analyzeList.get(index), 0);
			}else if(selAnalyzeModelIndex == 1){
				refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(analyzeList.get(index), 1);
			}
		} else {
			// These five branches leave selAnalyzeModelIndex and the segment control untouched.
			if (displayName.equals(zxImageLabel)) {// 最新影像
				refreshRemoteWithoutHlv(analyzeList.get(index));
			} else if (displayName.equals(gnyMultiImageLabel)) {// 多年影像
				refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
			} else if (displayName.equals(duonianxianzhuang)) {// 多年现状
				refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
			} else if (displayName.equals(duonianghdLabel)) {// 多年土地规划
				refreshMultiTemporalPlanWithoutHlv(multiTemporalPlanAnalyseList);
			} else if (displayName.equals(duonianbaseFarmLabel)) {// 多年基本农田
				refreshMultiTemporalFarmWithoutHlv(multiTemporalFarmAnalyseList);
			} else {
				// Any label not matched above is treated as an aggregate analysis, using the same
				// reset-then-render order.
				selAnalyzeModelIndex = initAnalyzeModelIndex;
				map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
				if (selAnalyzeModelIndex == 0) {
					refreshAggregateWithoutHlv(analyzeList.get(index), 0);
				} else if (selAnalyzeModelIndex == 1) {
					refreshAggregateWithoutHlv(analyzeList.get(index), 1);
				}
			}
		}
	}
	
	/**
	 * Sorts the given list in place by mj and binds it to the table. The header cell becomes
	 * clickable.
	 */
	private void refreshGqzrbhqTable(List<GqzrbhqEntity> list){
		table_top_right.setClickable(true);
		Collections.sort(list, new Comparator<GqzrbhqEntity>() {
			@Override
			public int compare(GqzrbhqEntity lhs, GqzrbhqEntity rhs) {
				// Desc puts larger areas first: mj 5 against 3 returns -1. Any other sort type
				// gives ascending order.
				if(analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc){
					if(lhs.mj > rhs.mj)
						return -1;
					else if(lhs.mj < rhs.mj)
						return 1;
					return 0;
				}else{
					if(lhs.mj > rhs.mj)
						return 1;
					else if(lhs.mj < rhs.mj)
						return -1;
					return 0;
				}
			}
		});
		CloudServiceDetailGqzrbhqAdapter adapter = new CloudServiceDetailGqzrbhqAdapter(list);
		lv_table_detail.setAdapter(adapter);
	}
	
	/**
	 * Shows land grades, excluding "非耕地", in numeric order. The filtered entries go into a new
	 * list, leaving the caller's list unchanged, and an empty result hides the label list.
	 */
	private void refreshLandGradeLabel(List<LandGradeEntity> list) {
		List<LandGradeEntity> filterList = new ArrayList<>();
		for (LandGradeEntity iter : list) {
			if(iter.landGrade.equals("非耕地")){
				continue;
			}
			filterList.add(iter);
		}
		if(CollectionUtil.isEmpty(filterList)){
			lv_gddb_label.setVisibility(View.GONE);
			return;
		}
		lv_gddb_label.setVisibility(View.VISIBLE);
		Collections.sort(filterList, new Comparator<LandGradeEntity>() {
			@Override
			public int compare(LandGradeEntity lhs, LandGradeEntity rhs) {
				// The grade number is the text before "等": "3等" gives 3 and "12等" gives 12, so 3
				// sorts before 12 as a number, not as text. A grade with no "等" counts as 0.
				String left = StringUtil.getString(lhs.landGrade, "");
				int l = 0;
				if (!TextUtils.isEmpty(left)) {
					int idx = left.indexOf("等");
					if (idx >= 0) {
						left = left.substring(0, idx);
						l = StringUtil.getInt(left, 0);
					}
				}

				String right = StringUtil.getString(rhs.landGrade, "");
				int r = 0;
				if (!TextUtils.isEmpty(right)) {
					int idx = right.indexOf("等");
					if (idx >= 0) {
						right = right.substring(0, idx);
						r = StringUtil.getInt(right, 0);
					}
				}
				// Grade numbers are small, so the subtraction cannot overflow and gives ascending
				// order.
				return l - r;
			}
		});
		CloudServiceDetailLandGradeLabelAdapter adapter = new CloudServiceDetailLandGradeLabelAdapter(
				filterList);
		lv_gddb_label.setAdapter(adapter);
	}
}
