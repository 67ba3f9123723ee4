/*
 * Appends one inflated row per collectable point to a parent view group, skipping the point whose
 * key is COMPLETED_USER_RESERVATIONS_IN_MONTH. Each row shows the point's name, its value and a
 * localized points label, all tinted with the given color. An icon is loaded from the stored image
 * prefix joined with the point's image path, or hidden when that path is empty. Rows are added in
 * list order, and an empty list adds nothing.
 */
package com.brirorel.android.Util.CustomViews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.api.objects.CollectablePoint;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;

import java.util.List;

public class PaymentCustomViews {

    public static void addLoyaltyPointsDescriptionView(Context context, ViewGroup parentView, List<CollectablePoint> pointDescriptions, int colorResource) {
        for(CollectablePoint loyaltyPointsDescription : pointDescriptions) {
            // equals is called on the key, so every point must have a non-null key.
            if (!loyaltyPointsDescription.getKey().equals("COMPLETED_USER_RESERVATIONS_IN_MONTH")) {
                LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null root ignores the layout params of the XML root, so the row
                // gets the parent's default params when addView attaches it.
                View view = inflater.inflate(R.layout.loyalty_points_description, null);
                TextView tv_profile_greeting_points_name = (TextView) view.findViewById(R.id.tv_profile_greeting_points_name);
                TextView tv_profile_greeting_points_value = (TextView) view.findViewById(R.id.tv_profile_greeting_points_value);
                TextView tv_profile_greeting_points = (TextView) view.findViewById(R.id.tv_profile_greeting_points);
                View profile_greeting_line = view.findViewById(R.id.profile_greeting_line);
                ImageView profile_greeting_points_img = (ImageView) view.findViewById(R.id.profile_greeting_points_img);

                tv_profile_greeting_points_name.setTextColor(ContextCompat.getColor(context, colorResource));
                // colorResource is a color resource id, used both as a resolved text color and as
                // the background resource of the divider line.
                profile_greeting_line.setBackgroundResource(colorResource);
                tv_profile_greeting_points_value.setTextColor(ContextCompat.getColor(context, colorResource));
                tv_profile_greeting_points.setTextColor(ContextCompat.getColor(context, colorResource));
                tv_profile_greeting_points.setText(context.getResources().getString(R.string.points));

                tv_profile_greeting_points_name.setText(loyaltyPointsDescription.getName());
                tv_profile_greeting_points_value.setText(loyaltyPointsDescription.getValue().getValue());

                // An empty image path sets the icon to GONE, so it takes no space in the row;
                // equals also needs getImg to be non-null.
                if (!loyaltyPointsDescription.getImg().equals("")) {
                    int width = UIUtils.dpToPx(context, 17);
                    int height = UIUtils.dpToPx(context, 17);
                    // The image URL is the saved prefix preference plus the point's image path,
                    // loaded into a 17 dp square with a placeholder drawable.
                    ImageManager.loadImg(context, PreferenceManager.readPreference(context, "PREF_IMAGES_PREFIX") + loyaltyPointsDescription.getImg(),
                            profile_greeting_points_img,
                            R.drawable.wide_placeholder,
                            width, height);
                    System.out.println(PreferenceManager.readPreference(context, "PREF_IMAGES_PREFIX") + ImageManager.urlPrefix(width, height) + loyaltyPointsDescription.getImg());
                } else {
                    profile_greeting_points_img.setVisibility(View.GONE);
                }

                parentView.addView(view);
            }
        }
    }
}
