/*
 * Lists notification texts, one per row from the text key, and opens the building-page activity
 * titled as message details when a row is tapped. Rows are recycled through a view holder, and the
 * row layout's tag holds the row's position.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mystore.RuntBuildingActivity;
import com.valteren.mystore.R;

import java.util.List;
import java.util.Map;

/**
 * 消息配置适配器
 */

public class GzwNewsAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> data;

    public GzwNewsAdapter(Context context, List<Map<String, Object>> data){
        this.context = context;
        this.data = data;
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
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHodler vh ;
        if(convertView == null){
            vh =new ViewHodler() ;
            convertView = LayoutInflater.from(context).inflate(R.layout.gzw_news_item,null) ;
            //消息文字
            vh.news_tv = (TextView) convertView.findViewById(R.id.news_tv);
            //底层布局 点击事件
            vh.news_layout = (RelativeLayout) convertView.findViewById(R.id.news_layout);

            convertView.setTag(vh);
        }else{
            vh = (ViewHodler) convertView.getTag() ;
        }

        // The tapped position is parsed from the tag, but the intent carries only the title, so
        // every row opens the same screen.
        vh.news_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                //建筑页
                Intent intent = new Intent(context, RuntBuildingActivity.class);
                intent.putExtra("title","消息详情");
                context.startActivity(intent);
            }
        });

        // Refreshed on every bind so a recycled row reports its current index.
        vh.news_layout.setTag(position);
        //通知
        vh.news_tv.setText(data.get(position).get("text").toString());
        return convertView;
    }

    class ViewHodler{
        RelativeLayout news_layout;//底层布局
        TextView news_tv;//数据
    }
}
