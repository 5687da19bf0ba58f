/*
 * Builds a confirm/cancel dialog from the dlg_logoff layout. Callers pass content, title and a
 * color type to the constructor, then use the setters to adjust labels, highlight strings,
 * weights, gravity and size. onCreate reads those fields once when the dialog is created, so the
 * setters must run before that. The color type picks the title color or red highlighting of
 * matching substrings, and null title, content or labels hide their views. Button taps go to
 * OnDialogListener with the dialog itself, and the handlers never dismiss it themselves.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

public class LogoffDialog extends Dialog {

	private String title;
	private String content;
    private Context context; 
	private OnDialogListener onDialogListener;
	/**
	 * Default button labels. Setting one to null through setOperateStr hides that button.
	 */
	private String rightStr = "确定";
	private String leftStr = "取消";
	/**
	 * Null means no substring is highlighted.
	 */
	private List<String> mHighlightStrList=null;
	/**
	 * Title: type 1 and type 6 each use a fixed color, types 3 and 4 highlight the title, and
	 * other types use the default color. Content: types 3 and 5 highlight the content.
	 */
	private int m_colorType=0;
	/**
	 * -1 fixes the title to 49dp with zero weight. Any other value leaves the layout params as
	 * inflated.
	 */
	private float mTitleWeight=0;
	private float mOperWeight=0;
	/**
	 * -1 keeps the gravity from the layout.
	 */
	private int mContentGravity=-1;
	private TextView tv_content;
	
	public LogoffDialog(Context context,String content,String title, int colorType) {
		super(context);

		// Called in the constructor because a window feature must be requested before onCreate
		// sets the content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.context = context;
		this.content = content;
		this.title = title;
		m_colorType=colorType;
	}
	
	public void setOperateStr(String left,String right){
		leftStr=left;
		rightStr=right;
	}
	
    /**
     * A null or empty string is ignored and keeps any earlier list. Otherwise it replaces the list
     * with a single entry.
     */
    public void setHighlightStr(String highlightStr){//要高亮的字体，如果只有一个，就调用这个方法
    	if(TextUtils.isEmpty(highlightStr)){
    		return;
    	}
    	mHighlightStrList=new ArrayList<String>();
    	mHighlightStrList.add(highlightStr);
    }

    /**
     * The caller's list is stored as given. Null turns highlighting off.
     */
    public void setHighlightStr(List<String> highlightStrList) {//要高亮的字体,如果有多个，就调用这个方法
		this.mHighlightStrList = highlightStrList;
	}
    
    public void  setOperWeight(float operWeight){
    	mOperWeight=operWeight;
    }
    
    public void  setTitleWeight(float titleWeight){
    	mTitleWeight=titleWeight;
    }
    
    public void setContentGravity(int gravity){
    	mContentGravity=gravity;
    }
    
    /**
     * Only takes effect after onCreate has found tv_content. Before that it does nothing, and
     * onCreate does not re-apply it later.
     */
    public void clearContentLineSpace(){
    	if(tv_content!=null){
    		tv_content.setLineSpacing(0.0f, 1.0f);
    	}
    }
    
    public void setOnDialogListener(OnDialogListener onDialogListener) {
		this.onDialogListener = onDialogListener;
	}
    
    /**
     * Sizes the window as fractions of the display: price scales the width and days the height. On
     * a pad both are scaled by a further 0.6. Example: a 1080px-wide display with price 0.8 gives
     * 864px on a phone and 518px on a pad. The context must be an Activity or the cast throws.
     */
    public void setWH(Double price, Double days) {
    	
		Window dialogWindow = getWindow();
		
		Activity activity = (Activity) context;
		Display d = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		if (PhoneUtil.isPad(context)) {
			p.height = (int) (d.getHeight() * days * 0.6);
			p.width = (int) (d.getWidth() * price * 0.6);
		} else {
			p.height = (int) (d.getHeight() * days );
			p.width = (int) (d.getWidth() * price);
		}

		dialogWindow.setAttributes(p);
	}	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dlg_logoff);
		
		View dlg_logoff_operate = findViewById(R.id.dlg_logoff_operate);
		TextView dlg_logoff_btn_ok = (TextView) findViewById(R.id.dlg_logoff_btn_ok);
		TextView dlg_logoff_btn_cancel = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);
		View dlg_logoff_operate_divider = findViewById(R.id.dlg_logoff_operate_divider);
		
		TextView tv_title=(TextView)findViewById(R.id.tv_title);
		View title_divider =findViewById(R.id.title_divider);
		tv_content=(TextView)findViewById(R.id.tv_content);
		View ll_content = findViewById(R.id.ll_content);
		
		
		CharSequence titleStr = title;
		String colorValue="#ff222222";
		if(m_colorType==1){
			colorValue="#FF6A4D";
			tv_title.setTextColor(Color.parseColor(colorValue));
		}
		else if((m_colorType==3||m_colorType==4)&&title!=null){
			SpannableString ssTitle=new SpannableString(title);
			titleStr=ssTitle;
			if(mHighlightStrList!=null){//可以高亮多个
				for( String highLightStr:mHighlightStrList){
					// indexOf finds only the first match, so later repeats stay plain. Example:
					// title "Delete 3 of 3" with highlight "3" colors only index 7 to 8.
					if (title.indexOf(highLightStr)!=-1) {
						ForegroundColorSpan spanTitle=new ForegroundColorSpan(context.getResources().getColor(R.color.red));
						ssTitle.setSpan(spanTitle, title.indexOf(highLightStr), title.indexOf(highLightStr)+highLightStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		else{
			if(m_colorType==6){
				colorValue="#ff2f86fa";
			}
			tv_title.setTextColor(Color.parseColor(colorValue));
			titleStr=title;
		}
		tv_title.setText(titleStr);
		
		CharSequence contentStr=content;
		if(title==null){
			tv_title.setVisibility(View.GONE);
			title_divider.setVisibility(View.GONE);
		}else{
			tv_title.setVisibility(View.VISIBLE);
			title_divider.setVisibility(View.VISIBLE);
			// This title height is applied only when a title is shown.
			if(mTitleWeight==-1){
				LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) tv_title.getLayoutParams();
				layoutParams.height=DensityUtil.dip2px(context, 49);
				layoutParams.weight=0;
				tv_title.setLayoutParams(layoutParams);
			} 
		}
		
		if(content==null){
			ll_content.setVisibility(View.GONE);
		}else{
			// Like the title, only the first occurrence of each highlight string in the content is
			// colored.
			if(m_colorType==3||m_colorType==5){
				SpannableString spanContent=new SpannableString(content);
				contentStr=spanContent;
				if(mHighlightStrList!=null){
					for (String highLightStr:mHighlightStrList) {
						if(content.indexOf(highLightStr)!=-1){
							ForegroundColorSpan span=new ForegroundColorSpan(context.getResources().getColor(R.color.red));
							spanContent.setSpan(span, content.indexOf(highLightStr), content.indexOf(highLightStr)+highLightStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						}
					}
				}
			}
			tv_content.setText(contentStr);
			if(mContentGravity!=-1){
				tv_content.setGravity(mContentGravity);
			}
		}
		
		// When both labels are null, the divider and both buttons are hidden; the button row stays.
		if (rightStr==null&&leftStr==null) {
			dlg_logoff_operate_divider.setVisibility(View.GONE);
			dlg_logoff_btn_ok.setVisibility(View.GONE);
			dlg_logoff_btn_cancel.setVisibility(View.GONE);
		}else{
			dlg_logoff_operate_divider.setVisibility(View.VISIBLE);
			// Fixes the button row to 49dp only when at least one label is set.
			if(mOperWeight==-1){
				LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) dlg_logoff_operate.getLayoutParams();
				layoutParams.height=DensityUtil.dip2px(context, 49);
				layoutParams.weight=0;
				dlg_logoff_operate.setLayoutParams(layoutParams);
			}
	
			if (rightStr==null) {
				dlg_logoff_btn_ok.setVisibility(View.GONE);
			}else{
				dlg_logoff_btn_ok.setVisibility(View.VISIBLE);
				dlg_logoff_btn_ok.setText(rightStr);
			}
			if (leftStr==null) {
				dlg_logoff_btn_cancel.setVisibility(View.GONE);
			}else{
				dlg_logoff_btn_cancel.setVisibility(View.VISIBLE);
				dlg_logoff_btn_cancel.setText(leftStr);
			}
		}
		
		// The dialog stays open after a tap; the listener must dismiss it if needed. With no
		// listener, taps do nothing.
		dlg_logoff_btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onDialogListener != null)
					onDialogListener.setConfirm(LogoffDialog.this);
			}
		});

		dlg_logoff_btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onDialogListener != null)
					onDialogListener.setcancel(LogoffDialog.this);
			}
		});
	}

	public interface OnDialogListener {
		public void setConfirm(LogoffDialog materialDialog);

		public void setcancel(LogoffDialog materialDialog);
	}
}
