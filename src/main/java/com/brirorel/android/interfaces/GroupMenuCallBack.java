/*
 * Callback that reports a group menu choice: position, price per person, chosen GroupItem set and
 * option id.
 */
package com.brirorel.android.interfaces;

import com.brirorel.android.api.objects.GroupItem;

import java.util.Set;

public interface GroupMenuCallBack {

    void ItemGroupMenu(int position, double priceForPerson, Set<GroupItem> groupItems, String optionId);

}
