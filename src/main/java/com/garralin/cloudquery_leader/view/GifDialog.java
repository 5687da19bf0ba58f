/*
 * Shows an untitled dialog that plays one animation in MyGifView and then closes itself. Callers
 * set the type and/or the resource id before show(), because only onCreate reads them. Both a
 * posted delay and a tap on the text view lead to dismiss. The dismiss listener then records in
 * the "gif" preferences that type 1 or type 2 has been shown.
 */
package com.garralin.cloudquery_leader.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;

/**
 * 播放GIF动画的对话框，播放结束后自动关闭
 */
public class GifDialog extends Dialog {

	private Context context;
	private int mResId;
	private int type;

	public GifDialog(Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alg_gif);
		MyGifView gifView = findViewById(R.id.gif);
		// Types 1 and 2 share one default animation. A non-zero mResId replaces it, because that
		// resource is applied second.
		if (type == 1 || type == 2) {
			gifView.setMovieResource(R.drawable.timg);
		}
		if (mResId != 0) {
			gifView.setMovieResource(mResId);
		}
		TextView tv = findViewById(R.id.gif_tv);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		// The delay is the view's reported movie time plus 200 ms, so the dialog stays up briefly
		// after playback. For example, a reported 1500 gives a 1700 ms delay.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, gifView.getMovieTime() + 200);
		setOnDismissListener(new OnDismissListener() {
			@SuppressLint("CommitPrefEdits")
			@Override
			public void onDismiss(DialogInterface dialog) {
				SharedPreferences sp = context.getSharedPreferences("gif", getContext().MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Any other type writes no flag, but the editor is still committed.
				if (type == 1) {
					editor.putBoolean("isHome", true);
				} else if (type == 2) {
					editor.putBoolean("isNewAdd", true);
				}
				editor.commit();
			}
		});
	}

	public void setGifType(int type) {
		this.type = type;
	}

	public void setResId(int mResId) {
		this.mResId = mResId;
	}

	/**
	 * context must be an Activity because of the cast. Sizes are fractions of the display: wd 0.8
	 * on a 1080 px wide screen gives 864 px.
	 */
	public void setWH(Double wd, Double hd) {
		Window dialogWindow = this.getWindow();
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		p.height = (int) (d.getHeight() * hd); // 高度设置为屏幕高度的hd倍
		p.width = (int) (d.getWidth() * wd); // 宽度设置为屏幕宽度的wd倍

		dialogWindow.setAttributes(p);
	}

}
