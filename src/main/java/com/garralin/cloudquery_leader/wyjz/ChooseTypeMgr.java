/*
 * Shows a full-screen picker for a mission attribute chosen by an integer type code, and hands the
 * picked codes back to the mission detail screen. set() fills either a two-level expandable
 * land-type list (types 1, 6 and 7) or a flat list (other types) from hard-coded codes,
 * pre-checking entries found in the previous selection string. Multi-select lists return their
 * codes, joined by the separator, when the finish button is tapped. Single-select lists return on
 * the first row tapped. Either way the layout is destroyed and the result goes to setChooseResult
 * with the type. set() touches views created by initUI, so the layout must be shown before set()
 * is called.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.wyjz.adapter.LandTypeAdapter;
import com.garralin.cloudquery_leader.wyjz.bean.ChooseType;

import java.util.ArrayList;
import java.util.List;

public class ChooseTypeMgr extends BaseUIMgr {

    private static final String TAG = "ChooseTypeMgr";
    /**
     * Label of the extra row added to single-select lists. Picking it returns an empty result, and
     * it starts checked when no previous selection was given.
     */
    private static final String STR_NONE = "无";

    private ViewGroup mChooseTypeLayout;
    private TextView tv_finish;
    private ImageView iv_back;
    private TextView tv_title;
    private ExpandableListView land_type_elv;
    private ListView cause_lv;
    /**
     * Type code passed to set(). It selects which list is built and which mode is used, and it is
     * sent back with the result.
     */
    private int mType;
    private List<PubDef.SdlxDef> landList;
    /**
     * Result buffer shared by both finish handlers and the single-select tap handler. set()
     * empties it, so each session starts from nothing.
     */
    private StringBuffer mResultStr = new StringBuffer();
    /**
     * Previous selection as passed to set(). It is used to pre-check entries and, when empty, to
     * pre-check the 无 row.
     */
    private String mSelStr;
    /**
     * Separator used both to split the previous selection and to join the result. When null, codes
     * are joined with nothing between them.
     */
    private String mSplitStr;
    /**
     * Rows of the flat list. For single-select types the 无 row is appended after the coded rows.
     */
    private List<PubDef.ChooseEntity> causeList = new ArrayList<>();
    /**
     * Codes parallel to causeList, so row i returns mJcList.get(i). set() rebuilds it for types 3,
     * 4, 5, 8 and 9.
     */
    private List<String> mJcList = new ArrayList<>();

    public ChooseTypeMgr(Context context, ViewGroup parent, UIManager uiMgr) {
        super(context, parent, uiMgr);
    }

    @Override
    public void showLayout() {
        super.showLayout();

        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Reached when returning to this screen from the stack. It re-adds the layout without
        // calling the base show step.
        addLayout();
    }

    private void initUI() {
        // Inflated without a parent. addLayout attaches it to the container with full-size params.
        mChooseTypeLayout = (ViewGroup) mInflater.inflate(R.layout.landtype_cause, null);
        tv_finish = mChooseTypeLayout.findViewById(R.id.tv_finish);
        iv_back = mChooseTypeLayout.findViewById(R.id.iv_back);
        tv_title = mChooseTypeLayout.findViewById(R.id.tv_title);
        land_type_elv = mChooseTypeLayout.findViewById(R.id.land_type_elv);
        cause_lv = mChooseTypeLayout.findViewById(R.id.cause_lv);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
    }

    @Override
    public void backBtnClick() {
        // Removes the layout and drops the reference before the base back handling, so the next
        // show inflates fresh views.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    protected boolean isVisible() {
        if (mChooseTypeLayout != null && mChooseTypeLayout.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void addLayout() {
        // Inflates only on first use or after destroyLayout cleared the reference. If the layout
        // is still in the container, it is just made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mChooseTypeLayout)) {
            if (mChooseTypeLayout == null) {
                initUI();
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mChooseTypeLayout, params);
        } else {
            mChooseTypeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hiddenLayout() {
        if (mChooseTypeLayout != null) {
            // Hiding keeps the view in the container, so addLayout can show it again without
            // rebuilding it.
            mChooseTypeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyLayout() {
        if (mChooseTypeLayout != null) {
            mUiContainer.removeView(mChooseTypeLayout);
            // Clearing the field makes the next addLayout call initUI again.
            mChooseTypeLayout = null;
        }
    }

    public void set(int type, String str, String splitStr) {
        // Clears any result left from an earlier session, since the handlers below only ever
        // append.
        mResultStr.setLength(0);
        mType = type;
        mSelStr = str;
        mSplitStr = splitStr;
        List<String> arr = new ArrayList<>();
        // Splits the previous selection into codes for pre-checking. String.split treats the
        // separator as a regular expression: set(3, "PY,QT", ",") gives [PY, QT]. An empty
        // separator keeps the whole string as one code, and an empty selection leaves the list
        // empty.
        if (!TextUtils.isEmpty(mSelStr)) {
            if (!TextUtils.isEmpty(mSplitStr)) {
                String[] split = mSelStr.split(mSplitStr);
                for (int i = 0; i < split.length; i++) {
                    arr.add(split[i]);
                }
            } else {
                arr.add(mSelStr);
            }
        }
        // Types 1, 6 and 7 use the expandable list with a finish button. Types 1 and 6 share
        // twelve groups built from SdlxDef(1) to SdlxDef(12). Type 7 uses the fixed annotation
        // groups below.
        if (mType == 1 || mType == 6 || mType == 7) {
            land_type_elv.setVisibility(View.VISIBLE);
            cause_lv.setVisibility(View.GONE);
            tv_finish.setVisibility(View.VISIBLE);
            tv_title.setText(ChooseType.getTypeStrByCode(mType));
            if (mType == 1 || mType == 6) {
                landList = new ArrayList<PubDef.SdlxDef>();
                for (int i = 1; i < 13; i++) {
                    landList.add(new PubDef.SdlxDef(i));
                }
            } else if (mType == 7) {
                // Each type 7 child has a display name and a code. The code is what gets matched
                // against the previous selection and returned.
                landList = new ArrayList<PubDef.SdlxDef>();
                PubDef.SdlxDef def1 = new PubDef.SdlxDef();
                def1.stairName = "耕地实际利用情况标注";
                def1.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("耕种", "GZ"));
                def1.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("未耕种", "WG"));
                def1.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("休耕", "XG"));
                def1.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("园木", "YM"));
                def1.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("林木", "LM"));
                def1.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("绿化草地", "LH"));
                def1.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("牧草", "MC"));
                def1.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("坑塘", "KT"));
                landList.add(def1);
                PubDef.SdlxDef def2 = new PubDef.SdlxDef();
                def2.stairName = "林区园地标注";
                def2.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("林区内的园地", "LQYD"));
                landList.add(def2);
                PubDef.SdlxDef def3 = new PubDef.SdlxDef();
                def3.stairName = "草地标注";
                def3.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("灌丛草地", "GCCD"));
                def3.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("稀疏草地", "XSCD"));
                landList.add(def3);
                PubDef.SdlxDef def4 = new PubDef.SdlxDef();
                def4.stairName = "工业仓储用地细化标注";
                def4.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("火电工业用地", "HDGY"));
                def4.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("钢铁工业用地", "GTGY"));
                def4.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("煤矿工业用地", "MKGY"));
                def4.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("水泥工业用地", "SNGY"));
                def4.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("玻璃工业用地", "BLGY"));
                def4.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("电解铝工业用地", "DLGY"));
                landList.add(def4);
            }
            // Marks every child whose code appears in the previous selection, so it shows as
            // checked.
            for (int i = 0; i < landList.size(); i++) {
                for (int j = 0; j < landList.get(i).secondSdlx.size(); j++) {
                    for (int n = 0; n < arr.size(); n++) {
                        if (landList.get(i).secondSdlx.get(j).coding.equals(arr.get(n))) {
                            landList.get(i).secondSdlx.get(j).ischose = true;
                        }
                    }
                }
            }
            // The finish handler reads ischose from landList, the same list handed to this
            // adapter.
            LandTypeAdapter adapter = new LandTypeAdapter(landList, mType, false);
            land_type_elv.setAdapter(adapter);
            // Expands each group that holds a pre-selected child, so the checked entry is visible
            // when the picker opens.
            for (int i = 0; i < landList.size(); i++) {
                for (int j = 0; j < landList.get(i).secondSdlx.size(); j++) {
                    for (int n = 0; n < arr.size(); n++) {
                        if (landList.get(i).secondSdlx.get(j).coding.equals(arr.get(n))) {
                            land_type_elv.expandGroup(i);
                        }
                    }
                }
            }
            tv_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collects every checked code in group-then-child order, appending the
                    // separator after each one.
                    for (int i = 0; i < landList.size(); i++) {
                        for (int j = 0; j < landList.get(i).secondSdlx.size(); j++) {
                            if (landList.get(i).secondSdlx.get(j).ischose) {
                                mResultStr.append(landList.get(i).secondSdlx.get(j).coding);
                                if (mSplitStr != null) {
                                    mResultStr.append(mSplitStr);
                                }
                            }
                        }
                    }
                    // Type 6 requires at least one code. The handler returns before closing, so
                    // the screen stays open. Other types may return an empty string.
                    if (TextUtils.isEmpty(mResultStr) && mType == 6) {
                        ToastUtil.showMsg(mContext, "请选择地类");
                        return;
                    }
                    // Removes the trailing separator. For codes GZ and XG with ",", the buffer
                    // "GZ,XG," has its last comma at index 5, which leaves "GZ,XG". A
                    // multi-character separator is cut as a whole, and nothing is trimmed when the
                    // separator is null or not found.
                    int index = mSplitStr == null ? -1 : mResultStr.lastIndexOf(mSplitStr);
                    if (index != -1) {
                        mResultStr.delete(index, mResultStr.length());
                    }
                    // The layout is destroyed first, and then the result is delivered to the
                    // mission detail screen along with the type.
                    backBtnClick();
                    mUiMgr.getMissionDetailMgr().setChooseResult(mResultStr.toString(), mType);
                }
            });
        } else if (mType == 9) {
            // Type 9 is the only flat list that allows several picks. Rows toggle on tap, nothing
            // returns until finish is tapped, and there is no 无 row.
            land_type_elv.setVisibility(View.GONE);
            cause_lv.setVisibility(View.VISIBLE);
            tv_finish.setVisibility(View.VISIBLE);
            tv_title.setText(ChooseType.getTypeStrByCode(mType));
            mJcList.clear();
            mJcList.add("10");
            mJcList.add("20");
            mJcList.add("30");
            mJcList.add("40");
            mJcList.add("31");
            mJcList.add("32");
            mJcList.add("33");
            mJcList.add("34");
            causeList.clear();
            for (String item : mJcList) {
                PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
                // Rows read as the code, an underscore, then the text qsxzCodeToDetail gives for
                // that code. A row is pre-checked when its code is in the previous selection.
                entity.name = item + "_" + PubDef.Qsxz.qsxzCodeToDetail(item);
                for (String str1 : arr) {
                    if (str1.equals(item)) {
                        entity.isChoose = true;
                        break;
                    }
                }
                causeList.add(entity);
            }

            // false puts the adapter in multi-select mode, where taps only flip isChoose.
            cause_lv.setAdapter(new CauseAdapter(causeList, false));
            tv_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row i maps to mJcList.get(i), so the result keeps list order rather than tap
                    // order.
                    for (int i = 0; i < causeList.size(); i++) {
                        PubDef.ChooseEntity entity = causeList.get(i);
                        if (entity.isChoose) {
                            mResultStr.append(mJcList.get(i));
                            if (mSplitStr != null) {
                                mResultStr.append(mSplitStr);
                            }
                        }
                    }
                    // Same trailing-separator trim as the land-type finish handler.
                    int index = mSplitStr == null ? -1 : mResultStr.lastIndexOf(mSplitStr);
                    if (index != -1) {
                        mResultStr.delete(index, mResultStr.length());
                    }
                    backBtnClick();
                    mUiMgr.getMissionDetailMgr().setChooseResult(mResultStr.toString(), mType);
                }
            });

        } else {
            // The remaining types are single-select. The finish button is hidden because the first
            // tap returns the result.
            land_type_elv.setVisibility(View.GONE);
            cause_lv.setVisibility(View.VISIBLE);
            tv_finish.setVisibility(View.INVISIBLE);
            tv_title.setText(ChooseType.getTypeStrByCode(mType));
            if (mType == 2) {
                causeList.clear();
                for (int i = 1; i < 14; i++) {
                    // Each label is the text for the code followed by the code in full-width
                    // parentheses, for example "…（3）" for code 3. These rows have no code list,
                    // and the pick handler appends the code shown in the label for type 2.
                    causeList.add(new PubDef.ChooseEntity(PubDef.Wbgyy.WbgyyCodeToStr(i) + "（" + i + "）", false));
                }
            } else if (mType == 3) {
                // Types 3, 4, 5 and 8 each fill mJcList with fixed codes and build one row per
                // code. A row is pre-checked when its code was in the previous selection; only the
                // label format differs between the types.
                mJcList.clear();
                mJcList.add("PY");
                mJcList.add("YBZ");
                mJcList.add("YXYZ");
                mJcList.add("XTB");
                mJcList.add("LXJZ");
                mJcList.add("QT");
                causeList.clear();
                for (String item : mJcList) {
                    PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
                    entity.name = PubDef.Wjzlx.WbglxJcToDetail(item) + "“" + item + "”";
                    for (String str1 : arr) {
                        if (str1.equals(item)) {
                            entity.isChoose = true;
                            break;
                        }
                    }
                    causeList.add(entity);
                }
            } else if (mType == 4) {
                mJcList.clear();
                mJcList.add("BB");
                mJcList.add("CT");
                mJcList.add("BC");
                mJcList.add("XZ");
                causeList.clear();
                for (String item : mJcList) {
                    PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
                    entity.name = PubDef.Tbbj.tbbjJcToDetail(item) + "“" + item + "”";
                    for (String str1 : arr) {
                        if (str1.equals(item)) {
                            entity.isChoose = true;
                            break;
                        }
                    }
                    causeList.add(entity);
                }
            } else if (mType == 5) {
                mJcList.clear();
                mJcList.add("HDGD");
                mJcList.add("HQGD");
                mJcList.add("MQGD");
                mJcList.add("LQGD");
                mJcList.add("SHGD");
                causeList.clear();
                for (String item : mJcList) {
                    PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
                    entity.name = PubDef.Gdxhbz.gdxhbzJcToDetail(item) + "“" + item + "”";
                    for (String str1 : arr) {
                        if (str1.equals(item)) {
                            entity.isChoose = true;
                            break;
                        }
                    }
                    causeList.add(entity);
                }
            } else if (mType == 8) {
                mJcList.clear();
                mJcList.add("201");
                mJcList.add("201A");
                mJcList.add("202");
                mJcList.add("202A");
                mJcList.add("203");
                mJcList.add("203A");
                mJcList.add("204");
                mJcList.add("205");

                causeList.clear();
                for (String item : mJcList) {
                    PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
                    entity.name =  item  + "_" + PubDef.Czcbz.czcbzJcToDetail(item);
                    for (String str1 : arr) {
                        if (str1.equals(item)) {
                            entity.isChoose = true;
                            break;
                        }
                    }
                    causeList.add(entity);
                }
            }

            // The 无 row goes last, so rows 0 to n-1 still line up with mJcList, and with codes 1
            // to 13 for type 2. It is pre-checked only when no previous selection was given.
            PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
            entity.name = STR_NONE;
            if (TextUtils.isEmpty(mSelStr)) {
                entity.isChoose = true;
            }
            causeList.add(entity);
            // true selects single-select mode, which uses the smaller marker icon.
            cause_lv.setAdapter(new CauseAdapter(causeList, true));
        }
    }

    /**
     * Flat list adapter with two modes. Single-select returns on the first tap, while multi-select
     * flips isChoose for the finish handler to read.
     */
    private class CauseAdapter extends BaseAdapter {

        private List<PubDef.ChooseEntity> entities;
        private boolean isSingleChoose = true;//从无到有 是单选点击消失 多选点击保存
        /**
         * Counts taps across all rows of this adapter, and only the first single-select tap is
         * acted on. set() creates a new adapter each time, so the count starts at zero per
         * session.
         */
        private int clickNum = 0;

        public CauseAdapter(List<PubDef.ChooseEntity> causeList, boolean isSingleChoose) {
            this.entities = causeList;
            this.isSingleChoose = isSingleChoose;
        }

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {
            // A new row is inflated on every call and the passed view is not reused, so each click
            // listener holds the views of its own row.
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cause, viewGroup, false);
            View item_two_land_type = inflate.findViewById(R.id.item_two_land_type);
            final TextView tv_name = inflate.findViewById(R.id.item_two_land_type_tv_name);
            tv_name.setText(causeList.get(i).name);
            final ImageView iv_left = inflate.findViewById(R.id.item_two_land_gray_iv);
            // Single-select rows use a 12dp marker with a blue or gray highlight. Multi-select
            // rows use a 20dp round tick.
            if (isSingleChoose) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(viewGroup.getContext(), 12), DensityUtil.dip2px(viewGroup.getContext(), 12));
                iv_left.setLayoutParams(params);
                if (entities.get(i).isChoose) {
                    item_two_land_type.setBackgroundColor(viewGroup.getContext().getResources().getColor(R.color.system_bg));
                    iv_left.setImageResource(R.drawable.cause_blue);
                    tv_name.setTextColor(viewGroup.getContext().getResources().getColor(R.color.blue2));
                } else {
                    item_two_land_type.setBackgroundColor(viewGroup.getContext().getResources().getColor(R.color.white));
                    iv_left.setImageResource(R.drawable.cause_gray);
                    tv_name.setTextColor(viewGroup.getContext().getResources().getColor(R.color.normal_text_color));
                }
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(viewGroup.getContext(), 20), DensityUtil.dip2px(viewGroup.getContext(), 20));
                iv_left.setLayoutParams(params);
                iv_left.setImageResource(entities.get(i).isChoose ? R.drawable.icon_check_round_tick_blue : R.drawable.icon_check_round_tick_gray);
            }
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSingleChoose) {
                        clickNum++;
                        // A second tap anywhere in the list is ignored, including one made during
                        // the 200 ms delay.
                        if (clickNum > 1) { //单选的不允许选多个
                            return;
                        } else {
                            // Highlights the tapped row at once. The result is delivered 200 ms
                            // later, so the highlight can be seen before the screen closes.
                            item_two_land_type.setBackgroundColor(viewGroup.getContext().getResources().getColor(R.color.system_bg));
                            iv_left.setImageResource(R.drawable.cause_blue);
                            tv_name.setTextColor(viewGroup.getContext().getResources().getColor(R.color.blue2));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Maps the row to a code. 无 gives an empty result, type 2 row
                                    // i gives code i+1 (the first row gives "1"), and types 3, 4,
                                    // 5 and 8 give mJcList.get(i). Other types append nothing.
                                    if(entities.get(i).name.equals(STR_NONE)){
                                        mResultStr.append("");
                                    }else if(mType == 2) {
                                        mResultStr.append(String.valueOf(i + 1));
                                    }else {
                                        if (mType == 3 || mType == 4
                                                || mType == 5 || mType == 8) { //单选
                                            mResultStr.append(mJcList.get(i));
                                        }
                                    }
                                    // Closes the picker and sends the result, in the same order as
                                    // the finish handlers.
                                    backBtnClick();
                                    mUiMgr.getMissionDetailMgr().setChooseResult(mResultStr.toString(), mType);
                                }
                            }, 200L);
                        }
                    } else {
                        // Multi-select only flips the flag and the icon. The finish handler later
                        // reads the flag to build the result.
                        causeList.get(i).isChoose = !causeList.get(i).isChoose;
                        iv_left.setImageResource(causeList.get(i).isChoose ? R.drawable.icon_check_round_tick_blue : R.drawable.icon_check_round_tick_gray);
                    }

                }
            });
            return inflate;
        }
    }
}
