/*
 * Lists a menu's groups of add-on items in a RecyclerView and keeps the user's picks in a cart
 * set, either as a dialog or embedded in an activity. newInstance stores the menu and the prior
 * selection. onCreateDialog runs only in dialog use and before onCreateView; it sets the dialog
 * flag and seeds the cart. onCreateView then reads the arguments, chooses the starting cart and
 * builds the adapter, which reports taps through onGroupClicked and onGroupItemSelected. Each
 * selection change updates the cart, enforces single choice, clears dependent items and reports
 * the total to mGroupMenuCallBack: this fragment in a dialog, the host activity otherwise.
 */
package com.brirorel.android.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomGroupItem;
import com.brirorel.android.adapter.GroupOfItemAdapter;
import com.brirorel.android.api.objects.GroupItem;
import com.brirorel.android.api.objects.Groups;
import com.brirorel.android.api.objects.GroupsMenu;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.interfaces.GroupMenuCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class GroupOfItemFragment extends DialogFragment implements GroupMenuCallBack, GroupOfItemAdapter.CallBack {


    private GroupsMenu groupsMenu;
    /**
     * Picked items with a non-zero value; as a HashSet it relies on GroupItem's equals and
     * hashCode for the remove-then-add in onGroupItemSelected.
     */
    private Set<GroupItem> mListItemInCart = new HashSet<>();
    /**
     * Required groups of the menu, collected in setData for checkMandatoryGroup to prune.
     */
    private List<Groups> mListRequiredGroups = new ArrayList<>();
    private GroupOfItemAdapter mAdapter;
    /**
     * Set only by onCreateDialog; false means the fragment is embedded and its activity must
     * implement GroupMenuCallBack.
     */
    private boolean isDialog;

    private RecyclerView mRecyclerView;
    /**
     * Receives every total update: this fragment in dialog use, the host activity otherwise.
     */
    private GroupMenuCallBack mGroupMenuCallBack;
    private Visit visit;
    /**
     * Selection from the arguments; when non-null, a copy of it becomes the starting cart.
     */
    private Set<GroupItem> selectedGroupItemsBeforeAnyChanges;
    private PlaceSummary placeSummary;
    /**
     * When true, the starting cart is reported with a zero total instead of being rebuilt from a
     * prior selection or the visit.
     */
    private boolean isResetAllGroupItems;


    /**
     * Sets only GROUPS_MENU and SELECTED_GROUP_ITEMS, so setData later reads VISIT as null and
     * RESET_ALL_GROUP_ITEM as false. The set is cast to Serializable, so the caller must pass a
     * serializable Set such as a HashSet.
     */
    public static GroupOfItemFragment newInstance(GroupsMenu groupsMenu,
                                                  Set<GroupItem> selectedGroupItems) {
        GroupOfItemFragment groupOfItemFragment = new GroupOfItemFragment();
        Bundle args = new Bundle();
        args.putSerializable("GROUPS_MENU", groupsMenu);
        args.putSerializable("SELECTED_GROUP_ITEMS", (Serializable) selectedGroupItems);
        groupOfItemFragment.setArguments(args);
        return groupOfItemFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        isDialog = true;
        // The cart starts as the passed selection; setData may replace it with a copy before the
        // adapter receives it.
        mListItemInCart = (Set<GroupItem>) getArguments().getSerializable("SELECTED_GROUP_ITEMS");
        return super.onCreateDialog(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_of_items, null);

        // Order matters: initialView picks the callback from isDialog, setData needs that callback
        // and the recycler view, and the continue bar comes last because setTotalPrice needs the
        // menu from setData.
        initialView(view);
        setData();
        if (isDialog) {
            isDialog(view);
        }
        return view;
    }

    /**
     * Shows the continue bar with the current total and wires its button. The cart goes to the
     * parent fragment's updateList and the dialog closes only when every required group has an
     * item; otherwise a toast asks for a choice. The parent fragment must implement the callback
     * interface, and groupsMenu must be non-null here.
     */
    private void isDialog(View view) {

        LinearLayout ly_group_continue_to_reservation = (LinearLayout) view.findViewById(R.id.ly_group_continue_to_reservation);
        ly_group_continue_to_reservation.setVisibility(View.VISIBLE);

        setTotalPrice(view, groupsMenu.getCurrency());

        Button btn_add_groups_to_reservation =
                (Button) view.findViewById(R.id.btn_add_groups_to_reservation);

        btn_add_groups_to_reservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDialog || checkMandatoryGroups()) {
                    ((CustomGroupItem.GroupOfItemsConfirmationFragmentItemCallback) getParentFragment()).
                            updateList(mListItemInCart);
                    dismiss();
                } else {
                    Toast.makeText(getContext(), getString(R.string.please_select_from), Toast.LENGTH_SHORT).show();

                }

            }
        });

    }

    /**
     * Returns a fresh list on each call, so checkMandatoryGroups can remove ids without touching
     * the menu.
     */
    private List<String> getMandatoryGroupsIds() {
        List<String> mListGroups = new ArrayList<>();
        for (Groups groups : groupsMenu.getGroups()) {
            if (groups.isRequired()) {
                mListGroups.add(groups.getId());
            }
        }
        return mListGroups;
    }

    /**
     * Strikes from the required ids each group id found on a cart item and returns true once none
     * remain. With required groups A and B and cart items in A and C, [B] is left, so the result
     * is false. With no required groups it returns true even for an empty cart.
     */
    private boolean checkMandatoryGroups() {

        List<String> mListGroups = getMandatoryGroupsIds();
        for (GroupItem mGroup : mListItemInCart) {
            if (mGroup.getGroupId() != null) {
                if (mListGroups.contains(mGroup.getGroupId())) {
                    mListGroups.remove(mGroup.getGroupId());
                }
            }
        }
        return mListGroups.size() == 0;
    }


    /**
     * Appends each required Groups object to mListRequiredGroups.
     */
    private void addMandatoryGroupsMenuToList() {
        for (Groups groups : groupsMenu.getGroups()) {
            if (groups.isRequired()) {
                mListRequiredGroups.add(groups);
            }
        }
    }


    /**
     * Drops required groups that report a selected item, returning as soon as the list becomes
     * empty.
     */
    private void checkMandatoryGroup() {
        for (int i = 0; i < mListRequiredGroups.size(); i++) {
            if (mListRequiredGroups.get(i).isHaveSelectItem()) {
                mListRequiredGroups.remove(i);
                if (mListRequiredGroups.size() == 0) {
                    return;
                }
            }
        }
    }

    /**
     * Hides the continue bar by default, since isDialog shows it again. Outside dialog use the
     * host activity must implement GroupMenuCallBack or the cast throws.
     */
    private void initialView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_group_of_items);
        LinearLayout ly_group_continue_to_reservation = (LinearLayout) view.findViewById(R.id.ly_group_continue_to_reservation);
        ly_group_continue_to_reservation.setVisibility(View.GONE);
        // initGroupsRecyclerView sets this back to false whenever a menu is present.
        mRecyclerView.setNestedScrollingEnabled(true);
        if (isDialog) {
            mGroupMenuCallBack = this;
        } else {
            mGroupMenuCallBack = (GroupMenuCallBack) getActivity();
        }

    }

    /**
     * Without a groups menu no adapter is created and no required groups are collected, so the
     * list stays empty.
     */
    private void setData() {
        visit = (Visit) getArguments().getSerializable("VISIT");
        selectedGroupItemsBeforeAnyChanges = (Set<GroupItem>) getArguments().getSerializable("SELECTED_GROUP_ITEMS");
        groupsMenu = (GroupsMenu) getArguments().getSerializable("GROUPS_MENU");
        isResetAllGroupItems = getArguments().getBoolean("RESET_ALL_GROUP_ITEM");

        if (groupsMenu != null) {
            initGroupsRecyclerView(groupsMenu);
            addMandatoryGroupsMenuToList();

        }
    }

    private void initGroupsRecyclerView(GroupsMenu groupOfItems) {
        if (groupOfItems != null) {
            fillUserSelectionInCaseEditReservationOrAnyChanges();
            // The adapter receives the cart set itself, so the call above, which may replace the
            // set, must come first.
            mAdapter = new GroupOfItemAdapter(getActivity(), groupOfItems, mListItemInCart, this, isDialog, visit, selectedGroupItemsBeforeAnyChanges, isResetAllGroupItems);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setNestedScrollingEnabled(false);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setHasFixedSize(false);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Chooses the starting cart by priority. A reset reports a zero total and leaves the cart as
     * is. Otherwise a non-null prior selection is copied into a new set. Failing that, the visit's
     * saved group items become the cart. When none applies, nothing is reported.
     */
    private void fillUserSelectionInCaseEditReservationOrAnyChanges() {
        if (isResetAllGroupItems) {
            mGroupMenuCallBack.ItemGroupMenu(0, 0, mListItemInCart, groupsMenu.getCurrency());
        } else if (selectedGroupItemsBeforeAnyChanges != null) {
            mListItemInCart = new HashSet<GroupItem>(selectedGroupItemsBeforeAnyChanges);
            mGroupMenuCallBack.ItemGroupMenu(0, getTotal(mListItemInCart), mListItemInCart, groupsMenu.getCurrency());
        }else if (visit != null) {
            if (visit.getSelectedItemsGroup() != null) {
                Set<GroupItem> gItems = new HashSet<GroupItem>();
                for (GroupItem gI : visit.getSelectedItemsGroup().getUserItems()) {
                    // Copying the selected quantity into value lets these items survive the
                    // zero-value removal in resetListHaveNoValue.
                    gI.setValue(gI.getSelectedQty());
                    gItems.add(gI);
                }
                mListItemInCart = gItems;
                mGroupMenuCallBack.ItemGroupMenu(0, getTotal(mListItemInCart), mListItemInCart, groupsMenu.getCurrency());
            }
        }

    }

    /**
     * Toggles the group's expanded state and redraws only that row.
     */
    @Override
    public void onGroupClicked(int pos, Groups groups) {
        groups.setOpen(!groups.isOpen());
        mAdapter.notifyItemChanged(pos);
    }

    /**
     * A zero value removes the item. Any other value removes and then adds it, because HashSet.add
     * keeps an existing equal element, so the passed instance would not be stored otherwise.
     * Single choice is enforced next, then the group's flag is recomputed, which
     * clearDependentItems reads.
     */
    @Override
    public void onGroupItemSelected(int value, double price, GroupItem groupItem, int position, Groups groups, int groupPosition) {
        if (groupItem.getValue() == 0) {
            mListItemInCart.remove(groupItem);
        } else {
            mListItemInCart.remove(groupItem);
            mListItemInCart.add(groupItem);
        }
        setGroupMultiSelection(groupItem, groups);
        setGroupHaveSelectItem(groups);
        setGroupHaveSelectItemPos(position, groupItem, groups);
    }

    /**
     * Runs only when the item was just cleared and its group has nothing selected. Every cart item
     * whose sub-parent id equals the cleared item's group id is then zeroed, deselected and marked
     * for refresh. The set itself is changed only afterwards, by resetListHaveNoValue, not inside
     * this loop.
     */
    private void clearDependentItems(GroupItem groupItem, Groups groups) {
        if (groupItem.getValue() == 0 && !groups.isHaveSelectItem()) {
            for (GroupItem gI : mListItemInCart) {
                if (mListItemInCart.size() >= 1) {
                    if (gI.getSubParentId() != null)
                        if (groupItem.getGroupId().equals(gI.getSubParentId())) {
                            gI.setValue(0);
                            gI.setSelected(false);
                            mAdapter.setRefreshItemPos(gI.getPosition());
                        }
                }

            }
            resetListHaveNoValue();
        }
    }

    /**
     * Uses the iterator's remove, which lets entries leave the set during the walk without a
     * ConcurrentModificationException.
     */
    private void resetListHaveNoValue() {
        if (mListItemInCart.size() != 0) {
            Iterator<GroupItem> iterator = mListItemInCart.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getValue() == 0) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * clearDependentItems runs first so the total leaves out items it just zeroed; cart items
     * totalling 2.50 and 4.00 report 6.50.
     */
    private void setGroupHaveSelectItemPos(int position, GroupItem groupItem, Groups groups) {
        clearDependentItems(groupItem, groups);
        double total = 0;

        for (GroupItem model : mListItemInCart) {
            total += model.getTotalPrice();
        }
        mGroupMenuCallBack.ItemGroupMenu(position, total, mListItemInCart, groupsMenu.getCurrency());
    }

    /**
     * Sums getTotalPrice over the cart; both callers pass the cart itself.
     */
    private double getTotal(Set<GroupItem> groupItems) {
        double total = 0;
        for (GroupItem model : mListItemInCart) {
            total += model.getTotalPrice();
        }
        return total;
    }

    /**
     * In a single-choice group, every other item, matched by id, is deselected, zeroed, marked for
     * refresh and removed from the cart. The loop walks the group's items rather than the cart, so
     * removing from the cart does not disturb it. An empty cart skips this.
     */
    private void setGroupMultiSelection(GroupItem groupItem, Groups groups) {

        if (!groups.isMultSelection()) {
            if (mListItemInCart.size() >= 1) {
                for (GroupItem item : groups.getItems()) {
                    if (!item.getId().equals(groupItem.getId())) {
                        item.setSelected(false);
                        item.setValue(0);
                        mAdapter.setRefreshItemPos(item.getPosition());
                        mListItemInCart.remove(item);
                    }
                }
            }

        }
    }

    /**
     * In dialog use, recomputes the shown total from the cart rather than from totalPrice. It does
     * nothing while getView() is null, as during onCreateView.
     */
    @Override
    public void ItemGroupMenu(int value, double totalPrice, Set<GroupItem> groupItems, String groupsMenuCurrency) {
        if (isDialog) {
            if (getView() != null) {
                setTotalPrice(getView(), groupsMenuCurrency);
            }
        }
    }

    /**
     * The flag becomes true as soon as one item is selected and false when none is.
     */
    private void setGroupHaveSelectItem(Groups groups) {
        for (GroupItem item : groups.getItems()) {
            if (item.isSelected()) {
                groups.setHaveSelectItem(item.isSelected());
                return;
            }
        }
        groups.setHaveSelectItem(false);

    }

    private void setTotalPrice(View view, String groupsMenuCurrency) {
        TextView tv_total_price_groups = (TextView) view.
                findViewById(R.id.tv_total_price_groups);
        double total = 0;

        for (GroupItem model : mListItemInCart) {
            total += model.getTotalPrice();
        }
        // Formatted in the default locale, so "EUR" and 12.5 show as "EUR 12.50" or "EUR 12,50"
        // depending on the device.
        String totalPrice = String.format(Locale.getDefault(), "%s %.2f", groupsMenuCurrency, total);
        tv_total_price_groups.setText(totalPrice);
    }
}
