/*
 * Shows a full-screen dimmed popup with a title and a vertical list of strings, and reports the
 * position of the tapped row. The name list is stored before init because init hands it to the
 * adapter right after the list is built. setTitle runs last, once the title view has been found.
 * Item taps pass through an inner adapter callback to the registered PopupwindowListener, and a
 * tap on the root view dismisses.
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
import android.widget.TextView;

import com.v2.adapter.SelectListAdapter;
import com.valteren.mystore.R;

import java.util.ArrayList;

public class SelectListPopupwindow extends PopupWindow implements View.OnClickListener {
    private View conentView;
    private TextView tvTitle;
    private RecyclerView rcList;

    private SelectListAdapter mAdapter;

    private PopupwindowListener mListener;
    private ArrayList<String> mNamelist;

    public SelectListPopupwindow(Activity context, ArrayList<String> name, String title) {
        super(context);
        mNamelist = name;
        init(context);
        setTitle(title);
    }

    private void init(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.v2_selectlist_popupwindow, null);
        tvTitle = (TextView) conentView.findViewById(R.id.tv_title);
        rcList = (RecyclerView) conentView.findViewById(R.id.rc_list);

        setContentView(conentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x70000000));
        setAnimationStyle(R.style.AnimationPopupwindowAlpha);
        setClippingEnabled(false);
        conentView.setOnClickListener(this);

        rcList = (RecyclerView) conentView.findViewById(R.id.rc_list);
        rcList.setLayoutManager(new LinearLayoutManager(context));
        // The callback reads mListener at tap time, so a listener set after construction still
        // gets taps; with none set, taps are dropped.
        mAdapter = new SelectListAdapter(context, new SelectListAdapter.AdapterCallBack() {
            @Override
            public void onItem(int position) {
                if (mListener != null) {
                    mListener.onItem(position);
                }
            }
        });
        rcList.setAdapter(mAdapter);
        mAdapter.addAll(mNamelist);

    }

    @Override
    public void onClick(View v) {
        // Item taps do not dismiss the popup, because only the root view sends clicks to this
        // method.
        dismiss();
    }

    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public interface PopupwindowListener {
        void onItem(int position);
    }

    public void setPopupwindowListener(PopupwindowListener listener) {
        this.mListener = listener;
    }
}
