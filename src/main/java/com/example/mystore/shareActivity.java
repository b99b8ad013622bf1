/*
 * Shows a product's name, price and image from intent extras, lets the user type a note, and
 * shares the product through the Umeng social library. Tapping okBtn stores the image and note in
 * fields and opens a dialog at the bottom of the screen with four platform rows. Each row sends
 * its click to onClick, which builds a ShareAction for QQ, QZONE, WEIXIN or WEIXIN_CIRCLE from
 * those fields and the item URL. Results from any platform go to the one shared umShareListener,
 * which reports them with a toast. onCreate also installs a progress dialog into the library's
 * static Config.dialog.
 */
package com.example.mystore;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dialog.RuntCustomProgressDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;
import com.valteren.mystore.R;

public class shareActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.edt_suggest)
    private EditText edt_suggest;
    @ViewInject(R.id.product_name)
    private TextView product_name;
    @ViewInject(R.id.img)
    private ImageView img;
    @ViewInject(R.id.price)
    private TextView price;
    private String productName;
    private String productPrice;
    /**
     * The same image URL feeds both the on-screen ImageView and the UMImage attached to every
     * share.
     */
    private String productImg;

    @ViewInject(R.id.back)
    private TextView back;
    private Typeface iconfont;
    /**
     * Sent as the target link of each share, whichever platform is chosen.
     */
    private String itemUrl;
    /**
     * Filled in share from the note field, then reused by all four platform cases.
     */
    private String content;
    private UMImage image;
    private BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.myshare);
        ViewUtils.inject(this);
        // Loads productImg into img asynchronously, using the application context.
        bitmapUtils=new BitmapUtils(getApplicationContext());
        iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
        back.setTypeface(iconfont);
        productName = getIntent().getStringExtra("productName");
        productPrice = getIntent().getStringExtra("price");
        productImg = getIntent().getStringExtra("img");
        itemUrl = getIntent().getStringExtra("itemUrl");
        // The name and price are shown with fixed label prefixes and a currency sign.
        product_name.setText("商品:" + productName);
        price.setText("价格：￥" + productPrice);
        bitmapUtils.display(img,productImg);
        // The back key can cancel this dialog, but a touch outside cannot. Placing it in the
        // static Config.dialog gives the share library a dialog to use while sharing.
        RuntCustomProgressDialog mProgressDialog = new RuntCustomProgressDialog(this);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("分享中...");
        Config.dialog = mProgressDialog;
    }

    @OnClick(R.id.back_layout)
    public void back_layout(View v) {
        finish();
    }

    /**
     * Inflates a fresh layout and builds a new Dialog on each call, so nothing from an earlier
     * dialog is reused.
     */
    public void shareDialog() {
        View v = getLayoutInflater().inflate(R.layout.share_dialog_um, null);
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // Bottom gravity, together with the full width set further down, makes the dialog appear
        // as a sheet along the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        TextView qq = (TextView) v.findViewById(R.id.qq_icon);
        RelativeLayout qqlayout = (RelativeLayout) v.findViewById(R.id.qqLayout);
        RelativeLayout qqSpacelayout = (RelativeLayout) v.findViewById(R.id.qqSpaceLayout);
        RelativeLayout weixinLayout = (RelativeLayout) v.findViewById(R.id.weixinLayout);
        RelativeLayout circleLayout = (RelativeLayout) v.findViewById(R.id.circleLayout);
        // The id must exist in share_dialog_um, otherwise
        // close is null.
        LinearLayout close = (LinearLayout) v.findViewById(R.id.bottom);
        TextView qq_space_icon = (TextView) v.findViewById(R.id.qq_space_icon);
        TextView weixin_icon = (TextView) v.findViewById(R.id.weixin_icon);
        TextView weixin_circle_icon = (TextView) v.findViewById(R.id.weixin_circle_icon);
        qq.setTypeface(iconfont);
        qq_space_icon.setTypeface(iconfont);
        weixin_icon.setTypeface(iconfont);
        weixin_circle_icon.setTypeface(iconfont);
        // The close row only dismisses the dialog and never starts a share.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // All four rows share the activity as their listener, so onClick tells them apart by view
        // id.
        qqlayout.setOnClickListener(shareActivity.this);
        qqSpacelayout.setOnClickListener(shareActivity.this);
        weixinLayout.setOnClickListener(shareActivity.this);
        circleLayout.setOnClickListener(shareActivity.this);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // y is set to the full display height from the default display, and the width is set to
        // span the screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // A tap outside the sheet also closes it without sharing.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @OnClick(R.id.okBtn)
    public void share(View v) {
        // The image and note are captured at the moment of the tap, so an edit made after the
        // dialog opens is not shared.
        image = new UMImage(this, productImg);
        content = edt_suggest.getText().toString();
        // Only an exactly empty note is replaced with the placeholder text; a note of spaces is
        // sent as typed.
        if (content.equals("")) {
            content = "无";
        }
        shareDialog();
    }

    @Override
    public void onClick(View v) {
        // Only these four row ids do anything here; each case differs only in the SHARE_MEDIA
        // platform it sets.
        switch (v.getId()) {
            case R.id.qqLayout:
                new ShareAction(shareActivity.this).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .withTitle(productName)
                        .withText(content)
                        .withMedia(image)
                        .withTargetUrl(itemUrl)
                        .share();
                break;
            case R.id.qqSpaceLayout:
                new ShareAction(shareActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener)
                        .withText(content)
                        .withTitle(productName)
                        .withMedia(image)
                        .withTargetUrl(itemUrl)
                        .share();
                break;
            case R.id.weixinLayout:
                new ShareAction(shareActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .withText(content)
                        .withTitle(productName)
                        .withMedia(image)
                        .withTargetUrl(itemUrl)
                        .share();
                break;
            case R.id.circleLayout:
                new ShareAction(shareActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .withText(content)
                        .withTitle(productName)
                        .withMedia(image)
                        .withTargetUrl(itemUrl)
                        .share();
                break;
        }
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            // The platform is matched by enum name: WEIXIN_FAVORITE gets a "saved" message, and
            // every other platform gets a "shared" message.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(shareActivity.this, platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(shareActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The toast names the platform that failed; the Throwable is not shown.
            Toast.makeText(shareActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A share the user cancels also gets a toast naming the platform.
            Toast.makeText(shareActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
