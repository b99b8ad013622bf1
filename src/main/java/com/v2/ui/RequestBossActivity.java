/*
 * Lets the user fill in an application form (company name, member code, superior member, WeChat
 * ID, team, level) and attach up to five pictures, then uploads it all as one multipart request. A
 * submit click disables the button, and getCheckData validates the fields on the UI thread and
 * builds the text parts. It then starts a worker thread that runs dataFill to downscale and
 * compress the images into a temp directory, filling mUrlList. The worker reports to mHandler. On
 * OK, mHandler turns mUrlList into file parts and calls postApplyForSupply. On ERROR, it
 * re-enables the button and shows a toast. Pictures are picked through RuntMMAlert, PicOnAlert and
 * GalleryFinal, whose callback adds the chosen paths to the adapter.
 */
package com.v2.ui;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.example.base.BaseActivity;
import com.example.dialog.RuntMMAlert;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pgyersdk.crash.PgyCrashManager;
import com.v2.Network.Http;
import com.v2.adapter.AddGoodsPicAdapter;
import com.v2.analysis.Base2Res;
import com.v2.utils.PicassoImageLoader;
import com.v2.utils.PicassoPauseOnScrollListener;
import com.v2.utils.ToastSet;
import com.v2.utils.Util;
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

public class RequestBossActivity extends BaseActivity {

    /**
     * Message codes for mHandler. OK carries the list of text parts once compression has finished,
     * and ERROR carries an optional toast text.
     */
    private static final int OK = 110;
    private static final int ERROR = 120;
    /**
     * Appended to the Util.getSDCardPath result to form the folder that holds compressed copies;
     * onDestroy tries to remove it.
     */
    private static final String TEMP_DIR = "/czTemp/";
    /**
     * Request code handed to GalleryFinal and checked in mOnHanlderResultCallback, so only results
     * for this code reach the adapter.
     */
    private static final int RESULT_PIC = 133;//图片
    private static final int MAX_NUM = 5;//最大
    /**
     * Filled by dataFill on the worker thread before OK is sent. Each entry is either a compressed
     * copy in the temp folder or an original file that was already small enough.
     */
    private ArrayList<String> mUrlList;
    private AddGoodsPicAdapter mPicAdapter;
    /**
     * Picture source labels; in PicOnAlert, index 0 opens the camera and index 1 the gallery.
     */
    private String[] mPicStrs;
    /**
     * mLevelStrs and mLevelType are parallel arrays: the label at index i maps to the code at the
     * same index, so the second label is sent as "1".
     */
    private String[] mLevelStrs;
    private String[] mLevelType;
    private RecyclerView rcPicList;
    private EditText supEnterprise;//公司名称
    private EditText supCode;//会员号
    private EditText supSuperior;//上级会员
    private EditText supWeixin;//微信号
    private EditText supTeam;//所属团队
    private TextView supLevel;//保级别
    private Button supSubmit;//提交按钮

    public RequestBossActivity() {
        mUrlList = new ArrayList<>();
    }

