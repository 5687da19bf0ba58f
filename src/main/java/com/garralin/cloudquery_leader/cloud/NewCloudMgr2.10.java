/*
 * Builds two full-screen popups on first use and re-shows the same instances later. The coordinate
 * popup takes longitude and latitude as three integer fields each. Text listeners check each
 * keystroke, trim values over a limit and move focus forward. On confirm it sums degrees +
 * minutes/60 + seconds/3600 into a MapPos, projects it through m_proj and focuses mMapView on it.
 * Dismissing clears all six fields and hides the keyboard. The video popup plays a tip video
 * chosen by role id and stores a preference flag when closed or watched to the end.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the coordinate input popup (latitude and longitude fields in degrees, minutes and
 * seconds that are converted and centred on the map) and the video tip popup with its
 * playback controls.
 */
public class NewCloudMgr2 extends BaseUIMgr {

    /**
     * Read only by the confirm handler, which projects the typed position with m_proj and centres
     * this map on the result.
     */
    private MapView mMapView;
    private Projection m_proj;
    /**
     * Inflated once together with popupWindowPoint; a null popupWindowPoint means neither the view
     * nor its listeners exist yet.
     */
    private View popViewPoint;
    private PopupWindow popupWindowPoint;

    private View popViewTips;
    private PopupWindow popupWindowTips;
    /**
     * Kept as a field because the re-show branch of showVideoTipsPopView rewinds and restarts the
     * same player without rebuilding the popup.
     */
    private NiceVideoPlayer videoView;

    /**
     * The Du fields are taken as whole degrees, Fen values are divided by 60 and Miao values by
     * 3600 when the confirm button sums them.
     */
    private EditText latDu,latFen,latMiao,lonDu,lonFen,lonMiao;
    private View back,confirm;

