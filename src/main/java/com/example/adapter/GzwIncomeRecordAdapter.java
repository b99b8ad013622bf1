/*
 * Shows income records with product image, order number, product name, amount, type label and
 * formatted time, and opens a detail screen on tap. The row layout's tag holds the position, which
 * the click listener uses to read record_id and inOutType from the same data list. Withdrawal
 * records open the withdrawal detail screen and all others open the income detail screen. Both
 * receive record_id as bankAccountId.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mystore.GzwDepositDetailsActivity;
import com.example.mystore.IncomeRecordDetailsActivity;
import com.example.tool.ImageLoader;
import com.example.utils.DateUtils;
import com.lidroid.xutils.BitmapUtils;
import com.valteren.mystore.R;

import java.util.List;
import java.util.Map;

/**
 * 收入记录列表提现收入详情
 */

public class GzwIncomeRecordAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> data;
    private Handler handler = new Handler();

    public GzwIncomeRecordAdapter(Context context, List<Map<String, Object>> data){
        this.context = context;
        this.data = data;
    }


    @Override
    public int getCount(){return data.size();}//得到item的总数


    @Override
    public Object getItem(int position){return data.get(position);}//返回一个item对象


    @Override
    public long getItemId(int position){return position;}//返回item的id


    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        ViewHodler vh ;
        if(convertView == null){
            vh =new ViewHodler() ;
            convertView = LayoutInflater.from(context).inflate(R.layout.gzw_income_record_item,null) ;
            vh.income_details_all = (RelativeLayout) convertView.findViewById(R.id.income_details_all);//收入记录layout
            vh.income_record_img = (ImageView) convertView.findViewById(R.id.income_record_img);//分销商商品图
            vh.income_record_name = (TextView) convertView.findViewById(R.id.income_record_name);//分销商商品名称
            vh.income_record_money = (TextView) convertView.findViewById(R.id.income_record_money);//利润
            vh.income_record_time = (TextView) convertView.findViewById(R.id.income_record_time);//时间
            vh.income_record_status = (TextView) convertView.findViewById(R.id.income_record_status);//状态（收入 退款）
            vh.income_record_id = (TextView) convertView.findViewById(R.id.order_id);//订单号
            convertView.setTag(vh);
        }else{
            vh = (ViewHodler) convertView.getTag() ;
        }
        //设置分销商商品图
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        // Every row map must hold itemPortrait, since toString() on a missing key throws here.
        String url =data.get(position).get("itemPortrait").toString();
        vh.income_record_img.setTag(url);
        // The default cover is set before loading so a recycled row does not keep the previous
        // image.
        vh.income_record_img.setImageResource(R.drawable.defaultcovers);
        if(url != null && !url.equals("")){
            // The image view was just tagged with url, so this lookup within the row finds it, or
            // an earlier child with an equal tag.
            ImageView goods_img = (ImageView) convertView.findViewWithTag(url);
            ImageLoader imgageloader = new ImageLoader();
            if(goods_img !=null){
                bitmapUtils.display(goods_img,url);
            }
        }else{
            vh.income_record_img.setImageResource(R.drawable.defaultcovers);
        }
        //设置订单号
        vh.income_record_id.setText(data.get(position).get("order_id").toString());
        //设置分销商商品名称
        vh.income_record_name.setText(data.get(position).get("itemName").toString());
        //利润
        vh.income_record_money.setText("￥"+data.get(position).get("money").toString());
        //设置状态
        if( data.get(position).get("busi_type").equals("3")){
            vh.income_record_status.setText("退款");
        }else{
            vh.income_record_status.setText("收入");
        }
        //时间
        String record_time = data.get(position).get("createTime").toString();
        Log.i("获取的时间",record_time);
        // Starts empty so a createTime that is not a plain number leaves the time blank.
        String time ="";
        try {
            // createTime is parsed as a long and formatted by DateUtils with the year-month-day
            // hour:minute:second pattern. Any exception is swallowed and the empty string is
            // shown.
            time = DateUtils.formatData("yyyy-MM-dd HH:mm:ss", Long.parseLong(record_time));
        }catch (Exception e){

        }
        vh.income_record_time.setText(time);
        vh.income_details_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                String bankAccountId = data.get(position).get("record_id").toString();
                String inOutType = data.get(position).get("inOutType").toString();
                Log.i("记录类型",inOutType);
                // Only the exact text 提现 opens the withdrawal details; any other type opens the
                // income details.
                if(inOutType.equals("提现")){
                    //提现详情页
                    Intent intent = new Intent(context, GzwDepositDetailsActivity.class);
                    intent.putExtra("bankAccountId",bankAccountId);
                    intent.putExtra("title","提现详情");
                    context.startActivity(intent);
                }else{
                    //收入详情页
                    Intent intent = new Intent(context, IncomeRecordDetailsActivity.class);
                    intent.putExtra("bankAccountId",bankAccountId);
                    intent.putExtra("title","收入详情");
                    context.startActivity(intent);
                }
            }
        });

        // Refreshed on every bind so a recycled row opens the record it now shows.
        vh.income_details_all.setTag(position);

        return convertView;
    }



    class ViewHodler{
        RelativeLayout income_details_all;//收入记录layout
        ImageView income_record_img;//分销商商品图
        TextView income_record_id;//订单号
        TextView income_record_name;//分销商商品名称
        TextView income_record_money;//利润
        TextView income_record_time;//时间
        TextView income_record_status;//状态（收入 退款）
    }


}
