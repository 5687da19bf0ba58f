/*
 * Turns a list of ChatMessage objects into rows of one shared chat layout for a ListView. Every
 * row holds the sub-layout of every message kind; getView hides all of them and then calls the one
 * bind method that shows the right one. The bind method is chosen from the message's content type,
 * share type and userType (0 for the other party, any other value for the current user). Each bind
 * method fills text, loads avatars and pictures with Glide, and wires taps to the
 * OnItemClickListener set by the host. Voice playback state is shared across rows through isPlay,
 * playMedia and each message's start flag: playAudio marks the clicked message and refreshes the
 * list so other rows drop stale animations. Audio missing locally is downloaded, its path is
 * stored through ChatDbManager, and it is played through MediaManager.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Every row is recycled through ViewHolder and may have shown a different kind of message before.
 * Each bind method therefore sets the visibility, text and listeners of every view it uses instead
 * of relying on layout defaults.
 */
public class ChatAdapter extends BaseAdapter {
    /**
     * True from the moment playAudio starts a clip until one of three things happens: the same
     * message is clicked again, playback completes, or the download fails for the current clip.
     * The audio bind methods read it together with isStart to decide whether a row's animation may
     * keep running.
     */
    private boolean isPlay;//是否已经播放
    private Context mContext;
    /**
     * Message whose clip was started most recently. It is compared by reference, not by id:
     * playAudio uses it to detect a second click on the same clip, and the download error path
     * uses it to see whether another clip has taken over.
     */
    private ChatMessage playMedia;//播放的对象
    /**
     * Host callback for every tappable part of a row. Each handler checks it for null, so taps do
     * nothing until setOnItemClickListener has been called.
     */
    private OnItemClickListener mOnItemClickListener;//点击事件
    /**
     * Length in seconds at which a voice bubble reaches its full width; getAudioLength gives every
     * longer clip the same width as a clip of exactly this length.
     */
    private static final int MaxTime = 20;//语音最大时长
    /**
     * List shown by the adapter. The constructor, setChatList and updateData replace this
     * reference without copying, so changes the caller makes to its own list appear after the next
     * notifyDataSetChanged.
     */
    private List<ChatMessage> chatList = new ArrayList<>();
    /**
     * Display mode taken from the constructor. When it is 1, the sender name in every incoming row
     * is hidden; any other value shows the name.
     */
    private int type = 0;
    /**
     * One buffer shared by every database and download call in the adapter. Those calls write
     * error text into it, which is then shown in a toast or wrapped into the exception raised by
     * the download step.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * The list passed in is kept as the live backing list, not copied; type is only read by the
     * incoming-row bind methods to decide whether names are shown.
     */
    public ChatAdapter(Context context, List<ChatMessage> content, int type) {
        super();
        this.mContext = context;
        this.chatList = content;
        this.type = type;
    }

