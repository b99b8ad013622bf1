/*
 * Adds a new store item or edits an existing one. The screen collects a name, description, price,
 * stock, category, recommend and top toggles, cover pictures and detail pictures, then uploads
 * them as one multipart request. When a spec string is present, the specs go up in a second
 * request. All picture state lives in the static lists and counters of RuntBimp, which the two
 * grid adapters fill on background threads and onDestroy empties. Worker threads and AUtils
 * callbacks report back through mHandler message codes that chain the flow: FILL_DATA_TO_VIEW
 * loads an edited item, SAVE_SIZE follows an upload with postSizes, and SUCCESS_TO_CLOSE finishes.
 * The spec text and the category are reread from SharedPreferencesUtil in every onResume.
 */
package com.example.mystore;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.base.BaseActivity;
import com.example.dialog.RuntGoodTypeDialog;
import com.example.entity.BJ_GuiGe;
import com.example.entity.GUIGE_SER;
import com.example.entity.GuiGe2;
import com.example.entity.GuiGeValue;
import com.example.entity.GuiGe_Params;
import com.example.entity.MapTypeList;
import com.example.entity.MyMapList;
import com.example.entity.ProductType;
import com.example.interfacese.RuntDialogTipOnclickListener;
import com.example.testpic.RuntBimp;
import com.example.testpic.RuntFileUtils;
import com.example.testpic.RuntPhotoActivity;
import com.example.testpic.RuntTestPicActivity;
import com.example.tool.RuntHTTPApi;
import com.example.tool.RuntToolBitmap;
import com.example.tool.SharedPreferencesUtil;
import com.example.utils.AUtils;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valteren.mystore.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 添加商品
@SuppressLint("NewApi")
public class RuntAddGoodActivity extends BaseActivity {

	/**
	 * Grid of detail pictures. Its cells come from RuntBimp.bmp, plus one trailing add tile.
	 */
	private GridView picGrid;
	private GridAdapter picAdapter;

	/**
	 * Grid of cover pictures. Its cells come from RuntBimp.bmpCover, plus one trailing add tile.
	 */
	private GridView coverPicGrid;
	private CoverGridAdapter coverAdapter;

	private ListView listSize;
	private LinearLayout lineAddSize;
	/**
	 * Category label. It is written by getGoodType, fillDataToView, AddTypeClick and onResume, so
	 * its text is whichever of these ran last.
	 */
	public static TextView txtType;
	private ImageView imgSaveGood;
	private ImageView imgUpGood;
	private ScrollView scroll;

	private EditText editName;// 商品名称
	private EditText editCon;// 商品描述
	private EditText editExpre;// 快递费用
	@ViewInject(R.id.price)
	private EditText price;// 商品金额
	@ViewInject(R.id.store)
	private EditText store;// 商品总库存
	private ToggleButton togRecommend;// 是否推荐商品
	private ToggleButton togTop;// 是否置顶
	/**
	 * Replaced by AddTypeClick with the category dialog's data list once an entry is selected.
	 */
	public static List<Map<String, Object>> typeData;
	private RelativeLayout relType; // 商品分类

	private ListSizeAdapter sizeAdapter;
	/**
	 * One map per spec row shown by ListSizeAdapter, with values held as strings. Rows use the
	 * keys stdName, stdPrice and stdStore, and rows with a price slider also hold minprice and
	 * maxprice. A row with an "id" exists on the server.
	 */
	private List<Map<String, String>> sizeData;
	
	@ViewInject(R.id.guige_layout)
	private RelativeLayout guige_layout;//规格

	/**
	 * Stays true until the first FILL_DATA_TO_VIEW is handled. While it is true in edit mode,
	 * setHeight sizes the grids from gridNum1/gridNum2 instead of the RuntBimp lists, and onResume
	 * skips setHeight.
	 */
	boolean isFirst = true;

	private ViewGroup.LayoutParams params1;
	private ViewGroup.LayoutParams params2;

	/**
	 * Taken from the "isedit" extra. It selects editItem over addItem in postFils and triggers
	 * loading of the existing item.
	 */
	private boolean isEdit = false;// 是编辑还是添加
	/**
	 * Taken from the "isdis" extra. It makes the name, description, category and spec fields
	 * read-only, hides the add tiles, and turns the price field into a slider toggle.
	 */
	private boolean isDis = false;// 是分销
	private boolean isUpgraded = false;// 是否已上架

	private String itemId;// 商品Id

	/**
	 * Taken from the "index" extra, with 8 as the default. Only the value 1 makes onCreate read
	 * itemType and lets ListSizeAdapter lock rows for item types "3" and "5".
	 */
	private int index;
	/**
	 * Stays "" unless index is 1. The values "3" and "5" block the spec screen and lock the price
	 * and stock fields.
	 */
	private String itemType = "";

	/**
	 * Counts read from the detail response before FILL_DATA_TO_VIEW is posted. setHeight parses
	 * them with Integer.parseInt on the first edit pass.
	 */
	private String gridNum1, gridNum2;// 记录默认展示的图片URL数量

	private List<ProductType> listType;
	private List<ProductType> listType2;
	private List<ProductType> listType3;

	@ViewInject(R.id.next)
	private TextView next;
	private Typeface iconfont;

	@ViewInject(R.id.ggLayout)
	private LinearLayout ggL;

	/**
	 * Spec entries built from standardList in the detail callback. They are serialised with Gson
	 * into guigeStr.
	 */
	private List<GuiGe_Params> itemStd;
	/**
	 * GuiGe2 copies of the same specs. guige_layout passes them to GuiGeActivity2 in edit mode.
	 */
	private List<GuiGe2> list;
	/**
	 * Spec JSON sent by postSizes. A value that is null, "" or "null" counts as no specs, and then
	 * postFils finishes right after the upload. It is assigned by the detail callback, by
	 * fillDataToView and by onResume.
	 */
	private String guigeStr;
	private MyMapList mpList;

	/**
	 * Request code for the camera intent started by photo().
	 */
	private static final int TAKE_PICTURE = 0;

	/**
	 * Request codes for the viewer and album screens. The picture codes refresh picAdapter and the
	 * cover codes refresh coverAdapter in onActivityResult.
	 */
	private final int RESULT_PHOTO = 101;
	private final int RESULT_TESTPIC = 102;

	private final int RESULT_PHOTO_COVER = 105;
	public static final int RESULT_ALBUM = 103;
	private final int RESULT_ALBUM_COVER = 106;

	/**
	 * What codes for mHandler. Each one selects a branch of its switch.
	 */
	private final int SHOW_TYPE_DIALOG = 0x000c8;
	private final int SUCCESS_TO_CLOSE = 0x000c9;
	private final int FILL_DATA_TO_VIEW = 0x000ca;
	private final int DATA_CHAGED = 0x0012d;
	private final int SIZE_DATA_CHAGED = 0x0012f;
	private final int SAVE_SIZE = 0x000cb;

	/**
	 * Position of the row whose price slider was toggled last. -2 means no row.
	 */
	private int nowShowTag = -2;

	private final String DATA_KEY_SIZE = "stdName";
	private final String DATA_KEY_COUNT = "stdPrice";
	private final String DATA_KEY_PRICE = "stdStore";
	private final String KEY_NAME = "itemName";
	private final String KEY_DESC = "itemDesc";
	private final String KEY_TYPE_NAME = "itemCatalog";
	private final String KEY_ON_SALE = "isOnSale";
	private final String KEY_COUNT = "itemStore";
	private final String KEY_PRICE = "itemPrice";
	private final String KEY_EXPRE = "itemDeliverTemp";
	private final String KEY_TOP = "isTop";
	private final String KEY_RECOMMEND = "isRecommend";
	private final String KEY_SIZE = "itemStd";
	private final String KEY_SIZE_ID = "itemStdId";
	private final String KEY_HEAD_IMG = "itemPortrait[]";
	private final String KEY_IMGS = "itemImage[]";
	private final String KEY_PRODUCT_ID = "itemId";
	private final String KEY_KEY_TYPE_LIST = "itemCatalogList";
	private final String KEY_MIN_PRICE = "minprice";
	private final String KEY_MAX_PRICE = "maxprice";
	private final String RESULT_KEY_ID = "id";
	private final String RESULT_KEY_NAME = "itemName";
	private final String RESULT_KEY_IMG_LIST = "imageList";
	private final String RESULT_KEY_HEAD_LIST = "itemPortrait";
	private final String RESULT_KEY_TYPE = "itemCatalog";
	private final String RESULT_KEY_COUNT = "itemStore";
	private final String RESULT_KEY_ISTOP = "isTop";
	private final String RESULT_KEY_DETAIL = "itemDetail";
	private final String RESULT_KEY_PRICE = "itemPrice";
	private final String RESULT_KEY_RECOMMEND = "isRecommend";
	private final String RESULT_KEY_EXPRE = "carriage";
	private final String RESULT_KEY_SIZE_LIST = "standardList";
	private final String RESULT_KEY_INFO = "itemInfo";
	private final String RESULT_SIZE_KEY_id = "id";
	private final String RESULT_SIZE_KEY_PRICE = "stdPrice";
	private final String RESULT_SIZE_KEY_COUNT = "stdStore";
	private final String RESULT_SIZE_KEY_NAME = "stdName";
	private final String KEY_TYPE = "term_id";

