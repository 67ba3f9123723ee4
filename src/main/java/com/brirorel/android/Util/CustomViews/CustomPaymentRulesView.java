/*
 * Static helper that rebuilds a LinearLayout found by id under the given view. It clears the
 * layout, then inflates one restaurant_payment_rules row per message in list order and sets the
 * message on that row's text view. An empty list leaves the layout empty.
 */
package com.brirorel.android.Util.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirorel.android.R;

import java.util.List;

public class CustomPaymentRulesView {

    /**
     * Fills the layout with one payment rule row per message.
     */
    public static void initializePaymentRules(Activity activity, View view, int rootLayoutId, List<String> ruleMessageList) {
        LinearLayout restaurantPaymentRulesView = (LinearLayout) view.findViewById(rootLayoutId);

        // Delete All Views before add new Views
        restaurantPaymentRulesView.removeAllViews();

        for (String paymentMessage : ruleMessageList) {
            // Because each row is inflated with no parent, the layout_ attributes on the row's
            // root are dropped, and addView gives it default parameters.
            View restaurantPaymentRulesLayout = ((LayoutInflater) activity.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.restaurant_payment_rules, null);
            // Fill in the text view
            TextView paymentSlotMessageTxt = (TextView) restaurantPaymentRulesLayout.findViewById(R.id.paymentSlotMessageTxt);
            paymentSlotMessageTxt.setText(paymentMessage);
            restaurantPaymentRulesView.addView(restaurantPaymentRulesLayout);
        }

    }
}
