/*
 * Builds one selectable row for a group item. Inflating layout_custom_group_items gives it a
 * title, an HTML description that can expand, a price label, an Add button, a delete icon and a
 * CustomPickerGroupsMenu quantity picker. The quantity limit decides what the Add button does:
 * with a limit of 1 it toggles between Added and Add and sets the picker to 1 or 0; with any other
 * limit it hides itself and shows the picker starting at 1. The picker value is the shared
 * quantity state, so getPrice multiplies the unit price by it. setGroupItem and
 * setmDeleteItemCallBack must both be called before the delete icon is tapped.
 */
package com.brirorel.android.Util.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.Util.ExpandableTextView;
import com.brirorel.android.activities.ReservationConfirmationActivity;
import com.brirorel.android.api.objects.GroupItem;
import com.brirorel.android.interfaces.ListenerPickerGroups;

import java.util.Locale;
import java.util.Set;

@SuppressWarnings("unused")
public class CustomGroupItem extends LinearLayout {
    private TextView mTitle, mPriceWithCurrency;
    private ImageView deleteItemBtn;
    private ExpandableTextView mDescription;
    private CustomPickerGroupsMenu mPickerGroupsMenu;
    private Button mBtnAdd;
    /**
     * isExpandDescription records whether the description is open, for the title's click toggle;
     * isClickBtnAdd records whether a limit-1 item is currently shown as Added.
     */
    private boolean isExpandDescription = false, isClickBtnAdd = false;
    /**
     * A limit of 1 puts the Add button in toggle mode; any other value, including 0, opens the
     * number picker instead.
     */
    private int mQuantityLimit;
    private boolean isMultiSelect, isItemSelect;
    /**
     * The delete icon asks this callback whether groupItem may be removed, and a true answer
     * removes child 0 of this layout.
     */
    private GroupOfItemsConfirmationFragmentItemCallback mDeleteItemCallBack;
    /**
     * This is the unit price set by setPrice; getPrice multiplies it by the current picker value.
     */
    private double mPrice;
    private GroupItem groupItem;

    /**
     * The host supplies this callback through setmDeleteItemCallBack; the boolean from deleteItem
     * decides whether the row drops its content.
     */
    public interface GroupOfItemsConfirmationFragmentItemCallback {
        boolean deleteItem(GroupItem groupItem);

        void updateList(Set<GroupItem> groupItems);
    }

    public CustomPickerGroupsMenu getPickerGroupsMenu() {
        return mPickerGroupsMenu;
    }

    /**
     * Every constructor inflates the layout and binds the child views, so the child fields are set
     * before any setter runs.
     */
    public CustomGroupItem(Context context) {
        super(context);
        inflate(context);
    }

