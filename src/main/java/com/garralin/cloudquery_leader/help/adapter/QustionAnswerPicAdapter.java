/*
 * Shows a list of QuestionAnswerPic images as square tiles loaded with Glide, each a third of the
 * screen width less a 20dp margin. A tap on a picture goes to OnItemClickListener.onItemClick with
 * its position. The add-sample view is hidden on every bind, so its onAdd handler is wired but
 * cannot be tapped while hidden. updateData swaps the list and redraws every tile.
 */
package com.garralin.cloudquery_leader.help.adapter;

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
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.util.DensityUtil;

import java.util.List;

public class QustionAnswerPicAdapter extends RecyclerView.Adapter<QustionAnswerPicAdapter.QuestionAnswerPicHolder> {
    private List<QuestionAnswerPic> pics;
    private OnItemClickListener onItemClickListener;
    public QustionAnswerPicAdapter(List<QuestionAnswerPic> pics){
        this.pics=pics;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so no tiles are created for it.
        return pics==null?0:pics.size();
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionAnswerPicHolder holder, final int position) {
        QuestionAnswerPic pic=pics.get(position);
        // centerCrop keeps each square tile filled whatever the image's aspect ratio. A failed
        // load shows icon_default instead.
        Glide.with(holder.itemView).load(pic.getPicPath()).apply(new RequestOptions().error(R.mipmap.icon_default).centerCrop()).into(holder.picIv);
        holder.addSampleIv.setVisibility(View.GONE);
        holder.addSampleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener!=null){
                    onItemClickListener.onAdd(position);
                }
            }
        });
        holder.picIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener!=null){
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public QuestionAnswerPicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout params from the item XML are not applied. The
        // holder sets its own params below.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_et_qusetion_pic,null);
        return new QuestionAnswerPicHolder(view);
    }
    class QuestionAnswerPicHolder extends RecyclerView.ViewHolder{
        private ImageView picIv,addSampleIv;
        public QuestionAnswerPicHolder(@NonNull View itemView) {
            super(itemView);
            // Tile side is the screen width minus 20dp, divided by three with integer division.
            // For example, 1080px at density 3 gives 1080 - 60 = 1020, so each tile is 340px
            // square.
            int width=itemView.getContext().getResources().getDisplayMetrics().widthPixels- DensityUtil.dip2px(itemView.getContext(),20f);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(width/3,width/3));
            // Insets each tile's image by 4dp on the left and right and 2dp on the top and bottom.
            itemView.setPadding(DensityUtil.dip2px(itemView.getContext(),4.0f),DensityUtil.dip2px(itemView.getContext(),2.0f),DensityUtil.dip2px(itemView.getContext(),4.0f),DensityUtil.dip2px(itemView.getContext(),2.0f));
            picIv=itemView.findViewById(R.id.pic_iv);
            addSampleIv=itemView.findViewById(R.id.add_sample_iv);
        }
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onAdd(int position);
        void onItemClick(int position);
    }
    /**
     * Replaces the list reference and redraws all tiles. A null list then shows none.
     */
    public void updateData(List<QuestionAnswerPic> cPics){
        this.pics=cPics;
        notifyDataSetChanged();
    }
}
