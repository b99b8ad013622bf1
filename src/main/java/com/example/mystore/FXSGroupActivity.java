/*
 * Shows a seller's distributor groups in a list and lets the user rename or delete a group, or tap
 * one to open ResetFXSActivity. The first list arrives as a serialized Map_XS_Group under the
 * "bundle" extra, keyed "list". getGroup later refetches the groups from the retailGroup endpoint.
 * It runs on resume and restart and after a successful rename or delete. The field list is shared:
 * item taps, renames and row buttons index into it by position, and getGroup swaps in a new list
 * object together with a new adapter. Every request goes through AUtils.post with the inherited
 * token, and a JSON "result" of "1" counts as success.
 */
package com.example.mystore;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.entity.FXS_Group;
import com.example.entity.Map_XS_Group;
import com.example.utils.AUtils;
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

public class FXSGroupActivity extends BaseActivity {

	/**
	 * Replaced in onCreate by the intent's extras.
	 */
	private Bundle bundle;
	
	@ViewInject(R.id.lv)
	private ListView lv;
	
	/**
	 * Row data; every position used by clicks and dialogs indexes this list.
	 */
	private List<FXS_Group> list;
	
	private Map_XS_Group m;
	
	private Map<String, List<FXS_Group>> map;
	
	private FXSAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fxsgroup);
		setTitleBar(100);
		// Fills the @ViewInject fields such as lv, so it must run before lv is used.
		ViewUtils.inject(this);
		// Creates empty objects, but bundle, m, map and list are all overwritten from the extras
		// right after.
		init();
		
		bundle = getIntent().getExtras();
		// Expects a Map_XS_Group whose map has a "list" entry; its size is logged.
		m = (Map_XS_Group) bundle.get("bundle");
		map = m.getList();
		list = map.get("list");
		Log.i("list", ""+list.size());
		
		adapter = new FXSAdapter(list);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(FXSGroupActivity.this, ResetFXSActivity.class);
				
				// The current list is wrapped again, so the next screen receives the whole list
				// plus the tapped position rather than a single group.
				Map_XS_Group m = new Map_XS_Group();
				Map<String,List<FXS_Group>> map = new HashMap<String, List<FXS_Group>>();
				map.put("list", list);
				m.setList(map);
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("bundle", m);
				
				intent.putExtra("position", position);
				intent.putExtras(bundle);
				intent.putExtra("title", "移动分销商");
				startActivity(intent);
			}
		});
	}
	public void init(){
		bundle = new Bundle();
		list = new ArrayList<FXS_Group>();
		m = new Map_XS_Group();
		map = new HashMap<String, List<FXS_Group>>();
	}
	
	//修改分组名
	public void editGroupName(int position,String groupName){
		String url = "https://api.shop.example/weshop/index.php?g=AppInterface&m=Supply&a=editGroup";
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// The group id comes from the current list, so position must be valid for whichever list
		// getGroup last installed.
		map.put("groupId", list.get(position).getId());
		map.put("name", groupName);
		AUtils.post(url, map, new AUtils.Callback() {
			
			@Override
			public boolean isCanncel(String url) {
				
				return false;
			}
			
			@Override
			public void response(String url, byte[] bytes) {
				try {
					// Decoding or parsing failures are only printed; the user sees no toast in
					// that case.
					String json = new String(bytes, "utf-8");
					JSONObject obj = new JSONObject(json);
					if(obj.optString("result").equals("1")){
						Toast.makeText(mContext, "修改成功!",Toast.LENGTH_LONG).show();
						// On success the list is refetched so the new name shows.
						getGroup();
					}else{
						Toast.makeText(mContext, "修改失败!", Toast.LENGTH_LONG).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	//删除分组
	public void delGroup(String groupId){
		String url = "https://api.shop.example/weshop/index.php?g=AppInterface&m=Supply&a=deleteGroup";
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// The caller passes the id directly, after the row's delete checks have passed.
		map.put("groupId", groupId);
		AUtils.post(url, map, new AUtils.Callback() {
			
			@Override
			public boolean isCanncel(String url) {
				
				return false;
			}
			
			@Override
			public void response(String url, byte[] bytes) {
				try {
					String json = new String(bytes,"utf-8");
					JSONObject obj = new JSONObject(json);
					if(obj.optString("result").equals("1")){
						Toast.makeText(mContext, "删除成功!",Toast.LENGTH_LONG).show();
						getGroup();
					}else{
						Toast.makeText(mContext, "删除失败!", Toast.LENGTH_LONG).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
		
	/**
	 * Holds the text last confirmed in the rename dialog.
	 */
	private String groupName;
	/**
	 * A new dialog is inflated for each call; confirm sends the typed text, even if empty, through
	 * editGroupName and closes it, while cancel only closes it.
	 */
	public void showNameDialog(final int position){
		View v = getLayoutInflater().inflate(R.layout.edit_group_dialog, null);
		final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyle);
		dialog.setContentView(v,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setGravity(Gravity.CENTER);
		final EditText name = (EditText) v.findViewById(R.id.name);
		RelativeLayout qd = (RelativeLayout) v.findViewById(R.id.qd_layout);
		RelativeLayout qx = (RelativeLayout) v.findViewById(R.id.qx_layout);
		
		qd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				groupName = name.getText().toString();
				editGroupName(position,groupName);
				dialog.dismiss();
			}
		});
		qx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	@Override
	protected void onResume() {
		// getGroup is asynchronous, so notifyDataSetChanged only redraws the current adapter;
		// fresh data appears later when the response installs a new adapter.
		getGroup();
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	/**
	 * Keeps its own reference to the list it was built with, which is why getGroup builds a new
	 * adapter instead of notifying this one.
	 */
	class FXSAdapter extends BaseAdapter{
		private List<FXS_Group> list;
		
		public FXSAdapter(List<FXS_Group> list) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in the view tag, so inflation and injection
			// happen once per row view.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(FXSGroupActivity.this).inflate(R.layout.bj_group, null);
				ViewUtils.inject(holder,convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.name.setText(list.get(position).getName());
			holder.edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The index comes from the view tag at click time, not from the captured
					// position, so a recycled row acts on the row it currently shows.
					int index = Integer.parseInt(v.getTag().toString());
					
					showNameDialog(index);
				}
			});
			
			holder.del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index = Integer.parseInt(v.getTag().toString());
					
					// listorder "0" marks the default group and is refused first, even if it is
					// empty; a group whose retail list has entries is refused next; only the
					// remaining groups are sent to delGroup.
					if(list.get(index).getListorder().equals("0")){
						Toast.makeText(mContext, "默认分组不能删除!", Toast.LENGTH_LONG).show();
					}else if(list.get(index).getRetail().size()>0){
						Toast.makeText(mContext, "非空分组不能删除!", Toast.LENGTH_LONG).show();
					}else{
						delGroup(list.get(index).getId());
					}
					
				}
			});
			
			// Tags are set after the listeners, which is fine because they are only read when a
			// click happens.
			holder.edit.setTag(position);
			holder.del.setTag(position);
			return convertView;
		}
		
		class ViewHolder{
			@ViewInject(R.id.name)TextView name;
			@ViewInject(R.id.edit)TextView edit;
			@ViewInject(R.id.del)TextView del;
		}
		
	}
	
	//获取分组列表
	public void getGroup(){
		String url = "https://api.shop.example/weshop/index.php?g=AppInterface&m=Supply&a=retailGroup";
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		AUtils.post(url, params, new AUtils.Callback() {
			
			@Override
			public boolean isCanncel(String url) {
				
				return false;
			}
			
			@Override
			public void response(String url, byte[] bytes) {
				try {
					String json = new String(bytes, "utf-8");
					JSONObject obj = new JSONObject(json);
					// Only a result of "1" replaces the list and the adapter, so a failed reply
					// leaves the shown rows, and the list that edit reads them from, as they were.
					if(obj.optString("result").equals("1")){
						// Both list and adapter are replaced: the old adapter would still point at
						// the previous list object.
						list = new ArrayList<FXS_Group>();
						Gson gson = new Gson();
						JSONArray arr = obj.getJSONArray("data");
						list = gson.fromJson(arr.toString(), new TypeToken<List<FXS_Group>>(){}.getType());
						adapter = new FXSAdapter(list);
						lv.setAdapter(adapter);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	protected void onRestart() {
		// onResume follows onRestart, so returning to this screen calls getGroup twice.
		getGroup();
		super.onRestart();
	}
}