    /**
     * Shows the coordinate popup over anchor, building views, listeners and the window only on the
     * first call so later calls reuse the same fields and handlers.
     */
    private void showPopViewPoint(View anchor) {
        // Everything inside this block runs once, so a listener is never added twice to the same
        // field.
        if (popupWindowPoint == null) {
            popViewPoint = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coodinate_point, null);
            back = popViewPoint.findViewById(R.id.back);
            confirm = popViewPoint.findViewById(R.id.title_right);
            lonDu = (EditText) popViewPoint.findViewById(R.id.et_lon1);//度
            lonFen = (EditText) popViewPoint.findViewById(R.id.et_lon2);//分
            lonMiao = (EditText) popViewPoint.findViewById(R.id.et_lon3);//秒

            latDu = (EditText) popViewPoint.findViewById(R.id.et_lat1);//度
            latFen = (EditText) popViewPoint.findViewById(R.id.et_lat2);//分
            latMiao = (EditText) popViewPoint.findViewById(R.id.et_lat3);//秒

            // Back only dismisses; clearing the fields and hiding the keyboard are left to the
            // dismiss listener.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowPoint.dismiss();
                }
            });

            // Longitude degrees accept 0 to 180; the field order for auto-advance is lonDu,
            // lonFen, lonMiao, latDu, latFen, latMiao.
            lonDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Empty or non-numeric text, as when the dismiss listener clears the
                        // field, throws NumberFormatException here and is only printed by the
                        // catch below.
                        int increase = Integer.valueOf(s.toString());
                        // Keeps the cursor at the end of the text so that trimming or further
                        // typing always acts on the last character.
                        lonDu.setSelection(s.toString().length());
                        if (increase > 180) {
                            // Cutting the last character turns "181" into "18". setText runs
                            // this listener again with the shorter text, and if that text is empty
                            // the parse throws and is swallowed.
                            lonDu.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        } else if (increase < 0) {
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                        }
                        // A value above 99 has three digits, so focus moves to the minutes field.
                        // For "181" increase is still 181 after trimming to "18", so focus still
                        // moves on.
                        if (increase>99){
                            showSoftInputFromWindow(lonFen);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // Longitude minutes; 60 itself is accepted, 61 is trimmed to "6".
            lonFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int increase = Integer.valueOf(s.toString());
                        lonFen.setSelection(s.toString().length());
                        if (increase > 60) {
                            lonFen.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        } else if (increase < 0) {
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                        }
                        // Two-digit minutes (10 and up) move focus to the seconds field; a single
                        // digit such as "5" keeps focus so a second digit can follow.
                        if (increase>9){
                            showSoftInputFromWindow(lonMiao);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // Longitude seconds; the same 0 to 60 rule as minutes applies.
            lonMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int increase = Integer.valueOf(s.toString());
                        lonMiao.setSelection(s.toString().length());
                        if (increase > 60) {
                            lonMiao.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        } else if (increase < 0) {
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                        }
                        // Two-digit seconds move focus on to latitude degrees, the first latitude
                        // field.
                        if (increase>9){
                            showSoftInputFromWindow(latDu);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // Latitude degrees accept 0 to 90.
            latDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int increase = Integer.valueOf(s.toString());
                        latDu.setSelection(s.toString().length());
                        if (increase > 90) {
                            latDu.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                            // Unlike the other fields, a trimmed value returns here, so "91"
                            // becomes "9" and focus is not moved to latFen.
                            return;
                        }
                        if (increase < 0) {
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                        }
                        // Two-digit latitude degrees such as 30 move focus to the minutes field.
                        if (increase>9){
                            showSoftInputFromWindow(latFen);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            latFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int increase = Integer.valueOf(s.toString());
                        latFen.setSelection(s.toString().length());
                        if (increase > 60) {
                            latFen.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        } else if (increase < 0) {
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                        }
                        if (increase>9){
                            showSoftInputFromWindow(latMiao);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // Latitude seconds are the last field, so there is no auto-advance after the range
            // check.
            latMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int increase = Integer.valueOf(s.toString());
                        latMiao.setSelection(s.toString().length());
                        if (increase > 60) {
                            latMiao.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        } else if (increase < 0) {
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Converts the six fields into decimal degrees, dismisses the popup and focuses the
            // map on the point.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        double latDuD = 0.0;
                        double latFenD = 0.0;
                        double latMiaoD = 0.0;
                        double lonDuD = 0.0;
                        double lonFenD = 0.0;
                        double lonMiaoD = 0.0;
                        double latPos = 0.0;
                        double lonPos = 0.0;
                        // Degrees count as missing when empty or zero; a missing part contributes
                        // 0.0 to the sum instead of being parsed.
                        if (latDu.getText() == null || latDu.getText().toString().equals("") || Double.valueOf(latDu.getText().toString()) == 0) {
                            if (latFen.getText() == null || latFen.getText().toString().equals("") || Double.valueOf(latFen.getText().toString()) == 0) {
                                // Only when degrees and minutes are both missing or zero and
                                // seconds are empty does the click stop with a prompt; "0" in
                                // seconds passes this check and gives latitude 0.
                                if(latMiao.getText() == null || latMiao.getText().toString().equals("")){
                                    ToastUtil.showMsgInCenterShort(mContext,"请输入纬度");
                                    return;
                                }else {
                                    latMiaoD = Double.valueOf(latMiao.getText().toString())/ 3600;
                                }
                            } else {
                                // Example: 30, 15 and 36 give 30 + 15/60 + 36/3600 = 30 + 0.25 +
                                // 0.01 = 30.26.
                                latFenD = Double.valueOf(latFen.getText().toString()) / 60;
                                if(latMiao.getText() == null || latMiao.getText().toString().equals("")){

                                }else {
                                    latMiaoD = Double.valueOf(latMiao.getText().toString())/ 3600;
                                }
                            }
                        }else {
                            latDuD = Double.valueOf(latDu.getText().toString());
                            if (latFen.getText() == null || latFen.getText().toString().equals("") || Double.valueOf(latFen.getText().toString()) == 0) {
                                if(latMiao.getText() == null || latMiao.getText().toString().equals("")){

                                }else {
                                    latMiaoD = Double.valueOf(latMiao.getText().toString())/ 3600;
                                }
                            } else {
                                latFenD = Double.valueOf(latFen.getText().toString()) / 60;
                                if(latMiao.getText() == null || latMiao.getText().toString().equals("")){

                                }else {
                                    latMiaoD = Double.valueOf(latMiao.getText().toString())/ 3600;
                                }
                            }
                        }
                        // The parts are added without checking the total, so 90 degrees with 60
                        // minutes gives 91.0.
                        latPos = latDuD+latFenD+latMiaoD;

                        // Longitude follows the same branches as latitude with its own prompt.
                        if (lonDu.getText() == null || lonDu.getText().toString().equals("") || Double.valueOf(lonDu.getText().toString()) == 0) {
                            if (lonFen.getText() == null || lonFen.getText().toString().equals("") || Double.valueOf(lonFen.getText().toString()) == 0) {
                                if(lonMiao.getText() == null || lonMiao.getText().toString().equals("")){
                                    ToastUtil.showMsgInCenterShort(mContext,"请输入经度！");
                                    return;
                                }else {
                                    lonMiaoD = Double.valueOf(lonMiao.getText().toString())/ 3600;
                                }
                            } else {
                                lonFenD = Double.valueOf(lonFen.getText().toString()) / 60;
                                if(lonMiao.getText() == null || lonMiao.getText().toString().equals("")){

                                }else {
                                    lonMiaoD = Double.valueOf(lonMiao.getText().toString())/ 3600;
                                }
                            }
                        }else {
                            lonDuD = Double.valueOf(lonDu.getText().toString());
                            if (lonFen.getText() == null || lonFen.getText().toString().equals("") || Double.valueOf(lonFen.getText().toString()) == 0) {
                                if(lonMiao.getText() == null || lonMiao.getText().toString().equals("")){

                                }else {
                                    lonMiaoD = Double.valueOf(lonMiao.getText().toString())/ 3600;
                                }
                            } else {
                                lonFenD = Double.valueOf(lonFen.getText().toString()) / 60;
                                if(lonMiao.getText() == null || lonMiao.getText().toString().equals("")){

                                }else {
                                    lonMiaoD = Double.valueOf(lonMiao.getText().toString())/ 3600;
                                }
                            }
                        }
                        lonPos = lonDuD+lonFenD+lonMiaoD;
                        // MapPos takes longitude first and latitude second.
                        MapPos mapPosTmp = new MapPos(lonPos, latPos);
                        // Dismissing before moving the map fires the dismiss listener, which
                        // clears the fields after their values have already been read.
                        popupWindowPoint.dismiss();
                        // The position is converted through PubDef.getPosOnMapFrom84 with m_proj
                        // before the map is focused on it.
                        mMapView.setFocusPos(PubDef.getPosOnMapFrom84(m_proj, mapPosTmp), 0.1f);
                    }catch (Exception e){
                        e.printStackTrace();
                        ToastUtil.showMsgInCenterShort(mContext,e.getMessage());
                    }
                }
            });

            // Full screen and focusable, so the popup itself takes key input for its EditText
            // fields.
            popupWindowPoint = new PopupWindow(popViewPoint, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            popupWindowPoint.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing fires each field's text listener with empty text; those parses
                    // throw and are caught, so nothing else runs.
                    lonDu.getText().clear();
                    lonFen.getText().clear();
                    lonMiao.getText().clear();
                    latDu.getText().clear();
                    latFen.getText().clear();
                    latMiao.getText().clear();

                    // The keyboard is hidden at once and again 333 ms later from the timer.
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    //取消软键盘
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            //取消软键盘
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                            // Cancelling the Timer after its single run ends the timer thread
                            // created for each dismiss.
                            timer.cancel();
                        }
                    };
                    timer.schedule(task, 333);
                }
            });


            popupWindowPoint.setFocusable(true);
            popupWindowPoint.setOutsideTouchable(true);
            // ADJUST_RESIZE lets the popup shrink above the soft keyboard instead of being covered
            // by it.
            popupWindowPoint.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Runs on every call, including the first, so a rebuilt or reused popup is always shown at
        // the top-left of anchor's window.
        popupWindowPoint.showAtLocation(anchor,
                Gravity.START | Gravity.TOP,
                0, 0);

        // A new Timer per show delays the keyboard request by 333 ms, after showAtLocation has
        // returned; it cancels itself after one run.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Keyboard opens on longitude degrees, the first field in the auto-advance order.
                imm.showSoftInput(lonDu, 0);
                timer.cancel();
            }
        };
        timer.schedule(task, 333);
    }

    /**
     * Moves focus to the given field and asks the input method to show the keyboard for it; used
     * by the listeners to step to the next field.
     */
    private void showSoftInputFromWindow(EditText toFocusFrom) {
        toFocusFrom.setFocusable(true);
        toFocusFrom.setFocusableInTouchMode(true);
        toFocusFrom.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(toFocusFrom,0);
    }

    /**
     * First call builds the video popup, shows it and starts playback; later calls re-show it and
     * replay from the start.
     */
    private void showVideoTipsPopView(View anchor) {
        if (popupWindowTips == null) {
            popViewTips = LayoutInflater.from(mContext).inflate(R.layout.layout_video_tip, null);
            videoView = (NiceVideoPlayer) popViewTips.findViewById(R.id.nice_video_player);
            TextView tv_close = (TextView) popViewTips.findViewById(R.id.tv_close);
            TextView tv_restart = (TextView) popViewTips.findViewById(R.id.tv_restart);
            //该角色不显示提示标题
            if("10007".equals(mApp.getRoleId())){
                TextView video_player_tip_title1 = (TextView) popViewTips.findViewById(R.id.video_player_tip_title1);
                TextView video_player_tip_title2 = (TextView) popViewTips.findViewById(R.id.video_player_tip_title2);
                video_player_tip_title1.setVisibility(View.GONE);
                video_player_tip_title2.setVisibility(View.GONE);
            }
            TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
            controller.setTitle("");
            String path = "";
            if("10007".equals(mApp.getRoleId())){
                path = "/cloud_tip_new.mp4";
            }else{
                path = "/multipolygon_tip2.mp4";
            }
            // Glide decodes a bitmap from the same file under PubDef.APP_PATH as the controller's
            // cover image, with default_pic shown until it loads.
            Glide.with(mContext).asBitmap().load(PubDef.APP_PATH+path) //url
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_pic)//图片加载出来前，显示的图片
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)//磁盘缓存策略
                            .centerInside()//缩放图片使其完整显示在imageView内

                    )
                    .into(controller.imageView());//初始显示的图片
            videoView.setController(controller);


            // The controller is attached before setUp and the video path matches the cover image's
            // path.
            videoView.setUp(mApp,PubDef.APP_PATH + path,null);
            tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close stores is_video_tip as false under "user" whether or not the video was
                    // watched.
                    SharedPrefrencesUtil.saveData(mContext,"user","is_video_tip",false);
                    popupWindowTips.dismiss();
                }
            });
            tv_restart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restart rewinds to 0 so replay always begins at the first frame.
                    videoView.seekTo(0L);
                    videoView.restart();
                }
            });
            popupWindowTips = new PopupWindow(popViewTips, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            popupWindowTips.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing by other means, such as touching outside, stores the flag only if
                    // playback had completed.
                    if(videoView.isCompleted()){
                        SharedPrefrencesUtil.saveData(mContext,"user","is_video_tip",false);
                    }
                }
            });
            popupWindowTips.setFocusable(true);
            popupWindowTips.setOutsideTouchable(true);
            popupWindowTips.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Shown before start so the player is in a visible window when playback begins.
            popupWindowTips.showAtLocation(anchor,
                    Gravity.START | Gravity.TOP,
                    0, 0);
            videoView.start();
        }else{
            // Reuses the existing popup and player, rewinding so each later show plays from the
            // beginning.
            popupWindowTips.showAtLocation(anchor,
                    Gravity.START | Gravity.TOP,
                    0, 0);
            videoView.seekTo(0L);
            videoView.restart();
        }
    }
}
