/*
 * Binds a list of DisAgencyItem1 entries into rows that show a portrait, shop name, phone and
 * status, and opens the shop's page in WebActivity when the row or its enter button is tapped.
 * onBindViewHolder stores the row's position as the item view's tag before it calls updateDisplay.
 * Both updateDisplay and the click handler read that tag back to index into getDataList(), so a
 * click always uses the position from the latest bind.
 */
package com.v2.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.v2.analysis.DisAgencyItem1;
import com.v2.ui.WebActivity;
import com.v2.utils.ImageLoaderUtil;
import com.v2.utils.ToastSet;
import com.valteren.mystore.R;

public class DistributionPersonAdapter2 extends ListBaseAdapter<DisAgencyItem1> {
    private Activity mActivity;
    private LayoutInflater mInflater;

    public DistributionPersonAdapter2(Activity activity) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ItemHolder(mInflater.inflate(R.layout.v2_fragment_distribution_person_item2, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The position must be tagged before updateDisplay runs, because updateDisplay reads it
        // back from the tag and does not take it as an argument.
        viewHolder.itemView.setTag(position);
        if (viewHolder instanceof ItemHolder) {
            ((ItemHolder) viewHolder).updateDisplay();
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivHead;
        private Button btShopName;
        private TextView tvShopPhone;
        private TextView tvState;
        private Button btGoShop;

        public ItemHolder(View itemView) {
            super(itemView);
            ivHead = (ImageView) itemView.findViewById(R.id.pro_item_img);
            btShopName = (Button) itemView.findViewById(R.id.pro_item_name);
            tvShopPhone = (TextView) itemView.findViewById(R.id.pro_item_phone);
            tvState = (TextView) itemView.findViewById(R.id.pro_item_status);
            btGoShop = (Button) itemView.findViewById(R.id.enter_into_shop);

            // The button and the whole row share one handler, so either tap opens the same shop
            // page.
            btGoShop.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = (int) itemView.getTag();
            String url = getDataList().get(pos).shop_url;
            Intent intent = null;
            // A null or empty shop_url is replaced by a fixed fallback address, and a toast tells
            // the user that no link was found, so a page still opens.
            if (url == null || url.length() <= 0) {
                url = "http://www.qq.com/";
                ToastSet.showText(mActivity, "获取不到链接");
            }
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            intent = new Intent(mActivity, WebActivity.class);
            intent.putExtra("Web_url", url);
            intent.putExtra("title", getDataList().get(pos).shop_name);
            mActivity.startActivity(intent);
        }

        public void updateDisplay() {
            int pos = (int) itemView.getTag();
            DisAgencyItem1 disAgencyItem1 = getDataList().get(pos);
            if (disAgencyItem1 != null) {
                String orderStatus = disAgencyItem1.status;
                //设置头像
                if (disAgencyItem1.portrait_img != null) {
                    // The image address is the fixed host followed by the url, filename and ext
                    // parts joined with no separators; for example, url "/img/", filename "a" and
                    // ext ".jpg" give the host plus "/img/a.jpg".
                    String imaurl = "http://api.shop.example" + disAgencyItem1.portrait_img.url + disAgencyItem1.portrait_img.filename
                            + disAgencyItem1.portrait_img.ext;
                    // The ImageView's tag holds the last address it loaded, so a recycled row
                    // rebound to the same portrait skips loading it again.
                    String urlOld = (String) ivHead.getTag();
                    if (imaurl != null && !imaurl.equals(urlOld)) {
                        ImageLoaderUtil.loadBitmap(imaurl, ivHead);
                        ivHead.setTag(imaurl);
                    }
                } else {
                    // Clearing the tag as well as the bitmap means the next item that has a
                    // portrait always triggers a fresh load.
                    ivHead.setImageBitmap(null);
                    ivHead.setTag(null);
                }
                btShopName.setText(disAgencyItem1.shop_name);
                tvShopPhone.setText(disAgencyItem1.shop_phone);
                tvState.setText(orderStatus);
            }
        }
    }
}
