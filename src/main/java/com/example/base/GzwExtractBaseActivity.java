/*
 * Lets the user enter and save a bank account for withdrawals, in a personal or an enterprise mode
 * chosen by the int passed to setAccountView. setAccountView binds the form, sets labels for the
 * mode, wires the save button and the address field, and starts loading the region list in the
 * background. The loaded list goes into mDataList, which feeds three linked wheels for province,
 * city and area, and confirming the wheels writes a space-joined name into the address field. Save
 * checks the fields, then posts them as multipart text parts to a path that depends on the mode.
 */
package com.example.base;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.v2.Network.Http;
import com.v2.analysis.AddressSelectData;
import com.v2.analysis.Base2Res;
import com.v2.utils.ToastSet;
import com.v2.utils.Util;
import com.valteren.mystore.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Base activity for the withdrawal account screens; a subclass must set a layout holding every
 * view id looked up here before calling setAccountView or setTixianView.
 */
public class GzwExtractBaseActivity extends BaseActivity {

    /**
     * Withdrawal-type containers, bound only when setTixianView runs; they stay null until then.
     */
    protected LinearLayout gr_tixian;
    protected LinearLayout qy_tixian;
    protected  TextView set_tv1;
    protected  TextView set_tv2;

    /**
     * Mode values passed to setAccountView and setTixianView; ZFB_VIEW selects the enterprise
     * labels and endpoint, YH_VIEW the personal ones.
     */
    protected final int ZFB_VIEW = 30;
    protected final int YH_VIEW = 40;

    protected LinearLayout layout1;
    protected LinearLayout layout2;
    protected LinearLayout details_layout;

    protected View btSave;

    private TextView tvAccountNumber;
    protected EditText edtAccountNumber;
    private TextView tvName;
    protected EditText edtName;
    private TextView tvBankName;
    protected EditText edtBankName;
    private TextView tvBranchName;
    protected EditText edtBranchName;
    private TextView tvAddress;
    private TextView edtAddress;
    private TextView tvTown;
    protected EditText edtTown;
    private TextView tvPassword;
    protected EditText edtPassword;

    protected View mSelectorParent;
    protected WheelPicker leftWheel;
    protected WheelPicker centerWheel;
    protected WheelPicker rightWheel;

    /**
     * Region tree of provinces, each with cities and each city with areas; null until the first
     * successful fetch, and only ever replaced by a non-empty list.
     */
    protected ArrayList<AddressSelectData> mDataList;
    protected ArrayList<String> mProvince = new ArrayList<>();
    protected ArrayList<String> mCity = new ArrayList<>();
    protected ArrayList<String> mArea = new ArrayList<>();
    /**
     * One-row list holding an empty string, set on a wheel that has nothing to show; the listeners
     * compare a wheel's data against it with equals to skip resetting a wheel that is already
     * blank.
     */
    private ArrayList<String> mEmpty = new ArrayList<String>() {{
        add("");
    }};

    /**
     * Each flag is true while its wheel is scrolling, so a confirm tap mid-scroll is ignored
     * instead of reading a position that is still changing.
     */
    protected boolean provinceStatus;
    protected boolean cityStatus;
    protected boolean areaStatus;

    /**
     * When true, the address fetch shows a progress dialog and opens the selector as soon as data
     * arrives; false means a silent prefetch.
     */
    private boolean isSkipSelector;

    /**
     * The address request in flight, or null; both callbacks reset it so a later fetch can start.
     */
    private Call mCall;

