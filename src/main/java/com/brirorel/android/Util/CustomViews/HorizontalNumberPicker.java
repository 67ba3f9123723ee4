/*
 * A horizontal plus/minus counter view that inflates its own layout, wires its two buttons to
 * increment and decrement, and shows the current value in a text view. Every change goes through
 * increment, decrement, reset or setValue, each of which rewrites the displayed text and then
 * notifies the optional listener. Increment, decrement and reset also adjust a static total in
 * DynamicNumberPickerAdapter that all pickers share, so the cap mMaxCovers limits the sum over
 * every picker, not each one alone. init runs only outside the layout editor, so in edit mode the
 * buttons and text view stay null.
 */
package com.brirorel.android.Util.CustomViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.adapter.DynamicNumberPickerAdapter;
import com.brirorel.android.interfaces.HorizontalNumberPickerListener;

public class HorizontalNumberPicker extends LinearLayout {
    private static final int MIN_UPDATE_INTERVAL = 50;

    private int maxValue;
    private int minValue;
    private int stepSize;

    private Button buttonPlus;
    private Button buttonMinus;
    private TextView textValue;
    private boolean showLeadingZeros;

    private int value;

    private HorizontalNumberPickerListener listener;

    public HorizontalNumberPicker(Context context) {
        this(context, null);
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public HorizontalNumberPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // don't execute any of this when we are in edit mode
        if (!isInEditMode()) {
            // inflate layout from xml
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout must be inflated into this view before the button and text setup below,
            // because those look up their children with findViewById.
            inflater.inflate(R.layout.layout_custom_number_picker_horizontal, this);

            // get resources
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalNumberPicker);
            Resources res = getResources();

            // the button plus
            String buttonPlusText = a.getString(3);
            // getString returns null when the attribute was not set in XML, so the label falls
            // back to the default string resource; the minus button does the same.
            if (buttonPlusText == null)
                buttonPlusText = res.getString(R.string.picker_default_button_plus);
            initButtonPlus(buttonPlusText);
            // the button minus
            String buttonMinusText = a.getString(2);
            if (buttonMinusText == null)
                buttonMinusText = res.getString(R.string.picker_default_button_minus);
            initButtonMinus(buttonMinusText);

            // the step size
            stepSize = a.getInt(
                    6,
                    res.getInteger(R.integer.picker_default_step_size)
            );

            // whether to show or not the leading zeros
            showLeadingZeros = a.getBoolean(
                    5,
                    false
            );

            // the TextView object
            initTextValue();

            // init the value
            value = a.getInt(
                    7,
                    res.getInteger(R.integer.picker_default_value)
            );

            // The TypedArray is recycled only after the last attribute read, since reading from it
            // after recycle is not allowed.
            a.recycle();

            // set the value of the TextView
            value = 0;
            textValue.setText(value + "");
        }
    }

    private void initTextValue() {
        textValue = (TextView) findViewById(R.id.tv_picker_value);
    }

    /**
     * Both buttons only forward clicks, so a click and a direct call to increment or decrement
     * follow the same limits and notifications.
     */
    private void initButtonPlus(String text) {
        buttonPlus = (Button) findViewById(R.id.btn_picker_plus);
        buttonPlus.setText(text);
        buttonPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                increment();
            }
        });
    }

    private void initButtonMinus(String text) {
        buttonMinus = (Button) findViewById(R.id.btn_picker_minus);
        buttonMinus.setText(text);
        buttonMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                decrement();
            }
        });
    }

    /**
     * A step up is allowed only while the shared total is below mMaxCovers: with a cap of 4 and
     * three units already chosen across all pickers, one more click succeeds and the next one
     * shows the toast and leaves the value unchanged.
     */
    public void increment() {
        if(DynamicNumberPickerAdapter.totalSelectedPackagesCount<DynamicNumberPickerAdapter.mMaxCovers) {
            value ++;
            DynamicNumberPickerAdapter.totalSelectedPackagesCount++;
            textValue.setText("" + value);

            if(listener != null) {
                listener.onHorizontalNumberPickerChanged(this, value);
            }
        }else{
            Toast.makeText(this.getContext(), getContext().getString(R.string.text_number_of_covers), Toast.LENGTH_SHORT).show();
        }
    }

    public void decrement() {
        // Both the shared total and this picker's own value must be nonzero, so a picker never
        // goes below zero and cannot take back units that another picker added.
        if(DynamicNumberPickerAdapter.totalSelectedPackagesCount!=0 && value!=0) {
            value--;
            DynamicNumberPickerAdapter.totalSelectedPackagesCount--;
            textValue.setText(value+"");

            if(listener != null) {
                listener.onHorizontalNumberPickerChanged(this, value);
            }
        }
    }

    /**
     * This picker's whole value is handed back to the shared total before zeroing: value 3 with a
     * total of 5 leaves a total of 2.
     */
    public void reset() {
        DynamicNumberPickerAdapter.totalSelectedPackagesCount -= value;
        value = 0;
        textValue.setText(value+"");

        if(listener != null) {
            listener.onHorizontalNumberPickerChanged(this, value);
        }
    }

    public int getValue() {
        return value;
    }

    /**
     * Sets the value directly, without checking mMaxCovers or adjusting the shared total; the
     * listener is still notified.
     */
    public void setValue(int val) {
        value=val;
        textValue.setText(value+"");

        if(listener != null) {
            listener.onHorizontalNumberPickerChanged(this, value);
        }
    }

    /**
     * The listener may be null, and every notification checks for that.
     */
    public void setListener(HorizontalNumberPickerListener listener) {
        this.listener = listener;
    }

}
