/*
 * Shows one mission in a detail panel over the map, filling the basic-info and investigation views
 * from a Mission and offering clear, delete, route-guide, photo and zoom actions. The currently
 * shown mission is held in mMission. The photo launcher reads mMission, and so do the two deletion
 * receivers, which close the panel when that mission or its task is deleted elsewhere. Clearing
 * runs clearTuban on a worker thread, stores the outcome in m_bResult and then posts message 4 to
 * mHandler. Header and attachment views are redrawn only when the chosen tab or media type
 * actually changes.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.camera.TakePicActivity;
import com.garralin.cloudquery_leader.dialog.ShowTextDialog;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.EditTextUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GuideDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;

import garralin.tdtlibrary.util.GeoPoint;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Panel manager built on BaseUIMgr, whose context, handler, projection and layout offset it uses.
 * Receivers stored in its fields are released together by unregisterReceiver.
 */
public class MissionDetailMgr extends BaseUIMgr {

    /**
     * The three header tabs of the detail panel. switchDetailType records the chosen tab and
     * redraws the header for it.
     */
    private enum DetailType {
        BASIC,
        JZ,
        ATTACH
    }

    //================简单信息===============================
    private ImageView iv_info_tbjt;

    private TextView tv_info_taskName;
    private TextView tv_info_tblx;
    private TextView tv_info_bzsm;
    private TextView tv_info_xzqdm;
    private TextView tv_info_xzqmc;
    private TextView tv_info_mianji;
    private TextView tv_info_tz;
    private TextView tv_info_nydldm;
    private TextView tv_info_bzsm_look;
    private TextView tv_info_xzb;
    private TextView tv_info_yzb;
    private EditText tv_info_bianhao;
    private TextView tv_info_bianhao_name;
    private TextView tv_info_sx;
    private TextView tv_info_villagename;
    private TextView tv_info_villagecode;
    private TextView tv_info_sfzyjbnt;
    private TextView tv_info_sfba;
    private TextView tv_info_gzqlxdm;
    private View info_jbxx_detail;
    private View info_glxx_detail_view;
    private ImageView iv_info_jbxx_top;
    private ImageView iv_info_glxx_top;

    private ShowTextDialog dialog;

    //========调查信息==============================================
    private TextView tv_info_qsxz;
    private TextView tv_info_tbbj;
    private TextView tv_info_gdxhbz;
    private TextView tv_info_czcbs;

    private EditText et_info_wylx;
    private EditText et_info_wyjl;
    private TextView tv_info_wyrddl;
    private EditText et_info_jzsm;
    private EditText et_info_wybz;
    private EditText et_info_qsdwmc;
    private EditText et_info_xxtbkd;
    private LinearLayout ll_info_new_bianhao;
    private View v_info_new_bianhao_divider;
    private EditText et_info_new_bianhao;

    private View info_dcjz_detail;
    private ImageView iv_info_dcjz_top;
    private View info_gdxx_detail_view;
    private ImageView iv_info_gdxx_top;

    private View ll_info_wyjg_n;
    private View ll_info_wyjg_y;
    private TextView tv_info_dcbz;
    private LinearLayout ll_info_dlyxz_n;
    private LinearLayout ll_info_dlyxz_y;
    private TextView tv_info_wjzlx;
    private LinearLayout ll_info_sfjz_n;
    private LinearLayout ll_info_sfjz_y;
    private LinearLayout ll_info_gdlx_n;
    private LinearLayout ll_info_gdlx_y;

    private View info_wyjg_view;
    private View info_sfjz_view;
    private View info_wjzlx_view;
    private View info_wybz_view;

    private View info_wyjg_divider;
    private View info_sfjz_divider;
    private View info_wjzlx_divider;
    private View info_wybz_divider;

    private View info_others_detail_view;
    private ImageView iv_info_others_top;

    private ProgressDialog mProgressDialog;

