/*
 * Shows the first onboarding slide, whose image plays the zoom_out animation. The animation is
 * loaded and started in onCreateView, reset in onPause, reset and restarted in onResume so the
 * slide replays each time it comes back into view, and cancelled and cleared from the image in
 * onStop.
 */
package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.brirorel.android.R;

/**
 * Onboarding fragment for loyalty for show the first slider screen.
 */

public class LoyaltyOnBoardingSubFragment_1 extends Fragment {

    /**
     * Both fields are set in onCreateView and used by the later lifecycle callbacks, which rely on
     * it having run first.
     */
    private ImageView imageView;
    private Animation animation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.sub_fragment_onboarding_one, container, false);
        imageView = (ImageView) view.findViewById(R.id.img_onbordaing_anim);
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);
        imageView.startAnimation(animation);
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
        // Resetting before starting makes the animation play again from its beginning instead of
        // resuming mid-way.
        animation.reset();
        imageView.startAnimation(animation);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling stops the animation and clearing detaches it from the image view.
        animation.cancel();
        imageView.clearAnimation();
    }

}
