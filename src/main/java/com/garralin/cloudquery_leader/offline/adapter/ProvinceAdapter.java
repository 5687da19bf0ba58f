/*
 * Feeds an ExpandableListView with one group row per province and one child row per city, drawing
 * offline vector and imagery map sizes and download states. Data comes from the list of
 * SelfMapAdminSet given to the constructor or to updateData. State is looked up per city through
 * CityMapUtil and the shared OfflineMapUtil. Group and child rows inflate the same item layout and
 * share one ViewHolder type. Clicks are forwarded to whichever listeners are registered through
 * the setters, and any listener left null makes its click do nothing.
 */
package com.garralin.cloudquery_leader.offline.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.offline.CityMapUtil;
import com.garralin.cloudquery_leader.offline.OfflineMapActivity;
import com.garralin.cloudquery_leader.util.OfflineMapUtil;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import garralin.tdtlibrary.util.CollectionUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Row content depends on the two flags showProvDownload and showCheck as well as on the data, so
 * changing either flag affects every visible row.
 */
public class ProvinceAdapter extends BaseExpandableListAdapter {
    /**
     * Provinces in display order; a group position indexes straight into this list, and each child
     * position indexes into that province's getSelfCities().
     */
    private List<SelfMapAdminSet> provinceAdminSets;
    private OfflineMapUtil mapUtil;
    private OfflineMapActivity.OnDownloadListener onDownloadListener;
    private OfflineMapActivity.onCheckListener onCheckListener;
    private OnTextClickListener onTextClickListener;
    /**
     * When false, province rows never show a status, see-map or download control, whatever their
     * state.
     */
    private boolean showProvDownload = false;
    private boolean showCheck = false;

    /**
     * Stores the list reference itself, so later changes to that list show up on the next refresh
     * without calling updateData.
     */
    public ProvinceAdapter(List<SelfMapAdminSet> adminSets, OfflineMapUtil offlineMapUtil) {
        provinceAdminSets = adminSets;
        mapUtil = offlineMapUtil;
    }