    /**
     *  文本消息 对方消息
     */
    private void textFrom(final ChatMessage message, ViewHolder holder) {
        //设置内容
        holder.chatting_item_from.setVisibility(View.VISIBLE);
        // The same drawable is used as placeholder and as error image, so an avatar that cannot be
        // loaded still shows the default incoming avatar.
        Glide.with(mContext).load(message.getIconUrl()).apply(new RequestOptions().
                placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.item_from_iv);
        // Plain text rows show getContent unchanged; the same string is what a long press copies.
        holder.tv_item_from_content.setText(message.getContent());
        //处理时间的显示
        if (message.isShowTime()) {
            // Only messages flagged by isShowTime show a timestamp, formatted as month-day
            // hour:minute. The else branch must hide it again, because a recycled row may still
            // show the time of an earlier message.
            holder.tv_item_from_time.setVisibility(View.VISIBLE);
            holder.tv_item_from_time.setText(TimeUtil.getDateToString(message.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_item_from_time.setVisibility(View.GONE);
        }
        // Mode 1 hides the name with INVISIBLE rather than GONE, so the name line keeps its space
        // and the bubble does not shift upward.
        if (type == 1) {
            holder.tv_item_from_name.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_item_from_name.setVisibility(View.VISIBLE);
            holder.tv_item_from_name.setText(message.getUsername());
        }
        // Incoming avatars report userType 0 together with the sender's user id, letting the host
        // open the other person's details.
        holder.item_from_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(0, message.getUserid());
                }
            }
        });
        // A long press copies the message text to the clipboard as plain text with no label and
        // confirms with a toast. It returns true so the press is consumed; if the clipboard
        // service is missing it returns false and nothing is copied.
        holder.tv_item_from_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard =
                        (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(null, message.getContent());
                    clipboard.setPrimaryClip(clip);
                    ToastUtil.showMsg(mContext, "已复制到粘贴板");
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 文本消息 我的消息
     */
    private void textTo(final ChatMessage message, ViewHolder holder) {
        //设置内容
        holder.chatting_item_to.setVisibility(View.VISIBLE);
        // Own rows use a different default avatar drawable from incoming rows, for both the
        // loading placeholder and the error case.
        Glide.with(mContext).load(message.getIconUrl()).apply(new RequestOptions().
                placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.item_to_iv);
        // Own text rows never show a sender name, so there is no mode check here, unlike textFrom.
        holder.tv_item_to_content.setText(message.getContent());

//      处理时间的显示
        if (message.isShowTime()) {
            // Same timestamp rule as incoming rows; hiding it in the else branch matters for
            // recycled rows.
            holder.tv_item_to_time.setVisibility(View.VISIBLE);
            holder.tv_item_to_time.setText(TimeUtil.getDateToString(message.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_item_to_time.setVisibility(View.GONE);

        }
        // Same copy-on-long-press behaviour as incoming text: consumed when the clipboard exists,
        // ignored when it does not.
        holder.tv_item_to_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard =
                        (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(null, message.getContent());
                    clipboard.setPrimaryClip(clip);
                    ToastUtil.showMsg(mContext, "已复制到粘贴板");
                    return true;
                }
                return false;
            }
        });

        // Own avatars report userType 1, so the host can tell a tap on the user's own avatar from
        // a tap on the other party's.
        holder.item_to_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(1, message.getUserid());
                }
            }
        });
    }

    /**
     * Cancels the row's previous loading animator, if any, and starts a new one on the view. It
     * loops the view's drawable level through Android's full 0–10000 range every 1.5 s. A repeat
     * count of -1 makes it loop without end. That is what animates a level-driven loading
     * drawable while the real image loads.
     */
    private static ObjectAnimator restartLoadingAnimator(ObjectAnimator previous, ImageView view) {
        if (previous != null) previous.cancel();
        ObjectAnimator animator = ObjectAnimator.ofInt(view, "ImageLevel", 0, 10000);
        animator.setDuration(1500);
        animator.setRepeatCount(-1);
        animator.start();
        return animator;
    }

    /**
     * 图片消息 对方消息
     */
    private void imageFrom(ViewGroup parent, final ChatMessage message, ViewHolder holder) {
        // 设置内容
        holder.chatting_pic_from.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl()).apply(new RequestOptions().
                placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.iv_pic_from_icon);
        // The animator handle is stored in the holder so that the next bind of this recycled row
        // cancels it before starting a new one. Without this, every rebind would add one more
        // endless animator on the same view. It animates the view while the Glide request below
        // shows its rotate_loading2 placeholder.
        holder.pic_from_animator = restartLoadingAnimator(holder.pic_from_animator, holder.iv_pic_from_content);
        // getWidthHeight is the picture's width divided by its height. Ratios up to 1 (square or
        // portrait) get a 100dp-wide box, wider ones 140dp, and the height follows from the ratio.
        // At a density where 100dp is 300px, a ratio of 0.75 gives 300×400px; with 140dp as 420px,
        // a ratio of 2 gives 420×210px. A ratio of exactly 0 leaves the current layout params
        // unchanged.
        if (message.getWidthHeight() != 0. ) {
            ViewGroup.LayoutParams lp = holder.iv_pic_from_content.getLayoutParams();
//        根据宽高比的不同调整layout部分->图片
            lp.width = DensityUtil.dip2px(parent.getContext(), message.getWidthHeight() <=
                    1. ? 100 : 140);
            // The cast truncates: 300 / 0.7 is about 428.57, so the height becomes 428px.
            lp.height = (int) (lp.width / message.getWidthHeight());
            holder.iv_pic_from_content.setLayoutParams(lp);
        }

        // The server URL from getImageUrl is the default source; the block below switches to the
        // local file only when that file passes every check.
        String serverUrl = message.getImageUrl();

        String localPath = message.getLocalPath();
        // The Glide request below loads loadUrl with center crop and the rotate_loading2
        // placeholder. It crossfades over 100ms, first shows a thumbnail at 10% size, and falls
        // back to error_pic when the load fails.
        String loadUrl = serverUrl;
        // Skips the local check when the path is empty or is the literal text "null", which the
        // code treats as having no local copy.
        if (!TextUtils.isEmpty(localPath)&&!"null".equals(localPath)) {
            File file = new File(localPath);
            // The local file is used only if it exists and its digest from FileUtil.getMD5Three
            // equals the digest stored on the message. A local file with a different digest falls
            // back to the server URL.
            if (file.exists() && FileUtil.getMD5Three(localPath).equals(message.getFileMD5())) {
                loadUrl = localPath;
            }
        }
        //圖片消息经处理 加载图片
        Glide.with(mContext).load(loadUrl).apply(new RequestOptions().centerCrop().placeholder(R.drawable.rotate_loading2)).
                transition(DrawableTransitionOptions.withCrossFade(100)).thumbnail(0.1f).apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                .into(holder.iv_pic_from_content);

        //处理时间的显示
        if (message.isShowTime()) {
            // Picture rows use the same isShowTime rule as text rows, with their own time view.
            holder.tv_pic_from_time.setVisibility(View.VISIBLE);
            holder.tv_pic_from_time.setText(TimeUtil.getDateToString(message.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_pic_from_time.setVisibility(View.GONE);
        }
        // Same mode-1 rule as incoming text: the name is hidden but keeps its space.
        if (type == 1) {
            holder.tv_pic_from_name.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_pic_from_name.setVisibility(View.VISIBLE);
            holder.tv_pic_from_name.setText(message.getUsername());
        }
        // The sender's avatar reports userType 0 and the sender id, as in every incoming row.
        holder.iv_pic_from_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(0, message.getUserid());
                }
            }
        });
        // Tapping the picture passes the message id to onPicClick. The listener is set again on
        // every bind, so a recycled row always reports the message it currently shows.
        holder.iv_pic_from_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onPicClick(message.getId());
                }
            }
        });

    }


    /**我的图片消息*/
    private void imageTo(ViewGroup parent, final ChatMessage message, ViewHolder holder) {
        // 设置内容
        holder.chatting_pic_to.setVisibility(View.VISIBLE);
        // Own picture rows use the own-avatar default for placeholder and error.
        Glide.with(mContext).load(message.getIconUrl()).apply(new RequestOptions().
                placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.iv_pic_to_icon);
        // Same per-row animator handling as imageFrom, using the holder's own-side slot so the two
        // sides never cancel each other's animator.
        holder.pic_to_animator = restartLoadingAnimator(holder.pic_to_animator, holder.iv_pic_to_content);
        // Same box rule as incoming pictures: 100dp wide for ratios up to 1, otherwise 140dp, with
        // height = width / ratio. A zero ratio leaves the size alone.
        if (message.getWidthHeight() != 0.0 ) {
            ViewGroup.LayoutParams lp = holder.iv_pic_to_content.getLayoutParams();
            lp.width = DensityUtil.dip2px(parent.getContext(),
                    message.getWidthHeight() <= 1. ? 100 : 140);
            // For a ratio of 1.5 at a density where 140dp is 420px, this gives 280px.
            lp.height = (int) (lp.width / message.getWidthHeight());
            holder.iv_pic_to_content.setLayoutParams(lp);
        }

        // Source selection matches imageFrom: the server URL unless a local file with a matching
        // digest exists.
        String serverUrl = message.getImageUrl();
        String localPath = message.getLocalPath();
        String loadUrl = serverUrl;
        if (!TextUtils.isEmpty(localPath)&&!"null".equals(localPath)) {
            File file = new File(localPath);
            // The local path is preferred only when the file exists and its getMD5Three digest
            // equals getFileMD5; otherwise the network copy is loaded.
            if (file.exists() && FileUtil.getMD5Three(localPath).equals(message.getFileMD5())) {
                loadUrl = localPath;
            }
        }

//        加载图片的时候 先查看是本地是否有图片文件 没有再加载网络
        Glide.with(mContext).load(loadUrl).apply(new RequestOptions().centerCrop().placeholder(R.drawable.rotate_loading2)).
                transition(DrawableTransitionOptions.withCrossFade(100)).thumbnail(0.1f).apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                .into(holder.iv_pic_to_content);

        //处理时间的显示
        if (message.isShowTime()) {
            holder.tv_pic_to_time.setVisibility(View.VISIBLE);
            holder.tv_pic_to_time.setText(TimeUtil.getDateToString(message.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_pic_to_time.setVisibility(View.GONE);
        }
        // Own avatar taps report userType 1 with the message's user id.
        holder.iv_pic_to_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(1, message.getUserid());
                }
            }
        });
        // Own pictures open through the same onPicClick callback as incoming ones, with this
        // message's id.
        holder.iv_pic_to_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(mOnItemClickListener != null) {
                   mOnItemClickListener.onPicClick(message.getId());
               }
            }
        });

    }


    /**
     * 视频消息 对方消息
     */
    private void videoFrom(ViewGroup parent, ChatMessage content, ViewHolder holder) {
        // 设置内容
        holder.chatting_video_from.setVisibility(View.VISIBLE);
        // Incoming video rows load the sender avatar with the incoming default drawable.
        Glide.with(mContext).load(content.getIconUrl()).apply(new RequestOptions().
                placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.iv_video_from_icon);
        // The loading animator runs on the thumbnail view, stored in its own holder slot so
        // picture and video rows sharing a recycled view keep separate handles.
        holder.video_from_animator = restartLoadingAnimator(holder.video_from_animator, holder.iv_video_from_content);
        // Video rows size the RelativeLayout that wraps the thumbnail, not the thumbnail itself,
        // using the same 100dp/140dp rule as pictures. The cast requires that wrapper's layout
        // params to be RelativeLayout params, or it throws.
        if (content.getWidthHeight() != 0.0) {
            //        根据宽高比的不同调整layout部分->视频
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) holder.view_video_from_parent.getLayoutParams();
            lp.width = DensityUtil.dip2px(parent.getContext(),
                    content.getWidthHeight() <= 1. ? 100 : 140);
            // Height is width divided by the ratio and truncated; for example, 140dp at 420px with
            // a ratio of 16/9 gives 236px.
            lp.height = (int) (lp.width / content.getWidthHeight());
            holder.view_video_from_parent.setLayoutParams(lp);
        }

        // The thumbnail comes from getImageUrl, or from the local path when its digest matches;
        // this is the same selection as picture rows.
        String serverUrl = content.getImageUrl();
        String localPath = content.getLocalPath();
        String loadUrl = serverUrl;
        if (!TextUtils.isEmpty(localPath)&&!"null".equals(localPath)) {
            File file = new File(localPath);
            // A local file whose getMD5Three digest differs from getFileMD5 is ignored and the
            // server thumbnail is loaded instead.
            if (file.exists() && FileUtil.getMD5Three(localPath).equals(content.getFileMD5())) {
                loadUrl = localPath;
            }
        }
        Glide.with(mContext).load(loadUrl).apply(new RequestOptions().centerCrop().placeholder(R.drawable.rotate_loading2)).
                transition(DrawableTransitionOptions.withCrossFade(100)).thumbnail(0.1f).apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                .into(holder.iv_video_from_content);


        //处理时间的显示
        if (content.isShowTime()) {
            holder.tv_video_from_time.setVisibility(View.VISIBLE);
            holder.tv_video_from_time.setText(TimeUtil.getDateToString(content.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_video_from_time.setVisibility(View.GONE);
        }
        // Mode 1 hides the sender name but keeps its space, as in the other incoming rows.
        if (type == 1) {
            holder.tv_video_from_name.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_video_from_name.setVisibility(View.VISIBLE);
            holder.tv_video_from_name.setText(content.getUsername());
        }
        // The avatar tap reports the other party with userType 0.
        holder.iv_video_from_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(0, content.getUserid());
                }
            }
        });
        // Thumbnail taps go to the same onPicClick callback as pictures, carrying this message's
        // id.
        holder.iv_video_from_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onPicClick(content.getId());
                }
            }
        });
    }


    /**
     * 我的视频消息
     */
    private void videoTo(ViewGroup parent, final ChatMessage message, ViewHolder holder) {
        // 设置内容
        holder.chatting_video_to.setVisibility(View.VISIBLE);
        // Own video rows use the own-avatar default drawable.
        Glide.with(mContext).load(message.getIconUrl()).apply(new RequestOptions().
                placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.iv_video_to_icon);
        // The previous animator on this row's own-video thumbnail is cancelled before a new one
        // starts.
        holder.video_to_animator = restartLoadingAnimator(holder.video_to_animator, holder.iv_video_to_content);
        // The size rule matches videoFrom: the wrapping RelativeLayout is resized, and a zero
        // ratio keeps the current size.
        if (message.getWidthHeight() != 0.0) {
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) holder.view_video_to_parent.getLayoutParams();
            lp.width = DensityUtil.dip2px(parent.getContext(),
                    message.getWidthHeight() <= 1. ? 100 : 140);
            // For a portrait clip with ratio 0.5 and 100dp as 300px, the wrapper becomes
            // 300×600px.
            lp.height = (int) (lp.width / message.getWidthHeight());
            holder.view_video_to_parent.setLayoutParams(lp);
        }

        String serverUrl = message.getImageUrl();
        String localPath = message.getLocalPath();
        String loadUrl = serverUrl;
        if (!TextUtils.isEmpty(localPath)&&!"null".equals(localPath)) {
            File file = new File(localPath);
            // The local copy is used only after both the existence check and the digest comparison
            // pass.
            if (file.exists() && FileUtil.getMD5Three(localPath).equals(message.getFileMD5())) {
                loadUrl = localPath;
            }
        }
        Glide.with(mContext).load(loadUrl).apply(new RequestOptions().centerCrop().placeholder(R.drawable.rotate_loading2)).
                transition(DrawableTransitionOptions.withCrossFade(100)).thumbnail(0.1f).apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                .into(holder.iv_video_to_content);

        //处理时间的显示
        if (message.isShowTime()) {
            // The timestamp is shown only for messages flagged by isShowTime.
            holder.tv_video_to_time.setVisibility(View.VISIBLE);
            holder.tv_video_to_time.setText(TimeUtil.getDateToString(message.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_video_to_time.setVisibility(View.GONE);
        }

        // Own avatar taps report userType 1.
        holder.iv_video_to_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(1, message.getUserid());
                }
            }
        });
        // Own video thumbnails open through onPicClick with the message id.
        holder.iv_video_to_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onPicClick(message.getId());
                }
            }
        });
    }


    /**
     * 声音消息 对方
     */
    private void audioFrom(final ChatMessage content, ViewHolder holder) {
        // Incoming voice rows show avatar, optional time and name, a read indicator, and a bubble
        // whose width grows with the clip length.
        holder.chatting_audio_from.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(content.getIconUrl()).apply(new RequestOptions().
                placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.audio_from_iv);
        // Same isShowTime rule as the other rows; the else branch clears the time left by a
        // recycled row.
        if (content.isShowTime()) {
            holder.tv_audio_from_time.setVisibility(View.VISIBLE);
            holder.tv_audio_from_time.setText(TimeUtil.getDateToString(content.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_audio_from_time.setVisibility(View.GONE);

        }
        // Mode 1 hides the sender name of incoming voice clips but keeps its space.
        if (type == 1) {
            holder.tv_audio_from_name.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_audio_from_name.setVisibility(View.VISIBLE);
            holder.tv_audio_from_name.setText(content.getUsername());
        }
        // Only an isRead value of 2 shows the indicator. Every other value hides it, including 1,
        // which the click handler below writes after a successful database update.
        if(content.getIsRead()==2){
            holder.tv_audio_from_isRead.setVisibility(View.VISIBLE);
        }else{
            holder.tv_audio_from_isRead.setVisibility(View.GONE);
        }
        // getTimeLength is divided by 1000 with truncation, so 2500 gives 2 and 800 gives 0.
        int time = Long.valueOf(content.getTimeLength() / 1000).intValue();
        // A zero result is raised to 1, so a clip shorter than 1000 units is labelled and sized as
        // 1 second and never as 0.
        if (time == 0) time = 1;
        // Bubble width comes from getAudioLength and the height is fixed at 35dp. A new
        // LayoutParams replaces whatever a previous bind set on this view.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getAudioLength(time),
                DensityUtil.dip2px(mContext, 35));
        holder.ly_audio_from_img.setLayoutParams(lp);

        // The label is the whole-second count followed by the ″ mark, such as 2″.
        holder.tv_audio_from_length.setText(time + "″");
        // The avatar tap reports the other party with userType 0.
        holder.audio_from_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(0, content.getUserid());
                }
            }
        });
        // The drawable of the bubble image must be an AnimationDrawable, or the cast throws. The
        // same instance is captured by the click handler and passed to playAudio, which starts and
        // stops it.
        final AnimationDrawable ani = (AnimationDrawable) holder.iv_audio_from_img.getDrawable();
        // Unless the adapter is playing and this message is the started one, a running animation
        // is reset to its first frame and stopped. This clears an animation that a recycled row
        // carried over from another message, while the row of the playing clip keeps animating
        // through rebinds.
        if (!(isPlay && content.isStart())) {
            if (ani.isRunning()) {
                ani.selectDrawable(0);
                ani.stop();
            }
        }

        // A tap first marks the clip read and then plays it; playback starts whether or not the
        // read update succeeded.
        holder.ly_audio_from_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a message that is not yet 1 is written, so repeated taps on a read clip do
                // not touch the database.
                if(content.getIsRead()!=1){
                    // The in-memory value changes to 1 only after the database write succeeds; on
                    // failure the error text from strErr is shown in a long centred toast.
                    if(ChatDbManager.getInstance(mContext.getApplicationContext()).updateIsReadToDb(content.getId(), strErr)) {
                        content.setIsRead(1);
                    }else{
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    }
                }
                // playAudio receives this row's animation drawable so it can start and stop the
                // visible animation.
                playAudio(content, ani);
            }
        });
    }


    /**
     * 声音消息 我的
     */
    private void audioTo(final ChatMessage content, ViewHolder holder) {
        // Own voice rows have no name and no read indicator; otherwise their layout mirrors
        // audioFrom.
        holder.chatting_audio_to.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(content.getIconUrl()).apply(new RequestOptions().
                placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.audio_to_iv);
        if (content.isShowTime()) {
            holder.tv_audio_to_time.setVisibility(View.VISIBLE);
            holder.tv_audio_to_time.setText(TimeUtil.getDateToString(content.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_audio_to_time.setVisibility(View.GONE);
        }
        // Duration in whole seconds, truncated; a zero result is raised to 1 just below.
        int time = Long.valueOf(content.getTimeLength() / 1000).intValue();
        if (time == 0) time = 1;
        // Same width rule as incoming bubbles: getAudioLength for the width and a fixed 35dp
        // height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getAudioLength(time),
                DensityUtil.dip2px(mContext, 35));
        // Own bubbles get a 10dp left margin, which incoming bubbles do not.
        lp.setMargins(DensityUtil.dip2px(mContext, 10), 0, 0, 0);
        holder.ly_audio_to_img.setLayoutParams(lp);
        // The label shows the whole-second count with the ″ mark.
        holder.tv_audio_to_length.setText(time + "″");

        // Own avatar taps report userType 1.
        holder.audio_to_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener!=null) mOnItemClickListener.showPersonDetail(1, content.getUserid());
            }
        });
        // The cast to AnimationDrawable has the same requirement as in audioFrom, and the instance
        // is shared with the click handler.
        final AnimationDrawable ani = (AnimationDrawable) holder.iv_audio_to_img.getDrawable();
        // A running animation is reset unless this message is the one that is currently playing,
        // which clears state carried over by a recycled row.
        if (!(isPlay && content.isStart())) {
            if (ani.isRunning()) {
                ani.selectDrawable(0);
                ani.stop();
            }
        }
        // Own clips are played without any read-state update.
        holder.ly_audio_to_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same playback entry point as incoming clips, so a second tap on a playing own
                // clip stops it.
                playAudio(content, ani);
            }
        });
    }

    //计算音频顯示长度
    private int getAudioLength(long time) {
        // The width is a 50dp base plus up to 100dp spread over MaxTime seconds. The division is
        // integer and happens before the multiplication.
        int dip = DensityUtil.dip2px(mContext, 100);
        int last = DensityUtil.dip2px(mContext, 50);
        // At a density where 100dp is 300px and 50dp is 150px, 5 seconds gives 300/20 = 15, then
        // 15 × 5 = 75, then 75 + 150 = 225px. Both 20 and 25 seconds give 450px: 20 through the
        // formula, 25 through this early return.
        if (time > MaxTime) return dip + last;
        else return (int) (dip / MaxTime * time) + last;
    }

    /**
     * 播放语音
     */
    private void playAudio(final ChatMessage content, final AnimationDrawable ani) {
        // A second tap on the clip that is playing is detected by reference against playMedia and
        // stops playback instead of restarting it.
        if (isPlay && playMedia != null && playMedia == content) { //相同的点击了，停止播放
            // Clearing the start flag before the refresh lets the rebound row see that its clip is
            // no longer active.
            content.setStart(false);
            if (ani != null) { //停止动画 置为初始状态
                ani.selectDrawable(0);
                ani.stop();
            }
            // MediaManager.release stops the current sound; the refresh then lets every audio row
            // reset its animation.
            MediaManager.release();
            // isPlay is cleared after the refresh request, before any rebind runs on the UI
            // thread, so rebound rows see the stopped state.
            notifyDataSetChanged();
            // Returning here keeps the stop path from falling into the start path below.
            isPlay = false;
            return;
        }
        // For any other tap, the clicked row's animation is reset first so it starts again from
        // frame 0 below.
        if(ani!=null) { //停止动画 置为初始状态
            ani.selectDrawable(0);
            ani.stop();
        }

        // Only the clicked message, matched by reference, is flagged as started, and every other
        // message in the list is cleared. The audio bind methods read these flags when the list is
        // rebound.
        for (ChatMessage message : chatList) {
            if(message == content) {
                message.setStart(true);
            } else {
                message.setStart(false);
            }
        }
        // A clip that is already playing is released before the new one starts, and the refresh
        // lets other audio rows stop their animations.
        MediaManager.release();
        // When the list rebinds, only the clicked row has isStart true, so only its animation
        // survives the reset check in the bind methods.
        notifyDataSetChanged();

        // Unlike the earlier calls, this one has no null check, so both callers pass the non-null
        // drawable taken from the row.
        ani.start();//开始语音动画
        // isPlay and playMedia are set before any file is played or downloaded. A second tap
        // during a download therefore takes the stop path above.
        isPlay = true;
        // The clicked message becomes the reference that later taps and the download error path
        // compare against.
        playMedia = content;

        // A local copy counts only when the path is set and is not the literal text "null".
        if(!TextUtils.isEmpty(content.getLocalPath())&&!"null".equals(content.getLocalPath())) {
            File localMp3 = new File(content.getLocalPath());
            // The local file is played directly only if it exists and its getMD5Three digest
            // equals getFileMD5; otherwise the clip is downloaded again.
            if(localMp3.exists() && FileUtil.getMD5Three(content.getLocalPath()).equals(content.getFileMD5())) {
                // The completion listener returns the row to its first frame and clears isPlay and
                // the start flag; it does not request a list refresh.
                MediaManager.playSound(content.getLocalPath(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // On completion the animation stops on its first frame, and the adapter no
                        // longer counts as playing.
                        if (ani != null) { //停止动画
                            ani.selectDrawable(0);
                            ani.stop();
                            isPlay = false;
                            content.setStart(false);
                        }
                    }
                });
                // Returning here skips the download path below when the local file is valid.
                return;
            }
        }

        //需要下载音频文件
        Observable.just(1)//传入参数
                .map(new Function<Integer, File>() {//执行耗时操作
                    // The download target is CHAT_DB_DIR_PATH/audio/<message id>.mp3. The folder
                    // is created on first use, and the server address comes from getImageUrl. The
                    // file is returned only when downloadSamllFile reports success; otherwise an
                    // exception carries the error text left in strErr.
                    @Override
                    public File apply(Integer message) throws Exception {
                        //文件
                        File mp3File = new File(SurveyApp.CHAT_DB_DIR_PATH + File.separator + "audio" + File.separator);
                        // If the folder cannot be created, createNewFile below throws, and the
                        // error consumer shows the exception's message in a toast.
                        if(!mp3File.exists()) {
                            mp3File.mkdirs();
                        }
                        // The file path depends only on the message id, so downloading the same
                        // clip again targets the same path; createNewFile leaves an existing file
                        // in place.
                        mp3File = new File(SurveyApp.CHAT_DB_DIR_PATH + File.separator + "audio" + File.separator + content.getId() + ".mp3");
                        // An exception thrown inside map, including one from this call, goes to
                        // the error consumer rather than crashing the app.
                        mp3File.createNewFile();

                        // The application context must be a SurveyApp for this cast; a failed cast
                        // also ends in the error consumer because it happens inside map.
                        if(((SurveyApp)mContext.getApplicationContext()).getSurveyLogic()
                                .downloadSamllFile(mp3File, strErr, content.getImageUrl())) {
                            // Returns the file only after the download reported success; the
                            // success consumer then stores and plays it.
                            return mp3File;
                        }
                        // A failed download ends here, with the error text taken from strErr as
                        // the exception message.
                        throw new Exception(strErr.toString());
                    }
                })
                .compose(RxJavaUtil.transformerToMain())//以下步骤在主线程执行
                .subscribe(new Consumer<File>() {//成功回调
                    @Override
                    public void accept(File file) throws Exception {
                        // The path is stored on the message first and then persisted, so the next
                        // tap can play the local file without downloading again.
                        content.setLocalPath(file.getAbsolutePath());
                        // Playback starts only when the database update succeeds; a failed update
                        // shows a short toast instead and plays nothing.
                        if(!ChatDbManager.getInstance(mContext).updateMessageLocalPath(content, strErr)) {
                            Toast.makeText(mContext,"本地路径写入失败！",Toast.LENGTH_SHORT).show();
                        } else {
                            // The downloaded file is played with the same completion handling as
                            // the local path: first frame, not playing, start flag cleared.
                            MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // The reset happens on the drawable captured at click time,
                                    // which may now belong to a recycled row showing another
                                    // message.
                                    if (ani != null) { //停止动画
                                        ani.selectDrawable(0);
                                        ani.stop();
                                        isPlay = false;
                                        content.setStart(false);
                                    }
                                }
                            });
                        }
                    }
                }, new Consumer<Throwable>() {//异常回调
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The exception's own message is shown as a toast, and the animation and
                        // playing flags are reset if this clip is still the current one.
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        // Example: the download of clip A fails after the user has tapped clip B.
                        // playMedia is then B, so B's animation and the isPlay flag are left
                        // alone.
                        if (playMedia == content) {
                            if (ani != null) {
                                ani.selectDrawable(0);
                                ani.stop();
                            }
                            isPlay = false;
                            content.setStart(false);
                        }
                    }
                });
    }

    /**
     * 图片 资源图.
     */
    private void mediaFrom(ViewGroup parent, ChatMessage content, ViewHolder holder) {
        // 设置内容
        holder.chatting_pic_from.setVisibility(View.VISIBLE);
        // Rows for content types 101, 102 and 103 reuse the incoming picture sub-layout and its
        // views.
        Glide.with(mContext).load(content.getIconUrl()).apply(new RequestOptions().
                placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.iv_pic_from_icon);
        // Content type 103 forces a 40dp square picture box; types 101 and 102 keep the current
        // layout params of the view.
        if (content.getMsgContentType() == 103) {
            ViewGroup.LayoutParams lp = holder.iv_pic_from_content.getLayoutParams();
            // At a density where 40dp is 120px, the picture box becomes 120×120px.
            lp.width = lp.height = DensityUtil.dip2px(parent.getContext(), 40);
            holder.iv_pic_from_content.setLayoutParams(lp);
        }

        // Instead of a remote image, the row shows the rotate_loading2 drawable itself with no
        // crossfade, animated by the level animator started here. error_pic replaces it if that
        // resource cannot be loaded.
        holder.pic_from_animator = restartLoadingAnimator(holder.pic_from_animator, holder.iv_pic_from_content);
        //加载过渡动画
        Glide.with(mContext).load(R.drawable.rotate_loading2).transition(DrawableTransitionOptions.withCrossFade(0)).
                apply(new RequestOptions().centerCrop().error(R.drawable.error_pic)).into(holder.iv_pic_from_content);

        //处理时间的显示
        if (content.isShowTime()) {
            holder.tv_pic_from_time.setVisibility(View.VISIBLE);
            holder.tv_pic_from_time.setText(TimeUtil.getDateToString(content.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_pic_from_time.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.tv_pic_from_name.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_pic_from_name.setVisibility(View.VISIBLE);
            holder.tv_pic_from_name.setText(content.getUsername());
        }
        // The avatar reports userType 0 like other incoming rows, but with an empty user id.
        holder.iv_pic_from_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    //不需要传递userID
                    mOnItemClickListener.showPersonDetail(0,"");
                }
            }
        });
        // The picture view is shared with imageFrom, which sets a click listener. Clearing it
        // stops a recycled row from opening the picture of an earlier message.
        holder.iv_pic_from_content.setOnClickListener(null);

    }


    /**我的图片消息*/
    private void mediaTo(ViewGroup parent, ChatMessage content, ViewHolder holder) {
        // 设置内容
        holder.chatting_pic_to.setVisibility(View.VISIBLE);
        // Own rows of content types 101 to 103 reuse the own picture sub-layout with the
        // own-avatar default.
        Glide.with(mContext).load(content.getIconUrl()).apply(new RequestOptions().
                placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.iv_pic_to_icon);

        // Type 103 again forces a 40dp square; other types keep the current size.
        if (content.getMsgContentType() == 103) {
            ViewGroup.LayoutParams lp = holder.iv_pic_to_content.getLayoutParams();
            lp.width = lp.height = DensityUtil.dip2px(parent.getContext(), 40);
            holder.iv_pic_to_content.setLayoutParams(lp);
        }
        // The own-side animator slot is cancelled and replaced before the loading drawable is
        // shown.
        holder.pic_to_animator = restartLoadingAnimator(holder.pic_to_animator, holder.iv_pic_to_content);
        //加载过渡动画
        Glide.with(mContext).load(R.drawable.rotate_loading2).transition(DrawableTransitionOptions.withCrossFade(0)).
                apply(new RequestOptions().centerCrop().error(R.drawable.error_pic)).into(holder.iv_pic_to_content);

        //处理时间的显示
        if (content.isShowTime()) {
            holder.tv_pic_to_time.setVisibility(View.VISIBLE);
            holder.tv_pic_to_time.setText(TimeUtil.getDateToString(content.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_pic_to_time.setVisibility(View.GONE);
        }

        // Own avatar taps report userType 1 with an empty user id.
        holder.iv_pic_to_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    //不需要传递userID
                    mOnItemClickListener.showPersonDetail(1,"");
                }
            }
        });
        // Clears the listener that imageTo may have left on this recycled view.
        holder.iv_pic_to_content.setOnClickListener(null);
    }

    /**系统消息*/
    private void sysMsg(final ChatMessage message, ViewHolder holder) {
        // System messages show only centred text and an optional time, with no avatar, name or
        // click action.
        holder.chatting_sys_msg.setVisibility(View.VISIBLE);
        holder.tv_sys_content.setText(message.getContent());
        // The timestamp follows isShowTime like every other row kind.
        if (message.isShowTime()) {
            holder.tv_sys_time.setVisibility(View.VISIBLE);
            holder.tv_sys_time.setText(TimeUtil.getDateToString(message.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_sys_time.setVisibility(View.GONE);

        }
        // System text can be copied with a long press, with the same clipboard handling as text
        // rows.
        holder.tv_sys_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard =
                        (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(null, message.getContent());
                    clipboard.setPrimaryClip(clip);
                    ToastUtil.showMsg(mContext, "已复制到粘贴板");
                    return true;
                }
                return false;
            }
        });
    }


    /**工单分享 提示 对方*/
    private void taskFrom(final ChatMessage message, ViewHolder holder) {
        // The incoming share sub-layout is also used by configTaskFrom, galleryFrom and cloudFrom.
        // Each of them sets the visibility of the location, username and both tip views itself,
        // because a recycled row may come from any of them.
        holder.chatting_item_share_from.setVisibility(View.VISIBLE);
        // Work order shares hide the two tip lines that cloudFrom shows.
        holder.tv_share_from_cloud_tip1.setVisibility(View.GONE);
        holder.tv_share_from_cloud_tip2.setVisibility(View.GONE);
        // The location and username blocks hidden by cloudFrom are shown again here.
        holder.view_share_from_loc.setVisibility(View.VISIBLE);
        holder.view_share_from_username.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl()).apply(new RequestOptions().
                placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.share_from_iv);
        // The message text shows first and then the card built from the share JSON below.
        holder.tv_share_from_content.setText(message.getContent());

