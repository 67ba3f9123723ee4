package com.brirorel.android.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager without predictive item animations. The reservation list removes
 * rows from the list it shares with its adapter before notifying, and predictive animations then
 * meet positions that no longer exist ("Inconsistency detected").
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