    /**
     * Runs on the main thread, so the worker thread in getCheckData reaches the views only through
     * messages posted here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Drops messages that arrive once the activity is finishing, such as compression
            // ending after the user has left.
            if (RequestBossActivity.this != null && !RequestBossActivity.this.isFinishing()) {
                if (msg.what == OK) {
                    supSubmit.setEnabled(true);
                    // parts already holds the text fields from getCheckData, and the image parts
                    // are appended after them.
                    if (msg.obj != null && msg.obj instanceof List) {
                        List<MultipartBody.Part> parts = (List<MultipartBody.Part>) msg.obj;
                        for (String filePath : mUrlList) {
                            File file = new File(filePath);
                            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
                            // Every image uses the same array-style field name, so the server
                            // receives the images as one list; the part's file name is the file's
                            // last path segment.
                            MultipartBody.Part part = MultipartBody.Part.createFormData("licenseImage[]", file.getName(), requestBody);
                            parts.add(part);
                        }
                        // The progress dialog stays open here; the Retrofit callback hides it.
                        postApplyForSupply(parts);
                    }
                } else if (msg.what == ERROR) {
                    supSubmit.setEnabled(true);
                    hideProgressDialog();
                    // A null obj comes from the worker thread's failure path, and the toast text
                    // then depends on whether a network connection exists.
                    if (msg.obj == null) {
                        if (Util.isNetworkConnect(RequestBossActivity.this)) {
                            ToastSet.showText(RequestBossActivity.this, "提交失败!");
                        } else {
                            ToastSet.showText(RequestBossActivity.this, "网络不可用,请连接网络！");
                        }
                    } else if (msg.obj instanceof String) {
                        ToastSet.showText(RequestBossActivity.this, (String)msg.obj);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_request_boss);
        initView();
    }

    private void initView() {
        setTitleBar(100);


        mLevelStrs = new String[]{"官方店铺", "总代理", "一级代理", "特约代理"};

        mLevelType = new String[]{"9", "1", "2", "3"};
        rcPicList = (RecyclerView) findViewById(R.id.rc_pic_list);

        supSubmit = (Button) findViewById(R.id.sup_but);
        supSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block double submission; both the OK and ERROR branches of mHandler
                // enable it again.
                supSubmit.setEnabled(false);
                getCheckData();
            }
        });

        supEnterprise = (EditText) findViewById(R.id.sup_enterprise);
        supCode = (EditText) findViewById(R.id.sup_code);
        supSuperior = (EditText) findViewById(R.id.sup_superior);
        supWeixin = (EditText) findViewById(R.id.sup_weixin);
        supTeam = (EditText) findViewById(R.id.sup_team);
        supLevel = (TextView) findViewById(R.id.sup_level);

        supLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // LevelOnAlert writes the chosen label into supLevel, and getCheckData maps that
                // text back to a level code.
                RuntMMAlert.showAlert(RequestBossActivity.this, "", mLevelStrs, null, new LevelOnAlert());
            }
        });


        // Configures GalleryFinal globally with default functions and a theme in the app's title
        // color; this must run before PicOnAlert opens the camera or gallery.
        FunctionConfig functionConfig = new FunctionConfig.Builder().build();
        int color = ContextCompat.getColor(this, R.color.application_title_blue);
        ThemeConfig themeConfig = new ThemeConfig.Builder()
                .setTitleBarBgColor(color)
                .setCheckSelectedColor(color)
                .setFabNornalColor(color)
                .setFabPressedColor(Color.parseColor("#dd5280"))
                .build();
        CoreConfig coreConfig = new CoreConfig.Builder(this, new PicassoImageLoader(), themeConfig)
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(new PicassoPauseOnScrollListener(false, true))
                .setNoAnimcation(true)
                .build();
        GalleryFinal.init(coreConfig);
        mPicStrs = getResources().getStringArray(R.array.array_pic);
        rcPicList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter's add callback supplies num, which PicOnAlert passes unchanged to
        // GalleryFinal.openGalleryMuti as the selection limit.
        mPicAdapter = new AddGoodsPicAdapter(this, MAX_NUM, new AddGoodsPicAdapter.AddGoodsPicAdapterCallBack1() {
            @Override
            public void add(int num) {
                RuntMMAlert.showAlert(RequestBossActivity.this, "", mPicStrs, null, new PicOnAlert(RESULT_PIC, num));
            }
        });
        rcPicList.setAdapter(mPicAdapter);
    }

    //关闭键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // On each press, if Util.isShouldHideInput approves the focused view and touch, the
            // keyboard is hidden and focus cleared; the event is still dispatched normally
            // afterwards.
            View v = getCurrentFocus();
            if (Util.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void getCheckData() {
        // Shown before validation because every failure below goes through the ERROR branch, which
        // hides it again.
        showProgressDialog("提交中...");
        String please = "您可能忘记输入某一项";
        // Checks run in order (pictures, then each trimmed text field, then the level), and the
        // first failure sends ERROR and stops.
        if (mPicAdapter.getDataList().size() <= 0) {
            mHandler.sendMessage(mHandler.obtainMessage(ERROR, "请至少选择一张图片!"));
        } else {
            final String enterpriseStr = supEnterprise.getText().toString().trim();
            if (enterpriseStr.length() <= 0) {
                mHandler.sendMessage(mHandler.obtainMessage(ERROR, please));
            } else {
                final String codeStr = supCode.getText().toString().trim();
                if (codeStr.length() <= 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(ERROR,please));
                } else {
                    final String superiorStr = supSuperior.getText().toString().trim();
                    if (superiorStr.length() <= 0) {
                        mHandler.sendMessage(mHandler.obtainMessage(ERROR, please));
                    } else {
                        final String weixinStr = supWeixin.getText().toString().trim();
                        if (weixinStr.length() <= 0) {
                            mHandler.sendMessage(mHandler.obtainMessage(ERROR, please));
                        } else {
                            final String teamStr = supTeam.getText().toString().trim();
                            if (teamStr.length() <= 0) {
                                mHandler.sendMessage(mHandler.obtainMessage(ERROR, please));
                            } else {
                                String levelStr = supLevel.getText().toString();
                                String levelType = null;
                                // Maps the shown label back to its code. If the text matches no
                                // label, levelType stays null and submission stops.
                                for (int i = 0; i < mLevelStrs.length; i++) {
                                    if (mLevelStrs[i].equals(levelStr)) {
                                        levelType = mLevelType[i];
                                        break;
                                    }
                                }
                                if (levelType == null) {
                                    mHandler.sendMessage(mHandler.obtainMessage(ERROR, please));
                                    return;
                                }
                                // A storage root is required because the compressed copies are
                                // written beneath it.
                                final String sdPath = Util.getSDCardPath(this);
                                if (sdPath == null) {
                                    mHandler.sendMessage(mHandler.obtainMessage(ERROR, "没有找到可用的存储空间!"));
                                    return;
                                }
                                // Text parts are built here on the UI thread, and the image parts
                                // are added later in mHandler once their final paths are known.
                                final List<MultipartBody.Part> parts = new ArrayList<>();
                                Http.addTextPart(parts, "token", getToken());
                                Http.addTextPart(parts, "name", enterpriseStr);
                                Http.addTextPart(parts, "code", codeStr);
                                Http.addTextPart(parts, "weChat", weixinStr);
                                Http.addTextPart(parts, "parent", superiorStr);
                                Http.addTextPart(parts, "team", teamStr);
                                Http.addTextPart(parts, "level", levelType);
                                // Decoding, scaling and JPEG encoding run off the main thread to
                                // keep the UI responsive.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String path = sdPath + TEMP_DIR;
                                            // Cleared so that a repeated submission does not
                                            // upload paths left from an earlier attempt.
                                            mUrlList.clear();
                                            dataFill(mPicAdapter.getDataList(), mUrlList, path);
                                            mHandler.sendMessage(mHandler.obtainMessage(OK, parts));
                                        } catch (final Exception e) {
                                            e.printStackTrace();
                                            File file = new File(sdPath + TEMP_DIR);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PgyCrashManager.reportCaughtException(RequestBossActivity.this, e);
                                                }
                                            });
                                            mHandler.sendMessage(mHandler.obtainMessage(ERROR));
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                }
            }
        }
    }

    //压缩
    private void dataFill(List<String> urllist, ArrayList<String> outUrls, String path) throws Exception {
        // Produces one output path per input, in the same order, or throws. The output is either a
        // compressed file or the original path when the file is already small in both pixels and
        // bytes.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        for (int i = 0; i < urllist.size(); i++) {
            // Each output file is named after the current time in milliseconds, inside the temp
            // folder.
            String lastPath = path + System.currentTimeMillis() + ".jpg";
            // Entries starting with "http:" are loaded synchronously through Universal Image
            // Loader; a null bitmap throws and aborts the whole submission.
            if (urllist.get(i).startsWith("http:")) {
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(urllist.get(i));
                if (bitmap == null) {
                    throw new Exception();
                }
                compressImage(null, bitmap, lastPath, 250);
                outUrls.add(lastPath);
            } else {
                // The first decode reads only the dimensions, without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(urllist.get(i), options);
                float scale;
                // scale is the longer side divided by 800, so a 4000x3000 photo gives 5.
                if (options.outWidth > options.outHeight) {
                    scale = options.outWidth / 800.0f;
                } else {
                    scale = options.outHeight / 800.0f;
                }
                if (scale > 1) {
                    // For 4000x3000, inSampleSize is 5 and the decoder rounds it down to a power
                    // of two, 4, giving 1000x750. The second scale is 800/1000 = 0.8, so the
                    // Matrix yields 800x600.
                    options.inSampleSize = (int) scale;
                    options.inJustDecodeBounds = false;
                    Bitmap bitmapBig = BitmapFactory.decodeFile(urllist.get(i), options);
                    if (bitmapBig.getWidth() > bitmapBig.getHeight()) {
                        scale = 800 * 1.0f / bitmapBig.getWidth();
                    } else {
                        scale = 800 * 1.0f / bitmapBig.getHeight();
                    }
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap bitmapSmall = Bitmap.createBitmap(bitmapBig, 0, 0, bitmapBig.getWidth(),
                            bitmapBig.getHeight(), matrix, true);
                    // Both the large and the scaled bitmap are recycled inside compressImage.
                    compressImage(bitmapBig, bitmapSmall, lastPath, 250);
                    outUrls.add(lastPath);
                } else {
                    // Images whose longer side is at most 800 pixels are re-encoded only if the
                    // file exceeds 250 KB by available(); otherwise the original path is uploaded
                    // as is.
                    File fileImg = new File(urllist.get(i));
                    FileInputStream fis = new FileInputStream(fileImg);
                    if ((fis.available() / 1024) > 250) {
                        fis.close();
                        compressImage(null, BitmapFactory.decodeFile(urllist.get(i)), lastPath, 250);
                        outUrls.add(lastPath);
                    } else {
                        fis.close();
                        outUrls.add(urllist.get(i));
                    }
                }
            }
        }
    }

    /**
     * Encodes image as JPEG at quality 100 and re-encodes 10 points lower until the whole-KB size
     * is at most maxSize. For example, with 250, a 400 KB first pass is retried at 90, then 80,
     * and so on. Because of integer division, up to 250 KB plus 1023 bytes passes. The bytes are
     * then written to outPath, and image and orig are recycled, so callers must not reuse either.
     */
    public void compressImage(Bitmap orig, Bitmap image, String outPath, int maxSize) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, os);
        while ((os.toByteArray().length / 1024) > maxSize) {
            os.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        File dirFile = new File(outPath);
        FileOutputStream fos = new FileOutputStream(dirFile);
        fos.write(os.toByteArray());
        fos.flush();
        fos.close();
        image.recycle();
        if (orig != null && !orig.isRecycled()) {
            orig.recycle();
        }
    }

    /**
     * Retrofit delivers this callback on the main thread. Result 1 shows success and closes the
     * screen, -1 calls Util.exit, and any other result shows the server's msg. An unsuccessful
     * HTTP status or an empty body shows the generic failure string.
     */
    private void postApplyForSupply(List<MultipartBody.Part> parts) {
        Http.getInstance().postApplyForSupply(parts, new retrofit2.Callback<Base2Res<Object>>() {
            @Override
            public void onResponse(Call<Base2Res<Object>> call, Response<Base2Res<Object>> response) {
                hideProgressDialog();
                if (response.isSuccessful() && response.body() != null) {
                    Base2Res<Object> res = response.body();
                    if (res.result == 1) {
                        ToastSet.showText(RequestBossActivity.this, "提交成功");
                        RequestBossActivity.this.finish();
                    } else if (res.result == -1) {
                        Util.exit(RequestBossActivity.this);
                    } else {
                        ToastSet.showText(RequestBossActivity.this,res.msg);
                    }
                }else{
                    ToastSet.showText(RequestBossActivity.this, getString(R.string.all_request_fail));
                }
            }

            @Override
            public void onFailure(Call<Base2Res<Object>> call, Throwable t) {
                hideProgressDialog();
                // On transport failure, the dialog is hidden and the network utility is called;
                // the button was already re-enabled when OK was handled.
                Util.isNetAvailable(RequestBossActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Tries to remove the temp folder of compressed copies when the screen is destroyed.
        File file = new File(Util.getSDCardPath(this) + TEMP_DIR);
        if (file.exists()) {
            file.delete();
        }
        super.onDestroy();
    }

    /**
     * Ignores indices outside mLevelStrs, so a dismissal reporting an out-of-range index leaves
     * supLevel unchanged.
     */
    class LevelOnAlert implements RuntMMAlert.OnAlertSelectId {
        @Override
        public void onClick(int whichButton) {
            if (whichButton < 0 || whichButton >= mLevelStrs.length) {
                return;
            }
            supLevel.setText(mLevelStrs[whichButton]);
        }
    }

    /**
     * Carries the request code and the adapter's count from the add callback into the GalleryFinal
     * call chosen by the user.
     */
    class PicOnAlert implements RuntMMAlert.OnAlertSelectId {

        private int mResult;
        private int mNum;

        public PicOnAlert(int result, int num) {
            this.mResult = result;
            this.mNum = num;
        }

        @Override
        public void onClick(int whichButton) {
            // Indices outside mPicStrs are ignored, and any in-range index other than 0 or 1 does
            // nothing.
            if (whichButton < 0 || whichButton >= mPicStrs.length) {
                return;
            }
            switch (whichButton) {
                case 0:
                    GalleryFinal.openCamera(mResult, mOnHanlderResultCallback);
                    break;
                case 1:
                    GalleryFinal.openGalleryMuti(mResult, mNum, mOnHanlderResultCallback);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Collects only non-empty photo paths and adds them to the adapter when the request code is
     * RESULT_PIC; results for other codes are dropped.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback =
            new GalleryFinal.OnHanlderResultCallback() {
                @Override
                public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                    if (resultList != null) {
                        ArrayList<String> listUrl = new ArrayList<>();
                        for (PhotoInfo info : resultList) {
                            if (info.getPhotoPath() != null && info.getPhotoPath().length() > 0) {
                                listUrl.add(info.getPhotoPath());
                            }
                        }
                        switch (reqeustCode) {
                            case RESULT_PIC:
                                mPicAdapter.addAll(listUrl);
                                mPicAdapter.notifyDataSetChanged();
                                break;
                        }
                    }
                }

                @Override
                public void onHanlderFailure(int requestCode, String errorMsg) {
                    // GalleryFinal's error text is shown to the user unchanged, and the adapter is
                    // left untouched.
                    Toast.makeText(RequestBossActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            };
}
