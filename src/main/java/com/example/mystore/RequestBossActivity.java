/*
 * Lets a user apply to open a shop by collecting a WeChat id, a service phone number and license
 * pictures, then uploading them as one multipart request. The pictures live in static lists on
 * RuntBimp. drrCover holds the chosen paths. The adapter's loading thread turns each path,
 * starting at index maxCover, into a bitmap in bmpCover and a saved file in filsCover, then
 * advances maxCover. The grid shows bmpCover plus one trailing add cell, and returning from the
 * album or photo screen reloads it. On a successful submit the shared lists are cleared and
 * maxCover is reset.
 */
package com.example.mystore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.dialog.RuntCustomProgressDialog;
import com.example.testpic.RuntBimp;
import com.example.testpic.RuntFileUtils;
import com.example.testpic.RuntPhotoActivity;
import com.example.testpic.RuntTestPicActivity;
import com.example.tool.RuntHTTPApi;
import com.example.tool.RuntToolBitmap;
import com.example.utils.GzwParse;
import com.example.utils.GzwUtils;
import com.valteren.mystore.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**申请开通掌柜
 */
public class RequestBossActivity extends BaseActivity {
	private GridView supplier_layout;
	private Button sup_but;
	private EditText sup_WeChat, sup_phone;
	private String weixin, phone;
	private List<File> imgList;

	private GzwGridAdapter gridAdapter;

