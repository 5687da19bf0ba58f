/*
 * Binds a list of Answer items into RecyclerView rows. Which controls each row shows depends on
 * the AnswerName mode given at construction, the current user id and the elite flag. Taps on the
 * head image, the delete view, the send control and the reply count are not handled here: each is
 * forwarded with the row position to a listener set through a setter, and nothing happens while
 * that listener is null. Attachment pictures appear in a nested three-column
 * QustionAnswerPicAdapter grid. Tapping a picture puts the list on the SurveyApp and then starts
 * PicShowActivity. updateData replaces the elite flag and rebinds every row.
 */
package com.garralin.cloudquery_leader.help.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.PicShowActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.entity.AnswerName;
import com.garralin.cloudquery_leader.help.bean.Answer;

import java.util.List;

public class QuestionAnswerAdapter extends RecyclerView.Adapter<QuestionAnswerAdapter.QuestionAnswerViewHolder> {
    private String userName;
    private SurveyApp mApp;
    private String userId;
    /**
     * When true, the delete control is hidden even on the user's own answers in the expert modes.
     * It changes after construction only through updateData.
     */
    private boolean mIsElite;
    private List<Answer> answerList;
    private OnDelClickListener onDelClickListener;
    private OnHeadClickListener onHeadClickListener;
    private OnSendToAskerListener sendToAskerListener;
    /**
     * Selects the row mode. The two expert values get per-answer delete and reply-count handling,
     * and any other value, null included, gets a fixed fallback name and the app logo.
     */
    private AnswerName questionName;
    public QuestionAnswerAdapter(SurveyApp mApp,String userId,boolean mIsElite,List<Answer> answerList
            , AnswerName questionName){
        this.mApp=mApp;
        this.userId=userId;
        this.mIsElite=mIsElite;
        this.answerList=answerList;
        this.questionName = questionName;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any answers are
        // loaded.
        return answerList==null?0:answerList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final QuestionAnswerViewHolder holder, final int position) {
        final Answer answer=answerList.get(position);
        if (answer!=null){
            if (questionName == AnswerName.expertQuestion_Support || questionName == AnswerName.expertQuestion_ExpertEdition){
                // The delete view shows only when the answer's author id equals the current user
                // id and the user is not elite. A null id on either side hides it.
                if (answer.getAnswerId()!=null&&userId!=null&&answer.getAnswerId().equals(userId)&&!mIsElite){
                    holder.delAnswerView.setVisibility(View.VISIBLE);
                }else {
                    holder.delAnswerView.setVisibility(View.GONE);
                }
                holder.answerTimeTv.setVisibility(View.VISIBLE);
                if (answer.getName()!=null){
                    holder.answerNameTv.setText(answer.getName());
                }
                // Expert modes always load the bundled expert avatar, never a per-answer image.
                Glide.with(holder.itemView).load(R.drawable.expert_head_img).into(holder.answerIv);
            }else {
                // Outside the expert modes, a null name falls back to a fixed literal. The reply
                // count is hidden here because neither mode branch below touches it for these
                // rows.
                holder.answerNameTv.setText(answer.getName() != null ?answer.getName():"客服");
                Glide.with(holder.itemView).load(R.drawable.icon_garralin).into(holder.answerIv);
                holder.delAnswerView.setVisibility(View.GONE);
                holder.itemQuestionDetailAnswersNums.setVisibility(View.GONE);
            }
            // Each handler captures the position passed to this bind and reports that index, not
            // the Answer itself.
            holder.answerIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onHeadClickListener!=null){
                        onHeadClickListener.onHeadClick(position);
                    }
                }
            });
            holder.delAnswerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDelClickListener!=null){
                        onDelClickListener.onDelClick(position);
                    }
                }
            });
            if (questionName == AnswerName.expertQuestion_Support){
                // Support mode: the count shows only for state "Y" with a non-zero count. For
                // example, state "Y" with count 3 shows 3 followed by the suffix literal, while
                // state "N" hides the count whatever its value.
                if (answer.getState() != null && answer.getState().equals("Y") && answer.getCount() != 0){
                    holder.itemQuestionDetailAnswersNums.setVisibility(View.VISIBLE);
                    holder.itemQuestionDetailAnswersNums.setText(answer.getCount()+"条回复");
                }else{
                    holder.itemQuestionDetailAnswersNums.setVisibility(View.GONE);
                }
            }else if (questionName == AnswerName.expertQuestion_ExpertEdition){
                // Expert edition: the send control is shown only while the state is "N".
                if (answer.getState() != null && answer.getState().equals("N")){
                    holder.sendReplyToAsker.setVisibility(View.VISIBLE);
                }else {
                    holder.sendReplyToAsker.setVisibility(View.GONE);
                }
                // Since && binds tighter than ||, this reads as (state is "N") or (count is
                // non-zero). State "N" with count 0 shows a count of 0, and state "Y" with count 2
                // also shows the count.
                if (answer.getState() != null && answer.getState().equals("N") || answer.getCount() != 0){
                    holder.itemQuestionDetailAnswersNums.setVisibility(View.VISIBLE);
                    holder.itemQuestionDetailAnswersNums.setText(answer.getCount()+"条回复");
                }else{
                    holder.itemQuestionDetailAnswersNums.setVisibility(View.GONE);
                }
            }
            holder.sendReplyToAsker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sendToAskerListener!=null){
                        sendToAskerListener.send(position);
                    }
                }
            });
            // Both of these taps go to the same listener: the send control calls send, and the
            // reply count calls onReply.
            holder.itemQuestionDetailAnswersNums.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sendToAskerListener!=null){
                        sendToAskerListener.onReply(position);
                    }
                }
            });

            holder.answerTimeTv.setText(answer.getTime());
            holder.answerContentTv.setText(answer.getContent());
            // The divider shows on every row but the last. With 3 answers, positions 0 and 1 show
            // it and position 2 hides it.
            if (position<answerList.size()-1){
                holder.answerDividerView.setVisibility(View.VISIBLE);
            }else {
                holder.answerDividerView.setVisibility(View.GONE);
            }
            if (answer.getAttachList()!=null&&answer.getAttachList().size()>0){
                // A new picture adapter is built on every bind, so a recycled row never shows
                // another answer's attachments.
                QustionAnswerPicAdapter adapter=new QustionAnswerPicAdapter(answer.getAttachList());
                holder.recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new QustionAnswerPicAdapter.OnItemClickListener() {
                    @Override
                    public void onAdd(int position) {

                    }

                    @Override
                    public void onItemClick(int position) {
                        // The attachment list is placed on the shared SurveyApp before the launch.
                        // The intent carries only tag 2 and the tapped index under "pos".
                        mApp.setPicList(answer.getAttachList());
                        Intent intent=new Intent(holder.itemView.getContext(), PicShowActivity.class);
                        intent.putExtra("tag", 2);
                        intent.putExtra("pos",position);
                        holder.itemView.getContext().startActivity(intent);
                    }
                });
                holder.recyclerView.setVisibility(View.VISIBLE);
            }else {
                holder.recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public QuestionAnswerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView supplies layout params and adds the row
        // itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_detail_answer,parent,false);
        return new QuestionAnswerViewHolder(view);
    }

    /**
     * Looks up all row views once per holder. The nested grid gets its three-column
     * GridLayoutManager here, so each bind only swaps the grid's adapter.
     */
    class QuestionAnswerViewHolder extends RecyclerView.ViewHolder{
        ImageView answerIv;
        TextView answerNameTv,answerTimeTv,answerContentTv, itemQuestionDetailAnswersNums;
        View delAnswerView,answerDividerView;
        RecyclerView recyclerView;
        LinearLayout sendReplyToAsker;
        public QuestionAnswerViewHolder(@NonNull View itemView) {
            super(itemView);
            answerIv=itemView.findViewById(R.id.item_question_detail_answer_iv);
            answerNameTv=itemView.findViewById(R.id.item_question_detail_answer_name);
            answerTimeTv=itemView.findViewById(R.id.item_question_detail_answer_time);
            delAnswerView =itemView.findViewById(R.id.item_question_detail_answer_delete);
            answerContentTv=itemView.findViewById(R.id.item_question_detail_answer_content);
            answerDividerView=itemView.findViewById(R.id.item_question_detail_answer_divider);
            sendReplyToAsker=itemView.findViewById(R.id.send_reply_to_asker);
            itemQuestionDetailAnswersNums = itemView.findViewById(R.id.item_question_detail_answers_nums);
            recyclerView=itemView.findViewById(R.id.item_question_detail_answer_recyclerview);
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(),3));
        }
    }
    public void setOnDelClickListener(OnDelClickListener onDelClickListener) {
        this.onDelClickListener = onDelClickListener;
    }

    public void setOnHeadClickListener(OnHeadClickListener onHeadClickListener) {
        this.onHeadClickListener = onHeadClickListener;
    }

    public interface OnDelClickListener{
        void onDelClick(int position);
    }
    public interface OnHeadClickListener{
        void onHeadClick(int position);
    }
    /**
     * send is fired by the send control and onReply by the reply count view. Both receive the row
     * position.
     */
    public interface OnSendToAskerListener{
        void send(int position);
        void onReply(int position);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Replaces only the elite flag. notifyDataSetChanged rebinds every row so the delete
     * visibility is recomputed against the new value.
     */
    public void updateData(boolean cIsElite){
        this.mIsElite=cIsElite;
        notifyDataSetChanged();
    }

    public void setSendToAskerListener(OnSendToAskerListener sendToAskerListener) {
        this.sendToAskerListener = sendToAskerListener;
    }
}
