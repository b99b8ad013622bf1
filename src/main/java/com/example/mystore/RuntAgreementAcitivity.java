/*
 * Shows the escrow-trading terms and a toggle button that switches the shop's escrow setting on
 * the server. onCreate takes the shop nickname, service phone and notice from the MapOrderSer in
 * the "params" extra, and the current state from the "flag" extra. A tap sends those values back
 * with token, uid and an assure value to updateInfo. updateInfo posts them on a worker thread,
 * stores the new state and inverts flag on success, then messages handler, which redraws the
 * toggle through setColor. The click listener, the worker thread and setColor all share flag and
 * type.
 */
package com.example.mystore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.entity.MapOrderSer;
import com.example.tool.RuntHTTPApi;
import com.example.tool.SharedPreferencesUtil;
import com.v2.utils.ToastSet;
import com.valteren.mystore.R;

import java.util.HashMap;
import java.util.Map;

public class RuntAgreementAcitivity extends BaseActivity {
	private TextView txtContent;
	private TextView txtType;
	private ImageView imgBtn;
	private String shop_name;
	private String phone;
	private String notice;
	private Bundle bundle;
	private MapOrderSer map;
	private Map<String,String> params;
	/**
	 * When true, setColor shows the turn_on drawable and the danbao_stred text; each successful
	 * update inverts it.
	 */
	private boolean flag;
	/**
	 * Holds the assure value of the last tap, 1 or 2, so the worker thread knows which state to
	 * store.
	 */
	int type=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.runt_agreement_layout);
		setTitleBar(100);
		
		params=new HashMap<String, String>();
		bundle=this.getIntent().getExtras();
		// The extras must carry a MapOrderSer under "params"; no check is made, so missing extras
		// throw here.
		map=(MapOrderSer) bundle.get("params");
		// These three values are sent back unchanged in every update request.
		shop_name=map.getMap().get("data[shop_nickname]");
		phone=map.getMap().get("data[shop_service_phone]");
		notice=map.getMap().get("data[inform]");
		txtContent=(TextView) findViewById(R.id.txt_content);
		txtType=(TextView) findViewById(R.id.txt_agreement_type);
		imgBtn=(ImageView) findViewById(R.id.img_btn);
		flag=this.getIntent().getBooleanExtra("flag", false);
		// Draws the starting toggle state from the "flag" extra before any request is made.
		setColor();
		txtContent.setText("1、担保交易是替买卖双方暂时保管货款的安全交易服务，不对交易商品的品质、质量或服务等负责；\n\n"+
							"2、示例商城不对卖方发布的商品信息做任何保证或承诺，包括但不限于商品来源的合法性、商品权利瑕疵、商品质量瑕疵、卖家对商品描述的真实性等问题；\n\n"+
							"3、示例商城不负责审核卖方发布的商品信息中的图片、文字、Logo等是否基于合法权益，如该类信息涉及侵犯第三方知识产权等相关权益，示例商城不承担任何责任；\n\n"+
							"4、示例商城为买卖双方提供的担保交易，仅为确保买方能够确实收到交易中约定的商品，而不对商品质量、品质、真实性等负责。任何与商品质量、品质以及其他有关的交易纠纷，请买卖双方自行协商解决；\n\n"+
							"5、买卖双方在担保交易中，均应提供真实有效的联系方式，任意一方提供的联系方式不实或无效，即视为放弃担保交易的保护；\n\n"+
							"6、买卖双方通过担保交易方式达成交易后，交易款将进入卖方账号并处于暂时冻结状态，卖方不可使用或提取。直至买方进行确认收货操作，或在约定的期限内未进行处理，系统自动确认收货后，交易款解除冻结状态，交易款自动结算至卖方示例商城账户\n\n"+
							"7、买方进行确认收货操作后，担保交易服务结束。不再受理买卖双方针对该笔交易的任何纠纷和争议。买方付款后，确认收货之前三个自然日为投诉期限，因该笔交易的任何纠纷和争议买方应在该期限内提出；\n\n"+
							"8、买方未进行确认收货操作的，且在约定的期限内，双方不提出任何争议，则担保交易服务截止。该笔交易不再受到担保交易的保护，不再受理买卖双方针对该笔交易的任何纠纷和争议；\n\n"+
							"9、买方付款后三个自然日内未收到商品的，在与卖方沟通无果的情况下，在付款三个自然日后可向示例商城提出争议，由示例商城帮助买方与卖方进行沟通协调或进行相应的处理；\n\n"+
							"10、至担保交易服务截止前，买方不提出任何争议，则担保交易服务截止时，认定为买方已确认收货并同意付款，交易款自动结算至卖方示例商城账户；\n\n"+
							"11、如买卖双方对收发货的确认发生纠纷，应尽量协商解决。如协商不成，应在担保交易服务截止前向示例商城提出争议；\n\n"+
							"12、双方对交易提出争议后，示例商城有权要求双方出示相关证据，并根据国家相关法规协调双方解决。仍不能解决的，买卖双方可提请仲裁机构或法律解决；\n\n"+
							"13、担保交易约定的期限为：卖方发货后的7个自然日内。卖方发货时间以卖方提供的发货快递单时间为准，无快递单或经买卖双方协商一致现场交易的，则以双方在示例商城确认的交易时间为准。\n\n"
							);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				params.put("data[shop_nickname]", shop_name);
				params.put("data[shop_service_phone]", phone);
				params.put("data[inform]", notice);
				// token and uid are not declared here, so they come from BaseActivity.
				params.put("token", token);
				params.put("id", uid);
				// Example: flag true gives type 1 and assure "1"; on success flag becomes false
				// and the button shows turn_off.
				if(flag){
					type=1;
					params.put("data[assure]", "1");
					updateInfo(params);
				}else{
					type=2;
					params.put("data[assure]", "2");
					updateInfo(params);
				}
				
			}
		});
	}
	private void updateInfo(final Map<String, String> params) {
		if (params == null)
			return;
		showProgressDialog(getResources().getString(R.string.saving_info));
		new Thread() {
			public void run() {
				// This is a network call, so it runs on this worker thread rather than the UI
				// thread.
				Map<String, Object> reMap = RuntHTTPApi.toReApi(
						"g=AppInterface&m=Shop&a=updateShopInfo", params);
				Message msg = new Message();
				msg.what = 1;
				// A result of "1" is success and "-1" goes to mBaseHandler and returns early,
				// skipping the log and the later message; anything else sends what=2.
				if (reMap.get("result") != null
						&& reMap.get("result").toString().equals("1")) {
					if(type==1){
					
						SharedPreferencesUtil.writeState("1", mContext);
						flag=false;
					}else{
					
						SharedPreferencesUtil.writeState("2", mContext);
						flag=true;
					
					}
					// flag is changed before this message is sent, so setColor on the main thread
					// draws the new state.
					handler.sendMessage(msg);
				}
				else if(reMap.get("result")!=null&&reMap.get("result").toString().equals("-1")){
					mBaseHandler.sendEmptyMessage(0x111178);
					return;
				}
				else {
					msg.what = 2;
					handler.sendMessage(msg);
				}
				Log.i("服务器返回信息", reMap.toString());
				mBaseHandler.sendEmptyMessage(0x11113);

			}
		}.start();
	}

	/**
	 * This handler is created during construction on the main thread, so handleMessage can touch
	 * views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				setColor();
				
				break;
			case 2:
				// On failure flag is left unchanged, so setColor redraws the previous state.
				ToastSet.showText(RuntAgreementAcitivity.this, "开通担保交易失败!");
				setColor();
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	public void setColor(){
		if(flag){
			imgBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.turn_on));
			txtType.setText(getResources().getString(R.string.danbao_stred));
		}else{
			imgBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.turn_off));
			txtType.setText(getResources().getString(R.string.danbao_str));
		}
	}

}
