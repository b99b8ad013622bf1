package com.v2.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.entity.FXS;
import com.example.entity.FXS_Group;
import com.example.entity.Map_XS_Group;
import com.example.mystore.FXSGroupActivity;
import com.example.utils.AUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.v2.ui.ImBossActivity;
import com.v2.utils.ToastSet;
import com.valteren.mystore.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分销商管理: the supplier's distributor groups with their retail shops. Groups are added here and
 * renamed, deleted or refilled in FXSGroupActivity.
 */
public class ImBossFragment3 extends LazyFragment implements View.OnClickListener {

    private ExpandableListView mainlistview;
    private View mEmpty;
    private ImageView ivEmptyIcon;
    private TextView tvEmptyText;

    private List<FXS_Group> list = new ArrayList<>();
    // Set once the groups have loaded; until then onResume doesn't reload.
    private MyAdapter adapter;
    private BitmapUtils bitmapUtils;

    private ImBossActivity mActivity;

    public static ImBossFragment3 createFragment(ImBossActivity activity) {

        ImBossFragment3 fragment = new ImBossFragment3();
        fragment.mActivity = activity;

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.v2_fragment_imboss3, null);
        //去掉二级列表的箭头
        mainlistview = (ExpandableListView) view.findViewById(R.id.main_expandablelistview);
        mainlistview.setGroupIndicator(null);
        mEmpty = view.findViewById(R.id.empty_layout);
        ivEmptyIcon = (ImageView) view.findViewById(R.id.iv_empty_icon);
        tvEmptyText = (TextView) view.findViewById(R.id.tv_empty_text);
        view.findViewById(R.id.add_layout).setOnClickListener(this);
        view.findViewById(R.id.edit_layout).setOnClickListener(this);
        bitmapUtils = new BitmapUtils(getActivity());

        return view;
    }

    @Override
    protected void onVisible(boolean isFirst) {
        if (isFirst) {
            getGroup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from FXSGroupActivity, where groups may have been renamed, deleted or refilled.
        if (adapter != null) {
            getGroup();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_layout:
                showFxsAddDialog();
                break;
            case R.id.edit_layout:
                editLayout();
                break;
        }
    }

    //分销商管理
    private void getGroup() {
        String url = "https://shopapi.example/weshop/index.php?g=AppInterface&m=Supply&a=retailGroup";
        Map<String, String> params = new HashMap<>();
        params.put("token", ((BaseActivity) getActivity()).getToken());
        AUtils.post(url, params, new AUtils.Callback() {

            @Override
            public void response(String url, byte[] bytes) {
                try {
                    String str = new String(bytes, "utf-8");
                    JSONObject object = new JSONObject(str);
                    if (object.optString("result").equals("1")) {
                        JSONArray array = object.getJSONArray("data");
                        list = new Gson().fromJson(array.toString(),
                                new TypeToken<List<FXS_Group>>() {
                                }.getType());
                        adapter = new MyAdapter(list);
                        mainlistview.setAdapter(adapter);
                        if (list.size() <= 0) {
                            ivEmptyIcon.setImageResource(R.drawable.no_order);
                            tvEmptyText.setText("暂无数据！");
                            mEmpty.setVisibility(View.VISIBLE);
                        } else {
                            mEmpty.setVisibility(View.GONE);
                        }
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

    class MyAdapter extends BaseExpandableListAdapter {
        private List<FXS_Group> list;

        public MyAdapter(List<FXS_Group> list) {
            this.list = list;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).getRetail().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_children, null);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.img);
            TextView tv = (TextView) convertView.findViewById(R.id.name);
            TextView phone = (TextView) convertView.findViewById(R.id.phone);
            FXS fxs = list.get(groupPosition).getRetail().get(childPosition);
            tv.setText(fxs.getShop_nickname());
            phone.setText(fxs.getShop_phone());
            String Url = list.get(groupPosition).getURL();
            bitmapUtils.display(iv, "http://" + Url + "/weshop" + fxs.getUrl() + fxs.getFilename() + fxs.getExt());
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return list.get(groupPosition).getRetail().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_parent, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.parent_textview);
            tv.setText(list.get(groupPosition).getName());
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    //添加
    private void showFxsAddDialog() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fxs_add_dialog, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle);
        dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        final EditText name = (EditText) v.findViewById(R.id.name);
        RelativeLayout qd = (RelativeLayout) v.findViewById(R.id.qd_layout);
        RelativeLayout qx = (RelativeLayout) v.findViewById(R.id.qx_layout);
        qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addGroup(name.getText().toString());
                dialog.dismiss();
            }
        });
        qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void addGroup(String name) {
        String url = "https://shopapi.example/weshop/index.php?g=AppInterface&m=Supply&a=addGroup";
        Map<String, String> params = new HashMap<>();
        params.put("token", ((BaseActivity) getActivity()).getToken());
        params.put("name", name);
        AUtils.post(url, params, new AUtils.Callback() {

            @Override
            public void response(String url, byte[] bytes) {
                // the screen was left while the request ran: there is nothing left to show it on
                if (getActivity() == null) {
                    return;
                }
                try {
                    String str = new String(bytes, "utf-8");
                    JSONObject object = new JSONObject(str);
                    if (object.optString("result").equals("1")) {
                        ToastSet.showText(getActivity(), "添加成功!");
                        getGroup();
                    } else {
                        ToastSet.showText(getActivity(), "添加失败!");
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

    // FXSGroupActivity reads the groups from a Map_XS_Group under "bundle", listed under "list".
    private void editLayout() {
        Intent intent = new Intent();
        Map_XS_Group m = new Map_XS_Group();
        Map<String, List<FXS_Group>> map = new HashMap<>();
        map.put("list", list);
        m.setList(map);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle", m);
        intent.putExtras(bundle);
        intent.putExtra("title", "分组管理");
        intent.setClass(getActivity(), FXSGroupActivity.class);
        startActivity(intent);
    }
}
