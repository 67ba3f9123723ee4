/*
 * A plus/minus quantity picker. init inflates layout_custom_number_picker_groups, labels the two
 * buttons from styled attributes or default strings, and starts the value at 0. increment,
 * decrement, reset and setValue update the shown number and report each change to an optional
 * ListenerPickerGroups. increment stops at the maximum from setMaxValue, where 0 is replaced by
 * Constants.INFINITY_NUMBER, and does nothing while the quantity-relation flag is set. decrement
 * stops at 0, and setValue accepts any number without bounds checks.
 */
package com.brirorel.android.Util.CustomViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.ListenerPickerGroups;

/**
 * A horizontally aligned number picker which can be incremented or decremented by user touching +/-
 */
public class CustomPickerGroupsMenu extends LinearLayout {

    private TextView buttonPlus;
    private TextView buttonMinus;
    private TextView textValue;

    private int minValue = 0;
    /**
     * This is the upper bound for increment. It stays 0 until setMaxValue is called, so a new
     * picker refuses every increment.
     */
    private int mMaxValue;

    private int value;
    /// Size of the increment/decrement step of the picker
    private int stepSize;
    private boolean showLeadingZeros;

    private ListenerPickerGroups listener;

    /**
     * While this is true, increment is ignored entirely, though decrement still works.
     */
    private boolean mIsHaveRelationWithQuantity;

    /**
     * This maximum is used in place of 0 when setMaxValue receives 0.
     */
    private int mInfinityNumber = Constants.INFINITY_NUMBER;

    /**
     * The one- and two-argument constructors chain to the three-argument one, so every constructor
     * ends in init.
     */
    public CustomPickerGroupsMenu(Context context) {
        this(context, null);
    }

    public CustomPickerGroupsMenu(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPickerGroupsMenu(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    @TargetApi(21)
    public CustomPickerGroupsMenu(final Context context, final AttributeSet attrs, final int defStyleAttr, final
    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        // In the layout editor preview this is skipped, which leaves the child views and the value
        // text unset.
        if (!isInEditMode()) {

            // instantiate views
            ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.layout_custom_number_picker_groups, this);

            // parse attributes
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalNumberPicker);

            final Resources res = getResources();

            // init button text views
            String buttonPlusText = typedArray.getString(3);
            if (buttonPlusText == null) {
                buttonPlusText = res.getString(R.string.picker_default_button_plus);
            }
            initButtonPlus(buttonPlusText);

            String buttonMinusText = typedArray.getString(2);
            if (buttonMinusText == null) {
                buttonMinusText = res.getString(R.string.picker_default_button_minus);
            }
            initButtonMinus(buttonMinusText);

            stepSize = typedArray.getInt(6, res
                    .getInteger(R.integer.picker_default_step_size));

            showLeadingZeros = typedArray.getBoolean(5, false);

            // init value text view
            initTextValue();


            value = typedArray.getInt(7, res.getInteger(R.integer
                    .picker_default_value));

            // Recycling comes after the last read from typedArray. The styled starting value read
            // just before is then overwritten with 0, so each picker starts at 0.
            typedArray.recycle();
            value = 0;
            textValue.setText(value + "");
        }
    }

    private void initTextValue() {
        // layout the TextView that shows the value in center
        textValue = (TextView) findViewById(R.id.tv_picker_value);
    }

    private void initButtonPlus(String text) {
        buttonPlus = (TextView) findViewById(R.id.btn_picker_plus);

        // set custom button text for plus button
        buttonPlus.setText(text);

        // increment the value on click
        buttonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                increment();
            }
        });
    }

    private void initButtonMinus(String text) {
        buttonMinus = (TextView) findViewById(R.id.btn_picker_minus);

        // set custom button text for minus button
        buttonMinus.setText(text);

        // decrement the value on click
        buttonMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                decrement();

            }
        });
    }

    /**
     * Example with a max of 5: value 4 becomes 5 and the listener receives 5. A further tap shows
     * a toast naming 5 and leaves the value unchanged.
     */
    public void increment() {
        if (!mIsHaveRelationWithQuantity) {
            if (value < mMaxValue) {
                this.value++;
                textValue.setText(value + "");

                if (listener != null) {
                    listener.onHorizontalNumberPickerChanged(this, value);
                }
            } else {
                Toast.makeText(getContext(), "You cant select more than " + mMaxValue, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * The floor is minValue, which is 0. At 0 a tap is silently ignored, with no listener call.
     */
    public void decrement() {
        if (value > minValue) {
            this.value--;
            textValue.setText(value + "");

            if (listener != null) {
                listener.onHorizontalNumberPickerChanged(this, value);
            }
        }
    }

    /**
     * Sets 0 and notifies the listener even when the value was already 0.
     */
    public void reset() {
        this.value = 0;
        textValue.setText(value + "");

        if (listener != null) {
            listener.onHorizontalNumberPickerChanged(this, value);
        }
    }

    public int getValue() {
        return this.value;
    }

    /**
     * The value is not checked against minValue or mMaxValue, so it can exceed the max or go
     * negative; the listener is notified every time.
     */
    public void setValue(int value) {
        this.value = value;
        textValue.setText(value + "");
        if (listener != null) {
            listener.onHorizontalNumberPickerChanged(this, value);
        }
    }

    public void setListener(ListenerPickerGroups listener) {
        this.listener = listener;
    }

    /**
     * Example: 0 becomes Constants.INFINITY_NUMBER, so only that constant bounds increment, while
     * 3 caps the picker at 3. Lowering the max does not clamp the current value.
     */
    public void setMaxValue(int value) {
        this.mMaxValue = value;
        // zero means no limit
        if (mMaxValue == 0)
            mMaxValue = mInfinityNumber;
    }

    public void isHaveRelationWithQuantity(boolean relationQuantity) {
        mIsHaveRelationWithQuantity = relationQuantity;
    }
}