    /**
     * Binds the form views and wires all listeners, so it must run once after the content view is
     * set and before any of the edit fields are used.
     */
    protected void setAccountView(int showView) {
        tvAccountNumber = (TextView) findViewById(R.id.tv_account_number);
        edtAccountNumber = (EditText) findViewById(R.id.edt_account_number);
        tvName = (TextView) findViewById(R.id.tv_name);
        edtName = (EditText) findViewById(R.id.edt_name);
        tvBankName = (TextView) findViewById(R.id.tv_bank_name);
        edtBankName = (EditText) findViewById(R.id.edt_bank_name);
        tvBranchName = (TextView) findViewById(R.id.tv_branch_name);
        edtBranchName = (EditText) findViewById(R.id.edt_branch_name);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        edtAddress = (TextView) findViewById(R.id.edt_address);
        tvTown = (TextView) findViewById(R.id.tv_town);
        edtTown = (EditText) findViewById(R.id.edt_town);
        tvPassword = (TextView) findViewById(R.id.tv_password);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        btSave = findViewById(R.id.details_but);

        // The blank string pads shorter labels so the colons line up; the padding differs per mode
        // because the label texts differ in length.
        String blank = getString(R.string.blank);
        if (showView == YH_VIEW){
            ((TextView) findViewById(com.pgyersdk.R.id.title)).setText("个人银行卡账号设置");
            tvAccountNumber.setText("银行卡账号：" + blank);
            tvName.setText("开户人姓名：" + blank);
            tvBankName.setText("开户银行：" + blank + blank);
            tvBranchName.setText("所属支行：" + blank + blank);
            tvAddress.setText("开户行所在地：");
            tvTown.setText("镇(选填)： " + blank + blank);
            tvPassword.setText("提现密码：" +  blank + blank);
        }else if (showView == ZFB_VIEW){
            ((TextView) findViewById(com.pgyersdk.R.id.title)).setText("企业银行卡账号设置");
            tvAccountNumber.setText("企业银行卡账号：");
            tvName.setText("企业开户人姓名：");
            tvBankName.setText("企业开户银行：" + blank);
            tvBranchName.setText("所属支行：" + blank + blank + blank);
            tvAddress.setText("开户行所在地：" + blank);
            tvTown.setText("镇(选填)： " + blank + blank + blank);
            tvPassword.setText("提现密码：" +  blank + blank + blank);
        }
        // The wheel selector starts hidden and is only shown by initSelector.
        mSelectorParent = findViewById(R.id.ll_selector);
        mSelectorParent.setVisibility(View.GONE);
        leftWheel = (WheelPicker) findViewById(R.id.wheel_left);
        centerWheel = (WheelPicker) findViewById(R.id.wheel_center);
        rightWheel = (WheelPicker) findViewById(R.id.wheel_right);
        // Seed all wheels with the one blank row until the region data is loaded.
        leftWheel.setData(mEmpty);
        centerWheel.setData(mEmpty);
        rightWheel.setData(mEmpty);

        btSave = findViewById(R.id.details_but);
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //获取银行卡账号
                String accountNumber = edtAccountNumber.getText().toString();
                // A card number must be 16 to 19 characters long, counted as typed: 15 characters
                // is rejected and 19 is accepted; the content itself is not checked.
                if (accountNumber.length() < 16 || accountNumber.length() > 19) {
                    ToastSet.showText(GzwExtractBaseActivity.this, "请输入正确的银行卡号");
                    return;
                }
                //获取开户姓名
                String name = edtName.getText().toString();
                if (name.length() <= 0) {
                    ToastSet.showText(GzwExtractBaseActivity.this, "请输入开户人姓名");
                    return;
                }
                //获取开户银行
                String bankName = edtBankName.getText().toString();
                if (bankName.length() <= 0) {
                    ToastSet.showText(GzwExtractBaseActivity.this, "请输入开户银行");
                    return;
                }
                //获取所属支行
                String branchName = edtBranchName.getText().toString();
                if (branchName.length() <= 0) {
                    ToastSet.showText(GzwExtractBaseActivity.this, "请输入所属支行");
                    return;
                }
                //获取开户行所在地
                String address = edtAddress.getText().toString();
                // The address field cannot be typed into here; it is only filled by the selector
                // confirm, so an empty value means no region was picked.
                if (address.length() <= 0) {
                    ToastSet.showText(GzwExtractBaseActivity.this, "请选择开户行所在地");
                    return;
                }
                //获取密码
                String password = edtPassword.getText().toString();
                if (password.length() <= 0) {
                    ToastSet.showText(GzwExtractBaseActivity.this, "请输入密码");
                    return;
                }
                // The dialog is shown only after every required field passes, so each early return
                // above leaves no dialog open.
                showProgressDialog("保存中...");
                //获取镇，选填
                String town = edtTown.getText().toString();

                // Both modes send the same part names; only the request path below differs.
                List<MultipartBody.Part> parts = new ArrayList<>();
                Http.addTextPart(parts, "token", getToken());
                Http.addTextPart(parts, "submit", "1");
                Http.addTextPart(parts, "data[bank_card]", accountNumber);
                Http.addTextPart(parts, "data[bank_user]", name);
                Http.addTextPart(parts, "data[bank]", bankName);
                Http.addTextPart(parts, "data[bank_name]", branchName);
                Http.addTextPart(parts, "data[bank_area]", address);
                Http.addTextPart(parts, "data[bank_town]", town);
                Http.addTextPart(parts, "data[bank_pass]", password);
                String path = null;
                if (showView == YH_VIEW){
                    path = "index.php?g=AppInterface&m=Income&a=setAccount";
                } else if (showView == ZFB_VIEW){
                    path = "index.php?g=AppInterface&m=Income&a=setCompanyAccount";
                }
                // Result 1 means saved and closes the screen, -1 hands off to Util.exit, and any
                // other result shows the server message; an unsuccessful HTTP response or an empty
                // body only hides the dialog.
                Http.getInstance().postSetBankAccount(parts, path, new retrofit2.Callback<Base2Res<Object>>() {
                    @Override
                    public void onResponse(Call<Base2Res<Object>> call, Response<Base2Res<Object>> response) {
                        hideProgressDialog();
                        if (response.isSuccessful() && response.body() != null) {
                            Base2Res<Object> res = response.body();
                            if (res.result == 1) {
                                ToastSet.showText(GzwExtractBaseActivity.this, "保存成功");
                                finish();
                            } else if (res.result == -1) {
                                Util.exit(GzwExtractBaseActivity.this);
                            } else {
                                ToastSet.showText(GzwExtractBaseActivity.this, res.msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Base2Res<Object>> call, Throwable t) {
                        // A network failure shows no message of its own here; the dialog is hidden
                        // after the availability check.
                        Util.isNetAvailable(GzwExtractBaseActivity.this);
                        hideProgressDialog();
                    }
                });
            }
        });

        // Tapping the address hides the keyboard and clears focus from every edit field so the
        // wheel selector is not hidden behind the keyboard.
        edtAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getCurrentFocus();
                if(view != null){
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                edtAccountNumber.clearFocus();
                edtName.clearFocus();
                edtBankName.clearFocus();
                edtBranchName.clearFocus();
                edtTown.clearFocus();
                edtPassword.clearFocus();
                // If regions are already loaded the selector opens at once; otherwise the flag
                // makes the fetch show a dialog and open the selector when its data arrives.
                if (mDataList != null && mDataList.size() > 0) {
                    initSelector();
                } else {
                    isSkipSelector = true;
                    getAddressList();
                }
            }
        });

        // Start a silent prefetch so the data is usually ready by the time the address field is
        // tapped.
        isSkipSelector = false;
        getAddressList();
    }

    /**
     * Fetches the region tree; the flag, read here and again in the callback, decides whether a
     * dialog is shown and whether the selector opens.
     */
    protected void getAddressList() {

        if (isSkipSelector) {
            showProgressDialog("加载数据中...");
        }
        // While a request is pending, a second call starts nothing new, but a flag set to true in
        // the meantime still makes the pending response open the selector.
        if (mCall == null) {
            mCall = Http.getInstance().getAddressList(new retrofit2.Callback<Base2Res<ArrayList<AddressSelectData>>>() {
                @Override
                public void onResponse(Call<Base2Res<ArrayList<AddressSelectData>>> call, Response<Base2Res<ArrayList<AddressSelectData>>> response) {
                    mCall = null;
                    if (response.isSuccessful() && response.body() != null) {
                        Base2Res<ArrayList<AddressSelectData>> res = response.body();
                        if (res.result == 1) {
                            // A result of 1 with an empty or null list keeps any earlier mDataList
                            // and shows a load-failure toast.
                            if (res.data != null && res.data.size() > 0) {
                                mDataList = res.data;
                                if (isSkipSelector) {
                                    initSelector();
                                }
                            } else {
                                ToastSet.showText(GzwExtractBaseActivity.this, "加载数据失败");
                            }
                        } else if (res.result == -1) {
                            Util.exit(GzwExtractBaseActivity.this);
                        } else {
                            ToastSet.showText(GzwExtractBaseActivity.this, res.msg);
                        }
                    }
                    // Called on every response path, including the silent prefetch where no dialog
                    // was shown.
                    hideProgressDialog();
                }

                @Override
                public void onFailure(Call<Base2Res<ArrayList<AddressSelectData>>> call, Throwable t) {
                    mCall = null;
                    Util.isNetAvailable(GzwExtractBaseActivity.this);
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Shows the selector and fills the province wheel from mDataList; callers make sure mDataList
     * is non-empty first.
     */
    private void initSelector() {
        mSelectorParent.setVisibility(View.VISIBLE);
        mProvince.clear();
        for (int i = 0; i < mDataList.size(); i++) {
            mProvince.add(mDataList.get(i).region_name);
        }
        leftWheel.setData(mProvince);
        centerWheel.setData(mEmpty);
        rightWheel.setData(mEmpty);

        // Selecting a province refills the city and area wheels; starting to scroll blanks them,
        // so stale cities never sit next to a province that is changing.
        leftWheel.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {
            }

            @Override
            public void onWheelSelected(int position) {
                initProvinceSelector(position);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
                // 0: idle
                if (state == 0) {
                    provinceStatus = false;
                } else {
                    provinceStatus = true;
                    // The equals check avoids calling setData again when the wheel already shows
                    // the blank row.
                    if (!centerWheel.getData().equals(mEmpty)) {
                        centerWheel.setData(mEmpty);
                    }
                    if (!rightWheel.getData().equals(mEmpty)) {
                        rightWheel.setData(mEmpty);
                    }
                }
            }
        });
        centerWheel.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {
            }

            @Override
            public void onWheelSelected(int position) {
                // The city wheel takes its province from the left wheel's current position, so
                // areas follow the province shown there.
                initCitySelector(leftWheel.getCurrentItemPosition(), position);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
                if (state == 0) {
                    cityStatus = false;
                } else {
                    cityStatus = true;
                    if (!rightWheel.getData().equals(mEmpty)) {
                        rightWheel.setData(mEmpty);
                    }
                }
            }
        });
        // The area wheel drives nothing else; it only tracks whether it is scrolling.
        rightWheel.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {
            }

            @Override
            public void onWheelSelected(int position) {
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
                if (state == 0) {
                    areaStatus = false;
                } else {
                    areaStatus = true;
                }
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the name from the outside in and stops at the first missing level:
                // province A, city B and area C give "A B C " with a trailing space, while a city
                // index past the end gives just "A ".
                if (!provinceStatus && !cityStatus && !areaStatus) {
                    int leftIndex = leftWheel.getCurrentItemPosition();
                    int centerIndex = centerWheel.getCurrentItemPosition();
                    int rightIndex = rightWheel.getCurrentItemPosition();
                    String name = "";
                    if (mDataList.size() > leftIndex && mDataList.get(leftIndex) != null) {
                        name += mDataList.get(leftIndex).region_name + " ";
                        if (mDataList.get(leftIndex).city != null) {
                            if (mDataList.get(leftIndex).city.size() > centerIndex && mDataList.get(leftIndex).city.get(centerIndex) != null) {
                                name += mDataList.get(leftIndex).city.get(centerIndex).region_name + " ";
                                if (mDataList.get(leftIndex).city.get(centerIndex).area != null) {
                                    if (mDataList.get(leftIndex).city.get(centerIndex).area.size() > rightIndex && mDataList.get(leftIndex).city.get(centerIndex).area.get(rightIndex) != null) {
                                        name += mDataList.get(leftIndex).city.get(centerIndex).area.get(rightIndex).region_name + " ";
                                    }
                                }
                            }
                        }
                    }
                    // The selector closes only on a confirm made when no wheel is scrolling;
                    // otherwise the tap does nothing.
                    edtAddress.setText(name);
                    mSelectorParent.setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the selector and leaves the address field unchanged.
                if (mSelectorParent.getVisibility() == View.VISIBLE) {
                    mSelectorParent.setVisibility(View.GONE);
                }
            }
        });

        // Each opening resets to the first province and refills the lower wheels from it;
        // initCitySelector(0, 0) then fills the area wheel from the first city again.
        leftWheel.setSelectedItemPosition(0);
        initProvinceSelector(0);
        initCitySelector(0, 0);
    }

    /**
     * Fills the city wheel from the chosen province and the area wheel from that province's first
     * city; a province with no cities leaves both wheels on the blank row.
     */
    private void initProvinceSelector(int provincePosition) {
        centerWheel.setData(mEmpty);
        rightWheel.setData(mEmpty);
        if (mDataList.size() > provincePosition) {
            AddressSelectData data = mDataList.get(provincePosition);
            if (data.city != null) {
                // mCity and mArea are cleared and refilled in place, so the same list objects are
                // passed to the wheels each time.
                mCity.clear();
                if (data.city != null && data.city.size() > 0) {
                    for (int i = 0; i < data.city.size(); i++) {
                        mCity.add(data.city.get(i).region_name);
                    }
                    centerWheel.setData(mCity);
                    mArea.clear();
                    AddressSelectData.CityAddress cityData = data.city.get(0);
                    if (cityData.area != null && cityData.area.size() > 0) {
                        for (int i = 0; i < cityData.area.size(); i++) {
                            mArea.add(cityData.area.get(i).region_name);
                        }
                        rightWheel.setData(mArea);
                    }
                }
            }
        }
    }

    /**
     * Refills only the area wheel for the given province and city; an out-of-range index or a city
     * without areas leaves it on the blank row.
     */
    private void initCitySelector(int provincePosition, int cityPosition) {
        rightWheel.setData(mEmpty);
        if (mDataList.size() > provincePosition) {
            AddressSelectData data = mDataList.get(provincePosition);
            if (data.city != null && data.city != null && data.city.size() > cityPosition) {
                mArea.clear();
                AddressSelectData.CityAddress cityData = data.city.get(cityPosition);
                if (cityData.area != null && cityData.area.size() > 0) {
                    for (int i = 0; i < cityData.area.size(); i++) {
                        mArea.add(cityData.area.get(i).region_name);
                    }
                    rightWheel.setData(mArea);
                }
            }
        }
    }

    /**
     * Replaces the three name lists with new empty lists and always returns true.
     */
    private boolean interpretingData() {
        mProvince = new ArrayList<>();
        mCity = new ArrayList<>();
        mArea = new ArrayList<>();
        return true;
    }

    /**
     * 设置提现类型布局
     */
    protected void setTixianView(int showView) {
        // Only the container for the given mode is made visible; the other keeps whatever
        // visibility the layout gives it.
        gr_tixian = (LinearLayout) findViewById(R.id.gr_tixian);
        qy_tixian = (LinearLayout) findViewById(R.id.qy_tixian);
        if (showView == ZFB_VIEW) {
            qy_tixian.setVisibility(View.VISIBLE);
        } else if (showView == YH_VIEW) {
            gr_tixian.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds nothing to BaseActivity's setup; the form is bound later through setAccountView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Passes clicks straight to BaseActivity; the listeners on this screen are set directly on
     * their views.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
