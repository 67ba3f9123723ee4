/*
 * Shows the second onboarding slide with the same zoom_out lifecycle as the first: loaded and
 * started in onCreateView, reset on pause, replayed from the start on resume, and cancelled and
 * cleared from its own image view on stop.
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

public class LoyaltyOnBoardingSubFragment_2 extends Fragment {

    /**
     * Set in onCreateView; the pause, resume and stop callbacks dereference both fields.
     */
    private ImageView imageView;
    private Animation animation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.sub_fragment_onboarding_two, container, false);
        imageView = (ImageView) view.findViewById(R.id.img_onbordaing_anim_two);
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
        // Reset first so each resume replays the zoom from its start.
        animation.reset();
        imageView.startAnimation(animation);

    }

    @Override
    public void onStop() {
        super.onStop();
        animation.cancel();
        imageView.clearAnimation();
    }

}
