/*
 * Shows the third onboarding slide, running the same zoom_out lifecycle as the other slides and
 * adding a title that embeds the welcome points. The title reads the response straight from the
 * CacheManagerUpdated singleton, not from any saved state, so the cache must be filled before this
 * view is created.
 */
package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.LoyaltyManager;

public class LoyaltyOnBoardingSubFragment_3 extends Fragment {

    /**
     * Both set in onCreateView and dereferenced by the pause, resume and stop callbacks.
     */
    private ImageView imageView;
    private Animation animation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.sub_fragment_onboarding_three, container, false);
        imageView = (ImageView) view.findViewById(R.id.img_onbordaing_anim_three);
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);
        imageView.startAnimation(animation);

        TextView titleTxt = (TextView) view.findViewById(R.id.titleTxt);
        // Built as HTML so Html.fromHtml renders the points value in bold between the two string
        // parts; a welcome value of 100 becomes "<slide_title_three_1> <b>100</b>
        // <slide_title_three_2>".
        String fullText = getResources().getString(R.string.slide_title_three_1)+" <b>"+
                LoyaltyManager.getWelcomePoints(getActivity(), CacheManagerUpdated.getInstance().getPlacesInitApiResponse())+"</b> " +
                getResources().getString(R.string.slide_title_three_2);
        titleTxt.setText(Html.fromHtml(fullText));

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        animation.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset before restarting so the zoom plays from the beginning on each resume.
        animation.reset();
        imageView.startAnimation(animation);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the running animation, then detaches it from the image view.
        animation.cancel();
        imageView.clearAnimation();
    }

}
