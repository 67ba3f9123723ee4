/*
 * Shows a styled tooltip with the fill_to_complete text next to an anchor view, through the
 * ToolTipsManager the caller passes in.
 */
package com.brirorel.android.Util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.brirorel.android.R;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

public class ToolTipUtil {

    public static void setCustomToolTip(Context context, ToolTipsManager toolTipsManager,
                                        View anchorView, ViewGroup ttContainerView){
        String text = context.getString(R.string.fill_to_complete);
        // Dismisses any tooltip the manager already shows for this anchor, so a repeated call
        // replaces the earlier tooltip instead of adding another.
        toolTipsManager.findAndDismiss(anchorView);
        ToolTip.Builder builder = new ToolTip.Builder(context,anchorView,
                ttContainerView,text ,4);
        builder.setBackgroundColor(ContextCompat.getColor(context,R.color.green_5));
        builder.setTextColor(ContextCompat.getColor(context,R.color.gray_200));
        builder.setGravity(0);
        builder.setTextSize(12);
        toolTipsManager.show(builder.build());
    }
}
