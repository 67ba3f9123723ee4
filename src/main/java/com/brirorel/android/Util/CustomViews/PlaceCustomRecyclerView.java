/*
 * A RecyclerView that adds no behavior of its own; each of its three constructors passes its
 * arguments to the matching RecyclerView constructor and then keeps the given Context.
 */
package com.brirorel.android.Util.CustomViews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PlaceCustomRecyclerView extends RecyclerView {

    /**
     * Package-visible, so other classes in this package can read the stored context.
     */
    Context context;

    public PlaceCustomRecyclerView(Context context) {
        super(context);
        this.context=context;
    }

    public PlaceCustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public PlaceCustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }

}
