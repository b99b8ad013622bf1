/*
 * Shows a full-screen dimmed sheet that offers to share one product, and the share row opens the
 * share screen with that product's fields. The product and activity are stored before init runs.
 * init inflates the layout, applies an icon font and routes clicks from the backdrop, the share
 * row and the cancel row into onClick. Every click that reaches onClick dismisses the popup,
 * whether or not a share was started.
 */
package com.v2.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.mystore.shareActivity;
import com.v2.analysis.GoodsList1Item;
import com.valteren.mystore.R;

/**
 * 商品管理分享
 */

public class GoodsManagerSharePopupwindow extends PopupWindow implements View.OnClickListener {
    private View conentView;


    private ConfirmPopupwindowListener mListener;

    private Activity mActivity;
    private GoodsList1Item mData;

    public GoodsManagerSharePopupwindow(Activity context, GoodsList1Item data) {
        super(context);
        this.mActivity = context;
        this.mData = data;
        init(context);
    }

    private void init(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.v2_goods_manager_share_popupwindow, null);

        setContentView(conentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x70000000));
        setAnimationStyle(R.style.AnimationPopupwindowAlpha);
        setClippingEnabled(false);

        TextView help_icon = (TextView) conentView.findViewById(R.id.help_icon);
        TextView next_icon2 = (TextView) conentView.findViewById(R.id.next_icon2);
        TextView share = (TextView) conentView.findViewById(R.id.share);
        // Loads the font from app assets each time the popup is built; the three text views then
        // draw their text as glyphs from it.
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont/iconfont.ttf");
        help_icon.setTypeface(iconfont);
        next_icon2.setTypeface(iconfont);
        share.setTypeface(iconfont);

        conentView.setOnClickListener(this);
        conentView.findViewById(R.id.share_layout).setOnClickListener(this);
        // The cancel row has no case in onClick, so it only falls through to dismiss.
        conentView.findViewById(R.id.cancel_layout).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_layout:
                // With no product or no activity, nothing is launched, and the popup still closes
                // below.
                if (mData != null && mActivity != null) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, shareActivity.class);
                    intent.putExtra("title", "我的商店");
                    intent.putExtra("productName", mData.itemName);
                    intent.putExtra("img", mData.itemPortrait);
                    // Price and id go out as strings through String.valueOf, so the receiver must
                    // read them with getStringExtra; for example, an id of 42 arrives as "42".
                    intent.putExtra("price", String.valueOf(mData.itemPrice));
                    intent.putExtra("id", String.valueOf(mData.id));
                    intent.putExtra("itemUrl", mData.itemUrl);
                    mActivity.startActivity(intent);
                }
                break;
        }
        dismiss();
    }

    public void setConfirmPopupwindowListener(ConfirmPopupwindowListener listener) {
        this.mListener = listener;
    }

    public interface ConfirmPopupwindowListener {
        void left();

        void right();

    }
}