    /**
     * Written by the worker thread in showClearDialog before message 4 is posted, so it holds the
     * result of the latest clear.
     */
    private boolean m_bResult = true;

    /**
     * Starts on BASIC, so a first switchDetailType(BASIC) returns without redrawing the header.
     */
    private DetailType mSelDetailType = DetailType.BASIC;
    /**
     * Starts at 1, so a first switchMediaType(1) is ignored in the same way.
     */
    private int mSelMediaType = 1;

    /**
     * Mission being shown. The photo launcher and both deletion receivers read its id, taskCode,
     * area code and centre.
     */
    private Mission mMission = null;
    /**
     * Replaced with a fresh, empty Mission when the user confirms a clear.
     */
    private Mission mSaveMission = null;
    private int m_selMapType;

    /**
     * Stays empty until initKey fills it. takePhotoMedia calls initKey only while it is empty and
     * stops if initKey fails.
     */
    private StringBuffer m_AppKey = new StringBuffer();

    //离线Map包路径（存储每一个市）
    private String mCityPath;

    /**
     * Each receiver is non-null only while registered. unregisterReceiver unregisters it and then
     * nulls it.
     */
    private GpsStatusBroadcast mGpsStatusBroadcast;
    private MissionSourceDelBroadcast mMissionSourceDelBroadcast;
    private NewCloudResultBroadcast mNewCloudResultBroadcast;
    private TaskSourceDelBroadcast mTaskSourceDelBroadcast;

