/*
 * Pairs an order reference string with a URL string, both set and read only through plain
 * accessors.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;

public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderRef;
	private String url;
	public String getOrderRef() {
		return orderRef;
	}
	public void setOrderRef(String orderRef) {
		this.orderRef = orderRef;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
