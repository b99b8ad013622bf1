/*
 * Binds distributor applications to list rows. Each row shows the shop image, name, phone, status
 * and formatted time, plus action buttons chosen by the application status and the isDispose
 * filter. Rows expand one at a time: the open and isOpen fields record which row shows its button
 * area, and arrow taps change them and redraw. Action buttons call disposePort, which posts the
 * new status to the server. On success, setApplyPort fetches the list again on a worker thread and
 * installs a fresh adapter on the ListView through the shared handler.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dialog.RuntCustomProgressDialog;
import com.example.tool.ImageLoader;
import com.example.utils.AUtils;
import com.example.utils.GzwHttpUtils;
import com.example.utils.GzwParse;
import com.example.utils.GzwUtils;
import com.lidroid.xutils.BitmapUtils;
import com.valteren.mystore.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**分销商申请adapter*/
public class GzwApplyAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> data;
    /**
     * Icon font loaded once in the constructor from assets and applied to the arrow glyph in every
     * bound row.
     */
    private Typeface iconfont; // 定义Typeface对象
    /**
     * Index of the row whose expanded state was last set. A row is expanded only while isOpen is
     * also true, so at most one row shows its button area.
     */
    private int open = -1;
    private boolean isOpen = false;
    /**
     * ListView this adapter is attached to; setApplyPort replaces its adapter with a new instance
     * after a reload.
     */
    private ListView apply_lv;
    /**
     * Filter code checked against each status in getView. Value 1 shows buttons only for 申请中 rows,
     * 2 only for 审批通过 rows and 3 only for 未审批通过 rows. Any other value shows them for all three.
     */
    private int isDispose;
    /**
     * Bound to the looper of the thread that constructs the adapter; network callbacks post list
     * updates through it.
     */
    private Handler handler  = new Handler();

    public GzwApplyAdapter(Context context, List<Map<String, Object>> data, ListView apply_lv,int isDispose){
        this.context = context;
        this.data = data;
        this.apply_lv = apply_lv;
        this.isDispose = isDispose;
        // createFromAsset throws if the font file is not in the assets, so a missing asset fails
        // at construction.
        iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont/iconfont.ttf");
    }


    @Override
    public int getCount(){
        return data.size();
    }//得到item的总数


    @Override
    public Object getItem(int position){
        return data.get(position);
    }//返回一个item对象


    @Override
    public long getItemId(int position){
        return position;
    }//返回item的id


    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHodler vh ;
        // Child views are inflated and looked up only when no recycled row is given; a recycled
        // row brings its holder in its tag.
        if(convertView == null){
            vh =new ViewHodler() ;
            convertView = LayoutInflater.from(context).inflate(R.layout.gzw_distributor_item,null) ;
           //上下箭头及布局
            vh.up_down_icon = (TextView) convertView.findViewById(R.id.up_down_icon);//上下箭头标志
            vh.dis_item = (RelativeLayout)convertView.findViewById(R.id.dis_item);//隐藏布局
            vh.down_layout = (LinearLayout) convertView.findViewById(R.id.dis_item_layout);//下箭头布局
            vh.hide_layout = (RelativeLayout) convertView.findViewById(R.id.dis_layout);//上箭头布局
            vh.up_view = (ImageView) convertView.findViewById(R.id.dis_item_view);//上箭头标志
            //三种状态下的操作按钮
            vh.refuse = (Button) convertView.findViewById(R.id.red_ju);//拒绝
            vh.cancel = (Button) convertView.findViewById(R.id.red_qx);//取消
            vh.agree = (Button) convertView.findViewById(R.id.blue_ty);//同意
            vh.recover = (Button) convertView.findViewById(R.id.blue_hf);//恢复
            //图片
            vh.dis_item_img = (ImageView) convertView.findViewById(R.id.dis_item_img);//分销商图片
            vh.dis_item_name = (Button) convertView.findViewById(R.id.dis_item_name);//店名
            vh.dis_item_phone = (TextView) convertView.findViewById(R.id.dis_item_phone);//手机号
            vh.dis_item_state = (TextView) convertView.findViewById(R.id.dis_item_state);//申请状态
            vh.dis_item_time = (TextView) convertView.findViewById(R.id.dis_item_time);//申请时间

            convertView.setTag(vh);
        }else{
            vh = (ViewHodler) convertView.getTag() ;
        }
        //上下箭头设置字体
        vh.up_down_icon.setTypeface(iconfont);
        /*-----------------分销商图片加载------------------*/
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        // Every row map must hold img_path, since toString() on a missing key throws here.
        String url =data.get(position).get("img_path").toString();
        vh.dis_item_img.setTag(url);
        // The default cover is set first so a recycled row does not keep showing the previous
        // row's image.
        vh.dis_item_img.setImageResource(R.drawable.defaultcovers);
        ImageLoader imgageloader = new ImageLoader();
        // The tag was just set to url, so this test comes down to url being non-empty. An empty
        // path clears the image instead of leaving the default cover.
        if(vh.dis_item_img.getTag() != null && vh.dis_item_img.getTag().equals(url) && url != null && !url.equals("")){
            bitmapUtils.display(vh.dis_item_img,url);
        }else{
            vh.dis_item_img.setImageDrawable(null);
        }
        //设置店名
        vh.dis_item_name.setText(data.get(position).get("shop_name").toString());
        //设置手机号
        vh.dis_item_phone.setText(data.get(position).get("shop_phone").toString());
        //设置申请状态
        String  status = data.get(position).get("status").toString();
        vh.dis_item_state.setText(status);
        //设置申请时间
        String time_date = data.get(position).get("create_time").toString();
        Log.i("时间戳",time_date);
        // Raw create_time is converted for display by GzwUtils.getDateToString.
        String time = GzwUtils.getDateToString(time_date);
        vh.dis_item_time.setText(time);
        Log.i("状态",status);
        //根据状态显示不同的按钮
        if(status!=null && !status.equals("")){
            if(status.equals("审批通过")){
                if(isDispose == 1||isDispose == 3){
                    vh.dis_item.setVisibility(View.GONE);//隐藏按钮布局
                }else{
                    vh.dis_item.setVisibility(View.VISIBLE);
                    vh.cancel.setVisibility(View.VISIBLE);//取消分销商申请
                    vh.refuse.setVisibility(View.GONE);//拒绝申请
                    vh.agree.setVisibility(View.GONE);//同意申请
                    vh.recover.setVisibility(View.GONE);//恢复分销商
                }

            }else if(status.equals("未审批通过")){
                if(isDispose == 1||isDispose == 2){
                    vh.dis_item.setVisibility(View.GONE);
                }else{
                    vh.dis_item.setVisibility(View.VISIBLE);
                    vh.recover.setVisibility(View.VISIBLE);
                    vh.refuse.setVisibility(View.GONE);
                    vh.agree.setVisibility(View.GONE);
                    vh.cancel.setVisibility(View.GONE);
                }

            }else if(status.equals("申请中")){
                if(isDispose == 2||isDispose == 3){
                    vh.dis_item.setVisibility(View.GONE);
                }else{
                    vh.dis_item.setVisibility(View.VISIBLE);
                    vh.refuse.setVisibility(View.VISIBLE);
                    vh.agree.setVisibility(View.VISIBLE);
                    vh.cancel.setVisibility(View.GONE);
                    vh.recover.setVisibility(View.GONE);
                }

            }
        }

        // Only the row at index open is expanded, and only while isOpen is true. Every other row
        // gets the down-arrow layout, which also resets recycled rows that were expanded before.
        if(isOpen && open == position){
            vh.up_view.setVisibility(View.VISIBLE);
            vh.down_layout.setVisibility(View.GONE);
           vh.hide_layout.setVisibility(View.VISIBLE);
        }else{
            vh.up_view.setVisibility(View.GONE);
            vh.down_layout.setVisibility(View.VISIBLE);
            vh.hide_layout.setVisibility(View.GONE);
        }

        //下箭头
        vh.down_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                // Expanding row 4 after row 2 moves open to 4, so row 2 collapses on the redraw.
                isOpen = true;
                open = position;
                notifyDataSetChanged();
            }
        });
        //上箭头
        vh.up_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                isOpen = false;
                open = position;
                notifyDataSetChanged();
            }
        });

        // Refuse and cancel both send status 3; agree and recover both send status 2.
        vh.refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                disposePort(position,3);
            }
        });

        vh.agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                disposePort(position,2);
            }
        });
        vh.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                disposePort(position,3);
                // This redraw runs as soon as the request starts, before any reply; the reloaded
                // list arrives later through setApplyPort.
                notifyDataSetChanged();
            }
        });
        vh.recover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                disposePort(position,2);
                notifyDataSetChanged();
            }
        });
        // Tags are set on every bind, after the listeners, so a recycled view always reports the
        // position it now shows.
        vh.down_layout.setTag(position);
        vh.up_view.setTag(position);
        vh.refuse.setTag(position);
        vh.cancel.setTag(position);
        vh.agree.setTag(position);
        vh.recover.setTag(position);
        return convertView;
    }
    //申请状态接口网络请求
    public void disposePort(final int position, final int tag) {
        // The application at position is sent with its apply_id as contractId, the stored token,
        // and tag as status. The progress dialog stays up until the callback runs.
        final String apply_id = data.get(position).get("apply_id").toString();
        Log.i("apply_id",apply_id);
        Map<String,String> params = new HashMap<>();
        params.put("token", GzwUtils.getToken(context));
        params.put("contractId",apply_id);
        params.put("status",""+tag);
        final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(context);
        dialog.setMessage("正在处理中···");
        dialog.show();
        AUtils.post("https://shop.example/weshop/index.php?g=AppInterface&m=supply&a=dealRetailApply", params, new AUtils.Callback() {
            @Override
            public void response(String url, byte[] data) {

                // Dismissed before parsing, so the dialog closes whatever the reply holds.
                dialog.dismiss();
                String json;
                try {
                    json = new String(data,"utf-8");
                    JSONObject obj = new JSONObject(json);
                    // Only result "1" counts as success. Other results change nothing and show no
                    // message, and encoding or JSON errors are only printed.
                    if(obj.getString("result").equals("1")){
                        String msg = obj.getString("msg");
                        // List changes are posted to handler so they run on the adapter's thread
                        // rather than the callback's. Every row collapses and the list is fetched
                        // again.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                isOpen = false;
                                open = position;

                                setApplyPort();
                                notifyDataSetChanged();
                            }
                        });
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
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

    /**
     * Fetches the application list again with only the token, running the request on a new thread
     * so this method returns at once.
     */
    private void setApplyPort(){
        final Map<String,String> params = new HashMap<>();
        params.put("token",GzwUtils.getToken(context));
        new Thread(){
            @Override
            public void run(){
                final String dis_data = GzwHttpUtils.submitPostData("https://shop.example/weshop/index.php?g=AppInterface&m=supply&a=retailApplyList",params,"utf-8");
                Log.i("重新获取dis_data",dis_data+"    params"+String.valueOf(params));
                // Gives the worker thread a Looper, which Toast.makeText needs when called off the
                // main thread.
                Looper.prepare();
                // A reply that does not start with { is treated as a failed connection and
                // reported with a toast.
                if(dis_data.startsWith("{")) {
                    final List<Map<String,Object>> applydata = GzwParse.disApplyParse(dis_data);
                    // Result code and message are read from the first parsed entry. Result 1
                    // installs the new list; any other value shows msg.
                    int result = (Integer) applydata.get(0).get("result");
                    String msg = (String) applydata.get(0).get("msg");
                    if(result == 1){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The new adapter keeps the same ListView and isDispose, and its
                                // fresh fields mean the reloaded rows start with none expanded.
                                GzwApplyAdapter distributorAdapter = new GzwApplyAdapter(context, applydata,apply_lv,isDispose);
                                apply_lv.setAdapter(distributorAdapter);
                                notifyDataSetChanged();
                            }
                        });
                    }else{
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context, "请检查网络连接···", Toast.LENGTH_SHORT).show();
                }
                // quitSafely before loop makes loop handle only the messages already due and then
                // return, so the thread can end.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Caches one row's child views, stored in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHodler{
        TextView up_down_icon;
        RelativeLayout dis_item;
        LinearLayout down_layout;
        RelativeLayout hide_layout;
        ImageView up_view;
        Button refuse;
        Button cancel;
        Button agree;
        Button recover;
        ImageView dis_item_img;
        Button dis_item_name;
        TextView dis_item_phone;
        TextView dis_item_state;
        TextView dis_item_time;
    }

}
