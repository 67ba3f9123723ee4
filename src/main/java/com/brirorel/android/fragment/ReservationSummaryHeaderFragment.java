/*
 * Shows the date, time and party size of a reservation, passed in as argument strings, and a link
 * that forwards to the host activity's anyChangesClicked. Arguments are read in onCreateView and
 * the views are filled in onResume. The host activity's class decides which communicator interface
 * the link calls, and a waiting reservation switches the header text and colour.
 */
package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.activities.AddPromotionPackagesActivity;
import com.brirorel.android.activities.GroupOfItemsActivity;
import com.brirorel.android.activities.ReservationConfirmationActivity;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.interfaces.PromotionPackagesFragmentCommunicator;
import com.brirorel.android.interfaces.ReservationConfirmationActivityCommunicator;

@EFragment
public class ReservationSummaryHeaderFragment extends Fragment {

	private String date;
	private String time;
	private String covers;
	private Visit visit;
	private boolean isWaiting;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reservation_summary_header, null);

		date = getArguments().getString("DATE");
		time = getArguments().getString("TIME");
		covers = getArguments().getString("COVERS");
		visit = (Visit) getArguments().getSerializable("VISIT");
		// Read under the key "IS_WAITNING"; a missing key reads as false and keeps the default
		// header.
		isWaiting = getArguments().getBoolean("IS_WAITNING");
		

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initializeView(getView());
	}

	private void initializeView(View view) {
		TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
		TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
		TextView txtCovers = (TextView) view.findViewById(R.id.txtCovers);
		TextView anyChangesTxt = (TextView) view
				.findViewById(R.id.anyChangesTxt);
		TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);

		txtDate.setText(date);
		txtTime.setText(time);
		// Covers "4" is shown as "4 " followed by the people string.
		txtCovers.setText(covers + " "
				+ getResources().getString(R.string.people));

		// Returning false leaves the long press unconsumed, so no long-press action happens here.
		anyChangesTxt.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		
		// Only the waiting case changes the header; otherwise the layout's own text and colour
		// stay.
		if(isWaiting){
			txtHeader.setText(getResources().getString(R.string.reservation_waiting_header));
			txtHeader.setTextColor(getResources().getColor(R.color.yellow_text_color));
		}

		// Each branch casts the activity to the interface it must implement; a matching class
		// without that interface throws ClassCastException on click. A host of any other class
		// gets no click listener.
		if (getActivity() instanceof ReservationConfirmationActivity) {
			anyChangesTxt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((ReservationConfirmationActivityCommunicator) getActivity())
							.anyChangesClicked();
				}
			});
		} else if (getActivity() instanceof AddPromotionPackagesActivity) {
			// AddPromotionPackagesActivity and GroupOfItemsActivity both route through
			// PromotionPackagesFragmentCommunicator.
			anyChangesTxt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((PromotionPackagesFragmentCommunicator) getActivity())
							.anyChangesClicked();
				}
			});
		}else if (getActivity() instanceof GroupOfItemsActivity) {
			anyChangesTxt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((PromotionPackagesFragmentCommunicator) getActivity())
							.anyChangesClicked();
				}
			});
		}
	}
}