//      处理时间的显示
        if (message.isShowTime()) {
            holder.tv_share_from_time.setVisibility(View.VISIBLE);
            holder.tv_share_from_time.setText(TimeUtil.getDateToString(message.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_share_from_time.setVisibility(View.GONE);

        }
        // Mode 1 hides the sender name but keeps its space.
        if (type == 1) {
            holder.tv_share_from_name.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_share_from_name.setVisibility(View.VISIBLE);
            holder.tv_share_from_name.setText(message.getUsername());
        }
        // The task icon is the default card picture; a share image named in the JSON replaces it
        // below.
        holder.iv_share_from_pic.setImageResource(R.drawable.icon_task_select);
        // id stays null if parsing fails before the id field is read, and the click handlers then
        // receive null.
        String id = null;
        // getString throws on any missing key, so fields are filled in order until the first
        // missing one; later views keep what a recycled row showed and id stays null.
        try {
            // getShareJson must hold a JSON object; any other text throws immediately and no card
            // field is filled.
            JSONObject json1 = new JSONObject(message.getShareJson());
            holder.tv_share_from_heading.setText(StringUtil.getString(json1.getString("heading"), "null", ""));
            holder.tv_share_from_loc.setText(StringUtil.getString(json1.getString("loc"), "null", ""));
            holder.tv_share_from_type.setText(StringUtil.getString(json1.getString("heading"), "null", ""));
            holder.tv_share_from_username.setText(StringUtil.getString(json1.getString("username_from"), "null", ""));
            id = StringUtil.getString(json1.getString("id"), "null", "");
            // The share image is loaded only when image_url is non-empty and not the literal text
            // "null"; otherwise the task icon set above stays.
            if(json1.getString("image_url") !=null && !TextUtils.isEmpty(json1.getString("image_url"))
                    && !"null".equals(json1.getString("image_url"))){
                holder.iv_share_from_pic.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(json1.getString("image_url")).apply(new RequestOptions().
                        centerCrop().
                        error(R.drawable.error_pic))
                        .into(holder.iv_share_from_pic);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        // isSaveShare selects one of four layouts. A value of 1 shows the see button and the 已下载
        // label. A value of 2 or 3 shows the share_task_cancel text and the 已取消/删除 label. A value
        // of 4 shows share_task_denied with 无权限. Any other value shows the read and receive
        // buttons with the save icon and hides the label.
        if(message.getIsSaveShare()==1){
            holder.bt_share_from_read.setVisibility(View.GONE);
            holder.bt_share_from_receive.setVisibility(View.GONE);
            holder.bt_share_from_see.setVisibility(View.VISIBLE);
            holder.tv_share_from_cancel_text.setVisibility(View.GONE);
            holder.iv_share_from_state_save.setVisibility(View.GONE);
            holder.tv_share_from_state_save.setVisibility(View.VISIBLE);
            holder.tv_share_from_state_save.setText("已下载");
            holder.tv_share_from_state_save.setTextColor(Color.parseColor("#333333"));
        }else if(message.getIsSaveShare()==2 || message.getIsSaveShare() == 3){
            holder.bt_share_from_read.setVisibility(View.GONE);
            holder.bt_share_from_receive.setVisibility(View.GONE);
            holder.bt_share_from_see.setVisibility(View.GONE);
            holder.tv_share_from_cancel_text.setVisibility(View.VISIBLE);
            holder.tv_share_from_cancel_text.setText(mContext.getResources().getText(R.string.share_task_cancel));
            holder.iv_share_from_state_save.setVisibility(View.GONE);
            holder.tv_share_from_state_save.setVisibility(View.VISIBLE);
            holder.tv_share_from_state_save.setText("已取消\n/删除");
            holder.tv_share_from_state_save.setTextColor(Color.parseColor("#8A8A8A"));
        }else if(message.getIsSaveShare() == 4) {
            holder.bt_share_from_read.setVisibility(View.GONE);
            holder.bt_share_from_receive.setVisibility(View.GONE);
            holder.bt_share_from_see.setVisibility(View.GONE);
            holder.tv_share_from_cancel_text.setVisibility(View.VISIBLE);
            holder.tv_share_from_cancel_text.setText(mContext.getResources().getText(R.string.share_task_denied));
            holder.iv_share_from_state_save.setVisibility(View.GONE);
            holder.tv_share_from_state_save.setVisibility(View.VISIBLE);
            holder.tv_share_from_state_save.setText("无权限");
            holder.tv_share_from_state_save.setTextColor(Color.parseColor("#8A8A8A"));
        }else{
            // The default state is the only one in which the save icon and the read and receive
            // buttons can be tapped.
            holder.bt_share_from_read.setVisibility(View.VISIBLE);
            holder.bt_share_from_receive.setVisibility(View.VISIBLE);
            holder.bt_share_from_see.setVisibility(View.GONE);
            holder.tv_share_from_cancel_text.setVisibility(View.GONE);
            holder.iv_share_from_state_save.setVisibility(View.VISIBLE);
            holder.tv_share_from_state_save.setVisibility(View.GONE);
        }

        // The parsed id is copied into a final local so the anonymous listeners can capture it;
        // every task callback also gets the message id and the share id.
        final String finalId = id;
        // The save icon and the receive button both call onTaskAcceptClick with the same
        // arguments.
        holder.iv_share_from_state_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onTaskAcceptClick(finalId, message.getId(), message.getShareId());
                }
            }
        });

        // The read button opens a preview through onTaskPreviewClick.
        holder.bt_share_from_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onTaskPreviewClick(finalId, message.getId(), message.getShareId());
                }
            }
        });
        // The see button, shown only in state 1, calls onTaskSeeClick.
        holder.bt_share_from_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onTaskSeeClick(finalId, message.getId(), message.getShareId());
                }
            }
        });

        // Same accept callback as the save icon above.
        holder.bt_share_from_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onTaskAcceptClick(finalId, message.getId(), message.getShareId());
                }
            }
        });

        // The avatar on a share card reports the other party with userType 0.
        holder.share_from_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(0, message.getUserid());
                }
            }
        });

        // A tap on the card chooses its action from isSaveShare, read at the moment of the tap
        // rather than at bind time.
        holder.share_from_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    // A value of 0 previews, 1 calls onTaskSeeClick, and 2 shows the cancel text
                    // as a toast. Any other value, including 3 and 4, does nothing.
                    switch(message.getIsSaveShare()) {
                        case 0: {
                            mOnItemClickListener.onTaskPreviewClick(finalId, message.getId(), message.getShareId());
                        }
                        break;
                        case 1: {
                            mOnItemClickListener.onTaskSeeClick(finalId, message.getId(), message.getShareId());
                        }
                        break;
                        case 2: {
                            ToastUtil.showMsg(mContext,mContext.getResources().getText(R.string.share_task_cancel).toString());
                        }
                        break;
                    }
                }
            }
        });
    }

    /**工单分享 任务点 对方*/
    private void configTaskFrom(final ChatMessage message, ViewHolder holder) {
        // Task point shares use the same incoming share sub-layout and reset the same four
        // visibility flags as taskFrom.
        holder.chatting_item_share_from.setVisibility(View.VISIBLE);
        holder.tv_share_from_cloud_tip1.setVisibility(View.GONE);
        holder.tv_share_from_cloud_tip2.setVisibility(View.GONE);
        // The location and username blocks are shown, and the cloud tips are hidden above.
        holder.view_share_from_loc.setVisibility(View.VISIBLE);
        holder.view_share_from_username.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl()).apply(new RequestOptions().
                placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.share_from_iv);
        holder.tv_share_from_content.setText(message.getContent());

