/*
 * Shows the user's messages as a paged list loaded by POST requests that carry the token and a
 * page number in num. Every response appends into the one list that the adapter also holds, then
 * refreshes the adapter. Pull-to-refresh, deletion and onRestart clear that list and reload from
 * page 1. Load-more compares the loaded count with the total reported in the first item before
 * asking for the next page. A tap opens MessageDetailActivity and a long press offers deletion.
 */
package com.example.mystore;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.entity.MyMessage;
import com.example.tool.SharedPreferencesUtil;
import com.example.utils.AUtils;
import com.example.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

public class MyMessageActivity extends BaseActivity implements XListView.IXListViewListener{
	
	/**
	 * Page number sent as "num". It starts at 1, grows only in onLoadMore, and is reset to 1
	 * before any reload that clears the list.
	 */
	private int num = 1;
	/**
	 * Total message count, taken from the first loaded item's getTotal when the user asks for
	 * more.
	 */
	private int total = 0;
	/**
	 * Used only to delay refresh and load-more work by 2000 ms.
	 */
	private Handler mHandler;//加载
	private Mydapter adapter;
	/**
	 * One list object shared by the adapter and the request callbacks. It is cleared and refilled
	 * in place, never replaced after init, so the adapter keeps seeing current data.
	 */
	private List<MyMessage> list;
	@ViewInject(R.id.list)
	private XListView listview;
	private Typeface iconfont;
	
