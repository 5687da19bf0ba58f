/*
 * Progress dialog for a transfer, showing sizes, a bar, a percentage and a close button. setTitle,
 * setDescr, isShowSize and setProgressMax store values that onCreate applies, so they take effect
 * when set before the first show. updateProgress and updateDescr write to the views directly, so
 * onCreate must have run first. The bottom button stays disabled while the transfer is incomplete
 * and is enabled once the downloaded size reaches the total.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;

import java.text.DecimalFormat;

public class UploadDialog extends Dialog {

	private ProgressBar pb;
	private ImageView iv_close;
	private TextView tv_title;
	private TextView tv_type;
	private TextView tv_downloaded_size;
	private TextView tv_total_size;
	private TextView tv_percent;
	private TextView tv_descr;
	private TextView cancelTv;
	private Button btn;

	private CharSequence strTitle = "";
	private LinearLayout sizeView;
	private String strDescr = "";
	//控制大小信息是否显示
	private boolean isShowSize = true;
	//控制是否显示上传状态
	private boolean isShowUpload = false;
	private int mUploadType;
	/**
	 * Two decimals for sizes, e.g. 1536 bytes becomes "1.50KB".
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");
	/**
	 * Scale of the progress bar only; the percentage text is still computed out of 100.
	 */
	private int progressMax = 100;
	private DecimalFormat progressDf = new DecimalFormat("#0");

	public UploadDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Zero gives "0B", values of at least 1048576 are shown in MB, and all others in KB. So 512
	 * bytes gives "0.50KB" and 2621440 gives "2.50MB".
	 */
	private String formatSize(int byteCount) {
		String result = "";
		if (byteCount == 0) {
			result = "0B";
		} else
			// 不小于1M
			if (byteCount >= 1024 * 1024) {
				result = df.format(byteCount * 1.0 / 1024.0 / 1024.0) + "MB";
			} else {
				// 小于1M
				result = df.format(byteCount * 1.0 / 1024.0) + "KB";
			}

		return result;
	}

	/**
	 * 控制大小信息显示和隐藏
	 * @param isShowSize
	 */
	public void isShowSize(boolean isShowSize) {
		this.isShowSize = isShowSize;
	}

	//控制是否显示上传状态
	public void isShowUpload(boolean isShowUpload) {
		this.isShowUpload = isShowUpload;
		// Before onCreate the text cannot be set here; onCreate uses the flag only to show the
		// size row.
		if (isShowUpload && null != tv_descr) {
			tv_descr.setText("数据上传中...");

		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_data_export);
		sizeView = findViewById(R.id.dlg_data_export_size);
		RelativeLayout title_layout = findViewById(R.id.dlg_data_export_title);
		tv_descr = (TextView) findViewById(R.id.dlg_data_export_descr_tv);
		if (isShowUpload) {
			sizeView.setVisibility(View.VISIBLE);
		}
		// Checked after isShowUpload, so hiding the size info wins when both flags are set.
		if (!isShowSize) {
			sizeView.setVisibility(View.INVISIBLE);
			title_layout.setVisibility(View.INVISIBLE);
			tv_descr.setTextSize(17);
		}
		tv_title = (TextView) findViewById(R.id.dlg_data_export_title_tv);
		tv_type = (TextView) findViewById(R.id.dlg_data_export_title_type_tv);
		iv_close = (ImageView) findViewById(R.id.dlg_data_export_iv_close);
		pb = (ProgressBar) findViewById(R.id.dlg_data_export_pb);
		tv_downloaded_size = (TextView) findViewById(R.id.dlg_data_export_tv_downloadedsize);
		tv_total_size = (TextView) findViewById(R.id.dlg_data_export_tv_totalsize);
		tv_percent = (TextView) findViewById(R.id.dlg_data_export_tv_percent);
		btn = (Button) findViewById(R.id.dlg_data_export_btn);
		cancelTv = (TextView) findViewById(R.id.cancel_tv);
		if (!TextUtils.isEmpty(strTitle)) {
			tv_title.setText(strTitle);
		}
		if (!TextUtils.isEmpty(strDescr)) {
			tv_descr.setText(strDescr);
		}
		pb.setMax(progressMax);
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Works only after onCreate; before that cancelTv is null and the listener is dropped.
	 */
	public void setCancelListener(View.OnClickListener cancelListener) {
		if (cancelTv != null) {
			cancelTv.setVisibility(View.VISIBLE);
			cancelTv.setOnClickListener(cancelListener);
		}
	}

	/*
	 * 设置是否显示取消按钮
	 */
	public void setCancelTvVisible(boolean isVisible) {
		if (cancelTv != null) {
			if (isVisible) {
				cancelTv.setVisibility(View.VISIBLE);
			} else {
				cancelTv.setVisibility(View.GONE);
			}
		}
	}

	public void setDescr(String strDescr) {
		this.strDescr = strDescr;
	}

	/**
	 * 设置对话框进度百分比显示样式
	 * 默认整数类型
	 * @param df  例如：new DecimalFormat("#0.000")
	 */
	public void setProgressDf(DecimalFormat df) {
		this.progressDf = df;
	}

	/**
	 * 设置进度条最大值，默认100
	 *
	 * @param max
	 */
	public void setProgressMax(int max) {
		this.progressMax = max;
		if (pb != null) {
			pb.setMax(progressMax);
		}
	}

	/**
	 * Stores the title instead of passing it to Dialog; onCreate shows it in the layout's own
	 * title view when it is not empty.
	 */
	@Override
	public void setTitle(CharSequence title) {
		strTitle = title;
	}

	public void setUploadDesc(String desc) {
		if (null != tv_descr) {
			tv_descr.setText(desc);
		}
	}

	/**
	 * Unlike setDescr, writes to the view at once, so calling it before onCreate throws
	 * NullPointerException.
	 */
	public void updateDescr(String strDescr) {
		this.strDescr = strDescr;
		tv_descr.setText(this.strDescr);
	}

	public void updateProgress(int downloadedSize, int totalsSize) {
		tv_downloaded_size.setText(formatSize(downloadedSize));
		tv_total_size.setText(formatSize(totalsSize));

		// With progressMax 100, 30 of 120 bytes sets progress 25 and shows "25%". A downloaded
		// size equal to or above the total, including 0 of 0, takes the else branch, so a zero
		// total is not divided by while the downloaded size is non-negative.
		if (downloadedSize < totalsSize) {
			btn.setClickable(false);
			btn.setBackgroundResource(R.drawable.button_gray_bg);
			Log.i("upload","updateProgress: "+progressMax+", "+(int) ((1.0f * progressMax)*downloadedSize / totalsSize));
			pb.setProgress((int) ((1.0f * progressMax)*downloadedSize / totalsSize));
			tv_percent
					.setText(progressDf.format(100.0f * downloadedSize / totalsSize)
							+ "%");
		} else {
			btn.setClickable(true);
			btn.setBackgroundResource(R.drawable.button_blue_bg);
			pb.setProgress(progressMax);
			tv_percent.setText("100%");
		}
	}
}
