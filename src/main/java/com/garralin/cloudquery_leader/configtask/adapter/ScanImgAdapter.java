/*
 * Shows local Media images in a grid, optionally preceded by an add-picture tile when built with
 * haveSelectPic true. In that mode the item count is one more than datas and each data position is
 * shifted by one. onBindViewHolder maps position p to datas.get(p - 1), and a tap at 0 calls
 * onChoseScan while other taps preview with the shifted index. Without the tile, counting and
 * binding are left to CommomAdapter.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

import java.util.List;

public class ScanImgAdapter extends CommomAdapter<Media> {

    private ChoseScanListener choseScanListener;
    /**
     * Fixed at construction; it decides both the item count and the position mapping.
     */
    private boolean haveSelectPic;//是否有添加图片

    public void setChoseScanListener(ChoseScanListener choseScanListener) {
        this.choseScanListener = choseScanListener;
    }

    public ScanImgAdapter(boolean haveSelectPic) {
        this.haveSelectPic = haveSelectPic;
    }

    @Override
    public int getItemCount() {
        if (!haveSelectPic) {
            return super.getItemCount();
        }
        //有添加图片
        return datas == null ? 1 : datas.size() + 1;
    }

    @Override
    public void bindData(final Media data, SimpleHolder holder, final int position) {
        ImageView imgView = (ImageView) holder.getView(R.id.img);
        // Only in tile mode is position 0 the add drawable; the empty Media bound there is never
        // read.
        if (haveSelectPic && position == 0) {
            Glide.with(holder.itemView)
                    .load(R.drawable.add_new_pic)
                    .into(imgView);
        } else {
            Glide.with(holder.itemView)
                    .load(data.getLocalPath())
                    .into(imgView);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (haveSelectPic) {
                    if (position == 0) {
                        //选择图片
                        if (choseScanListener != null) {
                            choseScanListener.onChoseScan();
                        }
                    } else {
                        if (choseScanListener != null) {
                            //预览图片
                            choseScanListener.onShowImg(datas, position - 1);
                        }
                    }
                } else {
                    if (choseScanListener != null) {
                        //预览图片
                        choseScanListener.onShowImg(datas, position);
                    }
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(SimpleHolder holder, int position) {
        //添加图片
        if (haveSelectPic) {
            // Skips the parent's binding in tile mode so that position 0 never indexes datas; it
            // gets an empty Media instead.
            Media data = position == 0 ? new Media() : datas.get(position - 1);
            bindData(data, holder, position);
        } else {
            super.onBindViewHolder(holder, position);
        }

    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_scanimg_layout;
    }

    public interface ChoseScanListener {
        void onChoseScan();

        void onShowImg(List<Media> list, int pos);
    }
}
