/*
 * Shows two full-screen popups over a map and moves the map to positions or areas the user picks.
 * One popup takes longitude and latitude as degrees, minutes and seconds in six fields, checks
 * each field as it is typed and moves focus onward, then on confirm turns the values into decimal
 * degrees and focuses mMapView there through m_proj. The other plays a tip video from the app
 * folder and stores the "user"/"is_video_tip" preference as false when the user closes it or the
 * video has finished. Both popups are built on the first call and reused after that. The
 * zoomToBound overloads turn point lists into map bounds and fit them into the screen.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * mContext and mApp are not declared here, so they are inherited from BaseUIMgr; every popup and
 * keyboard call below depends on mContext being an Activity, because of the casts in the dismiss
 * handler.
 */
public class NewCloudMgr3 extends BaseUIMgr {
    /**
     * The map that the coordinate popup and every zoomToBound overload move; it is read but never
     * assigned in this class.
     */
    private MapView mMapView;
    /**
     * Inflated coordinate-input layout, created once inside showPopViewPoint and kept for later
     * shows.
     */
    private View popViewPoint;
    /**
     * Null until the first showPopViewPoint call; that null check is what makes the popup build
     * only once.
     */
    private PopupWindow popupWindowPoint;

    /**
     * Projection handed to PubDef and MapUtil whenever a geographic position or point list must
     * become map bounds or a map position.
     */
    private Projection m_proj;

    /**
     * Close and confirm buttons of the coordinate popup; back only dismisses, confirm parses and
     * moves the map.
     */
    private View back,confirm;
    private EditText lonDu;//经度 度
    private EditText lonFen;//经度 分
    private EditText lonMiao;//经度 秒
    private EditText latDu;//纬度 度
    private EditText latFen;//纬度 分
    private EditText latMiao;//纬度 秒
    /**
     * Tip-video popup, built lazily by showVideoTipsPopView in the same way as the coordinate
     * popup.
     */
    private View popViewTips;
    private PopupWindow popupWindowTips;
    private NiceVideoPlayer videoView;


