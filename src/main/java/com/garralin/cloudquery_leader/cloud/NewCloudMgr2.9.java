/*
 * Lets the user draw map polygons vertex by vertex, undo the last vertex, save finished shapes,
 * enter a shape as a typed coordinate string, and choose which cloud analysis services to run. The
 * drawing in progress lives in parallel lists (positions, point markers, edge lines, distance
 * labels) mirrored into three vector data sources. Whenever three or more vertices exist, the last
 * line and label in those lists are the closing edge back to the first vertex. savePolygon moves
 * that state into a GWMultiPolygon kept in the polygons map and resets the lists, and revoke
 * rebuilds every data source from the lists plus the saved map. The remaining methods build
 * popups: an analysis-type chooser, a layer switcher and a coordinate-input window.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import app.recycler.CommonAdapter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewCloudMgr2 extends BaseUIMgr {
    /**
     * Rebuilt from the application's analysis nodes each time the chooser opens; the isSelected
     * flags on these objects are the selection state that the chooser's send button reads.
     */
    private List<CloudService> cloudServices;
    private PolygonStyle polygonStyle;
    private LineStyle lineStyle;

    public LocalVectorDataSource m_vdsPoint = null;//点色块
    public LocalVectorDataSource m_vdsLine = null;//测量点到线矢量
    private LocalVectorDataSource m_vdsPolygon = null; //测量面

    private ArrayList<MapPos> m_pointList = null;    //打点的位置集合
    private ArrayList<Line> m_lines = null;        //记录画的位置之间线的集合
    private ArrayList<Text> m_texts_distance = null;        //记录画的位置之间线的距离标注集合
    private ArrayList<Point> m_points = null;        //记录画的位置,点的集合

    private Polygon m_polygon = null;        //记录的闭合区域
    /**
     * Projection handed to MapUtil whenever lines and polygons are built from MapPos lists.
     */
    private Projection m_proj;

    private View backGroup;
    private View confirmGroup;
    private View addshpOrTxt_group;
    private EditText et_group;//输入经纬度的地方
    //创建popViewGroup分组输入布局对象 及对应窗口
    private View popViewGroup;
    /**
     * Created on the first call to showPopViewGroup and reused afterwards, so its listeners and
     * views are wired up only once.
     */
    private PopupWindow popupWindowGroup;

    private boolean mIsGuideView;
    private View ivGuideViewStep3Query;
    private PopupWindow popupWindowChoose;

    /**
     * 取消操作
     */
    private void revoke() {
        // Drops the newest vertex position; every other step below works from the shortened list.
        if (m_pointList != null && m_pointList.size() > 0) {
            m_pointList.remove(m_pointList.size() - 1);
        }

        // The newest point marker is removed from its data source before it leaves the list, so
        // the list index still points at the right element.
        if (m_points != null && m_points.size() > 0) {
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);

            // Runs only after the removal, so it sees the shortened point list.
            changeNormalPointToLast();
        }

        // Two lines come off because, with three or more vertices, the list ends with the edge to
        // the removed vertex followed by the closing edge. Example: vertices A,B,C,D give lines
        // AB,BC,CD,DA; undoing D removes DA and CD, leaving AB,BC.
        if (m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }

        if (m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }
        // Distance labels follow the same layout as the lines, so the last two are removed for the
        // same reason.
        if (m_texts_distance != null && m_texts_distance.size() > 0) {
            m_vdsLine.remove(m_texts_distance.get(m_texts_distance.size() - 1));
            m_texts_distance.remove(m_texts_distance.size() - 1);
        }
        if (m_texts_distance != null && m_texts_distance.size() > 0) {
            m_vdsLine.remove(m_texts_distance.get(m_texts_distance.size() - 1));
            m_texts_distance.remove(m_texts_distance.size() - 1);
        }
        // If at least three vertices remain, a new closing edge and its label join the first and
        // the new last vertex, restoring the layout the removals above expect. In the example, AC
        // is added after AB,BC.
        if (m_pointList != null && m_pointList.size() > 2) {
            MapPos p0 = m_pointList.get(0);
            MapPos p1 = m_pointList.get(m_pointList.size() - 1);
            VectorElement line = MapUtil.getLine(m_proj, p0, p1, lineStyle);
            Text m_text_distance = getText(p0, p1);
            // Map type 3 drapes the line on terrain; every other type leaves it flat.
            if (((MainActivity) mContext).getCurMapType() == 3) {
                line.attachTerrain(true);
            } else {
                line.attachTerrain(false);
            }
            ((ArrayList) m_lines).add(line);
            m_texts_distance.add(m_text_distance);
        }
        // All three sources are emptied and refilled from the lists and saved shapes, so the
        // display matches the lists exactly after the piecewise removals.
        m_vdsPolygon.clear();
        m_vdsLine.clear();
        m_vdsPoint.clear();
        //之前界面上闭合的区域也要加回来
        refreashGWMultiPolygons(polygons);


        for (Point point : m_points) {
            m_vdsPoint.add(point);
        }
        for (Line line : m_lines) {
            m_vdsLine.add(line);
        }
        for (Text text : m_texts_distance) {
            m_vdsLine.add(text);
        }

        // The fill is rebuilt from the remaining positions; with two or fewer nothing is filled
        // and m_polygon keeps its previous reference.
        if (m_pointList.size() >= 3) {
            m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);

            if (m_polygon != null) {
                m_vdsPolygon.add(m_polygon);
            }
            addTextOverlay();

        } else {
            // With fewer than three vertices there is no area, so the guide step for querying is
            // hidden while the guide is active.
            if (mIsGuideView) ivGuideViewStep3Query.setVisibility(View.GONE);
        }

    }

    //保存单个图斑
    private void savePolygon() {
        // Positions are copied into new MapPos objects so that clearing m_pointList below leaves
        // the saved shape intact.
        List<MapPos> m_pointList1 = new ArrayList<>();
        for (MapPos mapPos : m_pointList) {
            MapPos mp1 = new MapPos(mapPos.getX(), mapPos.getY());
            m_pointList1.add(mp1);
        }
        Polygon polygon = MapUtil.getPolygon(m_proj, m_pointList1, polygonStyle);
        if (polygons == null) {
            polygons = new Hashtable<>();
        }
        // The live lists are cleared at the end of this method, so the saved entry gets its own
        // lists; these hold the same Line, Text and Point objects.
        List<Line> lines1 = new ArrayList<>();
        for (Line line : m_lines) {
            lines1.add(line);
        }

        List<Text> m_texts_distance1 = new ArrayList<>();
        for (Text text : m_texts_distance) {
            m_texts_distance1.add(text);
        }
        List<Point> m_points1 = new ArrayList<>();
        for (Point point : m_points) {
            m_points1.add(point);
        }

        Text answer = getTextOverlay(m_pointList1);
        // A random UUID is the key in polygons and is also stored on the delete marker as metadata
        // "ID", which ties the marker back to its entry.
        String pk = UUID.randomUUID().toString();
        Marker deleteIv = addPolygonDeleteIv();
        deleteIv.setMetaDataElement("ID", new Variant(pk));

        polygons.put(pk, new GWMultiPolygon(pk, polygon, lines1, m_texts_distance1, m_points1, answer, m_pointList1, deleteIv));
        // Resetting every source and list starts a fresh drawing; the saved shape reappears
        // through refreashGWMultiPolygons.
        m_vdsPolygon.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_distance.clear();
        refreashGWMultiPolygons(polygons);
    }


    //显示分析类型选择的popupWindow
    private void showAnalysePopuoWindow(View v) {
        // Result may be empty, in which case the user is told no analysis item is available and
        // nothing opens.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getAnalyseNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            //提示用户没有可用的云分析项
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
            return;
        }

        // Role "10007" is limited to the one service tagged 乡村用地选址分析; the loop stops at the first
        // match and the chooser is skipped.
        if ("10007".equals(mApp.getRoleId())) {
            List<CloudService> scloudServices = new ArrayList<>();
            for (int b = 0; b < cloudServices.size(); b++) {
                if ("乡村用地选址分析".equals(cloudServices.get(b).tag)) {
                    scloudServices.add(cloudServices.get(b));
                    break;
                }
            }
            if (CollectionUtil.isEmpty(scloudServices)) {
                //提示用户没有可用的云查询项
                ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                return;
            }
            newAddCloudAnalyse(scloudServices);
            return;
        }

        // With exactly one service there is nothing to choose, so it is submitted directly.
        if (cloudServices.size() == 1) {
            newAddCloudAnalyse(cloudServices);
            return;
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
        RecyclerView recycler_analyse_type = (RecyclerView) layout.findViewById(R.id.recycler_analyse_type);
        recycler_analyse_type.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        View dialog_back = layout.findViewById(R.id.dialog_back);
        ImageView iv_choose_analyse_type_all = (ImageView) layout.findViewById(R.id.iv_choose_analyse_type_all);
        TextView tv_analyse_type_send = (TextView) layout.findViewById(R.id.tv_analyse_type_send);


        CommonAdapter commonAdapter = new CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_cloud_analyse_list_layout) {
            @Override
            protected void convert(CommonViewHolder holder, CloudService item, int position) {
                View list_item_layout = holder.getView(R.id.list_item_layout);
                ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);
                if (item.isSelected) {
                    iv_select.setImageResource(R.drawable.icon_select_yes);
                } else {
                    iv_select.setImageResource(R.drawable.icon_select_no);
                }
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                tv_name.setText(item.tag + "");
                // Tapping a row flips its flag and then recomputes the select-all icon: it is set
                // to selected and switched back if any service is still unselected.
                list_item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.isSelected = !item.isSelected;
                        notifyDataSetChanged();
                        iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_yes);
                        for (CloudService ct : cloudServices) {
                            if (!ct.isSelected) {
                                iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_no);
                            }
                        }
                    }
                });
            }
        };
        commonAdapter.setItems(cloudServices);
        recycler_analyse_type.setAdapter(commonAdapter);


        // Select-all only ever turns every flag on; it does not toggle them off.
        iv_choose_analyse_type_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService ct : cloudServices) {
                    ct.isSelected = true;
                }
                iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_yes);
                commonAdapter.notifyDataSetChanged();
            }
        });

        // Collects the services flagged selected; an empty choice keeps the window open and shows
        // a toast instead of submitting.
        tv_analyse_type_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CloudService> temp = new ArrayList<>();
                for (CloudService c_t : cloudServices) {
                    if (c_t.isSelected) {
                        temp.add(c_t);
                    }
                }
                if (temp.size() > 0) {
                    newAddCloudAnalyse(temp);
                    popupWindowChoose.dismiss();
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析项");
                }
            }
        });


        dialog_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowChoose.dismiss();
            }
        });
        // Full-screen, focusable window anchored at the top-left of the given view's window.
        popupWindowChoose = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        popupWindowChoose.setFocusable(true);
        popupWindowChoose.setOutsideTouchable(true);
        popupWindowChoose.showAtLocation(v, Gravity.TOP | Gravity.START, 0, 0);
    }


    private void showPopLayer(View v) {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        // A new switcher window is built on every call; initLayerSwitch fills the inflated layout
        // for it.
        PopupWindow layerSwitch = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(layerSwitch, layout);
        layerSwitch.setTouchable(true);
        // An empty background drawable is set, which older platform versions need before outside
        // touches will dismiss a PopupWindow.
        layerSwitch.setBackgroundDrawable(new BitmapDrawable());
        layerSwitch.setOutsideTouchable(true);
        // Returning false lets every touch reach the window's normal handling, so tapping outside
        // still dismisses it.
        layerSwitch.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                //true:不能移除，外部无法释放。
                //false:可以移除，
            }
        });
        layerSwitch.setAnimationStyle(R.style.AnimationAlpha);

        // Dropped below the anchor and shifted left by 136 dp converted to pixels.
        layerSwitch.showAsDropDown(v, DensityUtil.dip2px(mContext, -136), 0);


    }

    /**
     * 显示输入坐标串布局
     *
     * @param v 根布局
     */
    private void showPopViewGroup(View v) {
        // Views and listeners are built only on the first call; later calls just show the existing
        // window again.
        if (popupWindowGroup == null) {
            popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group, null);
            backGroup = popViewGroup.findViewById(R.id.back_group);
            confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
            addshpOrTxt_group = popViewGroup.findViewById(R.id.tv_addshpOrTxt_group);
            et_group = (EditText) popViewGroup.findViewById(R.id.et_group);
            //后退按钮点击事件
            backGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowGroup.dismiss();
                }
            });
            confirmGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
                        return;
                    }
                    List<Double> prelist = new ArrayList<>();
                    String inputStr = et_group.getText().toString().trim();
                    // Extracts unsigned numbers in order and ignores every other character, so
                    // separators are free-form and a minus sign is dropped. Example:
                    // "116.3,39.9;117,40" gives 116.3, 39.9, 117, 40.
                    Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
                    Matcher matcher = pattern.matcher(inputStr);
                    while (matcher.find()) {
                        String number = matcher.group(0);
                        prelist.add(Double.parseDouble(number));
                    }
                    // Values pair up as longitude and latitude, so an odd or zero count cannot
                    // form points.
                    if (prelist.size() == 0 || prelist.size() % 2 == 1)//数值个数等于0或奇数
                    {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }

                    // If the last pair repeats the first pair, it is dropped so the shape is not
                    // closed twice. Example: "116,39,117,39,117,40,116,39" becomes three points.
                    if (prelist.size() > 3)
                        if (prelist.get(0).equals(prelist.get(prelist.size() - 2)) && prelist.get(1).equals(prelist.get(prelist.size() - 1))) {//第一个点和最后一个点相同
                            prelist.remove(prelist.size() - 1);
                            prelist.remove(prelist.size() - 1);
                        }

                    List<MapPos> mapPoses = new ArrayList<>();
                    // Steps two values at a time (the loop increment plus i++ below). Each
                    // longitude must lie in 70 to 140 and each latitude in 0 to 60; one bad pair
                    // rejects the whole input.
                    for (int i = 0; i < prelist.size(); i++) {
                        if ((prelist.get(i) < 70 || prelist.get(i) > 140) || (prelist.get(i + 1) < 0 || prelist.get(i + 1) > 60)) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                            return;
                        } else {
                            mapPoses.add(new MapPos(prelist.get(i), prelist.get(i + 1)));
                        }
                        i++;
                    }
                    if (!WyjzUtil.checkPolygonLegal(mapPoses)) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }
                    // Each parsed point goes through clickMap in input order before the view zooms
                    // to the bounds of m_pointList.
                    for (int i = 0; i < mapPoses.size(); i++) {
                        clickMap(mapPoses.get(i));
                    }
                    zoomToBound(m_pointList);
                    popupWindowGroup.dismiss();
                }
            });


            addshpOrTxt_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                }
            });


            popupWindowGroup = new PopupWindow(popViewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clears the text so the next open starts empty, then hides the keyboard
                    // immediately and once more after 333 ms.
                    et_group.getText().clear();
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    // One-shot timer that cancels itself after its single run.
                    Timer timer = new Timer();// 实例化Timer类
                    timer.schedule(new TimerTask() {
                        public void run() {
                            ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                            timer.cancel();
                        }
                    }, 333);
                }
            });
            popupWindowGroup.setFocusable(true);
            popupWindowGroup.setOutsideTouchable(true);
            popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // The keyboard is requested 333 ms after the window is shown, from another one-shot timer,
        // with et_group as the target.
        popupWindowGroup.showAtLocation(v, Gravity.TOP | Gravity.START, 0, 0);

        Timer timer = new Timer();// 实例化Timer类
        timer.schedule(new TimerTask() {
            public void run() {
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et_group, 0);
                timer.cancel();
            }
        }, 333);

    }

    /**
     * Saved shapes keyed by the UUID from savePolygon; stays null until the first save creates it.
     */
    private Map<String, GWMultiPolygon> polygons; //面堆放


}
