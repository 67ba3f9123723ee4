/*
 * Drives a list of package rows, each a DynamicNumberPicker with a description, a per-person
 * price, a quantity picker and a checkbox, and reports each quantity change to the Callback given
 * at construction. In update mode, which the caller sets or which is forced when earlier user
 * selections are supplied, binding copies each package's stored quantity into its row and reports
 * it at once. The picker and checkbox listeners write the chosen quantity back into the Package
 * objects, so the list passed in is both the data source and where selections are kept. The
 * holder's isBinding flag stops the listeners from acting while binding sets values itself.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.HorizontalNumberPicker;
import com.brirorel.android.classes.DynamicNumberPicker;
import com.brirorel.android.interfaces.HorizontalNumberPickerListener;
import com.brirorel.android.objects.PackageUserSelection;
import com.brirorel.android.objects.UserPackage;

import java.util.List;

public class DynamicNumberPickerAdapter extends
        RecyclerView.Adapter<DynamicNumberPickerAdapter.MyViewHolder> {
    private List<com.brirorel.android.api.objects.Package> pickerModelList;
    private Callback mCallback;

    /**
     * Static, so it is shared by every instance of this adapter; each constructor overwrites it
     * with its max_cover argument.
     */
    public static int mMaxCovers = 0;

    /**
     * Static sum of the selected quantities across all packages, reset to 0 by each constructor
     * and recomputed from the models when a row is bound with a quantity or a checkbox is ticked.
     */
    public static int totalSelectedPackagesCount = 0;
    private Context mContext;
    private boolean mUpdatePackages;
    private List<UserPackage> mListUserPackages;
    private com.brirorel.android.api.objects.Package mPackageUserSelected;


    public DynamicNumberPickerAdapter(Context context, List<com.brirorel.android.api.objects.Package> pickerModelList, int max_cover, boolean updatePackages, Callback callBack) {
        mContext = context;
        this.pickerModelList = pickerModelList;
        this.mCallback = callBack;
        this.mMaxCovers = max_cover;
        this.mUpdatePackages = updatePackages;
        this.totalSelectedPackagesCount = 0;
    }

    /**
     * Preselects the quantities of the packages the user already chose.
     */
    public DynamicNumberPickerAdapter(FragmentActivity context, List<com.brirorel.android.api.objects.Package> pickerModelList, int max_cover, PackageUserSelection packageUserSelection, boolean updatePackages, Callback callBack) {
        mContext = context;
        this.pickerModelList = pickerModelList;
        this.mCallback = callBack;
        this.mMaxCovers = max_cover;
        this.mUpdatePackages = updatePackages;
        this.totalSelectedPackagesCount = 0;
        this.mListUserPackages = packageUserSelection != null ? packageUserSelection.getUserPackages() : null;
        // Matching earlier selections are copied into the package models before any row is bound,
        // so onBindViewHolder can show them.
        setIsHaveUserPackagesAfterUpdate();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_custom_number_picker, parent, false);

        return new MyViewHolder(itemView, this.mCallback);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final com.brirorel.android.api.objects.Package model = pickerModelList.get(position);
        holder.dynamicNumberPicker.setDesc(model.getDescription());
        holder.dynamicNumberPicker.setPrice(model.getPricePerPerson(), model.getCurrency());
        if (mUpdatePackages) {
            // isBinding stays true while the stored quantity and checkbox state are pushed into
            // the row, so both listeners return early instead of treating these values as user
            // input.
            holder.isBinding = true;
            holder.dynamicNumberPicker.setValueListener(model.getTotalQuantity());
            holder.dynamicNumberPicker.setBackgroundColor(Color.WHITE);
            holder.dynamicNumberPicker.setCheckBoxStatus(model.getTotalQuantity() > 0);
            if (model.getTotalQuantity() > 0) {
                totalSelectedPackagesCount = getTotalSelectedPackagesCount(pickerModelList);
                // For example, a stored quantity of 2 at 150.0 per person gives a total price of
                // 300, and the callback receives that same 300 with the quantity 2.
                model.setTotalPrice((int) (model.getTotalQuantity() * model.getPricePerPerson()));
                mCallback.onValueChangedDynamicPicker((int) (model.getTotalQuantity() * model.getPricePerPerson()), model, model.getTotalQuantity());
            }
            holder.isBinding = false;
        }

        holder.dynamicNumberPicker.setListener(new HorizontalNumberPickerListener() {
            @Override
            public void onHorizontalNumberPickerChanged(HorizontalNumberPicker horizontalNumberPicker, int value) {
                if (holder.isBinding) {
                    return;
                }

                // val is the picker's price truncated to int, while the quantity comes from the
                // inner horizontal picker; both are stored on the model before the callback sees
                // it.
                int val = (int) holder.dynamicNumberPicker.getPrice();
                int quantity = holder.dynamicNumberPicker.getHorizontalNumberPicker().getValue();
                model.setTotalPrice(holder.dynamicNumberPicker.getPrice());
                model.setTotalQuantity(quantity);
                // The checkbox mirrors the quantity: ticked for 1 or more, cleared for 0.
                if (value >= 1) {
                    holder.dynamicNumberPicker.setCheckBoxStatus(true);
                } else {
                    holder.dynamicNumberPicker.setCheckBoxStatus(false);
                }
                mCallback.onValueChangedDynamicPicker(val, model, quantity);

            }
        });

        holder.dynamicNumberPicker.setCheckBoxListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (holder.isBinding) {
                    return;
                }
                // Ticking a row starts it at quantity 1 unless the summed quantities already equal
                // mMaxCovers; with a maximum of 4 and quantities summing to 4, the tick sets no
                // value.
                if (isChecked && getTotalSelectedPackagesCount(pickerModelList) != mMaxCovers) {
                    holder.dynamicNumberPicker.setValueListener(1);
                    totalSelectedPackagesCount = getTotalSelectedPackagesCount(pickerModelList);
                }

                // Unticking clears the box and resets the picker.
                if (!isChecked) {
                    holder.dynamicNumberPicker.setCheckBoxStatus(false);
                    holder.dynamicNumberPicker.getHorizontalNumberPicker().reset();
                }
            }
        });
    }

    /**
     * Sums getTotalQuantity over the given list; an empty list gives 0.
     */
    private int getTotalSelectedPackagesCount(List<com.brirorel.android.api.objects.Package> pickerModelList) {
        int mDefaultValue = 0;
        for (com.brirorel.android.api.objects.Package model : pickerModelList) {
            mDefaultValue += model.getTotalQuantity();
        }
        return mDefaultValue;
    }

    /**
     * For each earlier selection, finds the first package with the same id and copies its selected
     * quantity. Selections with a quantity of 0 or with no matching id leave the models unchanged.
     * Any non-empty selection list switches the adapter into update mode.
     */
    private void setIsHaveUserPackagesAfterUpdate() {
        if (mListUserPackages != null && mListUserPackages.size() > 0) {
            mUpdatePackages = true;
            for (UserPackage userPackage : mListUserPackages) {
                mPackageUserSelected = userPackage.getPromotionPackage();
                for (int item = 0; item < pickerModelList.size(); item++) {
                    if (pickerModelList.get(item).getId().equals(mPackageUserSelected.getId()) && userPackage.getSelectedQty() > 0) {
                        pickerModelList.get(item).setTotalQuantity(userPackage.getSelectedQty());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return pickerModelList.size();
    }

    public interface Callback {
        void onValueChangedDynamicPicker(int value, com.brirorel.android.api.objects.Package pickerModel, int quantity);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        Callback mCallback;
        /**
         * True only during the update-mode part of onBindViewHolder; both row listeners check it
         * first.
         */
        boolean isBinding;

        private final DynamicNumberPicker dynamicNumberPicker;

        public MyViewHolder(View view, Callback callback) {
            super(view);
            mCallback = callback;
            dynamicNumberPicker = (DynamicNumberPicker) view.findViewById(R.id.dyPicker);
        }
    }
}
