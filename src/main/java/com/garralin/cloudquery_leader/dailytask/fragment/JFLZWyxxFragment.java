/*
 * Shows one TaskJflzFw record as an editable Android form and writes the user's edits back to a
 * record in save. The user edits through pickers, yes/no image pairs, text fields and a signature
 * screen. onCreateView calls initView to bind views and attach input watchers, then initDatas to
 * fill the form from taskPrj and the record and choose the visible block, then initClick to wire
 * the pickers. Most picker choices are kept only as display text in TextViews, and save and
 * checkChange turn that text back into codes through the PubDef lookups. The jslx code picks the
 * visible rows through initJslx, and for code 1 the fwxs text refines them through initFwlx, which
 * can also blank fields. setOrginGallery swaps in another record and reloads it, and the signature
 * comes back through onActivityResult as a Base64 string.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.SignActivity2;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskJflzAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.DateTimePickDialogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ActionSheetDialog;
import com.garralin.cloudquery_leader.wyjz.util.Base64;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The form keeps no model object of its own while the user edits. The current values are the view
 * states themselves (TextView text, EditText text, selected flags), and these are read back only
 * when save or checkChange runs.
 */
public class JFLZWyxxFragment extends BaseWithAudioFragment {
    /**
     * These TextViews hold the display names chosen in pickers. Their text is the stored value,
     * because save converts it back with the matching PubDef getCodeFromStr, so any setText with a
     * string that is not a known display name saves as whatever that lookup returns for unknown
     * text.
     */
    private TextView tvFwbh, tvSjbh, jslxTv, fwxsTv, fwmjEt, fwlbTv, tdqdfsTv, sfczTv, jsdwxzTv, cxghqkTv, tdghqkTv, jfyyTv,
            kgsjTv, zygdlxTv, ydsxqkTv, myhfhgydsxyyTv, tvJbxx, glxxTv, qtTv;
    private TextView tv_sf, tv_sfzbccm;
    private TextView lyqkTv, bmmcTv, yhdzyyTv;
    private TextView sjbhTv, fwzlTv;
    private EditText zytdmjEt, zygdmjEt, jsdwmcEt, et_cgbdqgdmj, descEt, xmmcEt, jsztmcEt, grxmEt, grsfzhEt, hsjgEt, zyyjjbntmjEt;
    private EditText dwmcEt;
    /**
     * Each Yes/No pair forms one tri-state field. Exactly one is selected after initDatas or a
     * click, and save maps Yes to 2, No to 1 and neither to 0.
     */
    private ImageView sffpxmYesIv, sffpxmNoIv, sfssYesIv, sfssNoIv, signIv, sfyhyzYesIv, sfyhyzNoIv, sfsjbmymqyqYesIv, sfsjbmymqyqNoIv, fysfslYesIv, fysfslNoIv
            , ybcncpdscxgYesIv, ybcncpdscxgNoIv, sfbxzcfYesIv, sfbxzcfNoIv;
    /**
     * This field is reassigned on every picker click. Each listener builds a fresh
     * ActionSheetDialog, so the options shown always reflect the current jslx text at click time.
     */
    private ActionSheetDialog dialog;
    private View detailGlxx;
    private ViewGroup rootView;
    /**
     * Set by the host through setClickFzListener. The adapter's item clicks are forwarded here,
     * and nothing happens while it is null.
     */
    private ClickFzListener clickFzListener;

    private View view_lzgd_main;
    private View view_bh;
    private View view_jfyy;
    private View view_fw_zz_cy_gg;
    private View view_fw_ssny_lsyd;
    private View view_zt_zz_cy_gg;
    private View view_fwxx_sffhyhyz;
    private View view_jsdwxz;
    private View sfbccmView, sfView, yhdzyyView, view_cgbdqgdmj, glxxTitleView, qtTilteView;
    private View jbxxTileView;
    private View divider_jbxx, divider_glxx, divider_qt;
    private View fzQtView;
    private View view_wyjl_qm;
    private View viewResult, qtView;
    private TextView tvResult, tvJsztLeft;
    private View jsztmcView, sffpxmView, sfymqyqView, bmmcView, sfyncpxgView, lyqkView;
    private View grxmView, sfcsView, grsfzhView;
    private View viewJflzJbxx;

    private View lzgdFzView, view_fwxs, view_fwlb, view_zz_syztxx, view_other_info, xmmcView, dwmcView;
    private View zzJsztView;

    private View tdzyxxView, fwqtxxView;
    /**
     * These three flags mirror which button of the sffpxm, sfss and yhyz pairs is selected. save
     * and checkChange read the flags instead of the selection state, so every click handler
     * updates both together.
     */
    private boolean isfpxm = false;
    private boolean isSfss = false;
    private boolean isYhyz = false;
    /**
     * Holds the id of the entry chosen in the result picker. It is 0 when nothing is chosen or the
     * project result does not parse, and checkChange compares it with the parsed taskPrj result.
     */
    private int mResult;
    /**
     * Rebuilt in initDatas with five fixed entries with ids 1 to 5. The result picker lists these
     * in order and copies the clicked id into mResult.
     */
    private List<SelectBean> resultSelectList = new ArrayList<>();
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private StringBuffer error = new StringBuffer();

    private boolean isSfjyfw = false;

    private boolean isJszt_syzt_sfyz = false;

    private boolean isJszt_sfbccm = false;

    private boolean isSyzt_bccm = false;

    /**
     * The project header is read for mpjg, sffz, type, area and result. It may be null when the
     * no-argument constructor is used, and initDatas and initJslx check for that.
     */
    private TaskJflzPrj taskPrj;
    /**
     * The record being edited. It is reassigned by setOrginGallery, and onActivityResult and
     * initFwlx write into it directly, not only into the views.
     */
    private TaskJflzFw TaskJflzFw;
    /**
     * The list is handed to TaskJflzAdapter and its size decides whether the recycler or the empty
     * placeholder shows. initDatas, setFz and refreshLzgdTbList all call size() on it, so it must
     * not be null.
     */
    private List<TaskJflzFw> lzgdTbList;
    private RecyclerView lzgdRecyclerview;
    private View ll_fz_none;
    private TaskJflzAdapter TaskJflzAdapter;
    //在线预览
    private boolean mIsOnlinePreview;
    private ImageView signIcon;
    private RelativeLayout signP, signView;
    private TextView signName;
    private TextView mark_grxm;


