package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * An attribute of a place's visits (PlaceSummary.visitAttributes). No member is read by the present
 * code.
 */
public class VisitAttribute implements Serializable {

	private static final long serialVersionUID = 1L;
}
