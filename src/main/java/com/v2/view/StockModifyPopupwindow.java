/*
 * Shows a full-screen dimmed popup that lists a product's specs in an adapter, and hands the list
 * back with the product id on confirm. The id and the spec list are stored before init, which
 * loads the list into the adapter. The left button calls the listener's submit without closing the
 * popup, so the caller decides when to dismiss. The right button only dismisses.
 */
package com.v2.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.v2.adapter.StockModifyAdapter;
import com.v2.analysis.GoodsDetailSpecs;
import com.valteren.mystore.R;

import java.util.ArrayList;
import java.util.List;

public class StockModifyPopupwindow extends PopupWindow implements View.OnClickListener {
    private View conentView;

    private RecyclerView rcList;

    private StockModifyAdapter mAdapter;

    private PopupwindowListener mListener;
    private ArrayList<GoodsDetailSpecs> mNamelist;
    private int id;

    public StockModifyPopupwindow(Activity context, int id, ArrayList<GoodsDetailSpecs> name) {
        super(context);
        this.id = id;
        mNamelist = name;
        init(context);
    }

    private void init(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.v2_stockmodify_popupwindow, null);
        rcList = (RecyclerView) conentView.findViewById(R.id.rc_list);

        conentView.findViewById(R.id.left_bt).setOnClickListener(this);
        conentView.findViewById(R.id.right_bt).setOnClickListener(this);


        setContentView(conentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Outside touches do not dismiss, and the root view has no click listener, so a stray tap
        // on the dim area leaves the popup open.
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0x70000000));
        setAnimationStyle(R.style.AnimationPopupwindowAlpha);
        setClippingEnabled(false);

        rcList = (RecyclerView) conentView.findViewById(R.id.rc_list);
        rcList.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new StockModifyAdapter(context);
        rcList.setAdapter(mAdapter);
        mAdapter.addAll(mNamelist);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_bt:
                if (mListener != null) {
                    // Passes the list that getDataList returns at the moment of the tap; with no
                    // listener set, the tap does nothing.
                    mListener.submit(mAdapter.getDataList(), id);
                }
                break;
            case R.id.right_bt:
                dismiss();
                break;
        }
    }

    public interface PopupwindowListener {
        void submit(List<GoodsDetailSpecs> list, int id);
    }

    public void setPopupwindowListener(PopupwindowListener listener) {
        this.mListener = listener;
    }
}
