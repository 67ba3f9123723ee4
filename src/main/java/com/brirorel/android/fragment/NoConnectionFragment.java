/*
 * Shows a no-connection screen whose text is the optional "MESSAGE" argument, or the default retry
 * string when that argument is absent, null or empty.
 */
package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;

@EFragment(R.layout.fragment_loading)
public class NoConnectionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_no_connection, null);
		String message = "";
		// Without arguments or the key, message stays empty, which selects the default text below.
		if (getArguments() != null && getArguments().containsKey("MESSAGE")) {
			message = getArguments().getString("MESSAGE");
		}

		TextView messagetxt = (TextView) view.findViewById(R.id.message);
		if (message != null && !message.equals("")) {
			messagetxt.setText(message);
		} else {
			messagetxt.setText(getResources().getString(R.string.no_connection_try_again));
		}
		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
