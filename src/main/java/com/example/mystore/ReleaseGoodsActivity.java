/*
 * Lets the user set per-group prices for one product picked from a list passed in the launching
 * intent, checks them, and posts them to a server. onCreate reads the product at the intent's
 * "position" from the MapProduct extra, fills the header views, and seeds mapList with one MyGroup
 * per price group. The adapter then shows one editable row per group, and each row's text watchers
 * replace that group's entry in mapList on every change. submit walks mapList and applies one of
 * two rule sets, chosen by the product's item_supply value. Only when every group passes does it
 * serialize mapList to JSON and post it with the token and goods id.
 */
package com.example.mystore;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.entity.Group;
import com.example.entity.MapProduct;
import com.example.entity.MyGroup;
import com.example.entity.Product_Manager;
import com.example.utils.AUtils;
import com.example.view.CLEditText;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.v2.utils.Util;
import com.valteren.mystore.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseGoodsActivity extends BaseActivity {

	@ViewInject(R.id.lv)
	private ListView lv;// 列表

	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.price)
	private TextView price;
	@ViewInject(R.id.store)
	private TextView store;

	@ViewInject(R.id.pur)
	private TextView pur;

	@ViewInject(R.id.qujian)
	private TextView qujian;// 区间
	@ViewInject(R.id.img)
	private ImageView img;

	@ViewInject(R.id.fenxiao)
	private RelativeLayout fenxiao;// 分销再购版列表采购价 供货区间

	@ViewInject(R.id.submit)
	private RelativeLayout submit;// 提交

	private BitmapUtils bitmapUtils;

	/**
	 * Index of the chosen product in mList, taken from the intent extra "position" (0 when
	 * absent); the adapter and the watchers index with it too.
	 */
	private int pos;
	private Bundle bundle;
	private MapProduct mp;

	private Map<String, List<Product_Manager>> map;
	private List<Product_Manager> mList;

	private MyAdapter adapter;

	/**
	 * The product's item_supply value; "1" shows the distribution panel with the supplier purchase
	 * price and sale range.
	 */
	private String supplyId = "";

	private int count = 0;

	/**
	 * Edited price values per group, keyed by the group's index in the product's group list;
	 * seeded in onCreate and overwritten by MyTextWatcher, it is the only data submit validates
	 * and sends.
	 */
	private Map<Integer, MyGroup> mapList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_goods);
		ViewUtils.inject(this);

		setTitleBar(100);
		
		
		// init must come first: mapList and bitmapUtils are null until it runs, and the seeding
		// loop below writes into mapList.
		init();
		pos = getIntent().getIntExtra("position", 0);

		bundle = getIntent().getExtras();
		// The extras must hold a MapProduct under "bundle" whose map has an "mList" entry;
		// otherwise the calls below hit a null reference.
		mp = (MapProduct) bundle.get("bundle");
		map = mp.getMap();
		mList = map.get("mList");
		Log.i("mlist", mList.toString());

		name.setText(mList.get(pos).getItemName());
		price.setText(mList.get(pos).getItemPrice());
		store.setText(mList.get(pos).getItemStore());
		bitmapUtils.display(img, mList.get(pos).getItemPortrait());

		supplyId = mList.get(pos).getItem_supply();

		// Only "1" reveals the supplier panel; any other value, including "0", hides it.
		if (supplyId.equals("1")) {

			fenxiao.setVisibility(View.VISIBLE);

			pur.setText(mList.get(pos).getSupply().getPurchase_price());
			qujian.setText(mList.get(pos).getSupply().getSale_price_min()
					+ " ~ " + mList.get(pos).getSupply().getSale_price_max());
		} else {
			fenxiao.setVisibility(View.GONE);
		}

		// Seeds every group's entry with the loaded values, so a group whose row is never edited
		// is still validated and sent with those values.
		count = mList.get(pos).getGroup().size();
		for (int i = 0; i < count; i++) {
			MyGroup group = new MyGroup();

			group.setGroupId(mList.get(pos).getGroup().get(i).getId());

			group.setPurchasePrice(mList.get(pos).getGroup().get(i)
					.getPurchase_price());
			group.setSuggestPrice(mList.get(pos).getGroup().get(i)
					.getSuggest_price());
			group.setSalePriceMin(mList.get(pos).getGroup().get(i)
					.getSale_price_min());
			group.setSalePriceMax(mList.get(pos).getGroup().get(i)
					.getSale_price_max());

			mapList.put(i, group);
		}

		adapter = new MyAdapter(mList);
		lv.setAdapter(adapter);

	}

	/**
	 * Creates the image loader and empty containers; onCreate replaces mp, bundle, map and mList
	 * with the intent's data right after, but mapList and bitmapUtils are used as created here.
	 */
	public void init() {
		bitmapUtils = new BitmapUtils(getApplicationContext());

		mp = new MapProduct();
		bundle = new Bundle();
		map = new HashMap<String, List<Product_Manager>>();
		mList = new ArrayList<Product_Manager>();

		mapList = new HashMap<Integer, MyGroup>();
	}

	/**
	 * Checks groups one at a time and stops at the first failing group, showing only that group's
	 * message; flag ends true only if the loop finishes without a failure, which includes an empty
	 * mapList.
	 */
	@OnClick(R.id.submit)
	public void submit(View v) {

		boolean flag = true;

		// 遍历map

		Set<Integer> keys = mapList.keySet();
		// 使用迭代器进行遍历
		Iterator<Integer> ks = keys.iterator();

		// Read once from the chosen product: itemId is sent with the groups, and item_price bounds
		// the purchase price in the "0" rule set.
		String itemSupply = mList.get(pos).getItem_supply();
		String itemId = mList.get(pos).getGoods_id();

		String item_price = mList.get(pos).getItemPrice();

		while (ks.hasNext()) {
			MyGroup group = new MyGroup();
			// 获取每个组
			Integer key = ks.next();

			// 获取当前分组的数据
			group = mapList.get(key);

			// A price left empty, or a lone ".", is no number to compare
			if (!Util.isPrice(group.getPurchasePrice()) || !Util.isPrice(group.getSalePriceMin())
					|| !Util.isPrice(group.getSalePriceMax()) || !Util.isPrice(group.getSuggestPrice())) {
				flag = false;

				Toast.makeText(mContext, "请检查您的输入是否完整!", Toast.LENGTH_LONG).show();
				break;
			}

			// Type "0" is checked against the product's own prices: purchase above 0, at most the
			// lowest sale price and at most the item price, and the suggested price within
			// min..max; e.g. purchase 12 with minimum 10 fails the first test.
			if (itemSupply.equals("0")) {

				if (Double.parseDouble(group.getPurchasePrice()) > Double
						.parseDouble(group.getSalePriceMin())
						|| Double.parseDouble(group.getPurchasePrice()) == 0) {
					// 分享再购版
					// 采购 小于等于最低售价 且> 0
					flag = false;

					Toast.makeText(mContext, "采购价必须小于或等于最低售价,且大于0", Toast.LENGTH_LONG)
							.show();
				} else if (Double.parseDouble(group.getPurchasePrice()) > Double
						.parseDouble(item_price)) {
					// 采购 小于等于当前价格
					flag = false;

					Toast.makeText(mContext, "采购价必须小于或等于售价", Toast.LENGTH_LONG).show();
				} else {

					if (Double.parseDouble(group.getSuggestPrice()) > Double
							.parseDouble(group.getSalePriceMax())
							|| Double.parseDouble(group.getSuggestPrice()) < Double
									.parseDouble(group.getSalePriceMin())) {
						// 建议售价范围
						flag = false;

						Toast.makeText(mContext, "建议售价必须在区间之内", Toast.LENGTH_LONG).show();
					} else {
						flag = true;
						continue;
					}

				}

			} else {
				// 分销再购版
				double purpp = Double.parseDouble(mList.get(pos).getGroup()
						.get(key).getPurchase_price());

				double maxpp = Double.parseDouble(mList.get(pos).getGroup()
						.get(key).getSale_price_max());

				double pur = Double.parseDouble(group.getPurchasePrice());
				double minp = Double.parseDouble(group.getSalePriceMin());
				double maxp = Double.parseDouble(group.getSalePriceMax());
				double sugp = Double.parseDouble(group.getSuggestPrice());

				// Any other type is checked against the supplier's values from mList for the same
				// group index rather than the edited copy: purchase at least the supplier purchase
				// price, at most the minimum, suggestion within min..max, and max at most the
				// supplier max; e.g. supplier purchase 8 with 7 entered fails here.
				if (pur < purpp) {
					flag = false;

					Toast.makeText(mContext, "采购价要大于或等于供货商采购价", Toast.LENGTH_LONG).show();
				} else if (pur > minp) {
					flag = false;

					Toast.makeText(mContext, "采购价必须小于或等于最低售价", Toast.LENGTH_LONG).show();
				} else if (sugp < minp || sugp > maxp) {
					flag = false;

					Toast.makeText(mContext, "建议售价必须在区间之内", Toast.LENGTH_LONG).show();

				} else if (maxp > maxpp) {

					flag = false;

					Toast.makeText(mContext, "最大值要小于或等于供货商区间最大值", Toast.LENGTH_LONG)
							.show();

				} else if (pur > minp) {

					// 采购价不能大于最低售价
					flag = false;

					Toast.makeText(mContext, "采购价必须小于或等于最低售价", Toast.LENGTH_LONG).show();

				} else {
					flag = true;
					continue;
				}

			}

			// 当前分组验证失败，停止遍历
			break;
		}

		// 若符合验证
		if (flag) {

			// 将集合组装成json
			List<MyGroup> list = new ArrayList<MyGroup>();

			// Groups are collected in the HashMap's key order, which the map does not guarantee to
			// be index order.
			Set<Integer> key1 = mapList.keySet();
			// 使用迭代器进行遍历
			Iterator<Integer> km = key1.iterator();

			while (km.hasNext()) {
				MyGroup group = new MyGroup();
				// 获取每个组
				Integer k = km.next();

				// 获取当前分组的数据
				group = mapList.get(k);
				list.add(group);
			}

			// UPPER_CAMEL_CASE gives each JSON key the MyGroup field name with its first letter
			// upper-cased.
			Gson gson = new GsonBuilder().setFieldNamingPolicy(
					FieldNamingPolicy.UPPER_CAMEL_CASE).create();
			String groups = gson.toJson(list);

			// Posted fields: the session token from BaseActivity, the goods id and the groups as
			// one JSON array string.
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", BaseActivity.token);
			params.put("itemId", itemId);
			params.put("group", groups);

			// The reply is decoded as UTF-8 JSON; result "1" shows success and closes the screen,
			// any other value keeps it open for another try, and an unreadable reply is only
			// printed as a stack trace.
			AUtils.post(
					"https://shop.example/weshop/index.php?g=AppInterface&m=supply&a=test1",
					params, new AUtils.Callback() {

						@Override
						public boolean isCanncel(String url) {
							// Returns false for every URL.
							return false;
						}

						@Override
						public void response(String url, byte[] data) {

							try {
								String d = new String(data, "utf-8");
								JSONObject json = new JSONObject(d);
								if (json.getString("result").equals("1")) {
									Toast.makeText(
											getApplicationContext(),
											"发布分销成功!",
											Toast.LENGTH_LONG).show();
									finish();
								} else {
									Toast.makeText(
											getApplicationContext(),
											"发布失败!",
											Toast.LENGTH_LONG).show();
								}

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});

		}

	}

	// 定义适配器
	class MyAdapter extends BaseAdapter {

		private List<Product_Manager> mList;

		public MyAdapter(List<Product_Manager> mList) {
			this.mList = mList;
		}

		@Override
		public int getCount() {
			// The row count is the group count of the chosen product (outer pos), so row positions
			// and mapList keys share the same 0-based indices.
			return mList.get(pos).getGroup().size();
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(pos).getGroup().get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// Rows are recycled: a new row inflates boss_item and keeps its holder in the tag,
			// while a reused row takes the holder back.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = LayoutInflater.from(ReleaseGoodsActivity.this)
						.inflate(R.layout.boss_item, null);

				ViewUtils.inject(holder, convertView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

				// A recycled row still carries the watchers of the row it showed before. The
				// setText calls below run before the tags are reset, so those watchers would read
				// the old tag and write this row's values into another group's entry of mapList.
				holder.goods_price.clearTextChangedListeners();
				holder.goods_sug_price.clearTextChangedListeners();
				holder.max_price.clearTextChangedListeners();
				holder.min_price.clearTextChangedListeners();
			}

			// 采购价
			String goods_price = "";
			// 建议售价
			String goods_sug_price = "";
			// 售价区间_1
			String goods_max = "";
			String goods_min = "";
			String gName = mList.get(pos).getGroup().get(position).getName();

			goods_price = mList.get(pos).getGroup().get(position).getPurchase_price();
			goods_sug_price = mList.get(pos).getGroup().get(position).getSuggest_price();
			goods_max = mList.get(pos).getGroup().get(position).getSale_price_max();
			goods_min = mList.get(pos).getGroup().get(position).getSale_price_min();
			
			
			// Placeholders null, empty and the text "null" show as a blank name.
			if (gName == null || gName.equals("") || gName.equals("null")) {

				holder.groupName.setText("");
			}else{
				holder.groupName.setText(gName);
			}
			
			// A price of "0" is also shown blank, while the seeded entry still holds "0". Once any
			// field of this row changes, the blank text is stored instead, and submit then rejects
			// the group as incomplete.
			if(goods_price == null || goods_price.equals("")||goods_price.equals("0")||goods_price.equals("null")){
				
				holder.goods_price.setText("");
			}else{
				holder.goods_price.setText(goods_price);
			}
			
			if(goods_sug_price == null || goods_sug_price.equals("")||goods_sug_price.equals("0")||goods_sug_price.equals("null")){
				
				holder.goods_sug_price.setText("");
			}else{
				
				holder.goods_sug_price.setText(goods_sug_price);
			}
			
			
			if(goods_max == null || goods_max.equals("")||goods_max.equals("0")||goods_max.equals("null")){
				holder.max_price.setText("");
			}else{
				
				holder.max_price.setText(goods_max);
			}
			
			
			if(goods_min == null || goods_min.equals("")||goods_min.equals("0")||goods_min.equals("null")){
				holder.min_price.setText("");
			}else{
				holder.min_price.setText(goods_min);
			}
			

			

			// The tags carry the row index to the watchers, which read it when the text changes
			// rather than when they are created.
			holder.goods_price.setTag(position);

			holder.goods_sug_price.setTag(position);

			holder.max_price.setTag(position);

			holder.min_price.setTag(position);

			// Watchers are added only after the texts are set, so filling the row does not rewrite
			// mapList; the second argument tells which of the four fields is the watcher's own.
			holder.goods_price.addTextChangedListener(new MyTextWatcher(
					holder, 0));

			holder.goods_sug_price.addTextChangedListener(new MyTextWatcher(
					holder, 1));

			holder.max_price
					.addTextChangedListener(new MyTextWatcher(holder, 2));

			holder.min_price
					.addTextChangedListener(new MyTextWatcher(holder, 3));

			return convertView;
		}

		/**
		 * On each change, builds a new MyGroup for the row from the new text plus the current text
		 * of the other three fields, and replaces the row's entry in mapList; type 0 to 3 means
		 * purchase, suggested, max and min price.
		 */
		class MyTextWatcher implements TextWatcher {

			/**
			 * Starts at 999 but is always set from the field's tag before it is used.
			 */
			private int index = 999;
			private ViewHolder holder;
			private MyGroup group;
			private int type;

			public MyTextWatcher(ViewHolder holder, int type) {
				this.holder = holder;
				this.type = type;
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

				switch (type) {
				case 0:
					group = new MyGroup();
					index = (Integer) holder.goods_price.getTag();

					group.setGroupId(mList.get(pos).getGroup().get(index)
							.getId());

					group.setPurchasePrice(s.toString());
					group.setSuggestPrice(holder.goods_sug_price.getText()
							.toString());
					group.setSalePriceMax(holder.max_price.getText().toString());
					group.setSalePriceMin(holder.min_price.getText().toString());

					mapList.put(index, group);
					break;
				case 1:
					group = new MyGroup();
					index = (Integer) holder.goods_sug_price.getTag();

					group.setGroupId(mList.get(pos).getGroup().get(index)
							.getId());

					group.setPurchasePrice(holder.goods_price.getText()
							.toString());
					group.setSuggestPrice(s.toString());
					group.setSalePriceMax(holder.max_price.getText().toString());
					group.setSalePriceMin(holder.min_price.getText().toString());

					mapList.put(index, group);
					break;
				case 2:
					group = new MyGroup();
					index = (Integer) holder.max_price.getTag();

					group.setGroupId(mList.get(pos).getGroup().get(index)
							.getId());

					group.setPurchasePrice(holder.goods_price.getText()
							.toString());
					group.setSuggestPrice(holder.goods_sug_price.getText()
							.toString());
					group.setSalePriceMax(s.toString());
					group.setSalePriceMin(holder.min_price.getText().toString());

					mapList.put(index, group);
					break;

				case 3:
					group = new MyGroup();
					index = (Integer) holder.min_price.getTag();

					group.setGroupId(mList.get(pos).getGroup().get(index)
							.getId());

					group.setPurchasePrice(holder.goods_price.getText()
							.toString());
					group.setSuggestPrice(holder.goods_sug_price.getText()
							.toString());
					group.setSalePriceMax(holder.max_price.getText().toString());
					group.setSalePriceMin(s.toString());

					mapList.put(index, group);

					break;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		}

		/**
		 * Views of one boss_item row, bound by ViewUtils.inject from their ViewInject ids; the
		 * four price fields are the ones the watchers read and write.
		 */
		class ViewHolder {

			@ViewInject(R.id.groupName)
			TextView groupName;

			// 采购价
			@ViewInject(R.id.goods_price)
			CLEditText goods_price;

			// 建议售价
			@ViewInject(R.id.goods_sug_price)
			CLEditText goods_sug_price;

			// 售价区间_1
			@ViewInject(R.id.max_price)
			CLEditText max_price;

			@ViewInject(R.id.min_price)
			CLEditText min_price;

		}

	}

}
