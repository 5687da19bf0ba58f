/*
 * Edits the field-survey data of a TaskLzgdPrj in one of three modes: a list of TaskLzgdTb items
 * when sffz is 1, a form of house fields for a single TaskLzgdTb otherwise, or, when mpjg is 2,
 * only a picker for a numbered check result. initDatas chooses the mode and loads the result and
 * the form once the view is built, and setOrginGallery fills the form and records its originals by
 * reading the fields back into originTb. checkChange rebuilds a TaskLzgdTb from the fields and
 * compares it and the result with those originals. save writes the fields into a given item, and
 * getResult exposes the chosen result. Taps on list items are forwarded to the ClickFzListener.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskLzgdAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.ActionSheetDialog;

import java.util.List;

/**
 * 落地核查（-7）的外业信息：分宗地时列出宗地，点宗地进入其信息；不分宗地时直接填写房屋信息；
 * 不是按门牌核查时选择核查结果。
 */
public class LZGDWyxxFragment extends BaseWithAudioFragment {
    /**
     * Result codes are 1-based: the item at index i has code i + 1, and 0 means no result is
     * chosen.
     */
    private static final String[] RESULT_NAMES = {"设施农用地", "临时用地", "已拆除", "伪变化", "其他"};

    private ViewGroup rootView;
    private View lzgdFzView, lzgdMainView, viewResult, llFzNone;
    private RecyclerView lzgdRecyclerview;
    private TextView tvResult;
    private EditText etFwlb, etTdly, etJfyy, etFwjzmj, etCs, etJszk, etKgsj, etJgsj, etFwsyqk, etFwjtyt, etJszt, etDesc;

    private TaskLzgdPrj taskPrj;
    private TaskLzgdTb taskLzgdTb;
    private List<TaskLzgdTb> lzgdTbList;
    private boolean mIsOnlinePreview;
    private TaskLzgdAdapter taskLzgdAdapter;
    private ClickFzListener clickFzListener;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    /**
     * mResult is the current choice, originResult is the choice when the originals were last
     * recorded, and originTb holds the field values as parsed at that moment.
     */
    private int mResult;
    private int originResult;
    private TaskLzgdTb originTb = new TaskLzgdTb();

    @SuppressLint({"NewApi", "ValidFragment"})
    public LZGDWyxxFragment(TaskLzgdPrj taskPrj, TaskLzgdTb tb, List<TaskLzgdTb> lzgdTbList, boolean mIsOnlinePreview) {
        this.taskPrj = taskPrj;
        this.taskLzgdTb = tb;
        this.lzgdTbList = lzgdTbList;
        this.mIsOnlinePreview = mIsOnlinePreview;
    }