//      处理时间的显示
        if (message.isShowTime()) {
            holder.tv_share_from_time.setVisibility(View.VISIBLE);
            holder.tv_share_from_time.setText(TimeUtil.getDateToString(message.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_share_from_time.setVisibility(View.GONE);

        }
        if (type == 1) {
            holder.tv_share_from_name.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_share_from_name.setVisibility(View.VISIBLE);
            holder.tv_share_from_name.setText(message.getUsername());
        }
        // The task icon is the default picture until a share image replaces it.
        holder.iv_share_from_pic.setImageResource(R.drawable.icon_task_select);
        String id = null;
        String bizId = null;
        // Unlike taskFrom, every key is checked with has() first, so a missing key skips only its
        // own view; a text that is not a JSON object still throws.
        try {
            // The same JSON object supplies the heading, location, username, id, bizId and image
            // fields below.
            JSONObject json1 = new JSONObject(message.getShareJson());
            if(json1.has("heading"))
                holder.tv_share_from_heading.setText(StringUtil.getString(json1.getString("heading"), "null", ""));
            if(json1.has("loc"))
                holder.tv_share_from_loc.setText(StringUtil.getString(json1.getString("loc"), "null", ""));
            if(json1.has("heading"))
                holder.tv_share_from_type.setText(StringUtil.getString(json1.getString("heading"), "null", ""));
            if(json1.has("username_from"))
                holder.tv_share_from_username.setText(StringUtil.getString(json1.getString("username_from"), "null", ""));
            // id is null when the key is absent; when it is present, its value is passed through
            // StringUtil.getString like the other fields.
            id = json1.has("id")? StringUtil.getString(json1.getString("id"), "null", "") : null;
            // bizId is read the same way and becomes the first argument of every task point
            // callback.
            bizId = json1.has("bizId")? StringUtil.getString(json1.getString("bizId"), "null", "") : null;
            // The image loads only when image_url exists, is non-empty and is not the literal text
            // "null".
            if(json1.has("image_url") && json1.getString("image_url")!=null && !TextUtils.isEmpty(json1.getString("image_url"))
                    && !"null".equals(json1.getString("image_url"))){
                holder.iv_share_from_pic.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(json1.getString("image_url")).apply(new RequestOptions().
                        centerCrop().
                        error(R.drawable.error_pic))
                        .into(holder.iv_share_from_pic);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        // The four-way state layout matches taskFrom exactly: 1, then 2 or 3, then 4, then every
        // other value.
        if(message.getIsSaveShare()==1){
            holder.bt_share_from_read.setVisibility(View.GONE);
            holder.bt_share_from_receive.setVisibility(View.GONE);
            holder.bt_share_from_see.setVisibility(View.VISIBLE);
            holder.tv_share_from_cancel_text.setVisibility(View.GONE);
            holder.iv_share_from_state_save.setVisibility(View.GONE);
            holder.tv_share_from_state_save.setVisibility(View.VISIBLE);
            holder.tv_share_from_state_save.setText("已下载");
            holder.tv_share_from_state_save.setTextColor(Color.parseColor("#333333"));
        }else if(message.getIsSaveShare()==2 || message.getIsSaveShare() == 3){
            holder.bt_share_from_read.setVisibility(View.GONE);
            holder.bt_share_from_receive.setVisibility(View.GONE);
            holder.bt_share_from_see.setVisibility(View.GONE);
            holder.tv_share_from_cancel_text.setVisibility(View.VISIBLE);
            holder.tv_share_from_cancel_text.setText(mContext.getResources().getText(R.string.share_task_cancel));
            holder.iv_share_from_state_save.setVisibility(View.GONE);
            holder.tv_share_from_state_save.setVisibility(View.VISIBLE);
            holder.tv_share_from_state_save.setText("已取消\n/删除");
            holder.tv_share_from_state_save.setTextColor(Color.parseColor("#8A8A8A"));
        }else if(message.getIsSaveShare() == 4) {
            holder.bt_share_from_read.setVisibility(View.GONE);
            holder.bt_share_from_receive.setVisibility(View.GONE);
            holder.bt_share_from_see.setVisibility(View.GONE);
            holder.tv_share_from_cancel_text.setVisibility(View.VISIBLE);
            holder.tv_share_from_cancel_text.setText(mContext.getResources().getText(R.string.share_task_denied));
            holder.iv_share_from_state_save.setVisibility(View.GONE);
            holder.tv_share_from_state_save.setVisibility(View.VISIBLE);
            holder.tv_share_from_state_save.setText("无权限");
            holder.tv_share_from_state_save.setTextColor(Color.parseColor("#8A8A8A"));
        }else{
            holder.bt_share_from_read.setVisibility(View.VISIBLE);
            holder.bt_share_from_receive.setVisibility(View.VISIBLE);
            holder.bt_share_from_see.setVisibility(View.GONE);
            holder.tv_share_from_cancel_text.setVisibility(View.GONE);
            holder.iv_share_from_state_save.setVisibility(View.VISIBLE);
            holder.tv_share_from_state_save.setVisibility(View.GONE);
        }

        // Both ids are copied into final locals for the listeners; either may be null when its key
        // was missing.
        final String finalId = id;
        final String finalBizId = bizId;
        // The save icon and the receive button both call onConfigTaskAcceptClick.
        holder.iv_share_from_state_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onConfigTaskAcceptClick(finalBizId, finalId, message.getId(), message.getShareId());
                }
            }
        });

        // The read button calls onConfigTaskPreviewClick with bizId first, then id, message id and
        // share id.
        holder.bt_share_from_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onConfigTaskPreviewClick(finalBizId, finalId, message.getId(), message.getShareId());
                }
            }
        });
        holder.bt_share_from_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onConfigTaskSeeClick(finalBizId, finalId, message.getId(), message.getShareId());
                }
            }
        });

        holder.bt_share_from_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onConfigTaskAcceptClick(finalBizId, finalId, message.getId(), message.getShareId());
                }
            }
        });

        holder.share_from_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(0, message.getUserid());
                }
            }
        });

        // Card taps follow the mapping of taskFrom, except that state 4 also opens the preview
        // here.
        holder.share_from_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    // Read at tap time: 0 and 4 preview, 1 calls see, 2 shows the cancel toast,
                    // and 3 does nothing.
                    switch(message.getIsSaveShare()) {
                        case 0: {
                            mOnItemClickListener.onConfigTaskPreviewClick(finalBizId, finalId, message.getId(), message.getShareId());
                        }
                        break;
                        case 1: {
                            mOnItemClickListener.onConfigTaskSeeClick(finalBizId, finalId, message.getId(), message.getShareId());
                        }
                        break;
                        case 2: {
                            ToastUtil.showMsg(mContext,mContext.getResources().getText(R.string.share_task_cancel).toString());
                        }
                        break;
                        // State 4 shows the denied text on the card, yet a tap still calls the
                        // preview callback.
                        case 4: {
                            mOnItemClickListener.onConfigTaskPreviewClick(finalBizId, finalId, message.getId(), message.getShareId());
                        }
                        break;
                    }
                }
            }
        });
    }

    /**工单分享 我的分享*/
    private void taskTo(final ChatMessage message, ViewHolder holder) {
        // Own share rows use the outgoing sub-layout. Its holder fields offer only see and cancel
        // controls, with no state label.
        holder.chatting_item_share_to.setVisibility(View.VISIBLE);
        holder.view_share_to_loc.setVisibility(View.VISIBLE);
        holder.view_share_to_username.setVisibility(View.VISIBLE);
        holder.tv_share_to_cloud_tip1.setVisibility(View.GONE);
        holder.tv_share_to_cloud_tip2.setVisibility(View.GONE);
        // The type line starts as the cloud share title and is overwritten by the JSON heading
        // once parsing reaches that field.
        holder.tv_share_to_type.setText(mContext.getResources().getText(R.string.cloud_share_title));
        Glide.with(mContext).load(message.getIconUrl()).apply(new RequestOptions().
                placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.share_to_iv);
        holder.tv_share_to_content.setText(message.getContent());
//      处理时间的显示
        if (message.isShowTime()) {
            holder.tv_share_to_time.setVisibility(View.VISIBLE);
            holder.tv_share_to_time.setText(TimeUtil.getDateToString(message.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_share_to_time.setVisibility(View.GONE);
        }
        // The task icon is the default picture for own work order shares.
        holder.iv_share_to_pic.setImageResource(R.drawable.icon_task_select);
        String id = null;
        try {
            // getString throws on the first missing key, which leaves the later fields unset and
            // id null.
            JSONObject json1 = new JSONObject(message.getShareJson());
            holder.tv_share_to_heading.setText(StringUtil.getString(json1.getString("heading"), "null", ""));
            holder.tv_share_to_loc.setText(StringUtil.getString(json1.getString("loc"), "null", ""));
            holder.tv_share_to_type.setText(StringUtil.getString(json1.getString("heading"), "null", ""));
            holder.tv_share_to_username.setText(StringUtil.getString(json1.getString("username_from"), "null", ""));
            id = StringUtil.getString(json1.getString("id"), "null", "");
            if(json1.getString("image_url") !=null && !TextUtils.isEmpty(json1.getString("image_url"))
                    && !"null".equals(json1.getString("image_url"))){
                holder.iv_share_to_pic.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(json1.getString("image_url")).apply(new RequestOptions().
                        centerCrop().
                        error(R.drawable.error_pic))
                        .into(holder.iv_share_to_pic);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The parsed id, or null, is captured for both see listeners and for cancel.
        final String finalId = id;
        // The see button and a tap on the card both call onTaskSeeMyShareClick with the current
        // isSaveShare, so the host decides what to open from that state.
        holder.bt_share_to_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onTaskSeeMyShareClick(finalId, message.getIsSaveShare(), message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });
        // Cancel is hidden only when isSaveShare is 2; every other value, including 3 and 4,
        // leaves it visible.
        if(message.getIsSaveShare()==2){
            holder.bt_share_to_cancel.setVisibility(View.GONE);
        }else{
            holder.bt_share_to_cancel.setVisibility(View.VISIBLE);
        }
        // Cancel passes the parsed id together with the session id, message id and share id.
        holder.bt_share_to_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onCancelShareTaskClick(finalId, message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });
        // Own avatar taps report userType 1.
        holder.share_to_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(1, message.getUserid());
                }
            }
        });

        // Same callback and arguments as the see button above.
        holder.share_to_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onTaskSeeMyShareClick(finalId, message.getIsSaveShare(), message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });
    }

    /**工单分享 任务点 我的分享*/
    private void configTaskTo(final ChatMessage message, ViewHolder holder) {
        // Own task point shares reset the same outgoing visibility flags as taskTo.
        holder.chatting_item_share_to.setVisibility(View.VISIBLE);
        holder.view_share_to_loc.setVisibility(View.VISIBLE);
        holder.view_share_to_username.setVisibility(View.VISIBLE);
        holder.tv_share_to_cloud_tip1.setVisibility(View.GONE);
        holder.tv_share_to_cloud_tip2.setVisibility(View.GONE);
        holder.tv_share_to_type.setText(mContext.getResources().getText(R.string.cloud_share_title));
        Glide.with(mContext).load(message.getIconUrl()).apply(new RequestOptions().
                placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.share_to_iv);
        holder.tv_share_to_content.setText(message.getContent());
//      处理时间的显示
        if (message.isShowTime()) {
            holder.tv_share_to_time.setVisibility(View.VISIBLE);
            holder.tv_share_to_time.setText(TimeUtil.getDateToString(message.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_share_to_time.setVisibility(View.GONE);
        }
        holder.iv_share_to_pic.setImageResource(R.drawable.icon_task_select);
        String id = null;
        String bizId = null;
        try {
            // Keys are checked with has() as in configTaskFrom, so a missing key leaves only its
            // own view untouched.
            JSONObject json1 = new JSONObject(message.getShareJson());
            if(json1.has("heading"))
                holder.tv_share_to_heading.setText(StringUtil.getString(json1.getString("heading"), "null", ""));
            if(json1.has("loc"))
                holder.tv_share_to_loc.setText(StringUtil.getString(json1.getString("loc"), "null", ""));
            if(json1.has("heading"))
                holder.tv_share_to_type.setText(StringUtil.getString(json1.getString("heading"), "null", ""));
            if(json1.has("username_from"))
                holder.tv_share_to_username.setText(StringUtil.getString(json1.getString("username_from"), "null", ""));
            id = json1.has("id")? StringUtil.getString(json1.getString("id"), "null", "") : null;
            // bizId is null when absent and is passed first to every own task point callback.
            bizId = json1.has("bizId")? StringUtil.getString(json1.getString("bizId"), "null", "") : null;
            if(json1.has("image_url") && json1.getString("image_url")!=null && !TextUtils.isEmpty(json1.getString("image_url"))
                    && !"null".equals(json1.getString("image_url"))){
                holder.iv_share_to_pic.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(json1.getString("image_url")).apply(new RequestOptions().
                        centerCrop().
                        error(R.drawable.error_pic))
                        .into(holder.iv_share_to_pic);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Final copies of the parsed ids for the listeners below.
        final String finalId = id;
        final String finalBizId = bizId;
        // The see button and a tap on the card both send bizId, id and the current isSaveShare to
        // onConfigTaskSeeMyShareClick.
        holder.bt_share_to_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onConfigTaskSeeMyShareClick(finalBizId, finalId, message.getIsSaveShare(), message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });
        // Cancel is hidden only for state 2.
        if(message.getIsSaveShare()==2){
            holder.bt_share_to_cancel.setVisibility(View.GONE);
        }else{
            holder.bt_share_to_cancel.setVisibility(View.VISIBLE);
        }
        // Cancel sends bizId, id, session id, message id and share id.
        holder.bt_share_to_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    // Both ids may be null here if their keys were missing from the JSON.
                    mOnItemClickListener.onCancelShareConfigTaskClick(finalBizId, finalId, message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });
        holder.share_to_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(1, message.getUserid());
                }
            }
        });

        // Same callback as the see button above, with the same arguments.
        holder.share_to_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onConfigTaskSeeMyShareClick(finalBizId, finalId, message.getIsSaveShare(), message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });
    }

