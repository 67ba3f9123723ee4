// Stand-in for Google Maps (play-services-maps), whose served builds are AndroidX only and do not
// fit this support-library app. Written from the callers PlaceOverviewFragment,
// RestaurantMapActivity and RestaurantsMapActivity; nothing is drawn as a map.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

/**
 * A support-library fragment standing where the map would be: a plain panel that says the map is
 * not available here and names the markers placed on it. {@link #getMapAsync} hands its
 * {@link GoogleMap} to the callback later on the main thread.
 */
public class SupportMapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView panel = new TextView(getActivity());
        panel.setGravity(Gravity.CENTER);
        panel.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        panel.setTextColor(Color.rgb(0x42, 0x42, 0x42));
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);
        panel.setText(describe());
        return panel;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
                // The map then shows itself and reports its camera.
                map.reportCamera();
            }
        });
    }

    private String describe() {
        StringBuilder text = new StringBuilder("Map is not available here");
        if (map != null) {
            for (Marker marker : map.getMarkers()) {
                text.append('\n').append(marker.getTitle());
            }
        }
        return text.toString();
    }

    void showMarkers() {
        if (getView() != null) {
            ((TextView) getView()).setText(describe());
        }
    }

    /**
     * @return a picture of the panel, or null while it has no size
     */
    Bitmap drawView() {
        View view = getView();
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