    public LZGDWyxxFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_lzgd_wyxx, container, false);
        lzgdFzView = rootView.findViewById(R.id.view_lzgd_fz);
        lzgdMainView = rootView.findViewById(R.id.view_lzgd_main);
        lzgdRecyclerview = (RecyclerView) rootView.findViewById(R.id.lzgd_recyclerview);
        llFzNone = rootView.findViewById(R.id.ll_fz_none);
        viewResult = rootView.findViewById(R.id.view_result);
        tvResult = (TextView) rootView.findViewById(R.id.tvResult);
        etFwlb = (EditText) rootView.findViewById(R.id.etFwlb);
        etTdly = (EditText) rootView.findViewById(R.id.etTdly);
        etJfyy = (EditText) rootView.findViewById(R.id.etJfyy);
        etFwjzmj = (EditText) rootView.findViewById(R.id.etFwjzmj);
        etCs = (EditText) rootView.findViewById(R.id.etCs);
        etJszk = (EditText) rootView.findViewById(R.id.etJszk);
        etKgsj = (EditText) rootView.findViewById(R.id.etKgsj);
        etJgsj = (EditText) rootView.findViewById(R.id.etJgsj);
        etFwsyqk = (EditText) rootView.findViewById(R.id.etFwsyqk);
        etFwjtyt = (EditText) rootView.findViewById(R.id.etFwjtyt);
        etJszt = (EditText) rootView.findViewById(R.id.etJszt);
        etDesc = (EditText) rootView.findViewById(R.id.etDesc);
        //把键盘弹出状态告诉监听者：不可见区域超过根视图高度的1/3时视为键盘弹出
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener may be registered after the view is built, and getActivity() is
                // null once the fragment is detached.
                if (onKeyBoardLister == null || getActivity() == null) {
                    return;
                }
                Rect rect = new Rect();
                View decorView = getActivity().getWindow().getDecorView();
                decorView.getWindowVisibleDisplayFrame(rect);
                int rootHeight = decorView.getRootView().getHeight();
                // Example: rootHeight 1920 and rect.bottom 1100 leave 820 hidden, which is more
                // than 640, so the keyboard counts as shown.
                onKeyBoardLister.showBaord(rootHeight - rect.bottom > rootHeight / 3);
            }
        });

        lzgdRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        taskLzgdAdapter = new TaskLzgdAdapter(lzgdTbList, getActivity());
        taskLzgdAdapter.setOnItemClickListener(new TaskLzgdAdapter.ItemClickListener() {
            @Override
            public void onItemClick(TaskLzgdTb tb) {
                // Taps are dropped while no ClickFzListener is registered.
                if (clickFzListener != null) {
                    clickFzListener.onClickFz(tb);
                }
            }
        });
        lzgdRecyclerview.setAdapter(taskLzgdAdapter);

        // In online preview no click listener is attached, so the result cannot be changed.
        if (!mIsOnlinePreview) {
            viewResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                            .setCanceledOnTouchOutside(true);
                    dialog.setTitle("请选择");
                    for (int i = 0; i < RESULT_NAMES.length; i++) {
                        // The sheet item id is i + 1; for example, the second name gets id 2,
                        // which initDatas later maps back to RESULT_NAMES[1].
                        dialog.addSheetItem(RESULT_NAMES[i], i + 1, ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(ActionSheetDialog.SheetItem item) {
                                        // Only mResult and the label change here; checkChange
                                        // reports the difference from originResult.
                                        mResult = item.id;
                                        tvResult.setText(item.name);
                                    }
                                });
                    }
                    dialog.show();
                }
            });
        }
        initDatas();
        return rootView;
    }

    private void initDatas() {
        if (taskPrj != null) {
            // The stored result string is parsed with 0 as the fallback; "3" shows
            // RESULT_NAMES[2], while 0 or any value above 5 shows a blank label.
            mResult = StringUtil.getInt(taskPrj.getResult(), 0);
            originResult = mResult;
            tvResult.setText(mResult > 0 && mResult <= RESULT_NAMES.length ? RESULT_NAMES[mResult - 1] : "");
            // mpjg equal to 2 switches to result-only mode; any other value chooses between the
            // list and the form by sffz.
            if (taskPrj.getMpjg() == 2) {
                setMpjg(false);
            } else {
                setFz(taskPrj.getSffz() == 1);
            }
        }
        // Runs after mResult is loaded, so the originResult reset inside setOrginGallery matches
        // the stored result.
        setOrginGallery(taskLzgdTb);
    }

    /**
     * 分宗地（true）时显示宗地列表，否则显示房屋信息
     */
    public void setFz(boolean isFz) {
        if (rootView == null) {
            return;
        }
        lzgdFzView.setVisibility(isFz ? View.VISIBLE : View.GONE);
        lzgdMainView.setVisibility(isFz ? View.GONE : View.VISIBLE);
        // The list and form modes always hide the result picker.
        viewResult.setVisibility(View.GONE);
        refreshLzgdTbList();
    }

    /**
     * 按门牌核查（true）时按是否分宗地显示，否则只选核查结果
     */
    public void setMpjg(boolean isMpjg) {
        if (isMpjg) {
            // Reads taskPrj, so switching back to the list or form mode needs the project passed
            // to the constructor.
            setFz(taskPrj.getSffz() == 1);
        } else if (rootView != null) {
            lzgdFzView.setVisibility(View.GONE);
            lzgdMainView.setVisibility(View.GONE);
            viewResult.setVisibility(View.VISIBLE);
        }
    }

    public int getResult() {
        return mResult;
    }

    public void refreshLzgdTbList() {
        if (taskLzgdAdapter != null) {
            taskLzgdAdapter.notifyDataSetChanged();
        }
        // A null or empty list shows the empty-state view instead of the RecyclerView.
        if (lzgdTbList != null && lzgdTbList.size() > 0) {
            lzgdRecyclerview.setVisibility(View.VISIBLE);
            llFzNone.setVisibility(View.GONE);
        } else {
            lzgdRecyclerview.setVisibility(View.GONE);
            llFzNone.setVisibility(View.VISIBLE);
        }
    }

    private String text(EditText et) {
        return et.getText() == null ? "" : et.getText().toString().trim();
    }

    /**
     * Numeric fields are parsed with 0 as the fallback, so non-numeric area or floor-count text is
     * handled like blank text.
     */
    private void fill(TaskLzgdTb tb) {
        tb.setFwlb(text(etFwlb));
        tb.setTdly(text(etTdly));
        tb.setJfyy(text(etJfyy));
        tb.setFwjzmj(StringUtil.getDouble(text(etFwjzmj), 0));
        tb.setCs(StringUtil.getInt(text(etCs), 0));
        tb.setJszk(text(etJszk));
        tb.setKgsj(text(etKgsj));
        tb.setJgsj(text(etJgsj));
        tb.setFwsyqk(text(etFwsyqk));
        tb.setFwjtyt(text(etFwjtyt));
        tb.setJszt(text(etJszt));
        tb.setDesc(text(etDesc));
    }

    @Override
    public void setOrginGallery(Gallery sourceGallery) {
        if (!(sourceGallery instanceof TaskLzgdTb) || rootView == null) {
            return;
        }
        TaskLzgdTb tb = (TaskLzgdTb) sourceGallery;
        etFwlb.setText(StringUtil.getString(tb.getFwlb(), "null", ""));
        etTdly.setText(StringUtil.getString(tb.getTdly(), "null", ""));
        etJfyy.setText(StringUtil.getString(tb.getJfyy(), "null", ""));
        // A value of 0 is shown as blank, and blank parses back to 0, so an unset number does not
        // count as a change.
        etFwjzmj.setText(tb.getFwjzmj() == 0 ? "" : String.valueOf(tb.getFwjzmj()));
        etCs.setText(tb.getCs() == 0 ? "" : String.valueOf(tb.getCs()));
        etJszk.setText(StringUtil.getString(tb.getJszk(), "null", ""));
        etKgsj.setText(StringUtil.getString(tb.getKgsj(), "null", ""));
        etJgsj.setText(StringUtil.getString(tb.getJgsj(), "null", ""));
        etFwsyqk.setText(StringUtil.getString(tb.getFwsyqk(), "null", ""));
        etFwjtyt.setText(StringUtil.getString(tb.getFwjtyt(), "null", ""));
        etJszt.setText(StringUtil.getString(tb.getJszt(), "null", ""));
        etDesc.setText(StringUtil.getString(tb.getDesc(), "null", ""));
        // The originals are read back from the fields rather than copied from tb, so they are
        // trimmed and parsed exactly like the values checkChange rebuilds; 120.0 is shown as
        // "120.0" and parses back to 120.0.
        originTb = new TaskLzgdTb();
        fill(originTb);
        // Whatever result is selected at this moment becomes the baseline for change detection.
        originResult = mResult;
    }

    @Override
    public boolean checkChange() {
        // Audio is not part of this fragment's change check, so both methods give the same answer.
        return checkChangeWithoutAudio();
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        if (rootView == null) {
            return false;
        }
        TaskLzgdTb now = new TaskLzgdTb();
        fill(now);
        // The doubles are compared with != after identical parsing, so unchanged text always
        // yields equal numbers.
        return mResult != originResult
                || !StringUtil.isStringEqual(now.getFwlb(), originTb.getFwlb())
                || !StringUtil.isStringEqual(now.getTdly(), originTb.getTdly())
                || !StringUtil.isStringEqual(now.getJfyy(), originTb.getJfyy())
                || now.getFwjzmj() != originTb.getFwjzmj()
                || now.getCs() != originTb.getCs()
                || !StringUtil.isStringEqual(now.getJszk(), originTb.getJszk())
                || !StringUtil.isStringEqual(now.getKgsj(), originTb.getKgsj())
                || !StringUtil.isStringEqual(now.getJgsj(), originTb.getJgsj())
                || !StringUtil.isStringEqual(now.getFwsyqk(), originTb.getFwsyqk())
                || !StringUtil.isStringEqual(now.getFwjtyt(), originTb.getFwjtyt())
                || !StringUtil.isStringEqual(now.getJszt(), originTb.getJszt())
                || !StringUtil.isStringEqual(now.getDesc(), originTb.getDesc());
    }

    @Override
    public boolean save(Gallery gallery) {
        if (gallery instanceof TaskLzgdTb && rootView != null) {
            fill((TaskLzgdTb) gallery);
        }
        return true;
    }

    @Override
    public void addAudio(Media media) {

    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Receives the TaskLzgdTb of the list row that was tapped.
     */
    public interface ClickFzListener {
        void onClickFz(TaskLzgdTb tb);
    }

    public void setClickFzListener(ClickFzListener clickFzListener) {
        this.clickFzListener = clickFzListener;
    }
}
