/*
 * Runs a scan-and-deliver workflow. The user picks an action in a spinner, scans a QR code, and
 * clsQrParse parses the returned text; resetEntry then switches buttons and text between the
 * stages "NEW", "DEPOT", "PICKUP", "NOTE", "READ" and "CONFIRM". While tracking is on, each
 * fused-location fix is copied into clsGpsControl and passed through setLastGpsInfo, which runs
 * the CONFIRM stage to post the GPS JSON and test whether the order's distance is confirmed.
 * Follow-up screens are started for a result, and a CMDACTION of "NEW" in the reply resets the
 * form. Two fields are shared across these paths: lLocation, set asynchronously by the settings
 * check, gates all tracking, and caction carries the chosen action from the spinner to parsing and
 * the deliver button.
 */
package com.brariza.support.scanqr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.brariza.support.barcd.QrcodeCaptureActivity;
import com.brariza.support.baseclass.ActAsync;
import com.brariza.support.common.clsGpsControl;
import com.brariza.support.common.clsQrParse;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the main activity for scanner application
 */

public class MainActivity extends ActAsync implements View.OnClickListener {

    //static variables
    final private static String  LOG_TAG = "ACT_MAIN";                      //Log Identifier
    final private static String CCOMMENT = "Main Activity For Sample QR Barcode Scan";
    final private static String  CVERSION = "1.9";
    final private static String  CVERDATE = "May 31, 2019";
    /**
     * Each follow-up screen gets its own request code so onActivityResult can tell which one
     * replied.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;                   //Process Barcode
    private static final int RC_DELIVERY_DONE = 9002;                   //Process Delivery Confirm
    private static final int RC_NOTES_ADD = 9003;                   //Process Add Delivery Notes
    private static final int RC_DEPOT = 9004;                   //Process Dropoff at Depot
    private static final int RC_PICKUP = 9005;                   //Process Pickup at Delivery
    /**
     * Request code sent with the runtime permission request in checkAppPermissions.
     */
    private static final int RC_PERMISSIONS = 9006;              //Ask For Location And Camera

    private static final String POST_URL = "gpsinfo.php";

    /**
     * Set true in onCreate when the app_devtype string, upper-cased, equals "DEBUG"; it gates the
     * debug logging and is also handed to both helper objects.
     */
    private boolean lWorkCopy = false;                          //Run Debug / logging code
    /**
     * One-letter action code that the spinner listener sets: "A" for position 0, "B" for 1, "C"
     * for 2 and "D" for 3. The deliver button and the READ and CONFIRM stages read it to choose
     * screens and labels.
     */
    private String caction = "A";

    private CompoundButton ochkAutoFocus;
    private CompoundButton ochkUseFlash;
    private CompoundButton ochkAutoScan;

    private Spinner ospnAction;

    private TextView otxtContent;
    private TextView otxtLocation;
    private TextView otxtMessage;

    /**
     * Holds the parsed scan and its distance to the current fix; it is cleared by resetData on
     * each NEW reset.
     */
    private clsQrParse oQrScan = new clsQrParse();

    private FusedLocationProviderClient oLocationClient;
    private LocationCallback oLocationCallBack;
    /**
     * Requested update interval for the fused provider, in milliseconds (5 * 1000 = 5000).
     */
    private static final long GPS_POLL_INTERVAL = 5 * 1000L;                //5 Seconds
    /**
     * Fastest update interval passed to the same request, in milliseconds (7 * 1000 = 7000).
     */
    private static final long GPS_POLL_FAST_INTERVAL = 7 * 1000L;           //7 Seconds
    private static final int GPS_PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY; //Use GPS
    /**
     * Configured in addLocationClient before the settings check, then reused unchanged by
     * startLocation.
     */
    private LocationRequest oRequest = LocationRequest.create();            //Location for GPS Request