//  快拍分享（对方）
    private void galleryFrom(final ChatMessage message, ViewHolder holder) {
        // Quick snap shares reuse the incoming share sub-layout and reset the same four visibility
        // flags as the other incoming share rows.
        holder.chatting_item_share_from.setVisibility(View.VISIBLE);
        holder.tv_share_from_cloud_tip1.setVisibility(View.GONE);
        holder.tv_share_from_cloud_tip2.setVisibility(View.GONE);
        holder.view_share_from_loc.setVisibility(View.VISIBLE);
        holder.view_share_from_username.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl()).apply(new RequestOptions().
                placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.share_from_iv);
        holder.tv_share_from_content.setText(message.getContent());

//      处理时间的显示
        if (message.isShowTime()) {
            holder.tv_share_from_time.setVisibility(View.VISIBLE);
            holder.tv_share_from_time.setText(TimeUtil.getDateToString(message.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_share_from_time.setVisibility(View.GONE);

        }
        if (type == 1) {
            holder.tv_share_from_name.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_share_from_name.setVisibility(View.VISIBLE);
            holder.tv_share_from_name.setText(message.getUsername());
        }
        // The quick snap icon is the default card picture.
        holder.iv_share_from_pic.setImageResource(R.mipmap.icon_quick_snap);
        String id = null;
        try {
            // Parsing follows taskFrom: getString without has() checks, so the first missing key
            // ends parsing and leaves id null if it was not reached.
            JSONObject json1 = new JSONObject(message.getShareJson());
            holder.tv_share_from_heading.setText(StringUtil.getString(json1.getString("heading"), "null", ""));
            holder.tv_share_from_loc.setText(StringUtil.getString(json1.getString("loc"), "null", ""));
            holder.tv_share_from_type.setText(StringUtil.getString(json1.getString("heading"), "null", ""));
            holder.tv_share_from_username.setText(StringUtil.getString(json1.getString("username_from"), "null", ""));
            id = StringUtil.getString(json1.getString("id"), "null", "");
            if(json1.getString("image_url") !=null && !TextUtils.isEmpty(json1.getString("image_url"))
                    && !"null".equals(json1.getString("image_url"))){
                holder.iv_share_from_pic.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(json1.getString("image_url")).apply(new RequestOptions().
                        centerCrop().
                        error(R.drawable.error_pic))
                        .into(holder.iv_share_from_pic);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Only three layouts here: 1 shows see and 已下载, 2 or 3 show the share_gallery_cancel text,
        // and every other value, 4 included, shows the read and receive buttons.
        if(message.getIsSaveShare()==1){
            holder.bt_share_from_read.setVisibility(View.GONE);
            holder.bt_share_from_receive.setVisibility(View.GONE);
            holder.bt_share_from_see.setVisibility(View.VISIBLE);
            holder.tv_share_from_cancel_text.setVisibility(View.GONE);
            holder.iv_share_from_state_save.setVisibility(View.GONE);
            holder.tv_share_from_state_save.setVisibility(View.VISIBLE);
            holder.tv_share_from_state_save.setText("已下载");
            holder.tv_share_from_state_save.setTextColor(Color.parseColor("#333333"));
        }else if(message.getIsSaveShare()==2 || message.getIsSaveShare() == 3){
            holder.bt_share_from_read.setVisibility(View.GONE);
            holder.bt_share_from_receive.setVisibility(View.GONE);
            holder.bt_share_from_see.setVisibility(View.GONE);
            holder.tv_share_from_cancel_text.setVisibility(View.VISIBLE);
            holder.tv_share_from_cancel_text.setText(mContext.getResources().getText(R.string.share_gallery_cancel));
            holder.iv_share_from_state_save.setVisibility(View.GONE);
            holder.tv_share_from_state_save.setVisibility(View.VISIBLE);
            holder.tv_share_from_state_save.setText("已取消\n/删除");
            holder.tv_share_from_state_save.setTextColor(Color.parseColor("#8A8A8A"));
        }else{
            // The default branch covers 0, 4 and any unknown value.
            holder.bt_share_from_read.setVisibility(View.VISIBLE);
            holder.bt_share_from_receive.setVisibility(View.VISIBLE);
            holder.bt_share_from_see.setVisibility(View.GONE);
            holder.tv_share_from_cancel_text.setVisibility(View.GONE);
            holder.iv_share_from_state_save.setVisibility(View.VISIBLE);
            holder.tv_share_from_state_save.setVisibility(View.GONE);
        }

        // The parsed id is captured for all quick snap callbacks.
        final String finalId = id;
        holder.iv_share_from_state_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onGalleryAcceptClick(finalId, message.getId(), message.getShareId());
                }
            }
        });

        holder.bt_share_from_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onGalleryPreviewClick(finalId, message.getId(), message.getShareId());
                }
            }
        });
        // onGallerySeeClick receives only the parsed id, without the message or share id.
        holder.bt_share_from_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    // The host gets no message id on this path.
                    mOnItemClickListener.onGallerySeeClick(finalId);
                }
            }
        });

        holder.bt_share_from_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onGalleryAcceptClick(finalId, message.getId(), message.getShareId());
                }
            }
        });

        holder.share_from_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(0, message.getUserid());
                }
            }
        });

        // Card taps use the state read at tap time: 0 previews, 1 sees, 2 shows the cancel toast,
        // and any other value does nothing.
        holder.share_from_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    // State 3 shows the cancelled layout but has no case here, so a tap on such a
                    // card does nothing.
                    switch(message.getIsSaveShare()) {
                        case 0: {
                            mOnItemClickListener.onGalleryPreviewClick(finalId, message.getId(), message.getShareId());
                        }
                        break;
                        case 1: {
                            mOnItemClickListener.onGallerySeeClick(finalId);
                        }
                        break;
                        case 2: {
                            ToastUtil.showMsg(mContext,mContext.getResources().getText(R.string.share_gallery_cancel).toString());
                        }
                        break;
                    }
                }
            }
        });
    }


    //  快拍分享（我的）
    private void galleryTo(final ChatMessage message, ViewHolder holder) {
        // Own quick snap shares reset the outgoing sub-layout flags the same way as taskTo.
        holder.chatting_item_share_to.setVisibility(View.VISIBLE);
        holder.view_share_to_loc.setVisibility(View.VISIBLE);
        holder.view_share_to_username.setVisibility(View.VISIBLE);
        holder.tv_share_to_cloud_tip1.setVisibility(View.GONE);
        holder.tv_share_to_cloud_tip2.setVisibility(View.GONE);
        // Cloud share title first; the JSON heading overwrites it once parsing reaches it.
        holder.tv_share_to_type.setText(mContext.getResources().getText(R.string.cloud_share_title));
        Glide.with(mContext).load(message.getIconUrl()).apply(new RequestOptions().
                placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.share_to_iv);
        holder.tv_share_to_content.setText(message.getContent());
//      处理时间的显示
        if (message.isShowTime()) {
            holder.tv_share_to_time.setVisibility(View.VISIBLE);
            holder.tv_share_to_time.setText(TimeUtil.getDateToString(message.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_share_to_time.setVisibility(View.GONE);
        }
        // The quick snap icon is the default picture for own shares.
        holder.iv_share_to_pic.setImageResource(R.mipmap.icon_quick_snap);
        String id = null;
        try {
            // Any missing key throws and stops parsing at that field.
            JSONObject json1 = new JSONObject(message.getShareJson());
            holder.tv_share_to_heading.setText(StringUtil.getString(json1.getString("heading"), "null", ""));
            holder.tv_share_to_loc.setText(StringUtil.getString(json1.getString("loc"), "null", ""));
            holder.tv_share_to_type.setText(StringUtil.getString(json1.getString("heading"), "null", ""));
            holder.tv_share_to_username.setText(StringUtil.getString(json1.getString("username_from"), "null", ""));
            id = StringUtil.getString(json1.getString("id"), "null", "");
            if(json1.getString("image_url") !=null && !TextUtils.isEmpty(json1.getString("image_url"))
                    && !"null".equals(json1.getString("image_url"))){
                holder.iv_share_to_pic.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(json1.getString("image_url")).apply(new RequestOptions().
                        centerCrop().
                        error(R.drawable.error_pic))
                        .into(holder.iv_share_to_pic);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        final String finalId = id;
        // The see button and a tap on the card both send the parsed id and current state to
        // onGallerySeeMyShareClick.
        holder.bt_share_to_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onGallerySeeMyShareClick(finalId, message.getIsSaveShare(), message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });
        // Cancel is hidden only when isSaveShare is 2.
        if(message.getIsSaveShare()==2){
            holder.bt_share_to_cancel.setVisibility(View.GONE);
        }else{
            holder.bt_share_to_cancel.setVisibility(View.VISIBLE);
        }
        // Cancel passes the parsed id with the session id, message id and share id.
        holder.bt_share_to_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    // The parsed id is null if parsing stopped before it.
                    mOnItemClickListener.onCancelShareGalleryClick(finalId, message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });
        holder.share_to_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(1, message.getUserid());
                }
            }
        });

        // Same callback and arguments as the see button above.
        holder.share_to_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onGallerySeeMyShareClick(finalId, message.getIsSaveShare(), message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });

    }

    /**云查询分享 对方*/
    private void cloudFrom(final ChatMessage message, ViewHolder holder) {
        // Cloud rows hide the location and username blocks and show both tip lines instead, the
        // opposite of the other incoming share rows.
        holder.chatting_item_share_from.setVisibility(View.VISIBLE);
        // Hidden here; the other incoming share rows show it again when the recycled row is
        // reused.
        holder.view_share_from_loc.setVisibility(View.GONE);
        holder.view_share_from_username.setVisibility(View.GONE);
        // The tip texts are chosen further down by analyseType.
        holder.tv_share_from_cloud_tip1.setVisibility(View.VISIBLE);
        holder.tv_share_from_cloud_tip2.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl()).apply(new RequestOptions().
                placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.share_from_iv);
        holder.tv_share_from_content.setText(message.getContent());

//      处理时间的显示
        if (message.isShowTime()) {
            holder.tv_share_from_time.setVisibility(View.VISIBLE);
            holder.tv_share_from_time.setText(TimeUtil.getDateToString(message.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_share_from_time.setVisibility(View.GONE);

        }
        if (type == 1) {
            holder.tv_share_from_name.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_share_from_name.setVisibility(View.VISIBLE);
            holder.tv_share_from_name.setText(message.getUsername());
        }
        // id stays null if parsing stops before it.
        String id = null;
        // analyseType stays 0 when parsing fails before it, which selects the cloud title and
        // tips.
        int analyseType = 0; //默认不等于分析
        // The cloud query icon is the default card picture.
        holder.iv_share_from_pic.setImageResource(R.drawable.icon_cloud_query);
        String num = null;
        try {
            // num, id, analyseType and requestTime are each read with getString, so the first
            // missing key throws and leaves the remaining values at their defaults.
            JSONObject json1 = new JSONObject(message.getShareJson());
            // num later replaces the type title when it is non-empty.
            num = StringUtil.getString(json1.getString("num"), "null", "");
            id = StringUtil.getString(json1.getString("id"), "null", "");
            // The analyseType text is converted by StringUtil.getInt with 0 as the default
            // argument.
            analyseType = StringUtil.getInt(json1.getString("analyseType"), 0);
            // requestTime must be present like the other keys, or parsing stops here before
            // image_url is read.
            String requestTime = StringUtil.getString(json1.getString("requestTime"), "null", "");
            // The image loads only if the image_url value, after StringUtil.getString, is
            // non-empty.
            if(!TextUtils.isEmpty(StringUtil.getString(json1.getString("image_url"), "null", ""))){
                holder.iv_share_from_pic.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(json1.getString("image_url")).apply(new RequestOptions().
                        centerCrop().
                        error(R.drawable.error_pic))
                        .into(holder.iv_share_from_pic);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // An analyseType of 1 switches the content text to ShareType.getShareName(6) and uses the
        // analysis title and tips; any other value uses the cloud title and tips.
        if(analyseType==1){
            // This overwrites the message text set earlier in the method.
            holder.tv_share_from_content.setText(ShareType.getShareName(6));
            // In both branches a non-empty num replaces the title resource on the type line.
            if(TextUtils.isEmpty(num))
                holder.tv_share_from_type.setText(mContext.getResources().getText(R.string.analyse_share_title));
            else
                holder.tv_share_from_type.setText(num);
            holder.tv_share_from_cloud_tip1.setText(mContext.getResources().getText(R.string.analyse_share_tip1));
            holder.tv_share_from_cloud_tip2.setText(mContext.getResources().getText(R.string.analyse_share_tip2));
        }else {
            // Same num-or-title rule for the cloud case.
            if(TextUtils.isEmpty(num))
                holder.tv_share_from_type.setText(mContext.getResources().getText(R.string.cloud_share_title));
            else
                holder.tv_share_from_type.setText(num);
            holder.tv_share_from_cloud_tip1.setText(mContext.getResources().getText(R.string.cloud_share_tip1));
            holder.tv_share_from_cloud_tip2.setText(mContext.getResources().getText(R.string.cloud_share_tip2));
        }

        // States as in the other incoming share rows, with share_cloud_cancel as the cancel text;
        // 4 has no layout of its own and falls into the default branch.
        if(message.getIsSaveShare()==1){
            holder.bt_share_from_read.setVisibility(View.GONE);
            holder.bt_share_from_receive.setVisibility(View.GONE);
            holder.bt_share_from_see.setVisibility(View.VISIBLE);
            holder.tv_share_from_cancel_text.setVisibility(View.GONE);
            holder.iv_share_from_state_save.setVisibility(View.GONE);
            holder.tv_share_from_state_save.setVisibility(View.VISIBLE);
            holder.tv_share_from_state_save.setText("已下载");
            holder.tv_share_from_state_save.setTextColor(Color.parseColor("#333333"));
        }else if(message.getIsSaveShare()==2 || message.getIsSaveShare() == 3){
            holder.bt_share_from_read.setVisibility(View.GONE);
            holder.bt_share_from_receive.setVisibility(View.GONE);
            holder.bt_share_from_see.setVisibility(View.GONE);
            holder.tv_share_from_cancel_text.setVisibility(View.VISIBLE);
            holder.tv_share_from_cancel_text.setText(mContext.getResources().getText(R.string.share_cloud_cancel));
            holder.iv_share_from_state_save.setVisibility(View.GONE);
            holder.tv_share_from_state_save.setVisibility(View.VISIBLE);
            holder.tv_share_from_state_save.setText("已取消\n/删除");
            holder.tv_share_from_state_save.setTextColor(Color.parseColor("#8A8A8A"));
        }else{
            // The default branch shows the read and receive buttons and the save icon.
            holder.bt_share_from_read.setVisibility(View.VISIBLE);
            holder.bt_share_from_receive.setVisibility(View.VISIBLE);
            holder.bt_share_from_see.setVisibility(View.GONE);
            holder.tv_share_from_cancel_text.setVisibility(View.GONE);
            holder.iv_share_from_state_save.setVisibility(View.VISIBLE);
            holder.tv_share_from_state_save.setVisibility(View.GONE);
        }

        // The parsed id and analyseType are captured so that every cloud callback receives them.
        final String finalId = id;
        // analyseType is passed to every cloud callback, so the host can tell analysis shares from
        // plain cloud shares.
        final int finalAnalyseType = analyseType;
        holder.iv_share_from_state_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onCloudAcceptClick(finalId, message.getId(), message.getShareId(), finalAnalyseType);
                }
            }
        });

        holder.bt_share_from_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onCloudPreviewClick(finalId, message.getId(), message.getShareId(), finalAnalyseType);
                }
            }
        });

        // The see button sends getShareAcceptedId instead of the id parsed from the JSON.
        holder.bt_share_from_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    // Only the accepted id, message id and analyseType are passed; the share id is
                    // not.
                    mOnItemClickListener.onCloudSeeClick(message.getShareAcceptedId(), message.getId(), finalAnalyseType);
                }
            }
        });

        holder.bt_share_from_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onCloudAcceptClick(finalId, message.getId(), message.getShareId(), finalAnalyseType);
                }
            }
        });

        holder.share_from_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(0, message.getUserid());
                }
            }
        });

        // Card taps read the state at tap time: 0 previews with the JSON id, 1 sees with the
        // accepted id, and 2 shows the cancel toast.
        holder.share_from_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    // Any other value, including 3 and 4, makes the tap do nothing.
                    switch(message.getIsSaveShare()) {
                        case 0: {
                            mOnItemClickListener.onCloudPreviewClick(finalId, message.getId(), message.getShareId(), finalAnalyseType);
                        }
                        break;
                        case 1: {
                            mOnItemClickListener.onCloudSeeClick(message.getShareAcceptedId(), message.getId(), finalAnalyseType);
                        }
                        break;
                        case 2: {
                            ToastUtil.showMsg(mContext,mContext.getResources().getText(R.string.share_cloud_cancel).toString());
                        }
                        break;
                    }
                }
            }
        });
    }


    /**
     * Own cloud share card: the same JSON parsing and analyseType handling as cloudFrom, with see
     * and cancel controls in place of state labels.
     */
    private void cloudTo(final ChatMessage message, ViewHolder holder) {
        // The outgoing sub-layout hides location and username and shows the tips, mirroring
        // cloudFrom.
        holder.chatting_item_share_to.setVisibility(View.VISIBLE);
        holder.view_share_to_loc.setVisibility(View.GONE);
        holder.view_share_to_username.setVisibility(View.GONE);
        holder.tv_share_to_cloud_tip1.setVisibility(View.VISIBLE);
        holder.tv_share_to_cloud_tip2.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl()).apply(new RequestOptions().
                placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.share_to_iv);
        holder.tv_share_to_content.setText(message.getContent());
