/*
 * Binds GoodsList1Item entries into product-management rows that show an image, a distribution
 * badge, code, name, price, sales, stock and sale state, with edit, shelve/unshelve, copy, delete
 * and share buttons. Each button click goes to the AdapterCallBack given at construction, together
 * with the item and, for shelve toggling and delete, its position. A tap anywhere else on the row
 * opens the item's page in WebActivity. onBindViewHolder tags the row with its position before
 * updateDisplay, and both the display code and the click code look the item up in getDataList()
 * through that tag.
 */
package com.v2.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.v2.analysis.GoodsList1Item;
import com.v2.ui.GoodsMangerActivity;
import com.v2.ui.WebActivity;
import com.v2.utils.ImageLoaderUtil;
import com.valteren.mystore.R;

public class GoodsMangerAdapter extends ListBaseAdapter<GoodsList1Item> {
    private GoodsMangerActivity mActivity;
    private LayoutInflater mInflater;

    /**
     * May be null; every button case checks it first, so without a callback those buttons do
     * nothing.
     */
    private AdapterCallBack mCallBack;

    public GoodsMangerAdapter(GoodsMangerActivity activity, AdapterCallBack callBack) {
        this.mActivity = activity;
        this.mCallBack = callBack;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ItemHolder(mInflater.inflate(R.layout.v2_goods_manager_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // updateDisplay and onClick both depend on this tag being set first.
        viewHolder.itemView.setTag(position);
        if (viewHolder instanceof ItemHolder) {
            ((ItemHolder) viewHolder).updateDisplay();
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivGoods;
        private ImageView ivDis;
        private TextView tvGoodCode;
        private TextView tvGoodsName;
        private TextView tvGoodsPrice;
        private TextView tvSales;
        private TextView tvRepertory;
        private TextView tvState;
        private TextView tvStateIcon;
        private TextView tvStateIconText;

        public ItemHolder(View itemView) {
            super(itemView);
            ivGoods = (ImageView) itemView.findViewById(R.id.img_goods);
            ivDis = (ImageView) itemView.findViewById(R.id.img_dis);
            tvGoodCode = (TextView) itemView.findViewById(R.id.txt_goods_code);
            tvGoodsName = (TextView) itemView.findViewById(R.id.txt_goods_name);
            tvGoodsPrice = (TextView) itemView.findViewById(R.id.txt_goods_price);
            tvSales = (TextView) itemView.findViewById(R.id.txt_sales);
            tvRepertory = (TextView) itemView.findViewById(R.id.txt_repertory);
            tvState = (TextView) itemView.findViewById(R.id.txt_state);
            tvStateIcon = (TextView) itemView.findViewById(R.id.state_icon);
            tvStateIconText = (TextView) itemView.findViewById(R.id.state_icon_tv);

            // The icon font is loaded from assets each time a holder is created. It is applied
            // below to the icon TextViews, so their text renders as glyphs from that font.
            Typeface iconfont = Typeface.createFromAsset(mActivity.getResources().getAssets(), "iconfont/iconfont.ttf");

            // The row and all five buttons share this listener, and onClick tells them apart by
            // view id.
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.btn_edit).setOnClickListener(this);
            itemView.findViewById(R.id.btn_up_or_down_goods).setOnClickListener(this);
            itemView.findViewById(R.id.btn_copy).setOnClickListener(this);
            itemView.findViewById(R.id.btn_delete).setOnClickListener(this);
            itemView.findViewById(R.id.btn_share).setOnClickListener(this);

            ((TextView) itemView.findViewById(R.id.edit_icon)).setTypeface(iconfont);
            ((TextView) itemView.findViewById(R.id.state_icon)).setTypeface(iconfont);
            ((TextView) itemView.findViewById(R.id.copy_icon)).setTypeface(iconfont);
            ((TextView) itemView.findViewById(R.id.del_icon)).setTypeface(iconfont);
            ((TextView) itemView.findViewById(R.id.share_icon)).setTypeface(iconfont);

        }

        @Override
        public void onClick(View v) {
            int pos = (int) itemView.getTag();
            Intent intent = null;
            // Button ids dispatch to the callback; any other id, in practice the row itself, falls
            // through to the default case.
            switch (v.getId()) {
                case R.id.btn_edit:
                    if (mCallBack != null)
                        mCallBack.editGoods(getDataList().get(pos));
                    break;

                case R.id.btn_up_or_down_goods:
                    if (mCallBack != null)
                        mCallBack.upOrDownDoods(getDataList().get(pos), pos);
                    break;
                case R.id.btn_copy:
                    if (mCallBack != null)
                        mCallBack.copyDoodsUrl(getDataList().get(pos));
                    break;
                case R.id.btn_delete:
                    if (mCallBack != null)
                        mCallBack.deleteDoods(getDataList().get(pos), pos);
                    break;
                case R.id.btn_share:
                    if (mCallBack != null)
                        mCallBack.shareDoods(getDataList().get(pos));
                    break;
                default:
                    String url = getDataList().get(pos).itemUrl;
                    intent = new Intent();
                    if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    intent.setClass(mActivity, WebActivity.class);
                    intent.putExtra("Web_url", url);
                    intent.putExtra("title", mActivity.getString(R.string.title_product_detail));
                    mActivity.startActivity(intent);
                    break;
            }
        }

        public void updateDisplay() {
            int pos = (int) itemView.getTag();
            GoodsList1Item goodsList1Item = getDataList().get(pos);
            if (goodsList1Item != null) {
                //加载图片
                if (goodsList1Item.itemPortrait != null) {
                    String urlOld = (String) ivGoods.getTag();
                    // The image tag remembers the last loaded address, so rebinding a recycled row
                    // to the same picture skips the reload.
                    if (urlOld == null || !goodsList1Item.itemPortrait.equals(urlOld)) {
                        ImageLoaderUtil.loadBitmap(goodsList1Item.itemPortrait, ivGoods);
                        ivGoods.setTag(goodsList1Item.itemPortrait);
                    }
                } else {
                    ivGoods.setImageBitmap(null);
                    ivGoods.setTag(null);
                }
                //是否为分销商品
                if (goodsList1Item.isSupply) {
                    ivDis.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE, unlike GONE, keeps the badge's space, so the row layout does not
                    // shift between distribution goods and ordinary goods.
                    ivDis.setVisibility(View.INVISIBLE);
                }

                tvGoodCode.setText(goodsList1Item.itemNo);
                tvGoodsName.setText(goodsList1Item.itemName);
                // The price is shown as a yuan sign followed by the value's string form.
                tvGoodsPrice.setText("￥" + goodsList1Item.itemPrice);
                tvSales.setText(String.valueOf(goodsList1Item.itemSaleNum));
                tvRepertory.setText(String.valueOf(goodsList1Item.itemStore));

                //是否在售
                if (goodsList1Item.isOnSale) {
                    tvState.setText("销售中");
                    // 0xffff0000 is opaque red in ARGB.
                    tvState.setTextColor(0xffff0000);
                    tvStateIcon.setText(R.string.xiajia);
                    tvStateIconText.setText("下架");
                } else {
                    tvState.setText("未上架");
                    tvState.setTextColor(ContextCompat.getColor(mActivity, R.color.sys_font_color_deep));
                    tvStateIcon.setText(R.string.shangjia);
                    tvStateIconText.setText("上架");
                }
            } else {
                //清空显示
                ivGoods.setImageBitmap(null);
                // Together with the image above, these lines blank the code, name, price, sales
                // and stock and hide the badge, so a recycled row keeps none of its previous
                // item's values there.
                tvGoodCode.setText(null);
                tvGoodsName.setText(null);
                tvGoodsPrice.setText(null);
                tvSales.setText(null);
                tvRepertory.setText(null);
                ivDis.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Receives the row actions; deleteDoods and upOrDownDoods also get the adapter position of the
     * row that was tapped.
     */
    public interface AdapterCallBack {
        void editGoods(GoodsList1Item goodsList1Item);

        void copyDoodsUrl(GoodsList1Item goodsList1Item);

        void deleteDoods(GoodsList1Item goodsList1Item, int pos);

        void shareDoods(GoodsList1Item goodsList1Item);

        void upOrDownDoods(GoodsList1Item goodsList1Item, int pos);
    }
}