    /**
     * Stores the references only. No view exists yet, so nothing is shown until onCreateView runs
     * initDatas.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public JFLZWyxxFragment(TaskJflzPrj taskPrj, TaskJflzFw fw, List<TaskJflzFw> lzgdTbList, boolean mIsOnlinePreview) {
        this.taskPrj = taskPrj;
        this.TaskJflzFw = fw;
        this.lzgdTbList = lzgdTbList;
        this.mIsOnlinePreview = mIsOnlinePreview;
    }

    /**
     * Leaves every reference null. setFz and checkChange read TaskJflzFw without a check, so a
     * record must arrive through setOrginGallery (after the view exists) before those are used.
     */
    public JFLZWyxxFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching to the container. The order of the next three
        // calls matters: initDatas and initClick use fields that initView assigns, and initDatas
        // must run before the picker handlers can read a loaded jslx text.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prj_jflz_wyxx, container, false);
        initView();
        initDatas();
        initClick();
        return rootView;

    }

    /**
     * Every picker here follows one pattern: on click it builds a new dialog, adds one item per
     * code from a PubDef list labelled by getStrFromCode, and on item click writes the item name
     * into the TextView. The code itself is recovered later from that name.
     */
    private void initClick() {
        signIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The signature screen is started for a result under REQUEST_SIGN.
                // onActivityResult reads the "sign" extra back as Base64 text.
                Intent intent = new Intent(getActivity(), SignActivity2.class);
                startActivityForResult(intent, REQUEST_SIGN);
            }
        });
        // Choosing a jslx runs clearData and then initJslx with the item id, so the row layout
        // always follows the last picked code.
        jslxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设类型");
                for (int i = 0; i < PubDef.JflzJslx.getList().size(); i++) {
                    // Only the first three codes from the list become items. initJslx has explicit
                    // branches for codes 1, 2 and 3, and any other code falls into its hiding
                    // branch.
                    if (i < 3){
                        dialog.addSheetItem(PubDef.JflzJslx.getStrFromCode(PubDef.JflzJslx.getList().get(i)), PubDef.JflzJslx.getList().get(i),
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(ActionSheetDialog.SheetItem item) {
                                        jslxTv.setText(item.name);
                                        // clearData runs first to empty every value, so nothing
                                        // chosen under the old type is kept. initJslx then sets
                                        // the rows for the new type.
                                        clearData();
                                        initJslx(item.id);
                                    }
                                });
                    }

                }
                dialog.show();
            }
        });
        // The option list depends on the current jslx text. Text equal to code 3's name gives the
        // ChanYe list and code 2's name gives the Ggfw list. Any other text, including an empty
        // one, leaves the list null, so the handler returns before show and no dialog appears.
        fwlbTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择房屋用途");
                List<Integer> jsztWryt = null;
                if (jslxTv.getText().toString().equals(PubDef.JflzJslx.getStrFromCode(3))) {
                    jsztWryt = PubDef.JflzFwlb.getChanYeList();
                } else if (jslxTv.getText().toString().equals(PubDef.JflzJslx.getStrFromCode(2))) {
                    jsztWryt = PubDef.JflzFwlb.getGgfwList();
                }
                if (jsztWryt == null) return;
                for (int i = 0; i < jsztWryt.size(); i++) {
                    dialog.addSheetItem(PubDef.JflzFwlb.getStrFromCode(jsztWryt.get(i)),
                            jsztWryt.get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(ActionSheetDialog.SheetItem item) {
                                    fwlbTv.setText(item.name);
                                }
                            });
                }
                dialog.show();
            }
        });
        // Both the flag and the selection change together, which keeps save (reads isfpxm) and
        // initJslx-independent display in step.
        sffpxmYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isfpxm = true;
                sffpxmYesIv.setSelected(true);
                sffpxmNoIv.setSelected(false);
            }
        });
        sffpxmNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isfpxm = false;
                sffpxmYesIv.setSelected(false);
                sffpxmNoIv.setSelected(true);
            }
        });
        // The land-source list is chosen by matching the jslx text against the names of codes 1, 3
        // and 2 in that order. With no match the method returns and nothing is shown.
        tdqdfsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择土地来源");
                List<Integer> jslx = null;
                if (PubDef.JflzJslx.getStrFromCode(1).equals(jslxTv.getText().toString())) {
                    jslx = PubDef.JflzTdqdfs.getZhuZhaiList();
                } else if (PubDef.JflzJslx.getStrFromCode(3).equals(jslxTv.getText().toString())) {
                    jslx = PubDef.JflzTdqdfs.getChanYeList();
                } else if (PubDef.JflzJslx.getStrFromCode(2).equals(jslxTv.getText().toString())) {
                    jslx = PubDef.JflzTdqdfs.getGgfwList();
                }

                if (jslx == null) return;
                for (int i = 0; i < jslx.size(); i++) {
                    dialog.addSheetItem(PubDef.JflzTdqdfs.getStrFromCode(jslx.get(i)),
                            jslx.get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(ActionSheetDialog.SheetItem item) {
                                    tdqdfsTv.setText(item.name);
                                }
                            });
                }
                dialog.show();
            }
        });
        kgsjTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current time is formatted only to seed the picker, and kgsjTv is given as
                // the helper's target view. save and checkChange later parse kgsjTv's text with
                // the yyyy-MM-dd pattern, so the text written there must follow that pattern or
                // the ParseException is swallowed and kgsj is left unchanged.
                String tmpTime = TimeUtil.stampToDate(System.currentTimeMillis());
                DateTimePickDialogUtil dlg = new DateTimePickDialogUtil(getActivity(), tmpTime);
                dlg.dateTimePicKDialog(kgsjTv, System.currentTimeMillis());

            }
        });
        sfczTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择出售情况");
                for (int i = 0; i < PubDef.JflzSfcz.getList().size(); i++) {
                    dialog.addSheetItem(PubDef.JflzSfcz.getStrFromCode(PubDef.JflzSfcz.getList().get(i)), PubDef.JflzSfcz.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(ActionSheetDialog.SheetItem item) {
                                    sfczTv.setText(item.name);
                                }
                            });
                }
                dialog.show();
            }
        });
        jfyyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建房原因");
                for (int i = 0; i < PubDef.JflzJfyy.getList().size(); i++) {
                    dialog.addSheetItem(PubDef.JflzJfyy.getStrFromCode(PubDef.JflzJfyy.getList().get(i)), PubDef.JflzJfyy.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(ActionSheetDialog.SheetItem item) {
                                    jfyyTv.setText(item.name);
                                }
                            });
                }
                dialog.show();
            }
        });

        // After the fwxs name is set, initFwlx reruns against the new text. Picking a fwxs can
        // therefore show or hide the personal and unit rows and blank some of their fields.
        fwxsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择房屋类型");
                for (int i = 0; i < PubDef.JflzFwxs.getList().size(); i++) {
                    dialog.addSheetItem(PubDef.JflzFwxs.getStrFromCode(PubDef.JflzFwxs.getList().get(i)), PubDef.JflzFwxs.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(ActionSheetDialog.SheetItem item) {
                                    fwxsTv.setText(item.name);
                                    initFwlx(fwxsTv.getText().toString());
                                }
                            });
                }
                dialog.show();
            }
        });
        // Yes on the yhyz pair hides the yhdzyy row and No shows it, matching the rule applied
        // when a record is loaded in initDatas.
        sfyhyzYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isYhyz = true;
                sfyhyzYesIv.setSelected(true);
                sfyhyzNoIv.setSelected(false);
                yhdzyyView.setVisibility(View.GONE);
            }
        });
        sfyhyzNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isYhyz = false;
                sfyhyzYesIv.setSelected(false);
                sfyhyzNoIv.setSelected(true);
                yhdzyyView.setVisibility(View.VISIBLE);
            }
        });
        tv_sf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择个人身份");
                for (int i = 0; i < PubDef.JflzSf.getList().size(); i++) {
                    dialog.addSheetItem(PubDef.JflzSf.getStrFromCode(PubDef.JflzSf.getList().get(i)), PubDef.JflzSf.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(ActionSheetDialog.SheetItem item) {
                                    tv_sf.setText(item.name);
                                }
                            });
                }
                dialog.show();
            }
        });

        tv_sfzbccm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择是否本村村民");
                for (int i = 0; i < PubDef.JflzSfbccm.getList().size(); i++) {
                    dialog.addSheetItem(PubDef.JflzSfbccm.getStrFromCode(PubDef.JflzSfbccm.getList().get(i)), PubDef.JflzSfbccm.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(ActionSheetDialog.SheetItem item) {
                                    tv_sfzbccm.setText(item.name);
                                }
                            });
                }
                dialog.show();
            }
        });
        jsdwxzTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设主体性质");
                List<Integer> jsztWryt = null;
                if (PubDef.JflzJslx.getStrFromCode(3).equals(jslxTv.getText().toString())) {
                    jsztWryt = PubDef.LzgdJsztXz.getChanYeList();
                } else if (PubDef.JflzJslx.getStrFromCode(2).equals(jslxTv.getText().toString())) {
                    jsztWryt = PubDef.LzgdJsztXz.getGgfwList();
                }
                if (jsztWryt == null) return;
                for (int i = 0; i < jsztWryt.size(); i++) {
                    dialog.addSheetItem(PubDef.LzgdJsztXz.getStrFromCode(jsztWryt.get(i)),
                            jsztWryt.get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(ActionSheetDialog.SheetItem item) {
                                    jsdwxzTv.setText(item.name);
                                }
                            });
                }
                dialog.show();
            }
        });
        cxghqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择是否符合城乡(村庄)规划");
                for (int i = 0; i < PubDef.JflzCxghqk.getList().size(); i++) {
                    dialog.addSheetItem(PubDef.JflzCxghqk.getStrFromCode(PubDef.JflzCxghqk.getList().get(i)), PubDef.JflzCxghqk.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(ActionSheetDialog.SheetItem item) {
                                    cxghqkTv.setText(item.name);
                                }
                            });
                }
                dialog.show();
            }
        });
        tdghqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择是否符合土地利用总体规划");
                for (int i = 0; i < PubDef.JflzZtghqk.getList().size(); i++) {
                    dialog.addSheetItem(PubDef.JflzZtghqk.getStrFromCode(PubDef.JflzZtghqk.getList().get(i)), PubDef.JflzZtghqk.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(ActionSheetDialog.SheetItem item) {
                                    tdghqkTv.setText(item.name);
                                }
                            });
                }
                dialog.show();
            }
        });
        sfssYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSfss = true;
                sfssYesIv.setSelected(true);
                sfssNoIv.setSelected(false);
            }
        });
        sfssNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSfss = false;
                sfssYesIv.setSelected(false);
                sfssNoIv.setSelected(true);
            }
        });
        // This row is visible only in the mpjg 2 layouts set by initDatas and setMpjg(false). The
        // chosen id is kept in mResult while the name goes to tvResult.
        viewResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择");
                for (int i = 0; i < resultSelectList.size(); i++) {
                    dialog.addSheetItem(resultSelectList.get(i).name, resultSelectList.get(i).id,
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(ActionSheetDialog.SheetItem item) {
                                    mResult = item.id;
                                    tvResult.setText(item.name);
                                }
                            });
                }
                dialog.show();
            }
        });
        // bmmcView follows this pair. initJslx reads the Yes selection again when the type
        // switches to 2 or 3 so the row stays consistent.
        sfsjbmymqyqYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sfsjbmymqyqYesIv.setSelected(true);
                sfsjbmymqyqNoIv.setSelected(false);
                bmmcView.setVisibility(View.VISIBLE);
            }
        });
        sfsjbmymqyqNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sfsjbmymqyqYesIv.setSelected(false);
                sfsjbmymqyqNoIv.setSelected(true);
                bmmcView.setVisibility(View.GONE);
            }
        });
        ybcncpdscxgYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ybcncpdscxgYesIv.setSelected(true);
                ybcncpdscxgNoIv.setSelected(false);
            }
        });
        ybcncpdscxgNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ybcncpdscxgYesIv.setSelected(false);
                ybcncpdscxgNoIv.setSelected(true);
            }
        });

        // This picker and the ones for yhdzyy, zygdlx, ydsx and bmmc read the public list field
        // directly instead of getList().
        lyqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择利用情况");
                for (int i = 0; i < PubDef.JflzLyqk.list.size(); i++) {
                    dialog.addSheetItem(PubDef.JflzLyqk.getStrFromCode(PubDef.JflzLyqk.list.get(i)), PubDef.JflzLyqk.list.get(i),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(ActionSheetDialog.SheetItem item) {
                                    lyqkTv.setText(item.name);
                                }
                            });
                }
                dialog.show();
            }
        });
        yhdzyyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择一户多宅原因");
                for (int i = 0; i < PubDef.JflzYhdzyy.list.size(); i++) {
                    dialog.addSheetItem(PubDef.JflzYhdzyy.getStrFromCode(PubDef.JflzYhdzyy.list.get(i)), PubDef.JflzYhdzyy.list.get(i),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(ActionSheetDialog.SheetItem item) {
                                    yhdzyyTv.setText(item.name);
                                }
                            });
                }
                dialog.show();
            }
        });
        zygdlxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择占用耕地的类型");
                for (int i = 0; i < PubDef.JflzZygdlx.list.size(); i++) {
                    dialog.addSheetItem(PubDef.JflzZygdlx.getStrFromCode(PubDef.JflzZygdlx.list.get(i)), PubDef.JflzZygdlx.list.get(i),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(ActionSheetDialog.SheetItem item) {
                                    zygdlxTv.setText(item.name);
                                }
                            });
                }
                dialog.show();

            }
        });
        fysfslYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fysfslYesIv.setSelected(true);
                fysfslNoIv.setSelected(false);
            }
        });
        fysfslNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fysfslYesIv.setSelected(false);
                fysfslNoIv.setSelected(true);
            }
        });
        ydsxqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择用地手续情况");
                for (int i = 0; i < PubDef.JflzYdsx.list.size(); i++) {
                    dialog.addSheetItem(PubDef.JflzYdsx.getStrFromCode(PubDef.JflzYdsx.list.get(i)), PubDef.JflzYdsx.list.get(i),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(ActionSheetDialog.SheetItem item) {
                                    ydsxqkTv.setText(item.name);
                                }
                            });
                }
                dialog.show();
            }
        });
        sfbxzcfYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfbxzcfYesIv.setSelected(true);
                sfbxzcfNoIv.setSelected(false);
            }
        });
        sfbxzcfNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfbxzcfYesIv.setSelected(false);
                sfbxzcfNoIv.setSelected(true);
            }
        });
        // Expanding the section reruns initFwlx with the current fwxs text. Depending on its
        // branch this can blank grxmEt, grsfzhEt, tv_sf and tv_sfzbccm and reset the record's
        // sffhyhyzzc to "0". Collapsing changes only visibility.
        tvJbxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewJflzJbxx.getVisibility() == View.VISIBLE) {
                    viewJflzJbxx.setVisibility(View.GONE);
                    tvJbxx.setText("展开");
                } else {
                    viewJflzJbxx.setVisibility(View.VISIBLE);
                    initFwlx(fwxsTv.getText().toString());
                    tvJbxx.setText("收起");
                }
            }
        });
        // This only toggles detailGlxx between VISIBLE and GONE and flips the label. No field
        // values change.
        glxxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailGlxx.getVisibility() == View.VISIBLE) {
                    detailGlxx.setVisibility(View.GONE);
                    glxxTv.setText("展开");
                } else {
                    detailGlxx.setVisibility(View.VISIBLE);
                    glxxTv.setText("收起");
                }
            }
        });
        // Toggles qtView. initJslx, setFz, setMpjg and initDatas also set this view's visibility,
        // so the label can disagree with the real state after those run.
        qtTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qtView.getVisibility() == View.VISIBLE) {
                    qtView.setVisibility(View.GONE);
                    qtTv.setText("展开");
                } else {
                    qtView.setVisibility(View.VISIBLE);
                    qtTv.setText("收起");
                }
            }
        });
        bmmcTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择部门名称");
                for (int i = 0; i < PubDef.JflzBmmc.list.size(); i++) {
                    dialog.addSheetItem(PubDef.JflzBmmc.getStrFromCode(PubDef.JflzBmmc.list.get(i)), PubDef.JflzBmmc.list.get(i),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(ActionSheetDialog.SheetItem item) {
                                    bmmcTv.setText(item.name);
                                }
                            });
                }
                dialog.show();
            }
        });

    }

    private void setEditTextFocusChange() {
    }

    /**
     * Sets which rows are visible for the given jslx code and rebinds the myhfhgydsxyy picker to
     * the reason list for that code. It changes no field values itself, apart from what initFwlx
     * does for code 1.
     */
    private void initJslx(int jslx) {
        // Code 1 shows the fwxs, jfyy, sfcs and cgbdqgdmj rows and hides the project-style rows.
        // The rows that depend on fwxs are decided by the initFwlx call.
        if (jslx == 1) {
            view_fwxs.setVisibility(View.VISIBLE);
            initFwlx(fwxsTv.getText().toString());
            view_jfyy.setVisibility(View.VISIBLE);
            sfcsView.setVisibility(View.VISIBLE);

            view_fwlb.setVisibility(View.GONE);
            jsztmcView.setVisibility(View.GONE);
            view_jsdwxz.setVisibility(View.GONE);
            sffpxmView.setVisibility(View.GONE);
            sfymqyqView.setVisibility(View.GONE);
            bmmcView.setVisibility(View.GONE);
            lyqkView.setVisibility(View.GONE);
            sfyncpxgView.setVisibility(View.GONE);
            view_cgbdqgdmj.setVisibility(View.VISIBLE);

            jbxxTileView.setVisibility(View.VISIBLE);
            glxxTitleView.setVisibility(View.VISIBLE);
            qtTilteView.setVisibility(View.VISIBLE);
            qtView.setVisibility(View.VISIBLE);

            divider_jbxx.setVisibility(View.VISIBLE);
            divider_glxx.setVisibility(View.VISIBLE);
            divider_qt.setVisibility(View.VISIBLE);

            // The listener is replaced on every initJslx call, so the reason list follows the most
            // recent type. Until initJslx has run, for example when initDatas had no record,
            // myhfhgydsxyyTv has no click handler.
            myhfhgydsxyyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                            .setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择没有合法合规用地手续原因");
                    for (int i = 0; i < PubDef.JflzMyhfhgydsx.getList(1).size(); i++) {
                        dialog.addSheetItem(PubDef.JflzMyhfhgydsx.getStrFromCode(PubDef.JflzMyhfhgydsx.getList(1).get(i)), PubDef.JflzMyhfhgydsx.getList(1).get(i),
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(ActionSheetDialog.SheetItem item) {
                                        myhfhgydsxyyTv.setText(item.name);
                                    }
                                });
                    }
                    dialog.show();
                }
            });

        } else if (jslx == 2) {
            // Codes 2 and 3 share most rows. They differ in that code 2 shows lyqkView and hides
            // sfyncpxgView, while code 3 does the reverse, and each uses getList with its own
            // code.
            xmmcView.setVisibility(View.VISIBLE);
            view_fwlb.setVisibility(View.VISIBLE);
            jsztmcView.setVisibility(View.VISIBLE);
            view_jsdwxz.setVisibility(View.VISIBLE);
            sffpxmView.setVisibility(View.VISIBLE);
            sfymqyqView.setVisibility(View.VISIBLE);
            // bmmc visibility follows the current Yes selection of the sfsjbmymqyq pair rather
            // than being forced, so switching between types 2 and 3 keeps it consistent with the
            // toggle.
            if (sfsjbmymqyqYesIv.isSelected()) {
                bmmcView.setVisibility(View.VISIBLE);
            } else {
                bmmcView.setVisibility(View.GONE);
            }
            lyqkView.setVisibility(View.VISIBLE);
            view_fwxs.setVisibility(View.GONE);
            zzJsztView.setVisibility(View.GONE);
            view_jfyy.setVisibility(View.GONE);
            sfcsView.setVisibility(View.GONE);

            sfyncpxgView.setVisibility(View.GONE);
            grsfzhView.setVisibility(View.GONE);
            view_fwxx_sffhyhyz.setVisibility(View.GONE);
            yhdzyyView.setVisibility(View.GONE);
            view_cgbdqgdmj.setVisibility(View.GONE);

            jbxxTileView.setVisibility(View.VISIBLE);
            glxxTitleView.setVisibility(View.VISIBLE);
            qtTilteView.setVisibility(View.VISIBLE);
            qtView.setVisibility(View.VISIBLE);

            divider_jbxx.setVisibility(View.VISIBLE);
            divider_glxx.setVisibility(View.VISIBLE);
            divider_qt.setVisibility(View.VISIBLE);
            myhfhgydsxyyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                            .setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择没有合法合规用地手续原因");
                    for (int i = 0; i < PubDef.JflzMyhfhgydsx.getList(2).size(); i++) {
                        dialog.addSheetItem(PubDef.JflzMyhfhgydsx.getStrFromCode(PubDef.JflzMyhfhgydsx.getList(2).get(i)), PubDef.JflzMyhfhgydsx.getList(2).get(i),
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(ActionSheetDialog.SheetItem item) {
                                        myhfhgydsxyyTv.setText(item.name);
                                    }
                                });
                    }
                    dialog.show();
                }
            });

        } else if (jslx == 3) {
            xmmcView.setVisibility(View.VISIBLE);
            view_fwlb.setVisibility(View.VISIBLE);
            jsztmcView.setVisibility(View.VISIBLE);
            view_jsdwxz.setVisibility(View.VISIBLE);
            sffpxmView.setVisibility(View.VISIBLE);
            sfymqyqView.setVisibility(View.VISIBLE);
            if (sfsjbmymqyqYesIv.isSelected()) {
                bmmcView.setVisibility(View.VISIBLE);
            } else {
                bmmcView.setVisibility(View.GONE);
            }
            sfyncpxgView.setVisibility(View.VISIBLE);

            view_fwxs.setVisibility(View.GONE);
            zzJsztView.setVisibility(View.GONE);
            view_jfyy.setVisibility(View.GONE);
            sfcsView.setVisibility(View.GONE);
            lyqkView.setVisibility(View.GONE);
            grsfzhView.setVisibility(View.GONE);


            view_fwxx_sffhyhyz.setVisibility(View.GONE);
            yhdzyyView.setVisibility(View.GONE);
            view_cgbdqgdmj.setVisibility(View.GONE);

            jbxxTileView.setVisibility(View.VISIBLE);
            glxxTitleView.setVisibility(View.VISIBLE);
            qtTilteView.setVisibility(View.VISIBLE);
            qtView.setVisibility(View.VISIBLE);

            divider_jbxx.setVisibility(View.VISIBLE);
            divider_glxx.setVisibility(View.VISIBLE);
            divider_qt.setVisibility(View.VISIBLE);
            myhfhgydsxyyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                            .setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择没有合法合规用地手续原因");
                    for (int i = 0; i < PubDef.JflzMyhfhgydsx.getList(3).size(); i++) {
                        dialog.addSheetItem(PubDef.JflzMyhfhgydsx.getStrFromCode(PubDef.JflzMyhfhgydsx.getList(3).get(i)), PubDef.JflzMyhfhgydsx.getList(3).get(i),
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(ActionSheetDialog.SheetItem item) {
                                        myhfhgydsxyyTv.setText(item.name);
                                    }
                                });
                    }
                    dialog.show();
                }
            });

        } else {
            // Reached for code 0 or any code other than 1 to 3. Section titles and dividers are
            // hidden, and no reason-picker listener is set in this branch.
            view_fwxs.setVisibility(View.VISIBLE);
            view_fwlb.setVisibility(View.GONE);
            view_fwxx_sffhyhyz.setVisibility(View.GONE);
            view_jfyy.setVisibility(View.VISIBLE);
            view_jsdwxz.setVisibility(View.GONE);

            jbxxTileView.setVisibility(View.GONE);
            glxxTitleView.setVisibility(View.GONE);
            qtTilteView.setVisibility(View.GONE);

            divider_jbxx.setVisibility(View.GONE);
            divider_glxx.setVisibility(View.GONE);
            divider_qt.setVisibility(View.GONE);

            // The other-info block stays visible only when mpjg is 2; without taskPrj it is hidden.
            if (taskPrj != null && taskPrj.getMpjg() == 2) {
                qtView.setVisibility(View.VISIBLE);
            } else {
                qtView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns mResult as last set by initDatas or the result picker. It is 0 when neither gave a
     * value.
     */
    public int getResult() {
        return mResult;
    }


    /**
     * The text argument is the fwxs display name. Rows are only shown when the jslx text maps to
     * code 1; for every other type everything here is hidden and the personal fields are blanked.
     */
    private void initFwlx(String text) {
        if (jslxTv.getText() != null && PubDef.JflzJslx.getCodeFromStr(jslxTv.getText().toString().trim()) == 1) {
            // An empty fwxs hides all dependent rows, clears both the unit and the personal
            // inputs, and writes "0" for sffhyhyzzc into the record itself before returning.
            if (TextUtils.isEmpty(text)) {
                zzJsztView.setVisibility(View.GONE);
                xmmcView.setVisibility(View.GONE);
                dwmcView.setVisibility(View.GONE);
                grsfzhView.setVisibility(View.GONE);
                grxmView.setVisibility(View.GONE);
                mark_grxm.setText("");
                sfView.setVisibility(View.GONE);
                sfbccmView.setVisibility(View.GONE);
                view_fwxx_sffhyhyz.setVisibility(View.GONE);
                yhdzyyView.setVisibility(View.GONE);
                //单位名称
                xmmcEt.setText("");
                jsdwmcEt.setText("");
                mark_grxm.setText("");
                grsfzhEt.setText("");
                grxmEt.setText("");
                tv_sf.setText("");
                tv_sfzbccm.setText("");
                TaskJflzFw.setSffhyhyzzc("0");
                yhdzyyView.setVisibility(View.GONE);
                return;
            }
            zzJsztView.setVisibility(View.VISIBLE);
            // When fwxs is code 2, the unit rows (xmmc, dwmc) are shown and the personal rows
            // hidden. This branch does not return, so it falls through to the tail that blanks the
            // personal fields.
            if (PubDef.JflzFwxs.getStrFromCode(2).equals(text)) {
                tvJsztLeft.setVisibility(View.GONE);
                xmmcView.setVisibility(View.VISIBLE);
                dwmcView.setVisibility(View.VISIBLE);
                grsfzhView.setVisibility(View.GONE);
                grxmView.setVisibility(View.GONE);
                sfView.setVisibility(View.GONE);
                sfbccmView.setVisibility(View.GONE);
                view_fwxx_sffhyhyz.setVisibility(View.GONE);
            } else {
                tvJsztLeft.setVisibility(View.VISIBLE);
                xmmcView.setVisibility(View.GONE);
                dwmcView.setVisibility(View.GONE);
                //单位名称
                xmmcEt.setText("");
                jsdwmcEt.setText("");

                grsfzhView.setVisibility(View.VISIBLE);
                grxmView.setVisibility(View.VISIBLE);
                mark_grxm.setText("*");
                sfView.setVisibility(View.VISIBLE);
                sfbccmView.setVisibility(View.VISIBLE);
                view_fwxx_sffhyhyz.setVisibility(View.VISIBLE);
                yhdzyyView.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            // For a jslx other than 1 every dependent row is hidden and jsdwmcEt is cleared.
            // xmmcEt is left as is, because types 2 and 3 show xmmcView themselves.
            zzJsztView.setVisibility(View.GONE);
            dwmcView.setVisibility(View.GONE);
            //单位名称
            jsdwmcEt.setText("");

            grsfzhView.setVisibility(View.GONE);
            grxmView.setVisibility(View.GONE);
            sfView.setVisibility(View.GONE);
            sfbccmView.setVisibility(View.GONE);
            view_fwxx_sffhyhyz.setVisibility(View.GONE);
            yhdzyyView.setVisibility(View.GONE);
        }
        //显示隐藏后开始赋空值
        mark_grxm.setText("");
        grsfzhEt.setText("");
        grxmEt.setText("");
        tv_sf.setText("");
        tv_sfzbccm.setText("");
        TaskJflzFw.setSffhyhyzzc("0");
        yhdzyyView.setVisibility(View.GONE);
    }


    /**
     * Fills the form from taskPrj and TaskJflzFw. It is called from onCreateView and again from
     * setOrginGallery, so it must leave every view in a defined state regardless of what the
     * previous record set.
     */
    private void initDatas() {
        // 设置当前工程信息
        if (taskPrj != null) {
            int mpjg = taskPrj.getMpjg();
            // mpjg 1, or a project type of "FW", uses the sffz flag: 1 shows the list block and
            // hides the main form and the signature row, while anything else shows the form and
            // the signature. In both cases the result row is hidden. mpjg 2 hides both blocks and
            // shows the signature, the result row and qtView.
            if (mpjg == 1 || ("FW".equals(taskPrj.getType()))) {
                if (taskPrj.getSffz() == 1) {
                    lzgdFzView.setVisibility(View.VISIBLE);
                    view_lzgd_main.setVisibility(View.GONE);
                    // A non-empty list shows the recycler and hides the placeholder. An empty list
                    // does the opposite.
                    if (lzgdTbList.size() > 0){
                        lzgdRecyclerview.setVisibility(View.VISIBLE);
                        ll_fz_none.setVisibility(View.GONE);
                    } else {
                        lzgdRecyclerview.setVisibility(View.GONE);
                        ll_fz_none.setVisibility(View.VISIBLE);
                    }
                    view_wyjl_qm.setVisibility(View.GONE);
                } else {
                    lzgdFzView.setVisibility(View.GONE);
                    view_lzgd_main.setVisibility(View.VISIBLE);
                    view_wyjl_qm.setVisibility(View.VISIBLE);
                }
                viewResult.setVisibility(View.GONE);
            } else if (mpjg == 2) {
                lzgdFzView.setVisibility(View.GONE);
                view_lzgd_main.setVisibility(View.GONE);
                view_wyjl_qm.setVisibility(View.VISIBLE);
                viewResult.setVisibility(View.VISIBLE);
                qtView.setVisibility(View.VISIBLE);

            }

            // Parses the project result with fallback 0 and marks the matching entry. For example,
            // a result of "3" gives mResult 3, so only the entry with id 3 has isSelect set and
            // its name goes into tvResult. A result of 0 or one that does not parse leaves
            // tvResult unchanged.
            mResult = StringUtil.getInt(taskPrj.getResult(), 0);
            resultSelectList.clear();
            resultSelectList.add(new SelectBean(1, "设施农用地", 1 == mResult));
            resultSelectList.add(new SelectBean(2, "临时用地", 2 == mResult));
            resultSelectList.add(new SelectBean(3, "已拆除", 3 == mResult));
            resultSelectList.add(new SelectBean(4, "伪变化", 4 == mResult));
            resultSelectList.add(new SelectBean(5, "其他", 5 == mResult));

            for (SelectBean selectBean : resultSelectList) {
                if (selectBean.isSelect) {
                    tvResult.setText(selectBean.name);
                }
            }
        }

        //table list
        TaskJflzAdapter = new TaskJflzAdapter(lzgdTbList, getActivity());
        // Item clicks from the list are passed on unchanged to the host's ClickFzListener. They
        // are dropped when none is registered.
        TaskJflzAdapter.setOnItemClickListener(new TaskJflzAdapter.ItemClickListener() {
            @Override
            public void onItemClick(TaskJflzFw fw) {
                if (clickFzListener != null) {
                    clickFzListener.onClickFz(fw);
                }
            }
        });
        // A new adapter is created and attached on every initDatas call, including reloads from
        // setOrginGallery.
        lzgdRecyclerview.setAdapter(TaskJflzAdapter);

        if (TaskJflzFw != null) {
            //建设类型
            jslxTv.setText(PubDef.JflzJslx.getStrFromCode(TaskJflzFw.getJslx()));
            //面积
            DecimalFormat format = new DecimalFormat("##0.00");

            // The record's fwmj wins when it is positive and is shown with two decimals and the
            // unit. For example, 12.5 becomes "12.50m²" and 0.004 becomes "0.00m²". Otherwise the
            // project area is used, and only when it parses to a positive number; else the field
            // stays empty.
            fwmjEt.setText("");
            if (TaskJflzFw.getFwmj() > 0) {
                fwmjEt.setText(format.format(TaskJflzFw.getFwmj()) + "m²");
            } else if (taskPrj != null && !TextUtils.isEmpty(taskPrj.getArea())) {
                double prj_mj = StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskPrj.getArea(), "null", ""), 0);
                if (prj_mj > 0){
                    fwmjEt.setText(format.format(prj_mj) + "m²");
                }
            }

            //房屋类别
            fwlbTv.setText(PubDef.JflzFwlb.getStrFromCode(StringUtil.getInt(TaskJflzFw.getFwlb(), 0)));
            // In the yes/no fields of this record, 2 means Yes and every other value, including 0,
            // is shown as No.
            if (2 == TaskJflzFw.getSffpxm()) {
                isfpxm = true;
                sffpxmYesIv.setSelected(true);
                sffpxmNoIv.setSelected(false);
            } else {
                isfpxm = false;
                sffpxmYesIv.setSelected(false);
                sffpxmNoIv.setSelected(true);
            }
            //土地取得方式
            tdqdfsTv.setText(PubDef.JflzTdqdfs.getStrFromCode(StringUtil.getInt(TaskJflzFw.getTdqdfs(), 0)));
            //出售情况
            sfczTv.setText(PubDef.JflzSfcz.getStrFromCode(StringUtil.getInt(TaskJflzFw.getSfcz(), 0)));
            //单位名称
            jsdwmcEt.setText(StringUtil.getStringIgnoreCase(TaskJflzFw.getDwmc(), "null", ""));
            //建设主体性质

            jsdwxzTv.setText(PubDef.LzgdJsztXz.getStrFromCode(StringUtil.getInt(TaskJflzFw.getJszt_xz(), 0)));
            //占用土地面积
            zytdmjEt.setText(StringUtil.getStringIgnoreCase(TaskJflzFw.getQztdmj() + "", "null", ""));
            //占用耕地面积
            zygdmjEt.setText(StringUtil.getStringIgnoreCase(TaskJflzFw.getZygdmj() + "", "null", ""));
            //城乡规划情况
            cxghqkTv.setText(PubDef.JflzCxghqk.getStrFromCode(StringUtil.getInt(TaskJflzFw.getFhcxghqk(), 0)));
            //总体规划情况
            tdghqkTv.setText(PubDef.JflzZtghqk.getStrFromCode(StringUtil.getInt(TaskJflzFw.getFhtdlyztghqk(), 0)));
            //房屋类型
            fwxsTv.setText(PubDef.JflzFwxs.getStrFromCode(StringUtil.getInt(TaskJflzFw.getFwxs(), 0)));
            //建房原因
            jfyyTv.setText(PubDef.JflzJfyy.getStrFromCode(StringUtil.getInt(TaskJflzFw.getJfyy(), 0)));
            //是否本村村民
            tv_sfzbccm.setText(PubDef.JflzSfbccm.getStrFromCode(TaskJflzFw.getJszt_sfbccm()));
            //个人身份
            tv_sf.setText(PubDef.JflzSf.getStrFromCode(StringUtil.getInt(TaskJflzFw.getJszt_zzmm(), 0)));
            // This field passes "0" as the replacement text, where the other area fields pass an
            // empty string. checkChange compares its text against getCgbdqfddzjdmj() + "", so an
            // unedited field must keep the double's string form.
            et_cgbdqgdmj.setText(StringUtil.getStringIgnoreCase(TaskJflzFw.getCgbdqfddzjdmj() + "", "null", "0"));
            //说明
            descEt.setText(TaskJflzFw.getBcsm());
            //签名
            if (TaskJflzFw.getSign() == null || TaskJflzFw.getSign().equals("")) {
                // An empty or null sign shows the placeholder image. Otherwise the Base64 text is
                // decoded to bytes and those bytes are decoded into the bitmap shown in signIv.
                signIv.setImageResource(R.mipmap.sign_view_img);
            }

            if (TaskJflzFw.getSign() != null && !TaskJflzFw.getSign().equals("")) {
                signIv.setImageBitmap(BitmapFactory.decodeByteArray(
                        Base64.decode(TaskJflzFw.getSign()), 0,
                        Base64.decode(TaskJflzFw.getSign()).length));
            }

            if (TaskJflzFw.getSign() != null && !TaskJflzFw.getSign().equals("")) {
                signIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(TaskJflzFw.getSign()), 0, Base64.decode(TaskJflzFw.getSign()).length));
            }
            //开工时间
            try {
                // kgsj is kept as a millisecond stamp string in m_kgsj and shown as yyyy-MM-dd. If
                // it is not a number, the exception is printed and kgsjTv keeps its previous text,
                // while m_kgsj still holds the raw value that checkChange compares against.
                m_kgsj = TaskJflzFw.getKgsj();
                if (!TextUtils.isEmpty(m_kgsj)) {
                    kgsjTv.setText(TimeUtil.stampToDate(Long.parseLong(m_kgsj), sdf));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The sfss pair and isSfss are set together from the record, with 2 meaning Yes, so
            // save writes back the same 2 or 1.
            if (2 == TaskJflzFw.getSfss()) {
                isSfss = true;
                sfssYesIv.setSelected(true);
                sfssNoIv.setSelected(false);
            } else {
                isSfss = false;
                sfssYesIv.setSelected(false);
                sfssNoIv.setSelected(true);
            }
            //是否符合一户一宅政策
            if ("2".equals(TaskJflzFw.getSffhyhyzzc())) {
                isYhyz = true;
                sfyhyzYesIv.setSelected(true);
                sfyhyzNoIv.setSelected(false);
                yhdzyyView.setVisibility(View.GONE);
            } else {
                isYhyz = false;
                sfyhyzYesIv.setSelected(false);
                sfyhyzNoIv.setSelected(true);
                yhdzyyView.setVisibility(View.VISIBLE);

            }

            //项目名称
            xmmcEt.setText(TaskJflzFw.getXmmc());
            //部门名称
            bmmcTv.setText(PubDef.JflzBmmc.getStrFromCode(StringUtil.getInt(TaskJflzFw.getBmmc(), 0)));
            //占用永久基本农田面积
            zyyjjbntmjEt.setText(TaskJflzFw.getZyyjjbntmj() + "");
            //一户多宅原因
            yhdzyyTv.setText(PubDef.JflzYhdzyy.getStrFromCode(TaskJflzFw.getYhdzyy()));
            //占用耕地类型
            zygdlxTv.setText(PubDef.JflzZygdlx.getStrFromCode(TaskJflzFw.getZygdlx()));
            //用地手续情况
            ydsxqkTv.setText(PubDef.JflzYdsx.getStrFromCode(TaskJflzFw.getYdsxqk()));
            //没有合法合规用地手续原因
            myhfhgydsxyyTv.setText(PubDef.JflzMyhfhgydsx.getStrFromCode(TaskJflzFw.getMyhfhgydsxyy()));
            //利用情况
            lyqkTv.setText(PubDef.JflzLyqk.getStrFromCode(StringUtil.getInt(TaskJflzFw.getLyqk(), 0)));
            // The remaining four pairs keep no boolean flag. Their value is only the selection
            // state, which save reads back as 2, 1 or 0.
            if (TaskJflzFw.getFysfsl() == 2){
                fysfslYesIv.setSelected(true);
                fysfslNoIv.setSelected(false);
            }else {
                fysfslYesIv.setSelected(false);
                fysfslNoIv.setSelected(true);
            }

            // bmmcView is shown for Yes here. initJslx later respects this selection for types 2
            // and 3, while type 1 hides it.
            if (TaskJflzFw.getSfsjbmymqyq() == 2){
                sfsjbmymqyqYesIv.setSelected(true);
                sfsjbmymqyqNoIv.setSelected(false);
                bmmcView.setVisibility(View.VISIBLE);
            }else {
                sfsjbmymqyqNoIv.setSelected(true);
                sfsjbmymqyqYesIv.setSelected(false);
                bmmcView.setVisibility(View.GONE);
            }

            if (TaskJflzFw.getYbcncpdscxg() == 2){
                ybcncpdscxgYesIv.setSelected(true);
                ybcncpdscxgNoIv.setSelected(false);
            }else {
                ybcncpdscxgNoIv.setSelected(true);
                ybcncpdscxgYesIv.setSelected(false);
            }

            if (TaskJflzFw.getSfbxzcf() == 2){
                sfbxzcfYesIv.setSelected(true);
                sfbxzcfNoIv.setSelected(false);
            }else {
                sfbxzcfNoIv.setSelected(true);
                sfbxzcfYesIv.setSelected(false);
            }

            //个人姓名
            grxmEt.setText(TaskJflzFw.getGrxm());
            //个人身份证号
            grsfzhEt.setText(TaskJflzFw.getGrsfzh());
            // 建设主体名称
            jsztmcEt.setText(TaskJflzFw.getJsztmc());


            // Runs after every field is filled because, for type 1, it calls initFwlx, which
            // blanks fields that do not belong to the loaded fwxs. For example, with a non-code-2
            // fwxs the personal fields stay but xmmcEt and jsdwmcEt are cleared.
            initJslx(TaskJflzFw.getJslx());

            //退出时用于判断签名是否修改
            originSign = TaskJflzFw.getSign();
        }

        // Both detail sections start collapsed after each load. The toggle labels are not reset
        // here.
        viewJflzJbxx.setVisibility(View.GONE);
        detailGlxx.setVisibility(View.GONE);


    }

    /**
     * Accepts the 18-character form (six digits not starting with 0, a year starting 18, 19, 2 or
     * 3, month, day, three digits, then a digit or X/x) or the 15-character form (six digits,
     * two-digit year, month, day, two digits, then a digit or X/x). Month and day are checked by
     * pattern only, with no calendar check. text must not be null.
     */
    public boolean personIdValidation(String text) {
        String ls_regex = "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$)";
        return text.matches(ls_regex);
    }

    /**
     * Binds every view and attaches the input watchers. lzgdFzView is looked up first because the
     * recycler and the placeholder are found inside it.
     */
    private void initView() {
        lzgdFzView = rootView.findViewById(R.id.view_lzgd_fz);
        lzgdRecyclerview = lzgdFzView.findViewById(R.id.lzgd_recyclerview);
        lzgdRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        ll_fz_none = lzgdFzView.findViewById(R.id.ll_fz_none);
        view_wyjl_qm = rootView.findViewById(R.id.view_wyjl_qm);
        viewResult = rootView.findViewById(R.id.view_result);
        tvResult = rootView.findViewById(R.id.tv_result);


        view_lzgd_main = rootView.findViewById(R.id.view_lzgd_main);

        view_fw_zz_cy_gg = rootView.findViewById(R.id.view_fw_zz_cy_gg);
        view_fw_ssny_lsyd = rootView.findViewById(R.id.view_fw_ssny_lsyd);
        view_zt_zz_cy_gg = rootView.findViewById(R.id.view_zt_zz_cy_gg);

        view_bh = rootView.findViewById(R.id.view_bh);
        // The numbering row is hidden here and nothing in this fragment shows it again.
        view_bh.setVisibility(View.GONE);
        tvFwbh = rootView.findViewById(R.id.tvFwbh);
        tvSjbh = rootView.findViewById(R.id.tvSjbh);
        jslxTv = rootView.findViewById(R.id.tv_jslx);
        fwmjEt = rootView.findViewById(R.id.et_fwmj);
        fwxsTv = rootView.findViewById(R.id.tv_fwxs);
        fwlbTv = rootView.findViewById(R.id.tv_fwlb);

        tdqdfsTv = rootView.findViewById(R.id.tv_tdqdfs);
        kgsjTv = rootView.findViewById(R.id.tv_kgsj);
        sfczTv = rootView.findViewById(R.id.tv_sfcz);
        jfyyTv = rootView.findViewById(R.id.tv_jfyy);
        sfyhyzYesIv = rootView.findViewById(R.id.iv_fwxx_sfyhyz_yes);
        sfyhyzNoIv = rootView.findViewById(R.id.iv_fwxx_sfyhyz_no);


        view_fwxs = rootView.findViewById(R.id.view_fwxs);
        view_fwlb = rootView.findViewById(R.id.view_fwlb);
        view_fwxx_sffhyhyz = rootView.findViewById(R.id.view_sffhyhyz);

        view_jfyy = rootView.findViewById(R.id.view_jfyy);
        sffpxmYesIv = rootView.findViewById(R.id.iv_sffpxm_yes);
        sffpxmNoIv = rootView.findViewById(R.id.iv_sffpxm_no);
        dwmcView = rootView.findViewById(R.id.view_dwmc);
        jsdwmcEt = rootView.findViewById(R.id.et_dwmc);
        jsdwxzTv = rootView.findViewById(R.id.tv_jsdwxz);
        sfbccmView = rootView.findViewById(R.id.view_sfbccm);
        tv_sfzbccm = rootView.findViewById(R.id.tv_sfzbccm);
        sfView = rootView.findViewById(R.id.view_sf);
        tv_sf = rootView.findViewById(R.id.tv_sf);
        view_jsdwxz = rootView.findViewById(R.id.view_jsdwxz);
        cxghqkTv = rootView.findViewById(R.id.tv_cxghqk);
        tdghqkTv = rootView.findViewById(R.id.tv_tdghqk);
        et_cgbdqgdmj = rootView.findViewById(R.id.et_cgbdqgdmj);
        // Keeps at most two digits after the first dot by deleting the character at index+3. For
        // example, "12.345" has its dot at 2 and length 6, so 6-2-1=3 is more than 2 and the "5"
        // is removed, giving "12.34". Editing the Editable inside afterTextChanged calls the
        // watcher again, so a longer pasted tail is trimmed one character per pass. A leading dot
        // (index 0) is not limited.
        et_cgbdqgdmj.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int index = str.indexOf(".");
                if (index > 0) {
                    if (str.length() - index - 1 > 2) {
                        s.delete(index + 3, index + 4);
                    }
                }
            }
        });
        view_cgbdqgdmj = rootView.findViewById(R.id.view_cgbdqgdmj);
        zytdmjEt = rootView.findViewById(R.id.et_zytdmj);
        zygdmjEt = rootView.findViewById(R.id.et_zygdmj);

        sfssYesIv = rootView.findViewById(R.id.iv_sfss_yes);
        sfssNoIv = rootView.findViewById(R.id.iv_sfss_no);
        descEt = rootView.findViewById(R.id.et_desc1);
        signIv = rootView.findViewById(R.id.sign_img1);

        xmmcView = rootView.findViewById(R.id.view_xmmc);
        jsztmcView = rootView.findViewById(R.id.view_jsztmc);
        zzJsztView = rootView.findViewById(R.id.view_zz_jszt);
        tvJsztLeft = rootView.findViewById(R.id.tv_jszt_left);
        sffpxmView = rootView.findViewById(R.id.view_sffpxm);
        sfymqyqView = rootView.findViewById(R.id.view_sfymqyq);
        bmmcView = rootView.findViewById(R.id.view_bmmc);
        sfyncpxgView = rootView.findViewById(R.id.view_sfyncpxg);
        lyqkView = rootView.findViewById(R.id.view_lyqk);

        sfcsView = rootView.findViewById(R.id.view_sfcs);
        yhdzyyView = rootView.findViewById(R.id.view_yhdzyy);
        grsfzhView = rootView.findViewById(R.id.view_grsfzh);
        mark_grxm = rootView.findViewById(R.id.mark_grxm);

        tvJbxx = rootView.findViewById(R.id.tv_jbxx);
        viewJflzJbxx = rootView.findViewById(R.id.view_jflz_jbxx);

        xmmcEt = rootView.findViewById(R.id.et_xmmc);
        jsztmcEt = rootView.findViewById(R.id.et_jsztmc);
        grxmView = rootView.findViewById(R.id.view_grxm);
        grxmEt = rootView.findViewById(R.id.et_grxm);
        grsfzhEt = rootView.findViewById(R.id.et_grsfzh);
        sfsjbmymqyqYesIv = rootView.findViewById(R.id.iv_sfymqyq_yes);
        sfsjbmymqyqNoIv = rootView.findViewById(R.id.iv_sfymqyq_no);
        bmmcTv = rootView.findViewById(R.id.tv_bmmc);
        ybcncpdscxgYesIv = rootView.findViewById(R.id.iv_sfyncpxg_yes);
        ybcncpdscxgNoIv = rootView.findViewById(R.id.iv_sfyncpxg_no);
        lyqkTv = rootView.findViewById(R.id.tv_lyqk);
        glxxTv = rootView.findViewById(R.id.tv_glxx);
        detailGlxx = rootView.findViewById(R.id.view_jflz_glxx);
        yhdzyyTv = rootView.findViewById(R.id.tv_yhdzyy);
        zyyjjbntmjEt = rootView.findViewById(R.id.et_zyyjjbntmj);
        // Same two-decimal limit as the other area fields. For example, "0.129" becomes "0.12",
        // and text that starts with "." is left alone.
        zyyjjbntmjEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int index = str.indexOf(".");
                if (index > 0) {
                    if (str.length() - index - 1 > 2) {
                        s.delete(index + 3, index + 4);
                    }
                }
            }
        });
        zygdlxTv = rootView.findViewById(R.id.tv_zygdlx);
        ydsxqkTv = rootView.findViewById(R.id.tv_ydsxqk);
        myhfhgydsxyyTv = rootView.findViewById(R.id.tv_myhfhgydsxyy);
        sfbxzcfYesIv = rootView.findViewById(R.id.iv_sfbxzcf_yes);
        sfbxzcfNoIv = rootView.findViewById(R.id.iv_sfbxzcf_no);
        fysfslYesIv = rootView.findViewById(R.id.iv_fysfsl_yes);
        fysfslNoIv = rootView.findViewById(R.id.iv_fysfsl_no);
        qtTv = rootView.findViewById(R.id.tv_qt);

        fzQtView = rootView.findViewById(R.id.fz2_qt_view);
        // The alternate other-info block is hidden here and nothing else in this fragment shows
        // it.
        fzQtView.setVisibility(View.GONE);
        qtView = rootView.findViewById(R.id.qt_view);

        jbxxTileView = rootView.findViewById(R.id.fz2_jbxx_title_view);
        glxxTitleView = rootView.findViewById(R.id.fz2_glxx_title_view);
        qtTilteView = rootView.findViewById(R.id.fz2_qt_title_view);

        divider_jbxx = rootView.findViewById(R.id.divider_jbxx);
        divider_glxx = rootView.findViewById(R.id.divider_glxx);
        divider_qt = rootView.findViewById(R.id.divider_qt);

        // zytdmj and zygdmj share the same two-decimal limit, and their focus listeners below
        // compare the two values.
        zytdmjEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int index = str.indexOf(".");
                if (index > 0) {
                    if (str.length() - index - 1 > 2) {
                        s.delete(index + 3, index + 4);
                    }
                }
            }
        });
        zygdmjEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int index = str.indexOf(".");
                if (index > 0) {
                    if (str.length() - index - 1 > 2) {
                        s.delete(index + 3, index + 4);
                    }
                }
            }
        });
        // When either area field loses focus and zytdmj is less than zygdmj, a toast is shown. The
        // text is not changed. An empty zygdmj counts as 0; for example, zytdmj "5" with zygdmj
        // "8" warns because 5 < 8. save separately skips storing both areas in that case.
        zytdmjEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (zytdmjEt.getText() != null && !TextUtils.isEmpty(zytdmjEt.getText().toString()) && StringUtil.getDouble(zytdmjEt.getText().toString(), 0) < (zygdmjEt.getText() != null && !TextUtils.isEmpty(zygdmjEt.getText().toString()) ? StringUtil.getDouble(zygdmjEt.getText().toString(), 0) : 0)) {
                        ToastUtil.showMsgInCenterLong(getActivity(), "总占地面积要大于占用耕地面积");
                    }
                }
            }
        });
        zygdmjEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (zygdmjEt.getText() != null && !TextUtils.isEmpty(zygdmjEt.getText().toString())) {
                        double value = StringUtil.getDouble(zygdmjEt.getText().toString(), 0);
                        if (zytdmjEt.getText() != null && !TextUtils.isEmpty(zytdmjEt.getText().toString()) && StringUtil.getDouble(zytdmjEt.getText().toString(), 0) < value) {
                            ToastUtil.showMsgInCenterLong(getActivity(), "总占地面积要大于占用耕地面积");
                        }
                    }
                }
            }
        });
        // The warning fires only when the length is exactly 50. This watcher does not shorten the
        // text.
        grxmEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 50) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "个人姓名最多输入50字");
                }
            }
        });
        // Typing is limited to digits and X/x, and the filter below caps the length at 18.
        // setFilters replaces any filters set earlier on this field.
        grsfzhEt.setKeyListener(DigitsKeyListener.getInstance("1234567890Xx"));
        // An invalid non-empty ID only produces a toast when focus leaves. The text stays, and
        // save and checkChange apply their own validity rule.
        grsfzhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (grsfzhEt.getText() != null && !TextUtils.isEmpty(grsfzhEt.getText().toString())) {
                        if (!personIdValidation(grsfzhEt.getText().toString())) {
                            Toast.makeText(getActivity(), "请输入正确的身份证号码!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        InputFilter[] filters = {new InputFilter.LengthFilter(18)};
        grsfzhEt.setFilters(filters);
        // The unit name, project name and subject name watchers below warn only at exactly 255
        // characters and do not truncate.
        jsdwmcEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 255) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "单位名称最多输入255字");
                }
            }
        });
        xmmcEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 255) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "项目名称最多输入255字");
                }
            }
        });
        jsztmcEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 255) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "建设主体名称最多输入255字");
                }
            }
        });


        // The keyboard counts as shown when the hidden strip at the bottom is more than a third of
        // the root height. For example, a root height of 1920 and a visible bottom of 1100 give
        // 820, which is more than 640, so it is shown. The result is reported on every layout pass
        // to onKeyBoardLister if one is set.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.bottom;
                boolean isKeyboardShowing = false;
                if (heightDifference > screenHeight / 3) {
                    //如果键盘弹出
                    isKeyboardShowing = true;
                } else {
                    //如果键盘没弹出
                    isKeyboardShowing = false;
                }
                if (onKeyBoardLister != null) onKeyBoardLister.showBaord(isKeyboardShowing);
            }
        };
        // The listener is attached to descEt's tree observer and removed in onDestroyView.
        descEt.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        setEditTextFocusChange();
    }

    /**
     * Assigned in initView. It is kept as a field so onDestroyView can remove the same instance it
     * added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    @Override
    public void onDestroyView() {
        // The listener is removed before super.onDestroyView so it cannot run getActivity()
        // against a view being torn down.
        if (descEt != null && globalLayoutListener != null) {
            descEt.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        super.onDestroyView();
    }



    /**
     * Compares each form value with the record and returns true at the first difference, otherwise
     * false. Codes are compared as strings after mapping the display text through PubDef. As a
     * side effect, record yes/no fields that hold 0 are set to 1 before being compared, so running
     * this changes TaskJflzFw.
     */
    @Override
    public boolean checkChange() {
        if (TaskJflzFw.getJslx() != PubDef.JflzJslx.getCodeFromStr(jslxTv.getText().toString().trim())) {
            return true;
        }
        if (!descEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getBcsm(), "null", ""))) {
            return true;
        }
        // A signature counts as changed only when a non-empty new one came back from the signature
        // screen and differs from the one loaded by initDatas.
        if (!TextUtils.isEmpty(newSign) && !newSign.equals(originSign)) {
            return true;
        }
        //开工时间
        try {
            // The shown date is turned back into a stamp string with the yyyy-MM-dd pattern and
            // compared with m_kgsj as text. An empty field is never reported as a change, and a
            // parse failure is printed and skipped.
            if (!TextUtils.isEmpty(kgsjTv.getText().toString().trim())) {
                String newKgsj = TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd");
                if (!newKgsj.equals(m_kgsj)) {
                    return true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (!jsdwmcEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getDwmc(), "null", ""))) {
            return true;
        }
        if (!PubDef.LzgdJsztXz.getCodeFromStr(jsdwxzTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getJszt_xz(), "null", "0"))) {
            return true;
        }
        if (!PubDef.JflzFwlb.getCodeFromStr(fwlbTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getFwlb(), "null", "0"))){
            return true;
        }
        if (!PubDef.JflzFwxs.getCodeFromStr(fwxsTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getFwxs(), "null", ""))) {
            return true;
        }
        if (!PubDef.JflzJfyy.getCodeFromStr(jfyyTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getJfyy(), "null", "0"))) {
            return true;
        }
        // This mirrors save. When the row is visible, the expected stored value is "2" for Yes and
        // "1" for No, with "1" as the null fallback. When it is hidden, the expected value is "0".
        if (view_fwxx_sffhyhyz.getVisibility() == View.VISIBLE){
            String sfyhyz = isYhyz ? "2" : "1";
            if (!sfyhyz.equals(StringUtil.getString(TaskJflzFw.getSffhyhyzzc(), "null", "1"))){
                return true;
            }
        }else {
            if (!"0".equals(StringUtil.getString(TaskJflzFw.getSffhyhyzzc(), "null", "0"))){
                return true;
            }
        }

        if (!PubDef.JflzSfbccm.getCodeFromStr(tv_sfzbccm.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getJszt_sfbccm() + "", "null", "0"))) {
            return true;
        }

        if (!PubDef.JflzSf.getCodeFromStr(tv_sf.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getJszt_zzmm(), "null", "0"))) {
            return true;
        }
        // The text must equal Java's string form of the stored double. For example, a stored 5.0
        // against typed "5" counts as a change.
        if (!et_cgbdqgdmj.getText().toString().trim().equals(TaskJflzFw.getCgbdqfddzjdmj() + "")) {
            return true;
        }
        // Stored 0 is normalised to 1 (No) before comparing, because the form shows 0 as No.
        if (TaskJflzFw.getSffpxm() == 0){
            TaskJflzFw.setSffpxm(1);
        }
        if ((isfpxm ? 2 : 1) != TaskJflzFw.getSffpxm()) {
            return true;
        }
        if (!PubDef.JflzTdqdfs.getCodeFromStr(tdqdfsTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getTdqdfs(), "null", "0"))) {
            return true;
        }
        if (!PubDef.JflzSfcz.getCodeFromStr(sfczTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getSfcz(), "null", ""))) {
            return true;
        }
        if (!zytdmjEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getQztdmj() + "", "null", ""))) {
            return true;
        }
        if (!zygdmjEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getZygdmj() + "", "null", ""))) {
            return true;
        }
        if (!PubDef.JflzCxghqk.getCodeFromStr(cxghqkTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getFhcxghqk(), "null", "0"))) {
            return true;
        }
        if (!PubDef.JflzZtghqk.getCodeFromStr(tdghqkTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getFhtdlyztghqk(), "null", ""))) {
            return true;
        }
        if (!PubDef.JflzCxghqk.getCodeFromStr(cxghqkTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getFhcxghqk(), "null", "0"))) {
            return true;
        }

        // Same normalisation as for sffpxm: 0 in the record becomes 1 so that an untouched No
        // selection does not count as a change.
        if (TaskJflzFw.getSfss() == 0){
            TaskJflzFw.setSfss(1);
        }
        if ((isSfss ? 2 : 1) != TaskJflzFw.getSfss()) {
            return true;
        }

        // The result is compared only when a project is present, using the same fallback 0 that
        // initDatas used.
        if (taskPrj != null && mResult != StringUtil.getInt(taskPrj.getResult(), 0)) {
            return true;
        }
        //项目名称
        if (!xmmcEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getXmmc() + "", "null", ""))) {
            return true;
        }
        //部门名称
        if (!PubDef.JflzBmmc.getCodeFromStr(bmmcTv.getText().toString()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getBmmc(), "null", "0"))) {
            return true;
        }
        //占用永久基本农田面积
        if (!zyyjjbntmjEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getZyyjjbntmj() + "", "null", ""))) {
            return true;
        }
        //一户多宅原因
        if (StringUtil.getInt(PubDef.JflzYhdzyy.getCodeFromStr(yhdzyyTv.getText().toString().trim()), 0) != TaskJflzFw.getYhdzyy()) {
            return true;
        }
        //占用耕地类型
        if (StringUtil.getInt(PubDef.JflzZygdlx.getCodeFromStr(zygdlxTv.getText().toString()), 0) != TaskJflzFw.getZygdlx()) {
            return true;
        }

        //用地手续情况
        if (StringUtil.getInt(PubDef.JflzYdsx.getCodeFromStr(ydsxqkTv.getText().toString()), 0) != TaskJflzFw.getYdsxqk()) {
            return true;
        }
        //没有合法合规用地手续原因
        if (StringUtil.getInt(PubDef.JflzMyhfhgydsx.getCodeFromStr(myhfhgydsxyyTv.getText().toString()), 0) != TaskJflzFw.getMyhfhgydsxyy()) {
            return true;
        }
        //利用情况
        if (!PubDef.JflzLyqk.getCodeFromStr(lyqkTv.getText().toString()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getLyqk(), "null", "0"))) {
            return true;
        }
        // After normalising 0 to 1, a difference is reported only when a button is selected and
        // disagrees. With neither button selected, these pairs never report a change.
        if (TaskJflzFw.getFysfsl() == 0){
            TaskJflzFw.setFysfsl(1);
        }
        if ((fysfslYesIv.isSelected() && TaskJflzFw.getFysfsl() != 2) || (fysfslNoIv.isSelected() && TaskJflzFw.getFysfsl() != 1)){
            return true;
        }

        if (TaskJflzFw.getSfsjbmymqyq() == 0){
            TaskJflzFw.setSfsjbmymqyq(1);
        }
        if ((sfsjbmymqyqYesIv.isSelected() && TaskJflzFw.getSfsjbmymqyq() != 2) || (sfsjbmymqyqNoIv.isSelected() && TaskJflzFw.getSfsjbmymqyq() != 1)){
            return true;
        }
        if (TaskJflzFw.getYbcncpdscxg() == 0){
            TaskJflzFw.setYbcncpdscxg(1);
        }
        if ((ybcncpdscxgYesIv.isSelected() && TaskJflzFw.getYbcncpdscxg() != 2) || (ybcncpdscxgNoIv.isSelected() && TaskJflzFw.getYbcncpdscxg() != 1)){
            return true;
        }
        if (TaskJflzFw.getSfbxzcf() == 0){
            TaskJflzFw.setSfbxzcf(1);
        }

        if ((sfbxzcfYesIv.isSelected() && TaskJflzFw.getSfbxzcf() != 2) || (sfbxzcfNoIv.isSelected() && TaskJflzFw.getSfbxzcf() != 1)){
            return true;
        }
        //个人姓名
        if (!grxmEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getGrxm() + "", "null", ""))) {
            return true;
        }
        //个人身份证号
        if (!grsfzhEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getGrsfzh() + "", "null", ""))) {
            // A changed ID counts only when the new text is a valid ID or empty. This matches
            // save, which stores the value under the same condition, so an invalid edit is neither
            // saved nor reported.
            String grsfzh = grsfzhEt.getText().toString();
            if (personIdValidation(grsfzh) || TextUtils.isEmpty(grsfzh)) {
                return true;
            }
        }
        //建设主体名称
        if (!jsztmcEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getJsztmc() + "", "null", ""))) {
            return true;
        }
        return false;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        // Always reports no change for this check.
        return false;
    }

    /**
     * Copies the form into the given gallery only when it is a TaskJflzFw; any other type is left
     * untouched. It returns true in every case, so callers cannot use the result to detect a
     * refused or partial save.
     */
    @Override
    public boolean save(Gallery gallery) {
        if (gallery instanceof TaskJflzFw) {
            TaskJflzFw GalleryResCustom = (TaskJflzFw) gallery;
            GalleryResCustom.setBcsm(descEt.getText().toString().trim());
            GalleryResCustom.setJslx(PubDef.JflzJslx.getCodeFromStr(jslxTv.getText().toString().trim()));
            GalleryResCustom.setFwxs(PubDef.JflzFwxs.getCodeFromStr(fwxsTv.getText().toString().trim()));

            GalleryResCustom.setFwlb(PubDef.JflzFwlb.getCodeFromStr(fwlbTv.getText().toString().trim()));

            GalleryResCustom.setJfyy(PubDef.JflzJfyy.getCodeFromStr(jfyyTv.getText().toString().trim()));

            // The visible-row rule matches checkChange: "2" or "1" from isYhyz when the row is
            // shown, and "0" when it is hidden.
            if (view_fwxx_sffhyhyz.getVisibility() == View.VISIBLE){
                String str;
                if (isYhyz){
                    str = "2";
                }else {
                    str = "1";
                }
                GalleryResCustom.setSffhyhyzzc(str);
            }else {
                GalleryResCustom.setSffhyhyzzc("0");
            }

            GalleryResCustom.setDwmc(jsdwmcEt.getText().toString().trim());
            GalleryResCustom.setJszt_xz(PubDef.LzgdJsztXz.getCodeFromStr(jsdwxzTv.getText().toString().trim()));

            GalleryResCustom.setJszt_sfbccm(StringUtil.getInt(PubDef.JflzSfbccm.getCodeFromStr(tv_sfzbccm.getText().toString().trim()), 0));
            GalleryResCustom.setJszt_zzmm(PubDef.JflzSf.getCodeFromStr(tv_sf.getText().toString().trim()));
            //数值型
            GalleryResCustom.setCgbdqfddzjdmj(StringUtil.getDouble(et_cgbdqgdmj.getText().toString().trim(), 0));


            GalleryResCustom.setSffpxm(isfpxm ? 2 : 1);
            GalleryResCustom.setTdqdfs(PubDef.JflzTdqdfs.getCodeFromStr(tdqdfsTv.getText().toString().trim()));
            // The sign is written only when the signature screen returned one since the last load.
            // Otherwise the target keeps its own value.
            if (newSign != null) {
                GalleryResCustom.setSign(newSign);
            }
            try {
                // An empty date leaves kgsj unchanged. A date that does not parse is printed and
                // also leaves it unchanged.
                if (!TextUtils.isEmpty(kgsjTv.getText().toString().trim())) {
                    String kgsj = TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd");
                    GalleryResCustom.setKgsj(kgsj);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            GalleryResCustom.setSfcz(PubDef.JflzSfcz.getCodeFromStr(sfczTv.getText().toString().trim()));
            double value_zytd = StringUtil.getDouble(zytdmjEt.getText().toString().trim(), 0);
            double value_zygd = StringUtil.getDouble(zygdmjEt.getText().toString().trim(), 0);
            // Both areas are stored only when zytdmj is at least zygdmj. For example, 10 and 4 are
            // saved, while 3 and 4 leave both old values in place. Empty text counts as 0.
            if (value_zytd >= value_zygd) {
                GalleryResCustom.setQztdmj(value_zytd);
                GalleryResCustom.setZygdmj(value_zygd);
            }
            GalleryResCustom.setFhcxghqk(PubDef.JflzCxghqk.getCodeFromStr(cxghqkTv.getText().toString().trim()));
            GalleryResCustom.setFhtdlyztghqk(PubDef.JflzZtghqk.getCodeFromStr(tdghqkTv.getText().toString().trim()));


            GalleryResCustom.setSfss(isSfss ? 2 : 1);
            //项目名称
            GalleryResCustom.setXmmc(StringUtil.getString(xmmcEt.getText().toString(), ""));
            //部门名称
            GalleryResCustom.setBmmc(PubDef.JflzBmmc.getCodeFromStr(bmmcTv.getText().toString()));
            //占用永久基本农田面积
            GalleryResCustom.setZyyjjbntmj(StringUtil.getDouble(zyyjjbntmjEt.getText().toString(), 0));
            //一户多宅原因
            GalleryResCustom.setYhdzyy(StringUtil.getInt(PubDef.JflzYhdzyy.getCodeFromStr(yhdzyyTv.getText().toString()), 0));
            //占用耕地类型
            GalleryResCustom.setZygdlx(StringUtil.getInt(PubDef.JflzZygdlx.getCodeFromStr(zygdlxTv.getText().toString()), 0));
            //用地手续情况
            GalleryResCustom.setYdsxqk(StringUtil.getInt(PubDef.JflzYdsx.getCodeFromStr(ydsxqkTv.getText().toString()), 0));
            //没有合法合规用地手续原因
            GalleryResCustom.setMyhfhgydsxyy(StringUtil.getInt(PubDef.JflzMyhfhgydsx.getCodeFromStr(myhfhgydsxyyTv.getText().toString()), 0));
            // Pairs without a flag are saved as 2 for Yes, 1 for No and 0 when neither button is
            // selected.
            GalleryResCustom.setFysfsl(fysfslYesIv.isSelected() ? 2 : fysfslNoIv.isSelected() ? 1 : 0);

            GalleryResCustom.setSfsjbmymqyq(sfsjbmymqyqYesIv.isSelected() ? 2 : sfsjbmymqyqNoIv.isSelected() ? 1 : 0);
            //利用情况
            GalleryResCustom.setLyqk(StringUtil.getString(PubDef.JflzLyqk.getCodeFromStr(lyqkTv.getText().toString()), "0"));
            GalleryResCustom.setYbcncpdscxg(ybcncpdscxgYesIv.isSelected() ? 2 : ybcncpdscxgNoIv.isSelected() ? 1 : 0);
            GalleryResCustom.setSfbxzcf(sfbxzcfYesIv.isSelected() ? 2 : sfbxzcfNoIv.isSelected() ? 1 : 0);
            //个人姓名
            GalleryResCustom.setGrxm(StringUtil.getString(grxmEt.getText().toString(), ""));
            //个人身份证号
            if (grsfzhEt != null) {
                String grsfzh = grsfzhEt.getText().toString();
                if (personIdValidation(grsfzh) || TextUtils.isEmpty(grsfzh)) {
                    GalleryResCustom.setGrsfzh(grsfzh);
                }
            }
            GalleryResCustom.setJsztmc(StringUtil.getString(jsztmcEt.getText().toString(), ""));




        }
        return true;
    }

    @Override
    public void addAudio(Media media) {

    }

    /**
     * The host's listener receives the keyboard state computed in the global layout listener from
     * initView.
     */
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Applies the same list/form switch as the mpjg 1 branch of initDatas. It also hides the
     * result row, and shows qtView unless the record's jslx is 0. TaskJflzFw and lzgdTbList must
     * be non-null.
     */
    public void setFz(boolean is) {
        if (is) {
            lzgdFzView.setVisibility(View.VISIBLE);
            view_lzgd_main.setVisibility(View.GONE);
            if (lzgdTbList.size() > 0){
                lzgdRecyclerview.setVisibility(View.VISIBLE);
                ll_fz_none.setVisibility(View.GONE);
            }else {
                lzgdRecyclerview.setVisibility(View.GONE);
                ll_fz_none.setVisibility(View.VISIBLE);
            }
            view_wyjl_qm.setVisibility(View.GONE);
        } else {
            lzgdFzView.setVisibility(View.GONE);
            view_lzgd_main.setVisibility(View.VISIBLE);
            view_wyjl_qm.setVisibility(View.VISIBLE);
        }
            viewResult.setVisibility(View.GONE);
         // Type 0 hides the other-info block; any other type code shows it, whatever initJslx
         // chose earlier.
         if (TaskJflzFw.getJslx() == 0) {
             qtView.setVisibility(View.GONE);
         } else {
             qtView.setVisibility(View.VISIBLE);
         }

    }

    /**
     * Call this after the host changes the list it passed in. The adapter is told to redraw and
     * the recycler/placeholder choice is redone from the list's current size.
     */
    public void refreshLzgdTbList() {
        if (TaskJflzAdapter != null) {
            TaskJflzAdapter.notifyDataSetChanged();
        }
        if (lzgdTbList.size() > 0){
            lzgdRecyclerview.setVisibility(View.VISIBLE);
            ll_fz_none.setVisibility(View.GONE);
        }else {
            lzgdRecyclerview.setVisibility(View.GONE);
            ll_fz_none.setVisibility(View.VISIBLE);
        }

    }



    /**
     * Implemented by the host to react when an entry in the list block is tapped. The tapped
     * record is passed as is.
     */
    public interface ClickFzListener {
        public void onClickFz(TaskJflzFw fw);
    }

    public void setClickFzListener(ClickFzListener clickFzListener) {
        this.clickFzListener = clickFzListener;
    }


    //设置面积
    public void setMj(String mjStr) {
        // The text is appended with the unit and no number formatting. For example, "12.3" shows
        // as "12.3m²", unlike the two-decimal form initDatas uses. Empty input leaves the field as
        // it was.
        if (!TextUtils.isEmpty(mjStr)) {
            fwmjEt.setText(StringUtil.getStringIgnoreCase(mjStr, "null", "") + "m²");
        }
    }

    /**
     * true switches to the layout chosen by the project's sffz through setFz, so taskPrj must be
     * non-null. false gives the mpjg 2 layout with the signature, the other-info block and the
     * result row visible.
     */
    public void setMpjg(boolean mpjg) {
        if (mpjg) {
            setFz(taskPrj.getSffz() == 1);
        } else {
            lzgdFzView.setVisibility(View.GONE);
            view_lzgd_main.setVisibility(View.GONE);
            view_wyjl_qm.setVisibility(View.VISIBLE);
            qtView.setVisibility(View.VISIBLE);
            viewResult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One choice for the result picker. isSelect is set only while initDatas builds the list and
     * is used there to find the name to show.
     */
    public class SelectBean {
        public int id;
        public String name;
        public boolean isSelect;

        public SelectBean(int id, String name, boolean isSelect) {
            this.id = id;
            this.name = name;
            this.isSelect = isSelect;
        }
    }

    /**
     * A yyyy-MM-dd formatter using the default locale, shared by every instance, used to show kgsj
     * in initDatas.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.getDefault());

    /**
     * Set from the record in initDatas and compared with newSign in checkChange.
     */
    private String originSign;//原始签名
    /**
     * Filled by onActivityResult and cleared by setOrginGallery. save writes it into the target
     * only when it is non-null.
     */
    private String newSign;//新签名
    /**
     * The raw kgsj stamp string from the loaded record. checkChange compares the re-parsed date
     * text against it.
     */
    private String m_kgsj;
    public static final String  ACTIVITY_SIGN_ACTIION = "com.leader.sign_result_JFLZWyxxFragment";
    /**
     * Request code matched in onActivityResult to recognise the signature screen's result.
     */
    public final int REQUEST_SIGN = 1;



    /**
     * Resets the form before a new jslx is applied. Pickers, inputs and description go blank and
     * every Yes/No pair goes to No. bmmcView is hidden because its toggle is now No.
     */
    private void clearData() {
        fwlbTv.setText("");
        isfpxm = false;

        sffpxmYesIv.setSelected(false);
        sffpxmNoIv.setSelected(true);

        tdqdfsTv.setText("");
        sfczTv.setText("");
        jsdwmcEt.setText("");
        jsdwxzTv.setText("");

        zytdmjEt.setText("");
        zygdmjEt.setText("");

        cxghqkTv.setText("");
        tdghqkTv.setText("");

        fwxsTv.setText("");
        sfyhyzYesIv.setSelected(false);
        sfyhyzNoIv.setSelected(true);
        jfyyTv.setText("");


        // This field is reset to the display name of code 1 instead of blank, so after a type
        // switch save stores code 1 for it.
        tv_sfzbccm.setText(PubDef.JflzSfbccm.getStrFromCode(1));
        tv_sf.setText("");
        et_cgbdqgdmj.setText("");


        descEt.setText("");

        // Only the image is reset. newSign and the record's sign are not touched, so a signature
        // captured earlier is still saved.
        signIv.setImageResource(R.mipmap.sign_view_img);

        kgsjTv.setText("");

        isSfss = false;
        sfssYesIv.setSelected(false);
        sfssNoIv.setSelected(true);

        isYhyz = false;
        sfyhyzYesIv.setSelected(false);
        sfyhyzNoIv.setSelected(true);


        xmmcEt.setText("");
        bmmcTv.setText("");
        zyyjjbntmjEt.setText("");
        yhdzyyTv.setText("");
        zygdlxTv.setText("");
        ydsxqkTv.setText("");
        myhfhgydsxyyTv.setText("");
        lyqkTv.setText("");
        fysfslNoIv.setSelected(true);
        fysfslYesIv.setSelected(false);

        sfsjbmymqyqNoIv.setSelected(true);
        sfsjbmymqyqYesIv.setSelected(false);


        bmmcView.setVisibility(View.GONE);


        ybcncpdscxgNoIv.setSelected(true);
        ybcncpdscxgYesIv.setSelected(false);

        sfbxzcfNoIv.setSelected(true);
        sfbxzcfYesIv.setSelected(false);



        grxmEt.setText("");
        grsfzhEt.setText("");
        jsztmcEt.setText("");

    }

    /**
     * On a successful return from the signature screen, the Base64 text is kept in newSign and
     * also written straight into the record. It is decoded for the preview only when signIv
     * exists. A missing data intent is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SIGN) {
            if (data != null) {
                newSign = data.getStringExtra("sign");
                if(TaskJflzFw != null) {
                    TaskJflzFw.setSign(newSign);
                    if(signIv != null)
                        signIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(newSign), 0, Base64.decode(newSign).length));
                }
            }
        }
    }
    /**
     * Replaces the record with the given one and clears newSign so a previous signature does not
     * carry over. It then reloads every view through initDatas, which requires onCreateView to
     * have run. Null and non-TaskJflzFw galleries are ignored.
     */
    @Override
    public void setOrginGallery(Gallery gallery) {
        if(gallery == null) return;
        if(gallery instanceof TaskJflzFw) {
            TaskJflzFw = (TaskJflzFw)gallery;
            newSign = null;

            initDatas();
        }
    }

}
