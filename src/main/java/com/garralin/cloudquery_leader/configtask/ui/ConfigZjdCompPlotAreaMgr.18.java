/*
 * Manages the interactive drawing of a parcel polygon on the map from vertices held in WGS84
 * longitude/latitude. Vertices arrive either one by one through clickMap or in bulk from a
 * coordinate string typed into a full-screen popup, which is parsed, range-checked and checked as
 * a legal polygon before each vertex is added. Point markers, edge lines, distance labels, angle
 * labels, the polygon fill and the area label are kept in parallel lists that share one indexing:
 * line i runs from vertex i to vertex i+1, wrapping to vertex 0, and angle i sits at vertex i+1.
 * updateAllPos reprojects every element through m_proj whenever the vertices change, while
 * updateAngle and updateLineAndDist refresh a single angle label or a single line. stepFinish
 * hands the stored shape and region buffers to the detail manager and then leaves the screen.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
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

import androidx.appcompat.app.AlertDialog;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adds coordinate-string input, camera launching and per-element map refresh to the base plot-area
 * manager; mContext must be a MainActivity for the casts below to succeed.
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {

    /**
     * Data source that holds the angle labels; updateAngle removes and re-adds labels here so that
     * the map shows the replacement.
     */
    public LocalVectorDataSource m_vdsLine;

    /**
     * Shared builder whose anchor point is changed for each angle label right before buildStyle,
     * so labels must be styled one at a time in that order.
     */
    private TextStyleBuilder angleTextStyleBuilder;
    /**
     * Its selected state only switches on distance logging in updateLineAndDist and does not
     * change any geometry.
     */
    private ImageView iv_adjust_len;

    /**
     * Built once on the first call to showPopViewGroup and reused by later calls, together with
     * the view fields below.
     */
    private PopupWindow popupWindowGroup;// 坐标串输入弹窗
    private View popViewGroup; // 坐标串输入视图
    private EditText et_group;
    private View backGroup;
    private View confirmGroup;

    ConfigTaskInfo taskInfo;

    /**
     * Vertices in WGS84 degrees; every map element is derived from these by converting through
     * m_proj.
     */
    private ArrayList<MapPos> m_pointList = null;
    /**
     * Edge i joins vertex i to vertex (i+1) mod n, so a closed ring of n vertices has up to n
     * lines and n distance labels.
     */
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;
    private ArrayList<Text> m_tps_point = null;
    /**
     * Label i shows the interior angle at vertex i+1, measured between vertices i and i+2.
     */
    private ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text_area = null;

    /**
     * Parcel attributes read by key: f_shape or f_shape1, f_lon, f_lat and f_id.
     */
    Map<String,String> tuBanKeyValue = new HashMap<>();
    /**
     * Region code and name buffers passed as plain strings to refreshZjdLayerDatas in stepFinish.
     */
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();
    /**
     * Chooses whether stepFinish sends the f_shape1 value or the f_shape value.
     */
    private boolean isShape1;

    /**
     * Converts between WGS84 positions and map positions in both directions.
     */
    private Projection m_proj;


    /**
     * Callback for the two buttons of the distance warning dialog.
     */
    public interface onCheckListener{
        void onOk();
        void onReWrite();
    }

    /**
     * Shows the dialog before looking up its views, because the layout's views exist only after
     * show; with a null listener both buttons do nothing and the dialog stays open.
     */
    private AlertDialog showLengthAndAngleInputDialog(onCheckListener onCheckListener){
        AlertDialog d = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
        d.show();

        TextView tv_title=(TextView) d.findViewById(R.id.content_tv);
        TextView ok_tv=(TextView) d.findViewById(R.id.ok_tv);
        TextView reset_write_tv=(TextView) d.findViewById(R.id.reset_write_tv);

        // The distance in the message is the constant 1, not a computed value.
        tv_title.setText("您勾绘的范围距拍照点已超过"+1+"公里");
        ok_tv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(onCheckListener != null){
                            onCheckListener.onOk();
                            d.dismiss();
                        }
                    }
                }
        );

        reset_write_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onCheckListener != null){
                    onCheckListener.onReWrite();
                    d.dismiss();
                }
            }
        });
        return d;
    }
    /**
     * Inflates a fresh layer switcher and popup on each call; initLayerSwitch wires the content
     * before the popup is shown.
     */
    private void showPopLayer(View anchor) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, contentView);

        // The background drawable is set so that the outside-touch setting below can dismiss the
        // popup.
        popupWindow.setTouchable(true);
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });

        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // Drops the popup below the anchor shifted 136 dp to the left, converted to pixels for the
        // current screen density.
        popupWindow.showAsDropDown(anchor, DensityUtil.dip2px(mContext, -136), 0);
    }
    /**
     * 展示分组输入坐标的弹出视图
     * @param anchor
     */
    private void showPopViewGroup(View anchor) {
        // The popup and its listeners are created only on the first call; later calls reuse them.
        if (popupWindowGroup == null) {
            popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group, null);
            backGroup = popViewGroup.findViewById(R.id.back_group);
            confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
            et_group = (EditText)popViewGroup.findViewById(R.id.et_group);

            backGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowGroup.dismiss();
                }
            });

            confirmGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rejects empty or whitespace-only input with a toast before any parsing.
                    if (et_group.getText() != null && !et_group.getText().toString().trim().equals("")) {
                        List<Double> coordinates = new ArrayList<>();

                        String s1 = et_group.getText().toString().trim();

                        // Extracts unsigned decimal numbers, so any separators are ignored and a
                        // minus sign is dropped; "116.3,39.9 116.4,39.9 116.4,40.0" yields six
                        // numbers and thus three vertices.
                        Pattern p = Pattern.compile("\\d+(\\.\\d+)?");  // 正则表达式
                        Matcher m = p.matcher(s1);
                        while (m.find()) {
                            coordinates.add(Double.parseDouble(m.group(0)));
                        }

                        // An odd count leaves one number without a partner, so only a non-zero
                        // even count is accepted.
                        if ((coordinates.size() % 2) == 0 && coordinates.size() != 0) {
                            if(coordinates.size() > 3){
                                // When the last pair exactly equals the first, that closing vertex
                                // is dropped; eight numbers whose first and last pairs match
                                // become six numbers, or three vertices.
                                if(coordinates.get(0).equals(coordinates.get(coordinates.size() - 2)) &&  coordinates.get(1).equals(coordinates.get(coordinates.size() - 1))){
                                    coordinates.remove(coordinates.size() -1);
                                    coordinates.remove(coordinates.size() -1);
                                }
                            }
                            List<MapPos> list = new ArrayList<>();
                            // Numbers are read in pairs as longitude followed by latitude.
                            for (int i = 0; i < coordinates.size(); i+=2) {
                                //经度需在70~140之间，纬度需在0~60之间
                                if (coordinates.get(i) < 70 || coordinates.get(i) > 140) {
                                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                                    return;
                                } else {
                                    // A latitude outside 0 to 60 rejects the whole input; nothing
                                    // has been added to the map yet, because vertices are only
                                    // added after every pair passes.
                                    if (coordinates.get(i + 1) < 0 || coordinates.get(i + 1) > 60) {
                                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                                        return;
                                    } else {
                                        MapPos mapPos1 = new MapPos(coordinates.get(i), coordinates.get(i + 1));
                                        list.add(mapPos1);

                                    }
                                }
                            }

                            //判断是否为多边形
                            if (!WyjzUtil.checkPolygonLegal(list)) {
                                ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                                return;
                            }
                            // Feeds each vertex through the same clickMap path used for map taps,
                            // passing false, then fits the view to m_pointList.
                            for (int i = 0; i < list.size(); i++) {
                                clickMap(list.get(i), false);
                            }

                            zoomToBound(m_pointList);

                            // Dismissing here also triggers the dismiss listener, which clears the
                            // text field and hides the keyboard.
                            popupWindowGroup.dismiss();
                        } else {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                            return;
                        }
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
                        return;
                    }
                }
            });

            // A full-screen, focusable popup, so the text field can receive keyboard input.
            popupWindowGroup = new PopupWindow(popViewGroup, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clears the input so the next opening starts empty, then hides the keyboard
                    // immediately and again 333 ms later on the timer's thread.
                    et_group.getText().clear();
                    InputMethodManager inputMethod = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethod.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager inputMethod = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethod.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                            // Cancelling after the single run ends the timer's background thread.
                            timer.cancel();

                        }
                    }, 333);
                }
            });
            popupWindowGroup.setFocusable(true);
            popupWindowGroup.setOutsideTouchable(true);
            // 软键盘弹出时调整布局大小
            popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Shown at the top-left corner of the anchor's window on every call, including the first.
        popupWindowGroup.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, 0);
        Timer timer = new Timer();
        // The keyboard request is delayed 333 ms so the text field is already on screen, and the
        // timer cancels itself after one run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //延时弹出软键盘
                InputMethodManager inputMethod = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethod.showSoftInput(et_group, 0);
                timer.cancel();

            }
        }, 333);
    }



    /**
     * Picks the shape string according to isShape1, and passes f_lon and f_lat parsed with 0 as
     * the fallback argument.
     */
    private void stepFinish() {
        String shape;
        if(isShape1) {
            shape = tuBanKeyValue.get("f_shape1");
        }
        else {
            shape = tuBanKeyValue.get("f_shape");
        }

        mUiMgr.getConfigTaskTubanDetailMgr().refreshZjdLayerDatas(
                StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0),
                StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0),
                shape,
                xzqdmBuf.toString(),
                xzqmcBuf.toString(),
                xzqdmSysBuf.toString()
        );

        // Refreshes the detail manager's icons after its layer data, then navigates back.
        mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
        mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();

        backBtnClick();
    }

    /**
     * Launches the camera screen for a result; the code 10003 is sent both as an extra and as the
     * request code.
     */
    private void takeCamera(int type) {
        Intent m_cameraIntent = new Intent(mContext, ConfigTaskSelfCameraActivity.class);
        m_cameraIntent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        m_cameraIntent.putExtra("isRecordMode", false);
        m_cameraIntent.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
        m_cameraIntent.putExtra("map_type", ((MainActivity) mContext).getCurMapType());
        m_cameraIntent.putExtra("taskinfo", taskInfo);
        m_cameraIntent.putExtra("drone_num",  0);
        m_cameraIntent.putExtra("request_code", 10003);
        // A type of 0 means the f_type_type extra is left out.
        if(type != 0) {
            m_cameraIntent.putExtra("f_type_type", type);
        }
        ((MainActivity) mContext).startActivityForResult(m_cameraIntent, 10003);
    }
    /**
     * Annotated to request the camera permission with request code 122, and then asks for the
     * audio permission with the same type.
     */
    @Permission(requestCode =122, value ={ Manifest.permission.CAMERA })
    private void takeMedias(int type){
        getAudioPermission(type);

    }

    /**
     * Unpacks a stored multipolygon into the general overload, ignoring null; point labels are
     * passed as null, so that overload skips them.
     */
    private void updateAllPos(GWMultiPolygon multiPolygon){
        if(multiPolygon == null){
            return;
        }

        updateAllPos(multiPolygon.getPosList(),multiPolygon.getPoints(), null,multiPolygon.getLines(),
                multiPolygon.getDistTexts(),multiPolygon.getAngleTexts(),multiPolygon.getPolygon(),multiPolygon.getAreaTx(),multiPolygon.getDelelteMarker());
    }
    /**
     * Requires mPoints and tps_point, when given, to have at least as many entries as pointList,
     * and texts_dist to match mLines in length.
     */
    private void updateAllPos(List<MapPos> pointList,List<Point> mPoints,  List<Text> tps_point,
                              List<Line> mLines, List<Text> texts_dist, List<Text> texts_angle,
                              Polygon polygon, Text text_area, Marker m_delete_marker){
        //更新所有采点
        for (int i = 0; i < pointList.size(); i++) {
            //更新地图矢量点
            mPoints.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, pointList.get(i)));
            //更新地图矢量文本点
            if (tps_point != null) {
                tps_point.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, pointList.get(i)));
                tps_point.get(i).setStyle(getTextPointStyle(pointList.get(i)));
            }
        }

        if (pointList.size() >= 2) {
            //更新距离线以及其距离文字
            for (int i = 0; i < mLines.size(); i++) {
                MapPosVector lineList = mLines.get(i).getPoses();
                lineList.set(0, PubDef.getPosOnMapFrom84(m_proj, pointList.get(i)));
                lineList.set(1, PubDef.getPosOnMapFrom84(m_proj, pointList.get((i + 1) % pointList.size())));
                mLines.get(i).setPoses(lineList);
                if (texts_dist != null) {
                    // The distance label's position, text and style are all computed from the
                    // line's endpoints after they are converted back to WGS84.
                    MapPos distPos = getDistTextPos84(
                            PubDef.getPos84FromPosOnMap(m_proj, lineList.get(0)),
                            PubDef.getPos84FromPosOnMap(m_proj, lineList.get(1)));
                    texts_dist.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, distPos));
                    texts_dist.get(i).setText(getDistTextStr(
                            PubDef.getPos84FromPosOnMap(m_proj, lineList.get(0)),
                            PubDef.getPos84FromPosOnMap(m_proj, lineList.get(1))));

                    texts_dist.get(i).setStyle(getDistTextStyle(
                            PubDef.getPos84FromPosOnMap(m_proj, lineList.get(0)),
                            PubDef.getPos84FromPosOnMap(m_proj, lineList.get(1))
                    ));
                }
            }
        }

        // The polygon, area label, delete marker and angle labels need at least three vertices.
        if (pointList.size() >= 3) {
            if (polygon != null) {
                //更新多边形
                MapPosVector polyList = new MapPosVector();
                for (MapPos pos : pointList) {
                    polyList.add(PubDef.getPosOnMapFrom84(m_proj, pos));
                }
                polygon.setPoses(polyList);
            }

            if (text_area != null) {
                //更新面积文字
                text_area.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(pointList)));
                text_area.setText(getAreaTextStr(pointList));
            }

            // The delete marker is placed on the same spot as the area label.
            if (m_delete_marker != null) {
                //更新面积删除按钮
                m_delete_marker.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(pointList)));
            }

            if (texts_angle != null) {
                //更新角度文字
                for (int i = 0; i < texts_angle.size(); i++) {
                    // Angle i is measured at vertex i+1 between vertices i and i+2; with three
                    // vertices and i = 2, it sits at vertex 0 between vertices 2 and 1.
                    MapPos pointLine1 = pointList.get(i);
                    MapPos pointLine2 = pointList.get((i + 1) % pointList.size());
                    MapPos pointLine3 = pointList.get((i + 2) % pointList.size());

                    // The angle and orientation helpers work directly on longitude/latitude
                    // through an EPSG4326 projection.
                    EPSG4326 projection = new EPSG4326();

                    texts_angle.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj,
                            getAngleTextPos84(projection, pointLine2, pointLine1, pointLine3)));
                    double angle = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(projection, pointLine2,pointLine1, pointLine3);
                    DecimalFormat decimalFormat2=new DecimalFormat("##0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
                    String angleStr = decimalFormat2.format(angle)+"°";
                    texts_angle.get(i).setText(angleStr);
                    // The orientation from the vertex toward its previous neighbour plus half the
                    // angle gives the bisector direction; for example, 80 plus 90/2 gives 125.
                    double jiaodu = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(projection, pointLine2,pointLine1);
                    double jiaoju = (jiaodu + (angle/2))%360;
                    // Splits the bisector direction into eight sectors, each picking an anchor
                    // offset of -1, 0 or 1 per axis; 125 falls in the up-to-165 sector, giving X
                    // -1 and Y 1.
                    if(jiaoju > 345 || jiaoju <= 15){
                        angleTextStyleBuilder.setAnchorPointX(0);
                        angleTextStyleBuilder.setAnchorPointY(-1);
                    } else if(jiaoju <= 75){
                        angleTextStyleBuilder.setAnchorPointX(-1);
                        angleTextStyleBuilder.setAnchorPointY(-1);
                    } else if(jiaoju <= 105){
                        angleTextStyleBuilder.setAnchorPointX(-1);
                        angleTextStyleBuilder.setAnchorPointY(0);

                    } else if(jiaoju <= 165){
                        angleTextStyleBuilder.setAnchorPointX(-1);
                        angleTextStyleBuilder.setAnchorPointY(1);

                    }else   if(jiaoju <= 195){
                        angleTextStyleBuilder.setAnchorPointX(0);
                        angleTextStyleBuilder.setAnchorPointY(1);

                    }else   if(jiaoju <= 255){
                        angleTextStyleBuilder.setAnchorPointX(1);
                        angleTextStyleBuilder.setAnchorPointY(1);

                    }else   if(jiaoju <= 285){
                        angleTextStyleBuilder.setAnchorPointX(1);
                        angleTextStyleBuilder.setAnchorPointY(0);

                    }else{
                        angleTextStyleBuilder.setAnchorPointX(1);
                        angleTextStyleBuilder.setAnchorPointY(-1);
                    }
                    texts_angle.get(i).setStyle(angleTextStyleBuilder.buildStyle());

                }
            }

        }
    }
    /**
     * Returns without change when either list is null or too short for index, and otherwise
     * replaces the label with one built fresh by getAngleText from the same three vertices.
     */
    private void updateAngle(int index, List<MapPos> posList,List<Text> texts_angle){
        if(posList == null || texts_angle == null || posList.size() <= index || texts_angle.size() <= index){
            return;
        }

        MapPos pointLine1 = posList.get(index);
        MapPos pointLine2 = posList.get((index + 1) % posList.size());
        MapPos pointLine3 = posList.get((index + 2) % posList.size());

        EPSG4326 projection = new EPSG4326();

        Text text = getAngleText(projection, pointLine2, pointLine1, pointLine3, index);

        // Copies the index and polygon id metadata so that lookups by these keys find the new
        // label.
        text.setMetaDataElement("key_angle_index", texts_angle.get(index).getMetaDataElement("key_angle_index"));
        text.setMetaDataElement("key_polygon_id", texts_angle.get(index).getMetaDataElement("key_polygon_id"));

        // The old label is removed from the data source before the list slot is overwritten, so it
        // does not remain on the map.
        m_vdsLine.remove(texts_angle.get(index));
        texts_angle.set(index, text);
        m_vdsLine.add(texts_angle.get(index));
    }
    /**
     * Refreshes the drawing in progress; there is no delete marker for it, so null is passed.
     */
    private void updateCurrentAllPos(){
        updateAllPos(m_pointList,m_points, m_tps_point, m_lines,
                m_texts_dist, m_texts_angle, m_polygon, m_text_area, null);
    }

    /**
     * Moves only one end of line index: the start goes to vertex index when isFirst is true, and
     * otherwise the end goes to vertex index+1, wrapping. By this indexing, vertex k starts line k
     * and ends line k-1.
     */
    private void updateLineAndDist(int index,boolean isFirst,List<MapPos> mapPosList,List<Line> lineList,List<Text> distTexts){
        if(mapPosList ==null || lineList == null || lineList.size() <=index){
            return;
        }

        MapPosVector lineList1 = lineList.get(index).getPoses();
        if (isFirst) {
            // With the adjust toggle selected, the old and new line lengths in meters are only
            // logged; the geometry is set below as usual.
            if (iv_adjust_len.isSelected()) {
                MapPos mapPos1 = lineList1.get(0);
                MapPos mapPos2 = lineList1.get(1);
                GeoPoint p1 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos1);
                GeoPoint p2 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos2);
                float realDist1 = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(p1,p2);
                GeoPoint p3 = PubDef.getGeoPointFromPosOnMap(m_proj, PubDef.getPosOnMapFrom84(m_proj, mapPosList.get(index)));
                float realDist2 = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(p3,p2);
                Log.i("haha", "updateLineAndDist: "+realDist1+", "+realDist2+", "+(realDist2-realDist1));
            }
            lineList1.set(0, PubDef.getPosOnMapFrom84(m_proj, mapPosList.get(index)));
        } else {
            lineList1.set(1, PubDef.getPosOnMapFrom84(m_proj, mapPosList.get((index + 1) % mapPosList.size())));
        }
        lineList.get(index).setPoses(lineList1);
        // The distance label's position and text are refreshed, but its style is not changed here,
        // unlike in updateAllPos.
        if (distTexts != null && distTexts.size() > index) {
            MapPos pos84 = getDistTextPos84(
                    PubDef.getPos84FromPosOnMap(m_proj, lineList1.get(0)),
                    PubDef.getPos84FromPosOnMap(m_proj, lineList1.get(1)));
            distTexts.get(index).setPos(PubDef.getPosOnMapFrom84(m_proj, pos84));

            distTexts.get(index).setText(getDistTextStr(
                    PubDef.getPos84FromPosOnMap(m_proj, lineList1.get(0)),
                    PubDef.getPos84FromPosOnMap(m_proj, lineList1.get(1))));
        }
    }
}