	// 相机拍照保存路径
	private String path = "";

	/**
	 * Category dialog read by AddTypeClick for its data list and dismissed after each click there.
	 */
	RuntGoodTypeDialog dialog;

	public RuntAddGoodActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.runt_add_good_layout);
		ViewUtils.inject(this);
		setTitleBar(100);
		mpList = new MyMapList();
		picGrid = (GridView) findViewById(R.id.grid_pic);
		coverPicGrid = (GridView) findViewById(R.id.grid_cover_pic);
		isEdit = getIntent().getBooleanExtra("isedit", false);
		isDis = getIntent().getBooleanExtra("isdis", false);
		// When "index" is missing it falls back to 8, which leaves itemType as "".
		index = getIntent().getIntExtra("index", 8);
		if (index == 1) {
			itemType = getIntent().getStringExtra("itemType");
		}
		Log.i("RuntAddGoodActivity", "isEdit:" + isEdit + " isDis:" + isDis);
		initComponent();
	}

	@OnClick(R.id.guige_layout)
	public void guige_layout(View v) {
		if(itemType.equals("3")||itemType.equals("5")){
			Toast.makeText(mContext, "分销商品不能编辑此项!", Toast.LENGTH_LONG).show();
		}else {
			if (isEdit) {
				isClick=true;
				Intent intent = new Intent();
				intent.setClass(this, GuiGeActivity2.class);
				GUIGE_SER g = new GUIGE_SER();
				g.setList(list);
				Bundle b = new Bundle();
				b.putSerializable("bundle", g);
				intent.putExtras(b);
				intent.putExtra("tag", 1);
				intent.putExtra("itemId", itemId);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, GuiGeActivity2.class);
				startActivity(intent);
			}
		}
		
	}

	@Override
	@SuppressLint("ResourceAsColor")
	protected synchronized void initComponent() {
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		next.setTypeface(iconfont);
		picGrid.setVisibility(View.VISIBLE);
		coverPicGrid.setVisibility(View.VISIBLE);

		scroll = (ScrollView) findViewById(R.id.scroll);
		relType = (RelativeLayout) findViewById(R.id.rel_good_type);
		listSize = (ListView) findViewById(R.id.list_size);
		lineAddSize = (LinearLayout) findViewById(R.id.line_add_size);
		txtType = (TextView) findViewById(R.id.txt_type);
		imgSaveGood = (ImageView) findViewById(R.id.btn_save_in_store);
		imgUpGood = (ImageView) findViewById(R.id.btn_up_to_store);
		editName = (EditText) findViewById(R.id.edit_good_name);
		editCon = (EditText) findViewById(R.id.edit_good_dec);
		editExpre = (EditText) findViewById(R.id.edit_good_express);
		togRecommend = (ToggleButton) findViewById(R.id.tglloop_good_recommend);
		togTop = (ToggleButton) findViewById(R.id.tglloop_good_top);

		imgUpGood.setOnClickListener(this);
		imgSaveGood.setOnClickListener(this);

		// Normal items get the activity's onClick. Distribution items get toasts on the category
		// and add-spec rows, with grey text and a round grey add button.
		if (!isDis) {
			relType.setOnClickListener(this);
			lineAddSize.setOnClickListener(this);
		} else {
			setEnable(editName);
			setEnable(editCon);
			relType.setOnClickListener(new CannotEditClick("分销商品不可编辑此项"));
			txtType.setTextColor(getResources().getColor(R.color.gray_black));
			Button btn = (Button) findViewById(R.id.btn_add_size);
			TextView txt = (TextView) findViewById(R.id.txt_add_size);
			txt.setTextColor(getResources().getColor(R.color.gray_black));
			Drawable draw = getResources().getDrawable(R.drawable.btn_add_normal);
			Bitmap bitmap = RuntToolBitmap.toRoundBitmap(RuntToolBitmap.drawableToBitmap(draw));
			btn.setBackground(RuntToolBitmap.BitmapToDrawable(bitmap));
			lineAddSize.setOnClickListener(new CannotEditClick("分销商品不可增加规格"));
		}

		picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		picAdapter = new GridAdapter(this);
		coverPicGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Starts a loader thread that turns any paths already in RuntBimp.drr into bitmaps before
		// the grid is shown.
		picAdapter.update();
		picGrid.setAdapter(picAdapter);
		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell at index bmp.size() is the add tile and opens the album. Any other cell
				// opens the viewer at its position. For example, with 3 pictures, position 3 is
				// the album and positions 0 to 2 are pictures.
				if (position == RuntBimp.bmp.size()) {
					Intent intent = new Intent(RuntAddGoodActivity.this, RuntTestPicActivity.class);
					intent.putExtra("title", "相册");
					intent.putExtra("isCover", false);
					startActivityForResult(intent, RESULT_ALBUM);
				} else {
					Intent intent = new Intent(BaseActivity.mContext, RuntPhotoActivity.class);
					intent.putExtra("ID", position);
					intent.putExtra("isCover", false);
					if (isDis) {
						intent.putExtra("isdis", true);
					} else {
						intent.putExtra("isdis", false);
					}
					Log.i("RuntAddGoodActivity", "isEdit:" + isEdit + " isDis:" + isDis);
					startActivityForResult(intent, RESULT_PHOTO);
				}
			}
		});

		coverAdapter = new CoverGridAdapter(this);
		coverPicGrid.setAdapter(coverAdapter);
		coverAdapter.update();
		coverPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same rule as the picture grid, with the tile index at bmpCover.size().
				if (position == RuntBimp.bmpCover.size()) {
					Intent intent = new Intent(RuntAddGoodActivity.this, RuntTestPicActivity.class);
					intent.putExtra("title", "相册");
					intent.putExtra("isCover", true);
					startActivityForResult(intent, RESULT_ALBUM_COVER);
				} else {
					Intent intent = new Intent(BaseActivity.mContext, RuntPhotoActivity.class);
					intent.putExtra("ID", position);
					intent.putExtra("isCover", true);
					if (isDis) {
						intent.putExtra("isdis", true);
					} else {
						intent.putExtra("isdis", false);
					}
					startActivityForResult(intent, RESULT_PHOTO_COVER);
				}
			}
		});

		// sizeData and its adapter are created before the edit branch, because FILL_DATA_TO_VIEW
		// appends rows to it.
		sizeData = new ArrayList<Map<String, String>>();
		sizeAdapter = new ListSizeAdapter(this);
		listSize.setAdapter(sizeAdapter);
		typeData = new ArrayList<Map<String, Object>>();
		if (isEdit) {
			// The item id comes from the "product" extra as its toString value.
			itemId = getIntent().getSerializableExtra("product").toString();
			new Thread() {
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", token);
					params.put("itemId", itemId);
					Map<String, Object> result = RuntHTTPApi.toReApi("g=AppInterface&m=item&a=itemDetail", params);
					// Both counts are set before handleResult can post FILL_DATA_TO_VIEW, whose
					// handler calls setHeight and parses them. A failed request has no data, and
					// handleResult reports it.
					if (result != null && "1".equals(String.valueOf(result.get("result")))) {
						Map<String, Object> itemInfo = (Map<String, Object>) ((Map<String, Object>) result.get("data"))
								.get("itemInfo");
						gridNum1 = itemInfo.get("portraitCount").toString();
						gridNum2 = itemInfo.get("imageCount").toString();
					}
					handleResult(result, FILL_DATA_TO_VIEW, "itemInfo", mHandler);
				}
			}.start();
			// 获取规格信息
			String url = "https://api.shop.example/weshop/index.php?g=AppInterface&m=item&a=itemDetail";
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("itemId", itemId);
			// Second detail request, used only for the spec structure. It rebuilds list, itemStd
			// and guigeStr from standardList when the result is "1", and JSON or encoding errors
			// are only printed.
			AUtils.post(url, params, new AUtils.Callback() {

				@Override
				public void response(String url, byte[] bytes) {
					try {
						String json = new String(bytes, "utf-8");
						JSONObject obj = new JSONObject(json);
						if (obj.getString("result").equals("1")) {
							JSONArray arr = obj.getJSONObject("data").getJSONObject("itemInfo")
									.getJSONArray("standardList");
							// A non-empty spec list disables the total stock field and greys it.
							// An empty list leaves it enabled.
							if (arr.length() != 0) {
								store.setEnabled(false);
								store.setBackgroundColor(getResources().getColor(R.color.gray_light));
							} else {
								store.setEnabled(true);
							}
							list = new ArrayList<GuiGe2>();
							itemStd = new ArrayList<GuiGe_Params>();
							// Each standardList entry becomes a GuiGe2 for the spec screen and a
							// GuiGe_Params for upload. Its item_std2 sub-entries are copied into
							// both only when that array is non-empty.
							for (int i = 0; i < arr.length(); i++) {
								List<BJ_GuiGe> item_std2 = new ArrayList<BJ_GuiGe>();
								List<GuiGeValue> item = new ArrayList<GuiGeValue>();
								JSONObject o = arr.getJSONObject(i);
								GuiGe2 g = new GuiGe2();
								GuiGe_Params p = new GuiGe_Params();
								g.setId(o.getString("id"));
								g.setStdName(o.getString("stdName"));
								g.setStdSeq(o.getString("stdSeq"));
								g.setStdType(o.getString("stdType"));
								g.setStdStore(o.getString("stdStore"));
								g.setCreateTime(o.getString("createTime"));
								p.setGuigeName(o.getString("stdType"));
								p.setName(o.getString("stdName"));
								if (o.getJSONArray("item_std2").length() != 0) {
									JSONArray arr2 = o.getJSONArray("item_std2");
									for (int j = 0; j < arr2.length(); j++) {
										JSONObject b = arr2.getJSONObject(j);
										BJ_GuiGe bj = new BJ_GuiGe();
										GuiGeValue v = new GuiGeValue();
										v.setGuigeName(b.getString("name"));
										v.setName(b.getString("itemStdType2"));
										v.setStore(b.getString("store"));
										bj.setName(b.getString("name"));
										bj.setStore(b.getString("store"));
										bj.setItemStdType2(b.getString("itemStdType2"));
										item_std2.add(bj);
										item.add(v);
									}
									g.setItem_std2(item_std2);
									p.setItem(item);
								}
								list.add(g);
								itemStd.add(p);
							}
							// UPPER_CAMEL_CASE makes Gson write each field name with its first
							// letter in capitals, so a field called name is written as Name.
							Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
									.create();
							guigeStr = gson.toJson(itemStd);
							Log.i("str", guigeStr);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public boolean isCanncel(String url) {
					return false;
				}
			});

		}

		getGoodType();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RuntBimp.drr.clear();
		RuntBimp.drrCover.clear();
		RuntBimp.bmp.clear();
		RuntBimp.filsImgs.clear();
		RuntBimp.filsCover.clear();
		RuntBimp.bmpCover.clear();
		RuntBimp.max = 0;
		RuntBimp.maxCover = 0;
	}

	/**
	 * 获取商品分类
	 */
	public void getGoodType() {
		listType = new ArrayList<>();
		listType2 = new ArrayList<>();
		listType3 = new ArrayList<>();
		final String url = "https://api.shop.example/weshop/index.php?g=AppInterface&m=item&a=getCatalogList1";
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("id", uid);
		AUtils.post(url, params, new AUtils.Callback() {

			@Override
			public void response(String url, byte[] bytes) {
				try {
					String json = new String(bytes, "utf-8");
					JSONObject obj = new JSONObject(json);
					JSONArray array = obj.getJSONObject("data").getJSONArray("itemCatalogList");
					if (array.length() != 0) {
						for (int i = 0; i < array.length(); i++) {
							ProductType pt = new ProductType();
							JSONObject o = array.getJSONObject(i);
							pt.setTerm_id(o.getString("term_id"));
							pt.setLevel(o.getString("level"));
							pt.setParent(o.getString("parent"));
							pt.setName(o.getString("name"));

							// Every level must carry a "term" array. A missing key throws
							// JSONException, which ends parsing with the tree built so far.
							JSONArray array2 = o.getJSONArray("term");
							if (array2.length() > 0) {
								for (int j = 0; j < array2.length(); j++) {
									ProductType pt2 = new ProductType();
									JSONObject o2 = array2.getJSONObject(j);
									pt2.setTerm_id(o2.getString("term_id"));
									pt2.setLevel(o2.getString("level"));
									pt2.setParent(o2.getString("parent"));
									pt2.setName(o2.getString("name"));

									JSONArray array3 = o2.getJSONArray("term");
									if (array3.length() > 0) {
										for (int k = 0; k < array3.length(); k++) {
											ProductType pt3 = new ProductType();
											JSONObject o3 = array3.getJSONObject(k);
											pt3.setTerm_id(o3.getString("term_id"));
											pt3.setLevel(o3.getString("level"));
											pt3.setParent(o3.getString("parent"));
											pt3.setName(o3.getString("name"));
											listType3.add(pt3);
										}
									}
									// The child list is attached first and then replaced by a
									// fresh list. Without the replacement, the next sibling would
									// append into a list another entry already holds.
									pt2.setTerm(listType3);
									listType2.add(pt2);
									listType3 = new ArrayList<>();
								}
							}
							pt.setTerm(listType2);
							listType.add(pt);
							listType2 = new ArrayList<>();
							
							Log.i("listType", listType.toString());
							// Runs inside the loop but always reads index 0, so the label ends up
							// with the first top-level name. With no entries it shows the prompt
							// text instead.
							txtType.setText(listType.get(0).getName());
							
						}
					}else {
						txtType.setText("选择分类>>");
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public boolean isCanncel(String url) {
				return false;
			}
		});
		
	}

	/**
	 * Created on the main thread, so each case can touch views. The progress dialog is hidden
	 * before any case runs.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			switch (msg.what) {
			// msg.obj is not read here. The screen opened is ProductTypeActivity, with the tree
			// from getGoodType wrapped in MapTypeList under key "map".
			case SHOW_TYPE_DIALOG:
				Intent intent = new Intent();
				intent.setClass(RuntAddGoodActivity.this, ProductTypeActivity.class);
				
				MapTypeList mt = new MapTypeList();
				Map<String, List<ProductType>> map = new HashMap<>();
				map.put("map", listType);
				mt.setMap(map);
				Bundle b = new Bundle();
				b.putSerializable("bundle", mt);
				intent.putExtras(b);
				intent.putExtra("title", "商品分类");
				startActivity(intent);
				break;
			// msg.obj carries the itemInfo map that fillDataToView reads. setHeight runs while
			// isFirst is still true, so it uses the server picture counts, and the flag is then
			// cleared for later onResume calls.
			case FILL_DATA_TO_VIEW:
				Map<String, Object> tempdata = (Map<String, Object>) msg.obj;
				Log.i("mHandler", "tempdata:" + tempdata);
				fillDataToView(tempdata);
				setHeight();
				isFirst = false;
				break;
			// Clears the spec string in preferences, so onResume in a later screen of this kind
			// starts with no specs.
			case SUCCESS_TO_CLOSE:
				finish();
				Toast.makeText(BaseActivity.mContext, getResources().getString(R.string.success_info), Toast.LENGTH_SHORT).show();
				SharedPreferencesUtil.writeGuiGeValue("", mContext);
				break;
			// Posted by fillDataToView's download thread after it has appended every picture to
			// RuntBimp.
			case DATA_CHAGED:
				picAdapter.notifyDataSetChanged();
				coverAdapter.notifyDataSetChanged();
				break;
			// arg1 is the row position the server just deleted. The row is removed here, on the
			// main thread, where the list reads sizeData.
			case SIZE_DATA_CHAGED:
				Toast.makeText(BaseActivity.mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				sizeData.remove(msg.arg1);
				sizeAdapter.notifyDataSetChanged();
				break;
			// After an upload with specs, the new item's "id" becomes itemId, so postSizes
			// attaches the specs to it. In edit mode specs are only posted when the spec screen
			// was opened (isClick). Otherwise the screen closes with the success toast.
			case SAVE_SIZE:
				Object ob = msg.obj;
				if (ob instanceof Map) {
					itemId = (((Map<String, Object>) ob).get("id")).toString();
				}
				if (isEdit) {
					if (isClick) {
						postSizes(guigeStr);
					} else {
						finish();
						Toast.makeText(BaseActivity.mContext, getResources().getString(R.string.success_info), Toast.LENGTH_SHORT).show();
					}
				} else {
					postSizes(guigeStr);
				}
				SharedPreferencesUtil.writeGuiGeValue("", mContext);
				break;
			default:
				break;
			}
		}
	};
	boolean isClick = false;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Map<String, Object> tempParams;
		switch (v.getId()) {
		case R.id.rel_good_type:
			showProgressDialog(getResources().getString(R.string.loading_data));
			new Thread() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", token);
					params.put("id", uid);
					Map<String, Object> reMap = RuntHTTPApi
							.toGetReApi("g=AppInterface&m=item&a=getCatalogList&", params);
					RuntHTTPApi.printMap(reMap, "");
					System.out.println(reMap);
					handleResult(reMap, SHOW_TYPE_DIALOG, "itemCatalogList", mHandler);
					// 关闭进度框
					mBaseHandler.sendEmptyMessage(0x11113);
				}
			}.start();
			break;
		case R.id.btn_save_in_store:
			// OnSale "2" stores the item without putting it on sale.
			tempParams = checkValue("2");
			if (tempParams != null) {
				if (isUpgraded) {
					postSizes(guigeStr);
				} else {
					postFils(tempParams);
				}
			}
			break;
		case R.id.btn_up_to_store:
			tempParams = checkValue("1");
			if (tempParams != null) {
				// The check counts characters of the raw text. "1234567890123" (13) is uploaded,
				// and a 14-character price only shows a toast.
				if (price.getText().toString().length() <= 13) {
					postFils(tempParams);
				} else {
					Toast.makeText(mContext, "价格的位数不能高于13位!", Toast.LENGTH_LONG).show();
				}

			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isEdit) {
				showTipDialog(getResources().getString(R.string.dialog_text1),
						getResources().getString(R.string.giveup_edit_product), new dialogClick(reNameDialog));
			} else {
				showTipDialog(getResources().getString(R.string.dialog_text1),
						getResources().getString(R.string.giveup_add_product), new dialogClick(reNameDialog));
			}
			SharedPreferencesUtil.writeGuiGeValue("", mContext);
		}
		return false;
	}

	/*
	 * 检查正确性返回请求需要的数据 OnSale:1直接上架，2本地保存，
	 */
	private Map<String, Object> checkValue(String OnSale) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (isEdit) {
			params.put("itemId", itemId);
		}
		params.put("token", token);

		Log.i("drrCover", "" + RuntBimp.drrCover.toString());
		for (String path : RuntBimp.drrCover) {
			Log.i("checkValue", "path:" + path);
		}

		String name = editName.getText().toString();
		if (!name.equals("") && !name.equals("null")) {
			params.put("itemName", name);
		} else {
			Toast.makeText(mContext, getResources().getString(R.string.input_item_name), Toast.LENGTH_SHORT).show();
			return null;
		}

		if (RuntBimp.drrCover.size() == 0) {
			Toast.makeText(mContext, getResources().getString(R.string.input_item_head_img), Toast.LENGTH_SHORT).show();
			return null;
		} else {
			params.put("itemPortrait[]", RuntBimp.filsCover);
		}

		name = editCon.getText().toString();
		params.put("itemDesc", name);

		if (RuntBimp.drr.size() == 0) {
			Toast.makeText(mContext, getResources().getString(R.string.input_item_imgs), Toast.LENGTH_SHORT).show();
			return null;
		} else {
			params.put("itemImage[]", RuntBimp.filsImgs);
		}

		params.put("itemStore", store.getText().toString());
		params.put("itemPrice", price.getText().toString());
		// The delivery template is always sent as a fixed value.
		params.put("itemDeliverTemp", "0");

		params.put("itemCatalog", pTypeId);

		if (togRecommend.isChecked()) {
			params.put("isRecommend", "1");
		}
		if (togTop.isChecked()) {
			params.put("isTop", "1");
		}

		params.put("isOnSale", OnSale);
		return params;
	}

	/**
	 * Fills the form from an itemInfo map and adds the item-level row as the first spec row. A
	 * thread then downloads the item's pictures into RuntBimp. The progress dialog shown here is
	 * closed by that thread's final message.
	 */
	private void fillDataToView(Map<String, Object> data) {
		showProgressDialog(getResources().getString(R.string.loading_data));
		// Under the row keys, stdStore carries itemPrice and stdPrice carries itemStore. This
		// matches ListSizeAdapter, which shows stdStore in the price field and stdPrice in the
		// count field.
		Map<String, String> temp1 = new HashMap<String, String>();
		temp1.put("stdPrice", data.get("itemStore").toString());
		temp1.put("stdStore", data.get("itemPrice").toString());
		temp1.put("stdName", data.get("itemStd").toString());
		price.setText(data.get("itemPrice").toString());
		store.setText(data.get("itemStore").toString());
		guigeStr = data.get("standardList").toString();
		if(itemType.equals("3")||itemType.equals("5")){
			ggL.setBackgroundColor(getResources().getColor(R.color.gray_light));
			price.setBackgroundColor(getResources().getColor(R.color.gray_light));
			price.setEnabled(false);
			store.setEnabled(false);
		}
		// The slider range is the shown value minus one random offset, clamped at 0, and plus a
		// second, separate offset. For example, stdStore "50" with offsets 60 and 7 gives minprice
		// "0" and maxprice "57.0".
		Double min = Double.parseDouble(temp1.get("stdStore")) - getRondom();
		temp1.put("minprice", (min < 0 ? 0 : min) + "");
		temp1.put("maxprice", (Double.parseDouble(temp1.get("stdStore")) + getRondom()) + "");
		sizeData.add(temp1);
		sizeAdapter.notifyDataSetChanged();
		Log.i("tempdata", data.toString());
		// Spec rows are added only when standardList arrives as a map. Each of its map values
		// becomes a row of strings, and only distribution items, which show the slider, get
		// minprice and maxprice.
		if (data.get("standardList") instanceof Map) {
			Map<String, Object> sizeList = (Map<String, Object>) data.get("standardList");
			Log.i("sizeList", sizeList.toString());
			for (String keys : sizeList.keySet()) {
				Log.i("sizeList", sizeList.get(keys).toString());
				if (sizeList.get(keys) instanceof Map) {
					Map<String, String> m = new HashMap<String, String>();
					Map<String, Object> temp = (Map<String, Object>) sizeList.get(keys);
					for (String key : temp.keySet()) {
						m.put(key, temp.get(key).toString());
					}
					if (isDis) {
						min = Double.parseDouble(temp.get("stdStore").toString()) - getRondom();
						m.put("minprice", (min < 0 ? 0 : min) + "");
						m.put("maxprice", (Double.parseDouble(temp.get("stdStore").toString()) + getRondom()) + "");
					}
					sizeData.add(m);
				}
			}
			sizeAdapter.notifyDataSetChanged();
		}

		editName.setText(data.get("itemName").toString());
		editCon.setText(data.get("itemDetail").toString());
		// Only the text "true" switches a toggle on. Any other value leaves the toggle as it was.
		if (data.get("isRecommend").toString().equals("true")) {
			togRecommend.setChecked(true);
		}
		if (data.get("isTop").toString().equals("true")) {
			togTop.setChecked(true);
		}
		// An empty or "null" category shows the prompt. Any other value is shown trimmed.
		if (data.get("itemCatalog").toString() != null && !data.get("itemCatalog").toString().equals("")
				&& !data.get("itemCatalog").toString().equals("null")) {
			txtType.setText(data.get("itemCatalog").toString().trim());
		}else {
			txtType.setText("选择分类>>");
		}

		for (int i = 0; i < sizeData.size(); i++) {
			Log.i("sizeData", "position:" + i + sizeData.get(i).toString());
		}
		// Both picture lists arrive as text. Everything up to the first '[' is cut, ']' and quotes
		// are removed, and the rest is split on commas. For example, ["a/x.jpg","b/y.png"] gives
		// a/x.jpg and b/y.png, while [] gives no entries.
		new Thread() {
			public void run() {
				String str = data.get("itemPortrait").toString();
				Log.e("runt", "HEADimagelist：" + str);
				if (str.indexOf("[") > -1) {
					str = str.substring(str.indexOf("[") + 1);
					str = str.replaceAll("]", "").replaceAll("\"", "");
					String[] strs;
					if (str.indexOf(',') > 0) {
						strs = str.split("\\,");
					} else {
						strs = new String[] { str };
						if (str.equals("")) {
							strs = new String[0];
						}
					}
					Log.e("runt", "strs：" + strs);
					for (String st : strs) {
						Log.e("runt", "image：" + st);
						// The name keeps the slash: for a/x.jpg the saved file name is "/x".
						// Backslashes are stripped from the address before the fetch, so a\/x.jpg
						// is fetched as a/x.jpg.
						String fileName = st.substring(st.lastIndexOf("/"), st.lastIndexOf("."));
						System.out.println(st + " " + st.replaceAll("\\\\", ""));
						Bitmap bitmap = RuntToolBitmap.getBitmapFromUrl(st.replaceAll("\\\\", ""));
						File file = RuntFileUtils.saveBitmap(bitmap, fileName);
						RuntBimp.filsCover.add(file);
						RuntBimp.bmpCover.add(bitmap);
						RuntBimp.drrCover.add(file.getPath());
						// maxCover is set equal to the list size, so coverAdapter's loader finds
						// nothing pending and does not decode these files again.
						RuntBimp.maxCover = RuntBimp.drrCover.size();
					}
				}

				str = data.get("imageList").toString();
				Log.e("runt", "imagelist：" + str);
				if (str.indexOf("[") > -1) {
					str = str.substring(str.indexOf("[") + 1);
					str = str.replaceAll("]", "").replaceAll("\"", "");
					String[] strs;
					if (str.indexOf(',') > 0) {
						strs = str.split("\\,");
					} else {
						strs = new String[] { str };
						if (str.equals("")) {
							strs = new String[0];
						}
					}
					Log.e("runt", "strs：" + strs);
					for (String st : strs) {
						Log.e("runt", "image：" + st);
						String fileName = st.substring(st.lastIndexOf("/"), st.lastIndexOf("."));
						Bitmap bitmap = RuntToolBitmap.getBitmapFromUrl(st.replaceAll("\\\\", ""));
						File file = RuntFileUtils.saveBitmap(bitmap, fileName);
						RuntBimp.filsImgs.add(file);
						RuntBimp.bmp.add(bitmap);
						RuntBimp.drr.add(file.getPath());
						// max is matched to drr for the same reason as maxCover above.
						RuntBimp.max = RuntBimp.drr.size();
					}
				}
				mHandler.sendEmptyMessage(DATA_CHAGED);
				mBaseHandler.sendEmptyMessage(0x11113);
			};
		}.start();
	}

	// 上传图片
	private void postFils(final Map<String, Object> params) {
		showProgressDialog(getResources().getString(R.string.uploading_data));
		new Thread() {
			public void run() {
				Map<String, Object> result = new HashMap<String, Object>();
				if (isEdit) {
					result = RuntHTTPApi.toReApiMultiUpload("g=AppInterface&m=item&a=editItem", params);
				} else {
					result = RuntHTTPApi.toReApiMultiUpload("g=AppInterface&m=item&a=addItem", params);
				}
				// 没有添加规格就本地保存或上架
				if (guigeStr == null || guigeStr.equals("") || guigeStr.equals("null")) {
					handleResult(result, SUCCESS_TO_CLOSE, "itemInfo", mHandler);
				} else {
					// 添加了规格走这里
					handleResult(result, SAVE_SIZE, "itemInfo", mHandler);
				}

				mBaseHandler.sendEmptyMessage(0x11113);
			};
		}.start();
	}

	// 给商品添加规格
	private void postSizes(final String str) {
		new Thread() {
			public void run() {
				Map<String, String> param2 = new HashMap<String, String>();
				param2.put("token", token);
				param2.put("itemId", itemId);
				param2.put("itemStd", str);

				Map<String, Object> result = new HashMap<String, Object>();
				result = RuntHTTPApi.toReApi("g=AppInterface&m=item&a=addItemStd", param2);
				if (result != null) {
					if (result.get("result").toString().equals("1")) {
						Message mes = new Message();
						mes.what = SUCCESS_TO_CLOSE;
						mes.obj = result.get("msg").toString();
						mHandler.sendMessage(mes);
					} else {
						Message mes = new Message();
						mes.what = 0x11113;
						mes.obj = result.get("msg").toString();
						mBaseHandler.sendMessage(mes);
					}
				} else {
					Message mes = new Message();
					mes.what = 0x11113;
					mes.obj = getResources().getString(R.string.network_error);
					mBaseHandler.sendMessage(mes);
				}
			};
		}.start();
	}

	// 调用相机拍照
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Environment.getExternalStorageDirectory() + "/myimage/",
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("METHOD", String.format("requestCode%s, resultCode%s, data%s", requestCode, resultCode, data));
		switch (requestCode) {
		case TAKE_PICTURE:
			if (RuntBimp.drr.size() < 9 && resultCode == RESULT_OK) {
				Log.i("Method", "onActivityResult path" + path);
				RuntBimp.drr.add(path);
			}
			break;
		case RESULT_PHOTO:
			picAdapter.update();
			break;
		case RESULT_ALBUM:
			picAdapter.update();
			break;
		case RESULT_PHOTO_COVER:
			coverAdapter.update();
			break;
		case RESULT_ALBUM_COVER:
			coverAdapter.update();
			break;
		default:
			break;
		}
	}

	/**
	 * Click listener that only shows its fixed tip, used on fields locked for distribution items.
	 */
	class CannotEditClick implements View.OnClickListener {

		String tip;

		CannotEditClick(String tip) {
			this.tip = tip;
		}

		@Override
		public void onClick(View v) {
			Toast.makeText(BaseActivity.mContext, tip, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Confirm-dialog listener whose ok button finishes the screen.
	 */
	class dialogClick extends RuntDialogTipOnclickListener {

		public dialogClick(Dialog dialog) {
			super(dialog);
		}

		@Override
		public void okClick() {
			finish();
		}
	}

	/**
	 * Copies a spec field's text into the sizeData row named by the watched EditText's tag, under
	 * editType. Empty text leaves the stored value unchanged.
	 */
	class MyTextWatcher implements TextWatcher {
		private EditText editText;
		private String editType;

		public MyTextWatcher(EditText editText, String editType) {
			this.editText = editText;
			this.editType = editType;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s != null && !"".equals(s.toString())) {
				// The tag is the row position set in ListSizeAdapter.getView, and the cast needs
				// that Integer to be present.
				int position = (Integer) editText.getTag();
				sizeData.get(position).put(editType, s.toString());
			}

		}
	}

	/**
	 * Cells are the bitmaps of RuntBimp.bmp plus one add tile, so getCount is bmp.size() + 1. For
	 * example, 2 pictures give 3 cells.
	 */
	@SuppressLint("HandlerLeak")
	class GridAdapter extends BaseAdapter {
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			return (RuntBimp.bmp.size() + 1);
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

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A view the add tile hid may come back for a picture.
			holder.image.setVisibility(View.VISIBLE);

			if (position == RuntBimp.bmp.size()) {
				holder.image.setBackground(getResources().getDrawable(R.drawable.runt_img_add));
				Log.i("Runt", "position:" + position + " RuntBimp.bmp.size:" + RuntBimp.bmp.size() + " true");

				// With 9 pictures the add tile sits at position 9 and is hidden, which caps the
				// grid at nine. Distribution items never show it.
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
				if (isDis) {
					holder.image.setVisibility(View.GONE);
				}

			} else {
				// Each picture is cropped to a centred square at size 100 and given rounded
				// corners before it is set as the background.
				holder.image.setBackground(new BitmapDrawable(RuntToolBitmap
						.toRoundCorner(RuntToolBitmap.centerSquareScaleBitmap(RuntBimp.bmp.get(position), 100))));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created with the adapter on the main thread, so the loader thread can have the grid
		 * refreshed from here.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					picAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Each call starts a thread that decodes drr entries from index max to the end. Each
		 * bitmap is added, saved as a file and counted, and the loop stops once max equals
		 * drr.size(). For example, with 3 paths and max 1, it decodes indexes 1 and 2 and stops at
		 * max 3. The grid is refreshed after each picture and once at the end.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (RuntBimp.max == RuntBimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								String path = RuntBimp.drr.get(RuntBimp.max);
								System.out.println(path);
								Bitmap bm = RuntBimp.revitionImageSize(path);
								RuntBimp.bmp.add(bm);
								// The file name is the text between the last '/' and the last '.',
								// so ".../pic.jpg" is saved as "pic".
								String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
								RuntBimp.filsImgs.add(RuntFileUtils.saveBitmap(bm, newStr));
								RuntBimp.max += 1;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} catch (IOException e) {
								e.printStackTrace();
								// A path that is no picture is left out, so the loop goes on to the next.
								RuntBimp.drr.remove(RuntBimp.max);
							}
						}
					}
				}
			}).start();
		}
	}

	@SuppressLint("HandlerLeak")
	class CoverGridAdapter extends BaseAdapter {
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		private LayoutInflater inflater;

		public CoverGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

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

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.image.setVisibility(View.VISIBLE);

			if (position == RuntBimp.bmpCover.size()) {
				holder.image.setBackground(getResources().getDrawable(R.drawable.runt_img_add));
				Log.i("Runt", "position:" + position + " RuntBimp.bmpCover.size:" + RuntBimp.bmpCover.size() + " true");
				// With 5 covers the add tile sits at position 5 and is hidden, which caps covers
				// at five.
				if (position == 5) {
					holder.image.setVisibility(View.GONE);
				}
				if (isDis) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setBackground(new BitmapDrawable(RuntToolBitmap
						.toRoundCorner(RuntToolBitmap.centerSquareScaleBitmap(RuntBimp.bmpCover.get(position), 100))));
				Log.i("Runt", "position:" + position + " RuntBimp.bmpCover.size:" + RuntBimp.bmpCover.size());
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					coverAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Same draining loop as GridAdapter.loading, over the cover lists. A path that cannot be
		 * read is removed from drrCover, so the same index holds the next path.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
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
								String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
								File tempf = RuntFileUtils.saveBitmap(bm, newStr);
								Log.i("Runt", "tempf:" + tempf);
								RuntBimp.filsCover.add(RuntFileUtils.saveBitmap(bm, newStr));
								RuntBimp.maxCover += 1;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} catch (IOException e) {
								e.printStackTrace();
								RuntBimp.drrCover.remove(RuntBimp.maxCover);
							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Shows one row per sizeData map, with its size, count and price fields. Distribution items
	 * also get a price slider.
	 */
	class ListSizeAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public ListSizeAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return sizeData.size();
		}

		public Object getItem(int position) {
			return sizeData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "NewApi", "ResourceAsColor" })
		public View getView(int position, View convertView, ViewGroup parent) {
			ListSizeHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.runt_item_good_size, null);
				viewHolder = new ListSizeHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListSizeHolder) convertView.getTag();
			}

			// Rows are recycled, so each control is re-tagged with the current position.
			// Listeners, watchers and the slider read their row from these tags.
			viewHolder.imgBack.setTag(position);
			viewHolder.btn.setTag(position);
			viewHolder.imgGreen.setTag(position);
			viewHolder.lineDel.setTag(position);
			viewHolder.imgDel.setTag(position);
			viewHolder.editSize.setTag(position);
			viewHolder.editCount.setTag(position);
			viewHolder.editPrice.setTag(position);
			viewHolder.txtMin.setTag(position);
			viewHolder.txtMax.setTag(position);

			// The three fields are only filled when the row has a stdName.
			if (sizeData.size() >= position && sizeData.get(position) != null
					&& sizeData.get(position).get("stdName") != null) {
				viewHolder.editSize.setText(sizeData.get(position).get("stdName").toString());
				viewHolder.editCount.setText(sizeData.get(position).get("stdPrice").toString());
				viewHolder.editPrice.setText(sizeData.get(position).get("stdStore").toString());
			}
			if (index == 1) {
				if (itemType.equals("3") || itemType.equals("5")) {

					setEnable(viewHolder.editPrice);
					setEnable(viewHolder.editCount);
					setEnable(viewHolder.editSize);
				}
			}

			// All three watchers take their row from editPrice's tag. It holds the same position
			// as the other fields' tags, and each one writes under its own key.
			viewHolder.editPrice.addTextChangedListener(new MyTextWatcher(viewHolder.editPrice, "stdStore"));
			viewHolder.editCount.addTextChangedListener(new MyTextWatcher(viewHolder.editPrice, "stdPrice"));
			viewHolder.editSize.addTextChangedListener(new MyTextWatcher(viewHolder.editPrice, "stdName"));

			// Distribution rows lock every field and hide delete. Tapping the price opens the
			// slider, and setGress lays it out for this row.
			if (isDis) {
				setEnable(viewHolder.editPrice);
				setEnable(viewHolder.editCount);
				setEnable(viewHolder.editSize);
				convertView.findViewById(R.id.line_del_size).setVisibility(View.GONE);
				viewHolder.editPrice.setOnClickListener(new ShowChangePriceClick(convertView, position));

				if (nowShowTag == position) {
					viewHolder.editPrice.setTextColor(getResources().getColor(R.color.application_gray_black));
				} else {
					viewHolder.editPrice.setTextColor(getResources().getColor(R.color.application_gray_black));
				}
				setGress(position, convertView);
			} else {
				// In other rows, row 0 has no delete control. Rows from index 1 show it.
				if (position == 0) {
					convertView.findViewById(R.id.line_del_size).setVisibility(View.GONE);
				} else {
					convertView.findViewById(R.id.line_del_size).setVisibility(View.VISIBLE);
				}
			}

			// A row without an "id" only exists locally, so it is removed at once, and the list
			// hides when it becomes empty. A row with an id is deleted on the server after
			// confirmation.
			viewHolder.imgDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					if (sizeData.get(position).get("id") == null) {
						sizeData.remove(position);
						if (sizeData.size() == 0) {
							listSize.setVisibility(View.GONE);
						}
						sizeAdapter.notifyDataSetChanged();
						Log.i("delClick", String.format("remove position:%s %s", position, v.getTag()));
					} else {
						showTipDialog(getResources().getString(R.string.dialog_text1),
								getResources().getString(R.string.delete_this_size),
								new DeleteSizeDialogClick(reNameDialog, position));
					}
				}
			});

			return convertView;
		}
	}

	@SuppressWarnings("unchecked")
	class AddTypeClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rel_add_type:
				InputDialog inputdialog = new InputDialog(BaseActivity.mContext, R.style.DialogTheme, "添加新分类");
				inputdialog.show();
				break;
			case R.id.btn_ok:
				for (Map<String, Object> temp : dialog.dataList) {
					if ((boolean) temp.get("select")) {
						txtType.setText(temp.get("name").toString());
						typeData = dialog.dataList;
						break;
					}
				}
				break;
			}
			dialog.dismiss();
		}
	}

	/**
	 * Dialog for a new category name. Ok posts addCatalog, and on "1" fetches the list again and
	 * sends SHOW_TYPE_DIALOG. A non-"1" result at either step sends the server msg to
	 * mBaseHandler, and no response sends the network error text. A final 0x11113 is always sent.
	 */
	class InputDialog extends Dialog {
		private Button btnOk, btnClose;
		public EditText editInput;
		public TextView txtTitle;

		public InputDialog(Context context, int theme, String title) {
			super(context, theme);
			setContentView(R.layout.runt_dialog_input);
			btnOk = (Button) findViewById(R.id.btn_ok);
			btnClose = (Button) findViewById(R.id.btn_close);
			editInput = (EditText) findViewById(R.id.edit_content);
			txtTitle = (TextView) findViewById(R.id.txt_title);
			btnOk.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View view) {
					// Empty input only shows a toast and keeps the dialog open. Valid input starts
					// the thread and closes the dialog right away.
					if (editInput.getText() != null && !editInput.getText().toString().equals("")) {
						showProgressDialog(BaseActivity.mContext.getResources()
								.getString(R.string.uploading_data));
						new Thread() {
							public void run() {
								Map<String, String> params = new HashMap<String, String>();
								params.put("token", token);
								params.put("id", uid);
								params.put("catalogName", editInput.getText().toString());
								Map<String, Object> reMap = RuntHTTPApi.toReApi("g=AppInterface&m=item&a=addCatalog",
										params);
								RuntHTTPApi.printMap(reMap, "");
								System.out.println(reMap);
								if (reMap != null && reMap.get("result") != null
										&& reMap.get("result").toString().equals("1")) {
									reMap = RuntHTTPApi.toGetReApi("g=AppInterface&m=item&a=getCatalogList&",
											params);
									RuntHTTPApi.printMap(reMap, "");
									if (reMap != null && reMap.get("result") != null
											&& reMap.get("result").toString().equals("1")) {
										Message mes = new Message();
										mes.what = SHOW_TYPE_DIALOG;
										mes.obj = ((Map<String, Object>) reMap.get("data"))
												.get("itemCatalogList");
										mHandler.sendMessage(mes);
									} else {
										if (reMap != null && reMap.get("result") != null) {
											Message mes = new Message();
											mes.what = 0x11113;
											mes.obj = reMap.get("msg").toString();
											mBaseHandler.sendMessage(mes);
										} else {
											Message mes = new Message();
											mes.what = 0x11113;
											mes.obj = getResources().getString(R.string.network_error);
											mBaseHandler.sendMessage(mes);
											Log.i("handleResult", "mBaseHandler msg sended");
										}
									}
								} else {
									if (reMap != null && reMap.get("result") != null) {
										Message mes = new Message();
										mes.what = 0x11113;
										mes.obj = reMap.get("msg").toString();
										mBaseHandler.sendMessage(mes);
									} else {
										Message mes = new Message();
										mes.what = 0x11113;
										mes.obj = getResources().getString(R.string.network_error);
										mBaseHandler.sendMessage(mes);
										Log.i("handleResult", "mBaseHandler msg sended");
									}
								}
								mBaseHandler.sendEmptyMessage(0x11113);
							};
						}.start();

						dismiss();
					} else {
						Toast.makeText(BaseActivity.mContext,
								getResources().getString(R.string.input_something), Toast.LENGTH_SHORT).show();
					}
				}
			});
			txtTitle.setText(title);
			btnClose.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View view) {
					dismiss();
				}
			});
		}
	}

	/**
	 * Makes a field read-only: it cannot take focus by touch, its text turns grey, a tap shows the
	 * locked tip and long press is off.
	 */
	private void setEnable(EditText editText) {
		editText.setFocusableInTouchMode(false);
		editText.clearFocus();
		editText.setTextColor(getResources().getColor(R.color.application_gray_black));
		editText.setOnClickListener(new CannotEditClick("分销商品不可编辑此项"));
		editText.setLongClickable(false);
	}

	@SuppressWarnings("unused")
	private void setEnableClick(EditText editText, int position, View view) {
		editText.setFocusableInTouchMode(false);
		editText.clearFocus();
		editText.setTextColor(getResources().getColor(R.color.application_gray_black));
		editText.setOnClickListener(new ShowChangePriceClick(view, position));
		editText.setLongClickable(false);
	}

	/**
	 * Holds the row position at the time the delete dialog was shown.
	 */
	class DeleteSizeDialogClick extends RuntDialogTipOnclickListener {
		private int position;

		public DeleteSizeDialogClick(Dialog dialog, int position) {
			super(dialog);
			this.position = position;
		}

		@Override
		public void okClick() {
			new Thread() {
				public void run() {
					// The row's own map is reused as the request params, so token, itemId and
					// itemStdId are added to that row. It is removed from sizeData only after the
					// server returns "1", on the main thread, which reads the list.
					Map<String, String> param = sizeData.get(position);
					param.put("token", token);
					param.put("itemId", itemId);
					param.put("itemStdId", param.get("id"));
					Map<String, Object> result = RuntHTTPApi.toReApi("g=AppInterface&m=item&a=deleteItemStd",
							param);
					if (result != null) {
						// On "1" the row index travels in arg1, so mHandler can remove it. A
						// non-"1" result sends the server msg instead, and no response sends the
						// network error.
						if (result.get("result").toString().equals("1")) {
							Message mes = new Message();
							mes.what = SIZE_DATA_CHAGED;
							mes.arg1 = position;
							mes.obj = getResources().getString(R.string.delete_success);
							mHandler.sendMessage(mes);
						} else {
							Message mes = new Message();
							mes.what = 0x11113;
							mes.obj = result.get("msg").toString();
							mBaseHandler.sendMessage(mes);
						}
					} else {
						Message mes = new Message();
						mes.what = 0x11113;
						mes.obj = getResources().getString(R.string.network_error);
						mBaseHandler.sendMessage(mes);
					}
				};
			}.start();
		}
	}

	/**
	 * Tapping a price field toggles nowShowTag between this row and -2. It also wires the handle's
	 * drag listener, lays the slider out, and refreshes the list.
	 */
	class ShowChangePriceClick implements View.OnClickListener {
		View view;
		int position;

		ShowChangePriceClick(View view, int position) {
			this.view = view;
			this.position = position;// 标记view的位置
		}

		@Override
		public void onClick(View v) {
			Button btn = (Button) view.findViewById(R.id.btn_change_price);
			btn.setOnTouchListener(new ChangePriceMoveClick(view));
			if (nowShowTag == position) {
				nowShowTag = -2;
			} else {
				nowShowTag = position;
			}
			setGress(position, view);
			sizeAdapter.notifyDataSetChanged();
		}
	}

	// 动态设置进度条宽度
	private int progressWidth = 0;
	/**
	 * Handle width in pixels. setGress caches it and uses it as the bar's minimum width.
	 */
	private int progressBtnWidth = 0;

	/**
	 * Dragging the handle widens or narrows the green bar. The bar width maps to a price between
	 * the row's minprice and maxprice, and that price is written into the field and the row's
	 * stdStore.
	 */
	class ChangePriceMoveClick implements View.OnTouchListener {
		View view;
		ImageView imgGreen;
		ViewGroup.LayoutParams layoutParams = null;
		int dow = 0;
		int multi = 0;
		int up = 0;
		EditText editText;

		ChangePriceMoveClick(View view) {
			this.view = view;
			imgGreen = (ImageView) view.findViewById(R.id.img_progress_green);
			layoutParams = imgGreen.getLayoutParams();
			editText = (EditText) view.findViewById(R.id.edit_good_price);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The row comes from the green bar's tag, which getView sets to the row position.
			double min = Double.parseDouble(sizeData.get((int) imgGreen.getTag()).get("minprice"));
			double max = Double.parseDouble(sizeData.get((int) imgGreen.getTag()).get("maxprice"));
			double nor = Double.parseDouble(sizeData.get((int) imgGreen.getTag()).get("stdStore"));
			ImageView imgBack = (ImageView) view.findViewById(R.id.img_progress_back);

			double cha = max - min;
			// The price per pixel. For example, min 0, max 100 and a 1000-pixel track give 0.1.
			double single = cha / progressWidth;
			int action = event.getAction();
			Log.i("@@@@@@", "action:" + action);
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				Log.i("@@@@@@", "ACTION_DOWN:" + action + " x" + event.getX());
				// Stores where the finger went down and highlights the bar. The list and the
				// scroll view stop intercepting the gesture.
				dow = (int) event.getX();
				imgGreen.setBackground(getResources().getDrawable(R.drawable.runt_corner_greenyellow));
				// 禁止其父容器（listView）拦截手势，解决滑动listView时填充条与滑动事件冲突
				listSize.requestDisallowInterceptTouchEvent(true);
				scroll.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				Log.i("@@@@@@", "ACTION_UP:" + action + " x" + event.getX());
				up = (int) event.getX();
				imgGreen.setBackground(getResources().getDrawable(R.drawable.runt_corner_green));
				listSize.requestDisallowInterceptTouchEvent(false);
				scroll.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_CANCEL:
				// On cancel, dow and up are reset to the current x. multi only reaches the log.
				multi = (int) event.getX() / dow * 2;
				Log.i("@@@@@@", "ACTION_CANCEL:" + action + " x:" + event.getX() + " multi:" + multi);
				dow = (int) event.getX();
				up = (int) event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				Log.i("@@@@@@", "ACTION_MOVE:" + action + " x" + event.getX() + " width"
						+ (imgGreen.getWidth() + (((int) event.getX()) - dow)));
				// The new width is the bar width plus the finger's offset from dow. It is clamped
				// between the handle width and the track width plus the handle width.
				int width = imgGreen.getWidth() + ((int) event.getX()) - dow;
				if (width <= v.getWidth()) {
					width = v.getWidth();
				}
				if (width >= imgBack.getWidth() + v.getWidth()) {
					width = imgBack.getWidth() + v.getWidth();
				}
				layoutParams.width = width;
				// The handle's own width is subtracted first. For example, a 30-pixel handle,
				// width 530 and single 0.1 give min + 50.
				double chao = (width - v.getWidth()) * single;
				double price = min + chao;
				Log.i("tag", imgGreen.getTag() + " min:" + min + " max:" + max + " nor:" + nor + " price:" + price
						+ " single:" + single + " width:" + width);
				if (price > max) {
					price = max;
				}
				if (price < min) {
					price = min;
				}

				// A "0" is appended, then the text is cut two digits after the point. 50.0 becomes
				// "50.00" and 12.345 becomes "12.34".
				String str = price + "0";
				str = str.substring(0, str.indexOf(".") + 3);
				editText.setText(str);
				sizeData.get((int) imgGreen.getTag()).put("stdStore", str);
				imgGreen.setLayoutParams(layoutParams);
				break;
			default:
				break;
			}
			return false;
		}
	}

	/**
	 * 设置进度条与价钱信息
	 * 
	 * @param position
	 * @param view
	 */
	private void setGress(int position, View view) {
		if (view.findViewById(R.id.rel_change_price).getVisibility() != View.GONE) {
			double min = Double.parseDouble(sizeData.get(position).get("minprice"));
			double max = Double.parseDouble(sizeData.get(position).get("maxprice"));
			double nar = Double.parseDouble(sizeData.get(position).get("stdStore"));

			ImageView imgGreen = (ImageView) view.findViewById(R.id.img_progress_green);
			ImageView imgBack = (ImageView) view.findViewById(R.id.img_progress_back);
			TextView txtMin = (TextView) view.findViewById(R.id.txt_min_price);
			TextView txtMax = (TextView) view.findViewById(R.id.txt_max_price);
			txtMin.setText(min + "");
			txtMax.setText(max + "");
			// 设置进度条宽度
			if (progressWidth == 0 && imgBack.getWidth() == 0) {
				Point point = new Point();
				getWindowManager().getDefaultDisplay().getSize(point);
				// getRealSize overwrites what getSize wrote, so the estimate uses the full display
				// size.
				getWindowManager().getDefaultDisplay().getRealSize(point);
				progressWidth = (int) (point.x - point.x * 0.09);
			} else {
				if (progressWidth != imgBack.getWidth() && imgBack.getWidth() != 0) {
					progressWidth = imgBack.getWidth();
				}
			}

			double cha = max - min;
			double chao = nar - min;
			double single = cha / progressWidth;
			// px is the pixel distance from min to the current value. For example, min 0, max 100,
			// value 50 and a 982-pixel track give single ≈ 0.1018 and px ≈ 491.
			double px = chao / single;
			// 设置进度条块长度
			ViewGroup.LayoutParams layoutParams = imgGreen.getLayoutParams();
			Button btn = (Button) view.findViewById(R.id.btn_change_price);
			if (progressBtnWidth == 0) {
				progressBtnWidth = btn.getWidth();
			}
			if (progressBtnWidth == 0 && btn.getWidth() == 0) {
				Point point = new Point();
				getWindowManager().getDefaultDisplay().getSize(point);
				getWindowManager().getDefaultDisplay().getRealSize(point);
				// Before the handle is measured, its width is estimated as a third of 9% of the
				// screen: for 1080 that is (int) 97.2 / 3 = 32.
				progressBtnWidth = (int) (point.x * 0.09) / 3;
			} else {
				if (progressBtnWidth != btn.getWidth() && btn.getWidth() != 0) {
					progressBtnWidth = btn.getWidth();
				}
			}
			// The bar never gets narrower than the handle. When min equals max, the bar collapses
			// to 0 and the handle is hidden.
			if (px < progressBtnWidth) {
				px = progressBtnWidth;
			}
			if (min == max) {
				px = 0;
				btn.setVisibility(View.GONE);
			}
			layoutParams.width = (int) px;
		}
	}

	/**
	 * 随机基数
	 * 
	 * @return
	 */
	private int getRondom() {
		int sum = (int) (Math.random() * 10) % 2;
		if (sum == 0) {
			sum = 1;
		}
		int multi = 1;
		for (int i = 0; i < sum; i++) {
			multi *= 10;
		}
		return (int) (Math.random() * 10) * multi;
	}

	/**
	 * Holds the controls of one spec row, so getView looks them up only when a row view is
	 * inflated.
	 */
	class ListSizeHolder {
		Button btn;
		ImageView imgGreen;
		ImageView imgBack;
		ImageView imgDel;
		EditText editSize;
		EditText editCount;
		EditText editPrice;
		TextView txtMin;
		TextView txtMax;
		LinearLayout lineDel;

		public ListSizeHolder(View view) {
			btn = (Button) view.findViewById(R.id.btn_change_price);
			imgGreen = (ImageView) view.findViewById(R.id.img_progress_green);
			imgBack = (ImageView) view.findViewById(R.id.img_progress_back);
			imgDel = (ImageView) view.findViewById(R.id.img_del_size);
			editSize = (EditText) view.findViewById(R.id.edit_good_size);
			editCount = (EditText) view.findViewById(R.id.edit_good_count);
			editPrice = (EditText) view.findViewById(R.id.edit_good_price);
			txtMin = (TextView) view.findViewById(R.id.txt_min_price);
			txtMax = (TextView) view.findViewById(R.id.txt_max_price);
			lineDel = (LinearLayout) view.findViewById(R.id.line_del_size);
		}
	}

	/**
	 * Sets both grid heights from picture counts. Covers get 700 for 4 or more and 350 otherwise.
	 * Detail pictures get 700 for 4 to 7, 1000 for 8 or more, and 350 below 4. On the first edit
	 * pass the server counts are used instead, where 8 still gives 700 because that check is <= 8.
	 */
	public void setHeight() {
		if (isEdit) {
			if (isFirst) {
				if (Integer.parseInt(gridNum1) >= 4) {
					params2 = coverPicGrid.getLayoutParams();
					params2.height = 700;
					coverPicGrid.setLayoutParams(params2);
				} else {
					params2 = coverPicGrid.getLayoutParams();
					params2.height = 350;
					coverPicGrid.setLayoutParams(params2);
				}
				if (Integer.parseInt(gridNum2) >= 4 && Integer.parseInt(gridNum2) <= 8) {
					params1 = picGrid.getLayoutParams();
					params1.height = 700;
					picGrid.setLayoutParams(params1);
				} else if (Integer.parseInt(gridNum2) > 8) {
					params1 = picGrid.getLayoutParams();
					params1.height = 1000;
					picGrid.setLayoutParams(params1);
				} else {
					params1 = picGrid.getLayoutParams();
					params1.height = 350;
					picGrid.setLayoutParams(params1);
				}
			} else {
				if (RuntBimp.drrCover.size() >= 4) {
					params2 = coverPicGrid.getLayoutParams();
					params2.height = 700;
					coverPicGrid.setLayoutParams(params2);
				} else {
					params2 = coverPicGrid.getLayoutParams();
					params2.height = 350;
					coverPicGrid.setLayoutParams(params2);
				}
				if (RuntBimp.drr.size() >= 4 && RuntBimp.drr.size() < 8) {
					params1 = picGrid.getLayoutParams();
					params1.height = 700;
					picGrid.setLayoutParams(params1);
				} else if (RuntBimp.drr.size() >= 8) {
					params1 = picGrid.getLayoutParams();
					params1.height = 1000;
					picGrid.setLayoutParams(params1);
				} else {
					params1 = picGrid.getLayoutParams();
					params1.height = 350;
					picGrid.setLayoutParams(params1);
				}
			}
		} else {
			if (RuntBimp.drrCover.size() >= 4) {
				params2 = coverPicGrid.getLayoutParams();
				params2.height = 700;
				coverPicGrid.setLayoutParams(params2);
			} else {
				params2 = coverPicGrid.getLayoutParams();
				params2.height = 350;
				coverPicGrid.setLayoutParams(params2);
			}
			if (RuntBimp.drr.size() >= 4 && RuntBimp.drr.size() < 8) {
				params1 = picGrid.getLayoutParams();
				params1.height = 700;
				picGrid.setLayoutParams(params1);
			} else if (RuntBimp.drr.size() >= 8) {
				params1 = picGrid.getLayoutParams();
				params1.height = 1000;
				picGrid.setLayoutParams(params1);
			} else {
				params1 = picGrid.getLayoutParams();
				params1.height = 350;
				picGrid.setLayoutParams(params1);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		guigeStr = SharedPreferencesUtil.readGuiGeValue(mContext);
		if (isEdit) {
			if (isFirst) {

			} else {
				setHeight();
			}
		} else {
			setHeight();
		}
		pType = SharedPreferencesUtil.readTypeName(getApplicationContext());
		pTypeId = SharedPreferencesUtil.readTypeIdMe(getApplicationContext());
		// Replaces whatever category text getGoodType or fillDataToView set before.
		txtType.setText(pType);
	}
	/**
	 * Category name and id read in onResume. checkValue sends pTypeId as itemCatalog.
	 */
	private String pType = "";
	private String pTypeId = "";

}
