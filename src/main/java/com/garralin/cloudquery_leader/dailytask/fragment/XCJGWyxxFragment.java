/*
 * Shows and edits one inspection record: three text fields, a Base64 signature image and a list of
 * audio recordings. onCreateView registers the signature receiver, binds views, builds the audio
 * list adapter and then fills everything from the record, capturing the original values that the
 * change checks compare against. Audio comes from the record's online media list in preview mode
 * and from the local gallery database otherwise. Tapping a row plays it through MediaManager,
 * downloading it first when an offline item has no local file. The fields audioMedias,
 * animationDrawable, playMedia and isPlay are shared by every row, so only one recording is
 * treated as playing at a time.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog.OnDialogListener;
import com.garralin.cloudquery_leader.wyjz.util.Base64;
import app.recycler.CommonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class XCJGWyxxFragment extends BaseWithAudioFragment {

	/**
	 * Durations above this many seconds all get the same row width in getAudioLenght.
	 */
	public static final int MaxAudioTime = 180;// 最大录音时长（秒）
    private ViewGroup rootView;
	private EditText etWyjgXcjg;
	private EditText etWylxXcjg;
	private TextView tvWyjlXcjg;
	private EditText etWyjlXcjg;
	private ImageView iv_input_wyjg,iv_input_wylx,iv_input_wyjl;
	private RelativeLayout signP;
	private TextView signName;

	private RelativeLayout signView;//签名
	private ImageView signImg;
	private ImageView signIcon;
	private RecyclerView audioRecordRecycler;
	private CommonAdapter<Media> audioAdapter;
    /**
     * Set only by the two-argument constructor; with the no-argument constructor it stays null and
     * initDatas loads nothing.
     */
    private TaskXcJgTb gallery;
    /**
     * Shared by all rows: it holds the drawable of the row bound last with isStart set, and it is
     * reset to frame 0 and stopped before another item starts.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Together with isPlay this identifies the item now playing; a second tap on that same item
     * stops it instead of restarting it.
     */
    private Media playMedia;
    private boolean isPlay;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Passed to the database and download calls, which put failure text in it for the toasts shown
     * here.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * The list given to the adapter through setItems; each change made to it in this class is
     * followed by notifyDataSetChanged.
     */
    private List<Media> audioMedias = new ArrayList<Media>();
    private SignResultReciver signResultReciver;
    /**
     * Broadcast action the receiver filters on; the receiver reads the new signature from the
     * "sign" string extra.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";

    /**
     * When true the record is only previewed online: the first field is disabled, audio comes from
     * the online media list and plays from download URLs, and long-press deletion is off.
     */
    private boolean mIsOnlinePreview = false;

	public XCJGWyxxFragment(){
		
	}

    @SuppressLint({"NewApi", "ValidFragment"})
    public XCJGWyxxFragment(TaskXcJgTb gallery, boolean isonline){
        this.gallery = gallery;
        mIsOnlinePreview = isonline;
    }
	
	/**
	 * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the receiver is
	 * unregistered again in onDestroyView.
	 */
	private void registReciver(){
		signResultReciver = new SignResultReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTIVITY_SIGN_ACTIION);
        ContextCompat.registerReceiver(this.getActivity(), signResultReciver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_xcjgwyxx, container, false);
        // The receiver is registered before the views exist, which is why it checks signImg for
        // null; initRecycler runs before initDatas because initDatas returns early when the
        // adapter is still null.
        registReciver();
        initView();
        initRecycler();
        initDatas();
        return rootView;
    }

	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener sits on this field's tree observer and calls getActivity, so it is removed
		// together with the view.
		if(etWyjgXcjg != null && globalLayoutListener != null)
			etWyjgXcjg.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
		// Registered anew in every onCreateView, so it must be unregistered here to keep the
		// pairing balanced.
		if(signResultReciver != null)
            this.getActivity().unregisterReceiver(signResultReciver);
	}

    /**
     * 根据音频时间计算出音频布局的长度
     */
    private int getAudioLenght(long timelength){
        int t = MaxAudioTime;
        int screenwidth = DensityUtil.getScreenWidth(getActivity());
        // screenwidth minus this value is always 150dp in pixels, so the screen width cancels out
        // of the row width.
        int minlenght = screenwidth - DensityUtil.dip2px(getActivity(), 150);
        if(timelength > t) timelength = t;
        // Width is 50dp plus a per-second step of 150dp / 180; only the product is truncated to
        // whole pixels. At 3px per dp: 450 / 180 = 2.5px per second, so 60s gives 150 + 150 =
        // 300px. Times above 180s are clamped first.
        return DensityUtil.dip2px(getActivity(), 50) + (int)((screenwidth - minlenght) / (float) t * timelength);
    }
    
    private void initDatas(){
        // With no record nothing is loaded, and the original values stay null, which the change
        // checks compare as "".
        if(gallery != null){
            if(mIsOnlinePreview)
                etWyjgXcjg.setEnabled(false);
            else
                etWyjgXcjg.setEnabled(true);

	    	// Null or empty values leave each field at its layout default instead of writing an
	    	// empty string.
	    	if(gallery.getWyjg()!= null&& !gallery.getWyjg().equals("")){
	    		etWyjgXcjg.setText(gallery.getWyjg());
	    	}
	    	if(gallery.getWylx()!= null&& !gallery.getWylx().equals("")){
	    		etWylxXcjg.setText(gallery.getWylx());
	    	}
	    	if(gallery.getWyjl()!= null&& !gallery.getWyjl().equals("")){
	    		etWyjlXcjg.setText(gallery.getWyjl());
	    	}
	    	if(gallery.getSign()!= null&& !gallery.getSign().equals("")){
	    		// The signature is stored as Base64 image bytes; the string is decoded once for
	    		// the data and once more for its length.
	    		signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(gallery.getSign())
                        , 0, Base64.decode(gallery.getSign()).length));
	    	}
	    	// These originals feed the change checks; newSign starts equal to originSign, so the
	    	// signature only counts as changed after the receiver delivers a new one.
	    	originWyjg = gallery.getWyjg();
	    	originWylx = gallery.getWylx();
	    	originWyjl = gallery.getWyjl();
	    	
	    	originSign = gallery.getSign();
	    	newSign = gallery.getSign();
            // Cleared first so running this again does not duplicate items in the shared list.
            audioMedias.clear();

            if(mIsOnlinePreview) {
                // Only TYPE_AUDIO items are kept, sorted ascending by string comparison of their
                // time values; an empty online list returns without notifying the adapter, leaving
                // the list empty.
                if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    for (Media media : gallery.getOnlineMediaList()) {
                        if (media.getType() == Media.TYPE_AUDIO)
                            audioMedias.add(media);
                    }

                    Collections.sort(audioMedias, new Comparator<Media>() {

                        @Override
                        public int compare(Media lhs, Media rhs) {
                            String timeleft = StringUtil.getString(lhs.getTime(), "null", "");
                            String timeright = StringUtil.getString(rhs.getTime(), "null", "");
                            return timeleft.compareTo(timeright);
                        }
                    });
                } else
                    return;

                if(audioAdapter == null)return;
                audioAdapter.notifyDataSetChanged();
            } else{
                // Fills audioMedias in place with this record's media of type code 3 in ascending
                // order; on failure a toast shows the error text and the adapter is not refreshed.
                if (!GalleryDbManager.getInstance(getActivity()).
                        getMediaListByGalleryIdFromDb(gallery.getId(), 3, SortType.Asc,
                                audioMedias, error)) {
                    Toast.makeText(getActivity(), "获取语音失败：" + error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(audioAdapter == null)return;
                audioAdapter.notifyDataSetChanged();
            }
    	}
    }
    
    private void initRecycler(){
    	audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
    			LinearLayoutManager.VERTICAL, false));
    	// Keeps up to 50 off-screen rows bound instead of rebinding them on every scroll.
    	audioRecordRecycler.setItemViewCacheSize(50);
    	(audioAdapter = new CommonAdapter<Media>
    	(getActivity(), Media.class, R.layout.item_audio_record_layout){
			@Override
			protected void convert(CommonViewHolder holder, final Media media, int position) {
				View timeLengthView = holder.getView(R.id.time_length);
                // Long click is disabled in preview, so deletion cannot start from the row.
                if(mIsOnlinePreview)
                    timeLengthView.setLongClickable(false);
                else
                    timeLengthView.setLongClickable(true);
				ImageView audioImg = holder.getView(R.id.audio_img);
				TextView timeTv = holder.getView(R.id.time_tv);
    			//根据时间设置布局
    			if(media != null){
    				// Row width grows with duration through getAudioLenght; the height is fixed at
    				// 35dp with a 10dp left margin.
    				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
    						(getAudioLenght(media.getTimeLength()),
    						 DensityUtil.dip2px(getActivity(), 35));
    				params.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
    				timeLengthView.setLayoutParams(params);
    				timeTv.setText(media.getTimeLength() + "″");
				}

				// This is how playback shows on screen: the click handler marks one item started
				// and calls notifyDataSetChanged, and the rebind of that row takes its drawable as
				// the shared animation and starts it.
				if(media.isStart()){
					animationDrawable = (AnimationDrawable) audioImg.getDrawable();
					animationDrawable.start();
				}
    			
    			timeLengthView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Second tap on the item that is playing: the animation resets, the player
						// is released and the rows rebind with nothing started.
						if(isPlay && playMedia != null && playMedia == media){
	    	    			media.setStart(false);

                            if(animationDrawable!=null){
								animationDrawable.selectDrawable(0);
								animationDrawable.stop();
							}

		    	    			MediaManager.release();
		    	    			notifyDataSetChanged();
		    	    			isPlay = false;
		    	    	}else{
                            // Tapping a different item: the old animation is reset, only this item
                            // is flagged as started, the previous player is released, and the
                            // rebind starts the animation on this row.
                            if(animationDrawable!=null){
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
	    	    			for (Media mp : audioMedias) {
								if(mp == media){
									mp.setStart(true);
								}else{
									mp.setStart(false);
								}
							}
	    	    			
	    	    			MediaManager.release();
	    	    			notifyDataSetChanged();
                            isPlay = true;
	    	    			playMedia = media;

                            // Playback source is the download URL in preview and the local file
                            // path otherwise.
                            String atth;
                            if(mIsOnlinePreview)
                                atth = media.getDownloadUrl();
                            else
                                atth = media.getLocalPath();

                            // An offline item without a local file is downloaded inside the map
                            // step to GALLERY_DIR_PATH/<record id>/<media id>.mp3; the path is
                            // then saved on the media and in the database, and the file is played;
                            // the subscription is kept in downloadDisposables.
                            if(!mIsOnlinePreview && (media.getLocalPath() == null || media.getLocalPath().equals(""))){
                                downloadDisposables.add(Observable.just(1).map(new Function<Integer, File>() {
                                    @Override
                                    public File apply(Integer integer) throws Exception {
                                        File dir = new File(SurveyApp.GALLERY_DIR_PATH + File.separator + gallery.getId());
                                        if(!dir.exists()) dir.mkdirs();
                                        File file = new File(dir.getAbsolutePath(), media.getId() + ".mp3");
                                        file.createNewFile();
                                        boolean isSuc = ((SurveyApp)(getActivity().getApplication())).getSurveyLogic().downloadSamllFile(file, error, media.getDownloadUrl());
                                        if(isSuc)
                                            return file;
                                        // A failed download throws with the error text, which
                                        // sends control to the error consumer below: it clears the
                                        // playing state, rebinds the rows and shows the message.
                                        throw new Exception(error.toString());
                                    }
                                }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File file) throws Exception {
                                        media.setLocalPath(file.getAbsolutePath());

                                        // A failed database write only shows a toast; playback
                                        // still goes ahead with the path stored on the media.
                                        if(!(GalleryDbManager.getInstance(getActivity()).updateMediaLocaPathByID(media.getId(), file.getAbsolutePath(),error)))
                                            Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();

                                        MediaManager.playSound(file.getAbsolutePath(), new OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                // When playback ends the item is flagged as stopped
                                                // and the shared animation returns to its first
                                                // frame.
                                                media.setStart(false);
                                                if(animationDrawable!=null){
                                                    animationDrawable.selectDrawable(0);
                                                    animationDrawable.stop();
                                                    isPlay = false;
                                                }
                                            }
                                        });
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        media.setStart(false);
                                        isPlay = false;
                                        if(animationDrawable!=null){
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                        }
                                        notifyDataSetChanged();
                                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }));
                            } else
                                MediaManager.playSound(atth, new OnCompletionListener() {
								
								    @Override
								    public void onCompletion(MediaPlayer mp) {
                                        media.setStart(false);
                                        if(animationDrawable!=null){
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                            isPlay = false;
                                        }
								    }
							    });
				    	}
					}
				});
    			
    			timeLengthView.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// Returning false in preview means no dialog opens and the press is not
						// consumed.
						if(mIsOnlinePreview)
							return false;
						showComfrimDlg("是否删除该语音？", new OnDialogListener() {
							
							@Override
							public void setConfirm(LogoffDialog dialog) {
								dialog.dismiss();
								// On success the item leaves the list and isChange is set, so
								// checkChange reports a change even if every text field matches
								// its original.
								if(GalleryDbManager.getInstance(getActivity()).
        								deleteMediaByID(media.getId(), gallery, gallery.getId(), true, gallery.getGalleryType() != 908 , error)){
    	    						audioMedias.remove(media);
    	    						isChange = true;
    	    						if(audioAdapter != null)
    	    							audioAdapter.notifyDataSetChanged();
        						}else{
        							Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
        						}
							}
							
							@Override
							public void setcancel(LogoffDialog dialog) {
								dialog.dismiss();
								
							}
						});
						// Returning true consumes the long press, so the click listener does not
						// run when the finger lifts.
						return true;
					}
				});
			}
    	}).setItems(audioMedias);
    	audioRecordRecycler.setAdapter(audioAdapter);
    }
    
    private void initView(){
    	etWyjgXcjg = (EditText) rootView.findViewById(R.id.et_wyjg_xcjg);
    	etWylxXcjg = (EditText) rootView.findViewById(R.id.et_wylx_xcjg);
    	tvWyjlXcjg = (TextView) rootView.findViewById(R.id.tv_wyjl_xcjg);
    	etWyjlXcjg = (EditText) rootView.findViewById(R.id.et_wyjl_xcjg);
    	
    	iv_input_wyjg = (ImageView) rootView.findViewById(R.id.iv_input_wyjg);
		iv_input_wylx = (ImageView) rootView.findViewById(R.id.iv_input_wylx);
		iv_input_wyjl = (ImageView) rootView.findViewById(R.id.iv_input_wyjl);
    	
    	signP = (RelativeLayout)rootView.findViewById(R.id.sign_p);
    	signName = (TextView)rootView.findViewById(R.id.sign_name);
    	
    	signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
    	signImg = (ImageView) rootView.findViewById(R.id.sign_img);
    	signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);
    	
    	audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);
    	
    	 globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
			
			@Override
			public void onGlobalLayout() {
				 // Keyboard detection: compares the root view height with the bottom of the
				 // visible frame. With a height of 1920 and a bottom of 1000 the difference is
				 // 920, above 1920/3 = 640, so the keyboard counts as shown.
				 Rect rect = new Rect();  
			     getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);  
			     
			        int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();  
			        int heightDifference = screenHeight - rect.bottom;  
			        boolean isKeyboardShowing = false;  
			        if (heightDifference > screenHeight/3) {//说明键盘是弹出状态  
			            isKeyboardShowing = true;  
			        }  
			        // The result is reported on every global layout pass, not only when it
			        // changes.
			        if(onKeyBoardLister != null){
			        	onKeyBoardLister.showBaord(isKeyboardShowing);
			        }
			}
		};
    	 etWyjgXcjg.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    	 
    	 signView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The new signature does not come back as an activity result; it arrives through
				// the broadcast handled by SignResultReciver.
				Intent intent = new Intent(getActivity(), SignActivity.class);
    			startActivity(intent);
			}
		});
    	 
    	iv_input_wyjg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each icon opens the soft keyboard for its own field through the static helper in
				// WjbsJbxxFragment.
				WjbsJbxxFragment.showSoftInputFromWindow(etWyjgXcjg);
			}
		});
    	
    	iv_input_wylx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WjbsJbxxFragment.showSoftInputFromWindow(etWylxXcjg);
			}
		});
    	
    	iv_input_wyjl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WjbsJbxxFragment.showSoftInputFromWindow(etWyjlXcjg);
			}
		});
    	 
    }
    
    /**
     * Originals are set in initDatas, and setOrginGallery can replace the three text values.
     */
    private String originWyjg,originWylx,originWyjl;
    private String originSign, newSign;
    /**
     * Sticky flag: audio add or delete and checkChange set it, and nothing in this class clears
     * it.
     */
    private boolean isChange;
	@Override
	public boolean checkChangeWithoutAudio() {
		boolean ischange = false;
		if(!StringUtil.getString(etWyjgXcjg.getText().toString(), "")
    			.equals(StringUtil.getString(originWyjg, "")))
    		ischange = true;
    	
    	if(!StringUtil.getString(etWylxXcjg.getText().toString(), "")
    			.equals(StringUtil.getString(originWylx, "")))
    		ischange = true;
    	
    	if(!StringUtil.getString(etWyjlXcjg.getText().toString(), "")
    			.equals(StringUtil.getString(originWyjl, "")))
    		ischange = true;
    	
    	if(!StringUtil.getString(newSign, "")
    			.equals(StringUtil.getString(originSign, "")))
    		ischange = true;

		return ischange;
	}

	@Override
	public boolean checkChange() {
		if(!StringUtil.getString(etWyjgXcjg.getText().toString(), "")
    			.equals(StringUtil.getString(originWyjg, "")))
    		isChange = true;
    		
    	
    	if(!StringUtil.getString(etWylxXcjg.getText().toString(), "")
    			.equals(StringUtil.getString(originWylx, "")))
    		isChange = true;
    	
    	if(!StringUtil.getString(etWyjlXcjg.getText().toString(), "")
    			.equals(StringUtil.getString(originWyjl, "")))
    		isChange = true;
    	
    	if(!StringUtil.getString(newSign, "")
    			.equals(StringUtil.getString(originSign, "")))
    		isChange = true;
		return isChange;
	}

	@Override
	public void setOrginGallery(Gallery gallery) {
		if(gallery instanceof TaskXcJgTb){
    		TaskXcJgTb task = (TaskXcJgTb) gallery;
    		originWyjg = task.getWyjg();
    		originWylx = task.getWylx();
    		originWyjl = task.getWyjl();
    	}
	}

	@Override
	public boolean save(Gallery gallery) {
		if(gallery instanceof TaskXcJgTb){
    		TaskXcJgTb task = (TaskXcJgTb) gallery;
    		task.setWyjg(etWyjgXcjg.getText().toString());
    		task.setWyjl(etWyjlXcjg.getText().toString());
    		task.setWylx(etWylxXcjg.getText().toString());
    		task.setSign(newSign);
		}
		return true;
	}

	@Override
	public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
		this.onKeyBoardLister = onKeyBoardLister;
	}

	@Override
	public void addAudio(Media media) {
		// The item is added even before the adapter exists and is shown once the adapter is bound
		// to the list.
		audioMedias.add(media);
		isChange = true;
		if(audioAdapter != null){
            // Clearing every start flag makes no row show as playing after the rebind.
            for (Media mp : audioMedias) {
                mp.setStart(false);
            }
			audioAdapter.notifyDataSetChanged();
		}
	}
	
	private void showComfrimDlg(String name,OnDialogListener dialogListener){
		// Confirmation dialog whose two buttons are labelled "否" and "是"; the caller's listener
		// must dismiss it in each branch.
		LogoffDialog confirmDialog = new LogoffDialog(getActivity(), null, name,2);
		confirmDialog.setOnDialogListener(dialogListener);
		confirmDialog.setOperateStr("否", "是");
		confirmDialog.show();
		// Sized after show is called, using fractions 0.85 and 0.22.
		confirmDialog.setWH(0.85, 0.22);
	}
	
	class SignResultReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				String sign = intent.getStringExtra("sign");
				// Stored in newSign so that checkChange sees the new signature and save writes it
				// back; with no record the image is not redrawn, but newSign is still updated.
				newSign = sign;
				if(gallery != null){
					gallery.setSign(sign);
					if(signImg != null){
						signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(sign)
                                , 0, Base64.decode(sign).length));
					}
				}
			}
		}
	}
}
