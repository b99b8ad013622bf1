/*
 * Screen for adding a new store item or editing an existing one. It collects a code, name,
 * description, category, top and recommend flags, up to 5 cover pictures and 10 gallery pictures
 * through GalleryFinal, and a list of spec rows. When started with an "edit_goods_id" extra, it
 * hides the form, loads the item, fills the fields and then shows the form. On save, getCheckData
 * validates input and builds the text multipart parts. A worker thread then writes shrunken copies
 * of the pictures into a temp folder and posts OK to mHandler, which calls postUploadGoods to
 * attach the files and send an add or edit request chosen by mId.
 */
package com.v2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.example.base.BaseActivity;
import com.example.dialog.RuntMMAlert;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.v2.Network.Http;
import com.v2.adapter.AddGoodsPicAdapter;
import com.v2.adapter.AddGoodsSpecsAdapter;
import com.v2.analysis.Base2Res;
import com.v2.analysis.ClassifyListData;
import com.v2.analysis.ClassifyListItem1;
import com.v2.analysis.EditGoodsData;
import com.v2.analysis.GoodsDetailSpecs;
import com.v2.utils.PicassoImageLoader;
import com.v2.utils.PicassoPauseOnScrollListener;
import com.v2.utils.ToastSet;
import com.v2.utils.Util;
import com.v2.view.SelectListPopupwindow;
import com.valteren.mystore.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class AddGoodsActivity extends BaseActivity {
	/**
	 * Request codes given to GalleryFinal, so the shared result callback can route picked photos
	 * to the cover list (RESULT1) or the gallery list (RESULT2).
	 */
	private static final int RESULT1 = 101;
	private static final int RESULT2 = 102;
	/**
	 * Message codes for mHandler: OK carries the prepared parts list, and ERROR carries either a
	 * String shown as a toast or null for a generic failure.
	 */
	private static final int OK = 110;
	private static final int ERROR = 120;
	/**
	 * Maximum pictures each adapter accepts: 5 covers and 10 gallery images.
	 */
	private static final int MAX_NUM1 = 5;
	private static final int MAX_NUM2 = 10;

	/**
	 * Subfolder appended to the storage path from Util.getSDCardPath; compressed copies of
	 * pictures are written here before upload, and the folder is deleted in onDestroy.
	 */
	private static final String TEMP_DIR = "/czTemp/";
	private View mParent;
	private RecyclerView rcPicList1;
	private AddGoodsPicAdapter mPicAdapter1;
	private AddGoodsPicAdapter mPicAdapter2;
	private RecyclerView rcPicList2;
	private RecyclerView rcSpecsList;
	private EditText edtGoodsCode;
	private EditText edtGoodName;
	private EditText edtDescribe;
	private TextView tvClassify;
	private ToggleButton togbtTop;
	private ToggleButton togbtRecommend;
	private ImageView ivSaveInStore;
	private ImageView ivUpToStore;
	/**
	 * Labels for the picture-source dialog; in PicOnAlert, index 0 opens the camera and index 1
	 * opens the multi-select gallery.
	 */
	private String[] mPicStrs;
	private AddGoodsSpecsAdapter mSpecsAdapter;
	/**
	 * Paths of files to upload; the worker thread in getCheckData rebuilds these lists, and
	 * postUploadGoods reads them on the main thread after the OK message.
	 */
	private ArrayList<String> mUrlList1 = new ArrayList<>();
	private ArrayList<String> mUrlList2 = new ArrayList<>();
	private ArrayList<ClassifyListItem1> mClassifyList = new ArrayList<>();
	/**
	 * Time the category list was last loaded, in milliseconds; onClick reloads the list once more
	 * than an hour has passed.
	 */
	private long mRefreshTime = 0;
	/**
	 * Id of the item being edited, or -1 when adding; it decides whether "itemId" is sent and
	 * whether edit or add is called.
	 */
	private int mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_add_goods);
		initView();
	}

	private void initView() {
		setTitleBar(100);
		mParent = findViewById(R.id.parent);
		rcPicList1 = ((RecyclerView) findViewById(R.id.rc_pic1_list));
		rcPicList2 = ((RecyclerView) findViewById(R.id.rc_pic2_list));
		rcSpecsList = ((RecyclerView) findViewById(R.id.rc_specs_list));
		edtGoodsCode = ((EditText) findViewById(R.id.edit_good_code));
		edtGoodName = ((EditText) findViewById(R.id.edit_good_name));
		edtDescribe = ((EditText) findViewById(R.id.edit_good_dec));
		tvClassify = ((TextView) findViewById(R.id.txt_type));
		togbtTop = ((ToggleButton) findViewById(R.id.tglloop_good_top));
		togbtRecommend = ((ToggleButton) findViewById(R.id.tglloop_good_recommend));
		ivSaveInStore = ((ImageView) findViewById(R.id.btn_save_in_store));
		ivUpToStore = ((ImageView) findViewById(R.id.btn_up_to_store));

		// The activity handles these clicks itself in onClick, together with the title bar's left
		// button.
		findViewById(R.id.rel_good_type).setOnClickListener(this);
		ivSaveInStore.setOnClickListener(this);
		ivUpToStore.setOnClickListener(this);

		//组件配置---start
		// 配置功能
		FunctionConfig functionConfig = new FunctionConfig.Builder().

				build();
		// 配置主题
		int color = ContextCompat.getColor(this, R.color.application_title_blue);
		// GalleryFinal is initialised globally here, before any picker can open; the app's title
		// color is used for the bar, the checkmarks and the normal button state.
		ThemeConfig themeConfig = new ThemeConfig.Builder().setTitleBarBgColor(color).setCheckSelectedColor(color).
				setFabNornalColor(color).setFabPressedColor(Color.parseColor("#dd5280")).

				build();

		CoreConfig coreConfig = new CoreConfig.Builder(this, new PicassoImageLoader(), themeConfig).
				setFunctionConfig(functionConfig).
				setPauseOnScrollListener(new PicassoPauseOnScrollListener(false, true)).
				setNoAnimcation(true).
				build();
		GalleryFinal.init(coreConfig);
		//组件配置---end

		mPicStrs = getResources().getStringArray(R.array.array_pic);
		rcPicList1.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		// When the adapter's add slot is tapped, it passes num, which PicOnAlert forwards as the
		// multi-select limit for that list.
		mPicAdapter1 = new AddGoodsPicAdapter(this, MAX_NUM1, new AddGoodsPicAdapter.AddGoodsPicAdapterCallBack1() {
			@Override
			public void add(int num) {
				RuntMMAlert.showAlert(AddGoodsActivity.this, "", mPicStrs, null, new PicOnAlert(RESULT1, num));
			}
		});
		rcPicList1.setAdapter(mPicAdapter1);
		rcPicList2.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		mPicAdapter2=new AddGoodsPicAdapter(this, MAX_NUM2, new AddGoodsPicAdapter.AddGoodsPicAdapterCallBack1() {
			@Override
			public void add(int num) {
				RuntMMAlert.showAlert(AddGoodsActivity.this, "", mPicStrs, null, new PicOnAlert(RESULT2, num));
			}
		});
		rcPicList2.setAdapter(mPicAdapter2);
		rcSpecsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

		mSpecsAdapter = new AddGoodsSpecsAdapter(this, rcSpecsList);
		rcSpecsList.setAdapter(mSpecsAdapter);
		// One empty spec row is added so the specs list never starts empty; getGoodsDetail
		// replaces it only when the server returns rows.
		mSpecsAdapter.addAll(new ArrayList<GoodsDetailSpecs>(){{add(new GoodsDetailSpecs());}});

		mId = getIntent().getIntExtra("edit_goods_id", -1);
		// In edit mode the form stays hidden until the details arrive, so blank fields are never
		// shown; if the server returns no data, it stays hidden.
		if (mId != -1) {
			mParent.setVisibility(View.GONE);
			getGoodsDetail(mId);
		} else
			mParent.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On touch down, if Util.isShouldHideInput judges the touch to be away from the focused
		// view, the keyboard is hidden and focus is cleared; the event is always passed on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (Util.isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				v.clearFocus();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		// The left title button matches no case in the switch below, so it only cancels.
		if (v.getId() == R.id.left_btn)
			cancelEdit();
		switch (v.getId()) {
			case R.id.rel_good_type: {
				// Math.abs also covers a clock set backwards. Example: loaded at time t, a click
				// at t+30 min shows the cached list, while a click at t+61 min fetches again.
				if (Math.abs(mRefreshTime - System.currentTimeMillis()) > 60 * 60 * 1000 ||
						mClassifyList.size() == 0) {
					getClassifyList();
				} else {
					showClassifyPopupwindow(mClassifyList);
				}
				break;
			}
			case R.id.btn_save_in_store:
			case R.id.btn_up_to_store:
				// Save-to-store sends isOnSale 2; put-on-sale sends 1.
				getCheckData(v.getId() == R.id.btn_save_in_store ? 2 : 1);
				break;
		}
	}

	private void getCheckData(int type) {
		// The progress dialog is shown first; every failure path posts ERROR, and the handler
		// hides the dialog.
		showProgressDialog("上传中");
		// Checks run in order: code, name, at least one cover, at least one gallery picture, spec
		// rows (isComplete returns null when they are complete), then category. Only the first
		// failure is reported.
		if (edtGoodsCode.length() <= 0) {
			mHandler.sendMessage(mHandler.obtainMessage(ERROR, "请输入商品编号!"));
		} else if (edtGoodName.length() <= 0) {
			mHandler.sendMessage(mHandler.obtainMessage(ERROR, "请输入商品名称!"));
		} else if (mPicAdapter1.getDataList().size() <= 0) {
			mHandler.sendMessage(mHandler.obtainMessage(ERROR, "请至少选择一张封面图!"));
		} else if (mPicAdapter2.getDataList().size() <= 0) {
			mHandler.sendMessage(mHandler.obtainMessage(ERROR, "请至少选择一张配图!"));
		} else {
			String errorinfo = mSpecsAdapter.isComplete();
			if (errorinfo != null) {
				mHandler.sendMessage(mHandler.obtainMessage(ERROR, errorinfo));
				return;
			}
			// -11 means no category chosen; before a pick, getTag returns null and unboxing it
			// throws, so id keeps -11.
			int id = -11;
			try {
				id = (int) tvClassify.getTag();
			} catch (Exception E) {}
			if (tvClassify.getText().length() <= 0 || id == -11) {
				mHandler.sendMessage(mHandler.obtainMessage(ERROR, "请选择商品分类!"));
			} else {

                // Without a storage path there is nowhere to write compressed pictures, so the
                // upload stops here.
                final String sdPath = Util.getSDCardPath(this);
                if (sdPath==null){
                	mHandler.sendMessage(mHandler.obtainMessage(ERROR, "没有找到可用的存储空间!"));
                	return;
				}

				List<MultipartBody.Part> parts = new ArrayList<>();
				if(mId!=-1)
					Http.addTextPart(parts, "itemId", String.valueOf(mId));
				Http.addTextPart(parts, "isOnSale", String.valueOf(type));
				Http.addTextPart(parts, "token", getToken());
				Http.addTextPart(parts, "itemNo", edtGoodsCode.getText().toString());
				Http.addTextPart(parts, "itemName", edtGoodName.getText().toString());
				Http.addTextPart(parts, "itemDesc", edtDescribe.getText().toString());
				Http.addTextPart(parts, "itemCatalog", String.valueOf((int) tvClassify.getTag()));
				if (togbtTop.isChecked()) Http.addTextPart(parts, "isTop", String.valueOf(1));
				else              Http.addTextPart(parts, "isTop", String.valueOf(0));
				if (togbtRecommend.isChecked()) Http.addTextPart(parts, "isRecommend", String.valueOf(1)
				);
				else              Http.addTextPart(parts, "isRecommend", String.valueOf(0)
				);
				// Each spec row adds one value to every array-style field, so the server can pair
				// the entries by their index.
				List<GoodsDetailSpecs> specsListData = mSpecsAdapter.getDataList();
				for (GoodsDetailSpecs item : specsListData) {
					Http.addTextPart(parts, "std_id[]", String.valueOf(item.id));
					Http.addTextPart(parts, "std_name[]", item.stdName);
					Http.addTextPart(parts, "std_store[]", item.stdStore);
					Http.addTextPart(parts, "std_f[]", item.stdFPrice);
					Http.addTextPart(parts, "std_s[]", item.stdSPrice);
					Http.addTextPart(parts, "std_t[]", item.stdTPrice);
					Http.addTextPart(parts, "std_price[]", item.stdPrice);
				}

				// Decoding and compression run off the UI thread. The lists are cleared first, so
				// a retry does not keep paths from an earlier attempt. The result returns through
				// mHandler, so the network call starts on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String path = sdPath + TEMP_DIR;
							mUrlList1.clear();
							mUrlList2.clear();
							dataFill(mPicAdapter1.getDataList(), mUrlList1, path);
							dataFill(mPicAdapter2.getDataList(), mUrlList2, path);
							mHandler.sendMessage(mHandler.obtainMessage(OK, parts));
						} catch (Exception e) {
							e.printStackTrace();
							// On any failure the temp folder is removed and ERROR is posted
							// without text, which the handler turns into a picture-failure or
							// no-network toast.
							File file = new File(sdPath + TEMP_DIR);
							if (file.exists()) {
								file.delete();
							}
							mHandler.sendMessage(mHandler.obtainMessage(ERROR));
						}
					}
				}).start();
			}//to upload
		}//check
	}


	/**
	 * Adds one path per source to uploadList. Remote pictures are downloaded through ImageLoader
	 * and compressed. Local files whose longer side exceeds 800 px are subsampled, scaled to 800
	 * px and compressed. Smaller local files over 250 KB are recompressed, and the rest are
	 * uploaded unchanged.
	 */
	private void dataFill(List<String> urllist, ArrayList<String> uploadList, String path) throws Exception {
		File file = new File(path);
		if (file.exists() == false) {
			file.mkdirs();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		for (int i = 0; i < urllist.size(); i++) {
			String lastPath = path + System.currentTimeMillis() + ".jpg";
			// Only a "http:" prefix marks a remote picture; any other string is decoded as a local
			// file path.
			if (urllist.get(i).startsWith("http:")) {
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(urllist.get(i));
				if (bitmap == null)
					throw new Exception();
				else {
					compressImage(null, bitmap, lastPath, 250);
					uploadList.add(lastPath);
				}
			} else {
				// A bounds-only decode fills outWidth and outHeight without allocating pixels.
				options.inJustDecodeBounds = true;
				// The sample size an earlier file set would shrink the bounds read.
				options.inSampleSize = 1;
				BitmapFactory.decodeFile(urllist.get(i), options);
				float scale;
				// scale is the longer side divided by 800. Example: 3000x2000 gives 3.75, so
				// inSampleSize is 3. BitmapFactory rounds this down to 2, decoding 1500x1000; the
				// second pass uses 800/1500, about 0.533, giving 800x533.
				if (options.outWidth > options.outHeight)
					scale = options.outWidth / 800f;
				else
					scale = options.outHeight / 800f;
				if (scale > 1) {
					options.inSampleSize = (int) scale;
					options.inJustDecodeBounds = false;
					Bitmap bitmapBig = BitmapFactory.decodeFile(urllist.get(i), options);
					// The exact factor is recomputed from the decoded size because subsampling
					// only shrinks in powers of two.
					if (bitmapBig.getWidth() > bitmapBig.getHeight())
						scale = 800f / bitmapBig.getWidth();
					else
						scale = 800f / bitmapBig.getHeight();
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					Bitmap bitmapSmall = Bitmap.createBitmap(bitmapBig, 0, 0, bitmapBig.getWidth(), bitmapBig.getHeight(), matrix, true);

					// bitmapBig is passed as orig so compressImage recycles it after the scaled
					// copy is written.
					compressImage(bitmapBig, bitmapSmall, lastPath, 250);
					uploadList.add(lastPath);
				} else {
					File fileImg = new File(urllist.get(i));
					FileInputStream fis = new FileInputStream(fileImg);
					// available() serves as the file size here; 250 KB matches the compression
					// target passed to compressImage.
					if (fis.available() / 1024 > 250) {
						fis.close();
						Bitmap bitmap = BitmapFactory.decodeFile(urllist.get(i));
						compressImage(null, bitmap, lastPath, 250);
						uploadList.add(lastPath);
					}
					else {
						fis.close();
						uploadList.add(urllist.get(i));
					}
				}
			}

		}//for
	}

	/**
	 * Encodes image as JPEG at quality 100, then lowers the quality by 10 until the output is at
	 * most maxSize KB, and writes the bytes to outPath. Both image and orig are recycled, so
	 * callers must not use either bitmap afterwards. Example: 600 KB at 100, 400 at 90, 240 at 80,
	 * so the file is written at quality 80.
	 */
	public void compressImage(Bitmap orig, Bitmap image, String outPath,
							  int maxSize) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// quality
		int options = 100;
		// Store the bitmap into output stream at full quality
		image.compress(Bitmap.CompressFormat.JPEG, options, os);
		// Compress by loop
		while (os.toByteArray().length / 1024 > maxSize) {
			// Clean up os
			os.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, os);
		}
		// Generate compressed image file
		File dirFile = new File(outPath);
		FileOutputStream fos = new FileOutputStream(dirFile);
		fos.write(os.toByteArray());
		fos.flush();
		fos.close();
		image.recycle();
		if (orig != null && orig.isRecycled() == false)
			orig.recycle();
	}

	/**
	 * Lists category names in a popup. The chosen index maps back into mClassifyList; its name
	 * becomes the text and its id the tag that getCheckData reads.
	 */
	private void showClassifyPopupwindow(ArrayList<ClassifyListItem1> list) {
		ArrayList<String> strlist = new ArrayList<>();
		for (ClassifyListItem1 item : list) {
			strlist.add(item.name);
		}

		final SelectListPopupwindow popupwindow = new SelectListPopupwindow(this, strlist, "分类列表");

		popupwindow.setPopupwindowListener(new SelectListPopupwindow.PopupwindowListener() {
			@Override
			public void onItem(final int position) {
				popupwindow.dismiss();
				// Ignores a position beyond the cached list.
				if (position < mClassifyList.size()) {
					tvClassify.setText(mClassifyList.get(position).name);
					tvClassify.setTag(mClassifyList.get(position).id);
				}
			}
		});

		popupwindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
	}

	/**
	 * On success, replaces the cached categories and opens the popup. The refresh time is updated
	 * even when the list comes back empty. A result of -1 calls Util.exit; any other result shows
	 * the server message if there is one.
	 */
	private void getClassifyList() {
		showProgressDialog("获取分类中");
		Http.getInstance().getClassifyList(getToken(), new retrofit2.Callback<Base2Res<ClassifyListData>>() {
			@Override
			public void onResponse(Call<Base2Res<ClassifyListData>> call, Response<Base2Res<ClassifyListData>> response) {
				hideProgressDialog();
				if (response.isSuccessful() && response.body() != null) {
					Base2Res<ClassifyListData> res = response.body();
					if (res.result == 1) {
						ClassifyListData data = res.data;
						if (data != null && data.itemCatalogList != null && data.itemCatalogList.size() > 0) {
							mClassifyList.clear();
							mClassifyList.addAll(data.itemCatalogList);
							showClassifyPopupwindow(mClassifyList);
						}
						mRefreshTime = System.currentTimeMillis();
					} else if (res.result == -1) {
						Util.exit(AddGoodsActivity.this);
					} else if (res.msg != null && !res.msg.isEmpty()) {
						ToastSet.showText(AddGoodsActivity.this, res.msg);
					}
				}
			}

			@Override
			public void onFailure(Call<Base2Res<ClassifyListData>> call, Throwable t) {
				hideProgressDialog();
				Util.isNetworkConnect(AddGoodsActivity.this);
			}
		});
	}

	/**
	 * Handles the picture-source dialog for one list, keeping that list's request code and
	 * selection limit.
	 */
	class PicOnAlert implements RuntMMAlert.OnAlertSelectId {
		private int mResult;
		private int mNum;

		public PicOnAlert(int result, int num) {
			mResult = result;
			mNum = num;
		}

		@Override
		public void onClick(int whichButton) {
			// Any index outside the label array, such as a cancel, does nothing.
			if (whichButton < 0 || whichButton >= mPicStrs.length) return;
			if (whichButton == 0)
				GalleryFinal.openCamera(mResult, mOnHanlderResultCallback);
			else if (whichButton == 1)
				GalleryFinal.openGalleryMuti(mResult, mNum, mOnHanlderResultCallback);
		}
	}

	/**
	 * Shared callback for camera and gallery results. Empty paths are dropped, and the request
	 * code picks the adapter that receives the rest.
	 */
	private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
		@Override
		public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
			if (resultList != null) {
				ArrayList<String> listUrl = new ArrayList<>();
				for (PhotoInfo info : resultList) {
					if (info.getPhotoPath() != null && info.getPhotoPath().length() > 0) {
						listUrl.add(info.getPhotoPath());
					}
				}

				if(reqeustCode == RESULT1) {
					mPicAdapter1.addAll(listUrl);
					mPicAdapter1.notifyDataSetChanged();
				}else if(reqeustCode == RESULT2){
					mPicAdapter2.addAll(listUrl);
					mPicAdapter2.notifyDataSetChanged();
				}

			}
		}

		@Override
		public void onHanlderFailure(int requestCode, String errorMsg) {
			Toast.makeText(AddGoodsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Created while the activity is built on the main thread, so messages from the worker thread
	 * are handled there. Messages are ignored once the activity is finishing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (AddGoodsActivity.this == null || AddGoodsActivity.this.isFinishing()) return;
			if (msg.what == OK) {
				if (msg.obj != null && msg.obj instanceof List) {
					// OK does not hide the progress dialog; it stays up through the request, and
					// the add or edit callbacks hide it.
					postUploadGoods((List<MultipartBody.Part>) msg.obj);
				}
			} else if (msg.what == ERROR) {
				hideProgressDialog();
				if (msg.obj == null) {
					// A null payload comes from a worker failure; the toast depends on whether a
					// network is connected.
					if (Util.isNetworkConnect(AddGoodsActivity.this))
                        ToastSet.showText(AddGoodsActivity.this, "图片上传失败!");
					else
                        ToastSet.showText(AddGoodsActivity.this, "网络不可用,请连接网络！");
				}
				else if (msg.obj instanceof String)
					ToastSet.showText(AddGoodsActivity.this, (String) msg.obj);
			}
		}
	};

	/**
	 * Appends each prepared file as a form part, covers under "itemPortrait[]" and gallery
	 * pictures under "itemImage[]", then calls edit when mId is set and add otherwise.
	 */
	private void postUploadGoods(List<MultipartBody.Part> parts) {
		RequestBody requestBody;
		MultipartBody.Part part;
		for (String filePath:mUrlList1) {
			File file = new File(filePath);
			requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
			part = MultipartBody.Part.createFormData("itemPortrait[]", file.getName(), requestBody);
			parts.add(part);
		}
		for (String filePath:mUrlList2) {
			File file = new File(filePath);
			requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
			part = MultipartBody.Part.createFormData("itemImage[]", file.getName(), requestBody);
			parts.add(part);
		}

		if(mId!=-1)
			edit(parts);
		else
			add(parts);
	}

	/**
	 * Result 1 shows a toast, sets RESULT_OK and finishes. Result -1 calls Util.exit. Any other
	 * result shows the server message, and an unsuccessful response or empty body shows a generic
	 * failure string.
	 */
	private void add(List<MultipartBody.Part> parts){
		Http.getInstance().postUploadGoods(parts, new retrofit2.Callback<Base2Res<EditGoodsData>>() {
			@Override
			public void onResponse(Call<Base2Res<EditGoodsData>> call, Response<Base2Res<EditGoodsData>> response) {
				hideProgressDialog();
				if (response.isSuccessful() && response.body() != null) {
					Base2Res<EditGoodsData> res = response.body();
					if (res.result == 1) {
						ToastSet.showText(AddGoodsActivity.this, "发布成功!");
						setResult(RESULT_OK);
						finish();
					}
					else if (res.result == -1)
						Util.exit(AddGoodsActivity.this);
					else {
						ToastSet.showText(AddGoodsActivity.this, res.msg);
					}
				}
				else {
					ToastSet.showText(AddGoodsActivity.this, getString(R.string.all_request_fail));
				}
			}

			@Override
			public void onFailure(Call<Base2Res<EditGoodsData>> call, Throwable t) {
				hideProgressDialog();
				Util.isNetAvailable(AddGoodsActivity.this);
			}
		});
	}

	/**
	 * Handles responses the same way as add, but posts to the edit endpoint and shows its own
	 * success toast.
	 */
	private void edit(List<MultipartBody.Part> parts){
		Http.getInstance().postEditGoods(parts, new retrofit2.Callback<Base2Res<EditGoodsData>>() {
			@Override
			public void onResponse(Call<Base2Res<EditGoodsData>> call, Response<Base2Res<EditGoodsData>> response) {
				hideProgressDialog();
				if (response.isSuccessful() && response.body() != null) {
					Base2Res<EditGoodsData> res = response.body();
					if (res.result == 1) {
						ToastSet.showText(AddGoodsActivity.this, "编辑成功!");
						setResult(RESULT_OK);
						finish();
					}
					else if (res.result == -1)
						Util.exit(AddGoodsActivity.this);
					else {
						ToastSet.showText(AddGoodsActivity.this, res.msg);
					}
				}
				else {
					ToastSet.showText(AddGoodsActivity.this, getString(R.string.all_request_fail));
				}
			}

			@Override
			public void onFailure(Call<Base2Res<EditGoodsData>> call, Throwable t) {
				hideProgressDialog();
				Util.isNetAvailable(AddGoodsActivity.this);
			}
		});
	}

	/**
	 * Fills the form from the server. Spec rows are replaced only when the list is non-empty, and
	 * the category is set only when its id is above 0.
	 */
	private void getGoodsDetail(int id){
		showProgressDialog("获取商品信息中...");
		Http.getInstance().getGoodsDetail(getToken(), id, new retrofit2.Callback<Base2Res<EditGoodsData>>() {
			@Override
			public void onResponse(Call<Base2Res<EditGoodsData>> call, Response<Base2Res<EditGoodsData>> response) {
				hideProgressDialog();
				if (response.isSuccessful() && response.body() != null) {
					Base2Res<EditGoodsData> res = response.body();
					if (res.result == 1) {
						EditGoodsData data = res.data;
						if (data != null){
							mParent.setVisibility(View.VISIBLE);
							edtGoodsCode.setText(data.itemNo);
							edtGoodName.setText(data.itemName);
							edtDescribe.setText(data.itemDetail);
							// Existing pictures are added as the server's paths; dataFill later
							// downloads any that start with "http:".
							mPicAdapter1.addAll(data.itemPortrait);
							mPicAdapter2.addAll(data.imageList);
							if (data.standardList != null && data.standardList.size() > 0) {
								mSpecsAdapter.clear();
								mSpecsAdapter.addAll(data.standardList);
							}
							if (data.itemCatalogId > 0) {
								tvClassify.setText(data.itemCatalog);
								tvClassify.setTag(data.itemCatalogId);
							}
							togbtTop.setChecked(data.isTop);
							togbtRecommend.setChecked(data.isRecommend);
						}
					}
					else if (res.result == -1)
						Util.exit(AddGoodsActivity.this);
					else {
						ToastSet.showText(AddGoodsActivity.this, res.msg);
					}
				}
				else {
					ToastSet.showText(AddGoodsActivity.this, "上传图片失败");
				}
			}

			@Override
			public void onFailure(Call<Base2Res<EditGoodsData>> call, Throwable t) {
				hideProgressDialog();
				Util.isNetAvailable(AddGoodsActivity.this);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the left title button and returns RESULT_CANCELED.
		cancelEdit();
	}

	private void cancelEdit(){
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Removes the temp folder of compressed copies when the screen is destroyed.
		File file = new File(Util.getSDCardPath(this) + TEMP_DIR);
		if (file.exists()) {
			file.delete();
		}
		super.onDestroy();
	}
}
