/*
 * Shows withdrawal records, each row giving the amount and time from its map, and opens the
 * withdrawal detail screen for the tapped record. getView reuses recycled rows through a view
 * holder and stores the position in the row layout's tag. The click listener reads that tag back
 * to find the record.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mystore.GzwDepositDetailsActivity;
import com.valteren.mystore.R;

import java.util.List;
import java.util.Map;

/**
 * 收入提现提现列表
 */

public class GzwIncomeDepositAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> data;
    private Handler handler = new Handler();

    public GzwIncomeDepositAdapter(Context context, List<Map<String, Object>> data){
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
            convertView = LayoutInflater.from(context).inflate(R.layout.gzw_income_deposit_item,null) ;
            vh.income_deposit_all = (RelativeLayout) convertView.findViewById(R.id.income_deposit_all);//提现记录
            vh.income_deposit_time = (TextView) convertView.findViewById(R.id.income_deposit_time);//提现时间
            vh.income_deposit_money = (TextView) convertView.findViewById(R.id.income_deposit_money);//提现金额
            convertView.setTag(vh);
        }else{
            vh = (ViewHodler) convertView.getTag() ;
        }
        //设置提现金额
        vh.income_deposit_money.setText("+"+data.get(position).get("money").toString()+"元");
        //设置提现时间
        vh.income_deposit_time.setText(data.get(position).get("time").toString());

        // The record's id is sent as the bankAccountId extra, together with the detail title.
        vh.income_deposit_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                String bankAccountId = data.get(position).get("id").toString();
                Intent intent = new Intent(context, GzwDepositDetailsActivity.class);
                intent.putExtra("bankAccountId",bankAccountId);
                intent.putExtra("title","提现详情");
                context.startActivity(intent);
            }
        });
        // Set on every bind so a recycled row opens the record it now shows.
        vh.income_deposit_all.setTag(position);
        return convertView;
    }



    class ViewHodler{
        RelativeLayout income_deposit_all;//提现记录
        TextView income_deposit_time;//提现时间
        TextView income_deposit_money;//提现金额
    }

}
