/*
 * Shows a checkable list of option values passed in by the caller and hands the picked values back
 * as one comma-separated string. onCreate reads the title and the value list from the intent
 * extras, may put an "All" row at the front, and gives the list to the inner adapter. The activity
 * and the adapter share selectedItems: row taps add or remove values there, and storeSelection
 * joins them into the result when the user leaves through the up icon or back. Row 0 works as the
 * select-all row, tracked by the adapter's allSelected flag rather than by listing every value.
 */
package com.brirorel.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EActivity;
import com.brirorel.android.R;
import com.brirorel.android.manager.ActionbarManager;

import java.util.ArrayList;
import java.util.List;

@EActivity
public class PreferencesInnerPageActivity extends AppCompatActivity {
	
	String title;
	List<String> values;
	Toolbar toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inner_filter);
		
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		
		initializeExtras();

		ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), title);
		
		
		// Must run after initializeExtras, because it compares title and changes values in place
		// before the adapter receives the list.
		addFirstElement(values);
		
		ListView innerFilterListView = (ListView)findViewById(R.id.innerFilterListView);
		
		// The empty initial string makes the adapter start with selectedItems empty and
		// allSelected true, so the first row opens checked.
		final InnerPageArrayAdapter adapter = new InnerPageArrayAdapter(this, values, "");
		
		innerFilterListView.setAdapter(adapter);
		
		ImageView upImg = (ImageView) getSupportActionBar()
				.getCustomView().findViewById(R.id.upImg);
		
		upImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result has to be set before finish so the calling activity receives it.
				storeSelection();
				PreferencesInnerPageActivity.this.finish();
		        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
			}
		});
	}

	private void initializeExtras() {
		values = (List<String>) getIntent().getExtras()
				.getSerializable("INNER_FILTER_VALUES");
		title = getIntent().getExtras().getString("INNER_FILTER_TITLE");
	}
	
	/**
	 * Puts "All" at index 0 only for the four preference titles checked here; any other title
	 * leaves the list as it came.
	 */
	private void addFirstElement(List<String> values) {
		if(title.equals(getResources().getString(R.string.dining_preferences)))
			values.add(0, "All");
		
		else if(title.equals(getResources().getString(R.string.special_needs)))
			values.add(0, "All");
		
		else if(title.equals(getResources().getString(R.string.contact_preferences)))
			values.add(0, "All");
		
		else if(title.equals(getResources().getString(R.string.newsletter_preferences)))
			values.add(0, "All");
	}
	
	/**
	 * Example: selections A and B build "A, B, ", and the trailing comma and space are cut to give
	 * "A, B". With no selections, as after tapping All, the result is the empty string. The title
	 * is sent back with result code 1 so the caller can tell which filter answered.
	 */
	private void storeSelection() {
		String result = "";

		for (String s : selectedItems) {
			result += s + ", ";
		}

		if (selectedItems.size() > 0)
			result = result.substring(0, result.length() - 2);
		
		Intent data = new Intent();
		data.putExtra("INNER_FILTER_SELECTED_VALUE", result);
		data.putExtra("INNER_FILTER_TITLE", title);
		setResult(1, data);
	}


	

	@Override
	public void onBackPressed() {
	    // Stores the result before finishing so back behaves the same as the up icon.
	    storeSelection();
	    this.finish();
        super.onBackPressed();
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
	}

	
	// For putting multiple values the value string (initialValueStr) should be <object1>, <object2>, <object3>. If it contains 'All' then
	// pass null as the initialValueStr
	private List<String> selectedItems = new ArrayList<String>();
	
	public class InnerPageArrayAdapter extends ArrayAdapter<String> {
		private List<String> objects;
		boolean allSelected = false;
		
		public InnerPageArrayAdapter(Context context, List<String> objects, String initialValueStr) {
			super(context, R.layout.inner_filter_list_item, objects);
			// selectedItems belongs to the activity and may still hold earlier picks, so it is
			// emptied before the initial string is applied.
			selectedItems.clear();
			
			if (initialValueStr == null || initialValueStr.isEmpty() || initialValueStr.equals("All")) {
				// All the items need to be selected
				selectedItems.clear();
				allSelected = true;
			} else {
				// "Vegan, Halal" becomes two entries; the separator matches the one storeSelection
				// joins with.
				String[] arr = initialValueStr.split(", ");
				for (int i = 0; i < arr.length; i++) {
					selectedItems.add(arr[i]);
				}
			}
			
			this.objects = objects;
			
		}

		@Override
		public View getView(final int position, final View v, final ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.inner_filter_list_item, null, true);

			RelativeLayout mainView = (RelativeLayout) view.findViewById(R.id.mainView);
			final TextView txtValue = (TextView) view.findViewById(R.id.txtValue);
			final ImageView imgCheckmark = (ImageView)view.findViewById(R.id.imgCheckmark);

			// For the date title all checkmark handling is skipped, so checkmark visibility stays
			// as the layout defines it.
			if(!title.equals(getResources().getString(R.string.date))) {
				// Example: values All, A, B, C give size 4; two selected items clear allSelected,
				// while zero or all three real items leave it as it is.
				if (selectedItems.size() != 0 && selectedItems.size() != objects.size() - 1)
					allSelected = false;
			
				if (selectedItems.contains(objects.get(position)))
					imgCheckmark.setVisibility(View.VISIBLE);
				else
					imgCheckmark.setVisibility(View.INVISIBLE);
				
				// Row 0 takes its checkmark from allSelected alone, overriding the membership
				// check above.
				if (position == 0) {
					if (allSelected)
						imgCheckmark.setVisibility(View.VISIBLE);
					else
						imgCheckmark.setVisibility(View.INVISIBLE);
				}
			}
			

			txtValue.setText(objects.get(position));
			// The tag holds the row's value so the click handler can read it from the clicked
			// view.
			mainView.setTag(objects.get(position));
			mainView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping row 0 clears every individual choice, so "all" is stored as an empty
					// selection.
					if (position == 0) {
						selectedItems.clear();
						allSelected = true;

						notifyDataSetChanged();
					} else {
						if (imgCheckmark.getVisibility() == View.INVISIBLE) {
							imgCheckmark.setVisibility(View.VISIBLE);
							
							notifyDataSetChanged();

							if (!selectedItems.contains((String)v.getTag())) {
								selectedItems.add((String)v.getTag());
							}
						} else if (imgCheckmark.getVisibility() == View.VISIBLE) {
							// Unchecking any single value means not everything is selected, so the
							// All row loses its checkmark on the next redraw.
							allSelected = false;
							imgCheckmark.setVisibility(View.INVISIBLE);
							
							notifyDataSetChanged();

							if (selectedItems.contains((String)v.getTag())) {
								selectedItems.remove((String)v.getTag());
							}
						}

					}
				}
			});

			return view;
		}
	}
	
}
