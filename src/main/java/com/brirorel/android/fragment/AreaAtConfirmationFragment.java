/*
 * Shows the minimum-spend requirement for the area of a chosen reservation result. onCreateView
 * reads the serialized arguments and finds the matching area in the capacity query result by id.
 * initViews then either shows a spinner of spend options or reports the single option straight to
 * the host activity. Every selection is pushed to the host through AreaCallback and also rewrites
 * the total line. A previously chosen option passed in the arguments is restored in the spinner by
 * matching its value.
 */
package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.adapter.CustomSpinnerAdapter;
import com.brirorel.android.api.objects.Area;
import com.brirorel.android.api.objects.MinSpendInfo;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultArea;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.util.ArrayList;
import java.util.List;

@EFragment
public class AreaAtConfirmationFragment extends Fragment {

	/**
	 * The host activity must implement this, because getActivity() is cast to it without a check
	 * whenever an option is reported.
	 */
	public interface AreaCallback {
		void minSpentAreaSelectionChange(MinSpent minSpent);
	}

	/**
	 * Area from the query result whose id matches the reservation element's area; all display
	 * logic reads from it.
	 */
	private ReservationResultArea reservationResultArea;
	/**
	 * Option chosen earlier, passed in by the caller and restored in the spinner by value; may be
	 * null.
	 */
	private MinSpent selectedAreaMinSpend;
	private PlaceSummary placeSummary;
	private ReservationResultElement reservationResultElement;
	private CapacityReservationQueryResult capacityReservationQueryResult;
	private int covers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_area_at_confirmation,
				null);
		// Every value comes from the arguments bundle, so the fragment must be created with these
		// keys set; getInt yields 0 when COVERS is absent.
		selectedAreaMinSpend = (MinSpent) getArguments().getSerializable(
				"SELECTED_AREA_MIN_SPEND");

		placeSummary = (PlaceSummary) getArguments().getSerializable(
				"PLACE_SUMMARY");
		reservationResultElement = (ReservationResultElement) getArguments()
				.getSerializable("ReservationResultElement");
		capacityReservationQueryResult = (CapacityReservationQueryResult) getArguments()
				.getSerializable("CAPACITY_RESERVATION_QUERY_RESULT");
		covers = getArguments().getInt("COVERS");
		// Must run after the query result is read, because getArea iterates its results.
		reservationResultArea = getArea(reservationResultElement.getAreaId());
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		TextView titleTxt = (TextView) view.findViewById(R.id.titleTxt);
		titleTxt.setText(getResources().getString(R.string.min_spend_required));
		// The spinner appears only when there is more than one option and the scope is AREA. Until
		// a spinner selection replaces it, the first option is shown. With two options and a null
		// or different scope, neither branch runs.
		if (reservationResultArea.getMinSpendOptions() != null
				&& reservationResultArea.getMinSpendOptions().size() > 1
				&& reservationResultArea.getMinSpendInfo() != null
				&& reservationResultArea.getMinSpendInfo()
						.getMinSpendScope() != null
				&& reservationResultArea.getMinSpendInfo().getMinSpendScope()
						.equals(MinSpendInfo.MinSpendScope.AREA)) {
			updateTotalText(view,
					reservationResultArea.getMinSpendOptions().get(0)
							.getCurrency()
							+ " "
							+ reservationResultArea.getMinSpendOptions().get(0)
									.getValue());
			setSpinnerAdapter(view,
					reservationResultArea.getMinSpendOptions());
		} else if (reservationResultArea.getMinSpendOptions() != null
				&& reservationResultArea.getMinSpendOptions().size() == 1) {
			updateTotalText(view,
					reservationResultArea.getMinSpendOptions().get(0)
							.getCurrency()
							+ " "
							+ reservationResultArea.getMinSpendOptions().get(0)
									.getValue());
			((AreaCallback) getActivity())
					.minSpentAreaSelectionChange(reservationResultArea
							.getMinSpendOptions().get(0));
		}
	}

	private void updateTotalText(View view, String selectedMinSpend) {
		TextView minSpendTotal = (TextView) view
				.findViewById(R.id.minSpendTotal);
		// The info's message goes before the amount, so with "EUR 50" a per-cover area reads
		// "Minimum spend / person <message> = EUR 50", with the part after the label bold and
		// grey.
		String rule = reservationResultArea.getMinSpendInfo() != null
				? reservationResultArea.getMinSpendInfo().getMessage()
				: null;
		// The per-type only picks the label; any other per-type leaves the text unchanged.
		if (reservationResultArea.getMinSpendInfo() != null
				&& reservationResultArea.getMinSpendInfo()
						.getMinSpendPerType()
						.equals(MinSpendInfo.MinSpendPerType.PER_COVER)) {
			minSpendTotal
					.setText(Html
							.fromHtml(("Minimum spend / person <strong><font color=\"#c5c5c5\">"
									+ rule
									+ " = "
									+ selectedMinSpend
									+ "</font></strong>")));
		} else if (reservationResultArea.getMinSpendInfo() != null
				&& reservationResultArea.getMinSpendInfo()
						.getMinSpendPerType()
						.equals(MinSpendInfo.MinSpendPerType.PER_RESERVATION)) {
			minSpendTotal
					.setText(Html
							.fromHtml(("Minimum spend <strong><font color=\"#c5c5c5\">"
									+ rule
									+ " = "
									+ selectedMinSpend
									+ "</font></strong>")));
		}
	}

	/**
	 * Linear search by id; returns null when no area matches.
	 */
	private ReservationResultArea getArea(long areaId) {
		for (ReservationResultArea area : capacityReservationQueryResult
				.getResults()) {
			if (area.getAreaId() == areaId) {
				return area;
			}
		}
		return null;
	}

	private String getAreaName(long areaId) {
		for (Area area : placeSummary.getAreas()) {
			if (area.getId() == areaId) {
				return area.getName();
			}
		}
		return "";
	}

	private void setSpinnerAdapter(View view,
			final List<MinSpent> spentList) {
		// A null list leaves the spinner hidden.
		if (spentList != null) {
			RelativeLayout spinner_min_spend_view = (RelativeLayout) view
					.findViewById(R.id.spinner_min_spend_view);
			spinner_min_spend_view.setVisibility(View.VISIBLE);
			Spinner spinner_min_spend = (Spinner) view
					.findViewById(R.id.spinner_min_spend);
			spinner_min_spend.setVisibility(View.VISIBLE);
			CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(
					getActivity(), R.layout.custom_spinner_adapter,
					(ArrayList) spentList, false);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_min_spend.setAdapter(adapter);
			// Each selection notifies the host and rewrites the total through getView(), the
			// fragment's root view.
			spinner_min_spend
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View itemView, int index, long id) {
							((AreaCallback) getActivity())
							.minSpentAreaSelectionChange(spentList.get(index));
							updateTotalText(getView(), spentList.get(index).getCurrency()+ " " + spentList.get(index).getValue());
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
			// Start on the first entry, then let selectPreviousMinSpend move to the earlier
			// choice.
			spinner_min_spend.setSelection(0);
			selectPreviousMinSpend(spinner_min_spend);
		}
	}

	private void selectPreviousMinSpend(Spinner spinner_min_spend) {
		// An empty list stays on position 0; otherwise the selection moves only when a previous
		// choice exists.
		if (reservationResultArea.getMinSpendOptions().size() == 0) {
			spinner_min_spend.setSelection(0);
		} else if (null != selectedAreaMinSpend) {
			spinner_min_spend
					.setSelection(getPositionSelectedMinSpend());
		}
	}

	/**
	 * Matches on value with equals, so the first equal option wins when values repeat. For options
	 * 50, 100 and 150 with a previous 100, it returns 1. With no match or no options, it returns
	 * 0.
	 */
	private int getPositionSelectedMinSpend() {
		if (reservationResultArea.getMinSpendOptions() != null) {
			for (int index = 0; index < reservationResultArea
					.getMinSpendOptions().size(); index++) {
				if (reservationResultArea.getMinSpendOptions().get(index).getValue()
						.equals(selectedAreaMinSpend.getValue())) {
					return index;
				}
			}
			return 0;
		} else {
			return 0;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
