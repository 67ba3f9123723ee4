/*
 * Shows a menu's groups as expandable cards in a RecyclerView, with one row per item, each row
 * holding a quantity picker, and restores earlier quantities into those items. The constructor
 * takes the groups and currency from the menu. Unless a reset is requested, it also builds an
 * id-keyed map of prior selections, and each row reads its starting value from that map when it is
 * built. Picker changes write the quantity back into the item, recompute the group's total, apply
 * the rules for groups that depend on another group, and report the result through CallBack. Card
 * taps go out through the same CallBack, and setRefreshItemPos redraws every card.
 */
package com.brirorel.android.adapter;

import android.app.Activity;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomGroupItem;
import com.brirorel.android.Util.CustomViews.CustomLayout;
import com.brirorel.android.Util.CustomViews.CustomPickerGroupsMenu;
import com.brirorel.android.api.objects.GroupItem;
import com.brirorel.android.api.objects.Groups;
import com.brirorel.android.api.objects.GroupsMenu;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.interfaces.ListenerPickerGroups;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class GroupOfItemAdapter extends RecyclerView.Adapter<GroupOfItemAdapter.MyViewHolder> {

    private List<Groups> mListGroups;
    private Activity mActivity;
    private CallBack mCallBack;
    private GroupsMenu mGroupsMenu;
    private String mCurrency;
    /**
     * Lets onBindViewHolder open the first group only once, so a later rebind of position 0 does
     * not reopen a group that has been collapsed.
     */
    private boolean isFirstGroupOpen = true;
    /**
     * Position given to every row rebuilt on a rebind; set by setRefreshItemPos.
     */
    private int mItemPosition;
    private boolean isDialog;
    private Visit visit;
    private Set<GroupItem> selectedGroupItemsBeforeAnyChanges;
    private boolean isResetAllGroupItemsAfterEdit;
    /**
     * Prior selections keyed by item id. It stays null when the reset flag is set or no source is
     * available, and then initUserSelection leaves item values as they are.
     */
    private HashMap<String, GroupItem> selectedGroupItemsMap;

    public GroupOfItemAdapter(Activity activity, GroupsMenu groupsMenu, Set<GroupItem> selectedGroupItems
            , CallBack callBack, boolean isDialog, Visit visit,
                              Set<GroupItem> selectedGroupItemsBeforeAnyChanges, boolean isResetAllGroupItemsAfterEdit) {
        mActivity = activity;
        mGroupsMenu = groupsMenu;
        this.mCallBack = callBack;
        this.mListGroups = mGroupsMenu.getGroups();
        this.mCurrency = mGroupsMenu.getCurrency();
        this.isDialog = isDialog;
        this.visit = visit;
        this.selectedGroupItemsBeforeAnyChanges = selectedGroupItemsBeforeAnyChanges;
        this.isResetAllGroupItemsAfterEdit = isResetAllGroupItemsAfterEdit;
        // With the reset flag set, no map is built, so rows start from whatever values the items
        // already hold.
        if(!this.isResetAllGroupItemsAfterEdit) {
            initUserSelectionMap(selectedGroupItems);
        }
    }

    /**
     * Picks one source of prior selections in priority order: the passed set when shown as a
     * dialog, then the before-changes set, then the visit's user items. If none applies, the map
     * stays null.
     */
    private void initUserSelectionMap(Set<GroupItem> selectedGroupItems) {
        if (selectedGroupItems != null && isDialog) {
            selectedGroupItemsMap = getGroupOfItemsMap(selectedGroupItems);
        } else if (selectedGroupItemsBeforeAnyChanges != null) {
            selectedGroupItemsMap = getGroupOfItemsMap(selectedGroupItemsBeforeAnyChanges);
        } else if (visit != null) {
            selectedGroupItemsMap = getGroupOfItemsMap(visit.getSelectedItemsGroup().getUserItems());
        }
    }

    /**
     * Indexes items by id. If two items share an id, the later one wins, because HashMap.put
     * overwrites the earlier entry.
     */
    private HashMap<String, GroupItem> getGroupOfItemsMap(Collection<GroupItem> selectedGroupItems) {
        HashMap<String , GroupItem> selectedGroupItemsMap = new HashMap<>();
        for(GroupItem groupItem : selectedGroupItems){
            selectedGroupItemsMap.put(groupItem.getId(),groupItem);
        }
        return selectedGroupItemsMap;
    }

    @Override
    public GroupOfItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_group_of_items, parent, false);
        return new GroupOfItemAdapter.MyViewHolder(itemView, this.mCallBack);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Groups groups = mListGroups.get(position);
        groups.setPosition(position);
        holder.mTitle.setText(groups.getTitle());
        // Opens the first group by default, but only on its first bind, because the flag is
        // cleared right after.
        if (position == 0 && !groups.isOpen() && isFirstGroupOpen) {
            groups.setOpen(true);
            isFirstGroupOpen = false;
        }
        setDesignCardView(holder, groups);
        // Clears the star that setDesignCardView adds for required groups, since a holder can keep
        // the drawable from an earlier bind.
        if (!groups.isRequired()) {
            holder.mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        setDesignGroupItemView(holder, position, groups);
    }

    /**
     * On the first bind the row container is empty, so one row is added per item, using the item's
     * index as its position.
     */
    private void setDesignGroupItemView(final MyViewHolder holder, final int position, final Groups groups) {
        if (groups.getItems().size() > 0 && holder.mCustomLayoutGroupItem.getChildCount() == 0) {

            for (int i = 0; i < groups.getItems().size(); i++) {
                addCustomItem(holder, groups.getItems().get(i), i, groups, position);
            }
        } else {
            // Single-selection groups rebuild all rows on every rebind. Multi-selection groups
            // without a dependency keep the rows they already have.
            if (!groups.isMultSelection()) {
                holder.mCustomLayoutGroupItem.removeAllViews();
                for (GroupItem i : groups.getItems()) {
                    addCustomItem(holder, i, mItemPosition, groups, position);
                }
            }
            // Dependent groups are rebuilt as well. Each branch calls removeAllViews before
            // adding, so rows never pile up.
            if (groups.getSectionDependOn() != null) {
                holder.mCustomLayoutGroupItem.removeAllViews();
                for (GroupItem i : groups.getItems()) {
                    addCustomItem(holder, i, mItemPosition, groups, position);
                }
            }

        }
    }

    /**
     * Copies the remembered quantity onto the item, or sets it to 0 when the map lacks its id.
     * Dialog and before-changes modes read getValue from the stored item.
     */
    private void initUserSelection(GroupItem groupItem) {
        if (selectedGroupItemsMap != null && isDialog){
            if(selectedGroupItemsMap.containsKey(groupItem.getId())){
                groupItem.setValue(selectedGroupItemsMap.get(groupItem.getId()).getValue());
            }else{
                groupItem.setValue(0);
            }
        }else if(selectedGroupItemsMap != null && selectedGroupItemsBeforeAnyChanges != null){
            if(selectedGroupItemsMap.containsKey(groupItem.getId())){
                groupItem.setValue(selectedGroupItemsMap.get(groupItem.getId()).getValue());
            }else{
                groupItem.setValue(0);
            }
        }else if(selectedGroupItemsMap != null && visit != null){
            if(selectedGroupItemsMap.containsKey(groupItem.getId())){
                groupItem.setValue(selectedGroupItemsMap.get(groupItem.getId()).getSelectedQty());
            }else{
                groupItem.setValue(0);
            }
        }
    }

    private void addCustomItem(final MyViewHolder holder, final GroupItem groupItem,
                               final int position, final Groups groups, final int groupPos) {
        LinearLayout layoutRow = new LinearLayout(mActivity);
        layoutRow.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutRow.setDividerPadding(2);
        final CustomGroupItem mCustomGroupItem = new CustomGroupItem(mActivity);
        mCustomGroupItem.setTitle(groupItem.getSubTitleItem());
        mCustomGroupItem.setDescription(groupItem.getDescription());
        mCustomGroupItem.setPrice(groupItem.getPrice(), mCurrency);
        mCustomGroupItem.setPickerMaxValue(groupItem.getQuantity());
        mCustomGroupItem.isItemSelect(groupItem.isSelected());
        // Runs before setValueListener so the picker starts at the restored quantity, not the
        // item's previous value.
        initUserSelection(groupItem);
        mCustomGroupItem.setValueListener(groupItem.getValue());
        mCustomGroupItem.setQuantityLimit(groupItem.getQuantity());
        mCustomGroupItem.showDefaultBtn();
        mCustomGroupItem.setClickItem();
        mCustomGroupItem.setListener(new ListenerPickerGroups() {
            @Override
            public void onHorizontalNumberPickerChanged(CustomPickerGroupsMenu customNumberPicker, int value) {
                // A dependent group can only be picked once the group it depends on has a
                // selection.
                if (groups.getSectionDependOn() != null) {
                    Pair<String, Boolean> pair = getGroupInfo(groups.getSectionDependOn());
                    // When the parent group has nothing selected, the item is reset to 0 and the
                    // picker is hidden, yet the callback still receives the picker's value.
                    if (!pair.second) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.please_select_from) + " " + pair.first, Toast.LENGTH_SHORT).show();
                        mCustomGroupItem.showDefaultBtnWithoutPicker();
                        groupItem.setValue(0);
                        mCallBack.onGroupItemSelected(value, mCustomGroupItem.getPrice(), groupItem, position, groups, groupPos);

                        return;
                    }
                }
                groupItem.setGroupId(groups.getId());

                groupItem.setValue(value);
                // The group total must be current before the dependency cap below compares against
                // it.
                updateTotalValueSelected(groups);
                if (groups.getSectionDependOn() != null) {
                    // Caps this group's total at the parent group's total. For example, with a
                    // parent total of 2 and this group's items summing to 3, 3 > 2, so a toast
                    // appears and the item quantity is limited.
                    Pair<Integer, Boolean> integerBooleanPair = setGroupTotalValueSelected(groups.getSectionDependOn());
                    if (groups.getTotalValueSelected() > integerBooleanPair.first) {
                        Toast.makeText(mActivity, "you can't select more than " + integerBooleanPair.first.toString(), Toast.LENGTH_SHORT).show();
                        mCustomGroupItem.limitDependentItemQty(groupItem);
                        mCallBack.onGroupItemSelected(value, mCustomGroupItem.getPrice(), groupItem, position, groups, groupPos);
                        return;
                    }
                }
                if (value <= 0) {
                    mCustomGroupItem.showDefaultBtn();
                    groupItem.setTotalPrice(0.0);
                }
                groupItem.setSubParentId(groups.getSectionDependOn());
                // An item counts as selected whenever its stored quantity is non-zero.
                groupItem.setSelected(groupItem.getValue() != 0);
                groupItem.setTotalPrice(mCustomGroupItem.getPrice());
                mCallBack.onGroupItemSelected(value, mCustomGroupItem.getPrice(), groupItem, position, groups, groupPos);
            }
        });
        // Stores the row position on the item after the listener is attached; the listener
        // captured the same position for its callbacks.
        groupItem.setPosition(position);
        layoutRow.addView(mCustomGroupItem);
        holder.mCustomLayoutGroupItem.addView(layoutRow);
    }

    /**
     * Sums the quantities of all items in the group; for example, values 1, 2 and 0 give a total
     * of 3.
     */
    private void updateTotalValueSelected(Groups groups) {
        int count = 0;
        for (GroupItem item : groups.getItems()) {
            count += item.getValue();
        }
        groups.setTotalValueSelected(count);
    }

    /**
     * Open groups show their rows, a collapse icon and any info text. Closed groups hide the rows
     * and info text and show an expand icon.
     */
    private void setDesignCardView(final MyViewHolder holder, Groups groups) {
        if (groups.isOpen()) {
            holder.mCustomLayoutGroupItem.setVisibility(View.VISIBLE);
            holder.mImgExpand.setBackgroundResource(R.drawable.ic_expand_less_black_18dp);
            if (groups.getInfoText() != null && !TextUtils.isEmpty(groups.getInfoText())) {
                holder.mLyShowInfoText.setVisibility(View.VISIBLE);
                // Info text is shown with a "**" prefix and parsed as HTML.
                String text = "**" + groups.getInfoText();
                holder.mInfoText.setText(Html.fromHtml(text));
            }
        } else {
            holder.mCustomLayoutGroupItem.setVisibility(View.GONE);
            holder.mLyShowInfoText.setVisibility(View.GONE);
            holder.mImgExpand.setBackgroundResource(R.drawable.ic_expand_more_black_18dp);
        }
        if (groups.isRequired()) {
            holder.mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star_red_700_18dp, 0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mListGroups.size();
    }

    public Groups getItem(int pos) {
        return mListGroups.get(pos);
    }


    /**
     * Header tap handler for one card. It looks the group up by the holder's current adapter
     * position.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTitle;
        private TextView mInfoText;
        private CustomLayout mCustomLayoutGroupItem;
        private ImageView mImgExpand;
        private RelativeLayout mRyGroupClick;
        private LinearLayout mLyShowInfoText;
        private CallBack mCallBack;

        MyViewHolder(View itemView, CallBack callBack) {
            super(itemView);
            mCallBack = callBack;
            mTitle = itemView.findViewById(R.id.tv_title_card);
            mInfoText = itemView.findViewById(R.id.tv_info_text);
            mCustomLayoutGroupItem = itemView.findViewById(R.id.rLayoutGroupsItems);
            mImgExpand = itemView.findViewById(R.id.img_collapsing_expand);
            mRyGroupClick = itemView.findViewById(R.id.rl_group_item);
            mLyShowInfoText = itemView.findViewById(R.id.ly_show_info_text);
            mRyGroupClick.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // The position is NO_POSITION while the holder is detached or mid-removal, and then
            // the tap is ignored.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            Groups groups = mListGroups.get(pos);
            v.getId();
            mCallBack.onGroupClicked(pos, groups);
        }
    }

    /**
     * Every row rebuilt on the next bind gets this position, and notifyDataSetChanged then rebinds
     * all cards.
     */
    public void setRefreshItemPos(int pos) {
        mItemPosition = pos;
        notifyDataSetChanged();
    }

    /**
     * Receives each item quantity change along with the item, its row position, its group and the
     * group's position, plus taps on card headers.
     */
    public interface CallBack {
        void onGroupItemSelected(int value, double price, GroupItem groupItem, int position, Groups groups, int groupPos);

        void onGroupClicked(int position, Groups groups);

    }

    /**
     * Finds the group with the given id and returns its short name and whether it has a selected
     * item. With no match it returns an empty name and false, so the dependency check fails.
     */
    private Pair<String, Boolean> getGroupInfo(String id) {
        String title = "";
        boolean haveItemSelected = false;
        for (Groups groups : mListGroups) {
            if (groups.getId().equals(id)) {
                title = groups.getShortName();
                haveItemSelected = groups.isHaveSelectItem();
                break;
            }
        }
        return new Pair<>(title, haveItemSelected);
    }

    /**
     * Finds the group with the given id and returns its selected total and selection flag. With no
     * match the total is 0, so any positive quantity in the dependent group exceeds the cap.
     */
    private Pair<Integer, Boolean> setGroupTotalValueSelected(String id) {
        int totalValue = 0;
        boolean haveItemSelected = false;
        for (Groups groups : mListGroups) {
            if (groups.getId().equals(id)) {
                totalValue = groups.getTotalValueSelected();
                haveItemSelected = groups.isHaveSelectItem();
                break;
            }
        }
        return new Pair<>(totalValue, haveItemSelected);
    }

}
