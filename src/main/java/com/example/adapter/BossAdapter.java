/*
 * Shows a seller's product list as rows, lets the seller open a product page, open the release
 * screen, withdraw a released product, or set distribution prices in a dialog, and posts each
 * change to the shop server. getView fills each recycled row from the shared list and hooks click
 * handlers that read the row index back from the view tags. Withdrawal and price updates post on
 * worker threads; on a success result they call setDisPort, which reloads the full list and puts a
 * fresh adapter on the supplied ListView. The list, group id and filter mode are fixed when the
 * adapter is built.
 */
package com.example.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dialog.RuntCustomProgressDialog;
import com.example.entity.Group;
import com.example.entity.MapProduct;
import com.example.entity.Product;
import com.example.entity.Product_Manager;
import com.example.entity.Supply;
import com.example.mystore.OrderDetailActivity;
import com.example.mystore.ReleaseGoodsActivity;
import com.example.utils.AUtils;
import com.example.utils.GzwHttpUtils;
import com.example.utils.GzwParse;
import com.example.utils.GzwUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.v2.utils.Util;
import com.valteren.mystore.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BossAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Backing rows; getView, the dialog and the click handlers all index into it, and setDisPort
	 * replaces it with the reloaded rows.
	 */
	private List<Product_Manager> list;
	/**
	 * Scratch slot for the row being bound; getView overwrites it on every call, so it holds no
	 * lasting state. The same goes for url, item_supply and itemUrl.
	 */
	private Product_Manager pm;
	private Product product;
	private String url;
	private String group_id;
	/**
	 * Row filter mode: 1 hides rows whose itemType1 is "1", 2 hides all other rows, and any other
	 * value shows every row.
	 */
	private int isReleased;
	private BitmapUtils bitmapUtils;
	/**
	 * ListView that setDisPort gives a new adapter to after a reload, so this adapter may no
	 * longer be the one on screen.
	 */
	private ListView apply_lv;
	private String item_supply;
	private String itemUrl;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, so
	 * anything posted to it runs on that thread.
	 */
	private Handler handler=new Handler();
	/**
	 * Icon font loaded once from assets and applied to the dialog's close glyph.
	 */
	private Typeface iconfont;

	public BossAdapter(Context context,List<Product_Manager>list,int isReleased,String group_id,ListView apply_lv){
		this.context=context;
		this.list=list; 
		this.isReleased=isReleased;
		this.group_id=group_id;
		this.apply_lv=apply_lv;
		// Typeface.createFromAsset throws if the font file is missing from assets, so building the
		// adapter fails in that case.
		iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont/iconfont.ttf");
		bitmapUtils=new BitmapUtils(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across reloads.
		return position;
	}
	/**
	 * Binds one row: image, name, price, stock, the distribution badge and the release state. It
	 * also hides whole rows per isReleased and attaches three click handlers that find their row
	 * through the position stored in each view's tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			// Inflating only when convertView is null, and reusing the holder kept in the tag
			// otherwise, lets the list recycle rows without looking up views again.
			convertView=LayoutInflater.from(context).inflate(R.layout.gzw_goods_item, null);
			ViewUtils.inject(holder,convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		pm=list.get(position);
		url=pm.getItemPortrait();
		
        // Tagging the image view with its URL lets the lookup below find this image view by that
        // tag before loading into it.
        holder.goods_img.setTag(url);	 
		if (url!= null&&!url.equals("")) {
			// If a view with a matching tag turns up, the image is loaded into it; if none does,
			// nothing is loaded and the view keeps whatever image it had.
			ImageView goods_img = (ImageView) convertView.findViewWithTag(url);
			if (goods_img != null) {
			 bitmapUtils.display(goods_img, url);
			}
		}
		else{ holder.goods_img.setImageResource(R.drawable.defaultcovers); }
		holder.goods_name.setText(pm.getItemName());
		holder.goods_tv1.setText("￥"+pm.getItemPrice());
		holder.goods_tv3.setText(pm.getItemStore());
		String type=pm.getItemType1();
		item_supply=pm.getItem_supply();
		// An item_supply of "0" hides the distribution badge, and any other value shows it; a null
		// value throws here.
		if(item_supply.equals("0")){
			holder.fen.setVisibility(View.GONE);
		}
		else{
			holder.fen.setVisibility(View.VISIBLE);
		}
		// An itemType1 of "1" marks the row as released. It gets a cancel button and a
		// change-price button, while other types get the unreleased label and a release button.
		// For example, with isReleased 1 a type-"1" row is hidden, and a type-"2" row is shown
		// with the release button.
		if(type.equals("1")){
			if(isReleased==1){
				holder.goods_item.setVisibility(View.GONE);
				holder.shape.setVisibility(View.GONE);
			}else{
				holder.goods_item.setVisibility(View.VISIBLE);
				holder.shape.setVisibility(View.VISIBLE);
				holder.goods_cancel.setVisibility(View.VISIBLE);
				pm.getPurchasePrice();
				holder.goods_tv4.setText("已发布");
				holder.goods_release.setBackgroundResource(R.drawable.blue_but1);
				holder.goods_release.setText("修改价格");
				holder.goods_release.setTextColor(Color.WHITE);
			}
		}else{
			if(isReleased==2){
				holder.goods_item.setVisibility(View.GONE);
				holder.shape.setVisibility(View.GONE);
			}else{
				holder.goods_item.setVisibility(View.VISIBLE);
				holder.shape.setVisibility(View.VISIBLE);
				holder.goods_cancel.setVisibility(View.GONE);
				holder.goods_tv4.setText("未发布");
				holder.goods_release.setText("发布分销");
			}
		}
        // Positions are stored on the views because the listeners are created fresh on each bind,
        // and the handlers read the row back from v.getTag() when clicked.
        holder.goods_item.setTag(position);
        holder.goods_cancel.setTag(position);
        holder.goods_release.setTag(position);
        holder.goods_release.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position=Integer.parseInt(v.getTag().toString());
		        Intent intent = new Intent();
		        intent.setClass(context,
						ReleaseGoodsActivity.class);
		        intent.putExtra("position", position);
				 MapProduct mp=new MapProduct();
		     	 // The whole list is wrapped in a map inside a serializable holder so the release
		     	 // screen gets every row plus the tapped position.
		     	 Map<String,List<Product_Manager>>mList=new HashMap<String,List<Product_Manager>>();
			   	 mList.put("mList", list);
		         mp.setMap(mList);
			   	 Bundle b=new Bundle();
			   	 b.putSerializable("bundle", mp);
			     intent.putExtras(b);
		         intent.putExtra("title", "分布分销");
		         context.startActivity(intent);
			}
		});
        holder.goods_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Withdraws the tapped product: posts the token and item id, parses the first
				// result object, and on result 1 reloads the list.
				final int index=Integer.parseInt(v.getTag().toString());
				final String goods_id=list.get(index).getGoods_id();
				final Map<String, String> params222 = new HashMap<String, String>();
				params222.put("token", GzwUtils.getToken(context));
				params222.put("itemId", goods_id);
				final RuntCustomProgressDialog dialog=new RuntCustomProgressDialog(context);
		    	dialog.setMessage("正在取消发布···");
		    	dialog.show();
				// The network call runs off the main thread so the UI does not block while waiting
				// for the server.
				new Thread() {
					public void run() {
					final String cancel_data = GzwHttpUtils .submitPostData("https://shop.example/weshop/index.php?g=AppInterface&m=supply&a=cancelReleaseItem",params222, "utf-8");
		  		  	Log.i("取消发布商品返回数据",cancel_data);
		  		  	Log.i("发布商品参数params222",params222.toString());
		  		  	// Looper.prepare gives this worker thread a looper, which Android needs before
		  		  	// a Toast can be made on it.
		  		  	Looper.prepare();
		  		  	// A reply not starting with "{" is treated as a network failure and shows the
		  		  	// connection message instead of being parsed.
		  		  	if(cancel_data.startsWith("{")){
		  		  		dialog.dismiss();
				  		List<Map<String, Object>> data_str = GzwParse
								.parse(cancel_data);
						// Both the result and msg keys are cast directly, so a reply missing
						// result, or holding it as a non-Integer, throws on this thread.
						int result = ((Integer) data_str.get(0).get("result"));
						String msg =(String) data_str.get(0).get("msg");
						if(result==1){
							// The reload and refresh are posted to the adapter's handler so they
							// run on the thread that built the adapter, not on this worker.
							handler.post(new Runnable() {
								public void run() {   
									setDisPort();
									notifyDataSetChanged();
								} 
							 });  
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
						}
		  		  	}else{
						dialog.dismiss();
						Toast.makeText(context, "请检查网络连接···", Toast.LENGTH_SHORT).show();
		  		  	}
					Looper.myLooper().quitSafely();
					Looper.loop();
				};
				}.start();
			}
		});
        holder.goods_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position=Integer.parseInt(v.getTag().toString());
				String goods_url=list.get(position).getItemUrl();
				if(goods_url!=null&&!goods_url.equals("")){
					if(goods_url.startsWith("http")){
						itemUrl=goods_url;
					}else{
						itemUrl="http://"+goods_url;
					}
				}else{
					itemUrl="http://www.qq.com/";
		    		Toast.makeText(context, "获取不到链接", Toast.LENGTH_SHORT).show();
				}
				Log.i("商品链接 itemUrl",itemUrl);
	    	    Intent intent = new Intent(context,
						OrderDetailActivity.class);
				intent.putExtra("url", itemUrl);
				intent.putExtra("title", "商品详情");
				context.startActivity(intent);
			}
		});
        return convertView;
	}
	class ViewHolder{
		@ViewInject(R.id.goods_img)
		ImageView goods_img;
		@ViewInject(R.id.goods_name)
		Button goods_name;
		@ViewInject(R.id.goods_tv1)
		TextView goods_tv1;
		@ViewInject(R.id.goods_tv3)
		TextView goods_tv3;
		@ViewInject(R.id.goods_tv4)
		TextView goods_tv4;
		@ViewInject(R.id.goods_release)
		TextView goods_release;
		@ViewInject(R.id.goods_item)
		RelativeLayout goods_item;
		@ViewInject(R.id.goods_cancel)
		Button goods_cancel;
		@ViewInject(R.id.shape)
		RelativeLayout shape;
		@ViewInject(R.id.fen)
		ImageView fen;
	}
	/**
	 * 弹出Boss框，设置价格 
	 * @param position 当前选中条目的下标
	 */
	public void showBossDialog(int position,String name,String price,String img,String store,String p_price,String p_min,String p_max,String p_sug){
			// Builds the price dialog for one row with the given fields pre-filled. It casts the
			// context to Activity, so the adapter must have been built with an Activity for this
			// method to work.
			View v=((Activity)context).getLayoutInflater().inflate(R.layout.boss_dialog, null);
			final Dialog dialog1=new Dialog(context,R.style.MyDialogStyle);
			dialog1.setContentView(v,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			Window window=dialog1.getWindow();
			window.setGravity(Gravity.CENTER);
			RelativeLayout submit_layout=(RelativeLayout)v.findViewById(R.id.submit_layout);
			ImageView p_img=(ImageView) v.findViewById(R.id.img);
			TextView product_price=(TextView) v.findViewById(R.id.price);
			TextView cancel=(TextView) v.findViewById(R.id.cancel);
			TextView productName=(TextView) v.findViewById(R.id.productName);
			TextView mstore=(TextView) v.findViewById(R.id.store);
		    final EditText goods_price=(EditText) v.findViewById(R.id.goods_price);
		    final EditText min_price=(EditText) v.findViewById(R.id.min_price);
		    final EditText max_price=(EditText) v.findViewById(R.id.max_price);
		    cancel.setTypeface(iconfont);
		    final EditText goods_sug_price=(EditText) v.findViewById(R.id.goods_sug_price);
		    bitmapUtils.display(p_img, img);
		    product_price.setText(price);
		    goods_price.setText(p_price);
		    min_price.setText(p_min);
		    max_price.setText(p_max);
		    goods_sug_price.setText(p_sug);
		    productName.setText(name);
		    mstore.setText(store);
		    cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}
			});
		    submit_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// All four fields must pass Util.isPrice before any number is parsed;
					// otherwise the dialog stays open and shows the completeness message.
					String item_supply2=list.get(position).getItem_supply();
					String one=goods_price.getText().toString();
					String two=min_price.getText().toString();
					String three=max_price.getText().toString();
					String four=goods_sug_price.getText().toString();
					String item_price=list.get(position).getItemPrice();
					String itemId=list.get(position).getGoods_id();
					if(Util.isPrice(one)&&Util.isPrice(two)&&Util.isPrice(three)&&Util.isPrice(four)){
						double pur=Double.parseDouble(goods_price.getText().toString());
						double minp=Double.parseDouble(min_price.getText().toString());
						double maxp=Double.parseDouble(max_price.getText().toString());
						double sugp=Double.parseDouble(goods_sug_price.getText().toString());
						Map<String, String> params=new HashMap<String, String>();
						params.put("token", GzwUtils.getToken(context));
						params.put("itemId", itemId);
						params.put("groupId", group_id);
						params.put("purchasePrice", goods_price.getText().toString());
			 			params.put("suggestPrice",goods_sug_price.getText().toString());
			 			params.put("salePriceMin", min_price.getText().toString());
			 			params.put("salePriceMax", max_price.getText().toString());
			 			// For a product that is not supplied, the purchase price may not exceed
			 			// the minimum sale price or the item price, and the suggested price must
			 			// lie in [min, max]. For example, purchase 10, min 12, max 20, suggested
			 			// 15 and item price 18 passes every check and sends the update; purchase
			 			// 13 fails the first check.
			 			if(item_supply2.equals("0")){
			 				if(pur>minp){
			 					Toast.makeText(context, "采购价必须小于或等于最低售价", Toast.LENGTH_LONG).show();
			 				}else if(pur>Double.parseDouble(item_price)){
			 					Toast.makeText(context, "采购价必须小于或等于售价", Toast.LENGTH_LONG).show();
			 				}else if(sugp<minp||sugp>maxp){
			 					Toast.makeText(context, "建议售价必须在区间之内", Toast.LENGTH_LONG).show();
			 				}else{
			 					updatePrice(position, params);
			 					dialog1.dismiss();
			 					notifyDataSetChanged();
			 				}
			 			}else{
			 				// For supplied products, the stored supplier purchase price and
			 				// supplier maximum are parsed here; an empty or non-numeric value
			 				// throws NumberFormatException.
			 				double purpp=Double.parseDouble(list.get(position).getPurchasePrice());
			 				double maxpp=Double.parseDouble(list.get(position).getSale_price_max());
			 				// This branch adds checks against the supplier values: purchase must
			 				// be at least the supplier purchase price, and max must not exceed the
			 				// supplier max. For example, supplier price 8 with purchase 7 is
			 				// rejected by the first check.
			 				if(pur<purpp){
			 					Toast.makeText(context, "采购价要大于或等于供货商采购价", Toast.LENGTH_LONG).show();
			 				}else if(pur>minp){
			 					Toast.makeText(context, "采购价必须小于或等于最低售价", Toast.LENGTH_LONG).show();
							} else if(sugp<minp||sugp>maxp){
								Toast.makeText(context, "建议售价必须在区间之内", Toast.LENGTH_LONG).show();
							} else if(maxp>maxpp){
								Toast.makeText(context, "最大值要小于或等于供货商区间最大值", Toast.LENGTH_LONG).show();
							}else if(pur>minp){
								Toast.makeText(context, "采购价必须小于或等于最低售价", Toast.LENGTH_LONG).show();
							}else {
							    updatePrice(position, params);
							    notifyDataSetChanged();
							}
			 				// In this branch the dialog closes whether validation passed or not,
			 				// while the other branch closes it only on success.
			 				dialog1.dismiss();
			 			}
					}else{
						Toast.makeText(context, "请检查您的输入是否完整!", Toast.LENGTH_LONG).show();
					}
				}
			});
			// show() returns at once; all later work happens in the click listeners.
			dialog1.show();
	}
   
	/*
	 *  商品设置价格完成后，点击确定，请求网络，修改价格
	 */
	public void updatePrice(int position, final Map<String, String> params) {
		// Posts the price fields on a worker thread behind a progress dialog and reloads the list
		// through setDisPort when the result is 1. The position argument is not read.
		Log.i("第一次获取的params",params.toString());
		 final RuntCustomProgressDialog dialog=new RuntCustomProgressDialog(context);
		 dialog.setMessage("正在发布中···");
		 dialog.show();
		new Thread() {
				public void run() {
				final String release_data = GzwHttpUtils .submitPostData("https://shop.example/weshop/index.php?g=AppInterface&m=supply&a=setSupplyItem",params, "utf-8");
	  		  	// Prepared so the Toast calls below can run on this worker thread.
	  		  	Looper.prepare();
	  		  	if(release_data.startsWith("{")){
	  		  		dialog.dismiss();
			  		List<Map<String, Object>> data_str = GzwParse
							.parse(release_data);
					int result = ((Integer) data_str.get(0).get("result"));
					String msg =(String) data_str.get(0).get("msg");
					if(result==1){
						// Unlike the cancel path, setDisPort is called straight from the worker
						// thread here rather than posted through the handler.
						setDisPort();
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}else{
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					}
	  		  	}else{
					dialog.dismiss();
					Toast.makeText(context, "请检查网络连接···", Toast.LENGTH_SHORT).show();
	  		  	}
				Looper.myLooper().quitSafely();
				Looper.loop();
			};
		}.start();
	  }
	/**
	 * Fetches the seller's full item list with the token. When result is "1" and the array is
	 * non-empty, it rebuilds every row and sets a new adapter on apply_lv; an empty list or any
	 * other result leaves the current rows unchanged.
	 */
	public void setDisPort() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", GzwUtils.getToken(context));
		AUtils.post("https://shop.example/weshop/index.php?g=AppInterface&m=supply&a=supplyItemList", params,
				new AUtils.Callback() {

					@Override
					public boolean isCanncel(String url) {
						return false;
					}

					@Override
					public void response(String url, byte[] bytes) {
						try {
							String json = new String(bytes, "utf-8");
							JSONObject obj = new JSONObject(json);
							// optString returns an empty string when the key is missing, so a
							// missing result simply skips the rebuild. dataJson or array being
							// absent would, however, make the following calls throw.
							if (obj.optString("result").equals("1")) {
								JSONObject dataJson = obj.optJSONObject("data");
								JSONArray array = dataJson.optJSONArray("itemList");
								if (array.length() != 0) {
									// A new list is assigned, so views and intents already holding
									// the old list reference keep the old rows.
									list = new ArrayList<Product_Manager>();
									JSONObject itemJson = null;
									for (int i = 0; i < array.length(); i++) {
										Product_Manager product=new Product_Manager();
										String itemType=array.optJSONObject(i).optString("itemType");
										// The itemType-"2" purchase price set here is replaced by
										// the general purchasePrice assignment a few lines down.
										if(itemType.equals("2")){
										    String  purchasePrice=array.optJSONObject(i).optString("purchasePrice");
										    product.setPurchasePrice(purchasePrice);
										}
										itemJson = array.optJSONObject(i);
										product.setItemType(itemType);
										product.setGoods_id(itemJson.optString("id"));
										product.setItemName(itemJson.optString("itemName"));
										product.setItemPortrait(itemJson.optString("itemPortrait"));
										product.setItemPrice(itemJson.optString("itemPrice"));
										product.setItemStore(itemJson.optString("itemStore"));
										product.setItemUrl(itemJson.optString("itemUrl"));
										product.setItemType1(itemJson.optString("itemType1"));
										product.setItem_supply(itemJson.optString("item_supply"));
										product.setPurchasePrice(itemJson.optString("purchasePrice"));
										product.setSuggestPrice(itemJson.optString("suggestPrice"));
										product.setSale_price_min(itemJson.optString("sale_price_min"));
										product.setSale_price_max(itemJson.optString("sale_price_max"));
										// Only rows with item_supply "1" get a Supply object. If
										// the supply object is absent, every supply price defaults
										// to "0" so later parsing of those fields finds a number.
										if (itemJson.optString("item_supply").equals("1")) {
											Supply s = new Supply();
											JSONObject supplyJson=itemJson.optJSONObject("supply");
											if(supplyJson!=null&&!supplyJson.equals("null")){
												s.setPurchase_price(supplyJson.optString("purchase_price"));
												s.setSale_price_min(supplyJson.optString("sale_price_min"));
												s.setSale_price_max(supplyJson.optString("sale_price_max"));
												s.setSuggest_price(supplyJson.optString("suggest_price"));
												product.setSupply(s);
											}else{
												s.setPurchase_price("0");
												s.setSale_price_min("0");
												s.setSale_price_max("0");
												s.setSuggest_price("0");
												product.setSupply(s);
											}
									}
										// Group entries are copied field by field. If the row has
										// no group array, setGroup is never called and the product
										// keeps its default group value.
										List<Group> l = new ArrayList<Group>();
										JSONArray arr = itemJson.optJSONArray("group");
										if (arr != null) {
											for (int j = 0; j < arr.length(); j++) {
												Group g = new Group();
												g.setId(arr.optJSONObject(j).optString("id"));
												g.setName(arr.optJSONObject(j).optString("name"));
												g.setShop_id(arr.optJSONObject(j).optString("shop_id"));
												g.setListorder(arr.optJSONObject(j).optString("listorder"));
												g.setCreate_time(arr.optJSONObject(j).optString("create_time"));
												g.setCid(arr.optJSONObject(j).optString("cid"));
												g.setSale_price_max(arr.optJSONObject(j).optString("sale_price_max"));
												g.setPurchase_price(arr.optJSONObject(j).optString("purchase_price"));
												g.setSale_price_min(arr.optJSONObject(j).optString("sale_price_min"));
												g.setSuggest_price(arr.optJSONObject(j).optString("suggest_price"));
												l.add(g);
											}
											product.setGroup(l);
										}
										list.add(product);
									}
									// A new adapter with the same mode, group and ListView
									// replaces this one on screen, which is how the reloaded rows
									// become visible.
									BossAdapter adapter=new BossAdapter(context,list,isReleased,group_id,apply_lv);
									apply_lv.setAdapter(adapter);
									// This notifies the old adapter, which is no longer attached
									// to apply_lv after the line above.
									notifyDataSetChanged();  //告知数据有改变
								}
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