	private Handler myHandler = new Handler()
	{
		// what 1 builds a new adapter over the shared list; what 2 only tells the existing adapter
		// to redraw.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new Mydapter(list);
				listview.setAdapter(adapter);
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		ViewUtils.inject(this);
		setTitleBar(100);
		init();
		// The request goes out before the adapter is created a few lines below. The response
		// callback notifies that adapter.
		getMessageList();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> view, View arg1, int position,
					long col) {
				// List view positions run one ahead of the data list, so position 1 reads index 0
				// of list.
				String content = list.get(position-1).getContent();
				Intent intent = new Intent();
				intent.setClass(mContext, MessageDetailActivity.class);
				intent.putExtra("content",content);
				intent.putExtra("id", list.get(position-1).getId());
				intent.putExtra("title", "消息");
				startActivity(intent);
			}
		});
		
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long col) {
				// Uses the same one-row offset as the tap handler to find the message id to
				// delete.
				showDelDialog(list.get(position-1).getId());
				return true;
			}
		});
		adapter = new Mydapter(list);
		listview.setAdapter(adapter);
	}

	public void init()
	{
		list = new ArrayList<MyMessage>();
		// Icon font applied to each row's unread marker in getView.
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		// Turns on the load-more footer; this activity receives the onRefresh and onLoadMore
		// callbacks.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		mHandler = new Handler();
	}

	
	public void getMessageList()
	{
		Map<String,String> params = new HashMap<>();
		params.put("token", token);
		// Page number sent as a string, e.g. "1" for the first page.
		params.put("num", num+"");
		AUtils.post("https://api.example/weshop/index.php?s=/AppInterface/Message/index1", params, new AUtils.Callback() {
			
			@Override
			public void response(String arg0, byte[] arg1) {
				try {
					String json = new String(arg1,"utf-8");
					JSONObject obj = new JSONObject(json);
					// Only a result of "1" changes the list. Any other value leaves the list and
					// the view as they were.
					if(obj.optString("result").equals("1"))
					{
						Gson gson = new Gson();
						JSONArray array = obj.getJSONArray("data");
						// Gson turns the "data" array into MyMessage objects that are appended, so
						// page 2 follows page 1 in the same list.
						list.addAll(gson.fromJson(array.toString(), new TypeToken<List<MyMessage>>(){}.getType()));
						adapter.notifyDataSetChanged();
					}
				} catch (UnsupportedEncodingException e) {
					// Decoding or JSON errors are only printed; the list keeps its previous
					// content.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public boolean isCanncel(String arg0) {
				return false;
			}
		});
	}
	
	@Override
	protected void onRestart() {
		// Returning to this activity reloads from page 1 instead of appending to the pages already
		// shown.
		num = 1;
		list.clear();
		getMessageList();
		super.onRestart();
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resets to page 1 and clears. Notifying before the request empties the view at
				// once instead of leaving old rows on screen until the reply.
				num  = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				getMessageList();
				// Stops the refresh indicator right after the request is issued, without waiting
				// for its reply.
				onLoad();
			}
		}, 2000);
		
	}


	@Override
	public void onLoadMore() {
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				// With an empty list nothing runs here, onLoad included.
				if(list.size()!=0)
				{
					// Example: total "25" with 25 items loaded shows the last-page toast; with 20
					// loaded, num goes from 1 to 2 and the next page is requested. A non-numeric
					// total throws NumberFormatException.
					total = Integer.parseInt(list.get(0).getTotal());//得到数据总条数
					if(total == list.size())
					{
						Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_LONG).show();
					}
					else {
						num++;
						getMessageList();		
					}
					onLoad();				
				}
				
			}
		}, 2000);
	}
	
	/**
	 * 加载赋值显示
	 */
	private void onLoad() {
		// Stops both the header and footer indicators and shows the refresh time stored in shared
		// preferences.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(SharedPreferencesUtil.readTime(getApplicationContext()));
	}
	
	/**
	 * 显示长按弹窗
	 */
	public void showDelDialog(final String id)
	{
		// Builds a full-width dialog centred on screen. Delete calls del and then dismisses at
		// once, so the dialog closes before the server replies.
		View view = getLayoutInflater().inflate(R.layout.del_dialog, null);
		final Dialog dialog = new Dialog(MyMessageActivity.this,R.style.MyDialogStyle);
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(view,lay);
		dialog.getWindow().setGravity(Gravity.CENTER);
		RelativeLayout cancel = (RelativeLayout) view.findViewById(R.id.cancel_layout);
		RelativeLayout del = (RelativeLayout) view.findViewById(R.id.del_layout);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				del(id);
				dialog.dismiss();
			}
		});
		// A touch outside the dialog closes it without deleting.
		dialog.setCanceledOnTouchOutside(true);//如果需要取消则设置为true
		dialog.show();
	}
	
	/**
	 * 删除消息
	 * @param id
	 */
	public void del(String id)
	{
		// Sends the token and message id. On a result of "1" the list is rebuilt from page 1; any
		// other result only shows the failure toast.
		Map<String,String> params = new HashMap<>();
		params.put("token", token);
		params.put("id", id);
		AUtils.post("https://api.example/weshop/index.php?s=/AppInterface/Message/delete", params, new AUtils.Callback() {
			
			@Override
			public void response(String arg0, byte[] arg1) {
				try {
					String json = new String(arg1,"utf-8");
					JSONObject obj = new JSONObject(json);
					if(obj.optString("result").equals("1"))
					{
						Toast.makeText(mContext, "删除成功！", Toast.LENGTH_LONG).show();
						num = 1;
						list.clear();
						getMessageList();
					}
					else {
						Toast.makeText(mContext, "删除失败！", Toast.LENGTH_LONG).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public boolean isCanncel(String arg0) {
				return false;
			}
		});
	}
	
	/**
	 * Adapter over the activity's shared list. Item ids are simply positions.
	 */
	class Mydapter extends BaseAdapter
	{
		private List<MyMessage> list;
		public Mydapter(List<MyMessage> list)
		{
			this.list = list;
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
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			// A new row inflates message_item and stores its holder as the tag. A recycled row
			// reuses that holder, so findViewById work is done once per row view.
			if(view==null)
			{
				holder = new ViewHolder();
				view = LayoutInflater.from(MyMessageActivity.this).inflate(R.layout.message_item, null);
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			}else {
				holder = (ViewHolder)view.getTag();
			}
			// Status "1" hides the marker; any other status shows it.
			if(list.get(position).getStatus().equals("1"))
			{
				holder.cicle.setVisibility(View.GONE);
			}
			else {
				holder.cicle.setVisibility(View.VISIBLE);
			}
			holder.cicle.setTypeface(iconfont);
			holder.title.setText(list.get(position).getTitle());
			return view;
		}
		
		class ViewHolder
		{
			@ViewInject(R.id.cicle)
			TextView cicle;

			@ViewInject(R.id.title)
			TextView title;
		}
	}
}
