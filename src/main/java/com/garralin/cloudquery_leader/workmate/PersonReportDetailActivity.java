/*
 * Shows one submitted report from an AppealBean passed in the launching intent. It displays the
 * reporter name, the reason text from the bean's dictionary entry, the description, a count of
 * attached media out of nine, and a four-column grid of media thumbnails. The static start method
 * puts the bean under the key "appealBean", and onCreate reads it back under the same key before
 * initView fills the views, so that order must hold. Tapping a thumbnail builds a picture list
 * from every media item, stores it on the application object, and opens the full-screen picture
 * viewer.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.PicShowActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.workmate.bean.AppealBean;
import app.recycler.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class PersonReportDetailActivity extends BaseActivity {
    private TextView tv_user;
    private TextView tv_reason;
    private TextView tv_pic_num;
    private RecyclerView recycler_pic;
    private TextView tv_desc;

    private AppealBean appealBean;
    private CommonAdapter<Media> mediaAdapter;

    /**
     * Used only as the denominator of the count label. For example, three media items give "3/9张".
     * It does not limit how many items the grid shows.
     */
    private static final int MAX_MEDIA_NUM = 9;

    private void initView() {
        tv_user = findViewById(R.id.tv_user);
        tv_reason = findViewById(R.id.tv_reason);
        tv_pic_num = findViewById(R.id.tv_pic_num);
        recycler_pic = findViewById(R.id.recycler_pic);
        // Four columns, matching the quarter-screen-width item size set in convert.
        recycler_pic.setLayoutManager(new GridLayoutManager(mContext, 4));
        tv_desc = findViewById(R.id.tv_desc);

        // When the bean or its dictionary entry is absent, nothing is filled and the layout
        // defaults stay.
        if (appealBean != null && appealBean.getDicBean() != null) {
            tv_user.setText(appealBean.getUserName());
            tv_reason.setText(appealBean.getDicBean().getText());
            tv_desc.setText(appealBean.getDesc());
            String num = appealBean.getMedias().size() + "/" + MAX_MEDIA_NUM + "张";
            tv_pic_num.setText(num);
            // The adapter is created only when there is at least one media item. Otherwise the
            // grid gets no adapter and stays empty.
            if (CollectionUtil.isNotEmpty(appealBean.getMedias())) {
                mediaAdapter = new CommonAdapter<Media>(mContext, Media.class, R.layout.item_media_layout) {

                    @Override
                    protected void convert(final CommonViewHolder holder, Media bean, int position) {

                        // 每个媒体item占据4分之一
                        holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(mContext) / 4, DensityUtil.getScreenWidth(mContext) / 4));

                        ImageView iv_pic = holder.getView(R.id.item_img);
                        ImageView iv_del = holder.getView(R.id.iv_del);
                        // The shared item layout has a delete badge, which is hidden here because
                        // this screen only displays the report.
                        iv_del.setVisibility(View.GONE);
                        String url = bean.getServerpath();
                        // Loads the server path, center-cropped, showing a placeholder while
                        // loading and an error image if loading fails.
                        Glide.with(mContext).asBitmap().load(url).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic)
                                .error(R.drawable.error_pic)).into(iv_pic);

                        iv_pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The whole list is rebuilt on every tap. Each entry carries both
                                // the local and the server path, so the viewer can use either one.
                                List<QuestionAnswerPic> list = new ArrayList<>();
                                for (Media media : appealBean.getMedias()) {
                                    QuestionAnswerPic pic = new QuestionAnswerPic();
                                    pic.setPicPath(media.getLocalPath());
                                    pic.setUrlPath(media.getServerpath());
                                    list.add(pic);
                                }
                                Intent intent = new Intent(mContext, PicShowActivity.class);
                                intent.putExtra("tag", 2);
                                intent.putExtra("pos", position - 1);
                                ((SurveyApp) getApplication()).setPicList(list);
                                startActivity(intent);
                            }
                        });
                    }
                };
                mediaAdapter.setItems(appealBean.getMedias());
                recycler_pic.setAdapter(mediaAdapter);
            }
        }
    }

    /**
     * Launch this screen through this method so the extra key matches the one onCreate reads.
     */
    public static void start(Context context, AppealBean appealBean) {
        Intent intent = new Intent(context, PersonReportDetailActivity.class);
        intent.putExtra("appealBean", appealBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_report_detail);

        setTitle("我的举报");

        // initView depends on this field, so it must be assigned before initView is called.
        appealBean = (AppealBean) getIntent().getSerializableExtra("appealBean");

        initView();
    }
}
