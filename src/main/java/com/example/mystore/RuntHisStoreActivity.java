/*
 * Pages through a list of shops, each with its products, in a pull-to-refresh list. count is the
 * page index sent with each request. getDataList appends the parsed shops to shop and notifies the
 * adapter, and num from the reply is the total that the load-more check compares against. Refresh
 * resets count to 0 and clears the list before asking again, while load-more asks for page count +
 * 1 until the number shown equals num. Both wait 2000 ms first, and both stop the list's
 * animations right after sending the request, not when the reply arrives.
 */
package com.example.mystore;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.example.adapter.HisShopAdapter;
import com.example.base.BaseActivity;
import com.example.entity.HisShop;
import com.example.entity.HisShop_Product;
import com.example.tool.SharedPreferencesUtil;
import com.example.utils.AUtils;
import com.example.view.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valteren.mystore.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuntHisStoreActivity extends BaseActivity implements XListView.IXListViewListener{
	/**
	 * Page index sent to the server; 0 asks for the first page.
	 */
	private int count=0;
	/**
	 * Total shop count from the last reply; it stays 0 until a reply arrives.
	 */
	private int num;
	@ViewInject(R.id.list)private XListView mylist;
	private Handler mHandler;
	private List<HisShop> shop;
	private HisShop_Product hp;
	private HisShop h;
	private HisShopAdapter adapter;
	private List<HisShop_Product> products;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.his_shop);
		ViewUtils.inject(this);
		setTitleBar(100);
		shop=new ArrayList<HisShop>();
		//显示数据
		mylist.setPullLoadEnable(true);//可加载
		mylist.setXListViewListener(this);
		mHandler = new Handler();
		getDataList();//为了应对分页，需要单独把请求数据封装起来
		//使用自己的适配器添加数据
		adapter=new HisShopAdapter(getApplicationContext(),shop);		
		mylist.setAdapter(adapter);
		
	}
//----------------------将获取数据封装起来--------------------------------------
	public void getDataList(){
		Map<String, String> params=new HashMap<String, String>();
		params.put("token", token);
		params.put("count", count+"");
		//post请求店铺列表数据
		AUtils.post("https://api.shop.example/weshop/index.php?g=AppInterface&m=HisShop&a=shopList", params, new AUtils.Callback(){
			@Override
			public void response(String url, byte[] rs) {
				try {
					String json=new String(rs, "utf-8");
					JSONObject obj=new JSONObject(json);
					// Only result "1" is parsed, and any other reply leaves the list as it was.
					if(obj.getString("result").equals("1")){
					JSONArray array=obj.getJSONObject("data").getJSONArray("shopList");	
					// num is taken as the total across all pages, which onLoadMore compares with
					// shop.size().
					num=Integer.parseInt(obj.getJSONObject("data").getString("num"));
						
					for(int j=0;j<array.length();j++){
				         JSONObject shopJson=(JSONObject)array.opt(j);
				      		h=new HisShop();
				      		h.setId(shopJson.getString("id"));
				      		h.setShop_nickname(shopJson.getString("shop_nickname"));
				      		h.setShop_url(shopJson.getString("shop_url"));
				        //获得该JSONObject下的子数组
				      		JSONArray itemArray=shopJson.getJSONArray("item");
				      		
				      		// Each shop gets a new product list, so shops never share one list.
				      		products=new ArrayList<HisShop_Product>();
					       for(int k=0;k<itemArray.length();k++){
						    JSONObject itemJson=(JSONObject) itemArray.opt(k);
						         hp=new HisShop_Product();
						         hp.setId(itemJson.getString("id"));
						         hp.setImage(itemJson.getString("image"));
						         hp.setItem_name(itemJson.getString("item_name"));
						         hp.setItem_price(itemJson.getString("item_price"));
						         hp.setUrl(itemJson.getString("url"));
						   
						         products.add(hp);
				        }
					      h.setItem(products);
					      shop.add(h);
					    }
					// Notified once, after the whole page is appended, rather than once per shop.
					adapter.notifyDataSetChanged();
					Log.i("shop集合",shop.toString());
				}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}		
				
			}
			@Override
			public boolean isCanncel(String url) {
				return false;
			}
			
		});
		
	}
//下拉刷新
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				count=0;
				// Clearing first stops the refreshed first page from being appended after the old
				// rows.
				shop.clear();//将集合清空，重新尝入数据
				adapter.notifyDataSetChanged();
				getDataList();//重新初始化数据
				// Runs right after the request is sent, so the refresh spinner stops before the
				// reply comes back.
				onLoad();
			}
		}, 2000);

	}

//上拉加载更多
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// With num 25 and 25 shops shown, the last-page hint appears; with 20 shown, count
				// goes up and the next page is requested.
				if(num==shop.size()){//应对当最后一页加载的时候查看数据
					 Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_LONG).show();
					 onLoad();
				}else{
					count=count+1;
					getDataList();//重新初始化数据
					onLoad();
				}
			}
		}, 2000);
		
	}
	
	
	private void onLoad() {
		mylist.stopRefresh();
		mylist.stopLoadMore();
		mylist.setRefreshTime(SharedPreferencesUtil.readTime(getApplicationContext()));
	}

}