    /**
     * Becomes true only in the settings-check success listener. While it is false, every tracking
     * method returns early without touching the location client.
     */
    private boolean lLocation = false;                                      //Location settings are satisfied
    /**
     * True from a successful startLocation until endLocation runs; checkLocation uses it to
     * toggle.
     */
    private boolean lIsTracking = false;
    private Location oLocation;

    /**
     * Collects each fix together with the user, order and location numbers; its JSON is the body
     * posted in the CONFIRM stage.
     */
    private clsGpsControl ogpsInfo = new clsGpsControl();

    /**
     * Refreshed from isConnected on each NEW reset.
     */
    private boolean lisConnected = false;
    private String cPostUrl = "";

    public MainActivity() {
    }

    public boolean getlWorkCopy() {
        return lWorkCopy;
    }

    //Store the latest location fix and update the distance check
    protected void setLastGpsInfo(Location oGps) {

        // With no fix, the stored location is cleared and the bad-location text is shown in the
        // bad colour. The distance check is skipped, so the buttons keep their last state.
        if (oGps == null) {
            this.oLocation=null;
            otxtLocation.setText(R.string.location_bad);
            otxtLocation.setTextColor(getResources().getColor(R.color.colorBadDistance));
            return;
        }

        this.oLocation=oGps;
        // The fix goes to the parser first so its distance is current before resetEntry("confirm")
        // runs. The stage name matches "CONFIRM" because resetEntry upper-cases it.
        oQrScan.setnDist(oGps);
        resetEntry("confirm");
    }