	/**
	 * Both request codes lead to the same reload in onActivityResult, so they only tell the two
	 * launches apart.
	 */
	private final int RESULT_PHOTO_COVER = 105;
	private final int RESULT_ALBUM_COVER = 106;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gzw_supplier);
		setTitleBar(100);

		imgList = new ArrayList<File>();

		// 控件的初始化
		supplier_layout = (GridView) findViewById(R.id.supplier_layout);
		sup_but = (Button) findViewById(R.id.sup_but);
		sup_phone = (EditText) findViewById(R.id.sup_phone);
		sup_WeChat = (EditText) findViewById(R.id.sup_WeChat);

		supplier_layout.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridAdapter = new GzwGridAdapter(RequestBossActivity.this);
		supplier_layout.setAdapter(gridAdapter);
		gridAdapter.update();
		supplier_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// getCount is bmpCover.size() + 1, so this position is the trailing add cell. With
				// 2 pictures, positions 0 and 1 are pictures and position 2 opens the album.
				if (arg2 == RuntBimp.bmpCover.size()) {
					Intent intent = new Intent(mContext,
							RuntTestPicActivity.class);
					intent.putExtra("title", "相册");
					intent.putExtra("isCover", true);
					startActivityForResult(intent, RESULT_ALBUM_COVER);
				} else {
					Intent intent = new Intent(mContext, RuntPhotoActivity.class);
					// The tapped grid index goes to the photo screen as "ID", and it matches the
					// bitmap's index in bmpCover.
					intent.putExtra("ID", arg2);
					intent.putExtra("isCover", true);
					startActivityForResult(intent, RESULT_PHOTO_COVER);
				}
			}
		});

		sup_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = sup_phone.getText().toString();
				weixin = sup_WeChat.getText().toString();
				// Needs at least one chosen path before the text fields are checked, so an empty
				// picture list gets its own message.
				if (RuntBimp.drrCover.size() != 0) {
					if (phone.equals("") || weixin.equals("") || phone == null
							|| weixin == null) {
						Toast.makeText(mContext, "您可能忘记输入某一项", Toast.LENGTH_SHORT).show();
					} else {
						final Map<String, Object> params = new HashMap<String, Object>();
						params.put("token", GzwUtils.getToken(mContext));
						params.put("weChat", weixin);
						params.put("shopServicePhone", phone);
						// The saved files from filsCover are sent under the array key
						// licenseImage[].
						params.put("licenseImage[]",RuntBimp.filsCover);
						imgList = RuntBimp.filsCover;
						final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(
								mContext);
						dialog.setMessage("正在申请中···");
						dialog.show();
						// The upload runs on a worker thread so the blocking network call stays
						// off the UI thread.
						new Thread() {
							public void run() {
								Map<String, Object> isSup_data = RuntHTTPApi
										.toReApiMultiUpload(
												"g=AppInterface&m=supply&a=applyForSupply1",
												params);
								Log.i("isSup_data文件数据", String.valueOf(isSup_data));
								// Toast and the dialog calls need a Looper on the calling thread,
								// so one is prepared here on this worker thread; Looper.loop()
								// below delivers those messages, then ends, as it is quit first.
								Looper.prepare();
								// A null response is treated as a network failure. Otherwise the
								// map's string form is what gets parsed.
								if (isSup_data != null
										&& !isSup_data.equals("")) {
									dialog.dismiss();
									List<Map<String, Object>> datas = GzwParse
											.isSupParse(isSup_data.toString());
									// Only the first parsed map is read. A result of 1 means
									// success and shows status; any other value shows msg.
									int result1 = (Integer) datas.get(0).get(
											"result");
									String status = (String) datas.get(0).get(
											"status");
									String msg = (String) datas.get(0).get(
											"msg");
									Log.i("status", status);
									Log.i("msg", msg);
									Log.i("result", String.valueOf(result1));
									if (result1 == 1) {
										// 申请成功
										// 马上移除当前activity
										finish();
										// 弹出申请成功提示
										Toast.makeText(mContext, status, Toast.LENGTH_SHORT).show();
										// The lists are static, so without this clear and the
										// reset of maxCover to 0, the next visit would show and
										// resend these pictures.
										RuntBimp.filsCover.clear();
										RuntBimp.filsImgs.clear();
										RuntBimp.bmpCover.clear();
										RuntBimp.drrCover.clear();
										RuntBimp.maxCover = 0;
																				
									} else {
										Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									dialog.dismiss();
									// 请检查网络连接···
									Toast.makeText(mContext, "请检查网络连接···", Toast.LENGTH_SHORT)
											.show();
								}
								Looper.myLooper().quitSafely();
								Looper.loop();
							}

						}.start();

					}
				} else {
					Toast.makeText(mContext, "至少上传一张图片", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("METHOD", String.format("requestCode%s, resultCode%s, data%s",
				requestCode, resultCode, data));
		// resultCode is not checked, so the grid reloads even when the user backs out. The reload
		// is cheap when nothing changed, because the loop exits at once.
		switch (requestCode) {
		case RESULT_PHOTO_COVER:
			gridAdapter.update();
			break;
		case RESULT_ALBUM_COVER:
			gridAdapter.update();
			break;
		}
	}

	class GzwGridAdapter extends BaseAdapter {
		/**
		 * Starts at -1, meaning nothing is selected. It is changed and read only through the two
		 * accessors below.
		 */
		private int selectedPosition = -1;
		private LayoutInflater inflater;
		
		/**
		 * The loading thread sends what = 1 after each new picture and once at the end, and each
		 * message redraws the grid on this handler's thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					gridAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
			
		};

		public void update() {
			loading();
		}

		public GzwGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		private boolean shape;
		 
		public boolean isShape() {
			return shape;
		}
		 
		public void setShape(boolean shape) {
			this.shape = shape;
		}

		/**
		 * The extra cell is the add button that follows the pictures.
		 */
		public int getCount() {
			return (RuntBimp.bmpCover.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * GridView Item设置
		 */
		@SuppressLint({ "HandlerLeak", "NewApi" })
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are recycled through the ViewHolder tag, so each branch below must set the
			// background again.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 通过设置标记位来控制+号的显示与隐藏
					if (position == RuntBimp.bmpCover.size()) {
						 holder.image.setBackground(getResources().getDrawable(R.drawable.runt_img_add));
						 Log.i("Runt", "position:" + position+ " RuntBimp.bmpCover.size:" + RuntBimp.bmpCover.size()+" true" );
						// When five pictures are shown, the add cell sits at position 5 and is
						// hidden, so no more can be added from the grid.
						if (position == 5) {
							holder.image.setVisibility(View.GONE);
						}
					} else {
				        // Each bitmap is cropped to a centred square of size 100 and then given
				        // round corners before it is shown.
				        holder.image.setBackground(new BitmapDrawable(RuntToolBitmap.toRoundCorner(RuntToolBitmap.centerSquareScaleBitmap(RuntBimp.bmpCover.get(position),100))));
						Log.i("Runt", "position:" + position+ " RuntBimp.bmpCover.size:" + RuntBimp.bmpCover.size());
					}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Each pass handles the path at index maxCover until maxCover equals drrCover.size(). For
		 * example, with 3 paths and maxCover at 1, indices 1 and 2 are loaded, maxCover becomes 3,
		 * and then the final message is sent.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						// Once every chosen path has a bitmap, one more redraw is posted and the
						// thread ends.
						if (RuntBimp.maxCover == RuntBimp.drrCover.size()) {							
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								String path = RuntBimp.drrCover.get(RuntBimp.maxCover);
								System.out.println(path);
								Bitmap bm = RuntBimp.revitionImageSize(path);
								RuntBimp.bmpCover.add(bm);
								// Takes the text between the last '/' and the last '.', so
								// "/sdcard/a/img01.jpg" gives "img01" as the saved file's name.
								String newStr = path.substring(
										path.lastIndexOf("/") + 1,
										path.lastIndexOf("."));
								File tempf = RuntFileUtils.saveBitmap(bm,"" + newStr);
								Log.i("Runt", "tempf:" + tempf);
								RuntBimp.filsCover.add(RuntFileUtils.saveBitmap(bm, ""+ newStr));
								// maxCover moves forward only after both lists grow, which keeps
								// index i of bmpCover, filsCover and drrCover on the same picture.
								RuntBimp.maxCover++;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} catch (IOException e) {
								e.printStackTrace();
								// A path that is no picture is left out, so the loop goes on to the next.
								RuntBimp.drrCover.remove(RuntBimp.maxCover);
							}
						}
					}
				}
			}).start();
		}
	}
}
