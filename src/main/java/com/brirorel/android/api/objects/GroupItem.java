package com.brirorel.android.api.objects;

import com.brirorel.android.interfaces.MorePaymentComponentInfo;

import java.io.Serializable;

/**
 * One item of a group of items (Groups.items) that a place sells with a reservation. value is the
 * quantity picked in the picker, selectedQty the quantity kept for the reservation; groupId,
 * subParentId, selected, position and totalPrice are also set by the app while the user picks.
 */
public class GroupItem implements Serializable, MorePaymentComponentInfo {

	private static final long serialVersionUID = 1L;

	private String id;
	private String groupId;
	private String subParentId;
	private String subTitleItem;
	private String description;
	private double price;
	private int quantity;
	private int value;
	private int selectedQty;
	private boolean selected;
	private int position;
	private double totalPrice;
	/**
	 * Boxed as MorePaymentComponentInfo declares it; the payment rows unbox it, so it must be
	 * set for an item shown there.
	 */
	private Double pricePerPerson;
	private int totalQuantity;

	@Override
	public String getId() {
		return id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getSubParentId() {
		return subParentId;
	}

	public void setSubParentId(String subParentId) {
		this.subParentId = subParentId;
	}

	public String getSubTitleItem() {
		return subTitleItem;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public double getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getSelectedQty() {
		return selectedQty;
	}

	public void setSelectedQty(int selectedQty) {
		this.selectedQty = selectedQty;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	@Override
	public Double getPricePerPerson() {
		return pricePerPerson;
	}

	@Override
	public int getTotalQuantity() {
		return totalQuantity;
	}
}