    /**
     * Builds the request (5 s interval, high accuracy) and asks the settings client whether the
     * device can satisfy it. The answer arrives later on this activity, so a press before it
     * arrives still sees lLocation false. No failure listener is added here, so on failure
     * lLocation keeps its false value.
     */
    protected void addLocationClient() {
        oRequest.setInterval(GPS_POLL_INTERVAL);
        oRequest.setFastestInterval(GPS_POLL_FAST_INTERVAL);
        oRequest.setPriority(GPS_PRIORITY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(oRequest);

        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        result.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                lLocation=true;
            if (lWorkCopy) Log.d(LOG_TAG,"Location Services Ok");
            }
        });
    }

    /**
     * Toggles tracking. With no usable location settings it shows the no-location text and marks
     * tracking off instead.
     */
    protected void checkLocation() {
        if (!lLocation) {
            otxtLocation.setText(R.string.no_location);
            lIsTracking=false;
            return;
        };

        if (lIsTracking) {
            endLocation();
        } else {
            otxtLocation.setText(R.string.location_get);
            //Turn on Keep the screen on as needed
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            startLocation();
        }
     }

    @SuppressLint("MissingPermission")
    protected void startLocation() {
        if (!lLocation) {
            otxtLocation.setText("");
            lIsTracking=false;
            return;
        }
       // A null looper makes the fused provider deliver callbacks on the calling thread's looper,
       // here the UI thread, so the callback can update views directly.
       oLocationClient.requestLocationUpdates(oRequest, oLocationCallBack, null);
        lIsTracking=true;
     }

    @SuppressLint("MissingPermission")
    protected void endLocation() {
        // The flag and the keep-screen-on state are reset before the lLocation check, so they are
        // cleared even when no updates were ever requested.
        lIsTracking=false;
        //Turn off Keep the screen on as needed
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!lLocation) {
            otxtLocation.setText("");
            return;
        }
        oLocationClient.removeLocationUpdates(oLocationCallBack);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //Check the application permissions for security
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission dialog is asynchronous, so the code below runs before the user
            // answers; fixes only arrive once location permission is granted.
            checkAppPermissions();
        };

        //Setup Parameters For Testing
        if (getString(R.string.app_devtype).toUpperCase().equals("DEBUG")) { lWorkCopy = true; }

        // The parser gets the debug flag and the app_send_app string before any scan is parsed.
        oQrScan.setlWorkCopy(this.lWorkCopy);
        oQrScan.setcSendapp(getResources().getString(R.string.app_send_app));

        ogpsInfo.setlWorkCopy(this.lWorkCopy);



        //Setup Location Services
        addLocationClient();
        if (lWorkCopy) Log.d(LOG_TAG,"Setting Up Location Tracking");
        // The settings check above uses the settings client and not this one, so creating the
        // client after it causes no problem; both exist before any button can start tracking.
        oLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Each result is copied into ogpsInfo field by field. The has-flags go along with bearing,
        // speed and altitude, so missing values can be told apart from zero.
        oLocationCallBack = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                // A null result takes the same path as a lost fix and shows the bad-location text.
                if (locationResult == null) {
                    setLastGpsInfo(null);
                } else {
                    Location lastLocation = locationResult.getLastLocation();

                    ogpsInfo.setnPolldate( lastLocation.getTime());
                    ogpsInfo.setnBear( lastLocation.getBearing(),lastLocation.hasBearing());
                    ogpsInfo.setnSpeed( lastLocation.getSpeed(), lastLocation.hasSpeed());
                    ogpsInfo.setnLon( lastLocation.getLongitude());
                    ogpsInfo.setnLat( lastLocation.getLatitude() );
                    ogpsInfo.setnAlt( lastLocation.getAltitude(), lastLocation.hasAltitude());
                    ogpsInfo.setcType( lastLocation.getProvider());

                    setLastGpsInfo(lastLocation);

                };
            }
        };

        otxtContent = findViewById(R.id.txtContent);
        otxtMessage = findViewById(R.id.txtMessage);
        otxtLocation= findViewById(R.id.txtLocation);

        ochkAutoFocus = findViewById(R.id.chkAutoFocus);
        ochkUseFlash = findViewById(R.id.chkUseFlash);
        ochkAutoScan = findViewById(R.id.chkAutoScan);

         // The spinner entries come from the lst_action array; their positions map to the caction
         // codes in the listener set in onStart.
         ospnAction = findViewById(R.id.spnAction);
        ArrayAdapter<CharSequence> oAdapter = ArrayAdapter.createFromResource(this,
                R.array.lst_action, android.R.layout.simple_spinner_item);
        oAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ospnAction.setAdapter(oAdapter);
        ospnAction.setEnabled(true);

        // Needs the views assigned above. Its endLocation call only clears text and the keep-screen-on
        // flag while lLocation is still false.
        resetEntry("NEW");


        // All of these views send clicks to onClick, which dispatches on the view id; tapping the
        // message text opens settings.
        findViewById(R.id.cmdprocess).setOnClickListener(this);
        findViewById(R.id.cmdlocation).setOnClickListener(this);
        findViewById(R.id.cmdshowmap).setOnClickListener(this);
        findViewById(R.id.cmddeliver).setOnClickListener(this);
        findViewById(R.id.cmdabandon).setOnClickListener(this);
        findViewById(R.id.txtMessage).setOnClickListener(this);
    }

    @Override
    public void onStart() {


        // Each spinner choice sets the action code and resets the form to that action's stage.
        // Positions beyond 3 leave both the code and the form unchanged.
        ospnAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    caction = "A";
                    resetEntry("NEW");
                } else if (i == 1) {
                    caction = "B";
                    resetEntry("DEPOT");
                } else if (i == 2) {
                    caction = "C";
                    resetEntry("PICKUP");
                } else if (i == 3) {
                    caction = "D";
                    resetEntry("NOTE");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        super.onStart();
    }

    // Tracking goes on while another screen is in front; it ends with this screen.
    @Override
    protected void onDestroy() {
        endLocation();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {


        // The scan options go to the capture screen as boolean extras under the TF* keys; the
        // result comes back under RC_BARCODE_CAPTURE.
        if (view.getId() == R.id.cmdprocess) {
            Intent intent = new Intent(this, QrcodeCaptureActivity.class);
            intent.putExtra("TFAUTOFOCUS", ochkAutoFocus.isChecked());
            intent.putExtra("TFUSEFLASH", ochkUseFlash.isChecked());
            intent.putExtra("TFAUTOSCAN", ochkAutoScan.isChecked());
            startActivityForResult(intent, RC_BARCODE_CAPTURE);
            return;
        }

        // The map button is enabled only after a successful read for the delivery action, so the
        // coordinates and address sent here come from the scanned order.
        if (view.getId() == R.id.cmdshowmap) {
            Intent intent = new Intent(this, MapsActivity.class);

            intent.putExtra(MapsActivity.ADRS_LAT,  oQrScan.getoLocation().getLatitude());
            intent.putExtra(MapsActivity.ADRS_LNG,  oQrScan.getoLocation().getLongitude());
            intent.putExtra(MapsActivity.ADRS_TXT,  oQrScan.getcAdd1());
            startActivity(intent);
            return;
        }

        // Without location settings, the CONFIRM stage still runs. With lLocation false, it skips
        // posting and, except for depot, enables the deliver button with the "no" label, so the
        // user can go on without a fix.
        if (view.getId() == R.id.cmdlocation) {
            if (!lLocation) {
                otxtLocation.setText(R.string.no_location);
                lIsTracking=false;
                resetEntry("CONFIRM");
                return;
            }

            // The label is flipped before checkLocation toggles. While tracking is on, the button
            // goes back to "start" because checkLocation is about to end tracking.
            if (lIsTracking) {
                Button oButton = findViewById(R.id.cmdlocation);
                oButton.setText(R.string.cmd_location_start);
            } else {
                Button oButton = findViewById(R.id.cmdlocation);
                oButton.setText(R.string.cmd_location_stop);
            }
            checkLocation();
            return;
        }
        // The current order is discarded only after the YES answer, which resets the form to NEW;
        // NO just closes the dialog.
        if (view.getId() == R.id.cmdabandon) {
            AlertDialog.Builder oDialog = new AlertDialog.Builder(this);

            oDialog.setTitle("Confirm");
            oDialog.setMessage("Start New Order?");

            oDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface oConfirm, int id) {
                    oConfirm.dismiss();
                    resetEntry("new") ;
                }
            });

            oDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface oConfirm, int id) {
                    oConfirm.dismiss();
                }
            });

            AlertDialog oAlert = oDialog.create();
            oAlert.show();

            return;
        }
        // The deliver button dispatches on the action code: notes, depot and pickup each get their
        // own screen with the parser JSON. Any other code, including "A", falls through to the
        // confirm screen.
        if (view.getId() == R.id.cmddeliver) {

            if (this.caction == "D") {
                Intent intent = new Intent(this, activity_addnotes.class);
                intent.putExtra("ADDNOTE", oQrScan.getJson());
                startActivityForResult(intent, RC_NOTES_ADD);
                return;
            }
            if (this.caction == "B") {
                Intent intent = new Intent(this, activity_depot.class);
                intent.putExtra("DEPOTINFO", oQrScan.getJson());
                startActivityForResult(intent, RC_DEPOT);
                return;
            }

            if (this.caction == "C") {
                Intent intent = new Intent(this, PickupActivity.class);
                intent.putExtra("PICKINFO", oQrScan.getJson());
                startActivityForResult(intent, RC_PICKUP);
                return;
            }

            // Called before getJson, so whatever it sets on the parser is part of the DELVINFO
            // payload.
            oQrScan.setnConDate();

            Intent intent = new Intent(this, ConfirmActivity.class);
            intent.putExtra("DELVINFO", oQrScan.getJson());
            intent.putExtra("TFFOCUS", ochkAutoFocus.isChecked());
            intent.putExtra("TFFLASH", ochkUseFlash.isChecked());
            startActivityForResult(intent, RC_DELIVERY_DONE);
            return;
        }

        if (view.getId() == R.id.txtMessage) {
            Intent intent = new Intent(this, activity_settings.class);
            startActivity(intent);
            return;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    String cBarcodeData = data.getStringExtra("TFBARCODE");
                    // The action code is set before parsing so the parser works with the current
                    // action. On a parse error, the error text is shown in the bad colour and the
                    // form stays in its pre-scan stage.
                    oQrScan.setcaction(this.caction);

                    if (!oQrScan.parseRawData(cBarcodeData)) {
                        otxtContent.setText(oQrScan.getcparseerror());
                        otxtContent.setTextColor(getResources().getColor(R.color.colorBadDistance));
                        return;
                    }

                    // A good parse moves the form to the READ stage, which locks the options and
                    // sets up the buttons for the action.
                    resetEntry("read");

                } else {
                    otxtContent.setText(R.string.barcode_read_error);
                    if (lWorkCopy) Log.d(LOG_TAG, String.format(
                            getString(R.string.barcode_error_log),
                            CommonStatusCodes.getStatusCodeString(resultCode)));
                }
            } else if (resultCode == CommonStatusCodes.CANCELED) {
                // Scan cancelled, nothing to do
            } else {
                otxtContent.setText(R.string.barcode_error);
                if (lWorkCopy) Log.d(LOG_TAG, String.format(getString(R.string.barcode_error_log),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
            }

            return;
        }

        // The confirm, notes, pickup and depot screens all reply the same way. Only a successful
        // result with data is read, and only a CMDACTION of "NEW" resets the form; any other value
        // leaves the order loaded.
        if (requestCode == RC_DELIVERY_DONE) {
            if (resultCode != CommonStatusCodes.SUCCESS) { return; }

            if (data == null) { return; }

            String cPassedAction = data.getStringExtra("CMDACTION");
            if (cPassedAction.equals("NEW")) {
                resetEntry("new");
            }
            return;
        }


        if (requestCode == RC_NOTES_ADD) {
            if (resultCode != CommonStatusCodes.SUCCESS) { return; }

            if (data == null) { return; }

            String cPassedAction = data.getStringExtra("CMDACTION");
            if (cPassedAction.equals("NEW")) {
                resetEntry("new");
            }
            return;
        }

        if (requestCode == RC_PICKUP) {
            if (resultCode != CommonStatusCodes.SUCCESS) { return; }

            if (data == null) { return; }

            String cPassedAction = data.getStringExtra("CMDACTION");
            if (cPassedAction.equals("NEW")) {
                resetEntry("new");
            }
            return;
        }

        if (requestCode == RC_DEPOT) {
            if (resultCode != CommonStatusCodes.SUCCESS) { return; }

            if (data == null) { return; }

            String cPassedAction = data.getStringExtra("CMDACTION");
            if (cPassedAction.equals("NEW")) {
                resetEntry("new");
            }

            return;
        }

        // Request codes not handled above go to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stage names are matched case-insensitively, so "new" and "NEW" take the same branch; a name
     * matching no branch changes nothing.
     */
    @Override
    public void resetEntry(String cType) {

        if (cType.toUpperCase().equals("NEW")) {
            // The user id and GPS frequency come from preferences, with string resources as
            // defaults, and are applied to both helpers so scans and posted fixes carry the same
            // user.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String cUserid = prefs.getString("user_id", getString(R.string.app_userid));
            String cFreq = prefs.getString("gps_frequency", getString(R.string.app_gpsfrequency));

            oQrScan.resetData();
            oQrScan.setcUserId(cUserid);

            ogpsInfo.setcUserid(cUserid);
            ogpsInfo.setnpollInt(cFreq);

            otxtContent.setText(R.string.txt_content);
            otxtContent.setTextColor(otxtMessage.getTextColors());

            otxtLocation.setText("");
            otxtLocation.setTextColor(otxtMessage.getTextColors());

            ochkAutoFocus.setEnabled(true);
            ochkUseFlash.setEnabled(true);
            ospnAction.setEnabled(true);
            ochkAutoScan.setEnabled(true);
            // The spinner returns to the first entry; caction itself changes only through the
            // selection listener.
            ospnAction.setSelection(0);

            Button oButton = findViewById(R.id.cmdlocation);
            oButton.setText(R.string.cmd_location_start);
            // The location and deliver buttons stay disabled until a scan has been read.
            oButton.setEnabled(false);

            oButton = findViewById(R.id.cmddeliver);
            oButton.setText(R.string.cmd_deliver_yes);
            oButton.setEnabled(false);

            findViewById(R.id.cmdprocess).setEnabled(true);
            findViewById(R.id.cmdshowmap).setEnabled(false);
            findViewById(R.id.cmdabandon).setEnabled(false);
            // The stored fix is dropped, then endLocation stops any updates and clears the
            // keep-screen-on flag.
            this.oLocation = null;
            endLocation();

            // The connection state is sampled once per NEW reset.
            lisConnected = isConnected();
            return;
        }

        if (cType.toUpperCase().equals("DEPOT")) {

            otxtContent.setText(R.string.txt_depot_content);
            otxtContent.setTextColor(otxtMessage.getTextColors());

            otxtLocation.setText("");
            otxtLocation.setTextColor(otxtMessage.getTextColors());

            Button oButton = findViewById(R.id.cmdlocation);
            oButton.setText(R.string.cmd_location_start);
            // Unlike the pickup and note stages, the depot stage enables the location button
            // before any scan.
            oButton.setEnabled(true);

            oButton = findViewById(R.id.cmddeliver);
            oButton.setText(R.string.cmd_deliver_yes);
            oButton.setEnabled(false);

            findViewById(R.id.cmdprocess).setEnabled(true);
            findViewById(R.id.cmdshowmap).setEnabled(false);
            findViewById(R.id.cmdabandon).setEnabled(false);
            return;
        }

        if (cType.toUpperCase().equals("PICKUP")) {

            otxtContent.setText(R.string.txt_pickup_content);
            otxtContent.setTextColor(otxtMessage.getTextColors());

            otxtLocation.setText("");
            otxtLocation.setTextColor(otxtMessage.getTextColors());

            Button oButton = findViewById(R.id.cmdlocation);
            oButton.setText(R.string.cmd_location_start);
            oButton.setEnabled(false);

            oButton = findViewById(R.id.cmddeliver);
            oButton.setText(R.string.cmd_deliver_pickup);
            oButton.setEnabled(false);

            findViewById(R.id.cmdprocess).setEnabled(true);
            findViewById(R.id.cmdshowmap).setEnabled(false);
            findViewById(R.id.cmdabandon).setEnabled(false);
            return;
        }

        if (cType.toUpperCase().equals("NOTE")) {

            otxtContent.setText(R.string.txt_notes_content);
            otxtContent.setTextColor(otxtMessage.getTextColors());

            otxtLocation.setText("");
            otxtLocation.setTextColor(otxtMessage.getTextColors());

            Button oButton = findViewById(R.id.cmdlocation);
            oButton.setText(R.string.cmd_location_start);
            oButton.setEnabled(false);

            oButton = findViewById(R.id.cmddeliver);
            oButton.setText(R.string.cmd_deliver_yes);
            oButton.setEnabled(false);

            findViewById(R.id.cmdprocess).setEnabled(true);
            findViewById(R.id.cmdshowmap).setEnabled(false);
            findViewById(R.id.cmdabandon).setEnabled(false);
            return;
        }

        if (cType.toUpperCase().equals("READ")) {

            // While an order is loaded, scanning, the scan options and the action choice are
            // locked; abandon becomes the way back to NEW.
            findViewById(R.id.cmdprocess).setEnabled(false);
            findViewById(R.id.cmdabandon).setEnabled(true);

            ochkAutoFocus.setEnabled(false);
            ochkUseFlash.setEnabled(false);
            ochkAutoScan.setEnabled(false);
            otxtContent.setText(oQrScan.getFormatInfo(false));
            otxtContent.setTextColor(otxtMessage.getTextColors());

            ospnAction.setEnabled(false);


            //Check for Depot
            if (this.caction == "B") {
                // Depot reads go straight to the deliver button with the depot label; the map and
                // location buttons are left as they were.
                otxtLocation.setText(R.string.txt_depot_location);
                Button oButton = findViewById(R.id.cmddeliver);
                oButton.setText(R.string.cmd_deliver_depot);
                oButton.setEnabled(true);
                return;
            }

            //Check for Notes
            if (this.caction == "D") {
                otxtLocation.setText(R.string.txt_notes_location);
                Button oButton = findViewById(R.id.cmddeliver);
                oButton.setText(R.string.cmd_deliver_notes);
                oButton.setEnabled(true);
                return;
            }

            //Normal processing
            otxtLocation.setText(R.string.txt_location);

            // The order and location numbers are copied into the GPS object so every fix posted
            // for this order carries them.
            ogpsInfo.setcOrdernum( oQrScan.getcOrderNum());
            ogpsInfo.setcLocnum(oQrScan.getcLocNum());

            // The map and location buttons are enabled only here, on the delivery path.
            findViewById(R.id.cmdshowmap).setEnabled(true);
            findViewById(R.id.cmdlocation).setEnabled(true);
            otxtLocation.setText(R.string.txt_location);

            return;
        }

        // Runs on each fix and on a location-button press made without location settings. A press
        // or fix with lLocation false skips the post and the distance text and goes straight to
        // the deliver-button step below.
        if (cType.toUpperCase().equals("CONFIRM")) {

            if (lLocation) {
                // A post happens only when postdata() allows it; setcUid runs just before the JSON
                // is taken, so each post gets its own uid value.
                if (ogpsInfo.postdata()) {
                    ogpsInfo.setcUid();
                    // A new task object is created for each post, since an AsyncTask instance can
                    // be executed only once. The URL comes from getPostUrl applied to
                    // "gpsinfo.php".
                    new HttpAsyncTask().execute(getPostUrl(POST_URL), ogpsInfo.getJson());
                }

                // The distance is shown in the bad colour first; it turns to the good colour only
                // when the parser reports the order as confirmed.
                otxtLocation.setText(oQrScan.getFormatDistance());
                otxtLocation.setTextColor(getResources().getColor(R.color.colorBadDistance));

                if (oQrScan.getlIsConfirmed()) {
                    // Once confirmed, tracking stops, the deliver button is enabled with the "yes"
                    // label, and the location and map buttons are disabled, so no further fixes
                    // can change this state.
                    endLocation();
                    otxtLocation.setTextColor(getResources().getColor(R.color.colorGoodDistance));
                    Button oButton = findViewById(R.id.cmddeliver);
                    oButton.setText(R.string.cmd_deliver_yes);
                    oButton.setEnabled(true);
                    findViewById(R.id.cmdlocation).setEnabled(false);
                    findViewById(R.id.cmdshowmap).setEnabled(false);
                    findViewById(R.id.cmdabandon).setEnabled(true);
                    return;
                }
            }

            // A depot order without confirmation keeps the deliver button as the READ stage left
            // it.
            if (this.caction == "B") {
                return;
            }

            // For other actions, delivery can still go ahead without confirmation, under the "no"
            // label.
            Button oButton = findViewById(R.id.cmddeliver);
            oButton.setText(R.string.cmd_deliver_no);
            oButton.setEnabled(true);
        }
    }

    /**
     * Only the permissions among fine location and camera that are not yet granted are requested;
     * if both are granted, no request is made. onCreate calls this only on Android M and later,
     * where these permission methods exist.
     */
    protected void checkAppPermissions() {
        List<String> aMissing = new ArrayList<>();
        for (String cPermission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA}) {
            if (checkSelfPermission(cPermission) != PackageManager.PERMISSION_GRANTED) {
                aMissing.add(cPermission);
            }
        }
        if (!aMissing.isEmpty()) {
            requestPermissions(aMissing.toArray(new String[0]), RC_PERMISSIONS);
        }
    }
}