    /**
     * Returns null both when there are no provinces and when the chosen province has an empty city
     * list.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (CollectionUtil.isEmpty(provinceAdminSets))
            return null;
        ArrayList<SelfCity> selfCityList = provinceAdminSets.get(groupPosition).getSelfCities();
        if (CollectionUtil.isEmpty(selfCityList))
            return null;

        return selfCityList.get(childPosition);
    }

    /**
     * Ids are plain positions; together with hasStableIds returning true, an id stays tied to an
     * item only as long as the order of the list does not change.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Builds one city row: first the overall download state, then the waiting-queue override, then
     * the vector and imagery sizes, then the click handlers and check icon. Every field is set
     * again on each call so a recycled row keeps nothing from the city it showed before.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v;
        ViewHolder viewHolder;
        if (convertView == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offlinemap, parent, false);
            viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }

        // Child rows use main_background while group rows use white, so both calls must run on
        // every bind to undo a group's colours on a reused view.
        viewHolder.ll_item.setBackgroundResource(R.color.main_background);
        viewHolder.v_left.setBackgroundResource(R.color.main_background);

        // Read from the adapter's own list, not from the online admin sets that getGroupView
        // consults, and with no empty check, unlike getChild.
        final SelfCity selfCity = provinceAdminSets.get(groupPosition).getSelfCities().get(childPosition);

        TOfflineMapManager.City city = selfCity.getCity();

        viewHolder.tv_areaName.setText(city.getName());

        // The switch on this value also writes back into the model: states -1 and 3 mark the
        // SelfCity NOTCHECKABLE, which the check icon further down then reflects.
        int downloadState = CityMapUtil.getCityDownloadState(city, mapUtil);
        switch (downloadState) {
            case -1: //是否可下载 没有下载地图
                selfCity.setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECKABLE);
                viewHolder.tv_status.setVisibility(View.GONE);
                viewHolder.tv_seeMap.setVisibility(View.GONE);
                viewHolder.iv_download.setVisibility(View.GONE);
                break;
            case 0: //显示下载标志
                viewHolder.tv_status.setVisibility(View.GONE);
                viewHolder.tv_seeMap.setVisibility(View.GONE);
                viewHolder.iv_download.setVisibility(View.VISIBLE);
                break;
            // No break here by design: state 3 marks the city not checkable and then falls through
            // to the same status text display used for every other state.
            case 3: //不显示下载标志 且不可点击
                selfCity.setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECKABLE);
            default: //不显示下载标志
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.tv_seeMap.setVisibility(View.VISIBLE);
                viewHolder.iv_download.setVisibility(View.GONE);
                viewHolder.tv_status.setText(CityMapUtil.getStrStatus(downloadState));
                viewHolder.tv_status.setTextColor(CityMapUtil.getStrStatusColor(downloadState));
                break;
        }

        //等待图
        LinkedList<Map<Integer, Object>> waitQueueMapList = OfflineMapActivity.waitQueueMapList;
        // Each queued entry holds a city name under key 0; a matching name swaps the status text
        // to the waiting label in blue. Only text and colour change, so if the switch hid
        // tv_status (states -1 and 0) the label stays hidden.
        if (waitQueueMapList != null && waitQueueMapList.size() > 0) {
            for (Map<Integer, Object> map : waitQueueMapList) {
                String name = (String) map.get(0);
                if (name.equals(city.getName())) {
                    viewHolder.tv_status.setText("等待中");
                    viewHolder.tv_status.setTextColor(0xFF3186FD);
                }
            }
        }

        if (CityMapUtil.cityHasVectorMap(city)) {
            TOfflineMapInfo info = CityMapUtil.getVecMapInfo(city, mapUtil);
            // Integer division in bytes, rounding down: 5,500,000 / 1024 = 5371, then 5371 / 1024
            // = 5, giving a 5M label; anything under 1,048,576 bytes shows 0M.
            viewHolder.tv_vmap.setText("矢量地图" + (info.getSize() / 1024 / 1024) + "M");
            viewHolder.iv_vmap.setImageResource(CityMapUtil.getStatusResId(info.getState()));
            Log.i("offlinemap--msg", city + "info.getState()=" + info.getState());
        } else {
            viewHolder.tv_vmap.setText("无矢量地图");
            viewHolder.iv_vmap.setImageResource(R.drawable.circle_gray);
        }

        // This block runs after the switch and overrides its see-map visibility: for a city with
        // an imagery map, the button shows only when the imagery state is 3. A city without
        // imagery keeps whatever the switch chose.
        if (CityMapUtil.cityHasImgMap(city)) {
            TOfflineMapInfo info = CityMapUtil.getImgMapInfo(city, mapUtil);
            viewHolder.tv_imap.setText("影像地图" + (info.getSize() / 1024 / 1024) + "M");
            viewHolder.iv_imap.setImageResource(CityMapUtil.getStatusResId(info.getState()));
            if (info.getState() == 3) {
                viewHolder.tv_seeMap.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_seeMap.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tv_imap.setText("无影像地图");
            viewHolder.iv_imap.setImageResource(R.drawable.circle_gray);
        }

        // Listeners are reattached on every bind so a reused view reports the city it now shows;
        // city is captured when the row is bound.
        viewHolder.iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDownloadListener != null) {
                    onDownloadListener.onDownloadCity(city);
                }
            }
        });

        viewHolder.tv_seeMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTextClickListener != null) {
                    onTextClickListener.onSeeMapClick(city);
                }
            }
        });

        // Runs after the switch so the icon shows any NOTCHECKABLE status set above; the check
        // icon and the v_left spacer take turns, so only one is visible at a time.
        if (showCheck) {
            viewHolder.iv_check.setVisibility(View.VISIBLE);
            viewHolder.v_left.setVisibility(View.GONE);
            viewHolder.iv_check.setImageResource(CityMapUtil.getImgResIdByCheck(selfCity.getCheckStatus()));
        } else {
            viewHolder.iv_check.setVisibility(View.GONE);
            viewHolder.v_left.setVisibility(View.VISIBLE);
        }
        // Unlike the other handlers, this looks the city up by position when clicked, so it
        // reports whatever is at that position in the current list.
        viewHolder.iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCheckListener != null) {
                    onCheckListener.onCheck(provinceAdminSets.get(groupPosition).getSelfCities().get(childPosition));
                }
            }
        });

        // A tap anywhere on the city row goes to onDelMapCity, not to a download.
        viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDownloadListener != null) {
                    onDownloadListener.onDelMapCity(city);
                }
            }
        });

        // Cities have no expand arrow; only group rows use it.
        viewHolder.iv_ar.setVisibility(View.GONE);//只有省级地图有

        return v;
    }

    /**
     * Returns 0 for a missing province list or an empty city list, so such groups expand to
     * nothing.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (CollectionUtil.isEmpty(provinceAdminSets))
            return 0;
        ArrayList<SelfCity> selfCityList = provinceAdminSets.get(groupPosition).getSelfCities();
        if (CollectionUtil.isEmpty(selfCityList))
            return 0;
        else
            return selfCityList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (CollectionUtil.isEmpty(provinceAdminSets))
            return null;
        else
            return provinceAdminSets.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (CollectionUtil.isEmpty(provinceAdminSets))
            return 0;
        else
            return provinceAdminSets.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Returns null with no provinces; otherwise draws a province row whose sizes and states are
     * totalled over its cities.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (CollectionUtil.isEmpty(provinceAdminSets))
            return null;

        View v;
        ViewHolder viewHolder;
        if (convertView == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offlinemap, parent, false);
            viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }

        // Looks for an online admin set with the same name and prefers it for the name, sizes,
        // states and download target; with no match the adapter's own entry is used.
        final List<SelfMapAdminSet> firstInitOnlineMapAdminSet = OfflineMapUtil.getOnLineSelfMapAdminSets();
        SelfMapAdminSet adminSet = null;
        for (SelfMapAdminSet set : firstInitOnlineMapAdminSet) {
            if (set.getName().equals(provinceAdminSets.get(groupPosition).getName())) {
                adminSet = set;
                break;
            }
        }
        if(adminSet == null)
            adminSet = provinceAdminSets.get(groupPosition);

        viewHolder.tv_areaName.setText(adminSet.getName());
        //省、视图区域+按钮背景色白色，市、县下为灰色显示面板
        viewHolder.ll_item.setBackgroundResource(R.color.white);
        viewHolder.v_left.setBackgroundResource(R.color.white);

        // The arrow points up while the group is expanded and down while collapsed.
        viewHolder.iv_ar.setImageResource(isExpanded ? R.drawable.icon_ar_up : R.drawable.icon_ar_down);

        // Hides the divider only under the last province when it is collapsed; with 5 provinces,
        // position 4 collapsed has no divider, but expanded it keeps one above its cities.
        if (groupPosition == provinceAdminSets.size() - 1 && !isExpanded)
            viewHolder.v_divider.setVisibility(View.GONE);
        else viewHolder.v_divider.setVisibility(View.VISIBLE);

        ArrayList<SelfCity> selfCityList = adminSet.getSelfCities();
        if (CollectionUtil.isEmpty(selfCityList)) {
            //没有城市信息
            viewHolder.tv_vmap.setText("无矢量地图");
            viewHolder.iv_vmap.setImageResource(R.drawable.circle_gray);

            viewHolder.tv_imap.setText("无影像地图");
            viewHolder.iv_imap.setImageResource(R.drawable.circle_gray);

            viewHolder.tv_status.setVisibility(View.GONE);
            viewHolder.tv_seeMap.setVisibility(View.GONE);
            viewHolder.iv_download.setVisibility(View.GONE);
        } else {
            // Sums the byte sizes of all cities and skips any whose info is null. For example, 30
            // MiB plus 12 MiB of vector data sums to 44,040,192 bytes and shows as 42M.
            long vecMpSize = 0;
            long imgMpSize = 0;
            for (SelfCity selfCity : selfCityList) {
                TOfflineMapInfo vecInfo = CityMapUtil.getVecMapInfo(selfCity.getCity(), mapUtil);
                TOfflineMapInfo imgInfo = CityMapUtil.getImgMapInfo(selfCity.getCity(), mapUtil);
                if (vecInfo != null)
                    vecMpSize += vecInfo.getSize();
                if (imgInfo != null)
                    imgMpSize += imgInfo.getSize();
            }
            // A total of zero, meaning every city has no info or zero size, shows the no-map text;
            // the grey icon set here is replaced a few lines down by the state icon.
            if (vecMpSize == 0) {
                viewHolder.tv_vmap.setText("无矢量地图");
                viewHolder.iv_vmap.setImageResource(R.drawable.circle_gray);
            } else {
                viewHolder.tv_vmap.setText("矢量地图" + (vecMpSize / 1024 / 1024) + "M");
            }
            if (imgMpSize == 0) {
                viewHolder.tv_imap.setText("无影像地图");
                viewHolder.iv_imap.setImageResource(R.drawable.circle_gray);
            } else {
                viewHolder.tv_imap.setText("影像地图" + (imgMpSize / 1024 / 1024) + "M");
            }

            // The vector icon shows the state returned when 2 is passed and the imagery icon shows
            // the one returned for 1.
            int vecState = CityMapUtil.getProvinceMapState(adminSet, 2, mapUtil);
            int imgState = CityMapUtil.getProvinceMapState(adminSet, 1, mapUtil);
            viewHolder.iv_vmap.setImageResource(CityMapUtil.getStatusResId(vecState));
            viewHolder.iv_imap.setImageResource(CityMapUtil.getStatusResId(imgState));

            if (!showProvDownload) {
                viewHolder.tv_status.setVisibility(View.GONE);
                viewHolder.tv_seeMap.setVisibility(View.GONE);
                viewHolder.iv_download.setVisibility(View.GONE);
            } else {
                // Combines the two map states into one code that is read like the city states: -1
                // hides every control, 0 shows only the download button, anything else shows
                // status text. Unlike the city row, see-map visibility is left untouched in that
                // last case.
                int stateDesc = CityMapUtil.getProvDownloadState(vecState, imgState);
                if (stateDesc == -1) {
                    viewHolder.tv_status.setVisibility(View.GONE);
                    viewHolder.tv_seeMap.setVisibility(View.GONE);
                    viewHolder.iv_download.setVisibility(View.GONE);
                } else if (stateDesc == 0) {
                    viewHolder.tv_status.setVisibility(View.GONE);
                    viewHolder.tv_seeMap.setVisibility(View.GONE);
                    viewHolder.iv_download.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.iv_download.setVisibility(View.GONE);
                    viewHolder.tv_status.setVisibility(View.VISIBLE);
                    viewHolder.tv_status.setText(CityMapUtil.getStrStatus(stateDesc));
                    viewHolder.tv_status.setTextColor(CityMapUtil.getStrStatusColor(stateDesc));
                }
            }
        }

        // Copied to a final local so the click handler can capture the province chosen above,
        // which may be the online set rather than the adapter's entry.
        final SelfMapAdminSet provAdminSet = adminSet;
        viewHolder.iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDownloadListener != null) {
                    onDownloadListener.onDownloadProv(provAdminSet);
                }
            }
        });

        // The check icon and onCheck use the adapter's own entry, not the online set used for
        // display and download.
        if (showCheck) {
            viewHolder.iv_check.setVisibility(View.VISIBLE);
            viewHolder.v_left.setVisibility(View.GONE);
            viewHolder.iv_check.setImageResource(CityMapUtil.getImgResIdByCheck(provinceAdminSets.get(groupPosition).getCheckStatus()));
        } else {
            viewHolder.iv_check.setVisibility(View.GONE);
            viewHolder.v_left.setVisibility(View.VISIBLE);
        }
        viewHolder.iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCheckListener != null) {
                    onCheckListener.onCheck(provinceAdminSets.get(groupPosition));
                }
            }
        });

        return v;
    }

    /**
     * Groups and children both use their positions as ids.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setOnCheckListener(OfflineMapActivity.onCheckListener listener) {
        onCheckListener = listener;
    }

    public void setOnDownloadListener(OfflineMapActivity.OnDownloadListener listener) {
        onDownloadListener = listener;
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        onTextClickListener = listener;
    }

    /**
     * Only stores the flag; rows pick it up at the next redraw, because this setter does not call
     * notifyDataSetChanged.
     */
    public void setProvDownload(boolean show) {
        showProvDownload = show;
    }