//      处理时间的显示
        if (message.isShowTime()) {
            holder.tv_share_to_time.setVisibility(View.VISIBLE);
            holder.tv_share_to_time.setText(TimeUtil.getDateToString(message.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_share_to_time.setVisibility(View.GONE);
        }
        // num stays null when parsing fails early, so the title resource is used.
        String num = null;
        int analyseType = 0;
        String id = null;
        holder.iv_share_to_pic.setImageResource(R.drawable.icon_cloud_query);
        try {
            // The first missing key among num, id, analyseType, requestTime and image_url stops
            // parsing there.
            JSONObject json1 = new JSONObject(message.getShareJson());
            num = StringUtil.getString(json1.getString("num"), "null", "");
            id = StringUtil.getString(json1.getString("id"), "null", "");
            // Converted by StringUtil.getInt with 0 as the default argument; 1 selects the
            // analysis texts below.
            analyseType = StringUtil.getInt(json1.getString("analyseType"), 0);
            String requestTime = StringUtil.getString(json1.getString("requestTime"), "null", "");
            if(!TextUtils.isEmpty(StringUtil.getString(json1.getString("image_url"), "null", ""))){
                holder.iv_share_to_pic.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(json1.getString("image_url")).apply(new RequestOptions().
                        centerCrop().
                        error(R.drawable.error_pic))
                        .into(holder.iv_share_to_pic);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // analyseType 1 replaces the content text and switches title and tips to the analysis
        // variants; any other value keeps the cloud variants.
        if(analyseType==1){
            holder.tv_share_to_content.setText(ShareType.getShareName(6));
            if(TextUtils.isEmpty(num))
                holder.tv_share_to_type.setText(mContext.getResources().getText(R.string.analyse_share_title));
            else
                holder.tv_share_to_type.setText(num);
            holder.tv_share_to_cloud_tip1.setText(mContext.getResources().getText(R.string.analyse_share_tip1));
            holder.tv_share_to_cloud_tip2.setText(mContext.getResources().getText(R.string.analyse_share_tip2));
        }else {
            if(TextUtils.isEmpty(num))
                holder.tv_share_to_type.setText(mContext.getResources().getText(R.string.cloud_share_title));
            else
                holder.tv_share_to_type.setText(num);
            holder.tv_share_to_cloud_tip1.setText(mContext.getResources().getText(R.string.cloud_share_tip1));
            holder.tv_share_to_cloud_tip2.setText(mContext.getResources().getText(R.string.cloud_share_tip2));
        }
        // Final copies for the listeners; finalId may be null.
        final String finalId = id;
        final int finalAnalyseType = analyseType;
        // The see button and a tap on the card both call onCloudSeeMyShareClick with the JSON id,
        // current state, message id, share id and analyseType.
        holder.bt_share_to_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onCloudSeeMyShareClick(finalId, message.getIsSaveShare(), message.getId(), message.getShareId(), finalAnalyseType);
                }
            }
        });
        // Cancel is hidden only when isSaveShare is 2.
        if(message.getIsSaveShare()==2){
            holder.bt_share_to_cancel.setVisibility(View.GONE);
        }else{
            holder.bt_share_to_cancel.setVisibility(View.VISIBLE);
        }
        // Cancel passes only the message id and the share id; neither the parsed id nor
        // analyseType is sent.
        holder.bt_share_to_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    // The message id fills the first parameter and the share id the second.
                    mOnItemClickListener.onCancelShareCloudClick(message.getId(), message.getShareId());
                }
            }
        });
        holder.share_to_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(1, message.getUserid());
                }
            }
        });

        // Same callback and arguments as the see button above.
        holder.share_to_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onCloudSeeMyShareClick(finalId, message.getIsSaveShare(), message.getId(), message.getShareId(), finalAnalyseType);
                }
            }
        });
    }


    ///专题图通知（对方）
    private void noticeFrom(final ChatMessage message, ViewHolder holder) {
        // Incoming notice rows show title, text, a pinned marker and up to three thumbnails, all
        // taken from the share JSON.
        holder.chatting_notice_from.setVisibility(View.VISIBLE);

        Glide.with(mContext).load(message.getIconUrl()).apply(new RequestOptions().
                placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.notice_from_iv);
        // The message text is shown first and is replaced by the JSON content if parsing reaches
        // it.
        holder.tv_notice_from_content.setText(message.getContent());

//      处理时间的显示
        if (message.isShowTime()) {
            holder.tv_notice_from_time.setVisibility(View.VISIBLE);
            holder.tv_notice_from_time.setText(TimeUtil.getDateToString(message.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_notice_from_time.setVisibility(View.GONE);
        }
        // Mode 1 hides the name with GONE here, so unlike the other incoming rows the name takes
        // no space.
        if (type == 1) {
            holder.tv_notice_from_name.setVisibility(View.GONE);
        } else {
            holder.tv_notice_from_name.setVisibility(View.VISIBLE);
            holder.tv_notice_from_name.setText(message.getUsername());
        }

        // Each of the three thumbnails is a square one fifth of the screen width; on a screen
        // 1080px wide that is 216×216px. The size is set before the JSON is read, so it holds even
        // when parsing fails.
        int w = DensityUtil.getScreenWidth(mContext)/5;
        // All three views get the same square size, even the ones hidden below.
        ViewGroup.LayoutParams lp = holder.notice_from_pic1.getLayoutParams();
        lp.width = w;
        lp.height = w;
        holder.notice_from_pic1.setLayoutParams(lp);

        ViewGroup.LayoutParams lp2 = holder.notice_from_pic2.getLayoutParams();
        lp2.width = w;
        lp2.height = w;
        holder.notice_from_pic2.setLayoutParams(lp2);

        ViewGroup.LayoutParams lp3 = holder.notice_from_pic3.getLayoutParams();
        lp3.width = w;
        lp3.height = w;
        holder.notice_from_pic3.setLayoutParams(lp3);

        // id stays null if parsing stops before it, and the tap callback then receives null.
        String id = null;
        try {
            // title, content, isTop, id and list must all be present. getString, getBoolean and
            // getJSONArray throw on a missing key, which ends parsing and leaves the remaining
            // views as they were.
            JSONObject json1 = new JSONObject(message.getShareJson());
            // The title is passed through StringUtil.getString like every other text field.
            holder.tv_notice_from_title.setText(StringUtil.getString(json1.getString("title"), "null", ""));
            // The JSON content replaces the message text set above.
            holder.tv_notice_from_content.setText(StringUtil.getString(json1.getString("content"), "null", ""));
            // A missing isTop, or one that is not a boolean, throws here, before the id and
            // thumbnails are read.
            if(json1.getBoolean("isTop")){
                holder.tv_notice_from_top.setVisibility(View.VISIBLE);
            }else{
                holder.tv_notice_from_top.setVisibility(View.GONE);
            }

            // The notice id is read before the thumbnails, so a fault in the list no longer
            // affects it.
            id = StringUtil.getString(json1.getString("id"), "null", "");
            // The thumbnail count follows the array length: an empty array hides the picture row;
            // one or two entries show that many views; three or more show the first three and
            // ignore the rest.
            final JSONArray list = json1.getJSONArray("list");
            // An empty array hides the whole picture row.
            if(list==null || list.length() == 0 ){
                holder.ly_notice_from_pic.setVisibility(View.GONE);
            } else if(list.length()==1){
                holder.ly_notice_from_pic.setVisibility(View.VISIBLE);
                holder.notice_from_pic1.setVisibility(View.VISIBLE);
                holder.notice_from_pic2.setVisibility(View.GONE);
                holder.notice_from_pic3.setVisibility(View.GONE);

                // Every list entry must be a JSON object with a serverpath; any other entry fails
                // the cast or the key lookup.
                String url = ((JSONObject)(list.get(0))).getString("serverpath");
                // A URL containing the substring "obs" anywhere gets a query appended asking for a
                // fixed-mode resize to height 100; other URLs load unchanged.
                if(url.contains("obs")){
                    url += "?x-image-process=image/resize,m_fixed,h_100";
                }
                Glide.with(mContext).load(url).apply(new RequestOptions().
                        centerCrop().placeholder(R.drawable.default_pic).
                        error(R.drawable.error_pic))
                        .into(holder.notice_from_pic1);
            }else if(list.length() == 2){
                holder.ly_notice_from_pic.setVisibility(View.VISIBLE);
                holder.notice_from_pic1.setVisibility(View.VISIBLE);
                holder.notice_from_pic2.setVisibility(View.VISIBLE);
                holder.notice_from_pic3.setVisibility(View.GONE);

                // Each URL gets its own substring check and suffix.
                String url1 = ((JSONObject)(list.get(0))).getString("serverpath");
                if(url1.contains("obs")){
                    url1 += "?x-image-process=image/resize,m_fixed,h_100";
                }
                String url2 = ((JSONObject)(list.get(1))).getString("serverpath");
                if(url2.contains("obs")){
                    url2 += "?x-image-process=image/resize,m_fixed,h_100";
                }
                Glide.with(mContext).load(url1).apply(new RequestOptions().
                        centerCrop().placeholder(R.drawable.default_pic).
                        error(R.drawable.error_pic))
                        .into(holder.notice_from_pic1);
                Glide.with(mContext).load(url2).apply(new RequestOptions().
                        centerCrop().placeholder(R.drawable.default_pic).
                        error(R.drawable.error_pic))
                        .into(holder.notice_from_pic2);
            }else{
                // Three or more entries show all three views, filled from indexes 0, 1 and 2.
                holder.ly_notice_from_pic.setVisibility(View.VISIBLE);
                holder.notice_from_pic1.setVisibility(View.VISIBLE);
                holder.notice_from_pic2.setVisibility(View.VISIBLE);
                holder.notice_from_pic3.setVisibility(View.VISIBLE);
                // Same serverpath lookup and resize suffix as the one- and two-entry branches.
                String url1 = ((JSONObject)(list.get(0))).getString("serverpath");
                if(url1.contains("obs")){
                    url1 += "?x-image-process=image/resize,m_fixed,h_100";
                }
                String url2 = ((JSONObject)(list.get(1))).getString("serverpath");
                if(url2.contains("obs")){
                    url2 += "?x-image-process=image/resize,m_fixed,h_100";
                }
                String url3 = ((JSONObject)(list.get(2))).getString("serverpath");
                if(url3.contains("obs")){
                    url3 += "?x-image-process=image/resize,m_fixed,h_100";
                }
                Glide.with(mContext).load(url1).apply(new RequestOptions().
                        centerCrop().placeholder(R.drawable.default_pic).
                        error(R.drawable.error_pic))
                        .into(holder.notice_from_pic1);
                Glide.with(mContext).load(url2).apply(new RequestOptions().
                        centerCrop().placeholder(R.drawable.default_pic).
                        error(R.drawable.error_pic))
                        .into(holder.notice_from_pic2);
                Glide.with(mContext).load(url3).apply(new RequestOptions().
                        centerCrop().placeholder(R.drawable.default_pic).
                        error(R.drawable.error_pic))
                        .into(holder.notice_from_pic3);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        // The parsed id, or null, is captured for the tap handler.
        final String finalId = id;
        // A tap on the notice card sends the parsed id and the message id to onNoticeClick.
        holder.notice_from_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onNoticeClick(finalId, message.getId());
                }
            }
        });

    }



    ///专题图通知（我的）
    private void noticeTo(final ChatMessage message, ViewHolder holder) {
        // Own notice rows use the same default avatar drawable as incoming notice rows, unlike the
        // other own rows.
        holder.chatting_notice_to.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl()).apply(new RequestOptions().
                placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.notice_to_iv);
        // The message text is replaced by the JSON content once parsing reaches it.
        holder.tv_notice_to_content.setText(message.getContent());

        if (message.isShowTime()) {
            holder.tv_notice_to_time.setVisibility(View.VISIBLE);
            holder.tv_notice_to_time.setText(TimeUtil.getDateToString(message.getTime(),"MM-dd HH:mm"));
        } else {
            holder.tv_notice_to_time.setVisibility(View.GONE);

        }

        // Same sizing as noticeFrom: one fifth of the screen width, square, for all three
        // thumbnails.
        int w = DensityUtil.getScreenWidth(mContext)/5;
        ViewGroup.LayoutParams lp = holder.notice_to_pic1.getLayoutParams();
        lp.width = w;
        lp.height = w;
        holder.notice_to_pic1.setLayoutParams(lp);

        ViewGroup.LayoutParams lp2 = holder.notice_to_pic2.getLayoutParams();
        lp2.width = w;
        lp2.height = w;
        holder.notice_to_pic2.setLayoutParams(lp2);

        ViewGroup.LayoutParams lp3 = holder.notice_to_pic3.getLayoutParams();
        lp3.width = w;
        lp3.height = w;
        holder.notice_to_pic3.setLayoutParams(lp3);

        // id is null unless parsing reaches it.
        String id = null;
        try {
            // The same keys are required as in noticeFrom; the first missing one ends parsing.
            JSONObject json1 = new JSONObject(message.getShareJson());
            holder.tv_notice_to_title.setText(StringUtil.getString(json1.getString("title"), "null", ""));
            // The JSON content overwrites the message text set above.
            holder.tv_notice_to_content.setText(StringUtil.getString(json1.getString("content"), "null", ""));
            if(json1.getBoolean("isTop")){
                holder.tv_notice_to_top.setVisibility(View.VISIBLE);
            }else{
                holder.tv_notice_to_top.setVisibility(View.GONE);
            }
            id = StringUtil.getString(json1.getString("id"), "null", "");
            // The array length decides how many thumbnails appear, with at most three.
            final JSONArray list = json1.getJSONArray("list");
            // An empty array hides the picture row of the own notice.
            if(list==null || list.length() == 0 ){
                holder.ly_notice_to_pic.setVisibility(View.GONE);
            } else if(list.length()==1){
                holder.ly_notice_to_pic.setVisibility(View.VISIBLE);
                holder.notice_to_pic1.setVisibility(View.VISIBLE);
                holder.notice_to_pic2.setVisibility(View.GONE);
                holder.notice_to_pic3.setVisibility(View.GONE);
                // The first entry's serverpath, with the resize suffix added when it contains
                // "obs".
                String url = ((JSONObject)(list.get(0))).getString("serverpath");
                if(url.contains("obs")){
                    url += "?x-image-process=image/resize,m_fixed,h_100";
                }
                Glide.with(mContext).load(url).apply(new RequestOptions().
                        centerCrop().placeholder(R.drawable.default_pic).
                        error(R.drawable.error_pic))
                        .into(holder.notice_to_pic1);
            }else if(list.length()==2){
                holder.ly_notice_to_pic.setVisibility(View.VISIBLE);
                holder.notice_to_pic1.setVisibility(View.VISIBLE);
                holder.notice_to_pic2.setVisibility(View.VISIBLE);
                holder.notice_to_pic3.setVisibility(View.GONE);
                String url1 = ((JSONObject)(list.get(0))).getString("serverpath");
                if(url1.contains("obs")){
                    url1 += "?x-image-process=image/resize,m_fixed,h_100";
                }
                String url2 = ((JSONObject)(list.get(1))).getString("serverpath");
                if(url2.contains("obs")){
                    url2 += "?x-image-process=image/resize,m_fixed,h_100";
                }
                Glide.with(mContext).load(url1).apply(new RequestOptions().
                        centerCrop().placeholder(R.drawable.default_pic).
                        error(R.drawable.error_pic))
                        .into(holder.notice_to_pic1);
                Glide.with(mContext).load(url2).apply(new RequestOptions().
                        centerCrop().placeholder(R.drawable.default_pic).
                        error(R.drawable.error_pic))
                        .into(holder.notice_to_pic2);
            }else{
                holder.ly_notice_to_pic.setVisibility(View.VISIBLE);
                holder.notice_to_pic1.setVisibility(View.VISIBLE);
                holder.notice_to_pic2.setVisibility(View.VISIBLE);
                holder.notice_to_pic3.setVisibility(View.VISIBLE);
                // With three or more entries, indexes 0 to 2 are loaded and any later entries are
                // ignored.
                String url1 = ((JSONObject)(list.get(0))).getString("serverpath");
                if(url1.contains("obs")){
                    url1 += "?x-image-process=image/resize,m_fixed,h_100";
                }
                String url2 = ((JSONObject)(list.get(1))).getString("serverpath");
                if(url2.contains("obs")){
                    url2 += "?x-image-process=image/resize,m_fixed,h_100";
                }
                String url3 = ((JSONObject)(list.get(2))).getString("serverpath");
                if(url3.contains("obs")){
                    url3 += "?x-image-process=image/resize,m_fixed,h_100";
                }
                Glide.with(mContext).load(url1).apply(new RequestOptions().
                        centerCrop().placeholder(R.drawable.default_pic).
                        error(R.drawable.error_pic))
                        .into(holder.notice_to_pic1);
                Glide.with(mContext).load(url2).apply(new RequestOptions().
                        centerCrop().placeholder(R.drawable.default_pic).
                        error(R.drawable.error_pic))
                        .into(holder.notice_to_pic2);
                Glide.with(mContext).load(url3).apply(new RequestOptions().
                        centerCrop().placeholder(R.drawable.default_pic).
                        error(R.drawable.error_pic))
                        .into(holder.notice_to_pic3);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Captured for the tap handler below.
        final String finalId = id;
        // Own notices open through the same onNoticeClick callback as incoming ones.
        holder.notice_to_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onNoticeClick(finalId, message.getId());
                }
            }
        });
    }


    /**
     * The row count is simply the size of the current backing list.
     */
    @Override
    public int getCount() {
        return chatList.size();
    }

    /**
     * Returns the message object itself from the live list.
     */
    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    /**
     * The position serves as the id, so ids shift whenever messages are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches every view of the chatting_item layout so that a recycled row skips findViewById, and
     * holds the row's loading animators between binds.
     */
    private class ViewHolder {
        /**
         * One container per message kind; getView hides all of them before a bind method shows
         * one.
         */
        LinearLayout chatting_item_to;
        LinearLayout chatting_item_from;
        /**
         * Shared by the work order, task point, quick snap and cloud bind methods on each side.
         */
        LinearLayout chatting_item_share_from, chatting_item_share_to;
        LinearLayout chatting_pic_from, chatting_pic_to;
        LinearLayout chatting_video_from, chatting_video_to;
        LinearLayout chatting_audio_from, chatting_audio_to;
        LinearLayout chatting_sys_msg;
        LinearLayout chatting_notice_from,chatting_notice_to;

        /**
         * Views of the plain text rows.
         */
        TextView tv_item_from_time, tv_item_to_time,
                tv_item_from_name, tv_item_to_content;
        TextView tv_item_from_content;
        ImageView item_from_iv, item_to_iv;

        /**
         * Tap targets for whole share cards.
         */
        View share_from_content, share_to_content;
        TextView tv_share_to_time, tv_share_to_content;

        TextView tv_share_from_time,tv_share_from_name, tv_share_from_content
                , tv_share_from_heading, tv_share_from_loc, tv_share_from_type, tv_share_from_username
                , tv_share_from_cloud_tip1, tv_share_from_cloud_tip2
                , tv_share_from_cancel_text
                ;
        TextView tv_share_to_heading, tv_share_to_loc, tv_share_to_type, tv_share_to_username
                , tv_share_to_cloud_tip1, tv_share_to_cloud_tip2
                ;

        /**
         * Blocks that cloud rows hide and the other share rows show.
         */
        View view_share_from_loc, view_share_from_username;
        View view_share_to_loc, view_share_to_username;
        /**
         * Save icon and label shown instead of one another, depending on the incoming share state.
         */
        ImageView iv_share_from_state_save;
        TextView tv_share_from_state_save;

        /**
         * Card pictures: the type icon by default, replaced by the JSON image when one is given.
         */
        ImageView iv_share_from_pic;
        ImageView iv_share_to_pic;

        /**
         * Avatars on the share cards.
         */
        ImageView share_from_iv, share_to_iv;
        /**
         * Link-style controls on incoming cards, underlined once when the row is created.
         */
        TextView  bt_share_from_read, bt_share_from_receive, bt_share_from_see;
        TextView  bt_share_to_cancel, bt_share_to_see;


        /**
         * Picture-row views, which the rows for content types 101 to 103 reuse.
         */
        TextView tv_pic_from_time, tv_pic_from_name, tv_pic_to_time;
        ImageView iv_pic_from_icon, iv_pic_from_content,
                iv_pic_to_icon, iv_pic_to_content;
        /**
         * One animator per picture or video view, null until the first bind;
         * restartLoadingAnimator cancels the stored one before replacing it.
         */
        ObjectAnimator pic_from_animator, pic_to_animator, video_from_animator, video_to_animator;

        TextView tv_video_from_time, tv_video_from_name, tv_video_to_time;
        ImageView iv_video_from_icon, iv_video_from_content,
                iv_video_to_icon, iv_video_to_content;
        /**
         * Wrappers that the video rows resize instead of the thumbnail.
         */
        RelativeLayout view_video_from_parent, view_video_to_parent;

        /**
         * Voice-row views; the bubble images must hold AnimationDrawables for the casts in the
         * audio bind methods.
         */
        ImageView audio_from_iv,audio_to_iv;
        TextView tv_audio_from_time,tv_audio_from_name,tv_audio_from_length,tv_audio_from_isRead,
                tv_audio_to_time,tv_audio_to_length;
        /**
         * Bubble containers whose width getAudioLength sets.
         */
        LinearLayout ly_audio_from_img, ly_audio_to_img;
        ImageView iv_audio_from_img, iv_audio_to_img;

        TextView tv_sys_time, tv_sys_content;


        TextView tv_notice_from_time,tv_notice_from_name, tv_notice_from_top, tv_notice_from_content, tv_notice_from_title;
        TextView tv_notice_to_time,tv_notice_to_top, tv_notice_to_content, tv_notice_to_title;
        ImageView notice_from_iv;
        ImageView notice_to_iv;
        View notice_from_content ;
        View notice_to_content ;
        /**
         * Notice picture row and its three square thumbnails per side.
         */
        View ly_notice_from_pic,ly_notice_to_pic;
        ImageView notice_from_pic1 , notice_from_pic2 , notice_from_pic3;
        ImageView notice_to_pic1 , notice_to_pic2 , notice_to_pic3;
    }

    /**
     * Every row inflates the same chatting_item layout, so any convertView can serve any message.
     * The holder is created once per inflated view and kept as the view's tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The message is read from the live list at the given position; the list must not shrink
        // between getCount and this call.
        final ChatMessage message = chatList.get(position);
        ViewHolder holder = null;
        // A new row is built only when there is no view to recycle.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // 根据位置得到内容
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout parameters of the XML root are not
            // applied to the row.
            convertView = inflater.inflate(R.layout.chatting_item, null);
            // Every view used by any bind method is looked up here once, so recycled rows never
            // repeat the lookups.
            holder.chatting_item_to = convertView.findViewById(R.id.chatting_item_to);
            holder.chatting_item_from = convertView.findViewById(R.id.chatting_item_from);
            holder.chatting_item_share_from = convertView.findViewById(R.id.chatting_item_share_from);
            holder.chatting_item_share_to = convertView.findViewById(R.id.chatting_item_share_to);
            holder.chatting_pic_from = convertView.findViewById(R.id.chatting_pic_from);
            holder.chatting_pic_to = convertView.findViewById(R.id.chatting_pic_to);
            holder.chatting_video_from = convertView.findViewById(R.id.chatting_video_from);
            holder.chatting_video_to = convertView.findViewById(R.id.chatting_video_to);
            holder.chatting_audio_from = convertView.findViewById(R.id.chatting_audio_from);
            holder.chatting_audio_to = convertView.findViewById(R.id.chatting_audio_to);
            holder.chatting_sys_msg = convertView.findViewById(R.id.chatting_sys_msg);
            holder.chatting_notice_from = convertView.findViewById(R.id.chatting_notice_from);
            holder.chatting_notice_to = convertView.findViewById(R.id.chatting_notice_to);

            // Views of the incoming text row.
            holder.tv_item_from_time = convertView.findViewById(R.id.tv_item_from_time);
            holder.item_from_iv = convertView.findViewById(R.id.item_from_iv);
            holder.tv_item_from_content = convertView.findViewById(R.id.tv_item_from_content);
            holder.tv_item_from_name = convertView.findViewById(R.id.tv_item_from_name);


            holder.tv_item_to_time = convertView.findViewById(R.id.tv_item_to_time);
            holder.item_to_iv = convertView.findViewById(R.id.item_to_iv);
            holder.tv_item_to_content = convertView.findViewById(R.id.tv_item_to_content);

            // Outgoing share card views, shared by taskTo, configTaskTo, galleryTo and cloudTo.
            holder.share_to_content = convertView.findViewById(R.id.share_to_content);
            holder.tv_share_to_time = convertView.findViewById(R.id.tv_share_to_time);
            holder.tv_share_to_content = convertView.findViewById(R.id.tv_share_to_content);
            holder.tv_share_to_heading = convertView.findViewById(R.id.tv_share_to_heading);
            holder.tv_share_to_loc = convertView.findViewById(R.id.tv_share_to_loc);
            holder.tv_share_to_type = convertView.findViewById(R.id.tv_share_to_type);
            holder.tv_share_to_username = convertView.findViewById(R.id.tv_share_to_username);
            holder.tv_share_to_cloud_tip1 = convertView.findViewById(R.id.tv_share_to_cloud_tip1);
            holder.tv_share_to_cloud_tip2 = convertView.findViewById(R.id.tv_share_to_cloud_tip2);
            holder.view_share_to_loc = convertView.findViewById(R.id.share_to_loc);
            holder.view_share_to_username = convertView.findViewById(R.id.share_to_username);

            holder.share_to_iv = convertView.findViewById(R.id.share_to_iv);

            holder.bt_share_to_see = convertView.findViewById(R.id.bt_share_to_see);
            holder.bt_share_to_cancel = convertView.findViewById(R.id.bt_share_to_cancel);
            holder.iv_share_to_pic = convertView.findViewById(R.id.iv_share_to_pic);
            // The underline is set only when the row is created; recycled rows keep it, so the
            // bind methods never set it again.
            holder.bt_share_to_see.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            holder.bt_share_to_cancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线


            // Incoming share card views, shared by the four incoming share bind methods.
            holder.share_from_content = convertView.findViewById(R.id.share_from_content);
            holder.tv_share_from_name = convertView.findViewById(R.id.tv_share_from_name);
            holder.tv_share_from_time = convertView.findViewById(R.id.tv_share_from_time);
            holder.tv_share_from_content = convertView.findViewById(R.id.tv_share_from_content);
            holder.tv_share_from_heading = convertView.findViewById(R.id.tv_share_from_heading);
            holder.tv_share_from_loc = convertView.findViewById(R.id.tv_share_from_loc);
            holder.tv_share_from_type = convertView.findViewById(R.id.tv_share_from_type);
            holder.tv_share_from_username = convertView.findViewById(R.id.tv_share_from_username);
            holder.tv_share_from_cloud_tip1 = convertView.findViewById(R.id.tv_share_from_cloud_tip1);
            holder.tv_share_from_cloud_tip2 = convertView.findViewById(R.id.tv_share_from_cloud_tip2);
            holder.view_share_from_loc = convertView.findViewById(R.id.share_from_loc);
            holder.view_share_from_username = convertView.findViewById(R.id.share_from_username);

            holder.share_from_iv = convertView.findViewById(R.id.share_from_iv);

            holder.bt_share_from_read = convertView.findViewById(R.id.bt_share_from_read);
            holder.bt_share_from_receive = convertView.findViewById(R.id.bt_share_from_receive);
            holder.bt_share_from_see = convertView.findViewById(R.id.bt_share_from_see);
            // The cancel text view is found under the id share_cancel_tv.
            holder.tv_share_from_cancel_text = convertView.findViewById(R.id.share_cancel_tv);
            holder.iv_share_from_pic = convertView.findViewById(R.id.iv_share_from_pic);
            holder.iv_share_from_state_save = convertView.findViewById(R.id.iv_share_from_state_save);
            holder.tv_share_from_state_save = convertView.findViewById(R.id.tv_share_from_state_save);
            // The incoming read, receive and see controls are underlined once, like the outgoing
            // ones above.
            holder.bt_share_from_read.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            holder.bt_share_from_receive.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            holder.bt_share_from_see.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线


            // Picture views, also used by mediaFrom and mediaTo.
            holder.tv_pic_from_time = convertView.findViewById(R.id.tv_pic_from_time);
            holder.tv_pic_from_name = convertView.findViewById(R.id.tv_pic_from_name);
            holder.iv_pic_from_icon = convertView.findViewById(R.id.iv_pic_from_icon);
            holder.iv_pic_from_content = convertView.findViewById(R.id.iv_pic_from_content);

            holder.tv_pic_to_time = convertView.findViewById(R.id.tv_pic_to_time);
            holder.iv_pic_to_icon = convertView.findViewById(R.id.iv_pic_to_icon);
            holder.iv_pic_to_content = convertView.findViewById(R.id.iv_pic_to_content);


            holder.tv_video_from_time = convertView.findViewById(R.id.tv_video_from_time);
            holder.tv_video_from_name = convertView.findViewById(R.id.tv_video_from_name);
            holder.iv_video_from_icon = convertView.findViewById(R.id.iv_video_from_icon);
            holder.iv_video_from_content = convertView.findViewById(R.id.iv_video_from_content);
            holder.view_video_from_parent = convertView.findViewById(R.id.view_video_from_parent);

            holder.tv_video_to_time = convertView.findViewById(R.id.tv_video_to_time);
            holder.iv_video_to_icon = convertView.findViewById(R.id.iv_video_to_icon);
            holder.iv_video_to_content = convertView.findViewById(R.id.iv_video_to_content);
            holder.view_video_to_parent = convertView.findViewById(R.id.view_video_to_parent);

            // Voice-row views for both sides.
            holder.audio_from_iv = convertView.findViewById(R.id.audio_from_iv);
            holder.tv_audio_from_time = convertView.findViewById(R.id.tv_audio_from_time);
            holder.tv_audio_from_name = convertView.findViewById(R.id.tv_audio_from_name);
            holder.ly_audio_from_img = convertView.findViewById(R.id.ly_audio_from_img);
            holder.iv_audio_from_img = convertView.findViewById(R.id.iv_audio_from_img);
            holder.tv_audio_from_length = convertView.findViewById(R.id.tv_audio_from_length);
            holder.tv_audio_from_isRead = convertView.findViewById(R.id.tv_audio_from_isRead);

            holder.tv_audio_to_time = convertView.findViewById(R.id.tv_audio_to_time);
            holder.audio_to_iv = convertView.findViewById(R.id.audio_to_iv);
            holder.ly_audio_to_img = convertView.findViewById(R.id.ly_audio_to_img);
            holder.iv_audio_to_img = convertView.findViewById(R.id.iv_audio_to_img);
            holder.tv_audio_to_length = convertView.findViewById(R.id.tv_audio_to_length);

            holder.tv_sys_time = convertView.findViewById(R.id.tv_sys_time);
            holder.tv_sys_content = convertView.findViewById(R.id.tv_sys_content);

            // Notice-row views for both sides.
            holder.tv_notice_from_time=convertView.findViewById(R.id.tv_notice_from_time);
            holder.tv_notice_from_name=convertView.findViewById(R.id.tv_notice_from_name);
            holder.notice_from_iv=convertView.findViewById(R.id.notice_from_iv);
            holder.notice_from_content = convertView.findViewById(R.id.notice_from_content);
            holder.tv_notice_from_top =  convertView.findViewById(R.id.tv_notice_from_top);
            holder.tv_notice_from_title =  convertView.findViewById(R.id.tv_notice_from_title);
            holder.tv_notice_from_content =  convertView.findViewById(R.id.tv_notice_from_content);
            holder.ly_notice_from_pic =convertView.findViewById(R.id.ly_notice_from_pic);
            holder.notice_from_pic1  = convertView.findViewById(R.id.notice_from_pic1);
            holder.notice_from_pic2  = convertView.findViewById(R.id.notice_from_pic2);
            holder.notice_from_pic3  = convertView.findViewById(R.id.notice_from_pic3);

            holder.tv_notice_to_time=convertView.findViewById(R.id.tv_notice_to_time);
            holder.notice_to_iv=convertView.findViewById(R.id.notice_to_iv);
            holder.notice_to_content = convertView.findViewById(R.id.notice_to_content);
            holder.tv_notice_to_top =  convertView.findViewById(R.id.tv_notice_to_top);
            holder.tv_notice_to_title =  convertView.findViewById(R.id.tv_notice_to_title);
            holder.tv_notice_to_content =  convertView.findViewById(R.id.tv_notice_to_content);
            holder.ly_notice_to_pic =convertView.findViewById(R.id.ly_notice_to_pic);
            holder.notice_to_pic1  = convertView.findViewById(R.id.notice_to_pic1);
            holder.notice_to_pic2  = convertView.findViewById(R.id.notice_to_pic2);
            holder.notice_to_pic3  = convertView.findViewById(R.id.notice_to_pic3);
            // The tag is how later calls with this convertView get the holder back without looking
            // up the views again.
            convertView.setTag(holder);
        } else {
            // A recycled row returns its holder, with state still set by whatever message it last
            // showed.
            holder = (ViewHolder) convertView.getTag();
        }

        // All thirteen sub-layouts are hidden before binding, and each bind method makes only its
        // own one visible, so a recycled row never shows two message kinds at once.
        holder.chatting_item_to.setVisibility(View.GONE);
        holder.chatting_item_from.setVisibility(View.GONE);
        holder.chatting_item_share_from.setVisibility(View.GONE);
        holder.chatting_item_share_to.setVisibility(View.GONE);
        holder.chatting_pic_from.setVisibility(View.GONE);
        holder.chatting_pic_to.setVisibility(View.GONE);
        holder.chatting_video_from.setVisibility(View.GONE);
        holder.chatting_video_to.setVisibility(View.GONE);
        holder.chatting_audio_from.setVisibility(View.GONE);
        holder.chatting_audio_to.setVisibility(View.GONE);
        holder.chatting_sys_msg.setVisibility(View.GONE);
        holder.chatting_notice_from.setVisibility(View.GONE);
        holder.chatting_notice_to.setVisibility(View.GONE);

        // Dispatch order matters: content types 101, 102 and 103 are checked before the SDK's
        // video, image and audio values, then type 21 for system messages, and everything else
        // goes by share type. userType 0 selects the incoming variant; any other value selects the
        // own variant.
        if(message.getMsgContentType() == 101
                || message.getMsgContentType() == 102
                || message.getMsgContentType() == 103) {
            // Both sides of the 101 to 103 types use the picture sub-layouts, with a loading
            // drawable instead of a remote image.
            if (message.getUserType() == 0) {
                mediaFrom(parent, message, holder);
            } else { //我
                mediaTo(parent, message, holder);
            }
        } else if (message.getMsgContentType() == MsgTypeEnum.video.getValue()) {
            // SDK video messages: thumbnail, loading animator and tap-to-open.
            if (message.getUserType() == 0) {
                videoFrom(parent, message, holder);
            } else { //我
                videoTo(parent, message, holder);
            }
        } else if (message.getMsgContentType() == MsgTypeEnum.image.getValue()) {
            if (message.getUserType() == 0) {
                imageFrom(parent, message, holder);
            } else { //我
                imageTo(parent, message, holder);
            }
        } else if (message.getMsgContentType() == MsgTypeEnum.audio.getValue()) {
            if (message.getUserType() == 0) {
                audioFrom(message, holder);
            } else { //我
                audioTo(message, holder);
            }
        } else if(message.getMsgContentType() == 21){
            // System messages have no incoming or own variant.
            sysMsg(message,holder);
        }else {
            // Share types 1, 7, 5, 2 and 8 select the galleryFrom/To, configTaskFrom/To,
            // taskFrom/To, cloudFrom/To and noticeFrom/To pairs in that order.
            if(message.getShareType() == 1) {
                if(message.getUserType() == 0) {
                    //快拍分享 从对方
                    galleryFrom(message, holder);
                } else { //我
                    //快拍分享 从我
                    galleryTo(message, holder);
                }
            }
            else if(message.getShareType() == 7){
                // Share type 7 selects the task point pair.
                if(message.getUserType() == 0) {
                    //图斑分享 从对方
                    configTaskFrom(message, holder);
                } else { //我
                    //图斑分享 从我
                    configTaskTo(message, holder);
                }
            }
            else if(message.getShareType() == 5){
                // Share type 5 selects the work order pair.
                if(message.getUserType() == 0) {
                    //工单分享 从对方
                    taskFrom(message, holder);
                } else { //我
                    //工单分享 从我
                    taskTo(message, holder);
                }
            }
            else if(message.getShareType() == 2) {
                // Share type 2 selects the cloud pair.
                if(message.getUserType() == 0) {
                    //云查询分享 从对方
                    cloudFrom(message, holder);
                } else { //我
                    //云查询分享 从我
                    cloudTo(message, holder);
                }
            }
            else if(message.getShareType() == 8){
                // Share type 8 selects the notice pair.
                if(message.getUserType() == 0) {
                    //专题图 从对方
                    noticeFrom(message, holder);
                } else { //我
                    //专题图 从我
                    noticeTo(message, holder);
                }
            }else {
                // Any other share type, including messages that are not shares at all, is shown as
                // plain text.
                if (message.getUserType() == 0) {
                    //文本消息 从对方
                    textFrom(message, holder);
                } else { //我
                    //文本消息 从我
                    textTo(message, holder);
                }
            }
        }
        // The same view object is returned whether it was just inflated or recycled.
        return convertView;
    }

    /**
     * Replaces the list reference and refreshes at once; isPlay and playMedia keep their values,
     * even if the playing message is no longer in the new list.
     */
    public void setChatList(List<ChatMessage> list) {
        this.chatList = list;
        notifyDataSetChanged();
    }

    /**
     * Has exactly the same effect as setChatList.
     */
    public void updateData(List<ChatMessage> list) {
        this.chatList = list;
        notifyDataSetChanged();
    }


    /**
     * Can be called at any time; taps check the field when they happen, so a listener set after
     * binding still receives them.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Callbacks for every tappable part of a row. Their ids come from the message (getId,
     * getShareId, getSessionId, getShareAcceptedId) or from the share JSON, and the adapter passes
     * them through unchanged, so any of them may be null or empty.
     */
    public interface OnItemClickListener {
        /**
         * Called with the message id when a picture or video thumbnail is tapped.
         */
        void onPicClick(String sessionId);

        /**
         * Called from galleryTo's see button and card tap with the JSON id and the state at tap
         * time.
         */
        void onGallerySeeMyShareClick(String gallaryId, int isSaveShare, String sessionId, String sessionMsgId, String targetMsgId);
        void onGalleryPreviewClick(String gallaryId, String sessionMsgId, String targetMsgId);
        void onGallerySeeClick(String gallaryId);
        void onGalleryAcceptClick(String gallaryId, String sessionMsgId, String targetMsgId);

        /**
         * Called from the save icon and the receive button of taskFrom.
         */
        void onTaskAcceptClick(String previewId, String sessionMsgId, String targetMsgId);
        void onTaskPreviewClick(String previewId, String sessionMsgId, String targetMsgId);
        void onTaskSeeClick(String previewId, String sessionMsgId, String targetMsgId);
        void onTaskSeeMyShareClick(String previewId, int isSaveShare, String sessionId, String sessionMsgId, String targetMsgId);

        /**
         * The task point callbacks all take bizId first, then the JSON id.
         */
        void onConfigTaskPreviewClick(String bizId, String previewId, String sessionMsgId, String targetMsgId);
        void onConfigTaskAcceptClick(String bizId, String previewId, String sessionMsgId, String targetMsgId);
        void onConfigTaskSeeClick(String bizId, String previewId, String sessionMsgId, String targetMsgId);
        void onConfigTaskSeeMyShareClick(String bizId, String previewId, int isSaveShare, String sessionId, String sessionMsgId, String targetMsgId);

        /**
         * Called from cloudFrom with the JSON id, message id, share id and analyseType.
         */
        void onCloudAcceptClick(String urlToken, String sessionMsgId, String serverId, int analyseType);
        void onCloudPreviewClick(String urlToken, String sessionMsgId, String serverId, int analyseType);
        /**
         * Receives getShareAcceptedId rather than the JSON id.
         */
        void onCloudSeeClick(String shareAcceptedId, String sessionMsgId,int analyseType);
        /**
         * Called from cloudTo with the JSON id as its first argument and the message id in the
         * third position.
         */
        void onCloudSeeMyShareClick(String shareAcceptedId, int isSaveShare, String sessionId, String serverId, int analyseType);

        /**
         * Called from both notice rows with the JSON id, which may be null, and the message id.
         */
        void onNoticeClick(String noticeId, String sessionMsgId);

        /**
         * Called from galleryTo's cancel control.
         */
        void onCancelShareGalleryClick(String gallaryId, String sessionId, String msgSessionId, String msgTargetId);

        /**
         * Called from taskTo's cancel control.
         */
        void onCancelShareTaskClick(String taskId, String sessionId, String msgSessionId, String msgTargetId);

        /**
         * Called from configTaskTo's cancel control with bizId first.
         */
        void onCancelShareConfigTaskClick(String bizId, String configTaskId, String sessionId, String msgSessionId, String msgTargetId);

        /**
         * Called from cloudTo with the message id and the share id.
         */
        void onCancelShareCloudClick(String shareAcceptedId, String shareId);

        //显示个人信息
        void showPersonDetail(int userType, String userid);

    }
}
