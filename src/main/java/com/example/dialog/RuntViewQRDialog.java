/*
 * Dialog that shows a shop's name and URL, and has the caller's loader fill the image view from
 * qrcodeUrl.
 */
package com.example.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tool.ImageLoader;
import com.valteren.mystore.R;

/**
 * 店铺二维码
 */
public class RuntViewQRDialog extends Dialog {

	public RuntViewQRDialog(Context context, int theme, ImageLoader loader, String qrcodeUrl,
			String shopUrl, String shopName) {
		super(context, theme);
		setContentView(R.layout.dialog_view_qr);
		((TextView) findViewById(R.id.qr_shop_name)).setText(shopName);
		((TextView) findViewById(R.id.qr_shop_url)).setText(shopUrl);
		loader.getBitmap(context, (ImageView) findViewById(R.id.qr_image), null, qrcodeUrl, 0, false, false);
	}
}
