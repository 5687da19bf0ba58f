/*
 * Shows a QR image decoded from raw bytes, with a close button. The bytes come from one of two
 * sources: a GwBytes passed in directly, or the application's getRQCode result. Each constructor
 * sets only one of them. In onCreate the directly passed bytes win when present. If neither source
 * has bytes, the image view keeps what the layout gives it.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;

public class QRDialog extends Dialog {
	PubDef.GwBytes m_QRCode = null;
	SurveyApp m_App = null;

	public QRDialog(Context context, PubDef.GwBytes qrCode) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		m_QRCode = qrCode;
	}

	public QRDialog(Context context, Application app) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The Application must be a SurveyApp, or this cast throws ClassCastException.
		m_App = (SurveyApp) app;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dlg_qr);

		Button btnClose = (Button) findViewById(R.id.dlg_qr_btn_close);
		ImageView qrIv = (ImageView) findViewById(R.id.dlg_qr_iv);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		if (null != m_QRCode) {
			// BitmapFactory.decodeByteArray returns null for bytes it cannot decode, which leaves
			// the image view with no bitmap.
			Bitmap bitmap = BitmapFactory.decodeByteArray(m_QRCode.buf, 0, m_QRCode.buf.length);
			qrIv.setImageBitmap(bitmap);
		} else if (null != m_App && null != m_App.getRQCode() && null != m_App.getRQCode().buf) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(m_App.getRQCode().buf, 0, m_App.getRQCode().buf.length);
			qrIv.setImageBitmap(bitmap);
		}
	}
}
