/*
 * Response type that extends ApiResponse with one UserBean as its result, exposed through a plain
 * getter and setter.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.UserBean;

import java.io.Serializable;

public class ConnectApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public UserBean getResult() {
        return result;
    }

    public void setResult(UserBean result) {
        this.result = result;
    }

    private UserBean result;


}
