/*
 * Holds one selectable group: a title, its GroupItem list, flags for open, required and multiple
 * selection, an order, a dependency id, and three fields (haveSelectItem, position,
 * totalValueSelected) that are only read and written through their accessors. The one method with
 * logic, setItemsGroupsIds, pushes this group's id down into every item, so it must run after both
 * setId and setItems.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.List;

public class Groups implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private List<GroupItem> items;
	private boolean isOpen;
	/**
	 * Integer rather than int, so an unset order stays null instead of defaulting to 0.
	 */
	private Integer order;
	private String shortName;
	private String infoText;
	private boolean required;
	private boolean multSelection;
	private String sectionDependOn;
	private String id;
	
	private boolean haveSelectItem;
	private int position;
	private int totalValueSelected;


	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<GroupItem> getItems() {
		return items;
	}
	public void setItems(List<GroupItem> items) {
		this.items = items;
	}
	public boolean isOpen() {
		return isOpen;
	}
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	public Integer getOrder() {
		return order;
	}
	public void setOrder(Integer order) {
		this.order = order;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getInfoText() {
		return infoText;
	}
	public void setInfoText(String infoText) {
		this.infoText = infoText;
	}
	public boolean isRequired() {
		return required;
	}
	public void setRequired(boolean required) {
		this.required = required;
	}
	public boolean isMultSelection() {
		return multSelection;
	}
	public void setMultSelection(boolean multSelection) {
		this.multSelection = multSelection;
	}
	public String getSectionDependOn() {
		return sectionDependOn;
	}
	public void setSectionDependOn(String sectionDependOn) {
		this.sectionDependOn = sectionDependOn;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public boolean isHaveSelectItem() {
		return haveSelectItem;
	}
	public void setHaveSelectItem(boolean haveSelectItem) {
		this.haveSelectItem = haveSelectItem;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
	/*
	 * Set parent Id to each item
	 * */
	public void setItemsGroupsIds(){
		// Each item receives the id current at call time, so changing id afterwards does not reach
		// the items until this runs again. A null items list throws NullPointerException here, and
		// an empty list changes nothing.
		for (GroupItem gI : items) {
			gI.setGroupId(getId());			
		}
	}
	public int getTotalValueSelected() {
		return totalValueSelected;
	}
	public void setTotalValueSelected(int totalValueSelected) {
		this.totalValueSelected = totalValueSelected;
	}
	
	
}