    /**
     * 设置每个任务下基础信息
     */
    private void setMissionBasicInfo(Mission mission) {

        // Loading a mission always expands the basic section and collapses the related section,
        // whatever state they were left in.
        info_jbxx_detail.setVisibility(View.VISIBLE);
        iv_info_jbxx_top.setImageResource(R.drawable.v_arrow_up_blue);
        info_glxx_detail_view.setVisibility(View.GONE);
        iv_info_glxx_top.setImageResource(R.drawable.v_arrow_down);
        tv_info_taskName.setText(WyjzUtil.getLayerTypeNameByCode(mContext, mission.taskCode));
        tv_info_tblx.setText(StringUtil.getString(mission.tblx, ""));

        String text = StringUtil.getString(mission.bzsm, "");
        tv_info_bzsm.setText(text);
        String iso = null;
        try {
            // Encoding to GB2312 and decoding as ISO-8859-1 gives one char per byte, so the length
            // counts a Chinese char as 2 and an ASCII char as 1. If the encoding is unsupported,
            // the plain char count is used instead.
            iso = new String(text.getBytes("GB2312"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            iso = text;
        }
        // Example: 13 Chinese chars give 26 bytes and hide the look link, while 14 give 28 and
        // show it together with a dialog holding the full note.
        if (iso.length() > 26) {
            tv_info_bzsm_look.setVisibility(View.VISIBLE);
            // The dialog is rebuilt only for long notes. For short ones the field keeps whatever
            // dialog it held before, and the look link is hidden.
            dialog = new ShowTextDialog(mContext);
            dialog.setTitle("备注说明");
            dialog.setInfo(text);
        } else {
            tv_info_bzsm_look.setVisibility(View.GONE);
        }

        tv_info_xzqdm.setText(StringUtil.getString(mission.xzqdm, ""));
        tv_info_xzqmc.setText(StringUtil.getString(mission.xzqmc, ""));
        // The area is formatted with the shared Common.df formatter rather than printed raw.
        tv_info_mianji.setText(String.valueOf(Common.df.format(mission.tbmj)));
        tv_info_tz.setText(StringUtil.getString(mission.tz, ""));
        tv_info_nydldm.setText(StringUtil.getString(mission.nydlbm, ""));
        tv_info_sx.setText(StringUtil.getString(mission.sx, ""));


        tv_info_villagename.setText(StringUtil.getString(mission.cjxzqmc, ""));
        tv_info_villagecode.setText(StringUtil.getString(mission.cjxzqdm, ""));
        tv_info_sfzyjbnt.setText(PubDef.Sfzyjbnt.getStrFromCode(mission.sfzyjbnt));
        tv_info_sfba.setText(PubDef.Sfba.getStrFromCode(mission.sfba));
        tv_info_gzqlxdm.setText(StringUtil.getString(mission.gzqlxdm, ""));

        //任务中心点坐标
        if (mission.center != null) {
            // Longitude fills the X field and latitude the Y field. A mission with no centre shows
            // both fields empty.
            tv_info_xzb.setText(String.valueOf(mission.center.dLon));
            tv_info_yzb.setText(String.valueOf(mission.center.dLat));
        } else {
            tv_info_xzb.setText("");
            tv_info_yzb.setText("");
        }

        iv_info_tbjt.setVisibility(View.GONE);

        // Both branches set the same label and displayed number and hide the new-number row. Only
        // a self-created mission also copies tbbh into et_info_new_bianhao.
        if (mission.isMyCreate) {
            tv_info_bianhao_name.setText("图斑编号：");
            tv_info_bianhao.setText(StringUtil.getString(WyjzUtil.getMissionShowBh(mission), ""));
            ll_info_new_bianhao.setVisibility(View.GONE);
            v_info_new_bianhao_divider.setVisibility(View.GONE);
            et_info_new_bianhao.setText(StringUtil.getString(mission.tbbh, ""));
        } else {
            tv_info_bianhao_name.setText("图斑编号：");
            tv_info_bianhao.setText(StringUtil.getString(WyjzUtil.getMissionShowBh(mission), ""));
            ll_info_new_bianhao.setVisibility(View.GONE);
            v_info_new_bianhao_divider.setVisibility(View.GONE);
        }

    }

    /**
     * 设置任务下调查信息
     */
    private void setMissionJzInfo(Mission mission) {
        // All three investigation sections start collapsed on every load.
        info_dcjz_detail.setVisibility(View.GONE);
        iv_info_dcjz_top.setImageResource(R.drawable.v_arrow_down);
        info_gdxx_detail_view.setVisibility(View.GONE);
        iv_info_gdxx_top.setImageResource(R.drawable.v_arrow_down);
        info_others_detail_view.setVisibility(View.GONE);
        iv_info_others_top.setImageResource(R.drawable.v_arrow_down);

        // Self-created missions hide the wyjg, sfjz, wjzlx and wybz rows with their dividers. The
        // LXJZ check further down then sets the wybz row's final visibility for every mission.
        if (mission.isMyCreate) {
            info_wyjg_view.setVisibility(View.GONE);
            info_wyjg_divider.setVisibility(View.GONE);
            info_sfjz_view.setVisibility(View.GONE);
            info_sfjz_divider.setVisibility(View.GONE);
            info_wjzlx_view.setVisibility(View.GONE);
            info_wjzlx_divider.setVisibility(View.GONE);
            info_wybz_view.setVisibility(View.GONE);
            info_wybz_divider.setVisibility(View.GONE);
        } else {
            info_wyjg_view.setVisibility(View.VISIBLE);
            info_wyjg_divider.setVisibility(View.VISIBLE);
            info_sfjz_view.setVisibility(View.VISIBLE);
            info_sfjz_divider.setVisibility(View.VISIBLE);
            info_wjzlx_view.setVisibility(View.VISIBLE);
            info_wjzlx_divider.setVisibility(View.VISIBLE);
            info_wybz_view.setVisibility(View.VISIBLE);
            info_wybz_divider.setVisibility(View.VISIBLE);
        }

        // wyjg: -1 未选，0 否，1 是
        if (mission.wyjg == -1) {
            // For -1 neither option is selected. A value other than -1, 0 or 1 leaves both
            // selections as they were.
            ll_info_wyjg_y.setSelected(false);
            ll_info_wyjg_n.setSelected(false);
        } else if (mission.wyjg == 0) {
            ll_info_wyjg_n.setSelected(true);
            ll_info_wyjg_y.setSelected(false);
        } else if (mission.wyjg == 1) {
            ll_info_wyjg_y.setSelected(true);
            ll_info_wyjg_n.setSelected(false);
        }
        et_info_wylx.setText(StringUtil.getString(mission.wylx, ""));
        et_info_wyjl.setText(StringUtil.getString(mission.wyjl, ""));
        tv_info_wyrddl.setText(StringUtil.getString(mission.wyrddl, ""));

        // Each boolean pair keeps exactly one option selected: the y view when the flag is true
        // and the n view when it is false.
        if (mission.tbyzx) {
            ll_info_dlyxz_y.setSelected(true);
            ll_info_dlyxz_n.setSelected(false);
        } else {
            ll_info_dlyxz_y.setSelected(false);
            ll_info_dlyxz_n.setSelected(true);
        }
        if (mission.sfjz) {
            ll_info_sfjz_y.setSelected(true);
            ll_info_sfjz_n.setSelected(false);
        } else {
            ll_info_sfjz_y.setSelected(false);
            ll_info_sfjz_n.setSelected(true);
        }
        et_info_jzsm.setText(StringUtil.getString(mission.jzsm, ""));
        tv_info_wjzlx.setText(StringUtil.getString(mission.wjzlx, ""));
        et_info_wybz.setText(StringUtil.getString(mission.wybz, ""));
        tv_info_dcbz.setText(StringUtil.getString(mission.dcbz, ""));
        et_info_qsdwmc.setText(StringUtil.getString(mission.bghqsdwmc, ""));
        tv_info_qsxz.setText(StringUtil.getString(mission.bghqsxz, ""));
        tv_info_tbbj.setText(StringUtil.getString(mission.tbbj, ""));
        // wjzlx 为 LXJZ 时显示备注项，反之则隐藏
        if (mission.wjzlx != null && mission.wjzlx.equals("LXJZ")) {
            info_wybz_view.setVisibility(View.VISIBLE);
            info_wybz_divider.setVisibility(View.VISIBLE);
        } else {
            info_wybz_view.setVisibility(View.GONE);
            info_wybz_divider.setVisibility(View.GONE);
        }
        if (mission.gdlx) {
            ll_info_gdlx_y.setSelected(true);
            ll_info_gdlx_n.setSelected(false);
        } else {
            ll_info_gdlx_y.setSelected(false);
            ll_info_gdlx_n.setSelected(true);
        }
        tv_info_gdxhbz.setText(StringUtil.getString(mission.gdxhbz, ""));
        tv_info_czcbs.setText(StringUtil.getString(mission.czcbz, ""));
        et_info_xxtbkd.setText(StringUtil.getString(mission.xxtbkd, ""));

        // Called only after all texts are set, so the selection applies to the newly loaded
        // content.
        EditTextUtil.setSelection(et_info_jzsm);
        EditTextUtil.setSelection(et_info_wybz);
        EditTextUtil.setSelection(et_info_qsdwmc);
        EditTextUtil.setSelection(et_info_xxtbkd);

    }

    /**
     * Asks before wiping the mission's investigation data and photos. Confirming resets
     * mSaveMission and shows the progress dialog, then runs clearTuban on a worker thread.
     * mProgressDialog must already exist when the user confirms.
     */
    private void showClearDialog() {
        final LogoffDialog logoffDlg = new LogoffDialog(mContext, null, "确定清除图斑的调查信息和照片？", 2);
        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dialog) {
                logoffDlg.dismiss();

                mSaveMission = new Mission();

                mProgressDialog.setTitle("清除中");
                mProgressDialog.show();

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        m_bResult = clearTuban();
                        // what = 4 is the code by which the handler recognises that a clear has
                        // finished. The handler runs on the thread that owns mHandler, not on the
                        // worker thread.
                        Message msg = new Message();
                        msg.what = 4;
                        mHandler.sendMessage(msg);
                    }

                });
            }

            @Override
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();
            }
        });
        logoffDlg.show();
        logoffDlg.setWH(0.85, 0.22);
    }

    /**
     * Confirming calls delMission directly on the UI thread and dismisses the dialog only after it
     * returns.
     */
    private void showDeleteDialog() {
        final LogoffDialog logoffDlg = new LogoffDialog(mContext, null, "确定删除新增图斑？", 1);
        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dialog) {
                delMission();
                logoffDlg.dismiss();
            }

            @Override
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();
            }
        });
        logoffDlg.show();
        logoffDlg.setWH(0.85, 0.22);
    }


    /**
     * The chosen map index goes straight to intoGuideMap.
     */
    private void showGuideDialog() {
        GuideDialog dialog = new GuideDialog(mContext);
        dialog.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {
            @Override
            public void choiceMap(int i) {
                intoGuideMap(i);
            }
        });
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow()
                .getAttributes();
        // The width is set to 85% of the default display width, for example 1080 px gives 918 px.
        // It is applied after show(), once the dialog window exists.
        lp.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getWidth() * 0.85);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Choosing the tab already selected returns early, so the header is not redrawn.
     */
    private void switchDetailType(DetailType type) {
        if (mSelDetailType == type) {
            return;
        }

        mSelDetailType = type;

        /** 刷新顶部标题视图 */
        refreshHeaderView(mSelDetailType);
    }

    /**
     * A repeated media type returns early without refreshing the attachment view.
     */
    private void switchMediaType(int mediaType) {
        if (mSelMediaType == mediaType) {
            return;
        }

        mSelMediaType = mediaType;

        /** 刷新附件视图 */
        refreshAttachView(mSelMediaType);
    }

    /**
     * 跳转到拍照界面，picType 为 1 时先检查定位和照片数量
     */
    private void takePhotoMedia(List<MissionMedia> mediaList, int picType, int mediaType, int requestId) {
        // Only photos (picType 1) need the app key, a usable location and a count below the limit.
        // Other picture types skip these checks.
        if (picType == 1) {
            if (TextUtils.isEmpty(m_AppKey.toString())) {
                if (!initKey()) {
                    return;
                }
            }

            //判断定位是否可用
            if (!locate(false))
                return;

            int count = 0;
            for (MissionMedia m : mediaList) {
                // Only type-1 media whose operateState is not 3 count toward the limit. With 20
                // such photos the camera is not opened.
                if (m.type == 1 && m.operateState != 3) {
                    count++;
                }
            }
            if (count >= 20) {
                ToastUtil.showMsg(mContext, "照片总数不能超过20张！");
                return;
            }
        }
        Intent intent = new Intent(mContext, TakePicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("picType", picType);
        bundle.putInt("subType", mediaType);
        bundle.putInt("index", requestId);
        bundle.putInt("mapType", m_selMapType);
        // The offline map path is passed only for map type 4 with a non-empty city path.
        if (m_selMapType == 4 && !TextUtils.isEmpty(mCityPath))
            bundle.putString("offline_map_path", mCityPath);
        String saveDir = null;
        // Files go under WYJZ_PATH in a folder named xzqdm_xzqmc, with pic for photos and scan for
        // other pictures. For example, code 110101 and name A give 110101_A/pic.
        if (picType == 1) {
            //照片存储路径
            saveDir = SurveyApp.WYJZ_PATH + File.separator + mMission.xzqdm + "_" + mMission.xzqmc + File.separator + "pic";
            FileUtil.mkDirs(saveDir);
            if (mMission != null)
                bundle.putString("shape", mMission.shape);
        } else {
            //扫描件存储路径
            saveDir = SurveyApp.WYJZ_PATH + File.separator + mMission.xzqdm + "_" + mMission.xzqmc + File.separator + "scan";
            FileUtil.mkDirs(saveDir);
        }
        bundle.putString("savedir", saveDir);
        bundle.putBoolean("isMyCreate", mMission.isMyCreate);
        bundle.putString("bh", WyjzUtil.getMissionBh(mMission));
        bundle.putString("missionId", mMission.id);
        bundle.putString("taskcode", mMission.taskCode);
        // The corrected centre is added only when correctXY returns a point, so the camera screen
        // may receive no corrected coordinates at all.
        PubDef.GwPoint correctedCenter = PubDef.correctXY(mMission.center, null, mMission);
        if (correctedCenter != null) {
            bundle.putDouble("corrected_mission_lat", correctedCenter.dLat);
            bundle.putDouble("corrected_mission_lon", correctedCenter.dLon);
        }
        intent.putExtras(bundle);
        // The same code, 21, goes in the extra and in startActivityForResult, so the result
        // returns to the hosting activity tagged 21.
        intent.putExtra("request_code", 21);
        ((Activity) mContext).startActivityForResult(intent, 21);

    }


    /**
     * Each receiver is unregistered only if non-null and is nulled afterwards, so a second call
     * does nothing. Unregistering an unknown receiver would throw IllegalArgumentException.
     */
    private void unregisterReceiver() {
        if (mMissionSourceDelBroadcast != null) {
            mContext.unregisterReceiver(mMissionSourceDelBroadcast);
            mMissionSourceDelBroadcast = null;
        }
        if (mTaskSourceDelBroadcast != null) {
            mContext.unregisterReceiver(mTaskSourceDelBroadcast);
            mTaskSourceDelBroadcast = null;
        }
        if (mNewCloudResultBroadcast != null) {
            mContext.unregisterReceiver(mNewCloudResultBroadcast);
            mNewCloudResultBroadcast = null;
        }
        if (mGpsStatusBroadcast != null) {
            mContext.unregisterReceiver(mGpsStatusBroadcast);
            mGpsStatusBroadcast = null;
        }
    }


    private void zoomToBound(ArrayList<GeoPoint> pointsList) {
        // Map bounds of the points, computed with the shared projection mProj.
        MapBounds bounds1 = MapUtil.getMapBounds(mProj, pointsList);
        ScreenPos p1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The target rectangle runs from below the status bar to mLayoutMaxOffset pixels above the
        // screen bottom. For example, height 1920 and offset 800 fit the points between the status
        // bar and y = 1120.
        ScreenPos p2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - mLayoutMaxOffset);
        ScreenBounds bounds = new ScreenBounds(p1, p2);
        ((MainActivity) mContext).getMapView().moveToFitBounds(bounds1, bounds, false, 0);
    }

    /**
     * Reacts when the current mission's id is among the broadcast missionIds. The deleted flag is
     * set first. If the panel is visible it closes through backBtnClick and the flag is cleared;
     * otherwise the flag stays true.
     */
    private class MissionSourceDelBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("MissionDetailMgr", "onReceive: mission source del");
            ArrayList<String> missionIds = intent.getStringArrayListExtra("missionIds");
            // Every operand is checked for null, so a broadcast without a list, or arriving before
            // any mission is shown, is ignored.
            if (missionIds != null && mMission != null && mMission.id != null
                    && missionIds.contains(mMission.id)) {
                mIsCurMissionSourceDel = true;
                if (isVisible()) {
                    Log.i("MissionDetailMgr", "onReceive: mission source del handle");
                    backBtnClick();
                    mIsCurMissionSourceDel = false;
                }
            }
        }
    }

    /**
     * Same pattern keyed on task code. A broadcast whose taskcode equals the current mission's
     * task marks it deleted and closes the panel if it is visible.
     */
    private class TaskSourceDelBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String taskcode = intent.getStringExtra("taskcode");
            if (mMission != null && mMission.taskCode != null && taskcode != null
                    && mMission.taskCode.equals(taskcode)) {
                mIsCurTaskSourceDel = true;
                if (isVisible()) {
                    backBtnClick();
                    mIsCurTaskSourceDel = false;
                }
            }
        }
    }
}
