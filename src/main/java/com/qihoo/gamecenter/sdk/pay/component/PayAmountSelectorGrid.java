package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.pay.payutil.ViewActionHandler;

/**
 * The amount picker: the amounts (in fen, e.g. "1000" shows as "10元") in a {@link PaySelectorGrid},
 * and "其他" for an amount the user types in yuan. The typed field's done key tells the listener.
 */
public class PayAmountSelectorGrid extends LinearLayout {

    /** The label of the free-input item. */
    private static final String OTHER = "其他";

    private final PaySelectorGrid grid;
    private final EditText editView;
    private String unit = "元";
    private String selectedLabel;
    private ViewActionHandler doneListener;

    public PayAmountSelectorGrid(Activity activity) {
        super(activity);
        setOrientation(LinearLayout.VERTICAL);
        grid = new PaySelectorGrid(activity);
        grid.setColumnCount(3);
        grid.setSelectorFactory(new TextSelectorFactory(activity) {
            @Override
            protected String getText(String label) {
                return OTHER.equals(label) ? label : formatAmount(label);
            }

            @Override
            protected void onSelected(String label, int index) {
                selectedLabel = label;
                editView.setVisibility(OTHER.equals(label) ? View.VISIBLE : View.GONE);
            }
        });
        addView(grid, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editView = new EditText(activity);
        editView.setHint("请输入金额（元）");
        editView.setInputType(InputType.TYPE_CLASS_NUMBER);
        editView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editView.setSingleLine(true);
        editView.setVisibility(View.GONE);
        editView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && doneListener != null) {
                    doneListener.doAction(actionId, v);
                    return true;
                }
                return false;
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = FileUtils.dip2px(activity, 8.0F);
        addView(editView, lp);
    }

    private String formatAmount(String fen) {
        long value = FileUtils.parseLong(fen);
        return (value % 100 == 0 ? String.valueOf(value / 100) : String.valueOf(value / 100.0D)) + unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /** The amounts in fen; "其他" lets the user type one. */
    public void setPayAmountDataArray(String[] amounts) {
        grid.bindData(amounts);
    }

    public void setEditViewDoneListener(ViewActionHandler listener) {
        this.doneListener = listener;
    }

    /** The chosen amount in fen: the selected item, or the typed yuan for "其他"; 0 for none. */
    public int getEditPayAmount() {
        if (TextUtils.isEmpty(selectedLabel)) {
            return 0;
        }
        if (OTHER.equals(selectedLabel)) {
            return (int) (FileUtils.parseLong(editView.getText().toString()) * 100);
        }
        return (int) FileUtils.parseLong(selectedLabel);
    }
}
