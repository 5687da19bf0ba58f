/*
 * Shows one IQueryBean record and lets the user edit its sdqk choice, its bhdl rows with areas, an
 * optional zxsjkdl domain and the etWyms text, and play or delete recorded audio clips.
 * onCreateView finds the views, builds the bhdl, audio and history lists and the click handlers,
 * then fills the widgets from the bean in initData and loads clips from IQueryDbManager in
 * initAudioData. The host reads widget state through checkChange, isSuccessChanged, isMjValueValid
 * and isAudioChange, and save copies the edits into a bean it passes in. Playback state (isPlay,
 * playMedia, animationDrawable) is shared by all audio rows, and a new click releases MediaManager
 * before playing another clip.
 */
package com.garralin.cloudquery_leader.iquery.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.FullyLinearLayoutManager;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.enumconstant.AutoUICommom;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dialog.ConfigOneLevelSelectPop;
import com.garralin.cloudquery_leader.dialog.ConfigTwoLevelSelectPop1;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.iquery.adapter.BhdlAndMjAdapter;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;

import app.recycler.CommonAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 基本信息
 */
public class IQueryBaseInfoFragment extends BaseFragment {
    /**
     * Inflated in onCreateView; it is also the anchor view every select popup is shown against.
     */
    private View rootView;
    private TextView tvTbbh, tvAddress, tvCreateTime, tvTbdl, tvArea;//图斑信息
    private RadioGroup rgSdqk;//是否有实地情况
    private RadioButton rbSdqk_changed, rbSdqk_noChange;//有实地情况、无实地情况
    private RecyclerView recyclerViewSddl;//实地地类
    private View divSddl;//变化地类分割线
    private BhdlAndMjAdapter bhdlAndMjAdapter;
    private EditText etWyms;//外业描述
    private View divAudio;
    private RecyclerView audioRecordRecycler;
    private AudioRecordButton.AudioFinishRecorderListener audioFinishRecorderListener;
    private CommonAdapter<Media> audioAdapter;
    /**
     * One list instance is handed to audioAdapter and changed in place by initAudioData, addAudio
     * and row deletion, so the adapter only needs a refresh afterwards.
     */
    private final List<Media> audioMedias = new ArrayList<>();
    /**
     * Reset to false by initData and set to true on each add or delete; the host reads it through
     * isAudioChange().
     */
    private boolean isAudioChange = false;//临时记录语音是否改变
    /**
     * Holds the animation of the most recently bound row whose media is flagged as started, so
     * click and completion handlers can stop it.
     */
    private AnimationDrawable animationDrawable;
    /**
     * isPlay together with playMedia identifies the clip now playing, compared by reference, so a
     * second click on the same row stops it instead of restarting it.
     */
    private boolean isPlay = false;
    private Media playMedia;
    private RecyclerView historyRecycler;//历史记录
    private CommonAdapter<IQueryBean> historyAdapter;
    /**
     * Replaced by the list passed to setHistory.
     */
    private List<IQueryBean> historyList = new ArrayList<>();
    private TextView tvHistoryNone;
    /**
     * Written by the adapter's onMjValid callback through setMjValid and reset to true by
     * clearFocus.
     */
    private boolean isMjValueValid = true;//记录面积值是否正确
    private View.OnTouchListener onTouchListener;
    private AudioRecordButton.OnAudioTouchListener onAudioTouchListener;
    private OnKeyBoardLister onKeyBoardLister;
    /**
     * Upper bound on the clip length used for row width; longer clips get the same width as one of
     * exactly this length.
     */
    private static final int MaxAudioTime = 180;
    private IQueryBean bean;
    /**
     * Both constants hold the same dictionary number. DICNO_SDDL is the one passed to
     * EnumDataManager for the bhdl picker, the zxsjkdl picker and the tbdl name lookup.
     */
    public static final String DICNO_SDDL = "10146";
    public static final String DICNO_ZXSJKDL = "10146";
    private ImageView ivZxsjkdlOper, ivZxsjkdl;//最新数据库地类、添加删除
    private TextView tvZxsjkdl;
    private View divZxsjkdl, viewZxsjkdl;
    /**
     * Null means no zxsjkdl is chosen, and save and checkChange then use "" as the code.
     */
    private EnumDomain zxsjkdlEnum = null;//选择的最新地类


