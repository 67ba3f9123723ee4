/*
 * Shows a confirmation screen for a set of selected group items, where the user can change
 * quantities, delete items or clear everything, and sees a running total checked against payment
 * history. getData reads the selection, place summary, currency, capture flag and payment history
 * from the fragment arguments. initViews then wires the edit, clear-all and info icons, builds one
 * CustomGroupItem row per item, and sets up the collapsible list and the total. The
 * selectedGroupItems set is shared state: picker changes, deletes and the parent/child group rules
 * all mutate it, then recompute the total and report to the hosting activity through CallBack.
 */
package com.brirorel.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomGroupItem;
import com.brirorel.android.Util.CustomViews.CustomPickerGroupsMenu;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.api.objects.GroupItem;
import com.brirorel.android.api.objects.Groups;
import com.brirorel.android.api.objects.PaymentHistory;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.interfaces.ListenerPickerGroups;
import com.brirorel.android.manager.DynamicTextManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Implements the CustomGroupItem callback so each row can ask this fragment to delete an item or
 * replace the whole selection.
 */
public class GroupOfItemsConfirmationScreenFragment extends Fragment implements Serializable, CustomGroupItem.GroupOfItemsConfirmationFragmentItemCallback {

    /**
     * Working selection, mutated in place by picker changes and deletes and replaced by
     * updateList; every total, count and row on screen is derived from it.
     */
    private Set<GroupItem> selectedGroupItems;
    private String groupCurrency;
    private CallBack mCallBack;
    private PlaceSummary placeSummary;
    private PaymentHistory paymentHistory;
    /**
     * totalPrice is the formatted display string and totalItemSelected the raw sum;
     * updateTotalValue refreshes both, and the info dialog reads them on click.
     */
    private String totalPrice;
    private double totalItemSelected;
    /**
     * True only when a PaymentHistory argument was supplied; it guards most paymentHistory reads
     * in showIconMarkInfoAmount.
     */
    private boolean isHavePaymentHistory;
    private boolean isCapture;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirmation_screen_selected_group, null);
        // getData must run before initViews, because every init step reads the fields it sets.
        getData();
        initViews(view, groupCurrency);
        return view;
    }

    private void getData() {
        // Requires the fragment to have been created with an arguments bundle; without one,
        // getArguments() returns null and this line throws.
        Set<GroupItem> groupItems = (Set<GroupItem>) (getArguments().getSerializable("SELECTED_GROUP_ITEMS"));
        placeSummary = (PlaceSummary) (getArguments().getSerializable("PLACE_SUMMARY"));
        groupCurrency = getArguments().getString("GROUP_CURRENCY");
        this.selectedGroupItems = groupItems;
        isCapture = getArguments().getBoolean("IS_CAPTURE");
        paymentHistory = (PaymentHistory) getArguments().getSerializable("PAYMENT_HISTORY");
        isHavePaymentHistory = paymentHistory != null;
    }

    private void initViews(View view, String groupCurrency) {
        // The hosting activity must implement CallBack, or this cast throws ClassCastException.
        mCallBack = (CallBack) (getActivity());
        initEditView(view);
        initClearAllView(view);
        initViewIconMarkInfoPayment(view);
        initItemsList(view, groupCurrency);
        initViewMoreView(view);
        // Computes totalPrice and totalItemSelected, which the info icon's click handler reads
        // later, and sets that icon's visibility.
        updateTotalValue(view);
        initViewPaidAmount(view);
    }

    private void initViewPaidAmount(View view) {
        // In capture mode paymentHistory is dereferenced without a null check, so capture mode
        // expects a PAYMENT_HISTORY argument.
        if (isCapture) {
            LinearLayout linearLayout = view.findViewById(R.id.ly_content_payment_history);
            TextView totalPaid = view.findViewById(R.id.tv_total_paid_amount);
            linearLayout.setVisibility(View.VISIBLE);
            totalPaid.setText(paymentHistory.getCapturedAmount() != null ? groupCurrency + " " + paymentHistory.getCapturedAmount() : "");
        }
    }


    private void initViewIconMarkInfoPayment(View view) {
        ImageView imageView = view.findViewById(R.id.img_info_payment_group);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new DynamicTextManager is built on each click so the dialog text uses the
                // current totals, not the ones present at setup.
                DynamicTextManager dynamicTextManager = new DynamicTextManager(placeSummary.getDynamicMessages(), paymentHistory, totalPrice, totalItemSelected, isHavePaymentHistory, isCapture);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(dynamicTextManager.getTextIconMarkInfoPayment())
                        .show();
            }
        });
    }

    private void initViewMoreView(final View view) {
        final FrameLayout groupItemsParentMainView = view.findViewById(R.id.groupItemsParentMainView);
        final Button showAllItemsBtn = view.findViewById(R.id.showAllItemsBtn);
        // Resets the container to wrap_content first, so the measurement below reflects the full
        // list rather than an earlier 340dp cap.
        hideShowMoreView(view);
        ViewTreeObserver vto = groupItemsParentMainView.getViewTreeObserver();
        // Layout has not run yet when this is called, so measurement waits for the pre-draw pass.
        // The listener removes itself, so it fires once per call.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                groupItemsParentMainView.getViewTreeObserver().removeOnPreDrawListener(this);
                int height = groupItemsParentMainView.getMeasuredHeight();
                // For example, at density 2 the threshold of 300dp is 600px. A list measuring
                // 700px exceeds it, so the container is capped at 340dp (680px) and the show-all
                // button is wired; shorter lists stay fully expanded.
                if (UIUtils.dpToPx(getActivity(), 300) < height) {
                    showShowMoreView(view);
                    showAllItemsBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMoreLess(view);
                        }
                    });
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    private void hideShowMoreView(View view) {
        FrameLayout groupItemsParentMainView = view.findViewById(R.id.groupItemsParentMainView);
        LinearLayout shadow = view.findViewById(R.id.shadow);
        Button showAllItemsBtn = view.findViewById(R.id.showAllItemsBtn);
        View show_line = view.findViewById(R.id.showAllItemsBtn);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        groupItemsParentMainView.setLayoutParams(lp);
        show_line.setVisibility(View.GONE);
        shadow.setVisibility(View.GONE);
        showAllItemsBtn.setVisibility(View.GONE);
    }

    private void showShowMoreView(View view) {
        FrameLayout groupItemsParentMainView = view.findViewById(R.id.groupItemsParentMainView);
        LinearLayout shadow = view.findViewById(R.id.shadow);
        Button showAllItemsBtn = view.findViewById(R.id.showAllItemsBtn);
        View show_line = view.findViewById(R.id.showAllItemsBtn);
        shadow.setVisibility(View.VISIBLE);
        showAllItemsBtn.setVisibility(View.VISIBLE);
        show_line.setVisibility(View.VISIBLE);
        showAllItemsBtn.setText("Show all " + selectedGroupItems.size() + " Items");

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(getActivity(), 340));
        groupItemsParentMainView.setLayoutParams(lp);

    }

    /**
     * Chooses the state by comparing the button text with the show_less string. Expanding sets
     * wrap_content and hides the shadow. Collapsing notifies the activity through showLess and
     * restores the 340dp cap and the item count label.
     */
    private void showMoreLess(View view) {
        FrameLayout groupItemsParentMainView = view.findViewById(R.id.groupItemsParentMainView);
        LinearLayout shadow = view.findViewById(R.id.shadow);
        Button showAllItemsBtn = view.findViewById(R.id.showAllItemsBtn);
        if (!getResources().getString(R.string.show_less).equals(showAllItemsBtn.getText().toString())) {
            showAllItemsBtn.setText(getResources().getString(R.string.show_less));
            shadow.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            groupItemsParentMainView.setLayoutParams(lp);
        } else {
            mCallBack.showLess();
            showAllItemsBtn.setText("Show all " + selectedGroupItems.size() + " Items");
            shadow.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(getActivity(), 340));
            groupItemsParentMainView.setLayoutParams(lp);
        }
    }

    private void initEditView(View view) {
        ImageView editImg = view.findViewById(R.id.editImg);
        editImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openEditDialogFragment();


            }
        });
    }

    private void showConfirmDialogToClearAll() {
        // Both dialog buttons share this listener; only the positive button acts, and the negative
        // one just dismisses the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        mCallBack.clearAllSelectedGroupItems();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_clear)).setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
    }

    private void initClearAllView(View view) {
        TextView clearAllTxt = view.findViewById(R.id.clearAllTxt);
        clearAllTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialogToClearAll();
            }
        });
    }

    /**
     * Opens GroupOfItemFragment as a child dialog with the place's full group list and the current
     * selection, first removing any earlier dialog under the same tag.
     */
    private void openEditDialogFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("SELECT_AREA_LOUNGES_FRAGMENT");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        GroupOfItemFragment groupOfItemFragment = GroupOfItemFragment.newInstance(placeSummary.getGroupOfItems(), selectedGroupItems);
        groupOfItemFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ThemeDialogCustomLounges);
        groupOfItemFragment.show(getChildFragmentManager(), "SELECT_AREA_LOUNGES_FRAGMENT");
    }

    /**
     * Clears the rows before adding new ones, so repeated calls (after dependents are zeroed, or
     * when one item remains) do not duplicate rows. Row order follows the set's iteration order.
     */
    private void initItemsList(View view, String groupCurrency) {
        LinearLayout groupItemsParentView = view.findViewById(R.id.groupItemsParentView);
        groupItemsParentView.removeAllViews();
        for (final GroupItem groupItem : selectedGroupItems) {
            groupItemsParentView.addView(addIGroupItem(groupItem, groupCurrency));
        }

    }

    private CustomGroupItem addIGroupItem(final GroupItem groupItem, String groupCurrency) {
        final CustomGroupItem customGroupItem = new CustomGroupItem(getActivity());
        customGroupItem.setTitle(groupItem.getSubTitleItem());
        customGroupItem.setDescription(groupItem.getDescription());
        customGroupItem.setPrice(groupItem.getPrice(), groupCurrency);
        customGroupItem.setPickerMaxValue(groupItem.getQuantity());
        customGroupItem.setValueListener(groupItem.getValue());
        customGroupItem.showDefaultBtn();
        customGroupItem.setmDeleteItemCallBack(this);
        customGroupItem.setEnableDeleteBtn(true);
        customGroupItem.setQuantityLimit(groupItem.getQuantity());
        customGroupItem.setGroupItem(groupItem);
        customGroupItem.setClickItem();
        customGroupItem.showBtnAddedOneValue();
        // Each picker change stores the value, handles removal at zero, enforces the parent-group
        // limit, prunes zeroed children, then refreshes the set, the total and the activity, in
        // that order.
        customGroupItem.setListener(new ListenerPickerGroups() {
            @Override
            public void onHorizontalNumberPickerChanged(CustomPickerGroupsMenu customNumberPicker, int value) {
                // The value is stored first, so the group sums computed below already include it.
                groupItem.setValue(value);
                // A value of zero or less is a delete attempt. If deleteItem refuses (the item is
                // the last one of a required group, or the last in the cart), the picker is reset
                // to 1 and the remaining steps are skipped.
                if (value <= 0) {
                    if (!GroupOfItemsConfirmationScreenFragment.this.deleteItem(customGroupItem, groupItem)) {
                        customGroupItem.setValueListener(1);
                        customGroupItem.showBtnAddedOneValue();
                        return;
                    } else {
                        removeDependentItems(groupItem);
                    }
                }
                // A child group's total may not exceed its parent group's total. For example, with
                // a parent total of 2, raising a child to a group sum of 3 undoes one step on this
                // item and resets its picker.
                if (isGreaterThanParentValueSum(groupItem)) {
                    groupItem.setValue(groupItem.getValue() - 1);
                    customGroupItem.setValueListener(groupItem.getValue());
                }
                setCheckRelationBetweenGroups(groupItem);
                groupItem.setTotalPrice(customGroupItem.getPrice());
                updateGroupItems(groupItem);
                updateTotalValue(getView());
                // The action argument is always 0 from this path.
                mCallBack.onSelectGroupItemQuantity(groupItem.getValue(), customGroupItem.getPrice(), groupItem, 0);
            }
        });
        return customGroupItem;
    }

    /**
     * Linear search of the place's groups by id; returns null when no group matches.
     */
    private Groups getGroup(GroupItem groupItem) {
        for (Groups groups : placeSummary.getGroupOfItems().getGroups()) {
            if (groupItem.getGroupId().equals(groups.getId())) {
                return groups;
            }
        }
        return null;
    }

    /**
     * Sums the values of every selected item sharing this item's group id, the item itself
     * included; for example, items of 2 and 1 in the same group give 3.
     */
    private int getTotalGroupValue(GroupItem groupItem) {
        int totalParentValueSum = 0;
        for (GroupItem gItem : selectedGroupItems) {
            if (groupItem.getGroupId().equals(gItem.getGroupId())) {
                totalParentValueSum += gItem.getValue();
            }
        }
        return totalParentValueSum;
    }

    /**
     * The parent sum comes from the first selected item whose group id equals subParentId. If no
     * such item is selected, the parent sum stays 0, so any positive child sum counts as over the
     * limit and shows a toast.
     */
    private boolean isGreaterThanParentValueSum(GroupItem groupItem) {
        int totalParentValueSum = 0;
        int totalChildValueSum = getTotalGroupValue(groupItem);
        if (groupItem.getSubParentId() != null) {
            for (GroupItem gItem : selectedGroupItems) {
                if (groupItem.getSubParentId().equals(gItem.getGroupId())) {
                    totalParentValueSum = getTotalGroupValue(gItem);
                    break;
                }
            }
            if (totalChildValueSum > totalParentValueSum) {
                Toast.makeText(getContext(), "you can't select more than " + totalParentValueSum, Toast.LENGTH_SHORT).show();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the item was actually removed; a false return leaves it in the
     * selection.
     */
    private boolean deleteItem(CustomGroupItem customGroupItem, GroupItem groupItem) {
        if (isNotOnlyItemFromAMandatoryGroup(groupItem)) {
            // When this is the only item in the cart, it is added back (a no-op if still present)
            // and the clear-all confirmation is shown instead, so emptying the cart needs the
            // user's consent.
            if (selectedGroupItems.size() == 1) {
                selectedGroupItems.add(groupItem);
                lastItemInCartDeleted();
                return false;
            } else {
                if (customGroupItem != null) {
                    // Only the picker path passes a row; the row's delete-button path passes null
                    // and skips this view removal.
                    customGroupItem.removeViewAt(0);
                }
                removeGroupItem(groupItem);
                return true;
            }
        } else {
            // Reached only for the last item of a required group, which cannot be removed.
            Groups group = getGroup(groupItem);
            Toast.makeText(getContext(), group.getShortName() + " is required", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private List<String> getMandatoryGroupsIds() {
        List<String> mListGroups = new ArrayList<>();
        for (Groups groups : placeSummary.getGroupOfItems().getGroups()) {
            if (groups.isRequired()) {
                mListGroups.add(groups.getId());
            }
        }
        return mListGroups;
    }

    /**
     * For required groups this has a side effect. It removes the item to look for another item of
     * the same group. On true the item stays removed; on false it is added back. Items of groups
     * that are not required return true untouched.
     */
    private boolean isNotOnlyItemFromAMandatoryGroup(GroupItem groupItem) {
        List<String> mListGroups = getMandatoryGroupsIds();
        if (mListGroups.contains(groupItem.getGroupId())) {
            selectedGroupItems.remove(groupItem);
            String parentId = groupItem.getGroupId();
            for (GroupItem gItem : selectedGroupItems) {
                if (parentId.equals(gItem.getGroupId())) {
                    return true;
                }
            }
            selectedGroupItems.add(groupItem);
            return false;
        } else {
            return true;
        }
    }

    private List<String> getGroupsIds() {
        List<String> mListGroups = new ArrayList<>();
        for (Groups groups : placeSummary.getGroupOfItems().getGroups()) {
            mListGroups.add(groups.getId());
        }
        return mListGroups;
    }

    /**
     * Uses the same remove-and-probe pattern for any group. It returns false with the item left
     * removed when another item shares its group; otherwise the item is added back and it returns
     * true. Items whose group id is not among the place's groups also return true.
     */
    private boolean isOnlyItemFromGroup(GroupItem groupItem) {
        List<String> mListGroups = getGroupsIds();
        if (mListGroups.contains(groupItem.getGroupId())) {
            selectedGroupItems.remove(groupItem);
            String parentId = groupItem.getGroupId();
            for (GroupItem gItem : selectedGroupItems) {
                if (parentId.equals(gItem.getGroupId())) {
                    return false;
                }
            }
            selectedGroupItems.add(groupItem);
            return true;
        } else {
            return true;
        }
    }

    /**
     * Acts only when the item was the last of its group: it removes the item, sets every selected
     * item whose subParentId points at that group to 0, and rebuilds the rows so their pickers
     * show the zeroed values.
     */
    private void removeDependentItems(GroupItem groupItem) {
        if (isOnlyItemFromGroup(groupItem)) {
            selectedGroupItems.remove(groupItem);
            boolean isDirty = false;
            for (final GroupItem gItem : selectedGroupItems) {
                if (gItem.getSubParentId() != null) {
                    if (gItem.getSubParentId().equals(groupItem.getGroupId())) {
                        isDirty = true;
                        gItem.setValue(0);
                    }
                }
            }
            if (isDirty) {
                initItemsList(getView(), placeSummary.getGroupOfItems().getCurrency());
            }
        }
    }

    /**
     * After a value drops below 1, removes child items that reference this group and already have
     * value 0. It iterates over a copy so that removing from the set does not break the loop.
     */
    private void setCheckRelationBetweenGroups(final GroupItem groupItem) {
        if (groupItem.getValue() < 1) {
            List<GroupItem> items = new ArrayList<>(selectedGroupItems);
            for (int i = 0; i < items.size(); i++) {
                String id = items.get(i).getSubParentId() != null ? items.get(i).getSubParentId() : "";
                if (id.equals(groupItem.getGroupId())) {
                    if (items.get(i).getValue() == 0) {
                        selectedGroupItems.remove(items.get(i));
                    }
                }
            }
        }
    }

    private void lastItemInCartDeleted() {
        showConfirmDialogToClearAll();
    }

    /**
     * A zero value removes the item; otherwise it is removed and re-added. An empty set tells the
     * activity to clear everything, and a single remaining item triggers a row rebuild.
     */
    private void updateGroupItems(GroupItem groupItem) {
        if (groupItem.getValue() == 0) {
            selectedGroupItems.remove(groupItem);
        } else {
            selectedGroupItems.remove(groupItem);
            selectedGroupItems.add(groupItem);
        }
        if (selectedGroupItems.size() == 0) {
            mCallBack.clearAllSelectedGroupItems();
        } else if (selectedGroupItems.size() == 1) {
            initItemsList(getView(), placeSummary.getGroupOfItems().getCurrency());
        }
    }

    /**
     * After removal the list height changes, so the show-more measurement is run again.
     */
    private void removeGroupItem(GroupItem groupItem) {
        selectedGroupItems.remove(groupItem);
        updateTotalValue(getView());
        if (selectedGroupItems.size() == 0) {
            mCallBack.clearAllSelectedGroupItems();
        }
        initViewMoreView(getView());
    }

    /**
     * Sums each item's stored total price and formats it with two decimals and the default locale.
     * For example, currency EUR with items of 12.5 and 7.25 gives "EUR 19.75", using a comma
     * separator in some locales.
     */
    private void updateTotalValue(View view) {
        TextView tv_total_price_groups = view.findViewById(R.id.tv_total_price_groups);
        double total = 0;
        for (GroupItem model : selectedGroupItems) {
            total = total + model.getTotalPrice();
        }
        totalItemSelected = total;
        totalPrice = String.format(Locale.getDefault(), "%s %.2f", groupCurrency, total);
        tv_total_price_groups.setText(totalPrice);
        showIconMarkInfoAmount(view);
    }

    /**
     * Hides the info icon when the total equals a reference amount, compared with exact double
     * equality after parsing. In capture mode that is the captured amount, or the total invoice at
     * "50", or at "100" with no old authorized amount. Otherwise it is the authorized amount, or
     * the total invoice at "50". The icon is also hidden with neither capture mode nor history.
     * For example, captured "19.75" and a total of 19.75 hide it.
     */
    private void showIconMarkInfoAmount(View view) {
        ImageView imageView = view.findViewById(R.id.img_info_payment_group);

        if (isCapture && isHavePaymentHistory && !TextUtils.isEmpty(paymentHistory.getCapturedAmount()) && totalItemSelected == Double.parseDouble(paymentHistory.getCapturedAmount())) {
            imageView.setVisibility(View.GONE);
        } else if (isCapture && isHavePaymentHistory && paymentHistory.getPaymentPercentage() != null && paymentHistory.getPaymentPercentage().equals("50") && totalItemSelected == Double.parseDouble(paymentHistory.getTotalInvoice())) {
            imageView.setVisibility(View.GONE);
        } else if (isCapture && isHavePaymentHistory && paymentHistory.getPaymentPercentage() != null && paymentHistory.getPaymentPercentage().equals("100")
                && TextUtils.isEmpty(paymentHistory.getOldAuthorizedAmount()) && !TextUtils.isEmpty(paymentHistory.getCapturedAmount())
                && totalItemSelected == Double.parseDouble(paymentHistory.getTotalInvoice())) {
            imageView.setVisibility(View.GONE);
        } else if (!isCapture && !isHavePaymentHistory) {
            imageView.setVisibility(View.GONE);
        } else if (!isCapture && isHavePaymentHistory && paymentHistory.getAuthorizedAmount() != null && totalItemSelected == Double.parseDouble(paymentHistory.getAuthorizedAmount())) {
            imageView.setVisibility(View.GONE);
        } else if (!isCapture && isHavePaymentHistory && paymentHistory.getTotalInvoice() != null && paymentHistory.getPaymentPercentage() != null && paymentHistory.getPaymentPercentage().equals("50") && totalItemSelected == Double.parseDouble(paymentHistory.getTotalInvoice())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row delete-button path: passes no row view, then removes dependents and the item, which
     * refreshes the total and re-measures the list.
     */
    @Override
    public boolean deleteItem(GroupItem groupItem) {
        if (!deleteItem(null, groupItem)) {
            return false;
        } else {
            removeDependentItems(groupItem);
            removeGroupItem(groupItem);
            return true;
        }
    }

    /**
     * Replaces the working set and forwards it to the activity; rows and the total are not rebuilt
     * here.
     */
    @Override
    public void updateList(Set<GroupItem> groupItems) {
        this.selectedGroupItems = groupItems;
        mCallBack.updateSelectedGroupItems(groupItems);
    }

    /**
     * Must be implemented by the hosting activity; onCreateView casts the activity to it.
     */
    public interface CallBack {

        void onSelectGroupItemQuantity(int quantity, double price, GroupItem groupItem, int action);

        void clearAllSelectedGroupItems();

        void updateSelectedGroupItems(Set<GroupItem> selectedGroupItems);

        void showLess();
    }

}
