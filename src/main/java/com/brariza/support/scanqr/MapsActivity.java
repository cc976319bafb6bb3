package com.brariza.support.scanqr;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Display a Map for a delivery
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    //static variables
    final private static String  LOG_TAG = "ACT_MAPS";                      //Log Identifier
    final private static String CCOMMENT = "Shows Map For Delivery";
    final private static String  CVERSION = "1.0";
    final private static String  CVERDATE = "April 03, 2018";

    /**
     * Extra keys shared with MainActivity. The longitude key's value is ADRSLON.
     */
    public static final String ADRS_LAT = "ADRSLAT";
    public static final String ADRS_TXT = "ADRSTXT";
    public static final String ADRS_LNG = "ADRSLON";

    /**
     * 0.0 means no location was passed. onMapReady then shows no marker.
     */
    private Double nLng = 0.0;
    private Double nLat = 0.0;

    private String cTxt = "";
    private Button ocmdDone;

    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // Coordinates come from MainActivity's map button.
        nLng = getIntent().getDoubleExtra(ADRS_LNG,nLng);
        nLat = getIntent().getDoubleExtra(ADRS_LAT,nLat);
        cTxt = getIntent().getStringExtra(ADRS_TXT);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously. Marker placement waits for onMapReady.
        mapFragment.getMapAsync(this);

        ocmdDone = findViewById(R.id.cmddone);

        ocmdDone.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * When a delivery location was passed in, a marker is placed at it
     * and the camera is moved there.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // A coordinate of exactly 0.0 on either axis counts as missing, so no marker is added and
        // the camera stays at its default.
        if ((nLng == 0.0) || (nLat== 0.0)) {
            return;
        }


        // Add a marker at the delivery address,
        // and move the map's camera to the same location.
        LatLng oPlc = new LatLng(nLat, nLng);
        mMap.addMarker(new MarkerOptions().position(oPlc).title(cTxt));
        // Zoom level 17 centres close in on the marker.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(oPlc,17));
    }
}
