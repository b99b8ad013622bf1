/*
 * Shows DisAgencyItem1 records in a RecyclerView, one row each with portrait, shop name, phone,
 * status, creation time and four action buttons. onBindViewHolder tags each row view with its
 * position, and the holder reads that tag back both to index the base adapter's data list and to
 * report clicks. Clicks become agree or refuse calls, carrying that position, on the callback
 * given to the constructor. Which buttons show depends on the record's status string.
 */
package com.v2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.v2.analysis.DisAgencyItem1;
import com.v2.utils.ImageLoaderUtil;
import com.v2.utils.Util;
import com.valteren.mystore.R;

public class ImBossAdapter2 extends ListBaseAdapter<DisAgencyItem1> {

    private LayoutInflater mInflater;
    public boolean isSelectorMode = false;
    /**
     * May be null, in which case every button click does nothing.
     */
    private ImBossAdapter2CallBack mCallBack;

    /**
     * pos is the index into the adapter's data list as of the row's latest bind.
     */
    public interface ImBossAdapter2CallBack {
        void agree(int pos);

        void refuse(int pos);
    }

    public ImBossAdapter2(Context mContext, ImBossAdapter2CallBack callBack) {
        this.mCallBack = callBack;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(mInflater.inflate(R.layout.v2_fragment_imboss_item2, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tag must be set before updateDisplay, which reads it. onClick reads it too, so a
        // click reports the position from the latest bind.
        holder.itemView.setTag(position);
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).updateDisplay();
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivHead;
        private TextView tvShopPhone;
        private TextView tvState;
        private TextView tvCreateTime;
        private Button btShopName;
        private TextView tvShopName;
        private Button btAgree, btRefuse, btCancel, btRegain;

        public ItemHolder(View view) {
            super(view);
            ivHead = (ImageView) view.findViewById(R.id.dis_item_img);
            tvShopPhone = (TextView) view.findViewById(R.id.dis_item_phone);
            tvState = (TextView) view.findViewById(R.id.dis_item_state);
            tvCreateTime = (TextView) view.findViewById(R.id.dis_item_time);
            btShopName = (Button) view.findViewById(R.id.dis_item_name);
            btAgree = (Button) view.findViewById(R.id.blue_ty);
            btRefuse = (Button) view.findViewById(R.id.red_ju);
            btCancel = (Button) view.findViewById(R.id.red_qx);
            btRegain = (Button) view.findViewById(R.id.blue_hf);

            // One listener serves all four buttons, and onClick tells them apart by view id.
            btAgree.setOnClickListener(this);
            btRefuse.setOnClickListener(this);
            btCancel.setOnClickListener(this);
            btRegain.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int pos = (int) itemView.getTag();
            // The cancel button (red_qx) reports refuse and the regain button (blue_hf) reports
            // agree, so the callback only ever sees these two actions.
            switch (view.getId()) {
                case R.id.red_ju:
                    if (mCallBack != null) {
                        mCallBack.refuse(pos);
                    }
                    break;
                case R.id.red_qx:
                    if (mCallBack != null) {
                        mCallBack.refuse(pos);
                    }
                    break;
                case R.id.blue_hf:
                    if (mCallBack != null) {
                        mCallBack.agree(pos);
                    }
                    break;
                case R.id.blue_ty:
                    if (mCallBack != null) {
                        mCallBack.agree(pos);
                    }
                    break;
            }
        }

        public void updateDisplay() {
            int pos = (int) itemView.getTag();
            // A null element takes the else branch, which hides all four buttons but leaves the
            // text views and the image as they were.
            DisAgencyItem1 model = getDataList().get(pos);
            if (model != null) {
                String status = model.status;
                // A null or empty status skips the button changes, as does any value other than
                // the three below, so the buttons keep the visibility the recycled holder last
                // had.
                if (status != null && !status.equals("")) {
                    // "审批通过" shows only cancel, "未审批通过" shows only regain, and "申请中" shows agree
                    // and refuse together.
                    if (status.equals("审批通过")) {
                        btAgree.setVisibility(View.GONE);
                        btRefuse.setVisibility(View.GONE);
                        btRegain.setVisibility(View.GONE);
                        btCancel.setVisibility(View.VISIBLE);
                    } else if (status.equals("未审批通过")) {
                        btAgree.setVisibility(View.GONE);
                        btRefuse.setVisibility(View.GONE);
                        btRegain.setVisibility(View.VISIBLE);
                        btCancel.setVisibility(View.GONE);
                    } else if (status.equals("申请中")) {
                        btAgree.setVisibility(View.VISIBLE);
                        btRefuse.setVisibility(View.VISIBLE);
                        btRegain.setVisibility(View.GONE);
                        btCancel.setVisibility(View.GONE);
                    }
                }

                // The parts are appended to a fixed host prefix with no separator added; for
                // example url "/img/", filename "a" and ext ".png" give prefix + "/img/a.png".
                // Without portrait_img, the ImageView keeps its previous image.
                if (model.portrait_img != null) {
                    DisAgencyItem1.PortraitImg img = model.portrait_img;
                    String url = "http://api.store.example" + img.url + img.filename + img.ext;
                    ImageLoaderUtil.loadBitmap(url, ivHead);
                }

                btShopName.setText(model.shop_name);

                // If create_time is null or not a whole number, Long.valueOf throws. The catch
                // prints the trace and time stays 0.
                long time = 0;
                try {
                    time = Long.valueOf(model.create_time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For example, create_time "120" is passed to Util.stringTime as "120000".
                tvCreateTime.setText(Util.stringTime(String.valueOf(time * 1000)));
                tvShopPhone.setText(model.shop_phone);
                tvState.setText(status);
            } else {
                btAgree.setVisibility(View.GONE);
                btRefuse.setVisibility(View.GONE);
                btRegain.setVisibility(View.GONE);
                btCancel.setVisibility(View.GONE);
            }
        }
    }
}