    /**
     * The bean is kept by reference and edited in place by the sdqk listener. With the no-argument
     * constructor, initData and initAudioData do nothing until setOriginGallery supplies a bean.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public IQueryBaseInfoFragment(IQueryBean bean) {
        this.bean = bean;
    }

    public IQueryBaseInfoFragment() {

    }

    /**
     * 转换数据字典为单选的数据
     *
     * @param domains
     * @param field
     * @return
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> domains, TaskField field) {
        // Returns null for a null or empty domain list. A field value containing '&' is split into
        // codes, and a domain is selected when its code equals any part, so "A&B" marks the
        // domains coded A and B. Otherwise the whole value must equal the code.
        if (CollectionUtil.isNotEmpty(domains)) {
            /**组装下拉数据结构*/
            List<SelectBean> beans = new ArrayList<>();
            String[] values = null;
            // String.valueOf turns a null value into the text "null" rather than throwing.
            if (String.valueOf(field.getValue()).contains("&")) {
                values = String.valueOf(field.getValue()).split("&");
            }
            for (EnumDomain domain : domains) {
                SelectBean bean = null;
                if (values != null) {
                    boolean selected = false;
                    for (String value : values) {
                        if (value.equals(domain.f_code)) {
                            selected = true;
                            break;
                        }
                    }
                    bean = new SelectBean(String.valueOf(domain.f_id), domain.f_name, selected);
                } else {
                    bean = new SelectBean(String.valueOf(domain.f_id), domain.f_name, String.valueOf(field.getValue()).equals(domain.f_code));
                }
                beans.add(bean);
            }
            return beans;
        }
        return null;
    }

    /**
     * 转换数据字典为多选的数据
     *
     * @param domains
     * @param field
     * @return
     */
    private List<SelectGroupBean> domainsToSelectGroupBeen(List<EnumDomain> domains, TaskField field) {
        return domainsToSelectGroupBeen(domains, field, null);
    }

    /**
     * 转换数据字典为多选的数据
     *
     * @param domains
     * @param field
     * @return
     */
    private List<SelectGroupBean> domainsToSelectGroupBeen(List<EnumDomain> domains, TaskField field, List<String> unSelectCodes) {
        // Works in two passes. First each domain with f_pid -1 becomes a group keyed by its f_id.
        // Then every domain whose f_pid equals a group id is added to that group. Domains whose
        // parent is not a top-level group are left out, and null is returned for a null or empty
        // list.
        if (CollectionUtil.isNotEmpty(domains)) {
            /**获取所有群组（f_pid为-1）*/
            List<SelectGroupBean> groupBeen = new ArrayList<>();
            List<SelectBean> beans;
            for (EnumDomain domain : domains) {
                if (domain.f_pid == -1) {
                    groupBeen.add(new SelectGroupBean(String.valueOf(domain.f_id), domain.f_name));
                }
            }
            if (CollectionUtil.isNotEmpty(groupBeen)) {
                for (SelectGroupBean groupBean : groupBeen) {
                    for (EnumDomain domain : domains) {
                        // Group ids come from String.valueOf of a long f_id, so parseLong always
                        // succeeds here.
                        if (domain.f_pid == Long.parseLong(groupBean.id)) {
                            beans = groupBean.getSelectBeen();
                            if (beans == null) {
                                beans = new ArrayList<>();
                                groupBean.setSelectBeen(beans);
                            }
                            // A child counts as selected when its code occurs anywhere in the
                            // field's value text.
                            SelectBean bean = new SelectBean(String.valueOf(domain.f_id), domain.f_name, String.valueOf(field.getValue()).contains(domain.f_code));
                            // Codes listed in unSelectCodes stay in the list but are disabled.
                            // chooseBhdl passes bean.tbdl here so the record's own class cannot be
                            // picked.
                            if (CollectionUtil.isNotEmpty(unSelectCodes) && unSelectCodes.contains(domain.f_code)) {
                                bean.isEnabled = false;
                            }
                            beans.add(bean);
                        }
                    }
                }
            }
            // A group with no children is still returned, and its select list stays null.
            return groupBeen;
        }
        return null;
    }

    /**
     * 获取语音的长度
     *
     * @param timeLength
     * @return
     */
    private int getAudioLenght(long timeLength) {
        // The row width grows linearly from 50dp for a zero-length clip to 200dp at MaxAudioTime
        // and beyond.
        long width = DensityUtil.getScreenWidth(getActivity());
        int min = (int) (width - DensityUtil.dip2px(getActivity(), 150));
        // Clamps the length so widths stop growing past MaxAudioTime.
        long len = timeLength > MaxAudioTime ? MaxAudioTime : timeLength;
        // (width - min) is always 150dp in pixels, divided by MaxAudioTime as a float; only the
        // product is cut to whole pixels. At density 3, 450 / 180 = 2.5 px per unit, so a 60-unit
        // clip gives 150 + 150 = 300 px.
        len = (int) ((width - min) / (float) MaxAudioTime * len);
        return (int) (len + DensityUtil.dip2px(getActivity(), 50));
    }

    /**
     * 初始化语音数据
     */
    private void initAudioData() {
        // Without a bean the current list and divider are left untouched.
        if (bean != null) {
            audioMedias.clear();
            // Loads the clips stored for bean.xcId with f_type 3, oldest first, replacing whatever
            // the list held.
            List<Media> medias = IQueryDbManager.getInstance().selectMedias("where f_galleryid=? and f_type = ? ", new String[]{this.bean.xcId, String.valueOf(3)}, " order by f_time asc", null, new StringBuffer());
            audioMedias.addAll(medias);
            if (audioAdapter != null) {
                audioAdapter.setItems(audioMedias);
                audioAdapter.notifyDataSetChanged();
            }
            // The audio divider is shown only when at least one clip was loaded.
            if (CollectionUtil.isEmpty(audioMedias)) {
                divAudio.setVisibility(View.GONE);
            } else {
                divAudio.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化语音列表
     */
    private void initAudioRecycler() {
        // Vertical scrolling is disabled, and so is nested scrolling below, so the list lays out
        // all its rows inside the fragment's own scrolling layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        audioRecordRecycler.setLayoutManager(layoutManager);
        audioRecordRecycler.setHasFixedSize(true);
        audioRecordRecycler.setNestedScrollingEnabled(false);
        // Keeps up to 50 off-screen row views without rebinding them.
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(CommonViewHolder commonViewHolder, final Media media, int position) {
                LinearLayout llTimeLength = (LinearLayout) commonViewHolder.getView(R.id.time_length);
                llTimeLength.setLongClickable(true);
                ImageView ivAudioImg = (ImageView) commonViewHolder.getView(R.id.audio_img);
                TextView tvTimeLength = (TextView) commonViewHolder.getView(R.id.time_tv);
                if (media != null) {
                    // Row width comes from getAudioLenght; height is fixed at 35dp with a 10dp
                    // left margin.
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(getAudioLenght(media.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
                    layoutParams1.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    llTimeLength.setLayoutParams(layoutParams1);
                    tvTimeLength.setText(media.getTimeLength() + "″");
                }
                // A row bound while its media is flagged as started starts its animation and
                // stores it in the shared field. This is how the click handler's
                // notifyDataSetChanged starts the animation of the newly played clip.
                if (media.isStart()) {//判断动画是否需要显示
                    animationDrawable = (AnimationDrawable) ivAudioImg.getDrawable();
                    animationDrawable.start();
                }
                //语音播放或停止点击事件
                llTimeLength.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //判断点击项是否和正在播放项相同
                        if (isPlay && playMedia != null && playMedia == media) {
                            media.setStart(false);
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            MediaManager.release();
                            notifyDataSetChanged();
                            isPlay = false;
                            return;
                        }
                        //当不同项点击时，则停止之前播放项目
                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }
                        for (Media mediaItem : audioMedias) {
                            if (mediaItem == media) {
                                mediaItem.setStart(true);
                            } else {
                                mediaItem.setStart(false);
                            }
                        }
                        // Stops any current playback before the new clip starts.
                        MediaManager.release();
                        notifyDataSetChanged();
                        isPlay = true;
                        playMedia = media;
                        // On completion the flag and animation are cleared in place without a
                        // rebind. isPlay is reset inside the animationDrawable check.
                        MediaManager.playSound(media.getLocalPath(),
                                new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        media.setStart(false);
                                        if (animationDrawable != null) {
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                            isPlay = false;
                                        }
                                    }
                                });
                    }
                });
                //删除语音
                llTimeLength.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long press asks for confirmation. Confirming deletes the stored row by
                        // media id and bean.xcId, drops it from the shared list and marks the
                        // audio as changed.
                        showComfrimDlg("是否删除该语音？", new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog logoffDialog) {
                                logoffDialog.dismiss();
                                //删除
                                IQueryDbManager.getInstance().deleteMedia("f_id = ? and f_galleryid = ?", new String[]{media.getId(), bean.xcId});
                                audioMedias.remove(media);
                                isAudioChange = true;
                                if (audioAdapter != null) {
                                    audioAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void setcancel(LogoffDialog logoffDialog) {
                                logoffDialog.dismiss();
                            }
                        });
                        // Returning true consumes the long press, so the play click does not also
                        // fire.
                        return true;
                    }
                });
            }
        };
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
    }

    private void initAudioView() {

    }

    /**
     * 实地地类列表
     */
    private void initBhdlRecycler() {
        recyclerViewSddl.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerViewSddl.addItemDecoration(new ItemDecorationPowerful(1, getContext().getResources().getColor(R.color.divider_color), DensityUtil.dip2px(getContext(), 1)));
        // Starts with an empty bhdl string; initData later passes bean.bhdl through updateData.
        bhdlAndMjAdapter = new BhdlAndMjAdapter("");
        bhdlAndMjAdapter.setClickListener(new BhdlAndMjAdapter.OnBhdlAndMjClickListener() {
            @Override
            public void chooseBhdl(String bhdl, final BhdlAndMjAdapter.CallBack callback) {
                // Builds a temporary TaskField holding the current bhdl so the two-level picker
                // marks it selected and disables bean.tbdl.
                TaskField field = new TaskField();
                field.f_dicno = DICNO_SDDL;
                field.f_displaytype = AutoUICommom.SING_ONE_LEVEL;
                field.f_diclevel = 2;
                field.setValue(bhdl);
                List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(StringUtil.getLong(DICNO_SDDL));
                List<String> list = new ArrayList<>();
                list.add(bean.tbdl);
                List<SelectGroupBean> groupBeen = domainsToSelectGroupBeen(domains, field, list);
                ConfigTwoLevelSelectPop1 configTwoLevelSelectPop = new ConfigTwoLevelSelectPop1(getActivity(), 0, groupBeen);
                configTwoLevelSelectPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                configTwoLevelSelectPop.setOnSelectListener(new ConfigTwoLevelSelectPop1.OnSelectListener() {
                    @Override
                    public void onSelect(TaskField field, SelectBean beans) {
                        // The picked row's id is an f_id string, resolved back to its EnumDomain
                        // and handed to the adapter's callback.
                        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Long.parseLong(beans.id));
                        if (callback != null) {
                            callback.onBhdlChoosed(enumDomain);
                        }
                    }
                });
                configTwoLevelSelectPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }

            @Override
            public void clearFocus() {
                recyclerViewSddl.clearFocus();
            }

            @Override
            public void onInfoChanged() {

            }

            @Override
            public void onMjValid(boolean isValid) {
                // Lets the adapter report whether the entered areas are valid; the host reads the
                // result through isMjValueValid.
                setMjValid(isValid);
            }
        });
        recyclerViewSddl.setAdapter(bhdlAndMjAdapter);
    }

    private void initClick() {
        /**添加删除最新地类*/
        ivZxsjkdlOper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the area flag to valid and drops focus from the bhdl rows before any
                // popup or dialog opens.
                clearFocus();
                // Whether viewZxsjkdl is visible is the add/remove state. When it is gone, a press
                // shows an empty selectable row and turns the icon into a delete icon. When it is
                // visible, a confirmed press removes the choice.
                if (viewZxsjkdl.getVisibility() == View.GONE) {
                    /**添加地类*/
                    viewZxsjkdl.setVisibility(View.VISIBLE);
                    ivZxsjkdl.setVisibility(View.VISIBLE);
                    viewZxsjkdl.setClickable(true);
                    divZxsjkdl.setVisibility(View.VISIBLE);
                    ivZxsjkdlOper.setImageResource(R.mipmap.icon_del_round);
                } else {
                    /**删除地类*/
                    final GwContentWrapDialog gwContentWrapDialog = new GwContentWrapDialog(getContext(), "提示", "确定删除最新数据库地类吗？");
                    gwContentWrapDialog.show();
                    gwContentWrapDialog.setLeftButtonText("取消");
                    gwContentWrapDialog.setRightButtonText("确定");
                    gwContentWrapDialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                        @Override
                        public void onLeftButtonClick() {
                            gwContentWrapDialog.dismiss();
                        }

                        @Override
                        public void onRightButtonClick() {
                            gwContentWrapDialog.dismiss();
                            // Removing clears the chosen domain and its text, hides the row and
                            // divider, and restores the add icon, so save will then write "".
                            zxsjkdlEnum = null;
                            viewZxsjkdl.setVisibility(View.GONE);
                            tvZxsjkdl.setText("");
                            divZxsjkdl.setVisibility(View.GONE);
                            ivZxsjkdlOper.setImageResource(R.mipmap.icon_add_round_big);
                        }
                    });
                }
            }
        });
        /**选择地类*/
        viewZxsjkdl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                // Offers a one-level list from the same dictionary. No value is set on this field
                // here.
                TaskField field = new TaskField();
                field.f_dicno = DICNO_SDDL;
                field.f_displaytype = AutoUICommom.SING_ONE_LEVEL;
                field.f_diclevel = 1;
                List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(Long.parseLong(DICNO_SDDL));
                List<SelectBean> beans = domainsToSelectBeen(domains, field);
                ConfigOneLevelSelectPop configOneLevelSelectPop = new ConfigOneLevelSelectPop(getActivity(), field, 0, beans);
                configOneLevelSelectPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                configOneLevelSelectPop.setOnSelectListener(new ConfigOneLevelSelectPop.OnSelectListener() {
                    @Override
                    public void OnSelect(TaskField field, SelectBean beans) {
                        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Long.parseLong(beans.id));
                        if (enumDomain != null) {
                            // Picking the same code as bean.tbdl is refused with a toast and
                            // clears any earlier choice. The row stays clickable so the user can
                            // pick again.
                            if (enumDomain.f_code.equals(bean.tbdl)) {
                                zxsjkdlEnum = null;
                                ToastUtil.showMsg(getContext(), "图斑地类与最新数据库地类暂不支持相同选择，请重新选择");
                                return;
                            } else {
                                zxsjkdlEnum = enumDomain;
                            }
                        } else {
                            return;
                        }
                        // After a valid pick the name is shown, the arrow is hidden and the row is
                        // no longer clickable, so a different choice requires delete and then add.
                        tvZxsjkdl.setText(enumDomain.f_name);
                        ivZxsjkdl.setVisibility(View.GONE);
                        viewZxsjkdl.setClickable(false);
                    }
                });
                configOneLevelSelectPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });

        /**实地情况*/
        rgSdqk.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The changed button shows the bhdl list and gives the adapter bean.tbmj as the
                // total area.
                if (checkedId == R.id.rb_sdqk_changed) {
                    divSddl.setVisibility(View.VISIBLE);
                    recyclerViewSddl.setVisibility(View.VISIBLE);
                    if (bhdlAndMjAdapter != null) {
                        bhdlAndMjAdapter.setTotalMj(bean.tbmj);
                    }
                } else {
                    divSddl.setVisibility(View.GONE);
                    recyclerViewSddl.setVisibility(View.GONE);
                    // Any other checked id clears bhdl on the bean itself at once, not only at
                    // save, and empties the adapter rows.
                    bean.bhdl = "";
                    if (bhdlAndMjAdapter != null) {
                        bhdlAndMjAdapter.updateData(bean.bhdl);
                    }
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        // Starts a fresh comparison for audio changes whenever the form is refilled.
        isAudioChange = false;
        if (bean != null) {
            //初始化实地情况
            if ("1".equals(bean.sdqk)) {
                rbSdqk_changed.setChecked(true);
                rbSdqk_noChange.setChecked(false);
                divSddl.setVisibility(View.VISIBLE);
                recyclerViewSddl.setVisibility(View.VISIBLE);
                if (bhdlAndMjAdapter != null) {
                    bhdlAndMjAdapter.setTotalMj(bean.tbmj);
                    bhdlAndMjAdapter.updateData(bean.bhdl);
                }
            } else {
                if ("0".equals(bean.sdqk)) {
                    rbSdqk_changed.setChecked(false);
                    rbSdqk_noChange.setChecked(true);
                } else {
                    rbSdqk_changed.setChecked(false);
                    rbSdqk_noChange.setChecked(false);
                }
                divSddl.setVisibility(View.GONE);
                recyclerViewSddl.setVisibility(View.GONE);
            }
            tvTbbh.setText(bean.tbbh);
            tvAddress.setText(bean.zlwz);
            // A createTime of zero or less leaves the time text as it was.
            if (bean.createTime > 0) {
                tvCreateTime.setText(TimeUtil.stampToDate(bean.createTime, sdf));
            }
            tvTbdl.setText(bean.tbdl);
            // A tbdl that contains '-' is shown as it is. Otherwise the code is looked up in the
            // DICNO_SDDL dictionary and shown as "name-code". If that lookup fails, the raw code
            // set just above stays.
            if (!TextUtils.isEmpty(bean.tbdl)) {
                if (bean.tbdl.contains("-")) {
                    tvTbdl.setText(bean.tbdl);
                } else {
                    EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(StringUtil.getLong(DICNO_SDDL), bean.tbdl);
                    if (domain != null) {
                        tvTbdl.setText(domain.f_name + "-" + domain.f_code);
                    }
                }
            }
            // The area is shown as the plain String.valueOf of tbmj, with no formatting.
            tvArea.setText(String.valueOf(bean.tbmj));
            etWyms.setText(bean.mssm);
        }
    }

    /**
     * One static formatter, pattern year-month-day hour:minute in the device's default locale, is
     * shared by all instances.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private void initHistoryRecycler() {
        //初始化列表
        historyRecycler.setLayoutManager(new FullyLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        historyAdapter = new CommonAdapter<IQueryBean>(getActivity(), IQueryBean.class, R.layout.item_layout_tb_history) {
            @Override
            protected void convert(CommonViewHolder commonViewHolder, IQueryBean tbBean, int position) {
                TextView tvHistoryDesc = (TextView) commonViewHolder.getView(R.id.tv_history_desc);
                // Each history row shows getHistoryDesc, given the "rname" value stored under
                // "user" preferences, or "" when none is stored.
                tvHistoryDesc.setText(tbBean.getHistoryDesc((String) SharedPrefrencesUtil.getData(getContext(), "user", "rname", "")));
            }
        };
        historyAdapter.setItems(historyList);
        historyRecycler.setAdapter(historyAdapter);
    }

    private void initView() {
        tvTbbh = rootView.findViewById(R.id.tvTbbh);
        tvAddress = rootView.findViewById(R.id.tvAddress);
        tvCreateTime = rootView.findViewById(R.id.tvCreateTime);
        tvTbdl = rootView.findViewById(R.id.tvTbdl);
        tvArea = rootView.findViewById(R.id.tvArea);
        //最新数据库地类
        ivZxsjkdlOper = rootView.findViewById(R.id.iv_zxsjkdl_add_del);
        viewZxsjkdl = rootView.findViewById(R.id.ll_zxsjkdl);
        tvZxsjkdl = rootView.findViewById(R.id.tv_zxsjkdl);
        ivZxsjkdl = rootView.findViewById(R.id.iv_zxsjkdl);
        divZxsjkdl = rootView.findViewById(R.id.divider_zxsjkdl);
        // The zxsjkdl add/delete icon, row and divider all start hidden.
        ivZxsjkdlOper.setVisibility(View.GONE);
        viewZxsjkdl.setVisibility(View.GONE);
        divZxsjkdl.setVisibility(View.GONE);
        //是否有实地情况
        rgSdqk = rootView.findViewById(R.id.rg_sdqk);
        rbSdqk_changed = rootView.findViewById(R.id.rb_sdqk_changed);
        rbSdqk_noChange = rootView.findViewById(R.id.rb_sdqk_no_change);
        //实地地类
        recyclerViewSddl = rootView.findViewById(R.id.recyclerview_sddl);
        divSddl = rootView.findViewById(R.id.divider_sddl);
        //外页描述
        etWyms = rootView.findViewById(R.id.et_wyms);
        //语音
        divAudio = rootView.findViewById(R.id.divider_audio);
        audioRecordRecycler = rootView.findViewById(R.id.audio_record_recycler);
        tvHistoryNone = rootView.findViewById(R.id.tv_history_none);
        //历史记录
        historyRecycler = rootView.findViewById(R.id.history_recycler);
        initAudioView();
    }

    //是否删除该语音对话框
    private void showComfrimDlg(String content, LogoffDialog.OnDialogListener listener) {
        // The dialog is built and given its listener first. It is not shown if the activity is
        // finishing, and it is sized after show.
        LogoffDialog dialog = new LogoffDialog(getActivity(), null, content, 2);
        dialog.setOnDialogListener(listener);
        dialog.setOperateStr("否", "是");
        if (ActivityUtil.isActivityFinishing(getActivity())) {
            return;
        }
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }

    /**
     * 语音添加
     *
     * @param recordMedia
     */
    public void addAudio(Media recordMedia) {
        // After a new clip is appended, every start flag is cleared so no row animates when the
        // list rebinds.
        audioMedias.add(recordMedia);
        isAudioChange = true;
        //刷新列表
        if (audioAdapter != null) {
            for (Media media : audioMedias) {
                media.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true at the first difference between widgets and bean: a radio checked against
     * bean.sdqk, the trimmed etWyms text against bean.mssm, the bhdl rows (only while changed is
     * checked), and the chosen zxsjkdl code ("" when none) against bean.zxsjkdl.
     */
    @Override
    public boolean checkChange() {
        //是否有实地情况
        if (!"0".equals(bean.sdqk) && rbSdqk_noChange.isChecked()) {
            return true;
        }
        if (!"1".equals(bean.sdqk) && rbSdqk_changed.isChecked()) {
            return true;
        }
        //外业描述
        if (!StringUtil.getString(bean.mssm, "null", "").equals(etWyms.getText() != null ? etWyms.getText().toString().trim() : "")) {
            return true;
        }
        if (rbSdqk_changed.isChecked()) {
            //实地地类
            if (bhdlAndMjAdapter != null && bhdlAndMjAdapter.isChanged(bean.bhdl)) {
                return true;
            }
        }
        //最新数据库地类
        if (!(zxsjkdlEnum != null ? zxsjkdlEnum.f_code : "").equals(bean.zxsjkdl)) {
            return true;
        }
        return false;
    }

    /**
     * Resets the area flag to valid before dropping focus, so validity is reported again by the
     * adapter the next time it checks.
     */
    public void clearFocus() {
        setMjValid(true);
        recyclerViewSddl.clearFocus();
    }

    public boolean isAudioChange() {
        return isAudioChange;
    }

    public boolean isMjValueValid() {
        return isMjValueValid;
    }

    /**
     * 是否按照要求设置变化地类和面积
     *
     * @return
     */
    public boolean isSuccessChanged() {
        // Applies only while changed is checked. Zero complete bhdl rows fail, and otherwise every
        // non-empty row must be complete. For example, 2 complete rows out of 3 non-empty ones
        // return false, while 3 of 3 return true.
        if (rbSdqk_changed.isChecked() && bhdlAndMjAdapter != null) {
            if (bhdlAndMjAdapter.getCompleteBhdlCount() == 0) {
                return false;
            } else {
                return bhdlAndMjAdapter.getCompleteBhdlCount() == bhdlAndMjAdapter.getNotEmptyBhdlCount();
            }
        } else {
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. Views are found first, the adapters exist before initData and
        // initAudioData feed them, and initClick attaches the rgSdqk listener before initData
        // checks the radio buttons.
        rootView = inflater.inflate(R.layout.fragment_base_info_iquery, container, false);
        initView();
        initBhdlRecycler();
        initAudioRecycler();
        initHistoryRecycler();
        initClick();
        initData();
        initAudioData();
        return rootView;
    }

    /**
     * Writes into the bean passed in, which need not be this.bean. With neither radio checked,
     * sdqk and bhdl are left as they were. mssm is trimmed, zxsjkdl is always overwritten ("" when
     * none is chosen), and the result is always true.
     */
    public boolean save(IQueryBean bean) {
        //实地情况
        if (rbSdqk_changed.isChecked()) {
            bean.sdqk = "1";
            //实地地类
            if (bhdlAndMjAdapter != null) {
                bean.bhdl = bhdlAndMjAdapter.getChangedBhdl(bean.bhdl);
            }
        } else if (rbSdqk_noChange.isChecked()) {
            bean.sdqk = "0";
            bean.bhdl = "";
        }
        //外业描述
        if (etWyms.getText() != null) {
            bean.mssm = etWyms.getText().toString().trim();
        }
        bean.zxsjkdl = (zxsjkdlEnum != null ? zxsjkdlEnum.f_code : "");
        return true;
    }

    public void setHasRecordPromission(boolean hasRecordPromission) {

    }

    /**
     * 设置历史记录，无数据时显示空提示
     */
    public void setHistory(List<IQueryBean> attrBeans) {
        // The list reference is kept. An empty or null list shows the placeholder text and hides
        // the history list, and the adapter is refreshed only for a non-empty list.
        this.historyList = attrBeans;
        if (CollectionUtil.isEmpty(attrBeans)) {
            tvHistoryNone.setVisibility(View.VISIBLE);
            historyRecycler.setVisibility(View.GONE);
        } else {
            tvHistoryNone.setVisibility(View.GONE);
            historyRecycler.setVisibility(View.VISIBLE);
            if (historyAdapter != null) {
                historyAdapter.setItems(attrBeans);
                historyAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setMjValid(boolean mjValid) {
        isMjValueValid = mjValid;
    }

    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    public void setOnSpeakClickListener(View.OnTouchListener mOnTouchListener, AudioRecordButton.OnAudioTouchListener onAudioTouchListener, AudioRecordButton.AudioFinishRecorderListener audioFinishRecorderListener) {
        this.onTouchListener = mOnTouchListener;
        this.onAudioTouchListener = onAudioTouchListener;
        this.audioFinishRecorderListener = audioFinishRecorderListener;
    }

    /**
     * 设置原始数据
     *
     * @param bean
     */
    public void setOriginGallery(IQueryBean bean, boolean refresh) {
        // Replaces the bean. With refresh set, only initData runs again, so the audio list,
        // zxsjkdlEnum and the history are left as they are.
        this.bean = bean;
        if (refresh) {
            initData();
        }
    }
}
