/*
 * Shows one place on a Google map and offers a button that opens directions in the Maps app.
 * onCreate takes the place from a PLACE_SUMMARY extra or, when that is absent, builds one from a
 * VISIT extra, then sets up the toolbar, the directions button and the map request. The map
 * arrives through onMapReady, which keeps it, drops a marker on the place and zooms to that marker
 * on the first camera change. Screen views and taps are reported both to the analytics tracker and
 * to AdjustManager.
 */
package com.brirorel.android.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.googlecode.androidannotations.annotations.EActivity;
import com.brirorel.android.R;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;

@EActivity
public class RestaurantMapActivity extends AppCompatActivity implements OnMapReadyCallback {

	private GoogleMap googleMap;
	Toolbar toolbar;
	private Tracker mTracker;
	Button getDirectionsBtn;
	PlaceSummary placeSummary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restaurant_map);
		
		MapsInitializer.initialize(getApplicationContext());

		// Set Google Analytics
		GlobalApplication application = (GlobalApplication) getApplication();
		mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
		
		placeSummary = (PlaceSummary) getIntent().getExtras()
				.getSerializable("PLACE_SUMMARY");
		
		// Fallback path: builds a PlaceSummary from the visit, whose coordinates are strings and
		// are parsed with Double.parseDouble, so a visit extra must be present here.
		if (placeSummary == null) {
			placeSummary = new PlaceSummary();
			
			Visit mVisit=(Visit) getIntent().getExtras().getSerializable("VISIT");
			
			placeSummary.setName(mVisit.getPlaceName());
			
			placeSummary.setLatitude(Double.parseDouble(mVisit.getPlaceLatitude()));
			placeSummary.setLongitude(Double.parseDouble(mVisit.getPlaceLongitude()));
		}
		
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		
		getDirectionsBtn = (Button) findViewById(R.id.getDirectionsBtn);
		getDirectionsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The daddr parameter carries the destination as "latitude,longitude", for example
				// daddr=41.0,29.0.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				         Uri.parse("http://maps.google.com/maps?f=d&daddr=" + placeSummary.getLatitude() + "," + placeSummary.getLongitude()));
				// Naming the component sends the intent straight to the Maps app's activity
				// instead of letting the system choose a handler.
				intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
				startActivity(intent);
				
				GoogleAnalyticsManager.sendScreenEvent(RestaurantMapActivity.this,
						mTracker, "UI Action", "Tap Event", "Restaurant Details - Map - Get Directions");
				
				AdjustManager.addEvent("Restaurant Details - Map - Get Directions");
			}
		});

		setSupportActionBar(toolbar);
		ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources()
				.getString(R.string.map));
		
		// Any exception while requesting the map is only printed, so the screen still opens
		// without a map.
		try {
			initilizeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		ImageView upImg = (ImageView) getSupportActionBar()
				.getCustomView().findViewById(R.id.upImg);
		
		upImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RestaurantMapActivity.this.finish();
				overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
			}
		});
	}

	/**
	 * Requests the map asynchronously if it has not been loaded yet.
	 * */
	private void initilizeMap() {
		// Runs from both onCreate and onResume; until a map has arrived the field stays null, so
		// more than one async request can be pending at once.
		if (googleMap == null) {
		    ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Each resume, including the first, is reported as a screen view and an Adjust event.
		GoogleAnalyticsManager.sendScreenView(RestaurantMapActivity.this,
				mTracker, "Restaurant Details - Map");
		
		AdjustManager.addEvent("Restaurant Details - Map");
		
		initilizeMap();
	}

	LatLngBounds.Builder builder = new LatLngBounds.Builder();
	
	@Override
	public void onMapReady(final GoogleMap googleMap) {
		// Only shows a toast and does not return here.
		if (googleMap == null) {
			Toast.makeText(getApplicationContext(),
					"Sorry! unable to create maps", Toast.LENGTH_SHORT)
					.show();
		}
		
		// A later callback from a repeated getMapAsync request returns here, so the marker is
		// added only once.
		if (this.googleMap != null) {
			return;
		}
		this.googleMap = googleMap;

		// The place name serves as both title and snippet, and the marker cannot be dragged.
		final Marker restaurantMarker = googleMap.addMarker(new MarkerOptions()
				.draggable(false)
				.position(
						new LatLng(placeSummary.getLatitude(), placeSummary
								.getLongitude()))
				.title(placeSummary.getName())
				.snippet(placeSummary.getName())
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_marker)));

		builder.include(restaurantMarker.getPosition());

		// The first camera change after the map is laid out centres on the marker at zoom 18, then
		// the listener removes itself.
		googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition arg0) {
				
				// moveCamera jumps there at once, and animateCamera then targets the same point
				// and zoom.
				googleMap.moveCamera(CameraUpdateFactory
				    .newLatLngZoom(new LatLng(restaurantMarker.getPosition().latitude, restaurantMarker.getPosition().longitude), 18.0f));
				
				googleMap.animateCamera(CameraUpdateFactory
						.newLatLngZoom(new LatLng(restaurantMarker.getPosition().latitude
								, restaurantMarker.getPosition().longitude), 18.0f));
				

				// Remove listener to prevent position reset on camera move.
				googleMap.setOnCameraChangeListener(null);
			}
		});
		
	}
}
