/*
 * Shows the retail entries of one group, picked by the "position" extra, each with a checkbox, and
 * lets the user move the checked entries into another group chosen in a dialog. Selection state
 * lives in three maps that both adapters and the network callbacks share. cmap holds 0 or 1 per
 * row of the shown group, changeMap holds the retail id of each checked row, and idList holds the
 * chosen group id per group index, with "" meaning not chosen. Confirming the dialog posts the
 * group id and a JSON array of retail ids. On success the state is cleared and getGroup reloads
 * the groups from the server and rebuilds the row adapter.
 */
package com.example.mystore;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.entity.FXS;
import com.example.entity.FXS_Group;
import com.example.entity.Map_XS_Group;
import com.example.utils.AUtils;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valteren.mystore.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetFXSActivity extends BaseActivity {

    @ViewInject(R.id.lv)
    private ListView lv;
    @ViewInject(R.id.bottom)
    private RelativeLayout bottom;
    /**
     * Number of retail entries in group pos; cmap is seeded with one 0 for each of them.
     */
    private int count;
    private MyAdapter adapter;
    private List<FXS_Group> list;
    private Map_XS_Group m;
    private Map<String,List<FXS_Group>> map;
    /**
     * Maps row index to 1 (checked) or 0. getView and the click handler unbox cmap.get, so every
     * row index below count needs a key or they throw NullPointerException.
     */
    private Map<Integer,Integer> cmap=new HashMap<>();
    /**
     * Maps row index to the retail id of a checked row; commitData sends its values as the idList
     * parameter.
     */
    private Map<Integer,String> changeMap=new HashMap<>();
    /**
     * Index in list of the group whose retail entries are shown; every MyAdapter call reads
     * list.get(pos), so it must stay a valid index.
     */
    private int pos=0;
    private Typeface iconfont;
    private BitmapUtils bitmapUtils;
    private Bundle bundle;
    /**
     * Maps group index to the chosen group id. The dialog's click handler blanks every entry
     * before setting one, so at most one value is non-empty after a click.
     */
    private Map<Integer,String> idList=new HashMap<>();
    /**
     * Reused buffer, cleared and refilled on each commit.
     */
    private List<String> ids=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_fxs);
        ViewUtils.inject(this);
        setTitleBar(100);
        // init runs before the extras are read, so its empty placeholders for bundle, m, map and
        // list are replaced just below.
        init();
        bundle=getIntent().getExtras();
        pos=getIntent().getIntExtra("position",0);
        // The "bundle" extra must hold a Map_XS_Group whose map has a "list" key, and pos must
        // index into that list, or these lines throw.
        m= (Map_XS_Group) bundle.get("bundle");
        map=m.getList();
        list=map.get("list");
        count=list.get(pos).getRetail().size();
        for(int i=0;i<count;i++){
            cmap.put(i,0);
        }
        // Seeds one "" per group so MyGroupAdapter's idList.get(position).equals(...) never meets
        // null.
        for(int i=0;i<list.size();i++){
            idList.put(i,"");
        }
        adapter=new MyAdapter(list);
        lv.setAdapter(adapter);
    }


    /**
     * Builds empty defaults and loads the icon font from assets; both adapters apply it so the
     * R.string.check and uncheck texts draw as checkbox glyphs.
     */
    public void init(){
        bundle=new Bundle();
        list=new ArrayList<>();
        m=new Map_XS_Group();
        map=new HashMap<>();
        iconfont=Typeface.createFromAsset(mContext.getAssets(),"iconfont/iconfont.ttf");
        idList.put(0,"");
        bitmapUtils=new BitmapUtils(mContext);

    }

    @OnClick(R.id.bottom)
    public void bottom(View v){
        showGroupDialog();
    }

    /**
     * The dialog's adapter reads the same idList as the activity, so a group chosen earlier but
     * not committed still shows as checked when the dialog is reopened.
     */
    public void showGroupDialog(){
        View v=getLayoutInflater().inflate(R.layout.group,null);
        final Dialog dialog=new Dialog(mContext,R.style.MyDialogStyle);
        dialog.setContentView(v,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        LinearLayout qd= (LinearLayout) v.findViewById(R.id.qd);
        LinearLayout qx= (LinearLayout) v.findViewById(R.id.qx);
        ListView lv= (ListView) v.findViewById(R.id.lv);
        MyGroupAdapter adapter=new MyGroupAdapter(list);
        lv.setAdapter(adapter);
        // Confirm commits the current selection and closes the dialog without waiting for the
        // server reply; cancel only closes it.
        qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              commitData();
                dialog.dismiss();
            }
        });
        qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }
    public void commitData(){
        // take the first selected group id
        String id="";
        // Each pass overwrites id, so if no group is chosen id ends as "" (also when idList is
        // empty). With at most one non-empty value, HashMap key order does not change the result.
        Set<Integer> keys=idList.keySet();
        if(keys!=null){
            for(Integer key:keys){
               id=idList.get(key);
                if(!id.equals("")){
                    break;
                }
            }
        }

        // ids follows changeMap's HashMap iteration order, not the order in which rows were
        // checked.
        ids.clear();
        Set<Integer> changeKeys=changeMap.keySet();
        if(changeKeys!=null){
            for(Integer key:changeKeys){
                ids.add(changeMap.get(key));
            }
        }
        // The naming policy only renames object fields, so a list of strings serializes plainly,
        // e.g. ["12","15"].
        Gson gson=new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        String idStr=gson.toJson(ids);
        Map<String,String> m=new HashMap<>();
        m.put("token",token);
        m.put("groupId",id);
        m.put("idList",idStr);
        String url="https://api.mystore.example/weshop/index.php?g=AppInterface&m=Supply&a=batchDistributeGroup";
        AUtils.post(url, m, new AUtils.Callback() {
            @Override
            public boolean isCanncel(String url) {
                return false;
            }
            @Override
            public void response(String url, byte[] bytes) {
                try {
                    String json=new String(bytes,"utf-8");
                    JSONObject obj=new JSONObject(json);
                    // optString gives "" for a missing key, so a reply without "result" takes the
                    // failure branch.
                    if(obj.optString("result").equals("1")){
                        Toast.makeText(mContext,"移动成功!",Toast.LENGTH_LONG).show();
                        // The local state is emptied, and getGroup refills list, cmap and idList
                        // from the server before setting a new adapter. Till then the list shows
                        // no adapter, whose rows would read the emptied list and cmap.
                        list.clear();
                        cmap.clear();
                        changeMap.clear();
                        idList.clear();
                        lv.setAdapter(null);
                        getGroup();
                    }else{
                        Toast.makeText(mContext,"移动失败!",Toast.LENGTH_LONG).show();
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
     * Rows are the retail entries of group pos in the list passed at construction. getGroup
     * replaces the activity's list with a new object, so it builds a new adapter instead of
     * notifying this one.
     */
    class MyAdapter extends BaseAdapter{
        private List<FXS_Group> list;
        public MyAdapter(List<FXS_Group> list){
            this.list=list;
        }
        @Override
        public int getCount() {
            // Row count comes from the shown group's retail list, not from list.size().
            return list.get(pos).getRetail().size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(pos).getRetail().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(null==convertView){
                holder=new ViewHolder();
                convertView= LayoutInflater.from(ResetFXSActivity.this).inflate(R.layout.reset_fxs_item,null);
                ViewUtils.inject(holder,convertView);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            holder.choose.setTypeface(iconfont);
            holder.name.setText(list.get(pos).getRetail().get(position).getShop_nickname());
            holder.phone.setText(list.get(pos).getRetail().get(position).getShop_phone());
           String filename =list.get(pos).getRetail().get(position).getFilename();
           String ext=list.get(pos).getRetail().get(position).getExt();
           String url=list.get(pos).getRetail().get(position).getUrl();
           String Url=list.get(pos).getURL();
           bitmapUtils.display( holder.img,"http://"+Url+ "/weshop" + url + filename + ext);
            // Rebinding reads the checkbox state from cmap, so a recycled view shows the state of
            // its new position.
            if(cmap.get(position)==0){
                holder.choose.setText(R.string.uncheck);
            }else{
                holder.choose.setText(R.string.check);
            }

            // The listener is attached on every bind and finds its row through the view tag set
            // below, not through the captured position.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index=Integer.parseInt(v.getTag().toString());
                    // Toggles the row: checking stores its retail id in changeMap, unchecking
                    // removes it, keeping both maps in step.
                    if(cmap.get(index)==0){
                        cmap.put(index,1);
                        changeMap.put(index,list.get(pos).getRetail().get(index).getRetail_id());
                    }else{
                        cmap.put(index,0);
                        changeMap.remove(index);
                    }
                    // The bottom bar, which opens the group dialog, is visible only while at least
                    // one row is checked.
                    if(cmap.containsValue(1)){
                        bottom.setVisibility(View.VISIBLE);
                    }else{
                        bottom.setVisibility(View.GONE);
                    }

                    notifyDataSetChanged();
                }
            });

            // Retagged on every bind so a recycled view's click resolves to its current position.
            holder.view.setTag(position);


           return convertView;
        }

        class ViewHolder{
            @ViewInject(R.id.name)private TextView name;
            @ViewInject(R.id.phone)private TextView phone;
            @ViewInject(R.id.img)private ImageView img;
            @ViewInject(R.id.choose)private TextView choose;
            @ViewInject(R.id.choose_layout)private View view;
        }
    }


    /**
     * Lists every group in the dialog as a single-choice list, with state kept in idList by group
     * position.
     */
    class MyGroupAdapter extends BaseAdapter{
        private List<FXS_Group> list;

        public MyGroupAdapter(List<FXS_Group>list){
            this.list=list;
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
            if(null==convertView){
                holder=new ViewHolder();
                convertView=LayoutInflater.from(ResetFXSActivity.this).inflate(R.layout.choose_group_item,null);
                ViewUtils.inject(holder,convertView);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            holder.choose.setTypeface(iconfont);
            holder.name.setText(list.get(position).getName());
            // Needs an idList key for each group position; onCreate and getGroup seed one per
            // group.
            if(idList.get(position).equals("")){
                holder.choose.setText(R.string.uncheck);
            }else{
                holder.choose.setText(R.string.check);
            }
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                int index=Integer.parseInt(v.getTag().toString());
                    // Blanks keys 0 through size-1, then stores the tapped group's id. For
                    // example, tapping group 2 after group 0 leaves only key 2 non-empty.
                    for(int i=0;i<idList.size();i++){
                        idList.put(i,"");
                    }
                    idList.put(index,list.get(index).getId());
                    notifyDataSetChanged();
                }
            });

            holder.view.setTag(position);
            holder.choose.setTag(position);
            return convertView;
        }

        class ViewHolder{
            @ViewInject(R.id.choose)private TextView choose;
            @ViewInject(R.id.name)private TextView name;
            @ViewInject(R.id.choose_layout)private View view;
        }
    }
    /**
     * Reloads all groups after a successful move; the reply replaces list, reseeds cmap and idList
     * for the new data, and installs a fresh MyAdapter.
     */
    public void getGroup(){
        String url="https://api.mystore.example/weshop/index.php?g=AppInterface&m=Supply&a=retailGroup";
        Map<String,String> params=new HashMap<>();
        params.put("token",token);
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
                    // list is reset before result is checked, so on a failure reply it stays empty
                    // while lv keeps the null adapter that commitData set.
                    list=new ArrayList<FXS_Group>();
                    if(obj.optString("result").equals("1")){
                        Gson gson=new Gson();
                        JSONArray arr = obj.getJSONArray("data");
                        Type type = new TypeToken<List<FXS_Group>>() {
                        }.getType();
                        list = gson.fromJson(arr.toString(), type);
                        // pos is reused, so the reloaded data must still have a group at that
                        // index.
                        count = list.get(pos).getRetail().size();
                        for (int i = 0; i < count; i++) {
                            cmap.put(i, 0);
                        }
                        for(int i=0;i<list.size();i++){
                            idList.put(i,"");
                        }
                        // Here the bar follows whether the group has entries, not whether any row
                        // is checked.
                        if(count==0){
                            bottom.setVisibility(View.GONE);
                        }else{
                            bottom.setVisibility(View.VISIBLE);
                        }
                        adapter = new MyAdapter(list);
                        lv.setAdapter(adapter);
                    }else{
                        Toast.makeText(mContext,"加载失败，请稍候再试",Toast.LENGTH_LONG).show();
                    }


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    // Unlike the encoding error, a JSON error also tells the user the load failed.
                    e.printStackTrace();
                    Toast.makeText(mContext,"加载失败，请稍候再试",Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
