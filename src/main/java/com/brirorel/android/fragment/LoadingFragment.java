/*
 * Shows a rotating image with a caption while something loads. The caption comes from the
 * LOADING_TEXT argument in onCreateView, the rotation is started on each onResume and it is ended
 * in onStop.
 */
package com.brirorel.android.fragment;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;

@EFragment(R.layout.fragment_loading)
public class LoadingFragment extends android.support.v4.app.Fragment {

    private String loadingText;
    private AnimatorSet set;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments must be set before the fragment is shown, because this lookup reads them
        // directly.
        loadingText = getArguments().getString("LOADING_TEXT");

        return inflater.inflate(R.layout.fragment_loading, null);
    }

    @Override
    public void onResume() {

        super.onResume();

        View view = getView();

        initializeView(view);


    }

    private void initializeView(View v) {

        ImageView loadingImg = (ImageView)v.findViewById(R.id.loadingImg);

        animateProgress(loadingImg);

        TextView loadingTxt = (TextView) v.findViewById(R.id.loadingTxt);

        loadingTxt.setText(loadingText);

    }

    private void animateProgress(ImageView loadingImg) {
        // A fresh animator set is loaded on every resume, replacing the one the last onStop ended.
        set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.rotation);
        set.setTarget(loadingImg);
        set.start();
    }


    @Override
    public void onStop() {

        // Ends the rotation so it does not keep running while the fragment is not visible.
        set.end();

        super.onStop();
    }


}
