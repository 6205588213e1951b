/*
 * Stand-in for GoogleMap of Google Play services maps (play-services-maps). It draws no map: it
 * keeps the markers added and shows each as a button labelled with the marker's title, a child of
 * the SupportMapFragment's view, whose tap calls the marker-click listener. moveCamera records the
 * bounds and shows them in the first line of that view ("Camera: south,west to north,east").
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

public final class GoogleMap {
    private final LinearLayout layout;
    private final TextView camera;
    private final ArrayList<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private LatLngBounds cameraBounds;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    GoogleMap(LinearLayout layout) {
        this.layout = layout;
        camera = new TextView(layout.getContext());
        camera.setText("Camera: not moved");
        layout.addView(camera);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        markers.add(marker);
        Button view = new Button(layout.getContext());
        view.setText(options.getTitle());
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.parseColor("#C62828"));
        view.setTag(marker);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        layout.addView(view);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraBounds = update.bounds;
        camera.setText(String.format(Locale.US, "Camera: %.6f,%.6f to %.6f,%.6f",
                cameraBounds.southwest.latitude, cameraBounds.southwest.longitude,
                cameraBounds.northeast.latitude, cameraBounds.northeast.longitude));
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }
}
