/*
 * Drives a select-mode toolbar inside a given view. Button clicks are forwarded to
 * MultiselectListener, and the toolbar changes only when the listener returns true for check-all
 * and select or cancel. setText must run before setView, because iniSelectView copies typeStr1 and
 * submitStr1 into the views once. Later calls to setText do not update the labels already shown.
 * In select mode, cancel, check-all and submit are visible and select is hidden; outside it, the
 * reverse.
 */
package com.v2.utils;

import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.valteren.mystore.R;

public class MultiselectManage implements View.OnClickListener {
    private View mView;
    private View mLlPopup;
    private TextView tvSelect;
    private TextView tvCancel;
    private TextView tvSubmit;
    private TextView tvCheckAll;
    private TextView tvSwitchType;


    /**
     * First and second labels for the type switch and the submit button; only the first of each is
     * applied to the views.
     */
    private String typeStr1;
    private String typeStr2;
    private String submitStr1;
    private String submitStr2;

    private MultiselectListener mMultiselectListener;

    public MultiselectManage(MultiselectListener multiselectListener) {
        this.mMultiselectListener = multiselectListener;
    }

    public void setText(String typeStr1, String typeStr2,
                        String submitStr1, String submitStr2) {
        this.typeStr1 = typeStr1;
        this.typeStr2 = typeStr2;
        this.submitStr1 = submitStr1;
        this.submitStr2 = submitStr2;
    }

    public void setView(View view) {
        this.mView = view;
        // A null view only clears the stored reference; the text views keep their earlier
        // bindings.
        if (view != null) {
            iniSelectView();
        }
    }

    private void iniSelectView() {
        mLlPopup = mView.findViewById(R.id.ll_popup);
        tvSelect = (TextView) mView.findViewById(R.id.tv_select);
        tvCancel = (TextView) mView.findViewById(R.id.tv_cancel);
        tvSubmit = (TextView) mView.findViewById(R.id.tv_submit);
        tvCheckAll = (TextView) mView.findViewById(R.id.tv_check_all);
        tvSwitchType = (TextView) mView.findViewById(R.id.tv_type);

        tvSwitchType.setText(typeStr1);
        tvSubmit.setText(submitStr1);

        tvSelect.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvCheckAll.setOnClickListener(this);
        tvSwitchType.setOnClickListener(this);

        TextPaint paint = tvSelect.getPaint();
        paint.setFakeBoldText(true);
        tvCancel.getPaint().setFakeBoldText(true);
        tvSubmit.getPaint().setFakeBoldText(true);
        tvCheckAll.getPaint().setFakeBoldText(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                if (mMultiselectListener != null)
                    mMultiselectListener.submit();
                break;
            case R.id.tv_check_all:
                // The requested state is the opposite of the current one, and the button's label
                // and selection change only if the listener accepts it.
                boolean all = (!tvCheckAll.isSelected());
                if (mMultiselectListener != null && mMultiselectListener.checkAll(all))
                    setCheckAllState(all);
                break;
            case R.id.tv_type:
                if (mMultiselectListener != null) {
                    // The type button flips its own selected state before the listener is told, so
                    // the listener receives the new value.
                    v.setSelected(!v.isSelected());
                    mMultiselectListener.selectType(v.isSelected());
                }
                break;
            case R.id.tv_cancel:
                // Cancel and select ask the listener first; a false return leaves the toolbar as
                // it was.
                if (mMultiselectListener != null && mMultiselectListener.selectState(false))
                    selectLayoutState(false);
                break;
            case R.id.tv_select:
                if (mMultiselectListener != null && mMultiselectListener.selectState(true))
                    selectLayoutState(true);
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each button's space, so the bar's layout does not shift
     * between modes. Entering select mode also resets check-all to unchecked.
     */
    public void selectLayoutState(boolean isShow) {
        if (isShow) {
            tvSelect.setVisibility(View.INVISIBLE);
            tvCancel.setVisibility(View.VISIBLE);
            tvCheckAll.setVisibility(View.VISIBLE);
            tvSubmit.setVisibility(View.VISIBLE);
            setCheckAllState(false);

        } else {
            tvSelect.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.INVISIBLE);
            tvCheckAll.setVisibility(View.INVISIBLE);
            tvSubmit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The selected flag is the state read by the next check-all click, so label and flag must
     * change together.
     */
    private void setCheckAllState(boolean isCheck) {

        if (isCheck) {
            tvCheckAll.setText("取消\n全选");
            tvCheckAll.setSelected(true);
        } else {
            tvCheckAll.setText("全选");
            tvCheckAll.setSelected(false);
        }
    }

    /**
     * checkAll and selectState return whether the requested change was applied, which decides if
     * the toolbar updates.
     */
    public interface MultiselectListener {
        void selectType(boolean isType);

        boolean checkAll(boolean isAll);

        void submit();

        boolean selectState(boolean isSelect);
    }
}
