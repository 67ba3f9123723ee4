/*
 * Read-only carrier of an area's id, name and sections, with getters only and no setters or
 * constructors that fill them.
 */
package com.brirorel.android.api.objects;

import com.brirorel.android.objects.Section;

import java.io.Serializable;
import java.util.List;

/**
 * An area of a place, with its sections.
 */
public class Area implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	/**
	 * Returned as the stored list itself, not a copy, and null if it was never filled.
	 */
	private List<Section> areaSections;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Section> getAreaSections() {
		return areaSections;
	}
}