    public CustomGroupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public CustomGroupItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        super.updateViewLayout(view, params);
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
    }

    /**
     * Inflates the layout into this view and caches each child. The divider is hidden when the
     * context is a ReservationConfirmationActivity instance.
     */
    private void inflate(Context mContext) {
        inflate(mContext, R.layout.layout_custom_group_items, this);
        mTitle = (TextView) findViewById(R.id.tv_sub_title);
        deleteItemBtn = (ImageView) findViewById(R.id.deleteItemBtn);
        mDescription = (ExpandableTextView) findViewById(R.id.tv_sub_description);
        mPriceWithCurrency = (TextView) findViewById(R.id.tv_sub_price_currency);
        mBtnAdd = (Button) findViewById(R.id.btn_sub_add);
        mPickerGroupsMenu = (CustomPickerGroupsMenu) findViewById(R.id.number_picker_group);
        View splitView = findViewById(R.id.splitView);
        if (getContext() instanceof ReservationConfirmationActivity) {
            splitView.setVisibility(GONE);
        }
    }


    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setPickerMaxValue(int maxValue) {
        mPickerGroupsMenu.setMaxValue(maxValue);
    }

    /**
     * Null or empty text is ignored, so the title gets neither the expand icon nor the toggle;
     * otherwise the HTML is rendered and the title is wired to expand it.
     */
    public void setDescription(String description) {
        if (!TextUtils.isEmpty(description)) {
            mDescription.setText(Html.fromHtml(description));
            setDescriptionWithItem(description);
        }
    }

    /**
     * Each tap goes through setCheckQuantity, which reads mQuantityLimit when the tap happens, so
     * the limit can be set after this call.
     */
    public void setClickItem() {
        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckQuantity();
            }
        });
    }

    /**
     * Example: a limit of 1 toggles the Added state in place, while a limit of 3 hides the button
     * and shows the picker at 1.
     */
    private void setCheckQuantity() {
        if (mQuantityLimit == 1) {
            showBtnAdded();
        } else {
            showNumberPicker();
        }
    }

    private void showNumberPicker() {
        mBtnAdd.setVisibility(GONE);
        mPickerGroupsMenu.setVisibility(VISIBLE);
        mPickerGroupsMenu.setValue(1);
    }

    /**
     * Brings the button or picker back in line with the picker value. With a limit of 1 and a
     * value above 0, it goes through showBtnAdded, so the result depends on isClickBtnAdd. Any
     * other positive value keeps the picker shown, and a value of 0 or below brings back the plain
     * Add button.
     */
    public void showDefaultBtn() {
        if (mQuantityLimit == 1 && mPickerGroupsMenu.getValue() > 0) {
            setCheckQuantity();
        } else if (mPickerGroupsMenu.getValue() > 0) {
            mPickerGroupsMenu.setVisibility(VISIBLE);
            mBtnAdd.setVisibility(GONE);
        } else {
            showDefaultBtnWithoutPicker();
        }
    }

    /**
     * Lowers the quantity by one and copies the new value into the given item, and the picker's
     * setValue notifies its listener. Example: value 3 becomes 2, and groupItem gets 2.
     */
    public void limitDependentItemQty(GroupItem groupItem) {
        mBtnAdd.setVisibility(GONE);
        mPickerGroupsMenu.setVisibility(VISIBLE);
        mPickerGroupsMenu.setValue(mPickerGroupsMenu.getValue() - 1);
        groupItem.setValue(mPickerGroupsMenu.getValue());
    }

    /**
     * Restores the unselected Add look and hides the picker, leaving the picker value as it is.
     */
    public void showDefaultBtnWithoutPicker() {
        mBtnAdd.setVisibility(VISIBLE);
        mBtnAdd.setText("Add");
        mBtnAdd.setBackgroundResource(R.drawable.rectangle_with_border_red);
        mBtnAdd.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        mPickerGroupsMenu.setVisibility(GONE);
    }

    /**
     * This is the toggle for limit-1 items. From not added, it shows Added in white on the primary
     * colour and sets the quantity to 1. From added, it restores the bordered Add look and sets
     * the quantity to 0. Each of these setValue calls notifies the picker's listener.
     */
    public void showBtnAdded() {
        mBtnAdd.setVisibility(VISIBLE);
        mPickerGroupsMenu.setVisibility(GONE);
        if (!isClickBtnAdd) {
            mBtnAdd.setText("Added");
            mBtnAdd.setTextColor(Color.WHITE);
            mBtnAdd.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            mPickerGroupsMenu.setValue(1);
            isClickBtnAdd = true;
        } else {
            mBtnAdd.setText("Add");
            mBtnAdd.setBackgroundResource(R.drawable.rectangle_with_border_red);
            mBtnAdd.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            mPickerGroupsMenu.setValue(0);
            isClickBtnAdd = false;
        }
    }

    /**
     * Clearing the flag first makes showBtnAdded always land in the Added state with quantity 1;
     * nothing happens unless the limit is 1.
     */
    public void showBtnAddedOneValue() {
        if (mQuantityLimit == 1) {
            isClickBtnAdd = false;
            showBtnAdded();
        }
    }

    public void isMultiSelection(boolean multiSelect) {
        this.isMultiSelect = multiSelect;
    }

    public void isItemSelect(boolean itemIsSelect) {
        this.isItemSelect = itemIsSelect;
    }

    public void setListener(ListenerPickerGroups listener) {
        mPickerGroupsMenu.setListener(listener);
    }

    public void setValueListener(int valueListener) {
        mPickerGroupsMenu.setValue(valueListener);
    }

    public void isHaveRelationWithQuantity(boolean haveRelationWithQuantity) {
        mPickerGroupsMenu.isHaveRelationWithQuantity(haveRelationWithQuantity);
    }

    /**
     * Example: a unit price of 4.50 with picker value 3 gives 13.50; a hidden picker still counts
     * its stored value.
     */
    public double getPrice() {
        return mPrice * mPickerGroupsMenu.getValue();
    }

    /**
     * The label is made visible every time. A non-zero price is formatted in the default locale
     * with two decimals after the currency, so EUR and 7.5 give EUR 7.50 in an English locale.
     */
    public void setPrice(double price, String currency) {
        mPrice = price;
        mPriceWithCurrency.setVisibility(View.VISIBLE);
        // a zero price is shown as the "free" label
        String s = price == 0 ? getContext().getString(R.string.text_free) : String.format(Locale.getDefault(),
                "%s %.2f", currency, mPrice);
        mPriceWithCurrency.setText(s);
    }

    /**
     * Shows the expand icon on the title and makes the title toggle the description.
     */
    private void setDescriptionWithItem(String strDesc) {
        if (strDesc != null) {
            mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_18dp, 0);
            mTitle.setCompoundDrawablePadding(17);
            mTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each title tap flips isExpandDescription, which shows or hides the
                    // description and swaps the end icon between the expand and back arrows.
                    if (!isExpandDescription) {
                        isExpandDescription = true;
                        mDescription.setVisibility(View.VISIBLE);
                        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_navigate_before_black_18dp, 0);
                    } else {
                        isExpandDescription = false;
                        mDescription.setVisibility(View.GONE);
                        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_18dp, 0);
                    }
                }
            });
            mDescription.setText(Html.fromHtml(strDesc));
        }
    }

    public int getQuantityLimit() {
        return mQuantityLimit;
    }

    public void setQuantityLimit(int quantityLimit) {
        this.mQuantityLimit = quantityLimit;
    }

    /**
     * Visibility follows the flag, but the click listener is attached either way. A tap passes
     * groupItem to the callback and, on true, removes child 0 of this layout.
     */
    public void setEnableDeleteBtn(boolean enableDeleteBtn) {
        deleteItemBtn.setVisibility(enableDeleteBtn ? VISIBLE : GONE);
        deleteItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteItemCallBack.deleteItem(groupItem))
                    // delete the item from the view
                    CustomGroupItem.this.removeViewAt(0);
            }
        });
    }

    public void setmDeleteItemCallBack(GroupOfItemsConfirmationFragmentItemCallback mDeleteItemCallBack) {
        this.mDeleteItemCallBack = mDeleteItemCallBack;
    }

    public void setGroupItem(GroupItem groupItem) {
        this.groupItem = groupItem;
    }
}
