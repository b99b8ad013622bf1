/*
 * Shows a full-screen dimmed confirmation popup with a title and two button labels, and reports
 * which button was tapped. The constructor runs init before setTitle, so the text views already
 * exist when the labels are applied. A caller registers a ConfirmPopupwindowListener; onClick
 * forwards a left or right press to it and then dismisses, including on taps on the backdrop.
 */
package com.v2.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valteren.mystore.R;

public class ConfirmPopupwindow extends PopupWindow implements View.OnClickListener {
    private View conentView;
    private TextView tvTitle;
    private TextView tvLeft;
    private TextView tvRight;

    private ConfirmPopupwindowListener mListener;

    public ConfirmPopupwindow(Activity context) {
        this(context, null, null, null);
    }

    public ConfirmPopupwindow(Activity context, String title, String leftStr, String rightStr) {
        super(context);
        init(context);
        setTitle(title, leftStr, rightStr);
    }

    private void init(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.v2_confirm_popupwindow, null);
        tvTitle = (TextView) conentView.findViewById(R.id.tv_title);
        setContentView(conentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // ARGB 0x70000000 is black at alpha 0x70 (112 of 255), which gives the translucent dim
        // behind the dialog.
        setBackgroundDrawable(new ColorDrawable(0x70000000));
        setAnimationStyle(R.style.AnimationPopupwindowAlpha);
        // With clipping off and both sizes MATCH_PARENT, the dim layer may extend past the screen
        // edges instead of being clamped to them.
        setClippingEnabled(false);


        tvLeft = (TextView) conentView.findViewById(R.id.left_bt);
        tvRight = (TextView) conentView.findViewById(R.id.right_bt);

        // The root view fills the popup, so a tap on the dim area reaches onClick with no matching
        // case and only dismisses.
        conentView.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_bt:
                if (mListener != null) {
                    mListener.left();
                }
                break;
            case R.id.right_bt:
                if (mListener != null) {
                    mListener.right();
                }
                break;

        }
        // Runs after either callback or none, so every click routed here closes the popup, and the
        // listener always runs first.
        dismiss();
    }

    public void setTitle(String title, String leftStr, String rightStr) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        if (tvLeft != null) {
            tvLeft.setText(leftStr);
        }
        if (tvRight != null) {
            tvRight.setText(rightStr);
        }
    }

    /**
     * Colors title characters from titleStart (inclusive) to titleEnd (exclusive); for example,
     * "Delete 3 items" with 7 and 8 colors only "3". A null title leaves the shown title as it
     * was.
     */
    public void setTitle(String title, int titleStart, int titleEnd, int color, String leftStr, String rightStr) {
        if (title != null) {
            int num = title.length();
            // An empty or out-of-range span falls back to plain text: 5 and 5 fails start >= end,
            // and end 20 on a 14-character title fails end > length.
            if (titleStart >= titleEnd || titleStart < 0 || titleEnd > num) {
                tvTitle.setText(title);
            } else {
                SpannableString stylePN = new SpannableString(title);
                stylePN.setSpan(new ForegroundColorSpan(color), titleStart, titleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvTitle.setText(stylePN, TextView.BufferType.SPANNABLE);

            }
        }
        if (tvLeft != null) {
            tvLeft.setText(leftStr);
        }
        if (tvRight != null) {
            tvRight.setText(rightStr);
        }
    }

    public void setConfirmPopupwindowListener(ConfirmPopupwindowListener listener) {
        this.mListener = listener;
    }

    public interface ConfirmPopupwindowListener {
        void left();
        void right();

    }
}
