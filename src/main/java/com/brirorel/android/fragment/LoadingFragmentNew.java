/*
 * Shows a circular progress bar with a percentage label that callers advance in steps.
 * setProgressValue stores the step, and each updateProgress adds it, rounded up, to the bar. The
 * views are looked up in onResume, so updateProgress does nothing before then, while resetProgress
 * needs them already bound.
 */
package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;

@EFragment(R.layout.fragment_loading)
public class LoadingFragmentNew extends android.support.v4.app.Fragment {

    /**
     * Amount added per updateProgress call; it stays 0 until setProgressValue is called, so
     * earlier updates add nothing.
     */
    private double progressValue = 0;
    private ProgressBar circularProgressbar;
    private TextView percentageTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_loading_new, null);
    }

    @Override
    public void onResume() {

        super.onResume();

        View view = getView();

        initializeView(view);


    }

    private void initializeView(View v) {

        circularProgressbar = (ProgressBar)v.findViewById(R.id.circularProgressbar);

        percentageTxt = (TextView) v.findViewById(R.id.percentageTxt);

    }


    @Override
    public void onStop() {

        super.onStop();
    }

    public void setProgressValue(double value){
        progressValue = value;
    }

    public void updateProgress(){
        if(circularProgressbar!=null) {
            // The step is rounded up before adding, e.g. a stored 12.5 adds 13 per call. The label
            // then shows the bar's value after setProgress has applied the bar's limits.
            circularProgressbar.setProgress(circularProgressbar.getProgress() + (int) Math.ceil(progressValue));
            percentageTxt.setText(circularProgressbar.getProgress() + "%");
        }
    }

    public void resetProgress(){
        // Puts the bar back to zero and refreshes the label to 0%, keeping the stored step for
        // later updates.
        circularProgressbar.setProgress(0);
        percentageTxt.setText(circularProgressbar.getProgress() + "%");
    }

}
