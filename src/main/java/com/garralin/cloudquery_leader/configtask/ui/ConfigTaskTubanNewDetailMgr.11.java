/*
 * Part of the task-record detail screen: it shows a full-screen sync popup, switches tab fragments
 * and the bottom controls, splits one record into several numbered records, submits for approval,
 * toggles the detail mode held in f_sfydjzl, and uploads the current record. Most methods read the
 * current record's values from tuBanKeyValue (f_id, F_SPLITEDID, f_sfydjzl) and use taskInfo and
 * dataManager for the task and its database. Work that may take time reports through mHandler as
 * Message codes, and errors are collected in the shared strErr buffer. On sync confirm, changed
 * data is saved before showSynDialog runs. Upload runs an optional approval pre-step, then
 * initUploadDb, initUploadDbDatas and uploadGallery, in that order.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoVerticalFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 任务信息详情界面
 */
public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    /**
     * Column name used both as a key into tuBanKeyValue and in the where-clause that finds records
     * sharing the same split origin.
     */
    private static final String F_SPLITEDID = BaseField.fsplitedid;
    private LinearLayout wySnapDetail;
    private LinearLayout tab2;
    private LinearLayout tabScreenshot;
    private LinearLayout tabChid;
    private LinearLayout tabCloudServices;
    private LinearLayout bottomAction;
    private Button bottomCancelShareBtn;
    private Button bottomSaveShareBtn;

    /**
     * Tab fragments keyed by tab name; showTabFragment matches its flag against these keys and
     * against the keys of nameTabView.
     */
    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<>();
    ConfigTaskTuban configTaskTuban;
    ConfigTaskInfo taskInfo;
    ConfigTaskDataManager dataManager;
    /**
     * One error buffer shared by the split, approval and upload calls; on the upload thread its
     * text is copied into Message.obj when a step fails.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Field values of the record shown on screen; f_id identifies it for approval, upload and
     * media deletion.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private String dbPath;
    private boolean drawChange;
    private boolean plotAreaChange;
    /**
     * Together with checkTabFrgsChange, the photo fragment's checkChange, plotAreaChange and
     * drawChange, decides whether sync confirm calls saveTemp first.
     */
    private boolean isNeedSave;
    private boolean mIsOnlinePreview;     //是否是在线预览
    private boolean mCanCancel;     //是否可以销毁、撤回操作
    private LinearLayout photoSnapDetail;
    private View view_draw;
    private View dikuaiImg;
    private View splitView;

    private ScrollLayout scrollLayout;
    private View view_bg;
    private View view_task_base, divider_base;
    private ImageView iv_syn_task_base, iv_syn_task_out, iv_syn_media;
    private TextView tv_syn_cancel, tv_syn_confirm;
    private PopupWindow synPopupWindow;
    private View popView;
    private UploadDialog uploadDialog;
    /**
     * Tab header views keyed by the same names as tabFragments; only the view whose key equals the
     * shown tab is selected.
     */
    private Map<String, View> nameTabView = new HashMap<>();
    /**
     * Names of the tab that shows the audio bottom bar and of the tab that shows the plot image
     * and split button; both start empty.
     */
    private String showAudioTabName = "";
    private String showWktTabName = "";
    private BasePhotoFragment photoFragment;
    /**
     * Field initializers run after the BaseUIMgr constructor, so mContext must already be set
     * there, and it must be a MainActivity or this cast throws ClassCastException.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext)
            .getSupportFragmentManager();

    /**
     * Opens the sync choice popup after three guards in order: online login, a network connection,
     * and not being in online preview; each failed guard shows a message and returns.
     */
    private void showSyncTip(View view) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (mIsOnlinePreview) {
            ToastUtil.showMsgInCenterLong(mContext, "预览时不可同步");
            return;
        }
        // The popup and its listeners are built only on the first call and reused afterwards, so
        // the three option toggles keep their selected state between openings.
        if (synPopupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(
                    R.layout.pop_layout_syn_task, null);

            view_bg = popView.findViewById(R.id.view_bg);
            view_task_base = popView.findViewById(R.id.view_task_base);
            iv_syn_task_base = popView.findViewById(R.id.iv_syn_task_base);
            divider_base = popView.findViewById(R.id.divider_base);
            iv_syn_task_out = popView.findViewById(R.id.iv_syn_task);
            iv_syn_media = popView.findViewById(R.id.iv_syn_media);
            tv_syn_cancel = popView.findViewById(R.id.tv_syn_cancel);
            tv_syn_confirm = popView.findViewById(R.id.tv_syn_confirm);
            // The base-task option row and its divider are forced visible here, whatever the
            // layout file sets.
            view_task_base.setVisibility(View.VISIBLE);
            divider_base.setVisibility(View.VISIBLE);
            iv_syn_task_base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iv_syn_task_base.setSelected(!iv_syn_task_base.isSelected());
                }
            });
            iv_syn_task_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iv_syn_task_out.setSelected(!iv_syn_task_out.isSelected());
                }
            });
            iv_syn_media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iv_syn_media.setSelected(!iv_syn_media.isSelected());
                }
            });

            tv_syn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synPopupWindow.dismiss();
                }
            });

            tv_syn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synPopupWindow.dismiss();
                    // The popup is already dismissed; base and out-task sync share one path, and
                    // media sync below runs independently, so one confirm can trigger both.
                    if (iv_syn_task_base.isSelected() || iv_syn_task_out.isSelected()) {
                        // Saves only when saving is enabled and at least one part reports a
                        // change, so an unchanged record is not rewritten before syncing.
                        if (isNeedSave) {
                            if (checkTabFrgsChange() || photoFragment.checkChange() || plotAreaChange || drawChange) {
                                saveTemp(); // 只在数据修改后保存
                            }
                        }
                        // Receives the two selection flags separately, so the dialog knows which
                        // of the two sync kinds were chosen.
                        showSynDialog(iv_syn_task_base.isSelected(),
                                iv_syn_task_out.isSelected());
                    }
                    // Media sync is delegated to whichever of the two photo fragment types is in
                    // use; any other fragment type does nothing here.
                    if (iv_syn_media.isSelected()) {
                        if (photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment) {
                            ((ConfigTaskAutoUiGroupPhotoFragment) photoFragment).zoomCloudMedia(true);
                        }
                        if (photoFragment instanceof ConfigTaskAutoUiGroupPhotoVerticalFragment) {
                            ((ConfigTaskAutoUiGroupPhotoVerticalFragment) photoFragment).zoomCloudMedia(true);
                        }

                    }
                }
            });

            view_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synPopupWindow.dismiss();
                }
            });

            // Full-screen size lets view_bg cover the whole screen, so a tap outside the option
            // panel lands on view_bg and dismisses the popup.
            synPopupWindow = new PopupWindow(popView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            synPopupWindow.setFocusable(true); // 设置允许在外点击消失
            synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Anchored at the top-left with no offset; with MATCH_PARENT size this fills the window
        // that the given view belongs to.
        synPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Shows the fragment registered under flag, marks its tab header, and then picks the bottom
     * controls to show from the preview, cancel and tab state.
     */
    private void showTabFragment(String flag) {
        androidx.fragment.app.q_2 fragmentTransaction = supportFragmentManager
                .m();
        // Every fragment listed by t0() is passed to o before the one matching flag is passed to
        // u, and j is called only after both loops.
        List<Fragment> fragments = supportFragmentManager.t0();
        for (Fragment fragment : fragments) {
            fragmentTransaction.o(fragment);
        }

        // Stops at the first key equal to flag; if no key matches, no fragment is passed to u.
        for (String s : tabFragments.keySet()) {
            Fragment fragment = tabFragments.get(s);
            if (s.equals(flag)) {
                fragmentTransaction.u(fragment);
                break;
            }
        }
        fragmentTransaction.j();

        // Exactly the header whose key equals flag ends up selected; all others are cleared.
        if (nameTabView.size() != 0) {
            for (String s : nameTabView
                    .keySet()) {
                View view = nameTabView.get(s);
                if (s.equals(flag)) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            }
        }

        // These fixed tabs are not keyed in nameTabView, so they are always deselected when a
        // named tab is shown.
        photoSnapDetail.setSelected(false);
        tabChid.setSelected(false);
        tabScreenshot.setSelected(false);
        tabCloudServices.setSelected(false);


        // Bottom controls change only while the scroll layout exists and is not in EXIT state;
        // otherwise their visibility is left as it was.
        if (scrollLayout != null
                && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            // Priority order: online preview first, then the cancel mode, then the normal per-tab
            // rules.
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);

                dikuaiImg.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);

                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);

                dikuaiImg.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);

                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
                return;
            } else {


                // The plot image shows only on the WKT tab, and the split button also needs the
                // task to allow splitting; on every other tab both are hidden.
                if (flag.equals(showWktTabName)) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                    if (taskInfo != null && taskInfo.allowSplitSpot()) {
                        splitView.setVisibility(View.VISIBLE);
                    } else {
                        splitView.setVisibility(View.GONE);
                    }
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                    splitView.setVisibility(View.GONE);
                }

                // The action bar appears only on the audio tab.
                if (flag.equals(showAudioTabName)) {
                    // tap2音频
                    bottomAction.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                }

                view_draw.setVisibility(View.GONE);

                bottomSaveShareBtn.setVisibility(View.GONE);
            }
            // Reached by the preview and normal branches, so the cancel button is hidden in both.
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 根据地块拆成多个加入数据
     */
    private boolean splitTuban(List<String> splits, StringBuffer errMsg) {
        // With no buffer to report into, the method returns false without touching any data.
        if (null == errMsg) {
            return false;
        }
        // Clears any earlier text, so after a false return errMsg holds only this call's reason.
        errMsg.setLength(0);
        if (null == taskInfo) {
            errMsg.append("任务为空");
            return false;
        }
        if (CollectionUtil.isEmpty(splits)) {
            errMsg.append("分割的数据为空");
            return false;
        }
        List<ConfigTaskTuban> configs = new ArrayList<>();
        List<String> nums = new ArrayList<>();
        // Only the first split field is used to read existing suffixes; the same array is also
        // passed to copyTaskFiled.
        String[] splitFields = taskInfo.getSplitFields();
        int index = 0;
        // A record without a split origin (empty, or the text null) takes the empty branch: index
        // stays 0 and nums stays empty, so every entry of splits is inserted with numbers 1, 2, 3
        // and so on.
        String splitedid = tuBanKeyValue.get(F_SPLITEDID);
        if (TextUtils.isEmpty(splitedid)
                || "null".equalsIgnoreCase(splitedid)) {
        } else {
            // Collects the suffixes already used by records of the same origin, taken from the
            // first split field of each.
            if (splitFields != null && splitFields.length > 0
                    && !TextUtils.isEmpty(splitFields[0])) {
                // 原图斑与衍生图斑的后缀为数字时，按该后缀顺序累加生成
                List<ConfigTaskTuban> srcTubans = dataManager.selectDatas(F_SPLITEDID + " = ? ",
                        new String[]{splitedid}, null, null, errMsg);
                if (CollectionUtil.isNotEmpty(srcTubans)) {
                    for (ConfigTaskTuban bean : srcTubans) {
                        List<TaskField> fields = bean.getTaskFields();
                        for (TaskField field : fields) {
                            if (splitFields[0].equals(field.f_fieldname)) {
                                // Example: value A_3 gives lastIndex 1 and suffix 3; value _3 has
                                // lastIndex 0 and is skipped; value A_ gives an empty suffix and
                                // is skipped.
                                String val = String.valueOf(field.value);
                                String endNum = "";
                                if (val.contains("_")) {
                                    int lastIndex = val.lastIndexOf("_");
                                    if (lastIndex > 0) {
                                        endNum = val.substring(lastIndex + 1);
                                        if (!TextUtils.isEmpty(endNum)) {
                                            nums.add(endNum);
                                        }
                                    }
                                }
                                // Only the first field whose name matches is read in each record.
                                break;
                            }
                        }
                    }
                }
            }
            // When an origin exists, splits.get(0) is not inserted; only the entries from position
            // 1 onward become new records.
            index++;
        }
        for (int i = index; i < splits.size(); i++) {
            // 取未被占用的最小序号
            int num = 1;
            // Finds the smallest number not yet in nums. Example: with nums holding 1, 2 and 4
            // this yields 3; the next pass yields 5.
            while (true) {
                if (nums.contains(String.valueOf(num))) {
                    num++;
                } else {
                    break;
                }
            }
            // Recording the chosen number keeps later iterations from reusing it.
            nums.add(String.valueOf(num));
            // Passes the number minus one, so suffix 3 becomes argument 2.
            configs.add(copyTaskFiled(splits.get(i), splitFields, (num - 1)));
        }
        // Reached with an empty list when every split was skipped, for example when an origin
        // exists and splits has one entry.
        if (CollectionUtil.isEmpty(configs)) {
            errMsg.append("得到的分割图斑为空");
            return false;
        }
        // The result of the insert is the method's result, with any failure text left in errMsg.
        return dataManager.insertDatas(configs, errMsg);
    }

    /**
     * 提交审批
     */
    private void submitApprove() {
        // The approval call runs on the calling thread; only the result code is handed to
        // mHandler.
        Message message = new Message();
        if (mApp.getSurveyLogic().taskSubmitApprove(taskInfo.f_bizid,
                tuBanKeyValue.get("f_id"), strErr)) {
            // 更新本地上传状态
            dataManager.updateYtbStatus(tuBanKeyValue.get("f_id"), taskInfo.f_tablename);
            // The local upload status is updated before the success code is posted, so the handler
            // sees the updated row.
            message.what = 8;
        } else {
            message.what = 9;
        }
        mHandler.sendMessage(message);
    }

    /**
     * 设置 f_sfydjzl 的值，并据此切换界面与照片标示
     *
     * @param flag f_sfydjzl 的值
     */
    private void switchGzlqZs(String flag) {
        // The value is written before the views change, so later reads of tuBanKeyValue see the
        // new mode.
        tuBanKeyValue.put("f_sfydjzl", flag);
        if ("1".equals(flag) || "2".equals(flag)) {
            tab2.setVisibility(View.GONE);
            wySnapDetail.setVisibility(View.VISIBLE);

        } else {
            tab2.setVisibility(View.VISIBLE);
            wySnapDetail.setVisibility(View.GONE);
        }

        // 设置照片标示
        if (null != photoFragment && photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment) {
            // Only the non-vertical photo fragment gets the photo mark; for any other fragment
            // type the photo step is skipped.
            if ("1".equals(flag) || "2".equals(flag)) {
                ((ConfigTaskAutoUiGroupPhotoFragment) photoFragment).setHasZs(true);
            } else {
                // 删除该图斑下类型为 2 的媒体数据
                dataManager.deleteMedia("f_typetype = ? and f_galleryid = ?",
                        new String[]{"2", tuBanKeyValue.get("f_id")});
                // 更新图片界面
                refreshLayerDatas(true);
                // Runs after the delete and the layer refresh, so the icon reflects the media that
                // remain.
                refreshNavIcon();
                ((ConfigTaskAutoUiGroupPhotoFragment) photoFragment)
                        .setHasZs(false);
            }
        }
    }

    /**
     * 上传
     */
    private void uploadData(int layerIndex, boolean upMedia) {
        // Same online and network guards as the sync popup, checked before any dialog is shown.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // A new dialog is created on every call; it cannot be cancelled and its close text is
        // hidden, so it stays until other code closes it.
        uploadDialog = new UploadDialog(mContext);
        String title = " <font color=\"#333333\">打包上传至</font>"
                + "<font color=\"#fa5148\">" + "云端" + "</font>";
        uploadDialog.setTitle(Html.fromHtml(title));
        uploadDialog.isShowSize(true);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        // 关闭按钮不可见
        uploadDialog.setCancelTvVisible(false);

        // Everything below runs on a new background thread; results and failures reach the UI only
        // through mHandler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 上传前处理
                if (taskInfo.f_isapprove == 1 && !"c4d62b7b-06e4-4bef-9f91-f11b043d3af6".equals(taskInfo.f_bizid)) {
                    // Pre-upload approval runs only for tasks with f_isapprove equal to 1 and a
                    // business id that differs from the fixed id; it fills fids with the ids to
                    // mark.
                    List<String> fids = new ArrayList<>();
                    // On failure, code 220 is posted with the error text and nothing is uploaded.
                    if (!mApp.getSurveyLogic().preUploadConfig(taskInfo.f_bizid, tuBanKeyValue.get("f_id"), fids, strErr)) {
                        Message m = new Message();
                        m.what = 220;
                        m.obj = strErr.toString();
                        mHandler.sendMessage(m);
                        return;
                    } else {
                        // Each returned id is marked in the local table; if the current record's
                        // f_id is among them, code 221 is posted and the upload stops there.
                        if (fids.size() > 0) {
                            for (String fid : fids) {
                                dataManager.updateYtbStatus(fid, taskInfo.f_tablename);
                                if (fid.equals(tuBanKeyValue.get("f_id"))) {
                                    Message m = new Message();
                                    m.what = 221;
                                    mHandler.sendMessage(m);
                                    return;
                                }
                            }
                        }
                    }
                }

                // The upload list holds only the current record.
                List datas = new ArrayList<>();
                datas.add(configTaskTuban);
                // The upload database is prepared before the record data is added to it; a failure
                // at either step posts code 112 with the error text and stops.
                boolean success = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext())
                        .initUploadDb(dbPath, SurveyApp.CONFIG_TASK_PATH, strErr);
                if (!success) {
                    Message message = new Message();
                    message.what = 112;
                    message.obj = strErr.toString();
                    mHandler.sendMessage(message);
                    return;
                }
                success = ConfigTaskUploadManager.getInstance(mContext)
                        .initUploadDbDatas(datas, strErr);
                if (!success) {
                    Message message = new Message();
                    message.what = 112;
                    message.obj = strErr.toString();
                    mHandler.sendMessage(message);
                    return;
                }
                // The last step gets mHandler, layerIndex and upMedia; nothing after it runs on
                // this thread.
                ConfigTaskUploadManager
                        .getInstance(mContext.getApplicationContext())
                        .uploadGallery(mApp, taskInfo.f_bizid, layerIndex, upMedia,
                                datas, mHandler, strErr);

            }
        }).start();
    }

}
