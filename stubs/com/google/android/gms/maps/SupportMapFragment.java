/*
 * Stand-in for Google Maps' map fragment: the map renderer is not rebuilt. Its plain view shows
 * the marker's title and position and the camera's position and zoom as text.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private final GoogleMap oMap = new GoogleMap(this);
    private TextView otxtMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        otxtMap = new TextView(inflater.getContext());
        otxtMap.setPadding(16, 16, 16, 16);
        showMap();
        return otxtMap;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(oMap);
    }

    void showMap() {
        if (otxtMap != null) {
            otxtMap.setText(oMap.toString());
        }
    }
}
