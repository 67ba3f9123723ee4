/*
 * Compound row that inflates a promotion course layout into itself, showing a description, a
 * per-person price, a checkbox and a horizontal number picker. Callers set the unit price, then
 * read getPrice, which multiplies it by the picker's current value, so the total follows the
 * picker. The listener and value setters forward straight to the child views, and
 * setBackgroundColor colours the inner layout rather than this view.
 */
package com.brirorel.android.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.HorizontalNumberPicker;
import com.brirorel.android.interfaces.HorizontalNumberPickerListener;

import java.util.Locale;

public class DynamicNumberPicker extends LinearLayout {

    //Variables
    private double mPrice;

    //Views
    private TextView mTvDesc, mTvPrice;
    private CheckBox mCheckBox;
    private HorizontalNumberPicker mHorizontalNumberPicker;
    private LinearLayout mMainLayout;

    public HorizontalNumberPicker getHorizontalNumberPicker() {
        return mHorizontalNumberPicker;
    }

    public DynamicNumberPicker(Context context) {
        super(context);
        inflate(context);
    }

    public DynamicNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public DynamicNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    /**
     * Every constructor calls this so the child view fields are assigned before any setter runs;
     * the layout must contain all five ids or the matching field stays null and its setter throws.
     */
    private void inflate(Context mContext){
        // Uses the static View.inflate overload, attaching the layout as a child of this
        // LinearLayout.
        inflate(mContext, R.layout.layout_custom_promotion_course, this);
        mTvDesc = (TextView) findViewById(R.id.tv_description_promotion);
        mTvPrice = (TextView) findViewById(R.id.tv_price_promotion);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox_promotion);
        mHorizontalNumberPicker = (HorizontalNumberPicker) findViewById(R.id.nuPickerHor);
        mMainLayout = (LinearLayout) findViewById(R.id.ly_promotion_course);
    }

    public void setDesc(String desc){
        mTvDesc.setText(desc);
    }

    /**
     * Multiplies the stored unit price by the picker value, e.g. price 150 with the picker at 3
     * gives 450.0.
     */
    public double getPrice() {
        return mPrice*mHorizontalNumberPicker.getValue();
    }

    public void setPrice(double price, String currency){
        mPrice = price;

        // %.0f rounds only the displayed figure, e.g. currency "EUR" and 99.6 show "EUR
        // 100/Person", while mPrice keeps 99.6 for getPrice.
        mTvPrice.setText(String.format(Locale.getDefault(), "%s %.0f", currency, mPrice) + "/Person");
    }

    public void setListener(HorizontalNumberPickerListener listener){
        mHorizontalNumberPicker.setListener(listener);
    }

    public void setCheckBoxStatus(boolean checkBoxStatus){
        mCheckBox.setChecked(checkBoxStatus);
    }

    public void setCheckBoxListener(CompoundButton.OnCheckedChangeListener changeListener){
        mCheckBox.setOnCheckedChangeListener(changeListener);
    }

    /**
     * Sets the picker's current value directly, which changes the total that getPrice returns.
     */
    public void setValueListener(int value){
        mHorizontalNumberPicker.setValue(value);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overridden so the colour lands on the inner layout row instead of this outer
        // LinearLayout.
        mMainLayout.setBackgroundColor(color);
    }
}