    //显示任意位置弹框
    private void showPopViewPoint(View view) {
        // Views, listeners and the window are set up only on the first call; later calls skip
        // straight to showing, and the fields start empty because the dismiss listener clears
        // them.
        if (popupWindowPoint == null) {
            popViewPoint = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coodinate_point, null);
            back = popViewPoint.findViewById(R.id.back);
            confirm = popViewPoint.findViewById(R.id.title_right);
            lonDu = (EditText) popViewPoint.findViewById(R.id.et_lon1);
            lonFen = (EditText) popViewPoint.findViewById(R.id.et_lon2);
            lonMiao = (EditText) popViewPoint.findViewById(R.id.et_lon3);
            latDu = (EditText) popViewPoint.findViewById(R.id.et_lat1);
            latFen = (EditText) popViewPoint.findViewById(R.id.et_lat2);
            latMiao = (EditText) popViewPoint.findViewById(R.id.et_lat3);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowPoint.dismiss();
                }
            });

            // Degrees of longitude are capped at 180. Empty or non-numeric text makes parseInt
            // throw, and the catch swallows it, so clearing the field stays silent. A negative
            // value only shows a toast and is kept. Any value above 99, which means three digits,
            // moves focus to the minutes field.
            lonDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int value = Integer.parseInt(s.toString());
                        // Moves the cursor to the end so that later typing appends, including
                        // after a truncating setText.
                        lonDu.setSelection(s.toString().length());
                        if (value > 180) {
                            // Too large a value loses its last character, so "181" becomes
                            // "18". setText fires this listener again with the shorter text.
                            lonDu.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 99) {
                            showSoftInputFromWindow(lonFen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Minutes of longitude allow 0 to 60. For example, typing "61" is cut back to "6" and
            // a toast is shown. Two-digit values above 9 move focus to the seconds field.
            lonFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int value = Integer.parseInt(s.toString());
                        lonFen.setSelection(s.toString().length());
                        if (value > 60) {
                            lonFen.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 9) {
                            showSoftInputFromWindow(lonMiao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Seconds of longitude use the same 0 to 60 cap; a two-digit value moves focus across
            // to latitude degrees, joining the two halves of the form.
            lonMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int value = Integer.parseInt(s.toString());
                        lonMiao.setSelection(s.toString().length());
                        if (value > 60) {
                            lonMiao.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 9) {
                            showSoftInputFromWindow(latDu);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Degrees of latitude are capped at 90. Unlike the other fields, it returns right
            // after truncating, so the pass that saw the too-large value never moves focus; the
            // listener call fired by setText handles the shorter text instead.
            latDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int value = Integer.parseInt(s.toString());
                        latDu.setSelection(s.toString().length());
                        if (value > 90) {
                            latDu.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                            return;
                        } else if (value < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 9) {
                            showSoftInputFromWindow(latFen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Minutes of latitude: cap 60, and a two-digit value moves focus to latitude seconds.
            latFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int value = Integer.parseInt(s.toString());
                        latFen.setSelection(s.toString().length());
                        if (value > 60) {
                            latFen.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 9) {
                            showSoftInputFromWindow(latMiao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Seconds of latitude are the last field, so they are only range-checked and focus
            // stays here.
            latMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int value = Integer.parseInt(s.toString());
                        latMiao.setSelection(s.toString().length());
                        if (value > 60) {
                            latMiao.setText(s.toString().substring(0, s.toString().length() - 1));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Each part defaults to 0, so a field left empty adds nothing to the sum.
                        double ld = 0,lf= 0,lm = 0;
                        double lnd = 0,lnf = 0,lnm = 0;
                        // A nonzero degrees value is taken as is. With degrees empty or zero, the
                        // input is refused only when minutes are also empty or zero and seconds
                        // are empty. So 0 degrees and 30 minutes is accepted, and so is a lone "0"
                        // in seconds. Non-numeric text such as "." makes Double.valueOf throw, and
                        // the catch below shows the exception message.
                        if(latDu.getText() != null && !latDu.getText().toString().equals("") && Double.valueOf(latDu.getText().toString()) != 0)
                            ld = Double.valueOf(latDu.getText().toString());
                        else if (!(latFen.getText() != null && !latFen.getText().toString().equals("") && Double.valueOf(latFen.getText().toString()) != 0)
                                && (latMiao.getText() == null || latMiao.getText().toString().equals(""))) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入纬度");
                            return;
                        }
                        // Minutes count as sixtieths and seconds as 3600ths of a degree. For
                        // example, 30°15'36" gives 30 + 15/60 + 36/3600 = 30 + 0.25 + 0.01 =
                        // 30.26.
                        if (latFen.getText() != null && !latFen.getText().toString().equals("") && Double.valueOf(latFen.getText().toString()) != 0 )
                            lf = Double.valueOf(latFen.getText().toString()) / 60;
                        if (latMiao.getText() != null && !latMiao.getText().toString().equals("")  )
                            lm = Double.valueOf(latMiao.getText().toString()) / 3600;
                        double lat = ld + lf + lm;

                        // Longitude uses the same rules and the same conversion as latitude.
                        // Because latitude is checked first, a missing latitude is reported before
                        // a missing longitude.
                        if(lonDu.getText() != null && !lonDu.getText().toString().equals("") && Double.valueOf(lonDu.getText().toString()) != 0)
                            lnd = Double.valueOf(lonDu.getText().toString());
                        else if (!(lonFen.getText() != null && !lonFen.getText().toString().equals("") && Double.valueOf(lonFen.getText().toString()) != 0)
                                && (lonMiao.getText() == null || lonMiao.getText().toString().equals(""))) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入经度！");
                            return;
                        }
                        if (lonFen.getText() != null && !lonFen.getText().toString().equals("") && Double.valueOf(lonFen.getText().toString()) != 0 )
                            lnf = Double.valueOf(lonFen.getText().toString()) / 60;
                        if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")  )
                            lnm = Double.valueOf(lonMiao.getText().toString()) / 3600;
                        double lon = lnd + lnf + lnm;

                        // MapPos takes longitude first and latitude second.
                        MapPos pos = new MapPos(lon, lat);
                        // Dismissing first runs the dismiss listener, which clears all six fields;
                        // the local lat and lon already hold the values, so the clearing does not
                        // change where the map goes.
                        popupWindowPoint.dismiss();
                        // The decimal position goes through PubDef.getPosOnMapFrom84 with m_proj,
                        // and the result is the point the map focuses on.
                        mMapView.setFocusPos(PubDef.getPosOnMapFrom84(m_proj, pos), 0.1f);
                    }catch (Exception e){
                        e.printStackTrace();
                        ToastUtil.showMsgInCenterShort(mContext,e.getMessage());
                    }
                }
            });

            // Full-screen and focusable, so the EditTexts can receive keyboard input.
            popupWindowPoint = new PopupWindow(popViewPoint, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

			// Clearing each field fires its text listener with empty text; parseInt then throws
			// and the exception is caught, so no toast or focus change follows. The keyboard is
			// hidden at once and again 333 ms later on a Timer thread, and that timer cancels
			// itself after its single run.
			popupWindowPoint.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					lonDu.getText().clear();
                    lonFen.getText().clear();
                    lonMiao.getText().clear();
                    latDu.getText().clear();
                    latFen.getText().clear();
                    latMiao.getText().clear();
					InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
							timer.cancel();
						}
					}, 333);
				}
			});
            popupWindowPoint.setFocusable(true);
            popupWindowPoint.setOutsideTouchable(true);
            popupWindowPoint.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Shown at the top-left corner at full size on every call, whether the popup was just
        // built or reused.
        popupWindowPoint.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);

        // After 333 ms a one-shot Timer asks for the keyboard on lonDu, so typing starts at
        // longitude degrees; the timer cancels itself after running.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(lonDu, 0);
                timer.cancel();
            }
        }, 333);
    }

    /**
     * Used by the text listeners to move to the next field. The field is made focusable, given
     * focus, and then the soft keyboard is requested for it.
     */
    private void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * The first call builds the video popup, shows it and starts playback. Every later call
     * re-shows the same window and restarts the video from position 0.
     */
    private void showVideoTipsPopView(View b1) {

        if(popupWindowTips == null){
            popViewTips = LayoutInflater.from(mContext).inflate(R.layout.layout_video_tip, null);
            videoView = (NiceVideoPlayer) popViewTips.findViewById(R.id.nice_video_player);
            TextView close = (TextView) popViewTips.findViewById(R.id.tv_close);
            TextView restart = (TextView) popViewTips.findViewById(R.id.tv_restart);
            TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
            controller.setTitle("");
            // Glide loads a bitmap from the same video file into the controller's image view as a
            // cover, with default_pic shown until it loads. This is skipped when the Activity is
            // already destroyed.
            if(!ActivityUtil.isActivityDestroyed(mContext)) {
                Glide.with(mContext)
                        .asBitmap()
                        .load(PubDef.APP_PATH + "/multipolygon_tip2.mp4")
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_pic)/**加载未出来时显示的图片*/
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .centerInside())
                        .into(controller.imageView());
            }

            videoView.setController(controller);
            // The player gets the same file path under PubDef.APP_PATH as the cover image.
            videoView.setUp(mApp,PubDef.APP_PATH + "/multipolygon_tip2.mp4",null);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing with this button always stores false, whether or not the video was
                    // watched to the end.
                    SharedPrefrencesUtil.saveData(mContext, "user", "is_video_tip", false);
                    popupWindowTips.dismiss();
                }
            });

            restart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Seeks to the start before restarting so that playback begins from the first
                    // frame.
                    videoView.seekTo(0);
                    videoView.restart();
                }
            });

            popupWindowTips = new PopupWindow(popViewTips, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            // Any other dismissal, such as a touch outside the window, stores false only if
            // playback has completed; otherwise the preference is left as it is.
            popupWindowTips.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (videoView.isCompleted()){
                        SharedPrefrencesUtil.saveData(mContext, "user", "is_video_tip", false);
                    }
                }
            });
            popupWindowTips.setFocusable(true);
            popupWindowTips.setOutsideTouchable(true);
            popupWindowTips.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindowTips.showAtLocation(b1, Gravity.START | Gravity.TOP, 0, 0);
            videoView.start();
        }else{
            popupWindowTips.showAtLocation(b1, Gravity.START | Gravity.TOP, 0, 0);
            videoView.seekTo(0);
            videoView.restart();
        }
    }

    //将地图移动缩放至指定范围
    private void zoomToBound(MapBounds bound)
    {
        // The target screen area runs from the status-bar height up to the screen height minus
        // 90dp. For example, on a 1080x1920 screen with a 72 px status bar and a density of 3,
        // 90dp is 270 px, so the area spans (0,72) to (1080,1650).
        ScreenPos leftBottomPos = new ScreenPos(0f,DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightTopPos = new ScreenPos(DensityUtil.getScreenWidth(mContext),DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext,90));
        ScreenBounds bounds = new ScreenBounds(leftBottomPos,rightTopPos);
        mMapView.moveToFitBounds(bound,bounds, false, 0.5f);
    }

    /**
     * Turns geographic points into map bounds with MapUtil and m_proj, then passes them to the
     * MapBounds overload.
     */
    private void zoomToBound(ArrayList<GeoPoint> geoPoints){
        MapBounds bound = MapUtil.getMapBounds(m_proj,geoPoints);
        zoomToBound(bound);
    }

    /**
     * Turns each MapPos into a GeoPoint, in order, through PubDef.MapPos84ToGeoPoint, then passes
     * the list to the GeoPoint overload, so every overload ends in the MapBounds version.
     */
    private void zoomToBound(List<MapPos> calls){
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        for (int i = 0; i < calls.size(); i++) {
            geoPoints.add(PubDef.MapPos84ToGeoPoint(calls.get(i)));
        }
        zoomToBound(geoPoints);
    }

}
