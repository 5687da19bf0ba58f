/*
 * RecyclerView adapter for a question's picture slots. Glide loads each slot from its local path,
 * then its raw bytes, then its URL, and shows a camera icon when all three are absent. Tapping an
 * empty slot opens QuestionPicSourceDialog and forwards the choice to the click listener's takepic
 * or select. Tapping a filled slot calls preview instead. Long-presses go to a separate listener.
 * Each item is a square sized to a third of the screen width after a 20dp allowance.
 */
package com.garralin.cloudquery_leader.help.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.help.QuestionPicSourceDialog;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.util.DensityUtil;

import java.util.List;

public class AskQuestionPicAdapter extends RecyclerView.Adapter<AskQuestionPicAdapter.AskQuestionPicViewHolder> {
    private OnItemClickListener onItemClickListener;
    private OnItemLongClick onItemLongClick;
    /**
     * The caller's list is used as passed.
     */
    private List<QuestionAnswerPic> picList;

    public AskQuestionPicAdapter(List<QuestionAnswerPic> picList) {
        this.picList = picList;
    }
    @Override
    public int getItemCount() {
        // A null list shows no items.
        return picList == null ? 0 : picList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AskQuestionPicViewHolder holder, final int position) {
        final QuestionAnswerPic pic = picList.get(position);
        // The first non-empty source wins, so a picture with both a path and bytes shows the path.
        // A failed load shows icon_default.
        if (!TextUtils.isEmpty(pic.getPicPath())) {
            Glide.with(holder.itemView).load(pic.getPicPath()).apply(new RequestOptions().error(R.mipmap.icon_default)).into(holder.iv_pic);
        } else if (pic.getPicBytes() != null) {
            Glide.with(holder.itemView).asBitmap().load(pic.getPicBytes()).apply(new RequestOptions().error(R.mipmap.icon_default)).into(holder.iv_pic);
        } else if (!TextUtils.isEmpty(pic.getUrlPath())) {
            Glide.with(holder.itemView).asBitmap().load(pic.getUrlPath()).apply(new RequestOptions().error(R.mipmap.icon_default)).into(holder.iv_pic);
        } else {
            // The camera icon marks an empty slot, and tapping that slot opens the source dialog.
            Glide.with(holder.itemView).load(R.mipmap.icon_camera).into(holder.iv_pic);
        }
        holder.iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a click listener, a tap does nothing, not even opening the dialog.
                if (onItemClickListener != null)
                    if (TextUtils.isEmpty(pic.getPicPath()) && pic.getPicBytes() == null && TextUtils.isEmpty(pic.getUrlPath())) {
                        // The slot's position is handed to the dialog so it comes back unchanged
                        // through takepic or select.
                        final QuestionPicSourceDialog dlg = new QuestionPicSourceDialog(holder.itemView.getContext(), position);
                        dlg.setOnPicSourceDialogListener(new QuestionPicSourceDialog.OnPicSourceClickListener() {
                            @Override
                            public void takepic(int position) {
                                onItemClickListener.takepic(position);
                                dlg.dismiss();
                            }

                            @Override
                            public void choose(int position) {
                                onItemClickListener.select(position);
                                dlg.dismiss();
                            }
                        });
                        dlg.show();
                    }else {
                        onItemClickListener.preview(position);
                    }
            }
        });
        holder.iv_pic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the path and bytes are checked, so a URL-only picture gets no long-press
                // callback. Once the callback has run the event is consumed, so no click follows.
                if (pic.getPicPath() == null && pic.getPicBytes() == null) return false;
                if (onItemLongClick != null) {
                    onItemLongClick.onLongClick(position);
                    return true;
                }
                return false;
            }
        });
    }


    @NonNull
    @Override
    public AskQuestionPicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_askquestion_pic, parent, false);
        return new AskQuestionPicViewHolder(view);
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClick onItemLongClick) {
        this.onItemLongClick = onItemLongClick;
    }

    class AskQuestionPicViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_pic;

        public AskQuestionPicViewHolder(@NonNull View itemView) {
            super(itemView);
            // Example: on a 1080-px-wide screen where dip2px(…, 20) returns 60, each item is (1080
            // - 60) / 3 = 340 px square.
            int wh = (itemView.getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(itemView.getContext(), 20)) / 3;
            itemView.setLayoutParams(new LinearLayout.LayoutParams(wh, wh));
            // The padding is set after the size, so it shrinks the image area inside the fixed
            // square.
            itemView.setPadding(DensityUtil.dip2px(itemView.getContext(), 4), DensityUtil.dip2px(itemView.getContext(), 2), DensityUtil.dip2px(itemView.getContext(), 4), DensityUtil.dip2px(itemView.getContext(), 2));
            iv_pic = itemView.findViewById(R.id.item_askquestion_pic_iv);
        }
    }

    public interface OnItemClickListener {
        void select(int position);

        void takepic(int position);
        void preview(int position);
    }

    public interface OnItemLongClick {
        void onLongClick(int position);
    }
}
