/*
 * Loads multi-temporal cloud analysis results from CloudDbManager and fills a detail screen's
 * image list and land-grade table. Each refresh method walks a list of CloudAnalyseEntity objects
 * and fetches image and table data for each one into view entities. It keeps only the entries
 * worth showing, sorts them newest first through compareDateDesc, and hands them to a RecyclerView
 * adapter. It then toggles the empty-state tips. All fetches write errors into the shared mStrErr
 * buffer, and the reused data lists and imageAdapter are shared state across refreshes.
 */
package com.garralin.cloudquery_leader.cloud;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailLandGradeAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipImageAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipMultiLandAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipMultiPlanFarmAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiLandTypeDataEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiPlanFarmDataEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CloudVipDetailNewMgr extends BaseUIMgr {
	/**
	 * The analyses offered on this screen; the entry at selAnalyzeTypeIndex supplies the sort
	 * direction used by the land-grade table.
	 */
	private List<CloudAnalyseEntity> analyzeList;
	private CloudService mBasicCloudService;
	private int selAnalyzeTypeIndex;
	/**
	 * Reused across refreshes: the farm and plan loaders both clear and refill this same list, and
	 * the adapter receives the list itself.
	 */
	private List<MultiPlanFarmDataEntity> multiPlanFarmDataList;
	private List<MultiLandTypeDataEntity> multiLandTypeDataList;
	private CloudVipMultiPlanFarmAdapter multiPlanFarmAdapter;
	private CloudVipMultiLandAdapter multiLandAdapter;
	app.recycler.CommonAdapter adapter;
	/**
	 * Single error buffer passed to every CloudDbManager call here; its contents are what gets
	 * logged or shown in a toast when a fetch reports failure.
	 */
	StringBuffer mStrErr;
	private boolean mIsOpen;
	private ImageView openView;
	private RecyclerView hrv;
	private View chooseView;
	private View table_top_right;
	private ListView lv_table_detail;
	private View tips_cloud_vip_image_long;
	private View tips_cloud_vip_image_none;
	private ScrollView imagesLayout;
	private RecyclerView recyclerView_images;

	/**
	 * Sorts the grade rows in place and rebinds the list view with a fresh adapter, so the
	 * caller's list order changes too.
	 */
	private void refreshLandGradeTable(List<LandGradeEntity> hightList) {
		table_top_right.setClickable(true);
		Collections.sort(hightList, new Comparator<LandGradeEntity>() {
			@Override
			public int compare(LandGradeEntity o1, LandGradeEntity o2) {
				// The direction is read on every comparison from the currently selected analysis.
				// Rows whose grade is "非耕地" go to the end in both directions. Example with values
				// 3, 5 and a 非耕地 row: Desc gives 5, 3, 非耕地 and Asc gives 3, 5, 非耕地.
				if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
					if (o1.landGrade.equals("非耕地")) {
						return 1;
					}
					if (o2.landGrade.equals("非耕地")) {
						return -1;
					}
					if (o1.value > o2.value) {
						return -1;
					} else if (o1.value < o2.value) {
						return 1;
					} else {
						return 0;
					}
				} else {
					if (o1.landGrade.equals("非耕地")) {
						return 1;
					}
					if (o2.landGrade.equals("非耕地")) {
						return -1;
					}
					if (o1.value > o2.value) {
						return 1;
					} else if (o1.value < o2.value) {
						return -1;
					} else {
						return 0;
					}
				}
			}
		});
		CloudServiceDetailLandGradeAnalyzeAdapter hightAdapter = new CloudServiceDetailLandGradeAnalyzeAdapter(hightList);
		lv_table_detail.setAdapter(hightAdapter);
	}


	/**
	 * Builds one farm entry per analysis, with an image, a table and a label. It keeps the entries
	 * that have a picture, or all of them for a long polygon, and then binds them newest first.
	 */
	private void refreshMultiTemporalFarmWithoutHlv(List<CloudAnalyseEntity> list) {
		imagesLayout.setVisibility(View.VISIBLE);
		// The layout is made visible before this check, so a null or empty list leaves the
		// previous adapter and tips as they were.
		if (list == null || list.size() == 0) {
			return;
		}
		multiPlanFarmDataList.clear();
		String showAnalyseName = "";

		for (CloudAnalyseEntity analyse : list) {
			final String year;
			// The year is the second "_"-separated part of the analysis name. For example,
			// "x_2020" gives "2020", while a name with no underscore gives "". The year is used as
			// the fallback image date and as the key for the table query.
			String[] arrayStr = analyse.analyseName.split("_");
			if (arrayStr == null || arrayStr.length < 2) {
				year = "";
			} else {
				year = arrayStr[1];
			}
			MultiPlanFarmDataEntity data = new MultiPlanFarmDataEntity();
			data.mjSortType = SortType.Desc;
			data.isShowTable = false;
			// This is set to 1 for farm data; the plan loader builds the same entity type with 0.
			data.dataType = 1;
			data.analyzeName = analyse.analyseName;
			data.showtext = CloudUtil.getShowAnalyseResultStr(data.analyzeName, mApp.getCloudNodeList());

			//图片
			if (!CloudDbManager.getInstance(mContext).getCloudMultiFarmFromCloud(
					analyse.cloudId, false, analyse.analyseName, analyse.imageList, mStrErr)) {
				Log.e("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
				// A failed fetch empties the list, so the branch below falls back to a blank image
				// dated by the year.
				analyse.imageList.clear();
			}
			if (analyse.imageList.size() > 0) {
				data.imageEntity = analyse.imageList.get(0);
			} else {
				data.imageEntity = new ImageEntity();
				data.imageEntity.date = year;
			}
			//表格
			if (!CloudDbManager.getInstance(mContext).getMultiTemporalFarmTableDataFromCloud(
					analyse.cloudId, year, data.planFarmEntities, mStrErr)) {
				data.planFarmEntities.clear();
			}

			// An entry is kept when its image has picture bytes or a file path. For a long
			// polygon, every entry is kept regardless.
			if (data.imageEntity.layerPic != null || !TextUtils.isEmpty(data.imageEntity.imgPath)
					|| mBasicCloudService.isLongPolygon) {
				multiPlanFarmDataList.add(data);
			}
			// When several analyses carry a display name, the last non-empty one wins and becomes
			// the adapter's title.
			if (!TextUtils.isEmpty(analyse.showAnalyseName)) {
				showAnalyseName = analyse.showAnalyseName;
			}
		}
		// Newest first: each date is parsed as an int, so 2021 sorts ahead of 2019. Entries with
		// an empty date are placed last.
		Collections.sort(multiPlanFarmDataList, new Comparator<MultiPlanFarmDataEntity>() {
			@Override
			public int compare(MultiPlanFarmDataEntity o1, MultiPlanFarmDataEntity o2) {
				return compareDateDesc(o1.imageEntity.date, o2.imageEntity.date);
			}
		});
		// The farm variant passes an extra trailing true to the adapter that the plan variant does
		// not.
		multiPlanFarmAdapter = new CloudVipMultiPlanFarmAdapter(multiPlanFarmDataList, mBasicCloudService.mj, showAnalyseName, mBasicCloudService.isLongPolygon, true);
		recyclerView_images.setAdapter(multiPlanFarmAdapter);

		// With nothing to show, the list is hidden and one tip appears: the long-polygon tip if
		// isLongPolygon, otherwise the no-image tip.
		if (multiPlanFarmDataList.size() == 0) {
			recyclerView_images.setVisibility(View.GONE);
			if (!mBasicCloudService.isLongPolygon) {
				tips_cloud_vip_image_long.setVisibility(View.GONE);
				tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
			} else {
				tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
				tips_cloud_vip_image_none.setVisibility(View.GONE);
			}
		} else {
			recyclerView_images.setVisibility(View.VISIBLE);
			tips_cloud_vip_image_none.setVisibility(View.GONE);
			tips_cloud_vip_image_long.setVisibility(View.GONE);
		}
	}

	/**
	 * This is the land-type counterpart of the farm loader. Here the date comes from the query
	 * item rather than from the analysis name, and each entry also gets header values.
	 */
	private void refreshMultiTemporalLandWithoutHlv(List<CloudAnalyseEntity> list) {
		imagesLayout.setVisibility(View.VISIBLE);
		if (list == null || list.size() == 0) {
			return;
		}
		multiLandTypeDataList.clear();
		String showAnalyseName = "";

		for (CloudAnalyseEntity analyse : list) {
			final String date;
			CloudQueryItem item = analyse.cloudQueryItem;
			// A missing query item or missing formatted time gives an empty date. Such entries
			// are placed after the dated ones by the sort below.
			if (item == null||item.getFormatedTime()==null) {
				date = "";
			} else {
				date = item.getFormatedTime();
			}
			MultiLandTypeDataEntity data = new MultiLandTypeDataEntity();
			data.mjSortType = SortType.Desc;
			data.isShowTable = false;
			data.analyzeName = analyse.analyseName;
			// Without a query item there is no display text, so the label falls back to empty.
			if (item==null){
				data.showtext ="";
			}else {
				data.showtext = StringUtil.getString(item.getDisplaytext(),"");
			}

			//图片
			if (!CloudDbManager.getInstance(mContext).getCloudMultiLandFromCloud(mApp.getCloudNodeList(),
					analyse.cloudId, false, analyse.analyseName, analyse.imageList, mStrErr)) {
				Log.e("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
				analyse.imageList.clear();
			}
			if (analyse.imageList.size() > 0) {
				data.imageEntity = analyse.imageList.get(0);
			} else {
				data.imageEntity = new ImageEntity();
				data.imageEntity.date = date;
			}
			data.cloudQueryItem=analyse.cloudQueryItem;
            //表头
            if (!(CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(analyse.cloudId, data.commonValueList, analyse.cloudQueryItem, mStrErr))) {
                data.commonValueList.clear();
            }
            //表格
			if (!CloudDbManager.getInstance(mContext).getMultiTemporalLandTableDataFromCloud(
					analyse.cloudId, date, data.landTypeEntities, mStrErr)) {
				data.landTypeEntities.clear();
			}

			if (data.imageEntity.layerPic != null || !TextUtils.isEmpty(data.imageEntity.imgPath)
					|| mBasicCloudService.isLongPolygon) {
				multiLandTypeDataList.add(data);
			}
			if (!TextUtils.isEmpty(analyse.showAnalyseName)) {
				showAnalyseName = analyse.showAnalyseName;
			}
		}
		Collections.sort(multiLandTypeDataList, new Comparator<MultiLandTypeDataEntity>() {
			@Override
			public int compare(MultiLandTypeDataEntity o1, MultiLandTypeDataEntity o2) {
				return compareDateDesc(o1.imageEntity.date, o2.imageEntity.date);
			}
		});
		multiLandAdapter = new CloudVipMultiLandAdapter(multiLandTypeDataList, mBasicCloudService.mj, showAnalyseName, mBasicCloudService.isLongPolygon);
		recyclerView_images.setAdapter(multiLandAdapter);

		if (multiLandTypeDataList.size() == 0) {
			recyclerView_images.setVisibility(View.GONE);
			if (!mBasicCloudService.isLongPolygon) {
				tips_cloud_vip_image_long.setVisibility(View.GONE);
				tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
			} else {
				tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
				tips_cloud_vip_image_none.setVisibility(View.GONE);
			}
		} else {
			recyclerView_images.setVisibility(View.VISIBLE);
			tips_cloud_vip_image_none.setVisibility(View.GONE);
			tips_cloud_vip_image_long.setVisibility(View.GONE);
		}
	}

	/**
	 * This is the same flow as the farm loader, but it uses the plan image and table queries and
	 * also loads header values by query item.
	 */
	private void refreshMultiTemporalPlanWithoutHlv(List<CloudAnalyseEntity> list) {
		imagesLayout.setVisibility(View.VISIBLE);
		if (list == null || list.size() == 0) {
			return;
		}
		multiPlanFarmDataList.clear();
		String showAnalyseName = "";

		for (CloudAnalyseEntity analyse : list) {
			final String year;
			String[] arrayStr = analyse.analyseName.split("_");
			if (arrayStr == null || arrayStr.length < 2) {
				year = "";
			} else {
				year = arrayStr[1];
			}
			MultiPlanFarmDataEntity data = new MultiPlanFarmDataEntity();
			data.mjSortType = SortType.Desc;
			data.isShowTable = false;
			// A dataType of 0 marks plan data, as opposed to farm data, within the shared entity
			// type.
			data.dataType  = 0;
			data.analyzeName = analyse.analyseName;
			data.showtext = CloudUtil.getShowAnalyseResultStr(data.analyzeName, mApp.getCloudNodeList());

			//图片
			if (!CloudDbManager.getInstance(mContext).getCloudMultiPlanFromCloud(
					analyse.cloudId, false, analyse.analyseName, analyse.imageList, mStrErr)) {
				Log.e("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
				analyse.imageList.clear();
			}
			if (analyse.imageList.size() > 0) {
				data.imageEntity = analyse.imageList.get(0);
			} else {
				data.imageEntity = new ImageEntity();
				data.imageEntity.date = year;
			}
			data.cloudQueryItem=analyse.cloudQueryItem;
			//表头
			if (!(CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(analyse.cloudId, data.commonValueList, analyse.cloudQueryItem, mStrErr))) {
				data.commonValueList.clear();
			}
			//表格
			if (!CloudDbManager.getInstance(mContext).getMultiTemporalPlanTableDataFromCloud(
					analyse.cloudId, year, data.planFarmEntities, mStrErr)) {
				data.planFarmEntities.clear();
			}

			if (data.imageEntity.layerPic != null || !TextUtils.isEmpty(data.imageEntity.imgPath)
					|| mBasicCloudService.isLongPolygon) {
				multiPlanFarmDataList.add(data);
			}
			if (!TextUtils.isEmpty(analyse.showAnalyseName)) {
				showAnalyseName = analyse.showAnalyseName;
			}
		}
		Collections.sort(multiPlanFarmDataList, new Comparator<MultiPlanFarmDataEntity>() {
			@Override
			public int compare(MultiPlanFarmDataEntity o1, MultiPlanFarmDataEntity o2) {
				return compareDateDesc(o1.imageEntity.date, o2.imageEntity.date);
			}
		});
		multiPlanFarmAdapter = new CloudVipMultiPlanFarmAdapter(multiPlanFarmDataList, mBasicCloudService.mj, showAnalyseName, mBasicCloudService.isLongPolygon);
		recyclerView_images.setAdapter(multiPlanFarmAdapter);

		if (multiPlanFarmDataList.size() == 0) {
			recyclerView_images.setVisibility(View.GONE);
			if (!mBasicCloudService.isLongPolygon) {
				tips_cloud_vip_image_long.setVisibility(View.GONE);
				tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
			} else {
				tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
				tips_cloud_vip_image_none.setVisibility(View.GONE);
			}
		} else {
			recyclerView_images.setVisibility(View.VISIBLE);
			tips_cloud_vip_image_none.setVisibility(View.GONE);
			tips_cloud_vip_image_long.setVisibility(View.GONE);
		}
	}

	/**
	 * Collects the usable remote images from every analysis into one flat list, sorts them newest
	 * first and shows them through the shared imageAdapter.
	 */
	private void refreshMultiTemporalRemoteWithoutHlv(List<CloudAnalyseEntity> list) {
		imagesLayout.setVisibility(View.VISIBLE);
		if (list == null || list.size() == 0) {
			return;
		}
		List<ImageEntity> allImageList = new ArrayList<>();
		String showAnalyseName = "";
		for (CloudAnalyseEntity analyse : list) {
			if (!CloudDbManager.getInstance(mContext).getCloudRemoteImageFromCloud(
					analyse.cloudId, false, analyse.analyseName, analyse.imageList, mStrErr)) {
				Log.e("haha", "refreshRemoteWithoutHlv: " + mStrErr);
				analyse.imageList.clear();
			}
			// An image survives only if it has a file path, or picture bytes of at least the size
			// limit; an entry with neither is removed.
			if (analyse.imageList.size() != 0) {
				Iterator<ImageEntity> iterator = analyse.imageList.iterator();
				while (iterator.hasNext()) {
					ImageEntity imageEntity = iterator.next();
					if (imageEntity.layerPic != null || !TextUtils.isEmpty(imageEntity.imgPath)) {
						if (imageEntity.layerPic != null && imageEntity.layerPic.length < 12288) {    //过小的图片不显示
							iterator.remove();
						}
						continue;
					}
					iterator.remove();
				}
			}
			allImageList.addAll(analyse.imageList);
			// This is assigned on every pass, so the title is the last analysis's display name
			// even when that name is empty.
			showAnalyseName = analyse.showAnalyseName;
		}
		Collections.sort(allImageList, new Comparator<ImageEntity>() {
			@Override
			public int compare(ImageEntity o1, ImageEntity o2) {
				// Dates are compared as integers with o2 first, giving descending order; unlike
				// compareDateDesc, there is no special case for empty dates.
				return Integer.compare(Integer.parseInt(o2.date), Integer.parseInt(o1.date));
			}
		});

		// The shared adapter is attached first and then refilled with the "最新影像" title.
		recyclerView_images.setAdapter(imageAdapter);
		imageAdapter.updateData("最新影像", allImageList, showAnalyseName);

		if (allImageList.size() == 0) {
			recyclerView_images.setVisibility(View.GONE);
			if (!mBasicCloudService.isLongPolygon) {
				tips_cloud_vip_image_long.setVisibility(View.GONE);
				tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
			} else {
				tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
				tips_cloud_vip_image_none.setVisibility(View.GONE);
			}
		} else {
			recyclerView_images.setVisibility(View.VISIBLE);
			tips_cloud_vip_image_none.setVisibility(View.GONE);
			tips_cloud_vip_image_long.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only when the display name is "多年影像" or "多年现状"; for any other name it just makes the
	 * image layout visible.
	 */
	private void refreshMultiTemporalWithoutHlv(CloudAnalyseEntity analyse) {
		imagesLayout.setVisibility(View.VISIBLE);
		if ((analyse.showAnalyseName.equals("多年影像") || analyse.showAnalyseName.equals("多年现状"))) {
			// On failure, the user sees a toast containing mStrErr, and both the entity's list and
			// the adapter are emptied so stale images are not left on screen.
			if (!CloudDbManager.getInstance(mContext).getAllCloudRemoteImageFromCloud(
					analyse.cloudId, analyse.analyseName, analyse.imageList, mStrErr)) {
				Log.e("haha", "refreshRemoteWithoutHlv: " + mStrErr);
				ToastUtil.showMsg(mContext, "未获取到遥感影像数据：" + mStrErr);
				analyse.imageList.clear();
				imageAdapter.clearData();
				return;
			}
			imageAdapter.updateData("最新影像", analyse.imageList, analyse.showAnalyseName);
		}
	}

	/**
	 * mIsOpen chooses between two states. When true, the horizontal list is hidden, the chooser
	 * panel is shown and the arrow points up; when false, the reverse happens with the "more"
	 * arrow.
	 */
	private void refreshOpenView() {
		if (mIsOpen) {
			hrv.setVisibility(View.GONE);
			chooseView.setVisibility(View.VISIBLE);
			openView.setImageResource(R.drawable.v_arrow_round_up);
		} else {
			hrv.setVisibility(View.VISIBLE);
			chooseView.setVisibility(View.GONE);
			openView.setImageResource(R.drawable.v_arrow_round_more);
		}
	}

	/**
	 * An empty or null date sorts after any real date, and two empty dates compare equal. For
	 * example, ("", "2020") returns 1, which puts the empty one later. Non-empty dates must parse
	 * as ints.
	 */
	private static int compareDateDesc(String d1, String d2) {
		boolean e1 = TextUtils.isEmpty(d1);
		boolean e2 = TextUtils.isEmpty(d2);
		if (e1 || e2) {
			return e1 == e2 ? 0 : (e1 ? 1 : -1);
		}
		return Integer.compare(Integer.parseInt(d2), Integer.parseInt(d1));
	}

	/**
	 * Shared by the remote and multi-year refreshes, which both call it without a null check, so
	 * it must be assigned before either one runs.
	 */
	private CloudVipImageAdapter imageAdapter;
}
