/*
 * Feeds a list of shops, one row per shop, with the shop name and up to three of its products.
 * Rows are inflated once and reused through a ViewHolder kept on the row's tag. Tapping the name
 * opens the shop's main screen with its shop_url and title. Tapping a product image opens the
 * product detail screen with the tapped slot's number, the URLs of the shown products and the
 * product name.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.entity.HisShop;
import com.example.entity.HisShop_Product;
import com.example.mystore.HisShopMainActivity;
import com.example.mystore.HisShopProductDetailActivity;
import com.lidroid.xutils.BitmapUtils;
import com.valteren.mystore.R;

import java.util.List;

/**
 * 他的商店列表：店铺名（点击进入店铺首页）和最多三件商品（点击进入商品详情）
 */
public class HisShopAdapter extends BaseAdapter {
	/**
	 * Extra keys for the product URLs, in the same left, middle, right order as the image slots,
	 * so the URL of slot k goes under URL_KEYS[k].
	 */
	private static final String[] URL_KEYS = { "url_left", "url_middle", "url_right" };
	private Context context;
	private List<HisShop> data;
	private BitmapUtils bitmapUtils;

	public HisShopAdapter(Context context, List<HisShop> data) {
		this.context = context;
		this.data = data;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.his_shop_item, null);
			vh.name = (TextView) convertView.findViewById(R.id.shop_name);
			vh.imgs = new ImageView[] { (ImageView) convertView.findViewById(R.id.img_left),
					(ImageView) convertView.findViewById(R.id.img_middle),
					(ImageView) convertView.findViewById(R.id.img_right) };
			vh.texts = new TextView[] { (TextView) convertView.findViewById(R.id.txt_left),
					(TextView) convertView.findViewById(R.id.txt_middle),
					(TextView) convertView.findViewById(R.id.txt_right) };
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Listeners are set again on every bind, so a recycled row drops the listeners of the shop
		// it showed before and opens this position's shop.
		final HisShop shop = data.get(position);
		vh.name.setText(shop.getShop_nickname());
		vh.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// context 是 getApplicationContext()，需新任务启动
				Intent intent = new Intent(context, HisShopMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("shop_url", shop.getShop_url());
				intent.putExtra("title", shop.getShop_nickname());
				context.startActivity(intent);
			}
		});
		final List<HisShop_Product> items = shop.getItem();
		for (int i = 0; i < vh.imgs.length; i++) {
			// Slots past the product count are hidden but keep their space: with two products the
			// right image and text turn INVISIBLE. A recycled row may have hidden slots earlier,
			// so the slots that are shown are made VISIBLE again below.
			if (i >= items.size()) {
				vh.imgs[i].setVisibility(View.INVISIBLE);
				vh.texts[i].setVisibility(View.INVISIBLE);
				continue;
			}
			final HisShop_Product p = items.get(i);
			vh.imgs[i].setVisibility(View.VISIBLE);
			vh.texts[i].setVisibility(View.VISIBLE);
			bitmapUtils.display(vh.imgs[i], p.getImage());
			vh.texts[i].setText(p.getItem_name() + "\n￥" + p.getItem_price());
			// The slot number counts from 1 and is sent as text, so the middle image sends "2".
			final String index = String.valueOf(i + 1);// 详情页用 getStringExtra 读取
			vh.imgs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, HisShopProductDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("index", index);
					// Every tap sends the URLs of all shown products, not only the tapped one,
					// bounded by both the product count and the three keys; with two products only
					// url_left and url_middle are put.
					for (int k = 0; k < items.size() && k < URL_KEYS.length; k++) {
						intent.putExtra(URL_KEYS[k], items.get(k).getUrl());
					}
					intent.putExtra("title", p.getItem_name());
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;// 店铺名
		ImageView[] imgs;// 商品图：左 中 右
		TextView[] texts;// 商品名和价格
	}
}