    /**
     * Redraws at once so every visible row switches between the check icon and the left spacer.
     */
    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
        notifyDataSetChanged();
    }

    /**
     * Receives the city whose see-map button was tapped; the button shows only when that city's
     * imagery state is 3.
     */
    public interface OnTextClickListener {
        void onSeeMapClick(TOfflineMapManager.City city);
    }

    /**
     * Replaces the whole list by reference and redraws; positions held by earlier click handlers
     * then refer to the new list.
     */
    public void updateData(List<SelfMapAdminSet> adminSets) {
        provinceAdminSets = adminSets;
        notifyDataSetChanged();
    }

    /**
     * Holds the views of the shared item layout and is kept in the row view's tag, so a reused row
     * skips the findViewById calls.
     */
    class ViewHolder {
        LinearLayout ll_item;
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
        private TextView tv_seeMap;

        public ViewHolder(View view) {
            ll_item = view.findViewById(R.id.offlinemap_item);
            v_left = view.findViewById(R.id.offlinemap_left_view);
            iv_check = view.findViewById(R.id.offlinemap_iv_check);
            tv_areaName = view.findViewById(R.id.offlinemap_tv_area_name);
            iv_ar = view.findViewById(R.id.offlinemap_iv_ar);
            iv_vmap = view.findViewById(R.id.offlinemap_iv_vmap);
            tv_vmap = view.findViewById(R.id.offlinemap_tv_vmap);
            iv_imap = view.findViewById(R.id.offlinemap_iv_imap);
            tv_imap = view.findViewById(R.id.offlinemap_tv_imap);
            tv_status = view.findViewById(R.id.offlinemap_tv_download_status);
            iv_download = view.findViewById(R.id.offlinemap_iv_download);
            v_divider = view.findViewById(R.id.offlinemap_divider);
            tv_seeMap = (TextView) view.findViewById(R.id.offlinemap_tv_see_map);
        }
    }
}
