package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;

/**
 * About page of the side menu (MainActivity starts it as AboutFragment_): the app's name and
 * version and a short description.
 */
@EFragment
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        TextView versionTxt = (TextView) view.findViewById(R.id.txt_about_version);
        versionTxt.setText(getString(R.string.fragment_about_version, UIUtils.getAppVersion(getActivity())));

        return view;
    }
}
